/*
 * Gathers device, locale, time, network and installed-app information through static methods, and
 * performs two UI actions: copying text to the clipboard and opening an email chooser. init must
 * run first, because it stores the activity that most methods use as their Context, creates the
 * Handler, and records the Android ID and Play Services flag that later getters return.
 * copyToClipboard and sendEmail start a thread whose only job is to post to that Handler, so the
 * real work runs on the thread that called init. getMACExt tries three MAC lookups in turn:
 * WifiManager, the wlan0 sysfs file, then the wlan0 network interface. It caches the result in a
 * static field and persists it in SharedPreferences, and a stored value takes precedence on later
 * calls.
 */
package com.melletia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.safedk.android.utils.Logger;
import com.utils.CCLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.cocos2dx.lua.AppActivity;

/**
 * All behaviour is in static members; as a BroadcastReceiver the instance handles nothing, since
 * onReceive is empty.
 */
public class DeviceInfoHelper extends BroadcastReceiver {
	/**
	 * Set only by init and used as the Context by most methods, so those methods need init to have
	 * run first.
	 */
	public static Activity mCurrentActivity = null;
	/**
	 * Created in init, so it is bound to the looper of the thread that called init; every post
	 * from copyToClipboard and sendEmail runs on that thread.
	 */
	private static Handler mHandler = null;
	public static String TAG = "DeviceInfoHelper";
	/**
	 * The Handler is built on the calling thread, so init is normally called from the UI thread so
	 * that clipboard and intent work posted later runs there.
	 */
	public static void init(final Activity activity, final boolean isGooglePlayServicesAvailable, String pAndroidId) {
		mHandler = new Handler();
		
		mCurrentActivity = activity;
		isGooglePlayServiceAvailable_=isGooglePlayServicesAvailable;
		Log.d("DeviceInfoHelper", "DeviceInfoHelper.init::"+isGooglePlayServiceAvailable_);
		androidId_ = pAndroidId;

	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		
	}
	
	/**
	 * Any broadcast delivered to this receiver is accepted and ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		
	}
	
	/**
	 * The default locale's country code, for example "US" for en_US; it is "" when the locale has
	 * no country.
	 */
	public static String getCurrentCountry()
	{
		
		return Locale.getDefault().getCountry();		
	}

	/**
	 * Locale.toString joins language and country with an underscore, for example "en_US", or just
	 * "en" without a country.
	 */
	public static String getCurrentLocale()
	{
		
		return Locale.getDefault().toString();		
	}
	
	public static String getDeviceModel()
	{
		
		return Build.MODEL;		
	}
	
	public static String getBlueToothDevice()
	{
		
		// A device without Bluetooth has no default adapter, and its name is then "".
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		return bluetooth == null ? "" : bluetooth.getName();		
	}
	
	public static String getSDKVersionCode()
	{
		
		// For SDK_INT 28 and release "9" this yields "Android API28(9)".
		return "Android API"+Integer.toString(android.os.Build.VERSION.SDK_INT)+"("+android.os.Build.VERSION.RELEASE+")";		
	}

	public static String getCurrentTimeZone()
	{
		
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		// Passing daylight=false asks for the standard-time short name, so the text does not
		// switch while daylight saving is in effect.
		return tz.getDisplayName(false, TimeZone.SHORT);
	}

	public static long getCurrentDeveiceTime()
	{

		Calendar cal = Calendar.getInstance();
		// Epoch milliseconds, the same instant System.currentTimeMillis gives; the Calendar's time
		// zone does not affect it.
		return cal.getTimeInMillis();
	}
	
	public static int getDeviceTimeZoneDistanceFromGMT()
	{
		long time = System.currentTimeMillis(); 
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		// The GMT offset is always 0, so this is the local offset in milliseconds at the current
		// instant, daylight saving included; UTC+9 gives 32400000.
		return tz.getOffset(time) - TimeZone.getTimeZone("GMT").getOffset(time); 
		
	}
	
	//Display현재 화면의 사각형 범위(고유해상도가 아닌 물리적인 크기를 재는 것으로 dpi API를 이용한다)
	public static int getScreenResolutionHeight() {
		int iRet = 0;
		DisplayMetrics metrics = new DisplayMetrics();
		// On API 19+ getRealMetrics counts the full panel including system bars, while getMetrics
		// below that excludes them, so the height differs between the branches on the same screen.
		Display disp = mCurrentActivity.getWindowManager().getDefaultDisplay();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			disp.getRealMetrics(metrics);
			iRet = metrics.heightPixels;
		} else {
			disp.getMetrics(metrics);
			iRet = metrics.heightPixels;
		}
		return iRet;
	}
	//Display현재 화면의 사각형 범위(고유해상도가 아닌 물리적인 크기를 재는 것으로 dpi API를 이용한다)
	public static int getScreenResolutionWidth() {
		int iRet = 0;
		DisplayMetrics metrics = new DisplayMetrics();
		// Same split as the height method: real metrics on API 19+, the app-usable area otherwise.
		Display disp = mCurrentActivity.getWindowManager().getDefaultDisplay();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			disp.getRealMetrics(metrics);
			iRet = metrics.widthPixels;
		} else {
			disp.getMetrics(metrics);
			iRet = metrics.widthPixels;
		}
		
		return iRet;
	}
	
	public static float getScreenDensity()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		Display disp = mCurrentActivity.getWindowManager().getDefaultDisplay();
		disp.getMetrics(metrics);

		// The logical density scale factor, for example 2.0 on a 320 dpi screen, where 160 dpi is
		// 1.0.
		return metrics.density;

	}
	
	@SuppressLint("SimpleDateFormat")
	public static int getWeekDayOnGMT(long millisSeconds)
	{
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(millisSeconds);
	    // Changing the zone after setting the instant keeps the instant and recomputes the fields
	    // in GMT. For millis 0 (a Thursday) the result is 5, since DAY_OF_WEEK runs from 1 for
	    // Sunday to 7 for Saturday.
	    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
	    
	    
	    return  calendar.get(Calendar.DAY_OF_WEEK);
	}
	

	@SuppressLint("SimpleDateFormat")
	public static int getDayOnGMT(long millisSeconds)
	{
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(millisSeconds);
	    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
	    
	    
	    // Day of month in GMT, 1 to 31; for millis 0 it is 1.
	    return  calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	@SuppressLint("SimpleDateFormat")
	public static int getHourOnGMT(long millisSeconds)
	{
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(millisSeconds);
	    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
	    
	    
	    // Hour in GMT on the 24-hour clock, 0 to 23, regardless of the device's zone.
	    return  calendar.get(Calendar.HOUR_OF_DAY);
	}

	@SuppressLint("SimpleDateFormat")
	public static int getMinuteOnGMT(long millisSeconds)
	{
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(millisSeconds);
	    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
	    
	    
	    // Minute in GMT, 0 to 59.
	    return  calendar.get(Calendar.MINUTE);
	}

	@SuppressLint("SimpleDateFormat")
	public static int getSecondOnGMT(long millisSeconds)
	{
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(millisSeconds);
	    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
	    
	    
	    // Second in GMT, 0 to 59; milliseconds are dropped.
	    return  calendar.get(Calendar.SECOND);
	}

	public static String getInstalledAppsList()
	{
		PackageManager pm = mCurrentActivity.getPackageManager(); 
		String strPackages = new String(); 

	    // Every package name is followed by a comma, so two apps give "a.b,c.d," and an empty list
	    // gives "".
	    List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
	 
	    for(ApplicationInfo application : apps)
	    	strPackages +=application.packageName+",";
		return strPackages;
	}
	
	
	public static String getRunningAppsList()
	{
		String strPackages = new String(); 
	    ActivityManager activityManager = (ActivityManager) mCurrentActivity.getSystemService (Context.ACTIVITY_SERVICE);

	    // Process names are joined the same way, each ending with ",".
	    List <ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
	    for (int i = 0; i < procInfos.size(); i++) {
	    	strPackages += procInfos.get(i).processName;
	    	strPackages +=",";
	    }
	    return strPackages;
	}
	
	/**
	 * Holds the ID passed to init; it stays "" until then.
	 */
	private static String androidId_ = "";
	public static String getAndroidId()
	{
		return androidId_;
	}
	
	/**
	 * Reports true until init stores the real flag.
	 */
	private static boolean isGooglePlayServiceAvailable_ = true;
	
	public static String getDeviceCarrierName() {
		TelephonyManager manager = (TelephonyManager) mCurrentActivity.getSystemService(Context.TELEPHONY_SERVICE); 
		String operator ="";
		if (manager != null) { 
			// The SIM operator's display name; the result is "" when unavailable.
			String carrierName = manager.getSimOperatorName(); 
			if (carrierName != null) { 
				operator = carrierName; 
				}
		} 
		return operator;
	}

	public static String getDeviceSimLocation() {
		TelephonyManager manager = (TelephonyManager) mCurrentActivity.getSystemService(Context.TELEPHONY_SERVICE); 
		String simlocation ="";
		if (manager != null) { 
             // The country is read only when the SIM is ready; otherwise the result stays "". The
             // ISO code comes back lowercase, for example "us".
             if(manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			String countryName = manager.getSimCountryIso(); 
			if (countryName != null) { 
				simlocation = countryName; 
				}
			}
		} 
		return simlocation;
	}
	
	public static String getAppVersion() {
		String strVersion = "";
		
		try {
			Context pContext = mCurrentActivity;
			// Without a prior init the context is null and the method returns "".
			if(pContext!=null) {
				PackageInfo pi = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0);
				strVersion = pi.versionName;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return strVersion;
	}
	
	public static String getMacAddress() {
		String mac = "";
		WifiManager wifiMan = (WifiManager) mCurrentActivity
				.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Any null along the way collapses to "" below rather than returning null.
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();

		if (wifiInfo == null || wifiInfo.getMacAddress() == null) {
			mac = null;
		} else {
			mac = wifiInfo.getMacAddress();
		}

		if (mac != null) {
			// Every character other than a hex digit or colon becomes a colon, so "AA-BB-CC" turns
			// into "AA:BB:CC".
			mac = mac.replaceAll("[^0-9a-fA-F:]", ":");
		} else {
			mac = "";
		}
		return mac;
	}
	
	private static native void nativeCallbackLowBatteryAlarmDidReceive();
	private static native void nativeCallbackFocusChangeMessageDidReceive(final boolean hasFocus);
	

    /**
     * Both app codes are read through AppActivity's getMetaData under fixed keys.
     */
    public static String getAppCode () {

        return AppActivity.getAppActivity().getMetaData("appCode");
    }
    public static String getAppChannelCode () {

        return AppActivity.getAppActivity().getMetaData("appChannelCode");
    }


	public static String getCurrentLanguage() {
		// Language and country joined by a pipe, for example "en|US".
		return Locale.getDefault().getLanguage() + "|"+ Locale.getDefault().getCountry();
	}

    /**
     * Seven Build fields in fixed order separated by six pipes: manufacturer, model, SDK level,
     * release, the two ABIs and the build host.
     */
    public static String getDeviceInfos(){
        String infos;
        infos = Build.MANUFACTURER + "|";
        infos += Build.MODEL + "|";
        infos += Build.VERSION.SDK_INT + "|";
        infos += Build.VERSION.RELEASE + "|";
        infos += Build.CPU_ABI + "|";
        infos += Build.CPU_ABI2 + "|";
        infos += Build.HOST;
        return infos;
    }

    static public void copyToClipboard(final String text){

        // The text is logged before it is copied.
        CCLog.d(TAG, "HeyzapAdsMgr copyToClipboard-->" + text);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Below API 11 only the older text ClipboardManager exists; newer levels
                        // use ClipData, with the text also serving as the clip's label.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mCurrentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(text);
                        } else {
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mCurrentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                            android.content.ClipData clip = android.content.ClipData.newPlainText(text, text);
                            clipboard.setPrimaryClip(clip);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Process-wide cache for getMACExt; it is separate from the local variables named mac in other
     * methods.
     */
    private static String mac;

    /**
     * A stored non-empty preference value is what gets returned. The cache is filled whenever it
     * is empty, even if a stored value already exists. Only when nothing is stored does the lookup
     * result get saved and returned. If every lookup fails, null is saved and returned, and a null
     * context gives "".
     */
    public static String getMACExt() {
        Context context = mCurrentActivity;
        String macAddress = "";

        if (context != null) {
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences(STORE_NAME,
                            Context.MODE_PRIVATE);
            macAddress = sharedPreferences.getString(STORE_KEY_MAC, "");

            if (TextUtils.isEmpty(mac)) {
                mac = getMacFromWifiManager(context);
                CCLog.d(TAG, "getMacFromWifiManager:" + mac);
                // Each fallback runs only while the result is still empty or all zeros, so the
                // first source that gives a real address wins.
                if (TextUtils.isEmpty(mac) || EMPTY_MAC.equals(mac)) {
                    mac = getMacFromShellWlan();
                    CCLog.d(TAG, "getMacFromShellWlan:" + mac);
                }
                if (TextUtils.isEmpty(mac) || EMPTY_MAC.equals(mac)) {
                    mac = getMACFromNetworkInterface("wlan0");
                    CCLog.d(TAG, "getMACFromNetworkInterface(wlan0):" + mac);
                }

                // An all-zero result from the last source becomes null, so it is never stored as
                // an address.
                if (EMPTY_MAC.equals(mac)) {
                    mac = null;
                }
            }

            if ("".equals(macAddress)) {
                macAddress = mac;

                Editor editor = sharedPreferences.edit();
                editor.putString(STORE_KEY_MAC, macAddress);
                editor.commit();
            }
        }

        return macAddress;
    }

    private static final String EMPTY_MAC = "00:00:00:00:00:00";
    /**
     * It reads the address from the current connection. If that is missing or all zeros, it turns
     * Wi-Fi on when it is not already on or turning on, and reads again. If needed it waits 100 ms
     * for one retry, and any exception yields null.
     */
    private static String getMacFromWifiManager(Context context) {
        @SuppressLint("WifiManagerPotentialLeak") WifiManager wifi;
        try {
            wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);

            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    String mac = info.getMacAddress();
                    if (!TextUtils.isEmpty(mac) && !EMPTY_MAC.equals(mac)) {
                        return mac;
                    }

                    boolean disableAfterGet = false;
                    try {
                        int state = wifi.getWifiState();
                        // Enabled or enabling states need no action, so only other states set
                        // disableAfterGet.
                        if (state == WifiManager.WIFI_STATE_ENABLED
                                || state == WifiManager.WIFI_STATE_ENABLING) {
                        } else {
                            // Wi-Fi is switched on only to read the address, then switched off again
                            disableAfterGet = true;
                            wifi.setWifiEnabled(true);
                        }

                        info = wifi.getConnectionInfo();
                        // A freshly enabled radio may not report an address yet, hence the single
                        // retry after a short sleep.
                        if (info == null
                                || TextUtils.isEmpty(info.getMacAddress())) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                            }
                            info = wifi.getConnectionInfo();
                        }

                        if (info != null) {
                            mac = info.getMacAddress();
                            if (!TextUtils.isEmpty(mac)) {
                                return mac;
                            }
                        }
                    } finally {
                        // Runs on every exit from the try, including the early return, so Wi-Fi is
                        // switched back off whenever this method turned it on.
                        if (disableAfterGet) {
                            wifi.setWifiEnabled(false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            CCLog.e(TAG, e.getMessage(), e);
        }

        return null;

    }

    public static final String STORE_KEY_MAC = "MAC_ADDRESS";
    public static final String STORE_NAME = "GetMacFunction";
    /**
     * The first interface whose name matches case-insensitively is used; a null name matches the
     * first interface listed. A matching interface without a hardware address ends the search with
     * null.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static String getMACFromNetworkInterface(String interfaceName) {
        String mac = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                List<NetworkInterface> interfaces = Collections
                        .list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {
                    if (interfaceName != null) {
                        if (!intf.getName().equalsIgnoreCase(interfaceName))
                            continue;
                    }
                    byte[] addr = intf.getHardwareAddress();
                    if (addr == null) {
                        return null;
                    }
                    StringBuilder buf = new StringBuilder();
                    for (int idx = 0; idx < addr.length; idx++)
                        buf.append(String.format("%02X:", addr[idx]));
                    if (buf.length() > 0)
                        buf.deleteCharAt(buf.length() - 1);
                    mac = buf.toString();
                    break;
                }
            } catch (Exception e) {
                CCLog.e(TAG, e.getMessage(), e);
            }
        }
        return mac;
    }

    /**
     * It runs cat on the wlan0 sysfs address file and takes the first non-blank trimmed line of
     * output. It returns null when there is none or the command fails.
     */
    private static String getMacFromShellWlan() {
        String mac = null;
        Process process = null;
        InputStreamReader ir = null;
        LineNumberReader input = null;
        try {
            process = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            ir = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(ir);

            String line;
            while ((line = input.readLine()) != null) {
                    line = line.trim();
                    if (TextUtils.isEmpty(line)) {
                        continue;
                    }

                    mac = line;
                    break;

            }
        } catch (Exception ex) {
            CCLog.e(TAG, ex.getMessage(), ex);
        } finally {
            // Each resource is released in its own try so a failing close cannot skip the later
            // ones.
            try {
                if (input != null) {
                    input.close();
                    input = null;
                }
            } catch (Exception e) {
            }

            try {
                if (ir != null) {
                    ir.close();
                    ir = null;
                }
            } catch (Exception e) {
            }

            try {
                if (process != null) {
                    process.destroy();
                    process = null;
                }
            } catch (Exception e) {
            }
        }
        return mac;
    }
    private static void testShareFeed(final String pEmail){
				
    	// Only logs; the argument is not read.
    	CCLog.d(TAG, "testShareFeed::");
		
	}
	
		
	/**
	 * Fetches the body from the public ifconfig.co service (or the URL in the system property
	 * ipaddress.url) on the calling thread, so this must be called off the Android main thread.
	 * The result is "" on a non-200 response or an I/O error, otherwise every line followed by
	 * "\n".
	 */
	public static String getIPAddress(){

        String strUrl = "";
        String strReturn = "";
        strUrl = System.getProperty("ipaddress.url", "https://ifconfig.co/json");

        HttpURLConnection urlConn = null;
        try {
            URL url = new URL(strUrl );
            urlConn = (HttpURLConnection)url.openConnection();
            // getResponseCode sends the request, so any failure to connect surfaces here as an
            // IOException.
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is,"utf-8"));
                StringBuilder strBuilder = new StringBuilder();
                String line;

                while((line = reader.readLine()) != null){
                	// Each line gets its own newline, so the result always ends with "\n" when the
                	// body is non-empty.
                	strBuilder.append(line + "\n");
                }
                is.close();
                strReturn = strBuilder.toString();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Releases the connection, and with it a stream that a failed read left open.
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return strReturn;
 }

	/**
	 * It checks the active network type. On mobile it scans every interface for non-loopback IPv4
	 * addresses, and each match overwrites the last, so the result is the last one in enumeration
	 * order. On Wi-Fi it converts the connection's integer address. Any other type or no
	 * connection gives "".
	 */
	public static String getLocalIPAddress() 
	{ 
		CCLog.d("Devic","Devic : hahahahahahahahah");
		Context pContext = mCurrentActivity;
		ConnectivityManager connectivityManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo(); 
		String ip = "";
		if (activeNetInfo != null && activeNetInfo.isConnected()) 
		{ 
			
			if(activeNetInfo.getType()==ConnectivityManager.TYPE_MOBILE)
			{
				try { 
					for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();) { 
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) { 
							InetAddress inetAddress = enumIpAddr.nextElement(); 
							if (!inetAddress.isLoopbackAddress()) { 
								if (inetAddress instanceof Inet4Address) { 
									
									ip = inetAddress.getHostAddress();
									
								} 
							} 
						} 
					} 
				
				
				} catch (SocketException ex) 
				{ 
					
					ex.printStackTrace(); 
				} 
			}
			else if(activeNetInfo.getType()==ConnectivityManager.TYPE_WIFI)
			{
				WifiManager wifiManager = (WifiManager)pContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// WifiInfo packs the address with the first octet in the lowest byte, which is the
				// order intIP2StringIP expects.
				int ipAddress = wifiInfo.getIpAddress();
				
				ip = intIP2StringIP(ipAddress);
				CCLog.d("Devic","Devic : "+ip);
				
			}
		}
		return ip;
	
	}
	 public static String intIP2StringIP(int ip){

         return (ip & 0xFF) + "." +
        		                ((ip >> 8) & 0xFF) + "." +
        		                ((ip >> 16) & 0xFF) + "."+(ip >> 24 & 0xFF);
     }
	 public static void sendEmail(final String toEmail, final String themeStr, final String contentStr, final String chooseAppStr) {
		CCLog.d("KeyHash:", "toEmail:" + toEmail);
		CCLog.d("KeyHash:", "themeStr:" + themeStr);
		CCLog.d("KeyHash:", "contentStr:" + contentStr);
		CCLog.d("KeyHash:", "chooseAppStr:" + chooseAppStr);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The intent is built and started on the Handler's thread, not on the thread
				// created here.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
				
						// ACTION_SENDTO with a mailto URI restricts the chooser to apps that
						// handle email.
						Uri uri = Uri.parse("mailto:"+toEmail);
						String[] emails = {toEmail};  
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);  
						it.putExtra(Intent.EXTRA_CC, emails);  //要發送的E-mail  
						it.putExtra(Intent.EXTRA_SUBJECT, themeStr); //郵件主題  
						it.putExtra(Intent.EXTRA_TEXT, contentStr);  //郵件內容  
						startActivityLogged(mCurrentActivity, Intent.createChooser(it, chooseAppStr)); //選擇要發送E-mail的應用程式 
				
					}
				});
			}
		}).start();
		
		
	}

	// Instrumented startActivity: logs the call and ignores a null intent
	public static void startActivityLogged(Activity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		// A null intent ends the call without starting anything.
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}
	 
	/**
	 * Returns the flag from init as the string "true" or "false"; before init it is "true".
	 */
	public static String isGooglePlayServiceAvailabledoRequestLogin(){
		Log.d("DeviceInfoHelper", "isGooglePlayServiceAvailabledoRequestLogin.init::"+isGooglePlayServiceAvailable_);
		return String.valueOf(isGooglePlayServiceAvailable_);

	}
		
}
