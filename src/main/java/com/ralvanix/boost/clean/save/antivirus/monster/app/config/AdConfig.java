package com.ralvanix.boost.clean.save.antivirus.monster.app.config;

import android.support.client.ConfigManager;

import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class AdConfig {

    private static volatile AdConfig instance = null;

    /**
     * The instance is created lazily on first use, and the constructor loads the configuration
     * right away.
     */
    public static AdConfig getInstance() {
        if (instance == null) {
            synchronized (AdConfig.class) {
                if (null == instance) {
                    instance = new AdConfig();
                }
            }
        }
        return instance;
    }

    private AdConfig() {
        initConfigData();
    }

    public void initConfigData() {
        // Values load only when getParamString returns non-null. Otherwise every atomic keeps the
        // default from its plain field. Because this method is public, calling it again reloads
        // all values.
        if (ConfigManager.getInstance().getParamString() != null) {
            loadAll();
        }
    }

    // Reads every remotely configured value into its atomic holder.
    private void loadAll() {
        // Each loader reads only its own keys and sets only its own atomics, so the order of these
        // calls does not matter.
        getSplashProgressTime();
        loadTtOp();
        loadBrConfig();

        loadWsConfig();
        loadEcConfig();
        loadBsConfig();

        loadHsConfig();
        loadCdConfig();
        loadIsAct();

        loadInvisible();
        loadInvisibleTm();
        loadInvisibleVs();
    }
    public int getBatterySaveNotificationInterval() {
        return ConfigManager.getInstance().getInt("battery_save_notification_interval", -1);
    }

    // Picks the ad id whose "start,end" key range holds a random number in [0, 100).
    public String getRandomID(String adId, String placement, String type) {
        Random randomGenerator = new Random();
        // The draw is 0..99. Each key is "start,end" with start inclusive and end exclusive, so
        // "0,30" catches 0–29 and "30,100" catches 30–99. Keys are checked in the JSON object's
        // iteration order, and the first matching range wins. Overlapping ranges are not rejected.
        int random = randomGenerator.nextInt(100);
        try {
            JSONObject idsByRange = ConfigManager.getInstance().getJSONObject(type + "_" + adId + "_random_adid", null);
            Iterator<String> keys = idsByRange.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                // A key with no comma makes indexOf return -1, and substring throws. A non-numeric
                // bound or a missing object also throws. Every such case lands in the catch and
                // returns placement.
                int start = Integer.parseInt(key.substring(0, key.indexOf(",")));
                int end = Integer.parseInt(key.substring(key.indexOf(",") + 1, key.length()));
                if (start <= random && end > random) {
                    return idsByRange.getString(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no range covers the draw and after any exception, so placement is the
        // fallback id.
        return placement;
    }

    public long getRfInterval(String type, String adPlace) {
        long rfInterval = ConfigManager.getInstance().getLong(type + "_ad_refresh_" + adPlace, 0);
        if (rfInterval == 0) {
            rfInterval = ConfigManager.getInstance().getLong(type + "_ad_refresh_default", 0);
        }
        // The stored value is in seconds, so 30 becomes 30000 ms. A 0 for the place falls through
        // to the default key, and a 0 there returns 0.
        return rfInterval * 1000;
    }

    /**
     * This default serves both as the initial splashTime and as the lookup fallback.
     */
    private final long defaultSplashTime = 8000L;

    public AtomicLong splashTime = new AtomicLong(defaultSplashTime);
    /**
     * Despite its name, this returns nothing. It stores the configured splash time into
     * splashTime, with 8000 ms as the fallback.
     */
    public void getSplashProgressTime() {
        splashTime.set(ConfigManager.getInstance().getLong("key_splash_time", defaultSplashTime));
    }

    private final long chargeAssistAllowDefault = -1L;
    public long getChargeAssIsAllow() {
        return ConfigManager.getInstance().getLong("cs_allow_show", chargeAssistAllowDefault);
    }

    /**
     * This is 600000 ms, which is ten minutes.
     */
    private final long assistantRefreshDefault = 600000L;
    public long getCARefreshADTime() {
        return ConfigManager.getInstance().getLong("key_assistant_refresh_ad_time", assistantRefreshDefault);
    }
    /**
     * Each group below follows one pattern. The plain field is the default; it seeds the atomic
     * and is passed as the lookup fallback. Loaders write only the atomics, so the plain fields
     * keep their defaults.
     */
    public boolean ttOpEnabled = false;
    public AtomicBoolean ttOpEnabledAtomic = new AtomicBoolean(ttOpEnabled);
    public int exTt = 30;
    public AtomicInteger exTtAtomic = new AtomicInteger(exTt);

    private void loadTtOp() {
        ttOpEnabledAtomic.set(ConfigManager.getInstance().getBoolean("tt_op", ttOpEnabled));
        exTtAtomic.set(ConfigManager.getInstance().getInt("ex_tt", exTt));
    }

    public boolean brTtEnabled = false;
    public AtomicBoolean brTtEnabledAtomic = new AtomicBoolean(brTtEnabled);
    public int brAfIs = 8;
    public AtomicInteger brAfIsAtomic = new AtomicInteger(brAfIs);
    public int brIvTt = 0;
    public AtomicInteger brIvTtAtomic = new AtomicInteger(brIvTt);
    public int brClTtShow = 3000;
    public AtomicInteger brClTtShowAtomic = new AtomicInteger(brClTtShow);
    public int brClBtShRate = 100;
    public AtomicInteger brClBtShRateAtomic = new AtomicInteger(brClBtShRate);
    public int brRo = 3;
    public AtomicInteger brRoAtomic = new AtomicInteger(brRo);
    /**
     * -1 is the default count for every *ShCnt value in the groups below.
     */
    public int brShCnt = -1;
    public AtomicInteger brShCntAtomic = new AtomicInteger(brShCnt);

    public long brClDelay = 500L;
    public AtomicLong brClDelayAtomic = new AtomicLong(brClDelay);

    private void loadBrConfig() {
        brTtEnabledAtomic.set(ConfigManager.getInstance().getBoolean("br_tt", brTtEnabled));

        // The key carries a "tt_" prefix that the field name lacks. The ws, ec and bs groups use
        // the same prefix, while the cd group reads "cd_af_is".
        brAfIsAtomic.set(ConfigManager.getInstance().getInt("tt_br_af_is", brAfIs));

        brIvTtAtomic.set(ConfigManager.getInstance().getInt("br_iv_tt", brIvTt));

        brClTtShowAtomic.set(ConfigManager.getInstance().getInt("br_cl_tt_show", brClTtShow));

        brClBtShRateAtomic.set(ConfigManager.getInstance().getInt("br_cl_bt_sh_rt", brClBtShRate));

        brRoAtomic.set(ConfigManager.getInstance().getInt("br_ro", brRo));

        brShCntAtomic.set(ConfigManager.getInstance().getInt("br_sh_cnt", brShCnt));

        brClDelayAtomic.set(ConfigManager.getInstance().getLong("br_cl_dl", brClDelay));
    }

    public boolean wsTt = false;
    public AtomicBoolean wsTtAtomic = new AtomicBoolean(wsTt);
    public int wsAfIs = 8;
    public AtomicInteger wsAfIsAtomic = new AtomicInteger(wsAfIs);
    public int wsIvSf = 0;
    public AtomicInteger wsIvSfAtomic = new AtomicInteger(wsIvSf);
    public int wsClBtnSh = 3000;
    public AtomicInteger wsClBtnShAtomic = new AtomicInteger(wsClBtnSh);
    public int wsClBtnShRate = 100;
    public AtomicInteger wsClBtnShRateAtomic = new AtomicInteger(wsClBtnShRate);
    public int wsRo = 3;
    public AtomicInteger wsRoAtomic = new AtomicInteger(wsRo);
    public int wsShCnt = -1;
    public AtomicInteger wsShCntAtomic = new AtomicInteger(wsShCnt);

    public long wsClDelay = 500L;
    public AtomicLong wsClDelayAtomic = new AtomicLong(wsClDelay);

    private void loadWsConfig() {
        wsTtAtomic.set(ConfigManager.getInstance().getBoolean("ws_tt", wsTt));

        wsAfIsAtomic.set(ConfigManager.getInstance().getInt("tt_ws_af_is", wsAfIs));

        wsIvSfAtomic.set(ConfigManager.getInstance().getInt("ws_iv_sf", wsIvSf));

        wsClBtnShAtomic.set(ConfigManager.getInstance().getInt("ws_cl_btn_sh", wsClBtnSh));

        wsClBtnShRateAtomic.set(ConfigManager.getInstance().getInt("ws_cl_btn_sh_rt", wsClBtnShRate));

        wsRoAtomic.set(ConfigManager.getInstance().getInt("ws_ro", wsRo));

        wsShCntAtomic.set(ConfigManager.getInstance().getInt("ws_sh_cnt", wsShCnt));

        wsClDelayAtomic.set(ConfigManager.getInstance().getLong("ws_cl_dl", wsClDelay));
    }

    public boolean ecTt = false;
    public AtomicBoolean ecTtAtomic = new AtomicBoolean(ecTt);
    public int ecAfIs = 8;
    public AtomicInteger ecAfIsAtomic = new AtomicInteger(ecAfIs);
    public int ecIvSf = 0;
    public AtomicInteger ecIvSfAtomic = new AtomicInteger(ecIvSf);
    public int ecClBtSh = 0;
    public AtomicInteger ecClBtShAtomic = new AtomicInteger(ecClBtSh);
    public int ecClBtShRate = 100;
    public AtomicInteger ecClBtShRateAtomic = new AtomicInteger(ecClBtShRate);
    public int ecRo = 3;
    public AtomicInteger ecRoAtomic = new AtomicInteger(ecRo);
    public int ecShCnt = -1;
    public AtomicInteger ecShCntAtomic = new AtomicInteger(ecShCnt);

    public long ecClDelay = 500L;
    public AtomicLong ecClDelayAtomic = new AtomicLong(ecClDelay);

    private void loadEcConfig() {
        ecTtAtomic.set(ConfigManager.getInstance().getBoolean("ec_tt", ecTt));

        ecAfIsAtomic.set(ConfigManager.getInstance().getInt("tt_ec_af_is", ecAfIs));

        ecIvSfAtomic.set(ConfigManager.getInstance().getInt("ec_iv_sf", ecIvSf));

        ecClBtShAtomic.set(ConfigManager.getInstance().getInt("ec_cl_bt_sh", ecClBtSh));

        ecClBtShRateAtomic.set(ConfigManager.getInstance().getInt("ec_cl_bt_sh_rt", ecClBtShRate));

        ecRoAtomic.set(ConfigManager.getInstance().getInt("ec_ro", ecRo));

        ecShCntAtomic.set(ConfigManager.getInstance().getInt("ec_sh_cnt", ecShCnt));

        ecClDelayAtomic.set(ConfigManager.getInstance().getLong("ec_cl_dl", ecClDelay));
    }

    public boolean bsTt = false;
    public AtomicBoolean bsTtAtomic = new AtomicBoolean(bsTt);
    public int bsAfIs = 8;
    public AtomicInteger bsAfIsAtomic = new AtomicInteger(bsAfIs);
    public int bsIvSf = 120;
    public AtomicInteger bsIvSfAtomic = new AtomicInteger(bsIvSf);
    public int bsClBtSh = 3000;
    public AtomicInteger bsClBtShAtomic = new AtomicInteger(bsClBtSh);
    public int bsClBtShRate = 100;
    public AtomicInteger bsClBtShRateAtomic = new AtomicInteger(bsClBtShRate);
    public int bsRo = 3;
    public AtomicInteger bsRoAtomic = new AtomicInteger(bsRo);
    public int bsShCnt = -1;
    public AtomicInteger bsShCntAtomic = new AtomicInteger(bsShCnt);

    public long bsClDelay = 500L;
    public AtomicLong bsClDelayAtomic = new AtomicLong(bsClDelay);

    private void loadBsConfig() {
        bsTtAtomic.set(ConfigManager.getInstance().getBoolean("bs_tt", bsTt));

        bsAfIsAtomic.set(ConfigManager.getInstance().getInt("tt_bs_af_is", bsAfIs));

        bsIvSfAtomic.set(ConfigManager.getInstance().getInt("bs_iv_sf", bsIvSf));

        bsClBtShAtomic.set(ConfigManager.getInstance().getInt("bs_cl_bt_sh", bsClBtSh));

        bsClBtShRateAtomic.set(ConfigManager.getInstance().getInt("bs_cl_bt_sh_rt", bsClBtShRate));

        bsRoAtomic.set(ConfigManager.getInstance().getInt("bs_ro", bsRo));

        bsShCntAtomic.set(ConfigManager.getInstance().getInt("bs_sh_cnt", bsShCnt));

        bsClDelayAtomic.set(ConfigManager.getInstance().getLong("bs_cl_dl", bsClDelay));
    }

    public boolean hsTt = false;
    public AtomicBoolean hsTtAtomic = new AtomicBoolean(hsTt);
    public int hsIs = 12;
    public AtomicInteger hsIsAtomic = new AtomicInteger(hsIs);
    public int hsIvSf = 120;
    public AtomicInteger hsIvSfAtomic = new AtomicInteger(hsIvSf);
    public int hsClBtSh = 3000;
    public AtomicInteger hsClBtShAtomic = new AtomicInteger(hsClBtSh);
    public int hsClBtShRate = 100;
    public AtomicInteger hsClBtShRateAtomic = new AtomicInteger(hsClBtShRate);
    public int hsRo = 3;
    public AtomicInteger hsRoAtomic = new AtomicInteger(hsRo);
    public int hsShCnt = -1;
    public AtomicInteger hsShCntAtomic = new AtomicInteger(hsShCnt);

    public long hsCloseDelay = 500L;
    public AtomicLong hsCloseDelayAtomic = new AtomicLong(hsCloseDelay);

    private void loadHsConfig() {
        hsTtAtomic.set(ConfigManager.getInstance().getBoolean("hs_tt", hsTt));

        // This group reads "hs_is" with no "af" part, and its default of 12 differs from the 8
        // used by br, ws, ec and bs.
        hsIsAtomic.set(ConfigManager.getInstance().getInt("hs_is", hsIs));

        hsIvSfAtomic.set(ConfigManager.getInstance().getInt("hs_iv_sf", hsIvSf));

        hsClBtShAtomic.set(ConfigManager.getInstance().getInt("hs_cl_bt_sh", hsClBtSh));

        hsClBtShRateAtomic.set(ConfigManager.getInstance().getInt("hs_cl_bt_sh_rt", hsClBtShRate));

        hsRoAtomic.set(ConfigManager.getInstance().getInt("hs_ro", hsRo));

        hsShCntAtomic.set(ConfigManager.getInstance().getInt("hs_sh_cnt", hsShCnt));

        // This delay key is spelled "hs_close_delay", unlike the "_cl_dl" keys of the other
        // groups.
        hsCloseDelayAtomic.set(ConfigManager.getInstance().getLong("hs_close_delay", hsCloseDelay));
    }

    public boolean cdTt = false;
    public AtomicBoolean cdTtAtomic = new AtomicBoolean(cdTt);
    public int cdAfIs = 6;
    public AtomicInteger cdAfIsAtomic = new AtomicInteger(cdAfIs);
    public int cdIvSf = 30;
    public AtomicInteger cdIvSfAtomic = new AtomicInteger(cdIvSf);
    public int cdClBtSh = 3000;
    public AtomicInteger cdClBtShAtomic = new AtomicInteger(cdClBtSh);
    public int cdClBtShRate = 100;
    public AtomicInteger cdClBtShRateAtomic = new AtomicInteger(cdClBtShRate);
    public int cdRo = 3;
    public AtomicInteger cdRoAtomic = new AtomicInteger(cdRo);
    public int cdShCnt = -1;
    public AtomicInteger cdShCntAtomic = new AtomicInteger(cdShCnt);

    public long cdClDelay = 500L;
    public AtomicLong cdClDelayAtomic = new AtomicLong(cdClDelay);

    private void loadCdConfig() {
        cdTtAtomic.set(ConfigManager.getInstance().getBoolean("cd_tt", cdTt));

        cdAfIsAtomic.set(ConfigManager.getInstance().getInt("cd_af_is", cdAfIs));

        cdIvSfAtomic.set(ConfigManager.getInstance().getInt("cd_iv_sf", cdIvSf));

        cdClBtShAtomic.set(ConfigManager.getInstance().getInt("cd_cl_bt_sh", cdClBtSh));

        cdClBtShRateAtomic.set(ConfigManager.getInstance().getInt("cd_cl_bt_sh_rt", cdClBtShRate));

        cdRoAtomic.set(ConfigManager.getInstance().getInt("cd_ro", cdRo));

        cdShCntAtomic.set(ConfigManager.getInstance().getInt("cd_sh_cnt", cdShCnt));

        cdClDelayAtomic.set(ConfigManager.getInstance().getLong("cd_cl_dl", cdClDelay));
    }


    public boolean isAct = true;
    public AtomicBoolean isActAtomic = new AtomicBoolean(isAct);
    public int eIr = 100;
    public AtomicInteger eIrAtomic = new AtomicInteger(eIr);

    private void loadIsAct() {
        isActAtomic.set(ConfigManager.getInstance().getBoolean("is_act", isAct));

        eIrAtomic.set(ConfigManager.getInstance().getInt("e_i_r", eIr));
    }

    private final boolean permissionAllowDefault = false;

    public boolean getPermissionAllow() {
        return ConfigManager.getInstance().getBoolean("key_permission_allow", permissionAllowDefault);
    }

    private final boolean applockReqDefault = false;

    public boolean getApplockReq() {
        return ConfigManager.getInstance().getBoolean("key_apl_req", applockReqDefault);
    }

    public int aplIntervalDefault = 10;

    public int getAplInterval() {
        return ConfigManager.getInstance().getInt("key_apl_interval", aplIntervalDefault);
    }

    public int getFbNativeClickType(String adPlace) {
        // The place is appended with no separator, so the fallback key "fb_ad_click_areadefault"
        // is the one an adPlace of "default" would hit. The default lookup passes 0 directly, so a
        // -1 stored under that key is returned unchanged.
        int type = ConfigManager.getInstance().getInt("fb_ad_click_area" + adPlace, -1);
        if (-1 == type) {
            type = ConfigManager.getInstance().getInt("fb_ad_click_areadefault", 0);
        }
        return type;
    }

    public long getEXMStyle() {
        return ConfigManager.getInstance().getLong("exm_fb_style", 1);
    }

    public long getSplashFbDismissTime() {
        return ConfigManager.getInstance().getLong("splash_ad_close_time",
                4000L);
    }

    public long getIntervalOfAdBack(String adPlace) {
        // -1 marks an unset value. The lookup tries the place key, then the default key, then
        // falls back to 2500 ms. A stored -1 therefore also ends at 2500.
        long intervalOfAdBack = ConfigManager.getInstance().getLong("time_ad_back_" + adPlace, -1L);
        if (-1L == intervalOfAdBack) {
            intervalOfAdBack = ConfigManager.getInstance().getLong("time_ad_back_default", -1L);
        }
        if (-1L == intervalOfAdBack) {
            intervalOfAdBack = 2500L;
        }
        return intervalOfAdBack;
    }

    public int getTypeOfADBack(String adPlace) {
        // This uses the same three-step fallback as the back interval: place key, then default
        // key, then 0.
        int typeOfADBack = ConfigManager.getInstance().getInt("type_of_ad_back_" + adPlace, -1);
        if (-1 == typeOfADBack) {
            typeOfADBack = ConfigManager.getInstance().getInt("type_of_ad_back_default", -1);
        }
        if (-1 == typeOfADBack) {
            typeOfADBack = 0;
        }
        return typeOfADBack;
    }

    public long getIntervalOfAdCover(String adPlace) {
        // The fallback runs place key, then default key, then 1500 ms, with -1 as the unset
        // marker.
        long intervalOfAdCover = ConfigManager.getInstance().getLong("time_ad_cover_" + adPlace, -1L);
        if (-1L == intervalOfAdCover) {
            intervalOfAdCover = ConfigManager.getInstance().getLong("time_ad_cover_default", -1L);
        }
        if (-1 == intervalOfAdCover) {
            intervalOfAdCover = 1500L;
        }
        return intervalOfAdCover;
    }

    public boolean keyInvisible = false;
    public AtomicBoolean keyInvisibleAtomic = new AtomicBoolean(keyInvisible);
    private void loadInvisible() {
        keyInvisibleAtomic.set(ConfigManager.getInstance().getBoolean("key_invisible", keyInvisible));
    }
    public int invisibleTm = 1;
    public AtomicInteger invisibleTmAtomic = new AtomicInteger(invisibleTm);
    private void loadInvisibleTm() {
        invisibleTmAtomic.set(ConfigManager.getInstance().getInt("key_invisible_tm", invisibleTm));
    }
    public int invisibleVs = 8;
    public AtomicInteger invisibleVsAtomic = new AtomicInteger(invisibleVs);
    private void loadInvisibleVs() {
        invisibleVsAtomic.set(ConfigManager.getInstance().getInt("key_invisible_vs", invisibleVs));
    }
}
