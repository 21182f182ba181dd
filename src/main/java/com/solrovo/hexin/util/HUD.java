package com.solrovo.hexin.util;

import android.content.Context;

import com.bigkoo.svprogresshud.SVProgressHUD;

/**
 * SVProgressHUD with a dismiss listener: it fires when a shown HUD goes away, whether an info,
 * success or error message ends after its delay, it is cancelled, or dismiss() is called. A new
 * message replacing the one on screen does not fire it.
 */
public class HUD extends SVProgressHUD {

    public interface OnDismissListener {
        void onDismiss();
    }

    private OnDismissListener listener;
    private boolean replacing;

    public HUD(Context context) {
        super(context);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        boolean wasShowing = isShowing();
        super.dismiss();
        if (wasShowing && !replacing && listener != null) listener.onDismiss();
    }

    @Override
    public void showWithMaskType(SVProgressHUDMaskType maskType) {
        replacing = true;
        super.showWithMaskType(maskType);
        replacing = false;
    }

    @Override
    public void showWithProgress(String status, SVProgressHUDMaskType maskType) {
        replacing = true;
        super.showWithProgress(status, maskType);
        replacing = false;
    }

    @Override
    public void showInfoWithStatus(String status, SVProgressHUDMaskType maskType) {
        replacing = true;
        super.showInfoWithStatus(status, maskType);
        replacing = false;
    }

    @Override
    public void showSuccessWithStatus(String status) {
        replacing = true;
        super.showSuccessWithStatus(status);
        replacing = false;
    }

    @Override
    public void showErrorWithStatus(String status, SVProgressHUDMaskType maskType) {
        replacing = true;
        super.showErrorWithStatus(status, maskType);
        replacing = false;
    }
}
