/*
 * Callback fired after any junk entry's check state changes.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.clean.listener;

public interface OnCheckListener {
    void onClickCheck();
}
