/*
 * Sets up the app process at start and holds process-wide ad and unlock state. onCreate
 * initialises MMKV storage, Flurry, screen density, a background service, SDKs and a greenDAO
 * database, and exposes the instance and DaoSession statically once it has run. Interstitial and
 * native ads are fetched through PriorityAdLoader. A loaded ad is kept in a field or in a
 * placement-keyed static map until it is closed or removed, which lets the next load call fetch
 * again. It also records the time and type of the latest unlock for other components to read.
 */
package com.ralvanix.boost.clean.save.antivirus.monster;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.client.SdkBootstrap;
import android.support.multidex.MultiDexApplication;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvanix.boost.clean.save.antivirus.monster.ads.loading.PriorityAdLoader;
import com.ralvanix.boost.clean.save.antivirus.monster.app.config.AdConfig;
import com.ralvanix.boost.clean.save.antivirus.monster.ads.listener.AdEventListener;
import com.ralvanix.boost.clean.save.antivirus.monster.ads.type.AdTypeConfig;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.event.ApplockAdClickEvent;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.overlay.AppLockView;
import com.ralvanix.boost.clean.save.antivirus.monster.app.view.custom.CustomViewManager;
import com.ralvanix.boost.clean.save.antivirus.monster.service.MainService;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.DensityUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.FlurryHelper;
import com.cyvolia.app.greendao.DaoMaster;
import com.cyvolia.app.greendao.DaoSession;
import com.cyvolia.app.greendao.OpenHelperProvider;
import com.tencent.mmkv.MMKV;

import android.support.sdk.core.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ApplicationEX extends MultiDexApplication {

    /**
     * Set at the start of onCreate; getInstance returns null if called before the application has
     * been created.
     */
    private static ApplicationEX instance;

    /**
     * 广告容器
     */
    public static FrameLayout adContainer;
    public static Object sharedAdPrimary;
    public static Object sharedAdSecondary;
    private static SQLiteDatabase database;
    private static DaoSession daoSession;
    /**
     * Static and keyed by placement name, so all callers share it for the life of the process; a
     * stored ad blocks further loads for that placement until removeAdCard drops it.
     */
    private static Map<String, Object> nativeAdCache = new HashMap<>();
    /**
     * Typed as Object because it may hold either a Google or a Facebook interstitial; null means
     * none is loaded or the last one was closed.
     */
    private Object interstitialAd;

    /**
     * Kept only in memory, so after a process restart both unlock fields read 0 until
     * updateLastUnlockTime runs.
     */
    private int lastUnlockType = 0;

    private long lastUnlockTime = 0;

    public static ApplicationEX getInstance() {
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned right after super so anything started by the steps below that calls getInstance
        // sees this object.
        instance = this;
        // MMKV has to be initialised before any MMKV instance is used, so it runs ahead of the
        // other setup steps.
        MMKV.initialize(this);
        FlurryHelper.init(this);
        DensityUtils.resetDensity(getApplicationContext());
        // Android runs this onCreate in every process of the app; the service start and database
        // opening are not limited to the main process, unlike initSdks.
        startService();
        initSdks();
        initDatabase();
    }

    /**
     * 初始化sdk
     */
    private void initSdks() {
        // Only the main process boots the SDK and creates the CustomViewManager singleton.
        if (AppUtils.isMainProcess(getApplicationContext())) {
            SdkBootstrap.init(this, new SdkBootstrap.ChannelListener() {
                @Override
                public void onServerParamRequested(boolean pullSucceed) {
                    // Ad configuration is reloaded only when the server parameter pull succeeded;
                    // on failure nothing here runs.
                    if (pullSucceed) {
                        AdConfig.getInstance().initConfigData();
                    }
                }

                @Override
                public void onChannelChanged() {
                }
            });
            CustomViewManager.getInstance();
        }
    }


    public void startService() {
        // From Android 8.0, startForegroundService is used, and the platform expects MainService
        // to call startForeground shortly after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, MainService.class));
        } else {
            startService(new Intent(this, MainService.class));
        }
    }

    private void initDatabase() {
        // Opens the writable database synchronously during onCreate; getDaoSession returns null
        // until this has run.
        database = OpenHelperProvider.getOpenHelperWarp(this).getWritableDatabase();
        daoSession = new DaoMaster(database).newSession();
    }


    public DaoSession getDaoSession() {
        return daoSession;
    }

    public void loadAd() {
        // Skips loading while an interstitial is held, so repeated calls do not replace an ad that
        // has not been shown.
        if (interstitialAd == null) {
            new PriorityAdLoader("RESULT_INTER", new AdEventListener() {

                @Override
                public ArrayList<String> getDefaultPriorityAd() {
                    ArrayList<String> priorityList = new ArrayList<>();
                    priorityList.add(AdTypeConfig.getBaseAdmobIntersType());
                    return priorityList;
                }

                @Override
                public void onAdLoaded(Object ad, String adType) {
                    interstitialAd = ad;
                }

                @Override
                public void onAdClose(String adType) {
                    super.onAdClose(adType);
                    // Clearing on close lets the next loadAd call fetch a fresh interstitial.
                    interstitialAd = null;
                }
            }).loadAd(this);
        }
    }


    public void loadNativeAd(String placement) {
        // Example: once an ad is stored under "APP_LK", further calls for "APP_LK" do nothing
        // until removeAdCard("APP_LK") runs.
        if (nativeAdCache.get(placement) == null) {
            new PriorityAdLoader(placement, new AdEventListener() {

                @Override
                public ArrayList<String> getDefaultPriorityAd() {
                    ArrayList<String> priorityList = new ArrayList<>();
                    // Default order puts the native type first, then the auto banner type.
                    priorityList.add(AdTypeConfig.getBaseAdmobNativeType());
                    priorityList.add(AdTypeConfig.getBaseAdmobAutoBannerType());
                    return priorityList;
                }

                @Override
                public void onAdLoaded(Object ad, String adType) {
                    nativeAdCache.put(placement, ad);


                    // Only the APP_LK placement stamps AppLockView's load time and posts
                    // ApplockAdClickEvent on click.
                    if (placement.equals("APP_LK")) {
                        AppLockView.setAdLoadTime();
                    }

                }

                @Override
                public FrameLayout getAdContainer() {
                    // Reads the static adContainer at the moment the loader asks, so callers must
                    // set it before the load reaches that point.
                    return adContainer;
                }

                @Override
                public AdSize getAdmobBannerSize() {
                    // AdSize.MEDIUM_RECTANGLE is the 300x250 size.
                    return AdSize.MEDIUM_RECTANGLE;
                }

                @Override
                public void onAdClose(String adType) {
                    super.onAdClose(adType);
                }

                @Override
                public void onAdClick(String adType, String placements) {
                    super.onAdClick(adType, placement);
                    // The check uses the placement captured from loadNativeAd, not the placements
                    // argument.
                    if (placement.equals("APP_LK")) {
                        EventBus.getDefault().post(new ApplockAdClickEvent());
                    }
                }
            }).loadAd(this);
        }
    }

    public static Object getAdCard(String placement) {
        // A null placement returns null without touching the map.
        if (placement == null) return null;
        return nativeAdCache.get(placement);
    }

    public static void removeAdCard(String placement) {
        if (placement == null) return;
        nativeAdCache.remove(placement);
    }


    public void showAd() {
        // Only Google and Facebook interstitial objects are shown, and any other type is ignored;
        // the field is not cleared here but in onAdClose.
        if (interstitialAd != null) {
            if (interstitialAd instanceof InterstitialAd) {
                ((InterstitialAd) interstitialAd).show();
            } else if (interstitialAd instanceof com.facebook.ads.InterstitialAd) {
                ((com.facebook.ads.InterstitialAd) interstitialAd).show();
            }
        }
    }

    private void setLastUnlockType(int value) {
        lastUnlockType = value;
    }

    public int getLastUnlockType() {
        return lastUnlockType;
    }

    /**
     * Records the wall-clock time in milliseconds and the unlock type together, so the two getters
     * describe the same unlock.
     */
    public void updateLastUnlockTime(int value) {
        lastUnlockTime = System.currentTimeMillis();
        setLastUnlockType(value);
    }

    public long getLastUnlockTime() {
        return lastUnlockTime;
    }
}
