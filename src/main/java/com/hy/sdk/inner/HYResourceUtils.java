/*
 * Looks up resource ids by name in the app's own package through Resources.getIdentifier, which
 * returns 0 when nothing matches.
 */
package com.hy.sdk.inner;

import android.content.Context;

/**
 * 资源工具类，提供资源ID获取方法
 */
public final class HYResourceUtils {

	/**
	 * 通过名字获取字符串(String)id
     */
	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	/**
	 * 通过名字获取布局文件(layout)id
     */
	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	/**
	 * 通过名字获取控件(id)id
     */
	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	/**
	 * 通过名字获取图片(drawable)id
     */
	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * 通过名字获取尺寸(dimen)像素值
     */
	public static int getDimensionPixelSize(Context context, String name) {
		int dimenId = context.getResources().getIdentifier(name, "dimen", context.getPackageName());
		// A name with no dimen resource gives id 0, and this call then throws
		// Resources.NotFoundException instead of returning a size.
		return context.getResources().getDimensionPixelSize(dimenId);
	}

    /**
     * 通过名字获取字符串(String)释义
     */
	public static String getString(Context context, String name) {
		int id = getStringId(context, name);
		// As with the dimension lookup, an unknown name yields id 0 and getString throws rather
		// than returning null.
		return context.getResources().getString(id);
	}
}
