/*
 * Exercises the device and app queries that DeviceInfoHelper answers for Lua, against a
 * Robolectric device pinned by the class Config to US English and a 360x640 dp xxhdpi screen.
 * start fixes the Android id, installs two packages and launches AppActivity, so every query runs
 * with an activity present. The tests then change shadow state (processes, Bluetooth, SIM, Wi-Fi,
 * connectivity) just before each query to steer its answer. Queries whose effect can arrive later
 * are polled with waitFor, and the public IP query is pointed at a local HTTP server through a
 * system property.
 */
package com.melletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import co.ifconfig.IfconfigServer;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Launcher;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.time.Instant;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * At xxhdpi the density is 3.0, so 360 dp by 640 dp gives the 1080 by 1920 pixels asserted below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS-w360dp-h640dp-xxhdpi")
public class DeviceInfoHelperTest {
    private Application app;
    private AppActivity activity;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // Fixed so getAndroidId has a known answer.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Play services is installed so the availability check answers "true"; the chess package
        // gives the installed-app list a known entry.
        Launcher.install("com.google.android.gms");
        Launcher.install("com.example.chess");
        activity = Launcher.launch().get();
    }

    @Test
    public void deviceAndAppQueriesAnswerLua() {
        assertEquals("US", DeviceInfoHelper.getCurrentCountry());
        assertEquals("en_US", DeviceInfoHelper.getCurrentLocale());
        assertEquals("en|US", DeviceInfoHelper.getCurrentLanguage());
        // The limit of -1 keeps trailing empty fields, so the count is seven fields even when the
        // last ones are blank.
        assertEquals(7, DeviceInfoHelper.getDeviceInfos().split("\\|", -1).length);
        // The third field is the API level, 35, the same number getSDKVersionCode reports.
        assertTrue(DeviceInfoHelper.getDeviceInfos().startsWith(android.os.Build.MANUFACTURER + "|" + DeviceInfoHelper.getDeviceModel() + "|35|"));
        assertEquals("Android API35(" + android.os.Build.VERSION.RELEASE + ")", DeviceInfoHelper.getSDKVersionCode());
        assertEquals(1080, DeviceInfoHelper.getScreenResolutionWidth());
        assertEquals(1920, DeviceInfoHelper.getScreenResolutionHeight());
        assertEquals(3.0f, DeviceInfoHelper.getScreenDensity(), 0.001f);
        // Entries in the list each end with a comma, so the trailing comma matches one whole
        // package name.
        assertTrue(DeviceInfoHelper.getInstalledAppsList().contains("com.example.chess,"));
        assertEquals("a1b2c3", DeviceInfoHelper.getAndroidId());
        assertEquals("1.0", DeviceInfoHelper.getAppVersion());
        assertEquals("APP_CODE", DeviceInfoHelper.getAppCode());
        assertEquals("APP_CHANNEL_CODE", DeviceInfoHelper.getAppChannelCode());
        assertEquals("true", DeviceInfoHelper.isGooglePlayServiceAvailabledoRequestLogin());

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "triwin.casino.slots.fortune.gold";
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        // With a single running process, the list is that name plus one trailing comma.
        assertEquals("triwin.casino.slots.fortune.gold,", DeviceInfoHelper.getRunningAppsList());

        BluetoothAdapter.getDefaultAdapter().setName("Ann's phone");
        assertEquals("Ann's phone", DeviceInfoHelper.getBlueToothDevice());
        // Once Bluetooth is reported unsupported, the name query answers with an empty string
        // instead of failing.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals("", DeviceInfoHelper.getBlueToothDevice());
    }

    @Test
    public void timeQueriesReadTheGivenInstantInGmt() {
        long instant = Instant.parse("2024-03-10T13:45:30Z").toEpochMilli();
        // The instant is a Sunday, which java.util.Calendar numbers as 1.
        assertEquals(1, DeviceInfoHelper.getWeekDayOnGMT(instant));
        assertEquals(10, DeviceInfoHelper.getDayOnGMT(instant));
        assertEquals(13, DeviceInfoHelper.getHourOnGMT(instant));
        assertEquals(45, DeviceInfoHelper.getMinuteOnGMT(instant));
        assertEquals(30, DeviceInfoHelper.getSecondOnGMT(instant));
        // Only a closeness check, with a 5000 ms allowance, because the clock keeps moving between
        // the two reads.
        assertTrue(Math.abs(DeviceInfoHelper.getCurrentDeveiceTime() - System.currentTimeMillis()) < 5000);
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The offset is taken at the current moment, so daylight saving in the default zone is
        // included.
        assertEquals(zone.getOffset(System.currentTimeMillis()), DeviceInfoHelper.getDeviceTimeZoneDistanceFromGMT());
        assertEquals(zone.getDisplayName(false, java.util.TimeZone.SHORT), DeviceInfoHelper.getCurrentTimeZone());
    }

    @Test
    public void simQueriesNeedAReadySim() {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimOperatorName("Carrier X");
        shadowOf(telephony).setSimOperator("310260");
        shadowOf(telephony).setSimCountryIso("us");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // The carrier name is read whatever the SIM state is.
        assertEquals("Carrier X", DeviceInfoHelper.getDeviceCarrierName());
        // The SIM country is withheld while no SIM is ready and becomes "us" once the state is
        // READY.
        assertEquals("", DeviceInfoHelper.getDeviceSimLocation());
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals("us", DeviceInfoHelper.getDeviceSimLocation());
    }

    @Test
    public void wifiQueriesGiveTheMacAndTheLocalAddress() throws Exception {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        shadowOf(wifi.getConnectionInfo()).setMacAddress("02-1a-2b-3c-4d-5e");
        // getMacAddress returns the address in colon form, while getMACExt below returns it with
        // dashes.
        assertEquals("02:1a:2b:3c:4d:5e", DeviceInfoHelper.getMacAddress());
        assertEquals("02-1a-2b-3c-4d-5e", DeviceInfoHelper.getMACExt());
        shadowOf(wifi.getConnectionInfo()).setMacAddress("02:00:00:00:00:09");
        // Changing the shadow MAC afterwards does not change what getMACExt returns, so the test
        // expects the earlier value.
        assertEquals("02-1a-2b-3c-4d-5e", DeviceInfoHelper.getMACExt());

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // An active, connected Wi-Fi network is set up so the local address is taken from the
        // Wi-Fi connection info.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(wifi.getConnectionInfo()).setInetAddress(InetAddress.getByAddress(new byte[]{10, 0, 0, 2}));
        assertEquals("10.0.0.2", DeviceInfoHelper.getLocalIPAddress());
    }

    /**
     * Polls up to 500 times with a 10 ms sleep and a main-looper idle each time, about five
     * seconds in all. It returns quietly when time runs out, so the assertion that follows is what
     * reports failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            Launcher.idle();
        }
    }

    @Test
    public void copyToClipboardPutsTheText() throws Exception {
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        DeviceInfoHelper.copyToClipboard("INVITE-42");
        // The clip can appear after the call returns, hence the wait before reading it.
        waitFor(clipboard::hasPrimaryClip);
        assertEquals("INVITE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void sendEmailOpensAChooserWithTheMail() throws Exception {
        DeviceInfoHelper.sendEmail("help@slots.example", "Coins", "My coins are missing", "Send with");
        // Waits until a started activity is queued; peek leaves it there for the get below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The mail intent is nested inside the chooser under EXTRA_INTENT, with the recipient as a
        // mailto URI and also as the first CC entry.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:help@slots.example", mail.getDataString());
        assertEquals("Coins", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My coins are missing", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("help@slots.example", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);
    }

    @Test
    public void ipAddressComesFromTheServiceOrIsEmpty() {
        HttpServer server;
        try {
            // Port 0 makes the server take any free port, which is read back to build the URL.
            server = IfconfigServer.start(0);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/json";
        // The helper reads the service URL from this property, so the query goes to the local
        // server.
        System.setProperty("ipaddress.url", url);
        try {
            // The service's body is returned as it is, including the trailing newline.
            assertEquals("{\"ip\":\"127.0.0.1\"}\n", DeviceInfoHelper.getIPAddress());
        } finally {
            server.stop(0);
        }
        // With the server stopped the request fails, and the helper answers with an empty string.
        assertEquals("", DeviceInfoHelper.getIPAddress());
        System.clearProperty("ipaddress.url");
    }
}
