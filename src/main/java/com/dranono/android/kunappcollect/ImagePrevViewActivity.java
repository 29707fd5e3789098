/*
 * Shows a swipeable pager over the ImageItem list passed in the starting intent, with an "n/total"
 * counter that onPageSelected keeps in step. An optional location button opens PicLocationMap with
 * the current item, its coordinates and its creation time. Going back returns the list to the
 * caller with result code 1005.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.jaeger.library.StatusBarUtil;
import com.dranono.android.kunappcollect.adapter.ImagePrevViewAdapter;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.record.NormalPicDbAdapter;
import com.dranono.android.kunappcollect.ui.view.Views;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.LightStatusBarUtils;
import com.dranono.android.kunappcollect.utils.SpannableBuilder;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片轮播Activity
 */

public class ImagePrevViewActivity extends CommonActivity implements ViewPager.OnPageChangeListener {

	private NormalPicDbAdapter PicDbHepler;
	private ArrayList<ImageItem> mImageItems;
	private ImagePrevViewAdapter imagePrevViewAdapter;
	private ViewPager viewPager;
	private int mCurrentPosition = 0;
	private TextView titleView;
	private TextView tv_des;
	private  int ShowPicType;

	private LatLng piclatLng; //拍照地址
	private double picLat,piclon;

	/**
	 * From the haslocationIcon extra; decides whether btn_loc is shown.
	 */
	private boolean haslocationIcon=false;


	private View btn_back,btn_loc,btn_del;

	private long picCreateTime;





	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_back:
					onBackPressedSupport();
					break;
				// Sends the item at mCurrentPosition, so it relies on onPageSelected having
				// tracked the visible page.
				case R.id.btn_loc: //跳转页面
					Intent intentLoc = new Intent(ImagePrevViewActivity.this, PicLocationMap.class);
					intentLoc.putExtra("image_item", (Serializable) mImageItems.get(mCurrentPosition));
					intentLoc.putExtra("picLat", picLat);
					intentLoc.putExtra("piclon", piclon);
					intentLoc.putExtra("createTime", picCreateTime);
					startActivity(intentLoc);
					break;

			}
		}
	};

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_image_prev_view2);
		titleView = Views.find(this, R.id.painting_title);
		tv_des = Views.find(this, R.id.tv_des);
		btn_back = Views.find(this, R.id.btn_back);
		btn_loc = Views.find(this, R.id.btn_loc);
		btn_del = Views.find(this, R.id.btn_del);

		// image_items must be present, since the adapter and the counter use the list and call
		// size() on it; missing numeric extras default to 0.
		this.mImageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra("image_items");
		this.mCurrentPosition = getIntent().getIntExtra("selected_image_position", 0);
		this.ShowPicType = getIntent().getIntExtra("ShowPicType", 0);
		this.picLat = getIntent().getDoubleExtra("picLat", 0);
		this.piclon = getIntent().getDoubleExtra("piclon", 0);

		this.piclatLng = new LatLng(picLat,piclon);

		haslocationIcon=getIntent().getBooleanExtra("haslocationIcon",false);
		picCreateTime=getIntent().getLongExtra("createTime",0);

		if(haslocationIcon){
			btn_loc.setVisibility(View.VISIBLE);
		}else {
			btn_loc.setVisibility(View.GONE);
		}

		btn_back.setOnClickListener(clickListener);
		btn_loc.setOnClickListener(clickListener);

		viewPager = Views.find(this, R.id.paintings_view_pager);
		imagePrevViewAdapter = new ImagePrevViewAdapter(viewPager, mImageItems,ShowPicType);
		viewPager.setAdapter(imagePrevViewAdapter);
		viewPager.addOnPageChangeListener(this);
		viewPager.setPageMargin(DensityUtil.dip2px(this, 12));

		// Called directly because setCurrentItem does not report a page that is already current,
		// such as position 0, which would leave the title and counter unset.
		onPageSelected(mCurrentPosition);
		viewPager.setCurrentItem(mCurrentPosition);
		// The counter is 1-based and the int sum is done before the "/": position 2 of 5 items
		// shows "3/5".
		tv_des.setText(mCurrentPosition + 1 + "/" + mImageItems.size());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// From API 23 the status bar is tinted black with the alpha in R.integer.myAlpha;
		// light-status-bar mode is turned off on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black), getResources().getInteger(R.integer.myAlpha));
		}
		LightStatusBarUtils.setLightStatusBar(this, false);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// The title is rebuilt on each page as a bold empty line followed by empty unstyled text.
		SpannableBuilder spannableBuilder = new SpannableBuilder(this)
				.createStyle().setFont(Typeface.DEFAULT_BOLD).apply();
		spannableBuilder
				.append("")
				.append("\n")
				.clearStyle()
				.append("");

		titleView.setText(spannableBuilder.build());
		mCurrentPosition = arg0;


		tv_des.setText(mCurrentPosition + 1 + "/" + mImageItems.size());

	}


	/**
	 * 监听返回按钮，返回图片列表
	 */
	@Override
	public void onBackPressedSupport() {
		// btn_back routes here as well, so both ways out send the list back under
		// extra_image_items with result code 1005 before finishing.
		Intent intent = new Intent();
		intent.putExtra("extra_image_items", mImageItems);
		setResult(1005, intent);
		finish();
		super.onBackPressedSupport();
	}
}
