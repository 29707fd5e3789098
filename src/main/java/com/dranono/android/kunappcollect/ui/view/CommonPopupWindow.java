/*
 * Wraps PopupWindow around a layout inflated from a resource id, sized to wrap its content,
 * focusable, closed by touches outside it, with a transparent background and a custom animation.
 * The view accessors look up children inside that inflated layout. Each showPopupWindow overload
 * toggles the window: it shows it when hidden and dismisses it when already showing, so a second
 * call closes it.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranono.android.kunappcollect.R;

public class CommonPopupWindow extends PopupWindow {
	private Context context;
	private View conentView;
	
	public CommonPopupWindow(Activity activity,int layoutId) {
		super();
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root the layout's own root layout params are not applied; the size comes
		// only from the WRAP_CONTENT values set below.
		conentView = inflater.inflate(layoutId, null);
		this.setContentView(conentView);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// Color 0 is fully transparent, so only the inflated layout is visible.
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.setAnimationStyle(R.style.Animation_mychoosePopUpWindow);
	}
	
	public View getPopContentView(){
		return conentView;
	}
	
	public View getView(int id){
		return conentView.findViewById(id);
	}
	
	public TextView getTextView(int id){
		return (TextView) getView(id);
	}

	public void setPopContentText(int viewid,String text){
		// Throws ClassCastException if the id names a view that is not a TextView, and
		// NullPointerException if the id is not in the layout.
		TextView view = (TextView) conentView.findViewById(viewid);
		view.setText(text);
	}

	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent,
					parent.getWidth() / 2, 2);
		} else {
			this.dismiss();
		}
	}
	public void showPopupWindow(View parent,int x,int y) {
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent,
					x, y);
		} else {
			this.dismiss();
		}
	}
	public void showPopupWindow(View parent,int gravity,int x,int y) {
		if (!this.isShowing()) {
			// Unlike the drop-down overloads, this places the popup by gravity and offsets within
			// the window that holds parent, rather than just below parent.
			this.showAtLocation(parent,gravity,x, y);
		} else {
			this.dismiss();
		}
	}
}
