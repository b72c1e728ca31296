/*
 * Sets up the Adjust SDK for a Cocos2d-x Lua game, sends tracking events, and passes attribution
 * data back to Lua. init builds an AdjustConfig with an attribution listener and a deep-link
 * listener and then starts the SDK. Each attribution result is turned into a JSON text in
 * installSB_. It reaches Lua only after setAppsFlyerHandler has stored a positive callback id and
 * initActivity has stored the activity; whichever of these arrives last triggers delivery. Every
 * send method builds one AdjustEvent with partner parameters and adds the user id that
 * sendCustomerUserId stored.
 */
package com.adjust;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.utils.CCLog;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost all state is static; the lazily created instance only serves as the receiver for
 * initActivity and init.
 */
public class AdjustMgr
{
	public static final String TAG = "AdjustMgr";

	/**
	 * Holds JSON text waiting for Lua; an empty buffer means nothing is pending, and the delegate
	 * methods check that before sending.
	 */
	public static StringBuffer openAppSB_ = new StringBuffer();
	public static StringBuffer installSB_ = new StringBuffer();
	/**
	 * Needed to schedule Lua calls on the GL thread; while it is null, delivery is skipped and the
	 * buffer waits for a later attempt.
	 */
	public static AppActivity ACTIVITY_REF = null;
	public static Application STATIC_REF = null;

	/**
	 * Lua callback ids; -1 means no handler, and only values above zero allow delivery.
	 */
	public static int fetchAppsFlyerInstallSBId_ = -1;
	public static int fetchAppsFlyerOpenSBId_ = -1;

	/**
	 * Empty until sendCustomerUserId runs; every later event sends it as af_customer_user_id.
	 */
	public static String userId_ = "";
	public static final String DL_ATTRS = "dl_attrs";

	private static Handler sHandler = new Handler(Looper.getMainLooper());
	/**
	 * Filled by the deep-link listener from a non-empty reward query parameter; reading it does
	 * not clear it.
	 */
	private static String appsFlyerRewardId = null;
	private static String appsFlyerId = null;

	/**
	 * App token that init passes to AdjustConfig.
	 */
	public static String adjustToken = "YOUR_ADJUST_APP_TOKEN";


	/**
	 * volatile so that threads see a fully built instance under double-checked locking.
	 */
	private volatile static AdjustMgr instance;
	
	public static AdjustMgr getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // racing threads from each creating one.
        if (instance == null) {
            synchronized (AdjustMgr.class) {
                if (instance == null) {
                    instance = new AdjustMgr();
                }
            }
        }
        return instance;
    }
	
	public void initActivity(AppActivity ac)
	{
		ACTIVITY_REF = ac;
		CCLog.e(TAG, "AppsFlyer_initActivity-->");
	}

	public void init(Application appRef)
	{
		// Stored first because the content resolver lookup and the config below both use it.
		STATIC_REF = appRef;
		String android_id = Settings.Secure.getString(STATIC_REF.getContentResolver(), Settings.Secure.ANDROID_ID);
		CCLog.setAndroidId(android_id);

		String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
		// Production environment, so events count as live traffic.
		AdjustConfig config = new AdjustConfig(STATIC_REF, adjustToken, environment);

		config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
			@Override
			public void onAttributionChanged(AdjustAttribution attribution) {

				// A null attribution returns early and leaves any pending block as it is.
				if (attribution == null) return;

				// Key/value pairs in output order; costAmount becomes a string, or stays null when
				// absent.
				String[][] strArray = {
						{"trackerToken", attribution.trackerToken},
						{"trackerName", attribution.trackerName},
						{"network", attribution.network},
						{"campaign", attribution.campaign},
						{"adgroup", attribution.adgroup},
						{"creative", attribution.creative},
						{"clickLabel", attribution.clickLabel},
						{"adid", attribution.adid},
						{"costType", attribution.costType},
						{"costAmount", attribution.costAmount == null ? null : attribution.costAmount.toString()},
						{"costCurrency",attribution.costCurrency},
						{"fbInstallReferrer", attribution.fbInstallReferrer}
				};

				// Each attribution change replaces the block that still waits here for Lua; the
				// buffer is cleared after Lua has received it, in
				// callLuaFetchAppsFlyerInstallSBIdCallbackMethod.
				installSB_.setLength(0);
				// Produces {"Install":[{"trackerToken":"..."},{"trackerName":"..."},...]}, with
				// each pair in its own object.
				installSB_.append("{\"Install\":[");
				for (String[] s : strArray) {
					JSONObject json = new JSONObject();
					try {
						// putOpt does nothing for a null value, so a missing field such as network
						// comes out as {} in the array.
						json.putOpt(s[0], s[1]);
						installSB_.append(json.toString()).append(",");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Strips the comma that follows the last object.
				installSB_.deleteCharAt(installSB_.length() - 1);
				installSB_.append("]}");//Install结尾
				CCLog.e(TAG, "AppsFlyer_installSB-->" + installSB_.toString());

				// Tries delivery at once; if no Lua handler is set yet, setAppsFlyerHandler will
				// deliver this block later.
				AdjustMgr.callLuaFetchAppsFlyerInstallSBIdCallbackMethod();
			}
		});

		config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
			@Override
			public boolean launchReceivedDeeplink(Uri deeplink) {
				String reward = deeplink.getQueryParameter("reward");
				if(reward != null && !reward.isEmpty()){
					appsFlyerRewardId = reward;
				}
				// Only let the SDK open links with the app scheme or the promo link host
				return deeplink.getScheme().equals("goldfortune") || deeplink.getHost().equals("promo-link.example");
			}
		});

		// The listeners must be set before this call, because the SDK starts with the config as it
		// is at this point.
		Adjust.onCreate(config);
		// If the adid is still null here, getAppsFlyerUID asks the SDK again.
		appsFlyerId = Adjust.getAdid();


	}

	public static String getAppsFlyerUID()
	{
		CCLog.e(TAG, "AdjustMgr.getAppsFlyerUID :"+appsFlyerId);
		// Fetches again while the cached id is null, so each call retries until the SDK returns
		// one.
		if (appsFlyerId == null){
			appsFlyerId = Adjust.getAdid();
			CCLog.e(TAG, "AdjustMgr.getAppsFlyerUID 1 :"+appsFlyerId);
		}
		return appsFlyerId;
	}

	public static void sendCustomerUserId(String customer_id)
	{
		CCLog.e(TAG, "------------------------------------------------");
		CCLog.e(TAG, "AdJustMgr:sendCustomerUserId-->userId::" + customer_id);

		// Kept so that every later event carries this id.
		userId_ = customer_id;

		AdjustEvent event = new AdjustEvent("af_customer_user_id");
		event.addPartnerParameter("af_customer_user_id", userId_);
		Adjust.trackEvent(event);
	}
	public static void sendPayRecord(int gold,String contentType  ,String contentId,String currencyId)
	{

		CCLog.e(TAG, "------------------------------------------------");
		CCLog.e(TAG, "AdJustMgr:sendPayRecord-->revenue::" + gold*0.01);
		CCLog.e(TAG, "AdJustMgr:sendPayRecord-->contentType::" + contentType);
		CCLog.e(TAG, "AdJustMgr:sendPayRecord-->contentId::" + contentId);
		CCLog.e(TAG, "AdJustMgr:sendPayRecord-->currency::" + currencyId);

		AdjustEvent event = new AdjustEvent("af_purchase");
		// gold is in hundredths; gold 250 gives 2.5f, which is sent as "2.5".
		event.addPartnerParameter("af_revenue", Float.toString(gold*0.01f));
		event.addPartnerParameter("af_content_type", contentType);
		event.addPartnerParameter("af_content_id", contentId);
		event.addPartnerParameter("af_customer_user_id", userId_);

		// A null or empty currency falls back to USD.
		if ((currencyId == null) || (currencyId.length() == 0))
		{
			event.addPartnerParameter("af_currency", "USD");
		} else
		{
			event.addPartnerParameter("af_currency", currencyId);
		}
		Adjust.trackEvent(event);
	}

	public static void sendAddToCart(int gold,String contentType  ,String contentId,String currencyId)
	{
		CCLog.e(TAG, "------------------------------------------------");
		// Computed once and used for both the log line and the revenue parameter; the same rules
		// as sendPayRecord apply.
		float amount = gold*0.01f;
		CCLog.e(TAG, "AdJustMgr:sendAddToCart-->revenue::" + amount);
		CCLog.e(TAG, "AdJustMgr:sendAddToCart-->contentType::" + contentType);
		CCLog.e(TAG, "AdJustMgr:sendAddToCart-->contentId::" + contentId);
		CCLog.e(TAG, "AdJustMgr:sendAddToCart-->currency::" + currencyId);
		AdjustEvent event = new AdjustEvent("af_addtocart");
		event.addPartnerParameter("af_revenue", Float.toString(amount));
		event.addPartnerParameter("af_content_type", contentType);
		event.addPartnerParameter("af_content_id", contentId);
		event.addPartnerParameter("af_customer_user_id", userId_);
		if ((currencyId == null) || (currencyId.length() == 0))
		{
			event.addPartnerParameter("af_currency", "USD");
		} else
		{
			event.addPartnerParameter("af_currency", currencyId);
		}
		Adjust.trackEvent(event);
	}

	public static void sendPlayVideoRecord(String contentType ,  String link)
	{
		CCLog.e(TAG, "------------------------------------------------");
		CCLog.e(TAG, "AdJustMgr:sendPlayVideoRecord-->contentType::" + contentType);
		CCLog.e(TAG, "AdJustMgr:sendPlayVideoRecord-->description::" + link);

		// contentType is the event token itself, and link travels as af_content_type.
		AdjustEvent event = new AdjustEvent(contentType);
		event.addPartnerParameter("af_content_type", link);
		event.addPartnerParameter("af_customer_user_id", userId_);
		Adjust.trackEvent(event);
	}

	public static void sendFbLoginRecord(String contentType ,  String userId,String link)
	{
		CCLog.e(TAG, "------------------------------------------------");
		// The token is masked in the log, which shows only whether it is null, but it is still
		// sent in full as af_param_1.
		CCLog.e(TAG, "AdJustMgr:sendFbLoginRecord-->token::" + (contentType == null ? null : "***"));
		CCLog.e(TAG, "AdJustMgr:sendFbLoginRecord-->userId::" + userId);
		CCLog.e(TAG, "AdJustMgr:sendFbLoginRecord-->link::" + link);

		AdjustEvent event = new AdjustEvent("af_facebookregister");
		event.addPartnerParameter("af_param_1", contentType);
		event.addPartnerParameter("af_param_2", userId);
		event.addPartnerParameter("af_param_3", link);
		event.addPartnerParameter("af_customer_user_id", userId_);
		Adjust.trackEvent(event);
	}

	public static void sendPlaySlotsRecord( String slotsName)
	{
		String eventName ="af_firstmachine";
		String slotsn = slotsName;
		// "tok|slot7" gives event tok with parameter slot7. A string without a bar, or "tok|"
		// (split drops the trailing empty part), keeps the default token and sends the whole
		// string. Parts after the second are ignored, and a null argument throws
		// NullPointerException.
		String[] strName = slotsName.split("\\|");
		if(strName.length>1)
		{
			eventName =strName[0];
			slotsn =strName[1];
		}

		CCLog.e(TAG, "------------------------------------------------");
		CCLog.e(TAG, "AdJustMgr:sendPlaySlotsRecord-->eventName::" + eventName);
		CCLog.e(TAG, "AdJustMgr:sendPlaySlotsRecord-->slotsn::" + slotsn);
		CCLog.e(TAG, "AdJustMgr:sendPlaySlotsRecord-->slotsName::" + slotsName);

		AdjustEvent event = new AdjustEvent(eventName);
		event.addPartnerParameter("af_param_1", slotsn);
		event.addPartnerParameter("af_customer_user_id", userId_);
		Adjust.trackEvent(event);
	}

	public static void afCommonEvent(String commStr)
	{
			String eventName =commStr;
			String paramValue ="";

			// Without a bar, the whole string becomes the event token and af_param_1 is sent
			// empty.
			String[] strName = commStr.split("\\|");
			if(strName.length>1)
			{
				eventName =strName[0];
				paramValue =strName[1];
			}

		Log.e(TAG, "AdJustMgr:afCommonEvent-->------------------------------------------------");
		Log.e(TAG, "AdJustMgr:afCommonEvent-->commStr::"+commStr);
		Log.e(TAG, "AdJustMgr:afCommonEvent-->eventName::"+eventName);
		Log.e(TAG, "AdJustMgr:afCommonEvent-->paramValue::"+paramValue);

			AdjustEvent event = new AdjustEvent(eventName);
			event.addPartnerParameter("af_param_1",paramValue);
			event.addPartnerParameter("af_customer_user_id", userId_);
			Adjust.trackEvent(event);
	}

	// ------------------------------ DELEGATE --------------------------------
	static void callLuaFetchAppsFlyerInstallSBIdCallbackMethod()
	{
		// Runs only when both a handler id and a pending block exist, so it can be called freely
		// from either side.
		if ( (fetchAppsFlyerInstallSBId_ > 0) && (installSB_.length() > 0) )
		{
			if (ACTIVITY_REF != null)
			{
				// The runnable reads installSB_ when it runs, so a newer attribution that arrives
				// in between is the one sent.
				ACTIVITY_REF.runOnGLThread(new Runnable() {
					@Override
					public void run()
					{
						CCLog.e(TAG, "Adjust_callLuaFetchAppsFlyerInstallSBIdCallbackMethod-->" + fetchAppsFlyerInstallSBId_);
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(fetchAppsFlyerInstallSBId_, installSB_.toString());
						// Clearing the buffer and resetting the id makes the callback one-shot; a
						// later attribution waits for a new handler.
						installSB_.setLength(0);
						fetchAppsFlyerInstallSBId_ = -1;
					}
				});
			}
		}
	}

	static void callLuaFetchAppsFlyerOpenSBIdCallbackMethod()
	{
		// Same gating as the install path, applied to openAppSB_ and its callback id.
		if ( (fetchAppsFlyerOpenSBId_ > 0) && (openAppSB_.length() > 0) )
		{
			if (ACTIVITY_REF != null)
			{
				ACTIVITY_REF.runOnGLThread(new Runnable() {
					@Override
					public void run()
					{
						CCLog.e(TAG, "Adjust_callLuaFetchAppsFlyerOpenSBIdCallbackMethod-->" + fetchAppsFlyerOpenSBId_);
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(fetchAppsFlyerOpenSBId_, openAppSB_.toString());
						openAppSB_.setLength(0);
						fetchAppsFlyerOpenSBId_ = -1;
					}
				});
			}
		}
	}

	/**
	 * Registers both Lua callbacks, then at once flushes anything that arrived before
	 * registration.
	 */
	public static void setAppsFlyerHandler(int sbid1, int sbid2)
	{
		CCLog.e(TAG, "AppsFlyer_setAppsFlyerHandler-->");
		fetchAppsFlyerInstallSBId_ = sbid1;
		fetchAppsFlyerOpenSBId_= sbid2;
		AdjustMgr.callLuaFetchAppsFlyerInstallSBIdCallbackMethod();
		AdjustMgr.callLuaFetchAppsFlyerOpenSBIdCallbackMethod();
	}

	/**
	 * Returns the last reward id taken from a deep link, or null if none has arrived.
	 */
	public static String getAppsFlyerRewardID(){
		Log.d(TAG, "AppsFlyerMgr.getAppsFlyerRewardID :"+appsFlyerRewardId);
		return appsFlyerRewardId;
	}

}
