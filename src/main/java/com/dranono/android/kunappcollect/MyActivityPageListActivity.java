/*
 * Lists the user's activities in two swipeable tabs, "参加" and "发布", with a back button and an add
 * button. Both tabs are ActivitiesCloudFragment instances told apart only by their "pubType"
 * argument. The add button opens PubActivitiyPageActivity in ADDNEW_MODE, but only for users whose
 * "uservalidated" preference is 1; everyone else gets a toast instead.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.ui.fragment.ActivitiesCloudFragment;
import com.dranono.android.kunappcollect.ui.view.SegmentedGroup;
import com.dranono.android.kunappcollect.utils.ToastUtil;

public class MyActivityPageListActivity extends CommonActivity {

    private SegmentedGroup mSegmentedGroup;
    private ViewPager mPager;
    private SmartTabLayout mSlidingTabLayout;
    private View title_lly_back;
    private View title_lly_add;
    private FragmentPagerItemAdapter fragmentPagerItemAdapter;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_page_list);
        intView();
    }

    private void intView() {
        title_lly_add  = findViewById(R.id.title_lly_add);
        title_lly_back = findViewById(R.id.title_lly_back);
        mSlidingTabLayout = findViewById(R.id.sliding_tabs);
        mPager = findViewById(R.id.pager);
        mSegmentedGroup = findViewById(R.id.segmented_group);
        mSegmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });

        // Each page's "pubType" argument repeats its tab title, so the fragment knows which list
        // to show.
        FragmentPagerItems pages = new FragmentPagerItems(this);
        Bundle takePartArgs = new Bundle();
        takePartArgs.putString("pubType","参加");
        pages.add(FragmentPagerItem.of("参加", ActivitiesCloudFragment.class,takePartArgs));
        Bundle publishArgs = new Bundle();
        publishArgs.putString("pubType","发布");
        pages.add(FragmentPagerItem.of("发布", ActivitiesCloudFragment.class,publishArgs));
        // The support fragment manager owns the fragments in both pages.
        fragmentPagerItemAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
        mPager.setAdapter(fragmentPagerItemAdapter);

        // The adapter must be set before setViewPager, because the tab strip builds its tabs from
        // the pager's adapter.
        mSlidingTabLayout.setViewPager(mPager);
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });
        title_lly_back.setOnClickListener(clickListener);
        title_lly_add.setOnClickListener(clickListener);
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_lly_add:
                    // "uservalidated" defaults to 0 when unset, so only a stored value of exactly
                    // 1 permits publishing.
                    if ( UserPreference.getInstance().getInt("uservalidated", 0)==1){
                        Intent intent = new Intent(MyActivityPageListActivity.this, PubActivitiyPageActivity.class);
                        // ADDNEW_MODE tells the publish screen to start a new activity.
                        intent.putExtra("mode", config.ADDNEW_MODE);
                        startActivity(intent);
                    }else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(),"活动只有认证用户才能发布");
                    }
                    break;
                case R.id.title_lly_back:
                    onBackPressedSupport();
                    break;
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
