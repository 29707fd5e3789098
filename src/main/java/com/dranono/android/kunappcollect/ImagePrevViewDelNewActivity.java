/*
 * Shows the ImageItem list passed in the starting Intent as a swipeable full-screen pager, and
 * lets the user delete the shown local photo, flip its public flag or attach an identification
 * result. onPageSelected keeps mCurrentPosition and the header in step with the pager: the
 * counter, sync badge, public icon and delete button. The delete, public and identify actions all
 * work on the item at mCurrentPosition. Changes go to the local NormalPicDbAdapter database and
 * into mImageItems. They reach the server only when the item's isSync is 1, and other screens hear
 * of them through EventBus PostEvent messages.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.adapter.PaintingsPagerAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.record.NormalPicDbAdapter;
import com.dranono.android.kunappcollect.ui.view.Views;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.LightStatusBarUtils;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 用户图库详情，也就是任务当前采集的照片点击后查看详情界面
 */
public class ImagePrevViewDelNewActivity extends CommonActivity implements ViewPager.OnPageChangeListener {

    /**
     * Items shown by the pager. onActivityCreate replaces this list with the "image_items" extra
     * and hands it to the adapter, so after a removal it has to be pushed back through setData.
     */
    private ArrayList<ImageItem> mImageItems = new ArrayList<>();
    /**
     * Index of the page on screen. The delete, public and identify paths all read it, so
     * onPageSelected must set it before any of them runs.
     */
    private int mCurrentPosition = 0;
    /**
     * Starts from the "iscloud" extra but is recomputed for each selected page from the item's
     * path. When true, the delete button is hidden.
     */
    private boolean iscloud;
    /**
     * When the "hidetool" extra is true, the identify and public buttons stay hidden for the whole
     * screen.
     */
    private boolean hidetool;
    /**
     * Request code for starting IdentifyActivity. onActivityResult compares the returned result
     * code against this same value.
     */
    public static final int IDENTIFY = 12111;
    private View btn_back;
    private View btn_del;
    private View btn_ident;
    private View upStatus;
    private ImageView publicStatus;
    private TextView titleView;
    private TextView tv_des;
    private ViewPager viewPager;
    private PaintingsPagerAdapter paintingsPagerAdapter;
    private View identWrap;
    private ImageView identAvatar;
    private TextView identUserName;

    /**
     * Opened anew in setPublic and in IdentifyCallbackLocal, and closed at the end of each.
     */
    private NormalPicDbAdapter PicDbHepler;
    private int p_position;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_prev_view_del_new);

        titleView = Views.find(this, R.id.advanced_full_title);
        tv_des = Views.find(this, R.id.tv_des);
        btn_back = Views.find(this, R.id.btn_back);
        btn_del = Views.find(this, R.id.btn_del);
        btn_ident = Views.find(this, R.id.btn_ident);
        upStatus = Views.find(this, R.id.upStatus);
        publicStatus = Views.find(this, R.id.publicStatus);


        // 图片识别
        identWrap = Views.find(this, R.id.identWrap);
        //按鈕
        btn_back.setOnClickListener(clickListener);
        btn_del.setOnClickListener(clickListener);
        btn_ident.setOnClickListener(clickListener);
        publicStatus.setOnClickListener(clickListener);

        identAvatar = Views.find(this, R.id.identAvatar);
        identUserName = Views.find(this, R.id.identUserName);


        // The cast assumes the extra holds an ArrayList of ImageItem. The adapter and
        // onPageSelected index into it directly.
        mImageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra("image_items");

        hidetool = getIntent().getBooleanExtra("hidetool", false);
        mCurrentPosition = getIntent().getIntExtra("p_position", 0);
        iscloud = getIntent().getBooleanExtra("iscloud", false);
        if (hidetool) {
            btn_ident.setVisibility(View.GONE);
            publicStatus.setVisibility(View.GONE);
        }


        viewPager = Views.find(this, R.id.paintings_view_pager);
        // The adapter receives mImageItems itself, so both share one list until setData replaces
        // it.
        paintingsPagerAdapter = new PaintingsPagerAdapter(viewPager, mImageItems);
        viewPager.setAdapter(paintingsPagerAdapter);
        // 监听事件
        viewPager.addOnPageChangeListener(this);

        // Leaves a 12 dp gap between pages, converted to pixels for the current screen density.
        viewPager.setPageMargin(DensityUtil.dip2px(this, 12));

        // 加载当前图片信息
        onPageSelected(mCurrentPosition);
        // onPageSelected was called directly just above, so the header already shows the starting
        // page before the pager moves there. For example, p_position 2 of 5 shows "3/5".
        viewPager.setCurrentItem(mCurrentPosition);


    }

    @Override
    protected void onStart() {
        super.onStart();
        //沉浸状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later the status bar is tinted black, with an alpha read from
            // resources. This is reapplied on every start.
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black), getResources().getInteger(R.integer.myAlpha));

        }

        LightStatusBarUtils.setLightStatusBar(this, false);

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    @Override
    public void onPageSelected(int position) {
        // 当前位置
        mCurrentPosition = position;

        // The counter below is 1-based, so position 0 of a 3-item list reads "1/3".
        Log.d("aSSSSDFSASAAAAAAAAAAA", "" + mCurrentPosition);
        // 计数更新
        tv_des.setText((position + 1) + "/" + mImageItems.size());

        // The upStatus badge is shown only when the item's isSync is 1.
        if (mImageItems.get(position).getIsSync() == 1) {
            upStatus.setVisibility(View.VISIBLE);
        } else {
            upStatus.setVisibility(View.GONE);
        }


        // An isPublic of 1 selects the open icon. Any other value shows the closed icon.
        if (mImageItems.get(position).getIsPublic() == 1) {
            publicStatus.setImageResource(R.drawable.icon_public_open);
        } else {
            publicStatus.setImageResource(R.drawable.icon_public_closed);
        }

        // Any path that contains "http" counts as a cloud item and hides the delete button. A
        // local file path keeps the button visible.
        if (mImageItems.get(position).getPath().contains("http")) {
            iscloud = true;
        } else {
            iscloud = false;
        }

        if (iscloud) {
            btn_del.setVisibility(View.GONE);
        } else {
            btn_del.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A null or empty identify field shows a no-identification placeholder. Otherwise, when the
     * raw string contains a comma, element 8 of the JSON string array is split on "|" and the part
     * after the bar is shown if there is one. For example, "A|B" shows "B" and "A" shows "A". A
     * string with no comma leaves the title as it was.
     */
    private void setIdentText(int position) {

        String identifyJSONString = mImageItems.get(position).getIdentify();
        if (identifyJSONString == null || identifyJSONString.equals("")) {

            titleView.setText("暂无鉴定");

        } else {
            String[] identifyArray = identifyJSONString.split(",");
            if (identifyArray.length > 1) {
                String strings[] = (CommonUtils.fromJsonArray(identifyJSONString, String.class).get(8)).split("\\|");

                String mainname = strings.length > 1 ? strings[1] : strings[0];
                titleView.setText(mainname);

            }


        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    /**
     * Asks for confirmation before deleting. On the positive button it posts two refresh events,
     * the second carrying the removed index as a string. It then drops the item from the list and
     * closes the screen shortly afterwards.
     */
    private void showDeleteDialog() {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("要删除这张照片吗？")
                .positiveText("确定")
                .positiveColorRes(R.color.colorPrimary)
                .negativeColorRes(R.color.grey_500)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // 更新任务列表数据
                        EventBus.getDefault().post(new PostEvent("updateProjectPhotos"));
                        EventBus.getDefault().post(new PostEvent("delToUpdatePhotos", mCurrentPosition + ""));
                        // 更新数据
                        mImageItems.remove(mCurrentPosition);
                        // The adapter and counter are refreshed only while items remain. An empty
                        // list goes straight to the delayed close.
                        if (mImageItems.size() > 0) {
                            paintingsPagerAdapter.setData(mImageItems);
                            paintingsPagerAdapter.notifyDataSetChanged();

                            // The old index now points at the item that followed the removed one.
                            // For example, deleting position 1 of 4 shows "2/3".
                            tv_des.setText((mCurrentPosition + 1) + "/" + mImageItems.size());
                        }
                        final Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                onBackPressedSupport();
                            }
                        };
                        // Closes the screen 50 ms later through onBackPressedSupport, so the
                        // result it returns carries the reduced list size.
                        handler.postDelayed(runnable, 50);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id.
            switch (v.getId()) {
                case R.id.btn_back:
                    onBackPressedSupport();
                    break;
                case R.id.btn_del:
                    showDeleteDialog();
                    break;
                case R.id.btn_ident:
                    // Identification opens only when the network is connected and the login status
                    // is 1. Otherwise a toast explains why it is unavailable.
                    if (NetworkUtils.isConnected() && config.loginSuccessStatus() == 1) {
                        startActivityForResult(new Intent(ImagePrevViewDelNewActivity.this, IdentifyActivity.class), IDENTIFY);
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "无网或非登录状态下不能使用<鉴定功能>");
                    }
                    break;

                case R.id.publicStatus:
                    setPublic();
                    break;
            }
        }
    };

    /**
     * Flips the current photo between public and private. The decision uses the flag stored in the
     * database record, not the one on the list item. The new value goes to the database, the icon
     * and the list item, and to the server for synced items, before an event tells the photo list
     * to refresh.
     */
    private void setPublic() {


        PicDbHepler = new NormalPicDbAdapter(this);
        PicDbHepler.open();

        int dbId = mImageItems.get(mCurrentPosition).getDbId();
        // For example, a stored 0 writes "isPublic|1", shows the open icon and sets status to 1.
        // Any non-zero value goes back to 0.
        int isPublic = PicDbHepler.queryRecordById(dbId).getIsPublic();

        int status = 0;
        if (isPublic == 0) {

            //更改DB状态

            PicDbHepler.UpdatePublic("id", dbId, "isPublic" + "|" + 1);
            publicStatus.setImageResource(R.drawable.icon_public_open);
            //更改列表状态
            mImageItems.get(mCurrentPosition).setIsPublic(1);

            status = 1;

            ToastUtil.getShortToastByString(Myapplication.getContext(), "公开状态");

        } else {

            PicDbHepler.UpdatePublic("id", dbId, "isPublic" + "|" + 0);
            publicStatus.setImageResource(R.drawable.icon_public_closed);
            //更改列表状态
            mImageItems.get(mCurrentPosition).setIsPublic(0);
            status = 0;
            ToastUtil.getShortToastByString(Myapplication.getContext(), "非公开状态");
        }

        // Only items with isSync 1 are sent to the server, identified by their cloud id.
        if (mImageItems.get(mCurrentPosition).getIsSync() == 1) {

            postPublicStatus(status, mImageItems.get(mCurrentPosition).getCloudId());
        }

        PicDbHepler.close();


        // Posted after the database is closed, so listeners that reread it see the new flag.
        EventBus.getDefault().post(new PostEvent("updateProjectPhotosPublic"));

    }


    /**
     * Handles the reply to postIndentify. In onNext a missing success or message key is caught and
     * printed, and on a request error onError shows the exception message as a toast.
     */
    private OnIsRequestListener<JSONObject> objectListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject jsonObject) {
            //请求成功后，接收返回结果
            try {
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            //请求失败后，接收异常信息
            ToastUtil.getShortToastByString(Myapplication.getContext(), e.getMessage());
        }
    };
    /**
     * Handles the reply to postPublicStatus. It shows the server's message only when success is
     * not 1, and shows the exception message when the request fails.
     */
    private OnIsRequestListener<JSONObject> postPublicStatusListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject jsonObject) {
            //请求成功后，接收返回结果
            try {
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                if (success != 1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(Throwable e) {
            //请求失败后，接收异常信息
            ToastUtil.getShortToastByString(Myapplication.getContext(), e.getMessage());
        }
    };

    /**
     * Records an identification for the current photo. The result is stored as a JSON array of
     * nine strings, with the like and unlike counts starting at "0". The same JSON goes to both
     * the database and the list item, and the title switches to the result at once.
     */
    public void IdentifyCallbackLocal(String id, int identLevel, String userId, String userName, String updateTime,
                                      String choice, String result) {


        PicDbHepler = new NormalPicDbAdapter(this);
        PicDbHepler.open();


        int dbId = mImageItems.get(mCurrentPosition).getDbId();

        String strident = id;
        String strlevel = "" + identLevel;
        String struserId = userId;
        String strusername = userName;
        String strupdateTime = updateTime;
        String strchoice = choice;
        String strlikeNumber = "0";
        String strunlikeNumber = "0";
        String strresult = result;

        // The order of this list is fixed, because setIdentText reads the result from index 8.
        List<String> identList = new ArrayList<>();
        identList.add(strident);
        identList.add(strlevel);
        identList.add(struserId);
        identList.add(strusername);
        identList.add(strupdateTime);
        identList.add(strchoice);
        identList.add(strlikeNumber);
        identList.add(strunlikeNumber);
        identList.add(strresult);


        // The same Gson string is written here and then onto the in-memory item, so the database
        // and the list match.
        PicDbHepler.UpdateIdentify(dbId, new Gson().toJson(identList));

        //立即更新细节


        mImageItems.get(mCurrentPosition).setIdentify(new Gson().toJson(identList));
        titleView.setText(strresult);

        //同步集合
        if (mImageItems.get(mCurrentPosition).getIsSync() == 1) {

            // Only synced items are posted, and the item's cloud id is sent as the third argument.
            postIndentify(identLevel, strident, mImageItems.get(mCurrentPosition).getCloudId());
        }

        PicDbHepler.close();

        //通知采集list
        EventBus.getDefault().post(new PostEvent("updateProjectPhotosIdent"));
    }


    /**
     * Posts the level, the identification id and the given cloud id under the key "ident_muilt" to
     * the album data URL. objectListener handles the reply.
     */
    private void postIndentify(int level, String id, String ident_multi) {

        String url = Constant.URL_POSTALBLUMDATA;


        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(url)
                .addParameter("level", level)
                .addParameter("id", id)
                .addParameter("ident_muilt", ident_multi)
                .builder(JSONObject.class, objectListener)
                .requestRxNoHttp();

    }

    /**
     * Picks the open URL for status 1 and the close URL for any other value. Only the cloud id is
     * sent.
     */
    private void postPublicStatus(int status, String id) {

        //1，open；其他，close

        String url = status == 1 ? Constant.URL_POSTALBLUMOPEN : Constant.URL_POSTALBLUMCLOSE;

        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(url)
                .addParameter("id", id)
                .builder(JSONObject.class, postPublicStatusListener)
                .requestRxNoHttp();


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Reacts only when the returned result code equals IDENTIFY and the Intent carries data.
        if (resultCode == IDENTIFY) {


            if (data != null) {
                String userid = UserPreference.getInstance().getString("userid", null);
                String usertruename = UserPreference.getInstance().getString("usertruename", null);
                String username = UserPreference.getInstance().getString("username", null);

                String userName;

                // The display name is the stored true name, or the username when the true name is
                // null or empty.
                userName = usertruename == null || usertruename.equals("") ? username : usertruename;


                String getIdentText = data.getStringExtra("identText");
                int getIdentLevel = data.getIntExtra("identLevel", 0);
                // The update time is today's date in the DateUtil FORMAT_YMD pattern. The choice
                // value is always "1".
                String date = DateUtil.GetcueDate(System.currentTimeMillis(), DateUtil.FORMAT_YMD);
                String choice = "1";
                String Id = "0";
                // The level chooses which id extra is read: 2 reads Family_id, 3 reads Genus_id
                // and 4 reads Species_id. Any other level keeps "0".
                if (getIdentLevel == 3) {
                    Id = data.getStringExtra("Genus_id");
                } else if (getIdentLevel == 2) {
                    Id = data.getStringExtra("Family_id");
                } else if (getIdentLevel == 4) {
                    Id = data.getStringExtra("Species_id");
                }


                IdentifyCallbackLocal(Id, getIdentLevel, userid, userName, date, choice, getIdentText);

            }
        }

    }

    /**
     * Returns result code 1005 with the number of items left. For example, after deleting one of
     * three photos the caller receives 2.
     */
    @Override
    public void onBackPressedSupport() {
        Intent intent = new Intent();
        intent.putExtra("mImageItemsSize", mImageItems.size());
        setResult(1005, intent);
        finish();
        super.onBackPressedSupport();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears Glide's memory cache when the screen is destroyed, dropping the full-size images
        // it held.
        GlideApp.get(this).clearMemory();
    }
}
