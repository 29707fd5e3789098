/*
 * Shows bottom pop-up sheets built on BottomPopUpWindow. There are two kinds: a QR-code share
 * sheet and a publishing menu. createProjectShareQrCodePopup and createMyQrCodePopup each build a
 * text payload and call initPopupFromBottomToTop, which generates the QR image file, shows it and
 * wires the cancel, save and share buttons. Only after that do the callers fill the title and
 * description views, because those fields are assigned inside it. createMyBottonPopup builds the
 * menu, and its entries go to the shared clickListener, which starts publishing pages after delays
 * and limit checks. SaveBitmapFromView and saveBitmap export the drawn QR view as a JPEG into the
 * gallery.
 */
package com.dranono.android.kunappcollect.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.PubActivitiyPageActivity;
import com.dranono.android.kunappcollect.PubAffairMediaActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.ui.view.BottomPopUpWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

//自底部向上弹出的菜单
public class CreatePopupFromBottomToTop extends PopupWindow{
    /**
     * Host activity; it is used for resources, the content resolver, broadcasts and starting
     * pages.
     */
    private Activity activity;
    /**
     * Recreated by every create method, so it always refers to the most recently built sheet.
     */
    private BottomPopUpWindow mBottomPopupWindow;
    private View cancelBtn;
    private ImageView iv_qr_code;
    private ProgressWheel progressWheel;
    private TextView title,desc,savaToAblum;
    /**
     * resourceId is the layout handed to BottomPopUpWindow. isSpecial selects the menu entries: 0
     * shows only the record entry, 1 shows only the picture, video and activity entries, and any
     * other value shows all four.
     */
    private int resourceId,isSpecial;
    /**
     * Anchor view passed to showPopupWindow whenever a sheet is shown.
     */
    private View view;

    /**
     * Only stores its arguments; no window exists until one of the create methods runs.
     */
    public CreatePopupFromBottomToTop(Activity activity, int resourceId, boolean isNeedAnimFade, View view, int isSpecial) {
        this.activity = activity;
        this.resourceId = resourceId;
        this.view = view;
        this.isSpecial = isSpecial;
    }

    //1.1创建底部弹出窗口
    private void initPopupFromBottomToTop(final Bitmap defaultLogo,final String fileName,final String path,final String content) {
        // Each call builds a new sheet and rebinds the view fields to it, so any setText done
        // later by the callers lands on this instance.
        mBottomPopupWindow = new BottomPopUpWindow(activity, resourceId, true);
        cancelBtn = mBottomPopupWindow.getPopContentView().findViewById(R.id.cancel);
        iv_qr_code = mBottomPopupWindow.getPopContentView().findViewById(R.id.iv_qr_code);
        progressWheel = mBottomPopupWindow.getPopContentView().findViewById(R.id.rcv_load);
        title = mBottomPopupWindow.getPopContentView().findViewById(R.id.title);
        desc = mBottomPopupWindow.getPopContentView().findViewById(R.id.founder);
        savaToAblum = mBottomPopupWindow.getPopContentView().findViewById(R.id.savaToAblum);
        // The QR image is shown, and the progress wheel hidden, only when the directory is ready
        // and the 600x600 image with the centred logo was written to path+fileName+".jpg". On
        // either failure the wheel stays visible and the image view keeps its initial state.
        if (FileUtil.initDirectory(path)){
            if (ZXingUtils.createQRImage(content, 600, 600,defaultLogo,path+fileName+".jpg")){
                iv_qr_code.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                // Both Glide caches are skipped, so a file rewritten under the same name is read
                // again from disk rather than served from cache.
                GlideApp.with(iv_qr_code.getContext()).load(path+fileName+".jpg").fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(iv_qr_code);
            }
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomPopupWindow.showPopupWindow(activity,view);
            }
        });

        savaToAblum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves whatever iv_qr_code currently draws, not the generated file, and shows a
                // success or failure toast based on the boolean result.
                if (SaveBitmapFromView(iv_qr_code)) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"保存成功");
                } else {
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"保存失败");
                }
            }
        });

        // The share entries are wired to the same clickListener as the publishing menu.
        View wechatView = mBottomPopupWindow.getPopContentView().findViewById(R.id.WEIXIN);
        View sinaView = mBottomPopupWindow.getPopContentView().findViewById(R.id.SINA);
        View qqView = mBottomPopupWindow.getPopContentView().findViewById(R.id.QQ);
        View moreShareView = mBottomPopupWindow.getPopContentView().findViewById(R.id.MoreShare);

        wechatView.setOnClickListener(clickListener);
        sinaView.setOnClickListener(clickListener);
        qqView.setOnClickListener(clickListener);
        moreShareView.setOnClickListener(clickListener);
    }

    //1.2创建LOGO放置在二维码中央
    public void createProjectShareQrCodePopup(Map<String, Object> objectMap, int resid, String fileName,String path) {

        String subtitle = "";
        // A unit line is appended only when "Unit" is present and non-empty. For example, Unit "X"
        // gives "\n来自  X".
        if (objectMap.get("Unit")==null||Objects.equals(objectMap.get("Unit"),"")){
            subtitle = "";
        }else {
            subtitle = "\n来自  "+objectMap.get("Unit");
        }

        String AMapLatLngString = "";
        String proj_firstlat=(String)objectMap.get("proj_firstlat");
        // requireNonNull throws if "proj_firstlat" is missing, and parseDouble throws if it is not
        // numeric. A latitude of zero leaves the coordinate part empty; otherwise first point,
        // last point and width are joined with "@%@", e.g. "25.1,102.7@%@25.2,102.8@%@10".
        if (Double.parseDouble(Objects.requireNonNull(proj_firstlat))!=0.000d){
            AMapLatLngString = objectMap.get("proj_firstlat")+","+objectMap.get("proj_firstlon")+"@%@"+objectMap.get("proj_lastlat")+","+objectMap.get("proj_lastlon")+"@%@"+objectMap.get("proj_width");
        }
        // The map must hold an Integer under "type"; a missing value fails on unboxing.
        int type  =  (Integer)objectMap.get("type");
        // Uses only the part of "Founder" before the first "@%@". "addtime" is a string of
        // seconds, multiplied by 1000 to get milliseconds; for example "120" becomes 120000.
        globalSharebtitString = "【"+objectMap.get("title")+"】"+((String) Objects.requireNonNull(objectMap.get("Founder"))).split("@%@")[0]+"  创建于  "+DateUtil.getMinute(Long.parseLong((String) Objects.requireNonNull(objectMap.get("addtime")))*1000);

        //同步标识、标题、创建者、单位、typeFlag、tpl标志、经纬度总数据
        String content = objectMap.get("syncId")+"@|@"+objectMap.get("title")+"@|@"+objectMap.get("Founder")+"@|@"+objectMap.get("Unit")+"@|@"+type+"@|@"+objectMap.get("tplId")+"@|@"+objectMap.get("tplName")+"@|@"+AMapLatLngString;
        // The drawable resid becomes the centre logo. This call must precede the setText calls
        // below, since it is what assigns title and desc.
        initPopupFromBottomToTop(BitmapUtil.getBitmapFromDrawable(activity.getResources().getDrawable(resid)),fileName,path,content);
        title.setText((String) objectMap.get("title"));
        desc.setText(Objects.requireNonNull(((String) Objects.requireNonNull(objectMap.get("Founder"))).split("@%@"))[0]+subtitle+"\n创建于   "+DateUtil.getMinute(Long.parseLong((String) Objects.requireNonNull(objectMap.get("addtime")))*1000));
        mBottomPopupWindow.showPopupWindow(activity,view);
    }

    /**
     * The view parameter is rendered into the logo bitmap, while the sheet itself is anchored on
     * the field this.view. The payload is just UID and title joined by "@|@".
     */
    public void createMyQrCodePopup(String UID, String title, String UnitORNickName, View view, String fileName, String path) {
        globalSharebtitString = "";
        String content = UID+"@|@"+title;
        initPopupFromBottomToTop(BitmapUtil.getBitmapFromView(view),fileName,path,content);
        this.title.setText(title);
        desc.setText("认证用户\n来自   "+UnitORNickName);
        mBottomPopupWindow.showPopupWindow(activity,this.view);
    }

    ///////////////////////////////////////////////////////////////////////
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every case dismisses the sheet first. The next page then opens 150 ms later through
            // a Handler tied to the calling thread's Looper.
            switch (view.getId()){
                case R.id.recordnav:mBottomPopupWindow.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SyncUtil.getInstance(activity).openQuikRecordPage(activity,null,0,false);
                        }
                    },150);
                    break;
                case R.id.actnav:mBottomPopupWindow.dismiss();
                    //判断用户是否为认证用户，认证用户才能发布活动
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the preference at run time, after the delay; only the value 1
                            // lets the activity page open.
                            if (UserPreference.getInstance().getInt("uservalidated",0)==1){
                                Intent addaff = new Intent(activity, PubActivitiyPageActivity.class);
                                addaff.putExtra("mode",  config.ADDNEW_MODE);
                                activity.startActivity(addaff);
                            }else {
                                ToastUtil.getShortToastByString(Myapplication.getContext(),"活动只有认证用户才能发布");
                            }
                        }
                    },150);
                    break;
                case R.id.picnav:mBottomPopupWindow.dismiss();
                    // The daily limit is checked right away, before the delay, so a refusal toast
                    // appears without waiting.
                    if (checkCanPubAffair()){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent addPicAffair = new Intent(activity, PubAffairMediaActivity.class);
                                addPicAffair.putExtra("mode",  "pic");
                                activity.startActivity(addPicAffair);
                            }
                        },150);
                    }else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(),"每人每天只能发布5篇动态");
                    }
                    break;
                case R.id.videonav:mBottomPopupWindow.dismiss();
                    if (checkCanPubAffair()){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                 Intent addVideoAffair = new Intent(activity, PubAffairMediaActivity.class);
                                 addVideoAffair.putExtra("mode",  "video");
                                 activity.startActivity(addVideoAffair);
                            }
                        },150);
                    }else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(),"每人每天只能发布5篇动态");
                    }
                    break;
                default:break;
            }
        }
    };

    public void createMyBottonPopup() {
        mBottomPopupWindow = new BottomPopUpWindow(activity, resourceId, true);
        View mRecPhotograph = mBottomPopupWindow.getPopContentView().findViewById(R.id.picnav);
        View mRecAddVideo = mBottomPopupWindow.getPopContentView().findViewById(R.id.videonav);
        View mRecView = mBottomPopupWindow.getPopContentView().findViewById(R.id.actnav);
        View recordnav = mBottomPopupWindow.getPopContentView().findViewById(R.id.recordnav);

        mRecPhotograph.setOnClickListener(clickListener);
        mRecAddVideo.setOnClickListener(clickListener);
        mRecView.setOnClickListener(clickListener);
        recordnav.setOnClickListener(clickListener);
        // With isSpecial as in the field note: for example, 0 shows only recordnav.
        if (isSpecial == 0){
            mRecPhotograph.setVisibility(View.GONE);
            mRecAddVideo.setVisibility(View.GONE);
            mRecView.setVisibility(View.GONE);
            recordnav.setVisibility(View.VISIBLE);
        }else if (isSpecial==1){
            mRecPhotograph.setVisibility(View.VISIBLE);
            mRecAddVideo.setVisibility(View.VISIBLE);
            mRecView.setVisibility(View.VISIBLE);
            recordnav.setVisibility(View.GONE);
        }else {
            mRecPhotograph.setVisibility(View.VISIBLE);
            mRecAddVideo.setVisibility(View.VISIBLE);
            mRecView.setVisibility(View.VISIBLE);
            recordnav.setVisibility(View.VISIBLE);
        }
        mBottomPopupWindow.showPopupWindow(activity,view);
    }

    /**
     * Counts rows in the "affair" table whose addtime, taken as Unix seconds, falls on the current
     * day. SQLite evaluates both 'unixepoch' and date('now') in UTC, so "today" is a UTC day. A
     * count of 4 returns true and 5 returns false.
     */
    public boolean checkCanPubAffair(){
        CommonDbAdapter dbAdapter = new CommonDbAdapter(activity,"affair");
        String sql = "select count(*) from affair where date(datetime(addtime , 'unixepoch')) = date('now')";
        int count =  dbAdapter.getCountBySql(sql);
        Log.d("PPPPPPPPPPp", "checkCanPubAffair: "+count);
        return count < 5;
    }
    private String globalSharebtitString;
    /**
     * The view must already be laid out with non-zero size, or Bitmap.createBitmap throws. It is
     * re-laid out at its current size and drawn onto a fresh ARGB canvas.
     */
    public boolean SaveBitmapFromView(View view) {
        int w = view.getWidth();
        int h = view.getHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        view.layout(0, 0, w, h);
        view.draw(c);
        // 保存bitmap对象的方法
        Matrix m = new Matrix();
        // x轴、y轴均按1倍缩放
        m.postScale(1 , 1);
        // 然后通过createBitmap方法将刚才改变的大小后的新图片重新获取到
        bmp = Bitmap.createBitmap(bmp, 0, 0,
                bmp.getWidth(), bmp.getHeight(), m, true);
        // 准备要保存的文件名
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name is a timestamp to the second, so two saves within the same second get the same
        // name, and saveBitmap then deletes the earlier file.
        Date curDate = new Date(System.currentTimeMillis());
        String fileName = formatter.format(curDate) + ".JPEG";
        return saveBitmap(bmp, fileName);

    }

    /**
     * Writes under the external storage DCIM folder, or its Camera subfolder on one device brand.
     * It returns false only when opening or writing the stream throws, and true in every other
     * case.
     */
    public boolean saveBitmap(Bitmap bmp, String pictureName) {
        // 小米手机保存到相机目录
        String filePath = "";
        if (Build.BRAND.equals("Xiaomi")) {
            filePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + pictureName;
        } else {
            filePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + pictureName;
        }
        File file = new File(filePath);
        // Any file with the same name is removed first, so the stream writes a fresh file.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The stream is flushed, and the image added to MediaStore, only when JPEG
            // compression at quality 90 reports success. The stream is always closed.
            if (bmp.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                out.flush();
                out.close();
                // Registers the written file with MediaStore, using the picture name as its title.
                MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), pictureName, null);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // 表示扫描文件
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath));
        activity.sendBroadcast(intent);
        return true;
    }


}
