/*
 * Wraps a non-cancelable dialog with a single confirm button. Back and outside taps do nothing, so
 * it closes only through dismiss, typically from the listener given to setOnclick. show and
 * dismiss check the current state first and return this for chaining.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.c;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;

public class LockSuccessDialog {
    private Dialog dialog;

    private TextView   confirmButton;

    public LockSuccessDialog(Context context) {
        dialog = new Dialog(context) ;
        dialog = new Dialog(context, R.style.TransparentDialogWithDimEnabled) ;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_lock_success , null , false) ;
        this.confirmButton = (TextView)view.findViewById(R.id.btn_confirm);
        dialog.setContentView(view) ;
        // Blocks Back from closing the dialog; the next line blocks outside taps.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false) ;
    }

    public LockSuccessDialog show() {
        if (null != dialog && !dialog.isShowing()) {
            dialog.show();
        }
        return this ;
    }

    public LockSuccessDialog dismiss(){
        if (null != dialog && dialog.isShowing()){
            dialog.dismiss();
        }
        return this ;
    }

    /**
     * The listener does not dismiss the dialog by itself; it must call dismiss when it should
     * close.
     */
    public LockSuccessDialog setOnclick(View.OnClickListener listener){
        this.confirmButton.setOnClickListener(listener);
        return this ;
    }
}
