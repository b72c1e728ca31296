/*
 * Follows connectivity broadcasts and reduces each one to an "online|type" string, where type is
 * -1 for none, 0 for mobile and 1 for Wi-Fi. When FcmPush reports that Lua is listening, the
 * string is pushed to Lua at once. Otherwise it is left in AppActivity.networkStateStr to be read
 * later. previousNetType keeps repeated broadcasts about an unchanged network from being reported
 * twice.
 */
package com.evvedor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.utils.CCLog;

import org.cocos2dx.lua.AppActivity;

public class NetWorkStateReceiver extends BroadcastReceiver {
	private boolean isNetOnLine;
	// -1 无网络
	// 0 数据连接
	// 1 无线网络
	private int previousNetType = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		CCLog.e("NetWorkState", "action::" + action);
		if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			NetworkInfo currentNetworkInfo = intent.getParcelableExtra("networkInfo");
			NetworkInfo otherNetworkInfo = intent.getParcelableExtra("otherNetwork");
			boolean isFailover = intent.getBooleanExtra("isFailover", false);
			boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
			// Loss of all connectivity is always reported, even when the last report was already
			// offline.
			if (noConnectivity) {
				// 设置为无网络状态
				previousNetType = -1;
				isNetOnLine = false;
				try {
					String strNetWork = "false|-1";
					CCLog.e("NetWorkState", "1 onReceive:" + strNetWork);
					// If pushing to Lua throws, the exception is swallowed, and the state is
					// neither sent nor stored.
					if (FcmPush.isReceiveLuaNotify)
						FcmPush.pushNetWorkStrToLua(strNetWork);
					else
						AppActivity.networkStateStr = strNetWork;
				} catch (Exception ex) {

				}
				return;
			} else {
				isNetOnLine = true;
				// Outside a failover, a broadcast that also names another network is skipped.
				if (!isFailover && otherNetworkInfo != null) {
					return;
				} else if (currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					if (previousNetType == ConnectivityManager.TYPE_WIFI) {
						return;
					} else if (!currentNetworkInfo.isConnected()) {
						return;
					} else {
						previousNetType = ConnectivityManager.TYPE_WIFI;
						try {
							String strNetWork = "true|1";
							CCLog.e("NetWorkState", "2 onReceive:" + strNetWork);
							if (FcmPush.isReceiveLuaNotify)
								FcmPush.pushNetWorkStrToLua(strNetWork);
							else
								AppActivity.networkStateStr = strNetWork;
						} catch (Exception ex) {

						}
						return;
					}
				} else {
					// Any type other than Wi-Fi is treated as mobile. Nothing is sent when the
					// last report was already mobile, so changes from mobile to mobile, including
					// a mobile drop, stay silent.
					if (previousNetType == ConnectivityManager.TYPE_WIFI || previousNetType == -1) {
						if (currentNetworkInfo.isConnected()) {
							previousNetType = ConnectivityManager.TYPE_MOBILE;
							try {
								String strNetWork = "true|0";
								CCLog.e("NetWorkState", "3 onReceive:" + strNetWork);
								if (FcmPush.isReceiveLuaNotify)
									FcmPush.pushNetWorkStrToLua(strNetWork);
								else
									AppActivity.networkStateStr = strNetWork;
							} catch (Exception ex) {

							}
						} else {
							// A disconnected mobile network seen after Wi-Fi or no network is
							// reported as offline.
							previousNetType = -1;
							isNetOnLine = false;
							try {
								String strNetWork = "false|-1";
								CCLog.e("NetWorkState", "4 onReceive:" + strNetWork);
								if (FcmPush.isReceiveLuaNotify)
									FcmPush.pushNetWorkStrToLua(strNetWork);
								else
									AppActivity.networkStateStr = strNetWork;
							} catch (Exception ex) {

							}
						}
						return;
					}
				}
			}
		}

	}
}
