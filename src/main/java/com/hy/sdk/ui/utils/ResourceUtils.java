/*
 * Looks up resources by name at run time, in the package of the context that HYSdkApplication
 * provides, using Resources.getIdentifier with the given name and a resource type. The id getters
 * return 0 when no resource of that name and type exists. getColor, getDrawable and getString go
 * on to load the value, so there an unknown name fails with Resources.NotFoundException instead of
 * returning 0.
 */
package com.hy.sdk.ui.utils;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.hy.sdk.HYSdkApplication;

public class ResourceUtils {

    public static int getAnimId(String name) {
        return HYSdkApplication.getContext().getResources().getIdentifier(name, "anim", HYSdkApplication.getContext().getPackageName());
    }

    public static int getColor(String name) {
        // ContextCompat resolves the color against the context's theme and also works on API
        // levels that lack Context.getColor.
        return ContextCompat.getColor(HYSdkApplication.getContext(), getColorId(name));
    }

    public static int getColorId(String name) {
        return HYSdkApplication.getContext().getResources().getIdentifier(name, "color", HYSdkApplication.getContext().getPackageName());
    }

    public static Drawable getDrawable(String name) {
        return ContextCompat.getDrawable(HYSdkApplication.getContext(), getDrawableId(name));
    }

    public static int getDrawableId(String name) {
        return HYSdkApplication.getContext().getResources().getIdentifier(name, "drawable", HYSdkApplication.getContext().getPackageName());
    }

    public static int getId(String name) {
        return HYSdkApplication.getContext().getResources().getIdentifier(name, "id", HYSdkApplication.getContext().getPackageName());
    }

    public static int getLayoutId(String name) {
        return HYSdkApplication.getContext().getResources().getIdentifier(name, "layout", HYSdkApplication.getContext().getPackageName());
    }

    public static String getString(String name) {
        return HYSdkApplication.getContext().getString(getStringId(name));
    }

    public static int getStringId(String name) {
        return HYSdkApplication.getContext().getResources().getIdentifier(name, "string", HYSdkApplication.getContext().getPackageName());
    }

    public static int getStyleId(String name) {
        return HYSdkApplication.getContext().getResources().getIdentifier(name, "style", HYSdkApplication.getContext().getPackageName());
    }

}
