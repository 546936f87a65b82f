/*
 * Builds a number pad from layout_virtual_keyboard. Twelve key maps, each with a single "name"
 * entry, go to a PasswordKeyboardAdapter that backs the grid gv_keybord. Clicks are handled by the
 * adapter, which receives the listener passed to setOnKeyBoradClickListener, so that method only
 * works once construction has made the adapter.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.adapter.PasswordKeyboardAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * On-screen number pad: a 3-column grid of keys 1-9, an empty cell, 0 and delete. Digit keys report
 * their number as text through OnKeyBoradClick; delete reports OnFunctionClick.
 */
public class PasswordKeyBord extends LinearLayout {

    private GridView gridView;
    private PasswordKeyboardAdapter adapter;

    public PasswordKeyBord(Context context) {
        this(context, null);
    }

    public PasswordKeyBord(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordKeyBord(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true puts the inflated views inside this LinearLayout, so findViewById on
        // this view finds the grid.
        LayoutInflater.from(context).inflate(R.layout.layout_virtual_keyboard, this, true);
        gridView = (GridView) findViewById(R.id.gv_keybord);
        // Positions 0-8 are 1-9, 9 is the hidden empty cell, 10 is 0 and 11 is delete.
        ArrayList<Map<String, String>> keys = new ArrayList<>();
        // Counting from 1 lets each i below 10 be the digit itself; 11 maps to "0" and 12 falls to
        // the else branch as "delete".
        for (int i = 1; i <= 12; i++) {
            Map<String, String> key = new HashMap<>();
            if (i < 10) {
                key.put("name", String.valueOf(i));
            } else if (i == 10) {
                key.put("name", "");
            } else if (i == 11) {
                key.put("name", "0");
            } else {
                key.put("name", "delete");
            }
            keys.add(key);
        }
        adapter = new PasswordKeyboardAdapter(context, keys);
        gridView.setAdapter(adapter);
    }

    public GridView getGridView() {
        return gridView;
    }

    public void setOnKeyBoradClickListener(KeyBoardClickListener listener) {
        // The listener is held by the adapter, not by this view.
        adapter.setOnClickListener(listener);
    }

    public interface KeyBoardClickListener {
        void OnKeyBoradClick(String keyName);

        void OnFunctionClick(int code);
    }

    /**
     * Both sub-interfaces add nothing to KeyBoardClickListener, so an implementation of either can
     * be passed to setOnKeyBoradClickListener.
     */
    public interface OnKeyBoradClickListener extends KeyBoardClickListener {
    }

    public interface KeyBoradClickListener extends KeyBoardClickListener {
    }
}
