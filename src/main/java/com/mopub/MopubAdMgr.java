/*
 * Connects AppLovin MAX interstitial and rewarded ads to a Cocos2d-x Lua game. init starts the
 * AppLovin SDK, and when the SDK reports it is ready, one interstitial and one rewarded ad are
 * created and loaded, with the singleton as their listener. Lua registers function ids through
 * setAdsHandler, then loads and shows ads through the static fetch, show and is-loaded methods,
 * which switch to the UI thread. SDK callbacks turn each event into a short JSON string and post
 * it to the matching Lua function on the GL thread. The ads, tags and callback ids are static
 * state shared by all these paths, so init must run before any call that uses act or the ads.
 */
package com.mopub;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AudienceNetworkAds;
import com.utils.CCLog;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A quick implementation for Applovin Mediated Ads
 */
public class MopubAdMgr
        implements MaxAdListener, MaxRewardedAdListener, MaxAdRevenueListener {
    /**
     * DEBUG TAG NAME
     */
    public static final String TAG = "MopubAdMgr";
    /**
     * 用于记录回调到游戏的lua函数
     */
    private static int OpenSoundCallbackId = -1; // 打开声音
    private static int StopSoundCallbackId = -1; // 关闭声音
    /**
     * Each id stays -1 until setAdsHandler stores a Lua function id. Every excLua sender calls Lua
     * only when its id is greater than zero, so -1 or 0 silences that event.
     */
    private static int AdsLoadedSuccCallbackId = -1;
    private static int UpdateVideoStatusCodeCallbackId = -1;
    private static int HideAdsCallbackId = -1;
    private static int FailShowCallbackId = -1;
    private static int FetchFailCallbackId = -1;
    private static int AdsRevenueCallbackId = -1;
    private static int AdsStatusCallbackId = -1;
    /**
     * AD_TAG
     */
    private static String video_ad_tag = "lobby_video";
    /**
     * These tags are overwritten by each fetch or show call and sent back to Lua in fail-show,
     * video-state and revenue messages. They therefore name the most recent request, not
     * necessarily the ad that raised the event.
     */
    private static String inter_ad_tag = "lobby_ads";
    /**
     * 广告实例类
     */
    private static MaxInterstitialAd interstitialAd;
    private static MaxRewardedAd rewardedAd;
    /**
     * isRewardedVideoCompleted is set by onRewardedVideoCompleted, then read and cleared by
     * onUserRewarded to choose state "1" or "0". isUserRewarded is set by onUserRewarded so that
     * the following onAdHidden does not report the close a second time, and onAdHidden clears it.
     */
    private static boolean isRewardedVideoCompleted;
    private static boolean isUserRewarded;

    /**
     * REWARD AMOUNT
     */
    private static int rewardAmount;

    /**
     * REWARD CURRENCY TYPE
     */
    private static String rewardCurrencyType = "";

    /**
     * INTERSTITIAL AD UID
     */
    private static String interstitial_ad = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static String rewardedad_unit_id = "YOUR_REWARDED_AD_UNIT_ID";

    private static Handler handler;
    /**
     * APP
     */
    private static AppActivity act;
    private static boolean is_sdk_inited = false;

    /**
     * EU CONTENT
     */
    private static boolean gdpr_grant = false;
    private static boolean need_check = false;
    /**
     * APP_TOKEN
     */
    private static String IRONSOURCE_APPKEY = "YOUR_IRONSOURCE_APP_KEY";
    private static final String MINTEGRAL_APPKEY = "YOUR_MINTEGRAL_APP_KEY";
    private static final String MINTEGRAL_APPID = "YOUR_MINTEGRAL_APP_ID";
    private static final String ADCOLONY_APPID = "YOUR_ADCOLONY_APP_ID";
    private static final String ADCOLONY_ZONEID1 = "YOUR_ADCOLONY_ZONE_ID_1";
    private static final String ADCOLONY_ZONEID2 = "YOUR_ADCOLONY_ZONE_ID_2";

    /**
     * volatile so that the double-checked locking in getInstance gives other threads a fully built
     * instance.
     */
    private static volatile MopubAdMgr instance = null;

    /**
     * Counts load failures since the last successful load and drives the backoff delay. Both ad
     * units share it because this one instance listens to both.
     */
    private int retryAttempt;

    // <editor-fold> 插屏广告加载，关闭，点击，错误，显示 处理

    private static final LinkedBlockingDeque<String> mImpressionsList = new LinkedBlockingDeque<>();
    /**
     * Runs from the SDK-initialized callback. It replaces the static interstitialAd, registers
     * this instance for load, display and revenue events, and starts the first load immediately.
     */
    void createInterstitialAd(AppActivity activity) {

        interstitialAd = new MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", activity);
        interstitialAd.setListener(this);
        interstitialAd.loadAd();
        interstitialAd.setRevenueListener(this);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // This fires for either ad unit: Lua gets adType "1" and REWARDED_VIDEO_LOAD_SUCCESS for
        // the rewarded video, adType "0" and INTERSTITIAL_LOADED for the interstitial.
        boolean rewarded = ad.getFormat() == MaxAdFormat.REWARDED;
        // A successful load ends the backoff, so the next failure raises the count to 1 and waits
        // 2 seconds again.
        retryAttempt = 0;
        CCLog.e(TAG, "MopubAdMgr 插屏加载完成!");
        excLuaAdsLoadedSuccCallbackId(rewarded ? "1" : "0");

        excLuaAdsStatusCallbackId(getAdsStatusJsonStr(rewarded ? AdsStatus.REWARDED_VIDEO_LOAD_SUCCESS : AdsStatus.INTERSTITIAL_LOADED));
    }

    /**
     * Nothing is sent to Lua on display; the rewarded path reports its start through
     * onRewardedVideoStarted instead.
     */
    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // A dismissed interstitial, or a rewarded video closed before onUserRewarded reported its
        // close, turns the sound back on and tells Lua.
        if (ad.getFormat() != MaxAdFormat.REWARDED) {
            excLuaOpenSoundCallbackId("0");
            excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.INTERSTITIAL_DISMISSED));
        } else if (!isUserRewarded) {
            excLuaOpenSoundCallbackId("1");
            excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.REWARDED_VIDEO_CLOSED));
        }
        // Cleared on every hide, so the flag only covers the rewarded session that just ended.
        isUserRewarded = false;
        // ad is hidden. Pre-load the next ads
        interstitialAd.loadAd();
        rewardedAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        CCLog.e(TAG, "MopubAdMgr onInterstitialClicked");
        excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.INTERSTITIAL_CLICKED));
    }


    @Override
    public void onAdLoadFailed(String adUnitId, MaxError e) {
        // Ad failed to load
        // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)

        retryAttempt++;
        // Worked numbers: failures 1 to 6 wait 2, 4, 8, 16, 32 and 64 seconds. From the 7th on,
        // Math.min holds the exponent at 6, so the delay stays at 64000 ms.
        long delayMillis =
                TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

        // The no-argument Handler binds to the Looper of the thread delivering this callback, and
        // the retry Runnable runs there after the delay.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Only the ad unit that failed is loaded again.
                if (adUnitId.equals(rewardedAd.getAdUnitId())) {
                    rewardedAd.loadAd();
                } else {
                    interstitialAd.loadAd();
                }
            }
        }, delayMillis );
        CCLog.e(TAG, "MopubAdMgr 插屏加载失败 onInterstitialFailed:"+e);

        excLuaFailShowCallback(inter_ad_tag, "0");
        excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.INTERSTITIAL_FAILED));
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError e) {
        // A display failure is handled like a dismissal: sound comes back with type "0" and Lua
        // gets INTERSTITIAL_DISMISSED before the fail-show message.
        CCLog.e(TAG, "MopubAdMgr 插屏广告已经被销毁 onInterstitialDismissed");
        excLuaOpenSoundCallbackId("0");
        excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.INTERSTITIAL_DISMISSED));

        excLuaFailShowCallback(inter_ad_tag, "0");
    }
    // </editor-fold>


    // <editor-fold> 激励视频广告加载，关闭，点击，错误，显示 处理

    void createRewardedAd(AppActivity activity)
    {
        // getInstance returns the SDK's object for this unit id. This instance becomes its
        // listener and revenue listener, and loading starts immediately.
        rewardedAd = MaxRewardedAd.getInstance( "YOUR_MAX_REWARDED_AD_UNIT_ID", activity);
        rewardedAd.setListener( this );
        rewardedAd.loadAd();
        rewardedAd.setRevenueListener( this );
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        CCLog.e(TAG, "MopubAdMgr onRewardedVideoStarted");
        // Lua is asked to stop sound when the video starts; onUserRewarded, or onAdHidden if no
        // reward came, turns it back on with type "1".
        excLuaStopSoundCallbackId();
        excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.REWARDED_VIDEO_STARTED));
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        CCLog.e(TAG, "MopubAdMgr onRewardedVideoCompleted");
        isRewardedVideoCompleted = true;
        excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.REWARDED_VIDEO_COMPLETED));
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        CCLog.e(TAG, "MopubAdMgr onRewardedVideoClosed");
        excLuaOpenSoundCallbackId("1");
        // The amount and currency come from the reward handed in.
        rewardAmount = reward.getAmount();
        rewardCurrencyType = reward.getLabel();
        // Example: a video that played to the end fired onRewardedVideoCompleted first, so with a
        // reward amount of 10 Lua gets state "1" and amount "10". Without the completion event the
        // state is "0", but the amount and label are still sent.
        if (isRewardedVideoCompleted) {
            excLuaUpdateVideoStateCallbackId(video_ad_tag, "1", String.valueOf(rewardAmount), rewardCurrencyType);
        } else {
            excLuaUpdateVideoStateCallbackId(video_ad_tag, "0",  String.valueOf(rewardAmount), rewardCurrencyType);
        }
        isRewardedVideoCompleted = false;
        // Marks the close as already reported, so the onAdHidden that follows skips its own
        // REWARDED_VIDEO_CLOSED.
        isUserRewarded = true;
        excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.REWARDED_VIDEO_CLOSED));
    }

    // </editor-fold>


    // <editor-fold> ad revenue paid method

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        final double revenue = ad.getRevenue(); // In USD
        final String countryCode = AppLovinSdk.getInstance( act ).getConfiguration().getCountryCode(); // "US" for the United States, etc - Note: Do not confuse this with currency code which is "USD" in most cases!

        // Ad revenue
        final String networkName = ad.getNetworkName(); // Display name of the network that showed the ad (e.g. "AdColony")
        final String adUnitId = ad.getAdUnitId(); // The MAX Ad Unit ID
        final MaxAdFormat format = ad.getFormat(); // The ad format of the ad (e.g. BANNER, MREC, INTER, REWARDED)
        final String placement = ad.getPlacement();

        // Fields are added one by one. A JSONException is only logged, and the message is still
        // sent with whatever fields were added before it.
        final JSONObject impressionData = new JSONObject();
        try {
            impressionData.put("publisher_revenue", revenue);
            impressionData.put("countryCode", countryCode);
            impressionData.put("networkName", networkName);
            impressionData.put("adunit_id", adUnitId);
            impressionData.put("adunit_format", format);
            impressionData.put("placement", placement);
        } catch (JSONException e) {
            CCLog.e(TAG, e.getMessage(), e);
        }

        try {
            final String jsonString = impressionData.toString(2); // indented by 2 spaces
            // Lua receives three parts joined by "|": the indented JSON, then the current video
            // tag, then the interstitial tag. With the default tags the string ends in
            // "|lobby_video|lobby_ads", so the Lua side has to split on "|".
            excLuaAdsRevenueCallbackId(jsonString + "|"+video_ad_tag + "|"+inter_ad_tag );
            CCLog.e(TAG, "2 MopubAdMgr impression impressionData= " + jsonString);
        } catch (JSONException e) {
            CCLog.e(TAG, "3 MopubAdMgr impression Can't format impression data.", e);
        }
    }
    // </editor-fold>
    // <editor-fold> init
    public static MopubAdMgr getInstance() {
        // The unsynchronized test skips the lock once the instance exists. The second test inside
        // the lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (MopubAdMgr.class) {
                if (instance == null) {
                    instance = new MopubAdMgr();
                }
            }
        }
        return instance;
    }


    /**
     * The ads are created only inside the SDK's completion callback, and act is assigned after
     * initializeSdk returns. Until the callback runs, the is-loaded queries return "0", and a
     * fetch or show fails inside its try and is only logged.
     */
    public void init(final AppActivity activity) {
        AppLovinSdk.getInstance( activity ).setMediationProvider( "max" );
        AppLovinSdk.initializeSdk( activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                createInterstitialAd( activity );
                createRewardedAd( activity );
            }
        } );
        act = activity;
    }

    // </editor-fold>
    protected static String getString(Context context,  String name)
    {
        try
        {
            // Resolves a string resource by name through getIdentifier. An unknown name gives id
            // 0, getString then throws, and the method logs the exception and returns null.
            return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
        }
        catch (Exception exception)
        {
            CCLog.e(TAG, "MopubAdMgr::getString:::", exception);
        }
        return null;
    }
    private void initAllMediations(Activity activity) {
        AudienceNetworkAds.initialize(activity);
    }

    // <editor-fold> ads init
    public static void setAdsHandler(int open, int stop, int loadsucc, int updatego, int ads, int failshow, int fetchfa, int adsRevenue, int adsStatus) {
        // Ids are stored exactly as given. An id of 0 or below turns that event off, because every
        // sender tests for a value greater than zero.
        OpenSoundCallbackId = open;
        StopSoundCallbackId = stop;
        AdsLoadedSuccCallbackId = loadsucc;
        UpdateVideoStatusCodeCallbackId = updatego;
        HideAdsCallbackId = ads;
        FailShowCallbackId = failshow;
        FetchFailCallbackId = fetchfa;
        AdsRevenueCallbackId = adsRevenue;
        AdsStatusCallbackId = adsStatus;

    }

    public static void clearAllAdsId()
    {
        // Setting every id back to -1 stops later SDK events from reaching Lua.
        OpenSoundCallbackId = -1;
        StopSoundCallbackId = -1;
        AdsLoadedSuccCallbackId = -1;
        UpdateVideoStatusCodeCallbackId = -1;
        HideAdsCallbackId = -1;
        FailShowCallbackId = -1;
        FetchFailCallbackId = -1;
        AdsRevenueCallbackId = -1;
        AdsStatusCallbackId = -1;
    }

    public static void sendUserId(String gaid) {
        // Depends on init having set act; the identifier is passed to the AppLovin SDK instance
        // for that activity.
        AppLovinSdk.getInstance( act ).setUserIdentifier( gaid );
    }
    // </editor-fold>
    // <editor-fold> Ads core played
    // fetch inter ads
    public static void fetchAds(String tag) {
        CCLog.e(TAG, "MopubAdMgr fetchAds:::" + tag);
        // The tag is stored before the switch to the UI thread, so it changes even if no load
        // starts.
        inter_ad_tag = tag;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An ad that is already ready is left alone: there is no reload and no
                    // INTERSTITIAL_FETCH status.
                    if (interstitialAd.isReady()) {
                        return;
                    }
                    CCLog.e(TAG, "MopubAdMgr 插屏开始加载！");
                    interstitialAd.loadAd();
                    excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.INTERSTITIAL_FETCH));


                } catch (Exception e) {
                    CCLog.e(TAG, "MopubAdMgr fetchAds error::", e);
                }
            }
        });
    }

    // fetch video
    public static void fetchVideo(String tag) {
        CCLog.e(TAG, "MopubAdMgr fetchVideo:::" + tag);
        video_ad_tag = tag;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same rule as fetchAds: a ready video means no reload and no
                    // REWARDED_VIDEO_FETCH status.
                    if ( rewardedAd.isReady() ) {
                        return;
                    }
                    CCLog.e(TAG, "MopubAdMgr 激励视频加载中");
                    rewardedAd.loadAd();
                    excLuaAdsStatusCallbackId(getAdsStatusJsonStr(AdsStatus.REWARDED_VIDEO_FETCH));

                } catch (Exception e) {
                    CCLog.e(TAG, "MopubAdMgr fetchVideo error::", e);
                }
            }
        });
    }

    // showAd
    public static void showAd(String tag) {
        CCLog.e(TAG, "MopubAdMgr showAd:::" + tag);
        inter_ad_tag = tag;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If nothing is ready, the call does nothing, and Lua gets no status or fail
                    // message back; isAdsLoaded tells Lua beforehand whether a show will happen.
                    if (interstitialAd.isReady()) {
                        CCLog.e(TAG, "MopubAdMgr Will show Interstitial ad");
                        interstitialAd.showAd();
                    }

                } catch (Exception e) {
                    CCLog.e(TAG, "MopubAdMgr showed error::", e);
                }
            }
        });
    }

    public static void showVideo(final String adsTag) {

        CCLog.e(TAG, "MopubAdMgr showVideo:::" + adsTag);
        video_ad_tag = adsTag;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // As with showAd, a video that is not ready is skipped without any message to
                    // Lua.
                    if (rewardedAd.isReady()) {
                        CCLog.e(TAG, "MopubAdMgr show rewardvideo ad is called");
                        rewardedAd.showAd();
                    }
                } catch (Exception ex) {
                    CCLog.e(TAG, "MopubAdMgr showVideo:" + ex.getMessage());
                }
            }
        });
    }

    /**
     * This runs on the caller's thread with no try. Before the SDK has created the interstitial the
     * answer is "0". The tag is only logged.
     */
    public static String isAdsLoaded(String tag) {
        if (interstitialAd != null && interstitialAd.isReady()) {
            CCLog.e(TAG, "MopubAdMgr isAdsLoaded->true:::" + tag);
            return "1";
        } else {
            CCLog.e(TAG, "MopubAdMgr isAdsLoaded->false:::" + tag);
            return "0";
        }
    }


    /**
     * Same as isAdsLoaded: "0" before the SDK has created the video, and the tag only goes to the
     * log.
     */
    public static String isVideoLoaded(String tag) {
        if (rewardedAd != null && rewardedAd.isReady()) {
            CCLog.e(TAG, "MopubAdMgr isVideoLoaded::true::" + tag);
            return "1";
        } else {
            CCLog.e(TAG, "MopubAdMgr isVideoLoaded::false::" + tag);
            return "0";
        }
    }

    // </editor-fold>

    //<editor-fold> EN: Callback to lua analyze
    //</editor-fold> 加载成功回调

    private static void excLuaAdsLoadedSuccCallbackId(final String adType) {
        // The JSON is built on the thread that delivers the SDK event, and only the finished
        // string is captured by the Runnable that runs on the GL thread.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adType", adType);
        } catch (JSONException e) {
            CCLog.e(TAG, e.getMessage(), e);
        }

        final String result = jsonObject.toString();
        // Example: a rewarded load produces {"adType":"1"}; while the id is still -1, nothing is
        // posted.
        if (AdsLoadedSuccCallbackId > 0) {
            act.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(AdsLoadedSuccCallbackId,result);
                }
            });
        }
    }


    //<editor-fold> 展示失败

    private static void excLuaFailShowCallback(final String pAdTag, final String pType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adTag", pAdTag);
            jsonObject.put("ptype", pType);
        } catch (JSONException e) {
            CCLog.e(TAG, e.getMessage(), e);
        }

        final String result = jsonObject.toString();
        // With the default tag, Lua receives {"adTag":"lobby_ads","ptype":"0"}.
        if (FailShowCallbackId > 0) {
            act.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(FailShowCallbackId,result);
                }
            });
        }
    }

    //</editor-fold>

    //<editor-fold> 关闭播放音乐

    private static void excLuaOpenSoundCallbackId(final String pType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ptype", pType);
        } catch (JSONException e) {
            CCLog.e(TAG, e.getMessage(), e);
        }

        final String result = jsonObject.toString();
        // ptype is "0" after an interstitial closes or fails to display, and "1" after a rewarded
        // video ends.
        if (OpenSoundCallbackId > 0) {
            act.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(OpenSoundCallbackId,result);
                }
            });
        }
    }

    //</editor-fold>

    //<editor-fold> 停止播放音乐
    private static void excLuaStopSoundCallbackId() {
        if (StopSoundCallbackId > 0) {
            act.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The stop-sound callback carries no data, so Lua is called with an empty
                    // string.
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(StopSoundCallbackId,"");
                }
            });
        }
    }

    //</editor-fold>

    //<editor-fold> update video status
    private static void excLuaUpdateVideoStateCallbackId(final String adTag, final String isSuccess, final String rewardAmount, final String currencyType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adTag", adTag);
            jsonObject.put("state", isSuccess);
            jsonObject.put("amount", rewardAmount);
            jsonObject.put("currencyType", currencyType);

        } catch (JSONException e) {
            CCLog.e(TAG, e.getMessage(), e);
        }

        // Example result: {"adTag":"lobby_video","state":"1","amount":"10","currencyType":"<reward
        // label>"}; the amount is sent as a string, not a number.
        final String result = jsonObject.toString();
        if (UpdateVideoStatusCodeCallbackId > 0) {
            act.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(UpdateVideoStatusCodeCallbackId, result);
                }
            });
        }
    }

    //</editor-fold>

    //<editor-fold> 导出广告的收益值
    private static void excLuaAdsRevenueCallbackId(final String revenueJsonStr) {
        // The string is passed on exactly as onAdRevenuePaid built it, including the "|"-joined
        // tags.
        if (AdsRevenueCallbackId > 0) {
            act.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(AdsRevenueCallbackId, revenueJsonStr);
                }
            });
        }
    }
    //</editor-fold>

    public static String getGDPRCheckInfo() {
        // Always "0"; setGrant ignores its argument, so nothing here can change the answer.
        return "0";
    }

    /**
     * Lua receives each constant's name as text, so renaming a constant changes the string the Lua
     * side must match.
     */
    public static enum AdsStatus {
        INTERSTITIAL_FETCH,
        INTERSTITIAL_LOADED,
        INTERSTITIAL_FAILED,
        INTERSTITIAL_SHOWN,
        INTERSTITIAL_CLICKED,
        INTERSTITIAL_DISMISSED,

        REWARDED_VIDEO_FETCH,
        REWARDED_VIDEO_LOAD_SUCCESS,
        REWARDED_VIDEO_LOAD_FAILURE,
        REWARDED_VIDEO_STARTED,
        REWARDED_VIDEO_PLAYBACK_ERROR,
        REWARDED_VIDEO_CLICKED,
        REWARDED_VIDEO_CLOSED,
        REWARDED_VIDEO_COMPLETED
    }

    /**
     * Returns, for example, {"adsStatus":"INTERSTITIAL_LOADED"}. If building the JSON throws, the
     * result is null, and excLuaAdsStatusCallbackId passes that null on.
     */
    private static String getAdsStatusJsonStr(AdsStatus adsStatus) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adsStatus", adsStatus.name());
            return jsonObject.toString();
        } catch (Exception ignored) {
        }
        return null;
    }

    private static void excLuaAdsStatusCallbackId(String jsonStr) {
        // Like the other senders, the posted Runnable reads AdsStatusCallbackId when it runs on
        // the GL thread, not when it is posted.
        if (AdsStatusCallbackId > 0) {
            act.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(AdsStatusCallbackId,jsonStr);
                }
            });
        }
    }

    //欧盟审查内容
    public static void setGrant(int value)
    {
    }

    public static void testAds() {
        CCLog.e(TAG, "MopubAdMgr testAds-->");

    }
    /**
     * Writes a debug-level log line holding the text from Lua; the call has no other effect.
     */
    public static void testPrint(String info) {
        CCLog.d(TAG, "MopubAdMgr testPrint--> " + info);
    }

}
