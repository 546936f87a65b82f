/*
 * Entry point of the SDK. init stores the application, the context and the channel listener in
 * static fields that the other classes read, loads storage, checks the package name and saves SDK
 * version 11. It then starts the crash handler, AdMob if configured, ActivationStats, ad priority,
 * test data, ConfigManager and EventHub, in that order. updateOtherSDK refreshes ad priority, test
 * data and config after a channel change.
 */
package android.support.client;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;
import com.mopub.test.manager.TestManager;

public class SdkBootstrap {
    private static int sdkVersion;
    /**
     * Set only by init; the other classes read it, so init must run before any of them.
     */
    protected static Context context;
    protected static Application application;
    protected static ChannelListener channelListener;

    /**
     * @param application:   the main application
     * @param channelListener: implementation of the callback to listen to channel updates
     */
    public static void init(Application application, ChannelListener channelListener) {
        SdkBootstrap.application = application;
        context = application.getApplicationContext();
        SdkBootstrap.channelListener = channelListener;

        // Storage is loaded before the package check, so it is ready even when the check throws.
        android.support.sdk.core.data.PrefsManager.getManager(context);//load storage

        // A package name that does not match throws, and none of the setup below runs.
        if(!context.getPackageName().equalsIgnoreCase("com.clean.junk.cleaner.fast.master"))
            throw new IllegalArgumentException("Package name mismatch, did you use the wrong SDK? [com.clean.junk.cleaner.fast.master => " + context.getPackageName() + "]");

        saveSdkVersion();
        initAdSdks();
    }

    private static void saveSdkVersion() {
        // The fixed version 11 is stored on every init.
        android.support.sdk.core.data.PrefsManager.getManager(context).put("key_sdk_version", 11);
    }

    private static void initAdSdks() {
        CrashHandler.getInstance();

        // Initialize AdMob only when an application id is declared and the SDK is present
        try {
            // AdMob starts only when the manifest declares an application ID; if the class cannot
            // be found, the ClassNotFoundException skips this step.
            String appMetaData = android.support.sdk.core.util.PackageUtils.getAppMetaData(context, "com.google.android.gms.ads.APPLICATION_ID");
            if (!TextUtils.isEmpty(appMetaData)) {
                Class.forName("com.google.android.gms.ads.MobileAds");
                MobileAds.initialize(context, appMetaData);
            }
        } catch (ClassNotFoundException e) {
        }

        // Load activationSDK Data
        ActivationStats.init();
        // Ad priority data is loaded after ActivationStats.init, so that the request queue and
        // channel state are ready.
        AdPriorityManager.getInstance().getAdPriorityData();
        updateTestData(false);
        ConfigManager.getInstance();
        EventHub.init(context);
    }

    /**
     * 更新网络参数配置
     */
    protected static void updateOtherSDK() {
        // refresh is true, so data is fetched again rather than only loaded.
        AdPriorityManager.getInstance().getAdPriorityData(true);
        updateTestData(true);
        ConfigManager.getInstance().tryRefreshData(true);
    }

    /**
     * 更新参数配置
     */
    private static void updateTestData(boolean refresh) {
        // Test data is handled only in the main process.
        if (android.support.sdk.core.util.AppUtils.isMainProcess(context)) {
            boolean isTestManagerUse = true;
            // This probes whether TestManager can be used; any Throwable, including a missing
            // class, skips the whole block.
            try {
                TestManager.getInstance(context);
            } catch (Throwable e) {
                isTestManagerUse = false;
            }

            if (isTestManagerUse) {
                if (!refresh) {
                    // init runs only on the first call from initAdSdks; refreshes just push new
                    // data.
                    TestManager.getInstance(context).init();
                }

                try {
                    int testVersion = TestManager.getTestVersion();
                    // Version 11 or higher receives the log and params URLs; an older version, for
                    // example 10, or a failed version lookup gets a null log URL and the params
                    // host instead.
                    if (testVersion >= 11) {
                        TestManager.getInstance(context).updateData(
                                ActivationStats.getClientID(),
                                ActivationStats.getCh(),
                                ActivationStats.getSubCh(),
                                ServerUrls.testLog(),
                                ServerUrls.testParams()
                        );
                    } else {
                        TestManager.getInstance(context).updateData(
                                ActivationStats.getClientID(),
                                ActivationStats.getCh(),
                                ActivationStats.getSubCh(),
                                null,
                                ServerUrls.testParamsHost()
                        );
                    }
                } catch (Throwable e) {
                    TestManager.getInstance(context).updateData(
                            ActivationStats.getClientID(),
                            ActivationStats.getCh(),
                            ActivationStats.getSubCh(),
                            null,
                            ServerUrls.testParamsHost()
                    );
                }
            }
        }
    }

    /**
     * Implemented by the app and passed to init; onChannelChanged is called from the channel
     * post's response handler.
     */
    public interface ChannelListener {
        /**
         * Called only when channel values have been updated
         */
        void onChannelChanged();

        void onServerParamRequested(boolean isUpdated);
    }

}
