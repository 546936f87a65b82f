/*
 * Gives names to int constants, 207 of them, all held in the nested StringIds class, with no
 * methods or mutable state. The values rise in step with the names when those are taken in
 * character-code order. Values usually go up by one from entry to entry, with gaps at a few
 * points. Each is a compile-time constant, so its number is copied into every class that reads it
 * at compile time, and changing a value here means recompiling those users as well.
 */
package com.zenderex;

/**
 * Declared final so it cannot be subclassed; it serves only as a namespace for the nested
 * constants.
 */
public final class JunkResourceIds {
    /**
     * A static nested class needs no outer instance, so callers write
     * JunkResourceIds.StringIds.junk_tempFiles directly.
     */
    public static final class StringIds {
        /**
         * This first entry stands apart from the rest: its value is 116 below the next one
         * (2131427502 − 2131427386).
         */
        public static final int bad_file = 2131427386;
        /**
         * From here through junk_clean the values run without a break, one per line, from …502 to
         * …539, which makes 38 entries.
         */
        public static final int junk_BigFans_Studio = 2131427502;
        public static final int junk_Cat_Studio = 2131427503;
        public static final int junk_Cootek = 2131427504;
        public static final int junk_Droid_Studio_Game = 2131427505;
        public static final int junk_Droidhen_Game = 2131427506;
        public static final int junk_GOMO_Go = 2131427507;
        public static final int junk_GameStar = 2131427508;
        public static final int junk_Handcent = 2131427509;
        public static final int junk_Kate = 2131427510;
        public static final int junk_PlayFlock_game = 2131427511;
        public static final int junk_Pokercity = 2131427512;
        public static final int junk_TweetCaster = 2131427513;
        public static final int junk_UC_game = 2131427514;
        public static final int junk_Video_Show = 2131427515;
        public static final int junk_Video_Show_thumbnails = 2131427516;
        public static final int junk_Vital_Games = 2131427517;
        public static final int junk_Youai = 2131427518;
        /**
         * Names are ordered by character code, and every uppercase letter sorts before any
         * lowercase one, so names whose part after junk_ starts with a capital come first; the
         * values keep rising across the switch, from …518 to …519. Java names are case-sensitive,
         * so two names that differ only in letter case are separate constants with different
         * values.
         */
        public static final int junk_acer_inc = 2131427519;
        public static final int junk_ad_cache = 2131427520;
        public static final int junk_advice = 2131427521;
        public static final int junk_ai_factory_games = 2131427522;
        public static final int junk_app_name = 2131427523;
        public static final int junk_atlogis_map = 2131427524;
        public static final int junk_aura_game_cache = 2131427525;
        public static final int junk_avl = 2131427526;
        public static final int junk_bear_infested = 2131427527;
        public static final int junk_bf_game = 2131427528;
        public static final int junk_boyaa_game = 2131427529;
        public static final int junk_budge_Studios = 2131427530;
        /**
         * Neighbouring names receive neighbouring values; junk_cache_junk is …531 and
         * junk_cache_name is …532.
         */
        public static final int junk_cache_junk = 2131427531;
        public static final int junk_cache_name = 2131427532;
        public static final int junk_camCard = 2131427533;
        public static final int junk_camel_games = 2131427534;
        public static final int junk_cat_Daddy_Games = 2131427535;
        public static final int junk_cat_studio_hk_game = 2131427536;
        public static final int junk_city_maps_togo = 2131427537;
        public static final int junk_clauncher_theme = 2131427538;
        public static final int junk_clean = 2131427539;
        /**
         * The run breaks here: junk_clean is …539 and this entry is …542, and …540 and …541 have
         * no name in this table. Adding an offset to one value therefore does not always give
         * another entry: junk_clean + 3 gives this constant, but junk_clean + 1 gives a number
         * that no constant here holds.
         */
        public static final int junk_cleanmaster = 2131427542;
        public static final int junk_colopl = 2131427543;
        public static final int junk_com_pinger_textfree = 2131427544;
        public static final int junk_crossField = 2131427545;
        public static final int junk_cubicsparrow = 2131427546;
        public static final int junk_customscan_title = 2131427547;
        public static final int junk_cutt_company = 2131427548;
        public static final int junk_cyou = 2131427549;
        public static final int junk_daxin_residual = 2131427550;
        public static final int junk_debug_cache = 2131427551;
        public static final int junk_degoo_game_cache = 2131427552;
        public static final int junk_degoo_game_residual = 2131427553;
        public static final int junk_dena_co_ltd = 2131427554;
        public static final int junk_dou_guo = 2131427555;
        public static final int junk_draw_a_stickman = 2131427556;
        public static final int junk_eastmoney = 2131427557;
        public static final int junk_empty_folder = 2131427558;
        public static final int junk_es_file_explorer = 2131427559;
        public static final int junk_ezweather_widget = 2131427560;
        public static final int junk_factory_widgets = 2131427561;
        public static final int junk_fantasyland = 2131427562;
        public static final int junk_fc_nes_game = 2131427563;
        public static final int junk_felink = 2131427564;
        public static final int junk_fifa_residual = 2131427565;
        public static final int junk_fishing_joy = 2131427566;
        public static final int junk_fishing_joy_2 = 2131427567;
        public static final int junk_fishing_people = 2131427568;
        public static final int junk_fishingjoy3 = 2131427569;
        public static final int junk_g5e_games = 2131427570;
        public static final int junk_g_gee_games = 2131427571;
        public static final int junk_game6677 = 2131427572;
        public static final int junk_game_cache = 2131427573;
        public static final int junk_gameloft_game_cache = 2131427574;
        public static final int junk_gaode_map = 2131427575;
        public static final int junk_glu_gwallet_residual = 2131427576;
        public static final int junk_go_Keyboard_Dev_Team = 2131427577;
        public static final int junk_go_sms = 2131427578;
        public static final int junk_greenleaf_translator = 2131427579;
        public static final int junk_greenlife_apps = 2131427580;
        public static final int junk_happyelements = 2131427581;
        public static final int junk_heroIron = 2131427582;
        public static final int junk_hero_craft = 2131427583;
        public static final int junk_herocraft_residual = 2131427584;
        public static final int junk_hi_dogs = 2131427585;
        public static final int junk_hi_kitties = 2131427586;
        public static final int junk_hilik_game_residual = 2131427587;
        public static final int junk_history_cache = 2131427588;
        public static final int junk_hot_school_game_residual = 2131427589;
        public static final int junk_iDOTOOLS = 2131427590;
        public static final int junk_icloud_zone_cache = 2131427591;
        public static final int junk_image_cache_name = 2131427592;
        public static final int junk_iu_game_residual = 2131427593;
        public static final int junk_joyce_game_residual = 2131427594;
        public static final int junk_joym_game = 2131427595;
        /**
         * Five names begin with a doubled junk_junk_ prefix and sort here, because in junk_junk_
         * the letter after "j" is "u", which follows the "o" of junk_joym_game. Four of them share
         * the rest of their name with an entry that has a single prefix, yet each of the four
         * holds its own value (for example …596 against …554), so a caller's choice between the
         * two forms matters.
         */
        public static final int junk_junk_dena_co_ltd = 2131427596;
        public static final int junk_junk_greenlife_apps = 2131427597;
        public static final int junk_junk_hero_craft = 2131427598;
        public static final int junk_junk_play_scape = 2131427599;
        public static final int junk_junk_suffix = 2131427600;
        public static final int junk_keep = 2131427601;
        public static final int junk_king2_game = 2131427602;
        public static final int junk_kobobooks = 2131427603;
        public static final int junk_kof97 = 2131427604;
        public static final int junk_kongregate = 2131427605;
        public static final int junk_lakoo_game_residual = 2131427606;
        public static final int junk_launcher_91 = 2131427607;
        public static final int junk_liaapps = 2131427608;
        public static final int junk_linekong_game = 2131427609;
        public static final int junk_locojoy_game = 2131427610;
        public static final int junk_logFiles = 2131427611;
        public static final int junk_mafengwo_mobile = 2131427612;
        public static final int junk_magmic_game = 2131427613;
        public static final int junk_mantano_sas = 2131427614;
        public static final int junk_mapbarMap = 2131427615;
        public static final int junk_memory_boost = 2131427616;
        public static final int junk_mi_log_cache = 2131427617;
        public static final int junk_mismarcadores = 2131427618;
        public static final int junk_mobage_game = 2131427619;
        public static final int junk_mobisystems_residual_files = 2131427620;
        public static final int junk_mof_game = 2131427621;
        public static final int junk_mojang_ab = 2131427622;
        public static final int junk_mominis_residual = 2131427623;
        public static final int junk_moqikaka = 2131427624;
        public static final int junk_mynet_haber = 2131427625;
        public static final int junk_netease_game = 2131427626;
        public static final int junk_neutroncode = 2131427627;
        public static final int junk_northPark = 2131427628;
        /**
         * A second gap: …629 falls between the previous entry (…628) and this one (…630) and has
         * no name here.
         */
        public static final int junk_nuan_new = 2131427630;
        public static final int junk_obsolete_apks = 2131427631;
        public static final int junk_ojsar = 2131427632;
        public static final int junk_one_dict = 2131427633;
        public static final int junk_onemore_game = 2131427634;
        public static final int junk_onenineeight_game = 2131427635;
        public static final int junk_opera_browser = 2131427636;
        public static final int junk_orange_game = 2131427637;
        public static final int junk_peak_games = 2131427638;
        public static final int junk_photo_grid = 2131427639;
        public static final int junk_plant_vs_zombies = 2131427640;
        public static final int junk_play_crab_game_residual = 2131427641;
        public static final int junk_play_scape = 2131427642;
        public static final int junk_pocketgems = 2131427643;
        public static final int junk_pokercity_residual = 2131427644;
        public static final int junk_popcap = 2131427645;
        public static final int junk_qianxun = 2131427646;
        public static final int junk_qihoo_software = 2131427647;
        public static final int junk_qixiong_game_residual = 2131427648;
        public static final int junk_qq_game = 2131427649;
        public static final int junk_qq_game_residual = 2131427650;
        public static final int junk_record_overtime = 2131427651;
        public static final int junk_recruit_holdings = 2131427652;
        public static final int junk_redisual_junk_files = 2131427653;
        public static final int junk_residual_360 = 2131427654;
        public static final int junk_residual_zdworks = 2131427655;
        public static final int junk_rocketmind_games = 2131427656;
        public static final int junk_royal_game_residual = 2131427657;
        public static final int junk_ru_kuchaknig = 2131427658;
        public static final int junk_runtastic = 2131427659;
        public static final int junk_scoompa = 2131427660;
        public static final int junk_sdg_game = 2131427661;
        public static final int junk_securax_ltd = 2131427662;
        public static final int junk_seeker_ggame = 2131427663;
        public static final int junk_sinyee_residual = 2131427664;
        public static final int junk_sixseven_game_cache = 2131427665;
        public static final int junk_smart_mobile_app = 2131427666;
        public static final int junk_smartstudy_Pinkfong = 2131427667;
        public static final int junk_smilegate_megaport = 2131427668;
        public static final int junk_soft_desktop = 2131427669;
        public static final int junk_sohunews = 2131427670;
        public static final int junk_soul_hunters_residual = 2131427671;
        public static final int junk_spil_games_residual = 2131427672;
        public static final int junk_spore_miracle_game_residual = 2131427673;
        public static final int junk_ssSDK = 2131427674;
        public static final int junk_starvision_cache = 2131427675;
        public static final int junk_stove_platform_cache = 2131427676;
        public static final int junk_superdream_info_company = 2131427677;
        public static final int junk_system_cache = 2131427678;
        public static final int junk_tap4fun_games = 2131427679;
        public static final int junk_telltale_games = 2131427680;
        public static final int junk_tempFiles = 2131427681;
        public static final int junk_tencent_game = 2131427682;
        public static final int junk_tencent_game_cache = 2131427683;
        public static final int junk_tencent_game_residual = 2131427684;
        public static final int junk_test_data_cache = 2131427685;
        public static final int junk_thumbnails_folder = 2131427686;
        public static final int junk_tiny_scanner_residual = 2131427687;
        /**
         * The widest gap inside the named run: five values, …688 through …692, are skipped between
         * the previous entry (…687) and this one (…693).
         */
        public static final int junk_tjxm_game = 2131427693;
        public static final int junk_touchtao_game_residual = 2131427694;
        public static final int junk_township_residual = 2131427695;
        public static final int junk_trendmicro = 2131427696;
        public static final int junk_tuomi_game = 2131427697;
        public static final int junk_tuyoo_game_residual = 2131427698;
        public static final int junk_ubisoft_entertainment = 2131427699;
        /**
         * This name and the next differ by two letters and are separate constants, …700 and …701.
         */
        public static final int junk_uninstall_app = 2131427700;
        public static final int junk_uninstalled_app = 2131427701;
        public static final int junk_unity_3d_folder = 2131427702;
        public static final int junk_useless_game_cache = 2131427703;
        public static final int junk_venus_photo_editor = 2131427704;
        public static final int junk_video_cache_name = 2131427705;
        public static final int junk_weckj_game_residual = 2131427706;
        public static final int junk_weplay_game_cache = 2131427707;
        public static final int junk_xun_lei = 2131427708;
        public static final int junk_xunfeishuru = 2131427709;
        public static final int junk_xung_Le = 2131427710;
        public static final int junk_yandex_navigator_residual = 2131427711;
        public static final int junk_yiya_education_residual = 2131427712;
        public static final int junk_yodawnla_game_cache = 2131427713;
        public static final int junk_zeptolab = 2131427714;
        /**
         * The last value is …715. From junk_cleanmaster (…542) up to here there are 174 numbers;
         * the 6 skipped at the two later gaps leave 168 entries, which with the first 39 gives the
         * 207 in total.
         */
        public static final int junk_zhuoyigame = 2131427715;
    }
}
