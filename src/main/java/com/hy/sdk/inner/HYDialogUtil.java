/*
 * Keeps one process-wide, transparent loading dialog built from the hy_loading_layout layout.
 * showLoading builds and shows it on the main thread and schedules hideLoading ten seconds later.
 * hideLoading dismisses the dialog whenever it is showing.
 */
package com.hy.sdk.inner;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.hy.sdk.HYData;

public class HYDialogUtil {

    private Dialog mLoadingDialog;

    /**
     * Holder class: the JVM creates INSTANCE only when getInstance first touches it, which gives
     * lazy, thread-safe creation without locking.
     */
    public static class Create {
        static final HYDialogUtil INSTANCE = new HYDialogUtil();
    }

    private HYDialogUtil() {


    }

    public static HYDialogUtil getInstance() {
        return Create.INSTANCE;
    }

    /**
     * Does nothing when no dialog was built yet or it is already closed.
     */
    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void showLoading(Context context) {

        HYData.getInstance().getHYCommon().runOnMain(() -> {
            // A dialog still showing from an earlier call is closed first, as only the newest is kept.
            hideLoading();
            mLoadingDialog = new Dialog(context);
            // The name carries its own android: package and id type, so both other arguments are
            // null, and the divider is recolored only if it is found.
            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = mLoadingDialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
            View loadingView = View.inflate(context, HYResourceUtils.getLayoutId(context, "hy_loading_layout"), null);
            TextView tvMsg = loadingView.findViewById(HYResourceUtils.getId(context, "loading_state_tv"));
            mLoadingDialog.setContentView(loadingView);
            // Touches outside the dialog do not close it, and the window gets a transparent
            // background with no dim, so only the layout itself is visible.
            mLoadingDialog.setCanceledOnTouchOutside(false);
            Window window = mLoadingDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setDimAmount(0);
            }
            mLoadingDialog.show();
        });
        HYData.getInstance().getHYCommon().runOnMain(()->{hideLoading();},10 * 1000); // 最多显示10s

    }

}
