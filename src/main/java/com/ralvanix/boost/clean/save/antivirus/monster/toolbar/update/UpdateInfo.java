package com.ralvanix.boost.clean.save.antivirus.monster.toolbar.update;

/**
 * One promotion notice, as UpdateAlarmReceiver reads it from its intent extras.
 */
public class UpdateInfo {
    /** Hours until the notice is posted again ("time"). */
    public int time;
    /** Title ("title"). */
    public String title;
    /** Text ("content"). */
    public String content;
    /** Address opened by a tap ("url"). */
    public String url;
    /** Promoted package; notices stop once it is installed ("packageName"). */
    public String packageName;
    /** A tap opens the url itself instead of going through the receiver ("jump_direct"). */
    public boolean jumpDirect;
    /** The notification cannot be swiped away ("ongoing"). */
    public boolean ongoing;
}
