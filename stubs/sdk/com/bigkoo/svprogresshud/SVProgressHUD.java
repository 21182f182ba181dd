// Stand-in for the SVProgressHUD library (com.bigkoo, not served by any registry): a small dialog with a message.
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class SVProgressHUD {
    public enum SVProgressHUDMaskType { Black, BlackCancel }

    private static final long STATUS_DELAY = 1200;
    private final Context context;
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    private boolean showing;

    public SVProgressHUD(Context context) {
        this.context = context;
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        activity = c instanceof Activity ? (Activity) c : null;
    }

    public void showWithMaskType(SVProgressHUDMaskType maskType) {
        show(null, maskType, true);
    }

    /** Used by util.HUD. */
    public void showWithProgress(String status, SVProgressHUDMaskType maskType) {
        show(status, maskType, true);
    }

    public void showInfoWithStatus(String status) {
        showInfoWithStatus(status, SVProgressHUDMaskType.Black);
    }

    public void showInfoWithStatus(String status, SVProgressHUDMaskType maskType) {
        showStatus(status, maskType);
    }

    public void showSuccessWithStatus(String status) {
        showStatus(status, SVProgressHUDMaskType.Black);
    }

    public void showErrorWithStatus(String status) {
        showErrorWithStatus(status, SVProgressHUDMaskType.Black);
    }

    public void showErrorWithStatus(String status, SVProgressHUDMaskType maskType) {
        showStatus(status, maskType);
    }

    /** Used by util.HUD. */
    public boolean isShowing() {
        return showing;
    }

    /** Called when the HUD goes away: by the app, after a status message's delay, or on cancel. */
    public void dismiss() {
        hide();
    }

    private void hide() {
        handler.removeCallbacksAndMessages(null);
        showing = false;
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }

    private void showStatus(String status, SVProgressHUDMaskType maskType) {
        show(status, maskType, false);
        handler.postDelayed(new Runnable() {
            public void run() {
                dismiss();
            }
        }, STATUS_DELAY);
    }

    private void show(String status, SVProgressHUDMaskType maskType, boolean progress) {
        hide();
        showing = true;
        // With no live Activity this stub only shows the status as a Toast, unlike SVProgressHUD,
        // which draws its HUD over the view of the context it was given.
        if (activity == null || activity.isFinishing()) {
            if (status != null) Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
            return;
        }
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        if (progress) box.addView(new ProgressBar(activity));
        if (status != null) {
            TextView text = new TextView(activity);
            text.setText(status);
            box.addView(text);
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        dialog.setCancelable(maskType == SVProgressHUDMaskType.BlackCancel);
        dialog.setCanceledOnTouchOutside(maskType == SVProgressHUDMaskType.BlackCancel);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                dismiss();
            }
        });
        dialog.show();
    }
}
