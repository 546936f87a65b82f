/*
 * Wraps a styled Dialog holding two buttons. Each button's background is chosen by the current
 * result of PermissionUtils.isFloatAllow or PermissionHelper.isStatAccessPermissionSet. The caller
 * attaches one click listener to both and can call update to recolour them after the checks may
 * have changed. Back calls finishToMain on the context, so the context must be an AppLockActivity.
 * show, dismiss and update return this for chaining.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.c;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.activity.AppLockActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.permission.PermissionHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.PermissionUtils;

public class LockPermissionDialog  {
    private  Dialog dialog;

    private RelativeLayout overlayButton;

    private RelativeLayout usageButton;

    public LockPermissionDialog(Context context) {
        dialog = new Dialog(context) ;
        // Back does not close the dialog; it casts the constructor's context to AppLockActivity
        // and calls finishToMain.
        dialog = new Dialog(context, R.style.TransparentDialogWithDimEnabled) {
            @Override
            public void onBackPressed() {
                ((AppLockActivity)context).finishToMain();
            }
        } ;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_lock_permission , null , false) ;
        this.overlayButton     = (RelativeLayout)view.findViewById(R.id.btn_overlay) ;
        this.usageButton       = (RelativeLayout)view.findViewById(R.id.btn_usage) ;
        dialog.setContentView(view) ;
        // Outside taps are ignored, so the dialog closes only through dismiss or the Back handler.
        dialog.setCanceledOnTouchOutside(false);
        // Same colouring as update; has-permission and no-permission drawables mark each check's
        // result.
        if (PermissionUtils.isFloatAllow(context)){
            overlayButton.setBackgroundResource(R.drawable.bg_battery_has_permission);
        }else{
            overlayButton.setBackgroundResource(R.drawable.bg_battery_no_permission);
        }
        if(PermissionHelper
                .isStatAccessPermissionSet(context)) {
            usageButton.setBackgroundResource(R.drawable.bg_battery_has_permission);
        }else{
            usageButton.setBackgroundResource(R.drawable.bg_battery_no_permission);
        }
    }

    public LockPermissionDialog show() {
        // Checking isShowing makes repeated show and dismiss calls harmless.
        if (null != dialog && !dialog.isShowing()) {
            dialog.show();
        }
        return this ;
    }

    public LockPermissionDialog dismiss(){
        if (null != dialog && dialog.isShowing()){
            dialog.dismiss();
        }
        return this ;
    }
    /**
     * Re-runs both permission checks against the dialog's own context and recolours the buttons.
     */
    public LockPermissionDialog update(){
        if (null == dialog){
            return this ;
        }
        if (PermissionUtils.isFloatAllow(dialog.getContext())){
            overlayButton.setBackgroundResource(R.drawable.bg_battery_has_permission);
        }else{
            overlayButton.setBackgroundResource(R.drawable.bg_battery_no_permission);
        }
        if(PermissionHelper
                .isStatAccessPermissionSet(dialog.getContext())) {
            usageButton.setBackgroundResource(R.drawable.bg_battery_has_permission);
        }else{
            usageButton.setBackgroundResource(R.drawable.bg_battery_no_permission);
        }
        return this ;
    }



    /**
     * Both buttons share one listener, so it must tell them apart by view id.
     */
    public LockPermissionDialog setOnclickListener(View.OnClickListener listener){
        overlayButton.setOnClickListener(listener);
        usageButton.setOnClickListener(listener);
        return this ;
    }
}
