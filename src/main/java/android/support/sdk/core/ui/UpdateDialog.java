/*
 * Builds a non-cancelable update prompt from a caller-supplied layout and finds its title,
 * description and two button TextViews by resource name. The constructor sets up the window, binds
 * the views and installs the listeners, so the setters only fill in text and fields afterwards. If
 * the app named by newPkgName is installed, the update button launches it and ends this process;
 * otherwise it opens url in a viewer. The exit button ends the process when forceUpdate is set and
 * otherwise just dismisses the dialog.
 */
package android.support.sdk.core.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.sdk.core.util.AppUtils;
import android.support.sdk.core.util.ResourceUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class UpdateDialog extends Dialog {
    private int layoutId;
    boolean forceUpdate;
    private String newPkgName;
    private String url;

    private TextView titleView;
    private TextView descView;
    private TextView updateButton;
    private TextView exitButton;

    /**
     * The layout must contain TextViews with the ids title, desc, btn_1 and btn_2, or construction
     * throws.
     */
    public UpdateDialog(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
        setupWindow();
    }

    private void setupWindow() {
        // Comes before setContentView, because window features must be requested before content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attr.gravity = Gravity.CENTER;
        window.setAttributes(attr);

        try {
            // A failed inflate is only logged; the missing views then fail the check below.
            setContentView(this.layoutId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        View decorView = getWindow().getDecorView();
        if (decorView instanceof ViewGroup) {
            bindViews(decorView);
        }

        // All four views are required, because the listeners and setters below depend on them.
        if (titleView == null
                || descView == null
                || updateButton == null
                || exitButton == null) {
            throw new IllegalArgumentException("err206");
        } else {
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openApp();
                }
            });

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onExitClicked();
                }
            });

            setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes Back so it cannot close the dialog; other keys pass through.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Null text is ignored here, and the same holds for the setters below.
     */
    public void setTitle(String titleStr) {
        if (titleView != null && titleStr != null) {
            titleView.setText(titleStr);
        }
    }

    public void setDesc(String descStr) {
        if (descView != null && descStr != null) {
            descView.setText(descStr);
        }
    }

    public void setExitView(String text) {
        if (exitButton != null && text != null) {
            exitButton.setText(text);
        }
    }

    public void setUpdateView(String text) {
        if (updateButton != null && text != null) {
            updateButton.setText(text);
        }
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setNewPkgName(String newPkgName) {
        this.newPkgName = newPkgName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Walks the view tree depth first and searches nested ViewGroups recursively. The first
     * TextView matching each id wins. The method also marks the dialog non-cancelable.
     */
    private void bindViews(View decorView) {
        setCancelable(false);
        ViewGroup viewGroup = (ViewGroup) decorView;
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof TextView) {
                if (titleView == null && view.getId() == ResourceUtils.getId(getContext(), "title")) {
                    titleView = (TextView) view;
                }

                if (descView == null && view.getId() == ResourceUtils.getId(getContext(), "desc")) {
                    descView = (TextView) view;
                }

                if (updateButton == null && view.getId() == ResourceUtils.getId(getContext(), "btn_1")) {
                    updateButton = (TextView) view;
                }

                if (exitButton == null && view.getId() == ResourceUtils.getId(getContext(), "btn_2")) {
                    exitButton = (TextView) view;
                }
            } else if (view instanceof ViewGroup) {
                bindViews(view);
            }
        }
    }

    /**
     * Any failure, such as no app being able to open the url, is swallowed.
     */
    private void openDownloadPage() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            getContext().startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Launches the installed app, finishes this activity's task (finishAndRemoveTask on API 21+,
     * finishAffinity before that) and ends the process. If launching throws, it falls back to the
     * download page.
     */
    private void openApp() {
        if (AppUtils.isInstallApp(this.getContext(), newPkgName)) {
            try {
                Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(newPkgName);
                getContext().startActivity(intent);
                if (getContext() instanceof Activity) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ((Activity) getContext()).finishAndRemoveTask();
                    } else {
                        ((Activity) getContext()).finishAffinity();
                    }
                }
                System.exit(0);
            } catch (Exception e) {
                e.printStackTrace();
                openDownloadPage();
            }
        } else {
            openDownloadPage();
        }
    }

    private void onExitClicked() {
        // With forceUpdate set, the process ends, so the app cannot be used without updating;
        // otherwise the dialog just closes.
        if (forceUpdate) {
            System.exit(0);
        } else {
            if (isShowing()) {
                dismiss();
            }
        }
    }
}
