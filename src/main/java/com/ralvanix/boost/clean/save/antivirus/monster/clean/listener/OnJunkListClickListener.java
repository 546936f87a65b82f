/*
 * Callback carrying the index of the group whose row changed.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.clean.listener;

public interface OnJunkListClickListener {
    void onClickJunkList(int position);
}
