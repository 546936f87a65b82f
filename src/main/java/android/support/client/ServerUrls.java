package android.support.client;

/**
 * The SDK's server addresses; each is written only here.
 */
final class ServerUrls {
    /** ConfigManager's parameter requests. */
    static final String PARAMS = "https://params.sample-app.example/EncryptPost.jsp";
    /** ActivationStats' base-data and channel posts. */
    static final String STATS = "https://activation.stats-host.example/EncryptPost.jsp";
    /** AdPriorityManager's priority lists. */
    static final String AD_PRIORITY = "https://api.example/EncryptPost.jsp";
    /** LogSender's event upload. */
    static final String LOG = "https://logevent.sample-app.example/XPost.jsp";
    /** Endpoints handed to TestManager. */
    static final String TEST_LOG = "https://retlog.stats-host.example/EncryptPost.jsp";
    static final String TEST_PARAMS = "https://params.stats-host.example/EncryptPost.jsp";
    static final String TEST_PARAMS_HOST = "https://params.stats-host.example";

    private ServerUrls() {
    }
}
