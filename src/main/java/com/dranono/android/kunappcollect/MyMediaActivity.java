/*
 * Shows the user's cloud media in three swipeable tabs for pictures, videos and audio. Each tab is
 * the same fragment class. Its bundle carries a display type string and an integer media type: 0,
 * 1 and 2 in tab order. onActivityCreate sets the layout before initView, because initView looks
 * up views in that layout. On destroy the activity clears Glide's memory cache and cancels the
 * RxNoHttp requests tied to this activity.
 */
package com.dranono.android.kunappcollect;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.liqi.nohttputils.RxNoHttpUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.dranono.android.kunappcollect.adapter.FragmentPagerItemAdapter;
import com.dranono.android.kunappcollect.ui.fragment.MyMediaFragmentCloud;

public class MyMediaActivity extends CommonActivity {

    private SmartTabLayout mSlidingTabLayout;
    private ViewPager mPager;

    private View btn_close;

    /**
     * Shared click handler that dispatches on view id; only the close button is handled, and it
     * goes back the same way as the Back key.
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id=v.getId();
            if (id==R.id.btn_close){
                onBackPressedSupport();
            }
        }
    };


    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_media);
        initView();
    }

    private void initView() {
        mSlidingTabLayout=(SmartTabLayout) findViewById(R.id.sliding_tabs22);
        mPager = (ViewPager) findViewById(R.id.pager22);
        btn_close = findViewById(R.id.btn_close);

        // Tab order follows insertion order, so the getMediasType values 0, 1 and 2 line up with
        // the first, second and third tabs.
        FragmentPagerItems pages=new FragmentPagerItems(this);
        Bundle pictureBundle=new Bundle();
        pictureBundle.putString("pubType","图片");
        pictureBundle.putInt("getMediasType",0);
        pages.add(FragmentPagerItem.of("图片",MyMediaFragmentCloud.class,pictureBundle));
        Bundle videoBundle=new Bundle();
        videoBundle.putString("pubType","视频");
        videoBundle.putInt("getMediasType",1);
        pages.add(FragmentPagerItem.of("视频",MyMediaFragmentCloud.class,videoBundle));
        Bundle audioBundle=new Bundle();
        audioBundle.putString("pubType","音频");
        audioBundle.putInt("getMediasType",2);
        pages.add(FragmentPagerItem.of("音频",MyMediaFragmentCloud.class,audioBundle));


        FragmentPagerItemAdapter pagerAdapter=new FragmentPagerItemAdapter(getSupportFragmentManager(),pages);

        // The adapter is set before setViewPager because the tab strip builds its tabs from the
        // pager's adapter.
        mPager.setAdapter(pagerAdapter);
        mSlidingTabLayout.setViewPager(mPager);
        // The page listener only defers to the default behaviour, so switching tabs triggers
        // nothing extra here.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

            }
        });

        btn_close.setOnClickListener(clickListener);

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears images Glide has cached in memory; the disk cache is left alone.
        GlideApp.get(this).clearMemory();
        // 取消请求
        RxNoHttpUtils.cancel(this);
    }


}
