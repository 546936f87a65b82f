package com.ralvanix.boost.clean.save.antivirus.monster.toolbar.update;

/**
 * One promotion notice, as UpdateAlarmReceiver reads it from its intent extras.
 */
public class b {
    /** Hours until the notice is posted again ("time"). */
    public int a;
    /** Title ("title"). */
    public String b;
    /** Text ("content"). */
    public String c;
    /** Address opened by a tap ("url"). */
    public String d;
    /** Promoted package; notices stop once it is installed ("packageName"). */
    public String e;
    /** A tap opens the url itself instead of going through the receiver ("jump_direct"). */
    public boolean f;
    /** The notification cannot be swiped away ("ongoing"). */
    public boolean g;
}
