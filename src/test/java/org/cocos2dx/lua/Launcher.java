package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts AppActivity as a device would, and reads what reached Lua and the log.
 */
public final class Launcher {
    private Launcher() {
    }

    /**
     * Gives the package the one signature an installer gives it, then creates, starts and
     * resumes AppActivity.
     */
    public static ActivityController<AppActivity> launch(Intent intent) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg);
        info.signatures = new Signature[]{new Signature("3082010a0282010100c3")};
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static ActivityController<AppActivity> launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class));
    }

    /**
     * Adds an installed package, such as Play services or the Facebook app.
     */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The strings handed to the Lua function with this id, in order.
     */
    public static List<String> lua(int functionId) {
        List<String> values = new ArrayList<>();
        String prefix = "call " + functionId + " ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            if (item.msg.startsWith(prefix)) {
                values.add(item.msg.substring(prefix.length()));
            }
        }
        return values;
    }

    /**
     * The messages logged under the tag that start with the prefix.
     */
    public static List<String> logs(String tag, String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg);
            }
        }
        return found;
    }
}
