/*
 * Shows and edits the signed-in user's profile. A profile request on creation fills
 * UserPreference, and checkStatus redraws the nickname, sex and avatar views from those stored
 * values. Nickname and sex edits go out together through SetUserInfo, with the cached curNickname
 * or curSex filling the unchanged field, and success refetches the profile. A cropped gallery
 * image is sent to cloud storage as a signed form upload, then its address is saved to the app
 * server, after which the local file is deleted and the screen closes. Logout clears stored
 * credentials, removes the push alias and posts an EventBus event.
 */
package com.dranono.android.kunappcollect.ui.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.WaitDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.dranono.android.kunappcollect.CommonActivity;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.adapter.LoadFileAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.entity.LoadFile;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.nohttp.HttpListener;
import com.dranono.android.kunappcollect.utils.Base64;
import com.dranono.android.kunappcollect.utils.BitmapBinary;
import com.dranono.android.kunappcollect.utils.BitmapUtil;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.GetExtensionNameUtils;
import com.dranono.android.kunappcollect.utils.MD5;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.dranono.android.kunappcollect.utils.jpush.TagAliasBean;
import com.dranono.android.kunappcollect.utils.jpush.TagAliasOperatorHelper;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OnUploadListener;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network call here goes through the inherited request(what, request, listener, ...) method.
 * The activity stays registered on EventBus from onActivityCreate until onDestroy.
 */
public class AccountActivity extends CommonActivity {

    private AccountActivity mContext;
    private Toolbar mToolbar;
    /**
     * Request code used when opening PasswordActivity; onActivityResult here acts only on the
     * gallery request code, so this result is passed on to the superclass alone.
     */
    public static final int REQUEST_PASSWORD = 1010;
    private View tv_btn_realname;
    private View tv_btn_nickname;
    private View tv_btn_password;
    private View tv_btn_sex;
    private View tv_btn_exit;
    private TextView nickname;
    private TextView sex;
    private TextView truename;
    /**
     * Last known nickname and sex (0 for 男, 1 for 女) as set by checkStatus; SetUserInfo always
     * sends both fields, so these fill in the one the user is not editing.
     */
    private String curNickname;
    private int curSex;
    private RecyclerView uploadRecyclerView;
    /**
     * Holds the picked avatar image; onActivityResult clears it before adding, so it has at most
     * one entry and PhotoUpload reads index 0.
     */
    private ArrayList<ImageItem> ObjectImageList = new ArrayList<>();
    private String userId;
    private String userphone;
    /**
     * Rows shown in uploadRecyclerView while the avatar uploads; PhotoUpload replaces both this
     * list and the adapter on each upload.
     */
    private List<LoadFile> uploadFiles;
    private LoadFileAdapter mUploadFileAdapter;
    private CircleImageView avater_pic;
    /**
     * Path of the compressed local avatar file; an empty string means there is nothing to delete
     * after the upload ends.
     */
    private String GlobalTempAvatar = "";
    private  View AvaterWrap;
    /**
     * Full avatar address kept between the cloud upload reply and the app server's confirmation,
     * when objectListener writes it to the userico preference.
     */
    private String pendingUserIco = "";

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // Views must be found in initView before CreateControl attaches listeners to them, and
        // EventBus registration comes first so upload events can reach this activity.
        setContentView(R.layout.activity_account);
        //注册EventBus
        EventBus.getDefault().register(this);
        //初始化组件
        initView();
        //绑定事件
        CreateControl();
    }

    /**
     * Binds the views, sends the profile request and reads the stored user id and phone; userId is
     * later placed in the avatar save key.
     */
    private void initView(){
        mToolbar =findViewById(R.id.toolbar);
        TextView tit =findViewById(R.id.toolbarTit);
        tit.setText("个人信息");
        initToolbarNav(mToolbar);
        nickname=findViewById(R.id.nickname);
        sex=findViewById(R.id.sex);
        uploadRecyclerView = findView(R.id.uploadRecyclerView);
        tv_btn_nickname=findViewById(R.id.tv_btn_nickname);
        tv_btn_password=findViewById(R.id.tv_btn_password);
        tv_btn_sex=findViewById(R.id.tv_btn_sex);
        tv_btn_exit=findViewById(R.id.tv_btn_exit);
        avater_pic=findViewById(R.id.avater_pic);
        AvaterWrap=findViewById(R.id.AvaterWrap);
        //初始化用户信息
        GetUserInfo();
        //获取userid
        userId= UserPreference.getInstance().getString("userid", null);
        userphone= UserPreference.getInstance().getString("userphone", null);
    }

    private void CreateControl(){
        tv_btn_nickname.setOnClickListener(clickListener);
        tv_btn_password.setOnClickListener(clickListener);
        tv_btn_sex.setOnClickListener(clickListener);
        tv_btn_exit.setOnClickListener(clickListener);
        AvaterWrap.setOnClickListener(clickListener);
    }

    /**
     * One listener serves all five clickable rows, dispatching on view id: the avatar row opens
     * the gallery, password opens PasswordActivity for a result, and nickname, sex and exit open
     * dialogs.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.AvaterWrap:
                    takeNormalPhotos();
                    break;
                case R.id.tv_btn_nickname:
                    setnickname();
                    break;
                case R.id.tv_btn_password:
                    AccountActivity.this.startActivityForResult(new Intent(AccountActivity.this, PasswordActivity.class),REQUEST_PASSWORD);
                    break;
                case R.id.tv_btn_exit:
                   checkExit();
                    break;
                case R.id.tv_btn_sex:
                   Selectsex();
                    break;
            }
        }
    };

    /**
     * 从相册选择并裁剪头像
     */
    private void takeNormalPhotos() {
        // The gallery opens only when the images directory can be initialised; otherwise the tap
        // does nothing. The picker allows one image, forces a square crop at 640 by 640 and
        // compresses it into the folder from getPath, which is what lets onActivityResult see
        // isCompressed as true.
        if(FileUtil.initDirectory(config.DATABASE_PATH + "/images")){
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_QQ_style)
                .maxSelectNum(1)
                .enableCrop(true)
                .rotateEnabled(false)//是否有旋转
                .cropWH(640,640)
                .scaleEnabled(true)
                .showCropFrame(true)//是否显示裁剪边框
                .compress(true)
                .compressSavePath(getPath())
                .withAspectRatio(4,4)
                .hideBottomControls(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

    /**
     * Returns the folder for compressed avatars, creating it and any missing parents first; mkdirs
     * returns false when the folder already exists, and the same path is returned either way.
     */
    private String getPath(){
        String imageSavePath = config.DATABASE_PATH + "/my";
        File folder = new File(imageSavePath);
        boolean success = folder.mkdirs();
        return imageSavePath;
    }

    /**
     * 显示已保存的用户信息
     */
    public void checkStatus() {
        // Reads only from preferences, so it shows whatever GetUserInfoListener or objectListener
        // last stored rather than querying the server; an empty userico makes Glide load the
        // bundled default drawable instead of a URL.
        int Status = UserPreference.getInstance().getInt("uservalidated", 0);
        String userphone = UserPreference.getInstance().getString("userphone", null);
        String usertruename = UserPreference.getInstance().getString("usertruename", null);
        String usernickname = UserPreference.getInstance().getString("usernickname", null);
        String userico = UserPreference.getInstance().getString("userico", null);
        String usersex = UserPreference.getInstance().getString("usersex", null);
        // Both the literal text "null" and an empty string count as no nickname: the view shows a
        // hint and curNickname becomes empty, so a later sex change sends an empty nickname.
        if (usernickname.equals("null") || usernickname.equals("")) {
            nickname.setHint("暂无");
            curNickname="";
        } else {
            nickname.setText(usernickname);
            curNickname=usernickname;
        }
        // Only the stored value "0" means male; every other value, including the empty string left
        // by logout, is shown as 女 with curSex 1.
        if (usersex.equals("0")) {
            sex.setText("男");
            curSex=0;
        } else {
            sex.setText("女");
            curSex=1;
        }
        //头像
        GlideApp.with(this).load(userico.equals("")?R.drawable.dynamic_attention:userico).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(avater_pic);
    }

    /**
     * 选择性别
     */
    public void Selectsex() {
        new MaterialDialog.Builder(this)
                .items(R.array.choosesex)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The picked label maps to 0 only when it reads 男, otherwise 1, and is
                        // sent together with the unchanged current nickname.
                        int usersex=text.toString().equals("男")?0:1;
                        //提交修改
                        SetUserInfo(curNickname,usersex);
                    }
                })
                .show();
    }
    /**
     * 设置昵称
     */
    public void setnickname() {
        // Prefills the current nickname and accepts 1 to 16 characters with empty input not
        // allowed; the submitted text is sent with the unchanged current sex.
        new MaterialDialog.Builder(this)
                .title(null)
                .content("请输入您的昵称")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .inputRange(1, 16)
                .positiveText("提交")
                .input("",curNickname, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        //提交修改
                       SetUserInfo(input.toString(),curSex);
                    }
                }).show();
    }


    /**
     * 退出确认对话框
     */
    public void checkExit() {
        // Logout runs only from the positive button; the negative button just closes the dialog.
        new MaterialDialog.Builder(this)
                .title(null)
                .content("确定退出？")
                .positiveText("退出")
                .negativeColorRes(R.color.dark_text2)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        logoutRequest();
                    }
                }).show();
    }

    /**
     * 退出登录
     */
    private void logoutRequest() {
        // ONLY_REQUEST_NETWORK makes the logout reply always come from the server rather than the
        // cache.
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_EXIT, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request(0, request, logoutListener, false, false);
    }

    private HttpListener<JSONObject> logoutListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            try {
                // Local state is cleared only when the server reports success 1; any other value
                // leaves the user signed in and the screen open.
                if (response.get().getInt("success") == 1) {
                    Myapplication.getInstance().setBaseUser(null);
                    // Eleven stored keys are overwritten with empty strings rather than removed,
                    // which is why checkStatus tests for empty values.
                    for (String key : new String[]{"userid", "username", "userphone", "password", "userico", "usernickname",
                            "usertruename", "focuslabels", "cookie", "userUnit", "usersex"}) {
                        UserPreference.getInstance().putString(key, "");
                    }
                    UserPreference.getInstance().putInt("uservalidated", 0);
                    TagAliasBean tagAliasBean = new TagAliasBean();
                    tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE;
                    // The shared sequence counter is incremented before use so this delete call
                    // gets a new sequence number; the alias is set to null with isAliasAction
                    // true.
                    TagAliasOperatorHelper.sequence++;
                    tagAliasBean.alias = null;
                    tagAliasBean.isAliasAction = true;
                    TagAliasOperatorHelper.getInstance().handleAction(AccountActivity.this, TagAliasOperatorHelper.sequence, tagAliasBean);
                    // Tells other EventBus subscribers that login state changed; this activity
                    // also receives the event, but onPostEvent ignores that message.
                    EventBus.getDefault().post(new PostEvent("updateLoginInfo"));
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {

        }

        @Override
        public void onStart(int what) {

        }

        @Override
        public void onFinish(int what) {

        }
    };



    //获取用户信息
    private HttpListener<JSONObject> GetUserInfoListener = new HttpListener<JSONObject>() {
        // On success 1, each profile field from data is saved unless it reads as the text "null",
        // so an absent value keeps what was stored before. uservalidated is saved unconditionally,
        // then checkStatus redraws the views. success -1 shows a not-logged-in toast and 0 shows
        // the server's message.
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject result = response.get();
            // A missing key throws JSONException, which is only printed, so the views keep their
            // previous content.
            try {
                int success = result.getInt("success");
                String message = result.getString("message");
                if(success==1){
                    JSONObject  data = result.getJSONObject("data");
                    String user_name = data.getString("user_name");
                    String user_phone = data.getString("user_phone");
                    int user_validated = data.getInt("user_validated");
                    String user_truename = data.getString("user_truename");
                    String user_nickname = data.getString("user_nickname");
                    String user_ico = data.getString("user_ico");
                    String user_sex = data.getString("user_sex");
                    if(!user_name.equals("null")){
                        UserPreference.getInstance().putString("username",user_name);
                    }
                    if(!user_phone.equals("null")){
                        UserPreference.getInstance().putString("userphone",user_phone);
                    }
                    UserPreference.getInstance().putInt("uservalidated",user_validated);
                    if(!user_truename.equals("null")){
                        UserPreference.getInstance().putString("usertruename",user_truename);
                    }
                    if(!user_nickname.equals("null")){
                        UserPreference.getInstance().putString("usernickname",user_nickname);
                    }
                    if(!user_ico.equals("null")){
                        UserPreference.getInstance().putString("userico",user_ico);
                    }
                    if(!user_sex.equals("null")){
                        UserPreference.getInstance().putString("usersex",user_sex);
                    }
                    checkStatus();
                }
                if(success==-1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                if(success==0){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {

        }

        @Override
        public void onStart(int what) {

        }

        @Override
        public void onFinish(int what) {

        }
    };

    /**
     * 获取用户信息
     */
    private void GetUserInfo() {
        // Uses CacheMode.DEFAULT, unlike the other requests here, which are network-only; the
        // reply goes to GetUserInfoListener.
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_GETUSERINFO, RequestMethod.POST);
        request.setCacheMode(CacheMode.DEFAULT);
        request(0,request,GetUserInfoListener,false,false);
    }

    private HttpListener<JSONObject> SetUserInfoListener = new HttpListener<JSONObject>() {
        // Only success 1 causes a refresh, done by requesting the profile again; other codes and
        // failures leave the views unchanged.
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject result = response.get();
            try {
                int success = result.getInt("success");
                    if(success==1) {
                        //刷新用户信息
                        GetUserInfo();
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {

        }

        @Override
        public void onStart(int what) {

        }

        @Override
        public void onFinish(int what) {

        }
    };
    /**
     * 用户信息修改
     */
    private void SetUserInfo(String user_nickname,int user_sex){
        // Always posts both fields; for example, choosing 女 while the nickname is "abc" sends
        // user_nickname abc and user_sex 1.
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_SETUSERINFO, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request.add("user_nickname",user_nickname);
        request.add("user_sex",user_sex);
        request(0,request,SetUserInfoListener,false,false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only gallery results with data are handled; a cancelled picker returns no data and is
        // ignored. Just the first selected item is used, and only when the picker produced a
        // compressed file, whose path becomes both the upload source and the temp file to delete
        // later.
        if (data != null && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if(selectList.get(0).isCompressed()){
                ImageItem PicItem = new ImageItem();
                PicItem.setPath(GlobalTempAvatar=selectList.get(0).getCompressPath());
                ObjectImageList.clear();
                ObjectImageList.add(PicItem);
                // The wait dialog stays up until the cloud reply fails or the server save
                // finishes; each of those paths dismisses it.
                WaitDialog.show(AccountActivity.this, "头像上传中").setTheme(DialogSettings.THEME.DARK);
                //上传头像
                PhotoUpload();
            }

        }
    }

    /**
     * Handles "uploadAvatarPicSuccess" by redrawing from preferences and deleting the local temp
     * file; all other messages fall through the switch unhandled.
     */
    @Subscribe
    public void onPostEvent(PostEvent post) {
        String msg = post.getMsg();
        switch (msg) {
            case "uploadAvatarPicSuccess":
                //刷新用户信息
                checkStatus();
                //删除本地文件
                if(!GlobalTempAvatar.equals("")){
                    FileUtil.deleteFile(GlobalTempAvatar);
                }
                break;
        }
    }

    /**
     * 上传图片到又拍云
     */
    private void PhotoUpload(){
        // Resets the progress list to one waiting row at position 0 and binds a new adapter, so
        // repeated uploads do not pile up rows.
        uploadFiles = new ArrayList<>();
        uploadFiles.add(new LoadFile(R.string.upload_file_status_wait,0));
        mUploadFileAdapter = new LoadFileAdapter(uploadFiles);
        uploadRecyclerView.setAdapter(mUploadFileAdapter);
        //上传又拍云
        String url = "http://v0.api.upyun.com/demo-bucket?";
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);

        // The image is decoded from the compressed file with 640 and 640 passed as the size
        // arguments.
        Bitmap bitmap = BitmapUtil.getBitmapFromFile(ObjectImageList.get(0).path, 640, 640);
        // The save key combines user id, current milliseconds and the lowercased extension. For
        // example, user 42 with a .PNG file gives /user_img/42/avatar/avatar_<millis>.png, so each
        // upload gets a new name.
        String savepath ="/user_img/"+userId+"/avatar/avatar_"+new Date().getTime()+"."+ GetExtensionNameUtils.getExtensionName(ObjectImageList.get(0).path).toLowerCase();
        //组合policy
        String policys="{\"bucket\":\"demo-bucket\",\"expiration\":"+(new Date().getTime()/1000+20)+",\"save-key\":\""+savepath+"\",\"detect-image-meta\":\"true\"}";
        //将policy进行base64转码
        String policy = Base64.encodeToString(policys.getBytes(),false);
        //拼装signature需要的格式
        String types = policy+"&UPYUN_FORM_API_SECRET";
        //将拼装好的字符串进行md5转换
        String signature = MD5.getMD5(types);
        // The form carries a Base64 policy naming the bucket, the save key and an expiry twenty
        // seconds ahead; for example, getTime 5,000,000 ms gives 5000 + 20 = 5020 seconds. It also
        // carries a signature, which is the MD5 of that policy joined by an ampersand to a fixed
        // string.
        request.add("name", "file");
        request.add("policy", policy);
        request.add("signature", signature);
        // The MIME type defaults to image/jpeg, and only a png extension changes it, so other
        // extensions such as gif are still sent as image/jpeg.
        String minetype = "image/jpeg";
        switch (GetExtensionNameUtils.getExtensionName(ObjectImageList.get(0).path).toLowerCase()) {
            case "jpg":
                minetype = "image/jpeg";
                break;
            case "png":
                minetype = "image/png";
                break;
        }
        BitmapBinary bitmapBinary = new BitmapBinary(bitmap, ObjectImageList.get(0).path, minetype);
        // Upload progress for this file is reported to mOnUploadListener with what set to 1.
        bitmapBinary .setUploadListener(1, mOnUploadListener);
        request.add("file", bitmapBinary);
        // The cloud reply is a plain string parsed as JSON. Code 200 builds the full avatar
        // address from a fixed host prefix plus the returned url, keeps it in pendingUserIco and
        // passes it to UploadToStorage. Any other code, a parse error or a failed request
        // dismisses the wait dialog and shows a message.
        request(0, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                      JSONObject result = new JSONObject(response.get());
                      int code = result.getInt("code");
                      if(code==200){
                          JSONObject postdata = new JSONObject();
                          postdata.put("user_ico", "http://cloudfile.example"+result.getString("url"));
                          pendingUserIco = "http://cloudfile.example"+result.getString("url");
                          UploadToStorage(postdata);
                      }else{
                          WaitDialog.dismiss();
                          showMessageDialog("传图失败",result.getString("message"));
                      }
                } catch (JSONException e) {
                    e.printStackTrace();
                    WaitDialog.dismiss();
                    showMessageDialog("传图失败", e.getMessage());
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                WaitDialog.dismiss();
                showMessageDialog(R.string.request_succeed, response.getException().getMessage());
            }

            @Override
            public void onStart(int what) {

            }

            @Override
            public void onFinish(int what) {

            }
        }, false, false);
    }


    /**
     * Every upload callback only asks the adapter to redraw the row whose index arrives as what.
     */
    private OnUploadListener mOnUploadListener=new OnUploadListener() {
        @Override
        public void onStart(int what) {
            mUploadFileAdapter.notifyItemChanged(what);
        }

        @Override
        public void onCancel(int what) {
            mUploadFileAdapter.notifyItemChanged(what);
        }

        @Override
        public void onProgress(int what, int progress) {
            mUploadFileAdapter.notifyItemChanged(what);
        }

        @Override
        public void onFinish(int what) {
            mUploadFileAdapter.notifyItemChanged(what);
        }

        @Override
        public void onError(int what, Exception exception) {
            mUploadFileAdapter.notifyItemChanged(what);
        }
    };

    /**
     * 头像上传到后台数据库
     */
    private void UploadToStorage( JSONObject postdata ){
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_AVATARUPLOAD, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // Every key in postdata is copied into the form as a string; if reading a value fails, the
        // loop stops there but the request is still sent with the fields added so far.
        Iterator iterator = postdata.keys();
        try {
        while (iterator.hasNext()) {
            // 获得key
            String key = (String) iterator.next();
            //jsonobject的get方法
            String value = postdata.getString(key);
            request.add(key,value);
        }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent with what 1, and the reply goes to objectListener.
        request(1,request,objectListener,false,false);
    }

    private HttpListener<JSONObject> objectListener = new HttpListener<JSONObject>() {
        // On success 1 the wait dialog closes, the new address is stored in userico, the views are
        // redrawn, the temp file is deleted and the activity finishes. Codes -1 and 0 also delete
        // the temp file and show a toast, leaving the stored avatar unchanged.
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject result = response.get();
            try {
                int success = result.getInt("success");
                String message = result.getString("message");
                if(success==1){
                    WaitDialog.dismiss();
                    UserPreference.getInstance().putString("userico", pendingUserIco);
                    //刷新用户信息
                    checkStatus();
                    //删除本地文件
                    if(!GlobalTempAvatar.equals("")){
                        FileUtil.deleteFile(GlobalTempAvatar);
                    }
                    finish();
                }
                if(success==-1){
                    //删除本地文件
                    if(!GlobalTempAvatar.equals("")){
                        FileUtil.deleteFile(GlobalTempAvatar);
                    }
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                if(success==0){
                    //删除本地文件
                    if(!GlobalTempAvatar.equals("")){
                        FileUtil.deleteFile(GlobalTempAvatar);
                    }
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {

        }

        @Override
        public void onStart(int what) {

        }

        @Override
        public void onFinish(int what) {
            // Closes the wait dialog when the request finishes, whatever code the server returned.
            WaitDialog.dismiss();
        }
    };


    @Override
    protected void onDestroy() {
        // Unregisters the subscriber registered in onActivityCreate so EventBus keeps no reference
        // to the destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
