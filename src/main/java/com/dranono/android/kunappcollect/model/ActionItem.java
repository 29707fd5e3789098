/*
 * Holds an optional icon and a display title for one action entry; both values are given directly
 * or resolved from resource ids through a Context when the item is built.
 */
package com.dranono.android.kunappcollect.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {
	public Drawable mDrawable;
	public CharSequence mTitle;
	
	public ActionItem(Drawable drawable, CharSequence title) {
		mDrawable = drawable;
		mTitle = title;
	}
	
	/**
	 * The drawable stays null here, so any code that draws the item must handle an entry with a
	 * title only.
	 */
	public ActionItem(CharSequence title) {
		mDrawable=null;
		mTitle=title;
	}
	
	/**
	 * Both resources are looked up once, here, and stored, so the item keeps these values even if
	 * the resources change later.
	 */
	public ActionItem(Context context, int titleId, int drawableId) {
		mTitle = context.getResources().getText(titleId);
		mDrawable = context.getResources().getDrawable(drawableId);
	}
	public ActionItem(Context context, CharSequence title, int drawableId) {
		mTitle = title;
		mDrawable = context.getResources().getDrawable(drawableId);
	}
	
	public void setItemTv(CharSequence title) {
		mTitle=title;
	}

}
