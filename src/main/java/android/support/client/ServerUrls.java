/*
 * Resolves the SDK's server endpoints. Each accessor passes its fixed address through resolve.
 * When the sdk.server system property is set and non-empty, resolve swaps the scheme and host for
 * that base. Nothing is cached, so the next accessor call follows any change to the property.
 */
package android.support.client;

/**
 * The SDK's server addresses; each is written only here. The system property "sdk.server" (a base
 * such as http://127.0.0.1:8080, where the stand-in server of stubs/ listens) points every address
 * at that base, keeping each address's path; unset, the addresses below stay.
 */
final class ServerUrls {
    static final String SERVER_PROPERTY = "sdk.server";

    /** ConfigManager's parameter requests. */
    private static final String PARAMS = "https://params.sample-app.example/EncryptPost.jsp";
    /** ActivationStats' base-data and channel posts. */
    private static final String STATS = "https://activation.stats-host.example/EncryptPost.jsp";
    /** AdPriorityManager's priority lists. */
    private static final String AD_PRIORITY = "https://api.example/EncryptPost.jsp";
    /** LogSender's event upload. */
    private static final String LOG = "https://logevent.sample-app.example/XPost.jsp";
    /** Endpoints handed to TestManager. */
    private static final String TEST_LOG = "https://retlog.stats-host.example/EncryptPost.jsp";
    private static final String TEST_PARAMS = "https://params.stats-host.example/EncryptPost.jsp";
    private static final String TEST_PARAMS_HOST = "https://params.stats-host.example";

    private ServerUrls() {
    }

    static String params() {
        return resolve(PARAMS);
    }

    static String stats() {
        return resolve(STATS);
    }

    static String adPriority() {
        return resolve(AD_PRIORITY);
    }

    static String log() {
        return resolve(LOG);
    }

    static String testLog() {
        return resolve(TEST_LOG);
    }

    static String testParams() {
        return resolve(TEST_PARAMS);
    }

    static String testParamsHost() {
        return resolve(TEST_PARAMS_HOST);
    }

    /**
     * Read at every use, so the property takes effect whenever it is set.
     */
    private static String resolve(String url) {
        String base = System.getProperty(SERVER_PROPERTY);
        // An empty property counts as unset, so the built-in address comes back unchanged.
        if (base == null || base.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("//") + 2);
        // An address with no path, such as TEST_PARAMS_HOST, maps to the base alone.
        return path < 0 ? base : base + url.substring(path);
    }
}
