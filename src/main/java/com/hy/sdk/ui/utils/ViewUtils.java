/*
 * Offers two static helpers: an email check that rejects null or empty text before matching the
 * whole string against Android's EMAIL_ADDRESS pattern, and a resize that sets every compound
 * drawable of a button to a 32dp square.
 */
package com.hy.sdk.ui.utils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.Button;

public class ViewUtils {
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) &&
                Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void setButtonDrawableSize(Button button) {
        // The 32dp size is scaled by screen density and truncated to whole pixels: density 2.0
        // gives 64 and density 1.5 gives 48.
        int iconSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                32, // 图标大小（单位：dp）
                button.getResources().getDisplayMetrics()
        );

        Drawable[] drawables = button.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setBounds(0, 0, iconSize, iconSize);
            }
        }
        // setCompoundDrawables uses each drawable's own bounds, so it must be called after
        // setBounds; the array order is left, top, right, bottom.
        button.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
