/*
 * Shows one saved picture with its editable description, zooms it to full screen, and returns a
 * save or delete request to the caller. The caller's extras supply the image list, an index
 * string, the picture's width and height, and its add time. The part of the index before the first
 * underscore is the database record id. intView sizes the thumbnail to keep the picture's aspect
 * ratio and reads the description from NormalPicDbAdapter. About 100 ms later initFullImageViews
 * loads the image and wires the full-screen animator. The menu's confirmation dialogs set result
 * 10001 or 10002 with the record id and then go back. This activity only reads the database.
 */
package com.dranono.android.kunappcollect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alexvasilkov.gestures.animation.ViewPositionAnimator;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranono.android.kunappcollect.adapter.AddPicAdapter;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.record.NormalPicDbAdapter;
import com.dranono.android.kunappcollect.ui.view.LimitEditText;
import com.dranono.android.kunappcollect.ui.view.Views;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Shows one saved picture with an editable description.
 */
public class NormalPicDetailActivity extends CommonActivity {
    /**
     * Created right after setContentView, since its constructor looks up views in that layout.
     */
    private ViewHolder views;


    /**
     * 描述
     */
    private EditText mEditDes;

    private TextView mDesNumber;


    private NormalPicDbAdapter mDataBaseHelper;


    private long addtime;
    private TextView addTime;
    private ArrayList<ImageItem> ObjectImageList;
    private String Objectindex;
    /**
     * Picture width and height from the caller; they only feed ObjectPicRatio.
     */
    private int ObjectW;
    private int ObjectH;
    public long ObjectAddTime;
    private double ObjectPicRatio;
    /**
     * 图片多选控件
     */
    private RecyclerView mRecy2;
    /**
     * 图片多选控件2
     */
    private AddPicAdapter mAdapter2;
    /**
     * 图片显示宽度（屏幕宽度减去30dp）
     */
    private int windowWidth;

    /**
     * Result code for a confirmed save, sent with extras "desc" and "index".
     */
    public static final int RESULT_SAVE_PIC=10001;

    /**
     * Result code for a confirmed delete, sent with extra "Newindex".
     */
    public static final int RESULT_DEL_PIC=10002;


    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i=v.getId();
        }
    };

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_normalpic);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Computed before intView runs, because the thumbnail size below depends on it.
        windowWidth = displayMetrics.widthPixels - DensityUtil.dip2px(this, 30);
        views = new ViewHolder(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);

        initToolbarNav(toolbar);

        TextView title=(TextView) findViewById(R.id.toolbarTit);
        title.setText("查看图片");

        intView();

        CreateControl();

    }

    private void intView() {
        //图片描述
        mEditDes = (EditText) findViewById(R.id.editDes);
        mDesNumber = (TextView) findViewById(R.id.tvWordNumber2);
        addTime = (TextView) findViewById(R.id.addTime);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ObjectImageList = (ArrayList<ImageItem>) bundle.getSerializable("mBoundObjectImageList");
            Objectindex = bundle.getString("mBoundObjectIndex");
            ObjectW = bundle.getInt("mBoundObjectPicW");
            ObjectH = bundle.getInt("mBoundObjectPicH");
            ObjectAddTime = bundle.getLong("mBoundObjectPicAddTime");

        }

        // The ratio is width over height, falling back to a square when either side is 0. For
        // example, 1200x800 gives 1.5; with windowWidth 1050 the thumbnail becomes 1050x700.
        if (ObjectW!=0&&ObjectH!=0){
            ObjectPicRatio = ObjectW * 1.0 / ObjectH;
        }else {
            ObjectPicRatio=1.0;
        }
        ViewGroup.LayoutParams layoutParams = views.image.getLayoutParams();
        int imageHeight = (int) (windowWidth / ObjectPicRatio);
        layoutParams.width = windowWidth;
        layoutParams.height = imageHeight;
        views.image.setLayoutParams(layoutParams);


        // Runs on the main thread about 100 ms after creation rather than inside onActivityCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initFullImageViews();
            }
        },100);

        addTime.setText("添加于: " + DateUtil.getMillon(ObjectAddTime));
        //数据库
        mDataBaseHelper = new NormalPicDbAdapter(this);
        mDataBaseHelper.open();


        // The record id is the text before the first underscore, for example "12_3" gives 12;
        // Integer.parseInt throws if that part is not a number.
        addtime = mDataBaseHelper.queryRecordById(Integer.parseInt(Objectindex.split("_")[0])).getmAddDate();

        mEditDes.setText(mDataBaseHelper.queryRecordById(Integer.parseInt(Objectindex.split("_")[0])).getmDesc());

        // The counter shows the characters left out of 100, for example 63 for a 37-character
        // description, matching the limit set on the text watcher.
        mDesNumber.setText(100 - mEditDes.getText().toString().length() + "");

        // The database is closed once the two reads are done; later edits only travel back through
        // the result intent.
        mDataBaseHelper.close();
    }

    private void CreateControl() {



        //描述输入框
        mEditDes.addTextChangedListener(new LimitEditText(100, mEditDes, mDesNumber));
    }


    private void initFullImageViews() {
        // Full-screen zoom fills the viewport, allows 4x zoom with 2x overzoom while gesturing,
        // and disables gesture-based exit.
        views.fullImage.getController().getSettings()
                .setFillViewport(true)
                .setExitEnabled(false)
                .setMaxZoom(4f)
                .setOverzoomFactor(2f);


        // Only the first item of the passed list is shown. A missing file shows the loading
        // drawable and a toast instead.
        boolean fileExist = FileUtil.fileExists(ObjectImageList.get(0).path);
        if (fileExist) {

            // Memory cache is skipped so a changed file is not served stale; the disk cache keeps
            // the original data.
            GlideApp.with(views.image.getContext())

                    .load(ObjectImageList.get(0).path)
                    .priority(Priority.HIGH)
                    .skipMemoryCache(true)
                    .placeholder(R.color.white)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(views.image);
        } else {
            GlideApp.with(views.image.getContext())

                    .load(R.drawable.content_loading_large)
                    .priority(Priority.HIGH)
                    .skipMemoryCache(true)
                    .placeholder(R.color.white)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(views.image);
            ToastUtil.getShortToastByString(Myapplication.getContext(), "该图片已经被删除");

        }

        views.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFullImage();
            }
        });

        views.pagerToolbar.setNavigationIcon(R.drawable.ic_toolbar_back_white);
        views.pagerToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Position runs from 0 at the thumbnail to 1 at full screen. The background alpha follows
        // it, for example 0.5 gives 127. The full image hides only when fully back at the
        // thumbnail while leaving.
        views.fullAnimator.addPositionUpdateListener(new ViewPositionAnimator.PositionUpdateListener() {
            @Override
            public void onPositionUpdate(float position, boolean isLeaving) {
                views.fullImage.setVisibility(position == 0f && isLeaving ? View.INVISIBLE : View.VISIBLE);
                views.pagerBackground.setVisibility(position == 0f ? View.INVISIBLE : View.VISIBLE);
                views.pagerBackground.getBackground().setAlpha((int) (0xFF * position));
                views.pagerToolbar.setVisibility(position == 0f ? View.INVISIBLE : View.VISIBLE);
                views.pagerToolbar.setAlpha(position);
            }
        });
    }


    /**
     * The full view borrows the thumbnail's drawable on first open, resets any earlier zoom, then
     * animates out from the thumbnail.
     */
    private void openFullImage() {
        if (views.fullImage.getDrawable() == null) {
            views.fullImage.setImageDrawable(views.image.getDrawable());
        }
        views.fullImage.getController().resetState();
        views.fullAnimator.enter(views.image, true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_del_menu, menu);


        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes at once. Save and delete only show a dialog and then fall through to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_pub:
                checkPub();

                break;
            case R.id.action_del:
                checkDel();

                break;
        }


        return super.onOptionsItemSelected(item);

    }

    public void checkPub() {
        new MaterialDialog.Builder(this)
                .title(null)
                .content("确定保存？")
                .positiveText("确定")
                .negativeColorRes(R.color.dark_text2)
                .negativeText("继续编辑")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();

                        // The description and record id travel back to the caller, which is
                        // expected to apply the save.
                        Intent intent=new Intent();

                        intent.putExtra("desc",mEditDes.getText().toString());
                        intent.putExtra("index",Integer.parseInt(Objectindex.split("_")[0]));


                        setResult(RESULT_SAVE_PIC,intent);
                        // Going back is posted 100 ms later, after the dialog has been dismissed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onBackPressedSupport();
                            }
                        },100);

                    }
                })
                .show();



    }

    public void checkDel() {
        new MaterialDialog.Builder(this)
                .title(null)
                .content("确定删除该条记录？")
                .positiveText("确定")
                .negativeColorRes(R.color.dark_text2)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();

                        Intent intent=new Intent();
                        // The delete result carries the id under "Newindex", unlike "index" used
                        // for save.
                        intent.putExtra("Newindex", Integer.parseInt(Objectindex.split("_")[0]));
                        setResult(RESULT_DEL_PIC,intent);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onBackPressedSupport();
                            }
                        },100);


                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first runs the exit animation when the full view is not leaving, and finishes only
        // once it is. Returning false skips the default Back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!views.fullAnimator.isLeaving()) {
                views.fullAnimator.exit(true);
            } else {
                finish();
            }
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Looks up the thumbnail, gesture view, full-screen background and toolbar once; the animator
     * comes from the gesture view itself.
     */
    private class ViewHolder {
        final ImageView image;
        final GestureImageView fullImage;


        final View pagerBackground;
        final Toolbar pagerToolbar;
        final ViewPositionAnimator fullAnimator;

        ViewHolder(Activity activity) {
            image = Views.find(activity, R.id.shareImg);
            fullImage = Views.find(activity, R.id.single_image_full);
            pagerBackground = Views.find(activity, R.id.advanced_full_background);
            pagerToolbar = Views.find(activity, R.id.advanced_full_toolbar);
            fullAnimator = fullImage.getPositionAnimator();
        }


    }


}
