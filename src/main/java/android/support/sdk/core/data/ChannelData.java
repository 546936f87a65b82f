/*
 * A plain bean for the channel and sub channel, with no checks; both fields stay null until set.
 */
package android.support.sdk.core.data;

/**
 * Channel and sub channel assigned by the server.
 */
public class ChannelData {
    private String channel;
    private String subCh;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSubCh() {
        return subCh;
    }

    public void setSubCh(String subCh) {
        this.subCh = subCh;
    }
}
