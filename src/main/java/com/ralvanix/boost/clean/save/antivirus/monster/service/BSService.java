/*
 * Runs as a two-step state machine driven by accessibility events from the Settings package. With
 * cando set and confirming clear, it looks for a clickable node labelled Force stop, clicks it and
 * sets confirming. The following events look for the dialog's confirm button, by the standard
 * button1 id or by its OK label. A successful click clears both flags and broadcasts
 * ACTION_STOP_DONE within the app's package. Both flags are static and volatile, so the static
 * setCando called from app code reaches the running service instance.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Accessibility service for the battery saver. While armed by setCando, it presses "Force stop"
 * on the Settings app-details screen, confirms the dialog and then sends ACTION_STOP_DONE to the
 * receivers added with addCallback.
 */
public class BSService extends AccessibilityService {

    /**
     * Receivers registered through addCallback get this once per confirmed force stop.
     */
    public static final String ACTION_STOP_DONE = "com.clean.junk.cleaner.fast.master.action.FORCE_STOP_DONE";

    private static final String SETTINGS_PKG = "com.android.settings";

    private static final int REQUEST_ACCESSIBILITY = 1025;

    /**
     * Events are ignored while this is false, and it clears itself after a confirm click, so each
     * force stop needs a new setCando(true).
     */
    private static volatile boolean cando;

    // Set once Force stop is pressed; the next step is the dialog's confirm button.
    private static volatile boolean confirming;

    public static boolean isEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // Null or empty when no accessibility service is on.
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName self = new ComponentName(context, BSService.class);
        // The setting is a colon-separated list of flattened component names; comparing
        // ComponentName objects accepts both the full and the short class form.
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        for (String name : splitter) {
            if (self.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    public static void showAccessibilitySettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // NO_HISTORY drops the settings screen from the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivityForResult(intent, REQUEST_ACCESSIBILITY);
    }

    public static void addCallback(Context context, BroadcastReceiver receiver) {
        // Registered on the application Context so it outlives the caller; the same receiver must
        // be passed to removeCallback, which also uses the application Context, or
        // unregisterReceiver throws.
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ACTION_STOP_DONE));
    }

    public static void removeCallback(Context context, BroadcastReceiver receiver) {
        context.getApplicationContext().unregisterReceiver(receiver);
    }

    public static void setCando(Context context, boolean value) {
        // Clearing confirming makes every arming start at the Force stop step, even after a run
        // that pressed Force stop but never found the confirm button.
        confirming = false;
        cando = value;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // String.valueOf turns a null package name into "null", so such events fail the check
        // instead of throwing.
        if (!cando || event == null || !SETTINGS_PKG.equals(String.valueOf(event.getPackageName()))) {
            return;
        }
        AccessibilityNodeInfo root = windowRoot(event);
        if (root == null) {
            return;
        }
        if (!confirming) {
            AccessibilityNodeInfo forceStop = findClickable(root, settingsString("force_stop", "Force stop"), null);
            // A disabled button, as for an app already stopped, is not clicked and the step does
            // not advance; confirming is set only when the click was accepted.
            if (forceStop != null && forceStop.isEnabled()
                    && forceStop.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                confirming = true;
            }
        } else {
            // button1 is the platform id of an AlertDialog's positive button, tried first because
            // it does not depend on the language.
            AccessibilityNodeInfo confirm = findClickable(root, null, "android:id/button1");
            if (confirm == null) {
                // Falls back to the Settings label dlg_ok or, when Settings lacks it, to the
                // platform's OK text.
                confirm = findClickable(root, settingsString("dlg_ok", getString(android.R.string.ok)), null);
            }
            if (confirm != null && confirm.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                cando = false;
                confirming = false;
                Intent done = new Intent(ACTION_STOP_DONE);
                done.setPackage(getPackageName());
                sendBroadcast(done);
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * The label as the Settings app shows it in the current language, or the fallback when the
     * Settings app has no such string.
     */
    private String settingsString(String name, String fallback) {
        try {
            // Throws when Settings is not installed; that and any other lookup failure end in the
            // fallback.
            Resources res = getPackageManager().getResourcesForApplication(SETTINGS_PKG);
            int id = res.getIdentifier(name, "string", SETTINGS_PKG);
            // getIdentifier returns 0 when no such string exists.
            if (id != 0) {
                return res.getString(id);
            }
        } catch (Exception e) {
        }
        return fallback;
    }

    /**
     * The top of the window that the event came from, or the active window's root when the event
     * has no source.
     */
    private AccessibilityNodeInfo windowRoot(AccessibilityEvent event) {
        AccessibilityNodeInfo node = event.getSource();
        if (node == null) {
            return getRootInActiveWindow();
        }
        AccessibilityNodeInfo parent;
        // Climbing to the top gives the whole window's tree, so the search is not limited to the
        // subtree that changed.
        while ((parent = node.getParent()) != null) {
            node = parent;
        }
        return node;
    }

    /**
     * Depth first, the first node whose text holds the label (case ignored), or whose view id is
     * viewId when one is given, that can take a click itself or through its nearest clickable
     * ancestor; labels that sit inside a clickable row or button count as that row or button.
     */
    private AccessibilityNodeInfo findClickable(AccessibilityNodeInfo node, String text, String viewId) {
        if (node == null) {
            return null;
        }
        CharSequence label = node.getText();
        // When viewId is given, the text is never read; without viewId, text must be non-null.
        boolean match = viewId != null ? viewId.equals(node.getViewIdResourceName())
                : label != null && label.toString().toLowerCase().contains(text.toLowerCase());
        AccessibilityNodeInfo current = match ? node : null;
        // A matching label with no clickable ancestor leaves null here, and the search goes on
        // into its children.
        while (current != null && !current.isClickable()) {
            current = current.getParent();
        }
        if (current != null) {
            return current;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findClickable(node.getChild(i), text, viewId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
