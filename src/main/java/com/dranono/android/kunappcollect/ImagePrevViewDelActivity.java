/*
 * Shows a swipeable full-screen preview of image items passed in by intent, and lets the user
 * delete the shown image, unlink it from a collection, or ask for an identification of it. Each
 * page change goes through onPageSelected. It updates the shared current position, the n/total
 * counter and the upload badge, and in identification mode it builds a syncid that drives a POST
 * filling the title and identifier header. Identification opens IdentifyActivity for a result, and
 * each non-empty species, genus or family id it returns is posted separately. Each successful post
 * marks the local record as identified, broadcasts an event and fetches the header again. Deleting
 * or unlinking changes the local picture database and then leaves after a short delay, and going
 * back returns the possibly shortened list with result code 1005.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jaeger.library.StatusBarUtil;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.adapter.PaintingsPagerAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.entity.SpeciesListArticle;
import com.dranono.android.kunappcollect.event.IdentifyEvent;
import com.dranono.android.kunappcollect.event.UpdatePicMarkerEvent;
import com.dranono.android.kunappcollect.model.IdentInfo;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.record.NormalPicDbAdapter;
import com.dranono.android.kunappcollect.record.NormalPicRecord;
import com.dranono.android.kunappcollect.ui.view.Views;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.LightStatusBarUtils;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.SpannableBuilder;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the ViewPager page listener, so swiping and the direct call in
 * onActivityCreate both run onPageSelected.
 */
public class ImagePrevViewDelActivity extends CommonActivity implements ViewPager.OnPageChangeListener {


    /**
     * List read from the intent and shared with the pager adapter; removals change it in place and
     * it is handed back to the caller in onBackPressedSupport.
     */
    private ArrayList<ImageItem> mImageItems;

    /**
     * Index of the page on screen; delete, unlink, identify and the counter all read it, and only
     * onPageSelected changes it.
     */
    private int mCurrentPosition = 0;
    private TextView titleView;
    private TextView tv_des;
    private View btn_back, btn_del, btn_ident,identWrap;
    private View upStatus;
    private PaintingsPagerAdapter paintingsPagerAdapter;
    private ViewPager viewPager;
    /**
     * Helper is created and opened anew at the start of each database action and closed at its
     * end, so no connection stays open between actions.
     */
    private NormalPicDbAdapter PicDbHepler;
    /**
     * Used as the request code when starting IdentifyActivity and also compared with the returned
     * result code in onActivityResult.
     */
    public static final int IDENTIFY = 12111;
    /**
     * Chooses what the delete button does: true unlinks the image from a collection, false deletes
     * it from the gallery.
     */
    private boolean fromCollectPic;
    /**
     * When true, the identify button and identifier header are shown, and every page change
     * fetches identification details.
     */
    private boolean onlyAlblumIdent;

    private ImageView identAvatar;
    private TextView identUserName;
    /**
     * Key of the page whose identification is being shown; onPageSelected overwrites it, so
     * replies for older keys can be told apart.
     */
    private String syncid;


    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_prev_view);
        titleView = Views.find(this, R.id.advanced_full_title);
        tv_des = Views.find(this, R.id.tv_des);
        btn_back = Views.find(this, R.id.btn_back);
        btn_del = Views.find(this, R.id.btn_del);
        btn_ident = Views.find(this, R.id.btn_ident);
        upStatus = Views.find(this, R.id.upStatus);
        identWrap = Views.find(this, R.id.identWrap);


        // Both flags default to false and the start position to 0 when the extras are absent.
        mImageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra("image_items");
        mCurrentPosition = getIntent().getIntExtra("selected_image_position", 0);
        fromCollectPic = getIntent().getBooleanExtra("fromCollectPic", false);
        onlyAlblumIdent = getIntent().getBooleanExtra("onlyAlblumIdent", false);

        btn_back.setOnClickListener(clickListener);
        btn_del.setOnClickListener(clickListener);
        btn_ident.setOnClickListener(clickListener);

        identAvatar = Views.find(this, R.id.identAvatar);
        identUserName = Views.find(this, R.id.identUserName);

        viewPager = Views.find(this, R.id.paintings_view_pager);

        // The adapter gets the same list object, and is given it again after each removal before
        // being told the data changed.
        paintingsPagerAdapter = new PaintingsPagerAdapter(viewPager, mImageItems);

        viewPager.setAdapter(paintingsPagerAdapter);

        viewPager.addOnPageChangeListener(this);

        // Puts a 12 dp gap, converted to pixels for this screen, between neighbouring pages.
        viewPager.setPageMargin(DensityUtil.dip2px(this, 12));

        // ViewPager only notifies listeners when the page actually changes, so for a start
        // position of 0 this direct call is what sets up the counter, badge and header.
        onPageSelected(mCurrentPosition);
        viewPager.setCurrentItem(mCurrentPosition);
        // The counter is 1-based: position 2 in a list of 5 items shows 3/5.
        tv_des.setText((mCurrentPosition + 1) + "/" + mImageItems.size());

        // The identify button and the identifier header are shown or hidden together, following
        // the mode flag.
        if (onlyAlblumIdent) {
            btn_ident.setVisibility(View.VISIBLE);
            identWrap.setVisibility(View.VISIBLE);
        } else {
            btn_ident.setVisibility(View.GONE);
            identWrap.setVisibility(View.GONE);
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        //改变顶部状态栏背景颜色的接口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later the status bar is tinted black, with the alpha taken from an
            // integer resource.
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black), getResources().getInteger(R.integer.myAlpha));
        }

        //文字变亮，沉浸状态栏
        LightStatusBarUtils.setLightStatusBar(this, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (onlyAlblumIdent) {
            // The key joins the item's database id and add time with an underscore, so id 42 gives
            // 42_ followed by the add time. It has the same format as the key sent in
            // postIndentify.
            syncid = mImageItems.get(position).getDbId() + "_" + mImageItems.get(position).getAddTime();
            GetIdent(syncid);
        }

        // The fetch above already has its own copy of the key, so storing the position after
        // starting it does not affect the request.
        mCurrentPosition = position;
        tv_des.setText((mCurrentPosition + 1) + "/" + mImageItems.size());
        // An isSync value of 1 marks an uploaded image; only those show the upStatus badge, and
        // any other value hides it.
        if (mImageItems.get(position).getIsSync() == 1) {
            upStatus.setVisibility(View.VISIBLE);
        } else {
            upStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * One listener serves all three buttons and dispatches on the view id; ids it does not know
     * fall through without effect.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_back:
                    // The back button takes the same path as the system back key, so the list is
                    // always returned with the result.
                    onBackPressedSupport();
                    break;
                // Both delete paths first ask for confirmation in a dialog; nothing changes if the
                // user cancels.
                case R.id.btn_del:
                    // 根据来源判断是，图库删除还是收藏删除
                    if (fromCollectPic) {
                        // 从采集中移除
                        showCollectPicDeleteDialog();
                    } else {
                        // 删除图库
                        showDeleteDialog();
                    }
                    break;

                case R.id.btn_ident:
                    //判断网络是否可用状态
                    if (NetworkUtils.isConnected()) {
                        // 只有已上传的图片才能鉴定
                        if (mImageItems.get(mCurrentPosition).getIsSync() == 1) {
                            // The result comes back to onActivityResult, which posts each
                            // identification level the user picked.
                            startActivityForResult(new Intent(ImagePrevViewDelActivity.this, IdentifyActivity.class), IDENTIFY);
                        } else {
                            //未上传提示
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "只有上传过的图片才能鉴定，请先上传未上传图片");
                        }
                    } else {
                        //无网的状态下的提示
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "无网状态下不能使用<鉴定功能>");
                    }
                    break;
            }
        }
    };

    /**
     * On confirm, it looks up the picture record by the item's database id and deletes it only
     * when track_id is 0, meaning no collection uses the image.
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
                        int del_id = mImageItems.get(mCurrentPosition).getDbId();

                        // Opened here and closed at the end of the callback in both branches.
                        PicDbHepler = new NormalPicDbAdapter(ImagePrevViewDelActivity.this);
                        PicDbHepler.open();
                        // 这里拿到了选中图片的Id即：record_id
                        NormalPicRecord aRecord = PicDbHepler.queryRecordById(del_id);

                        // 未被采集引用的图片才能删除
                        if (aRecord.getTrack_id() == 0) {
                            // The item is removed before its row is deleted. Later items shift
                            // down, so the same index now shows the next image; the counter is
                            // refreshed only while items remain.
                            mImageItems.remove(mCurrentPosition);
                            if (mImageItems.size() > 0) {
                                paintingsPagerAdapter.setData(mImageItems);
                                paintingsPagerAdapter.notifyDataSetChanged();
                                tv_des.setText((mCurrentPosition + 1) + "/" + mImageItems.size());
                            }
                            // The row is deleted by the record's own id, as read back from the
                            // database.
                            PicDbHepler.delete(aRecord.getId());
                            // 更新地图
                            EventBus.getDefault().post(new UpdatePicMarkerEvent(0));

                            // 返回图库
                            new Handler().postDelayed(new Runnable() {
                                // Runs on the main thread 50 ms later, after the dialog callback
                                // has finished its database work, and returns the shortened list
                                // through onBackPressedSupport.
                                @Override
                                public void run() {
                                    onBackPressedSupport();
                                }
                            }, 50);

                        } else {
                            // A linked image is kept in both the list and the database, and only a
                            // toast is shown.
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "这张已经被引用，不能删除");
                        }
                        PicDbHepler.close();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * Unlinks the shown image from its collection without deleting the picture record, then leaves
     * the screen.
     */
    private void showCollectPicDeleteDialog() {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("确定要从该采集移除这张照片吗？")
                .positiveText("确定")
                .positiveColorRes(R.color.colorPrimary)
                .negativeColorRes(R.color.grey_500)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        int del_id = mImageItems.get(mCurrentPosition).getDbId();

                        PicDbHepler = new NormalPicDbAdapter(ImagePrevViewDelActivity.this);
                        PicDbHepler.open();
                        // 这里拿到了选中图片的Id即：record_id
                        NormalPicRecord aRecord = PicDbHepler.queryRecordById(del_id);

                        // Both branches drop the image from this view and leave. Only a linked
                        // record has its track_id cleared and the map refreshed, and the record
                        // itself is never deleted here.
                        if (aRecord.getTrack_id() == 0) {
                            removePicArr();
                        } else {
                            // removePicArr only schedules the exit 50 ms later, so the update
                            // below and the map event still run first. UpdatePublic finds the row
                            // where id equals del_id and takes the change as a column|value
                            // string, here setting track_id to 0.
                            removePicArr();
                            // 解除图片与采集的关联
                            PicDbHepler.UpdatePublic("id", del_id, "track_id|" + 0);
                            // 更新地图
                            EventBus.getDefault().post(new UpdatePicMarkerEvent(0));

                        }
                        PicDbHepler.close();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Shared by both unlink branches: it removes the current item, refreshes the pager and counter
     * if any items remain, and schedules the same delayed exit as the gallery delete.
     */
    private void removePicArr() {
        mImageItems.remove(mCurrentPosition);
        if (mImageItems.size() > 0) {
            paintingsPagerAdapter.setData(mImageItems);
            paintingsPagerAdapter.notifyDataSetChanged();
            tv_des.setText((mCurrentPosition + 1) + "/" + mImageItems.size());
        }

        // 返回图库
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressedSupport();
            }
        }, 50);
    }

    /**
     * Posts the syncid to the details endpoint. A successful reply is passed to
     * GetIdentobjectListener only if it is still for the page on screen, while errors are always
     * passed on.
     */
    private void GetIdent(final String syncid) {
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(Constant.URL_GETAROUNDPICDETAIL)
                .addParameter("syncid", syncid)
                .builder(JSONObject.class, new OnIsRequestListener<JSONObject>() {
                    @Override
                    public void onNext(JSONObject response) {
                        // Only the reply for the page currently shown updates the header.
                        if (syncid.equals(ImagePrevViewDelActivity.this.syncid)) {
                            // The parameter is fixed for each request, so comparing it with the
                            // field, which swiping overwrites, drops replies that arrive after the
                            // user has moved to another page.
                            GetIdentobjectListener.onNext(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        GetIdentobjectListener.onError(e);
                    }
                })
                .requestRxNoHttp();
    }


    /**
     * Reads the success code. 1 fills the header from ident_list, -1 shows a not-logged-in toast,
     * 0 shows the no-identification title, and any other code leaves the header unchanged.
     */
    private OnIsRequestListener<JSONObject> GetIdentobjectListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject response) {
            try {
                int code = response.getInt("success");
                String message = response.getString("message");

                // 找到该采集点，返回详细信息
                if (code == 1) {
                    // Each ident_list entry must have all six string fields; if one is missing, a
                    // JSONException jumps to the catch below and the header keeps its earlier
                    // content.
                    JSONObject dataObj = response.getJSONObject("data");
                    // 从dataobj中拿ident_list的数据
                    JSONArray identListjsnobj = dataObj.getJSONArray("ident_list");
                    // 鉴定记录列表
                    List<IdentInfo> imp_list = new ArrayList<>();
                    if (identListjsnobj.length() > 0) {
                        for (int ii = 0; ii < identListjsnobj.length(); ii++) {
                            JSONObject ident_Jsn = identListjsnobj.getJSONObject(ii);

                            String ident_name = ident_Jsn.getString("ident_name");
                            String ident_date = ident_Jsn.getString("ident_date");
                            String ident_name_zh = ident_Jsn.getString("ident_name_zh");
                            String ident_id = ident_Jsn.getString("ident_id");
                            String user_head = ident_Jsn.getString("user_head");
                            String ident_memb = ident_Jsn.getString("ident_memb");

                            IdentInfo identInfo = new IdentInfo();
                            identInfo.setInentName(ident_name);
                            identInfo.setInentDate(ident_date);
                            identInfo.setInentNameZH(ident_name_zh);
                            identInfo.setInentId(ident_id);
                            identInfo.setInentUserHead(user_head);
                            identInfo.setInentUserName(ident_memb);

                            imp_list.add(identInfo);

                        }

                        // Only the first entry in the list fills the header: its Chinese name, a
                        // line break, then its ident_name.
                        CharSequence titleCharSequence = new SpannableBuilder(ImagePrevViewDelActivity.this)
                                .append(imp_list.get(0).getInentNameZH())
                                .append("\n")
                                .createStyle().setColorResId(R.color.white).setSize(12).apply()
                                .append(imp_list.get(0).getInentName())
                                .build();

                        titleView.setText(titleCharSequence);

                        // The second header line shows the identifier's name from ident_memb,
                        // followed by a fixed suffix.
                        CharSequence headNameCharSequence = new SpannableBuilder(ImagePrevViewDelActivity.this)
                                .createStyle().setColorResId(R.color.white).setSize(12).apply()
                                .append(imp_list.get(0).getInentUserName())
                                .append("  的鉴定")
                                .build();
                        identUserName.setText(headNameCharSequence);

                        // 加载鉴定人头像
                        GlideApp.with(ImagePrevViewDelActivity.this)
                                .asBitmap()
                                .load(imp_list.get(0).getInentUserHead())
                                .circleCrop()
                                .into(new SimpleTarget<Bitmap>(DensityUtil.dip2px(ImagePrevViewDelActivity.this, 20), DensityUtil.dip2px(ImagePrevViewDelActivity.this, 20)) {
                                    // The avatar is loaded as a circle-cropped bitmap 20 dp square
                                    // and made visible only once the bitmap arrives, so a failed
                                    // load leaves it as it was.
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        identAvatar.setVisibility(View.VISIBLE);
                                        identAvatar.setImageBitmap(resource);
                                    }

                                });

                    } else {
                        // An empty list gets the same placeholder title, hidden avatar and empty
                        // name as a code-0 reply.
                        CharSequence titleCharSequence = new SpannableBuilder(ImagePrevViewDelActivity.this)
                                .createStyle().setColorResId(R.color.white).setSize(12).apply()
                                .append("暂无鉴定")
                                .build();

                        titleView.setText(titleCharSequence);
                        identAvatar.setVisibility(View.GONE);
                        identUserName.setText("");
                    }
                }
                if (code == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                // Runs after the code-1 and code-(-1) checks; because the codes differ, at most
                // one branch updates the screen.
                if (code == 0) {
                    CharSequence titleCharSequence = new SpannableBuilder(ImagePrevViewDelActivity.this)
                            .createStyle().setColorResId(R.color.white).setSize(12).apply()
                            .append("暂无鉴定")
                            .build();
                    titleView.setText(titleCharSequence);

                    identAvatar.setVisibility(View.GONE);
                    identUserName.setText("");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            // Request failures show the exception message as a short toast and leave the header
            // unchanged.
            ToastUtil.getShortToastByString(Myapplication.getContext(), e.getMessage());
        }
    };

    // "确定"鉴定结果的回调
    public void IdentifyCallback() {
        // Runs after each successful identification post. It re-reads the record, and only if it
        // is uploaded sets isIdentify to 1, posts IdentifyEvent with the current position and
        // fetches the header again using the syncid field.
        PicDbHepler = new NormalPicDbAdapter(ImagePrevViewDelActivity.this);
        PicDbHepler.open();
        int iden_dbId = mImageItems.get(mCurrentPosition).getDbId();
        // 根据图片Id获取修改的信息
        NormalPicRecord picRecord = PicDbHepler.queryRecordById(iden_dbId);
        // 鉴定的数据只有上传才行,将鉴定状态置为1
        if (picRecord.getIsSync() == 1) {
            // 将其鉴定状态修改为"已鉴定"
            PicDbHepler.UpdatePublic("id", iden_dbId, "isIdentify|" + 1);
            // 通知列表项已鉴定
            EventBus.getDefault().post(new IdentifyEvent(mCurrentPosition));
            // 重新拉取鉴定信息
            GetIdent(syncid);
        } else {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "只有上传过的图片才能鉴定，请先上传未上传图片再来鉴定，或者重新打开图库试试");
        }
        PicDbHepler.close();
    }

    /**
     * Sends one identification level; onActivityResult uses 4 for a species id, 3 for a genus id
     * and 2 for a family id. The image is named by the same id_addTime key as syncid.
     */
    private void postIndentify(int ident_lev, String ident_id) {
        // 提交鉴定到后台的数据 是"ID_addTime"
        String IdentMuiltSync = mImageItems.get(mCurrentPosition).getDbId() + "_" + mImageItems.get(mCurrentPosition).getAddTime();
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(Constant.URL_POSTALBLUMDATA)
                // 鉴定级别
                .addParameter("level", ident_lev)
                // 鉴定Id
                .addParameter("id", ident_id)
                // 要鉴定的图片标识
                .addParameter("ident_muilt_sync", IdentMuiltSync)
                .builder(JSONObject.class, objectListener)
                .requestRxNoHttp();
    }

    /**
     * Code 1 shows the server message and runs IdentifyCallback, code 0 shows the message only,
     * and any other code is ignored.
     */
    private OnIsRequestListener<JSONObject> objectListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject response) {
            try {
                int code = response.getInt("success");
                String message = response.getString("message");

                // 提交鉴定成功
                if (code == 1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                    // 成功回调
                    IdentifyCallback();
                }
                if (code == 0) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), e.getMessage());
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The identify screen signals a result by returning IDENTIFY as its result code; any other
        // code, or missing data, does nothing.
        if (resultCode == IDENTIFY && data != null) {
            // 种、属、科中不为空的都提交到后台
            SpeciesListArticle mSampDetails = data.getParcelableExtra("IdentifyResultIntentData");
            // Up to three separate posts may follow, one for each non-empty id, and each success
            // triggers its own IdentifyCallback and header fetch.
            String Species_id = data.getStringExtra("Species_id");
            String Genus_id = data.getStringExtra("Genus_id");
            String Family_id = data.getStringExtra("Family_id");

            if (Species_id != null && !Species_id.equals("")) {
                postIndentify(4, Species_id);
            }
            if (Genus_id != null && !Genus_id.equals("")) {
                postIndentify(3, Genus_id);
            }
            if (Family_id != null && !Family_id.equals("")) {
                postIndentify(2, Family_id);
            }
        }
    }

    /**
     * Every exit path, including the delayed one after a delete, comes through here. It returns
     * the current list under extra_image_items with result code 1005 and then finishes.
     */
    @Override
    public void onBackPressedSupport() {
        // 此处回传mImageItems数据集合
        Intent intent = new Intent();
        intent.putExtra("extra_image_items", mImageItems);
        setResult(1005, intent);
        finish();
        super.onBackPressedSupport();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears Glide's in-memory cache so the full-size preview bitmaps are freed once the
        // screen is gone.
        GlideApp.get(this).clearMemory();
    }
}
