/*
 * Lets the user attach media of a single kind (photos, videos or audio, chosen by the "mType"
 * extra) to a project, pick an identification for it, and save the result. intView reads the
 * launch extras, optionally loads bound categories from the project template, builds only the
 * media module that matches mType plus the identity and project-chooser modules, and preselects
 * the project. Camera and picker results come back through onActivityResult and are appended to
 * the matching selection list; videos are compressed and audio is converted to MP3 in the
 * background, and the finished item replaces its list entry. Child views talk back through
 * EventBus events handled in onPostEvent, which is registered on create and unregistered on
 * destroy. checkPub serializes the list for mType, hands it to SyncUtil and closes the page.
 */
package com.dranono.android.kunappcollect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.WaitDialog;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.entity.TplProjectArticle;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.helper.AsyncCompressResult;
import com.dranono.android.kunappcollect.model.AudioItem;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.model.VideoItem;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.record.ProjectTplDbAdapter;
import com.dranono.android.kunappcollect.record.SpeciesAdapter;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.ui.view.RecordAddToProjectModView;
import com.dranono.android.kunappcollect.ui.view.RecordAudioModView;
import com.dranono.android.kunappcollect.ui.view.RecordIdentityViewModView;
import com.dranono.android.kunappcollect.ui.view.RecordPhotosModView;
import com.dranono.android.kunappcollect.ui.view.RecordVideoModView;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加素材至项目
 * 此页面只允许添加单一类型的素材 图片 、视频、 音频 。
 */
public class AddMediasToProjectActivity extends CommonActivity {
    // 修改前一页面鉴定等级成功后的回传  标识
    public static final int IDENTIFY = 12111;
    //照片预览标记
    public static final int REQUEST_CODE_PREVIEW = 101;

    /**
     * Stays -1 when the launch intent has no "mProjectId" extra; -1 skips both the template lookup
     * and the project preselection in intView.
     */
    private int mProjectId;
    private String mProjectTitle;
    /**
     * Compared against the literal strings "图片", "视频" and "音频". It decides which media module is
     * built and which list checkPub saves. intView calls equals on it, so the extra must be
     * present.
     */
    private String mType;
    /**
     * Read from the "mTplId" extra and used only to look up the template when a project id was
     * passed.
     */
    private int TplId;

    /**
     * Upper bound checked by the camera button before opening the camera.
     */
    private int maxImgCount = 30;//图片的最大数量
    private CustomToolbarView Ctoolbar;
    private View AddPhotos;

    private ViewGroup viewTopRoot;
    private RecordIdentityViewModView recordIdentityViewModView;
    private RecordAddToProjectModView recordAddToProjectModView;
    private RecordVideoModView recordVideoModView;
    private RecordPhotosModView recordPhotosModView;
    private RecordAudioModView recordAudioModView;
    /**
     * Stays null when no project id was given, and is passed as-is to the identity module.
     */
    private String BindCateList;
    /**
     * Only the list matching mType gets filled. Positions in these lists are the indexes that
     * delete events and the async compress and convert callbacks use.
     */
    private ArrayList<ImageItem> selImageList =new ArrayList<>(); //当前选择的所有图片
    private ArrayList<VideoItem> selVideoList =new ArrayList<>(); //当前选择的所有视频
    private ArrayList<AudioItem> selAudioList =new ArrayList<>(); //当前选择的所有音频

    /**
     * Replaced wholesale by automatic recognition results or by a local keyword search. Each map
     * is read for "sLabel", "sLatin" and "dProb", and chooseRecognizeItem indexes into it.
     */
    private List<Map<String,Object>> recognizeBeanList =new ArrayList<>();  // 自动识别 返回的拉丁属种名列表
    /**
     * Raw recognition payload from the RecognizePicListSuccess event, kept together with the list
     * derived from it.
     */
    private JSONArray vRetrievalInfo = new JSONArray(); //自动识别出图片的识别信息
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_photos_to_project);
        // Registration must happen before child views post events. It is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        intView();
    }

    private void intView() {
        Intent intent=getIntent();
        if(intent!=null){
            mProjectId=intent.getIntExtra("mProjectId",-1);
            mProjectTitle=intent.getStringExtra("mProjectTitle");
            TplId= intent.getIntExtra("mTplId",-1);
            mType= intent.getStringExtra("mType");
        }
        Ctoolbar = findViewById(R.id.Ctoolbar);
        // Title is built from mType; for example "视频" gives "添加视频到项目".
        initCustomToolbarNav(Ctoolbar,"添加"+mType+"到项目");
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }

            @Override
            public void onRight1Click() {
            }

            @Override
            public void onRight2Click() {
                // The second right toolbar button is the save action.
                checkPub();
            }
        });
        AddPhotos=findViewById(R.id.AddPhotos);
        viewTopRoot= findViewById(R.id.viewTopRoot);

        // The template is opened, queried and closed before its bound categories are read, so the
        // adapter is never left open.
        if(mProjectId!=-1){  //从项目文章添加入口进
            ProjectTplDbAdapter projectTplDbAdapter = new ProjectTplDbAdapter(this);
            projectTplDbAdapter.open();
            TplProjectArticle mTpl = projectTplDbAdapter.queryRecordById(TplId);
            projectTplDbAdapter.close();
            BindCateList=mTpl.getBind_cate();
        }

        // 识别标题
        recordIdentityViewModView =new RecordIdentityViewModView(AddMediasToProjectActivity.this, "", "",0, 0,  BindCateList);
        //项目选择
        recordAddToProjectModView=new RecordAddToProjectModView(AddMediasToProjectActivity.this);

        // 图片
        if (mType.equals("图片")) {
            // 图片添加项
            recordPhotosModView =new RecordPhotosModView(AddMediasToProjectActivity.this,5,20);
            // Only the module for mType is created and attached, so the other two media module
            // fields stay null. Some handlers below guard against that with null checks.
            viewTopRoot.addView(recordPhotosModView);
        }
        // 视频
        if (mType.equals("视频")) {
            // 视频添加项
            recordVideoModView =new RecordVideoModView(AddMediasToProjectActivity.this,5,3);
            viewTopRoot.addView(recordVideoModView);
        }
        // 音频
        if (mType.equals("音频")) {
            // 音频添加项
            recordAudioModView=new RecordAudioModView(AddMediasToProjectActivity.this,5,3);
            viewTopRoot.addView(recordAudioModView);
        }
        // Order of addView sets the vertical order: media module first, then identity, then
        // project chooser.
        viewTopRoot.addView(recordIdentityViewModView); //识别
        viewTopRoot.addView(recordAddToProjectModView); //添加项目


        // Layout 1 is the idle identity state. Layout 0 is the recognition-loading state that is
        // set just before startRecognize.
        recordIdentityViewModView.changeLayout(1); //默认显示简介或添加图片


        // Preselects the launching project using the same {"title","id"} shape that the
        // saveChooseProjectId event delivers.
        if(mProjectId!=-1){
            //默认将项目加入到 recordAddToProjectModView中
            JSONObject data = new JSONObject();
            // Only JSONObject.put can fail here, and in that case no project is preselected.
            try {
                data.put("title",mProjectTitle);
                data.put("id",mProjectId);
                recordAddToProjectModView.saveChooseProjectId(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The AddPhotos button only launches the camera for images, whatever mType is.
        AddPhotos.setOnClickListener(clickListener);

    }

    //将当前素材保存到 项目中
    public void checkPub(){
       // && binds tighter than ||, so saving stops when no project is chosen or when all three
       // lists are empty. For example, with a project chosen and one photo selected, execution
       // continues.
       if((recordAddToProjectModView.getChooseProjectId() == null) || selImageList.size() <= 0 && selVideoList.size() <= 0 && selAudioList.size() <= 0){
            ToastUtil.getShortToastByString(Myapplication.getContext(), "请先添加素材");
            return;
        }
        // The null case was rejected above, because unboxing a null reference to int would throw.
        int chooseProjectId =(int)recordAddToProjectModView.getChooseProjectId();
        // 鉴定
        String identJson = "";
        String finalValue = "";

        if(recordIdentityViewModView!=null){
            // identJson is the identity module's raw value, and finalValue is the display text
            // that CommonUtils derives from it. Both stay "" when the module is absent.
            identJson = recordIdentityViewModView.getValue();
            finalValue = CommonUtils.getPostidentifyText(identJson); //识别文本
        }
        // 照片
        String mPictures = "";
        // Raw list for the media kind matching mType. It stays null and mPictures stays "" if
        // mType matches none of the three.
        ArrayList mediaList =null;
        if (mType.equals("图片")) {
            mPictures = DataUtil.getPicsString(selImageList);
            mediaList=selImageList;
        }

        // 视频
        if (mType.equals("视频")) {
            mPictures = DataUtil.getVideoString(selVideoList);
            mediaList=selVideoList;
        }
        // 音频
        if (mType.equals("音频")) {
            mPictures = DataUtil.getAudioString(selAudioList);
            mediaList=selAudioList;
        }
        // 保存
        SyncUtil.getInstance(AddMediasToProjectActivity.this).saveProjectMedias(AddMediasToProjectActivity.this,mPictures,mediaList,mType,chooseProjectId,identJson,finalValue);
        // The page closes right after the save request is handed over, so the selection lists are
        // not reused.
        finish();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.AddPhotos://自定义样式的拍照动作（系统拍照）
                    // At exactly maxImgCount (30) photos a toast is shown instead of opening the
                    // camera.
                    if(selImageList.size()==maxImgCount){
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "照片上限是（" +maxImgCount+"）张哦");
                    }else {
                        // Opens the system camera for a still image and writes into the given
                        // output path. Request code 909 routes the result back to the photo branch
                        // of onActivityResult.
                        PictureSelector.create(AddMediasToProjectActivity.this)
                                .openCamera(PictureMimeType.ofImage())
                                .setOutputCameraPath("/biotracks/images")
                                .forResult(909);
                    }
                    break;
            } } };

    //处理 拍照 等结果数据
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<LocalMedia> result=null;
        // Results are parsed only when data exists and the result is RESULT_OK. Otherwise the
        // media lists are left untouched.
        if (data != null && resultCode == Activity.RESULT_OK) {
            result = PictureSelector.obtainMultipleResult(data);
            switch (requestCode) {
                // CHOOSE_REQUEST and 909 are both handled as photo results.
                case PictureConfig.CHOOSE_REQUEST:
                // The current list size is passed before the new photos are added, so the handler
                // can tell whether this is the first addition.
                case 909: {//单项 拍照回来
                    ArrayList<ImageItem> pic = DataUtil.parseLocalMediaImageItems(result);
                    takeAndChoosePhotosEvent(pic,selImageList.size());
                } break;
                // Request code 9987 carries video results and 9988 carries audio results; each is
                // parsed into its item type before handling.
                case 9987: {//单项 拍视频回来
                    ArrayList<VideoItem> video = DataUtil.parseLocalMediaVideoItems(result);
                    takeAndChooseVideoEvent(video);
                    Log.d("0000000000000000", "CHOOSE_REQUEST_TYPE_VIDEO"+ ": ");
                } break;
                case 9988: {//单项 音频回来
                    ArrayList<AudioItem> audio = DataUtil.parseLocalMediaAudioItems(result);
                    takeAndChooseAudioEvent(audio);
                    Log.d("0000000000000000", "CHOOSE_REQUEST_TYPE_AUDIO"+ ": ");
                } break;
            }
        }else{
            // Cancelled or empty video and audio results are only logged.
            switch (requestCode) {
                case 9987: {//单项 拍视频回来
                   Log.d("1111111111111111", "CHOOSE_REQUEST_TYPE_VIDEO"+ ": ");
                } break;
                case 9988: {//单项 音频回来
                    Log.d("1111111111111111", "CHOOSE_REQUEST_TYPE_AUDIO"+ ": ");
                } break;
            }
        }

        //照片预览拖动后还有删除
        if(resultCode == 1005){
            if (data != null && requestCode==REQUEST_CODE_PREVIEW) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                selImageList.clear();
                selImageList.addAll(images);
                if (recordPhotosModView != null) {
                    if(selImageList.size()>0) {
                        recordPhotosModView.setSelImageList(selImageList);
                    }
                    recordPhotosModView.setSelImageList(selImageList);
                }
            }
        }

        //拍照识别文本确定
        if (resultCode == IDENTIFY) {
            if (data != null) {
                // 自行修改
                String Identstr = data.getStringExtra("identText");
                int Identlevel = data.getIntExtra("identLevel",0);
                String Family_id =data.getStringExtra("Family_id"); //这3个值可能为空
                String Genus_id =data.getStringExtra("Genus_id");
                String Species_id =data.getStringExtra("Species_id");
                String mWhereId ="0";
                if (Identlevel == 3) {
                    mWhereId = Genus_id;
                } else if (Identlevel == 2) {
                    mWhereId = Family_id;
                } else if (Identlevel == 4) {
                    mWhereId = Species_id;
                }
                // An empty candidate list is passed because this identification came from manual
                // editing, not recognition.
                SyncUtil.getInstance(AddMediasToProjectActivity.this).IdentityUpdateMethod(mWhereId, Identlevel, Identstr, new ArrayList<Map<String,Object>>(), recordIdentityViewModView);

            }
        }
    }

    /**  从相册中选择和拍照时，回调的事件 拍照处理 (第一次添加时自动识别第一张)
     */
    private void takeAndChoosePhotosEvent( ArrayList<ImageItem> result, int size) {
        // Photos are handled only when the photo module exists, that is when mType is "图片".
        if (recordPhotosModView != null) {
            if (result != null) {
                //将选中或拍照的图片集更新到数据源，再更新adapter
                selImageList.addAll(result);
                //更新最新选择的图片和数量页面
                if(selImageList.size()>0) {
                    //图片
                    recordPhotosModView.setSelImageList(selImageList);
                    // 若是第一次添加图片，则自动获取属性
                    if(size==0){
                        // Runs 230 ms later on the main thread. It starts recognition only if the
                        // identity value is still "", so an identification the user already
                        // entered is kept.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //拍照第一张 自动识别
                                if(recordIdentityViewModView!=null) {
                                    if(recordIdentityViewModView.getValue().equals("")){
                                        // Switches to the loading layout first. The outcome
                                        // arrives later as a RecognizePicListSuccess or
                                        // RecognizePicListFail event.
                                        recordIdentityViewModView.changeLayout(0);
                                        SyncUtil.getInstance(AddMediasToProjectActivity.this).startRecognize(selImageList.get(0).getPath(),AddMediasToProjectActivity.this,recordIdentityViewModView);
                                    }
                                }
                            }
                        }, 230);
                    }
                }else{
                    //拍照时返回为空
                    if(recordIdentityViewModView!=null) {
                        // An empty camera result puts the identity module back into its idle
                        // layout.
                        recordIdentityViewModView.changeLayout(1);
                    }
                }
            } else {
                //拍照时返回为空
                if(recordIdentityViewModView!=null) {
                    recordIdentityViewModView.changeLayout(1);
                }
            }
        }
    }

    /**  选择或拍摄视频后的回调，压缩视频
     */
    private void takeAndChooseVideoEvent(ArrayList<VideoItem> result) {
        if(result!=null) {
            // Only the first returned video is taken, so the result must hold at least one item.
            VideoItem cameraVideo = result.get(0);
            selVideoList.add(cameraVideo);
            recordVideoModView.setSelList(selVideoList);
            String origin_filePath = cameraVideo.getFilePath();
            //进行压缩
            WaitDialog.show(AddMediasToProjectActivity.this, "视频处理中").setTheme(DialogSettings.THEME.DARK);
            // The index passed is the last position in the module's list, which is where the new
            // video was just appended. With two videos already present, the third is compressed
            // with index 2.
            SyncUtil.getInstance(AddMediasToProjectActivity.this).ComPressVideo(AddMediasToProjectActivity.this,origin_filePath,recordVideoModView.getSelList().size()-1,new AsyncCompressResult<Map<String, Object>>() {
                @Override
                public void returnResult(Map<String, Object> result) {
                    // The compression callback may run off the main thread, so list and view
                    // updates are moved to the UI thread.
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Keys written by ComPressVideo; the int casts unbox, so width, height
                            // and index must be present.
                            int index = (int) result.get("compressVideoIndex");
                            String compressVideoPath = (String) result.get("compressVideoPath");
                            String compressVideoCover = (String) result.get("compressVideoCover");
                            int compressVideoWidth = (int) result.get("compressVideoWidth");
                            int compressVideoHeight = (int) result.get("compressVideoHeight");
                            // 压缩后 重新存储范围
                            VideoItem newVideo = selVideoList.get(index);
                            //覆盖
                            newVideo.setFilePath(compressVideoPath);
                            newVideo.setCover(compressVideoCover);
                            newVideo.setWidth(compressVideoWidth);
                            newVideo.setHeight(compressVideoHeight);
                            // Marks the entry as compressed after its path, cover and size have
                            // been replaced by the compressed output.
                            newVideo.setCompressed(true);
                            selVideoList.set(index, newVideo);
                            recordVideoModView.getSelList();
                            recordVideoModView.setSelList(selVideoList);
                            // Closes the dialog opened before compression started.
                            WaitDialog.dismiss();
                        }
                    });
                }
            });

        }
    }


    /**  选择音频后的回调，转化为mp3文件
     */
    private void takeAndChooseAudioEvent(ArrayList<AudioItem> result) {
        if(result!=null) {
            // Every returned item is appended, but only the first item's file is converted.
            AudioItem cameraAudio = result.get(0);
            selAudioList.addAll(result);
            recordAudioModView.setSelList(selAudioList);
            String filePath = cameraAudio.getFilePath();
            String dirs = config.defaultAudioConverterPath;
            // If the converter directory cannot be prepared, no conversion runs, no dialog is
            // shown and the entry keeps its original path.
            if (FileUtil.initDirectory(dirs)) {
                File converterPath = new File(dirs);
                // The file name is "converter" plus the current milliseconds plus ".mp3", so each
                // conversion gets its own target.
                File converterFile = new File(converterPath, "converter" + System.currentTimeMillis() + ".mp3");
                String newPath = converterFile.getAbsolutePath();
                startConverterMP3(filePath, newPath);
            }
        }
    }


    /**
     * 转化音频文件为mp3格式
     */
    private void startConverterMP3(String oldPath, String newPath) {
        // Every callback path below dismisses this dialog.
        WaitDialog.show(AddMediasToProjectActivity.this, "音频处理中").setTheme(DialogSettings.THEME.DARK);
        // 先复制生成新文件，再从新文件转化为mp3，转换失败时使用复制的新文件
        FileUtil.copy(oldPath, newPath);
        File copyFile = new File(newPath);
        // The converter library must load successfully before convert can be called, so conversion
        // is started inside the load success callback.
        AndroidAudioConverter.load(this, new ILoadCallback() {
            @Override
            public void onSuccess() {
                IConvertCallback callback = new IConvertCallback() {
                    @Override
                    public void onSuccess(File convertedFile) {
                        //覆盖
                        AudioItem newAudio = selAudioList.get(recordAudioModView.getSelList().size()-1);
                        newAudio.setFilePath(convertedFile.getAbsolutePath());
                        selAudioList.set(recordAudioModView.getSelList().size()-1, newAudio);
                        recordAudioModView.setSelList(selAudioList);
                        WaitDialog.dismiss();
                    }
                    @Override
                    public void onFailure(Exception error) {
                        //覆盖
                        AudioItem newAudio = selAudioList.get(recordAudioModView.getSelList().size()-1);
                        // On conversion failure, the copied file at newPath replaces the original
                        // path.
                        newAudio.setFilePath(newPath);
                        selAudioList.set(recordAudioModView.getSelList().size()-1, newAudio);
                        recordAudioModView.setSelList(selAudioList);
                        WaitDialog.dismiss();
                    }
                };
                AndroidAudioConverter.with(AddMediasToProjectActivity.this)
                        // Your current audio file
                        .setFile(copyFile)
                        // Your desired audio format
                        .setFormat(AudioFormat.MP3)
                        // An callback to know when conversion is finished
                        .setCallback(callback)
                        // Start conversion
                        .convert();

            }

            @Override
            public void onFailure(Exception error) {
                // FFmpeg is not supported by device
                error.printStackTrace();
                // If the converter cannot load, the dialog closes and the entry keeps its original
                // path.
                WaitDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Cancels requests tagged with this activity and any pending recognition upload, so no
        // response arrives after the page is gone.
        RxNoHttpUtils.cancel(this);//需要传递的也是Tag
        RxNoHttpUtils.cancel(Integer.valueOf(config.UPLOADPIC_TO_RECOGNIZE));
    }

    //EventBus 监听
    @Subscribe
    public void onPostEvent(PostEvent postEvent){
        JSONObject jObject;
        int pos = 0;
        String ids;
        String str;
        String asSciName="";
        // Dispatches on the event's message string. Messages not listed here are ignored.
        switch (postEvent.getMsg()){
            case "saveChooseProjectId": //获取到接受添加到项目的项目id
                jObject = postEvent.getJsonObject();
                recordAddToProjectModView.saveChooseProjectId(jObject);
                break;
            case "delToUpdateAudios": //   从音频中删一条
                // The event value is the list position. The audio file is deleted from disk before
                // its entry is removed.
                pos =Integer.parseInt(postEvent.getValue());
                FileUtil.deleteFile(selAudioList.get(pos).filePath);
                selAudioList.remove(pos);
                if(recordAudioModView!=null){
                    recordAudioModView.setSelList(selAudioList);
                }
                break;
            case "delToUpdatePhotos":
                pos =Integer.parseInt(postEvent.getValue());
                // Photo removal only drops the entry from the list; no file is deleted.
                selImageList.remove(pos);
                if(recordPhotosModView!=null){
                    recordPhotosModView.setSelImageList(selImageList);
                }
                break;
            case "delToUpdateVideos": //   从视频中删一条
                pos =Integer.parseInt(postEvent.getValue());
                // Both the video file and its cover image are deleted before the entry is removed.
                FileUtil.deleteFile(selVideoList.get(pos).filePath);
                FileUtil.deleteFile(selVideoList.get(pos).cover);
                selVideoList.remove(pos);
                if(recordVideoModView!=null){
                    recordVideoModView.setSelList(selVideoList);
                }
                break;
            case "identifyFragmentEditWords":  // 鉴定层识别框编辑文字变化
                // Edited text from the identity module triggers a local name search, using level
                // -2.
                searchToFill(postEvent.getValue(),-2);
                break;
            case "longPressPic": // 长按图片 自动识别
                // The value is an index into selImageList, and that photo is sent to recognition.
                int longnum = Integer.parseInt(postEvent.getValue());
                // 切换到识别loading
                recordIdentityViewModView.changeLayout(0);
                SyncUtil.getInstance(AddMediasToProjectActivity.this).startRecognize(selImageList.get(longnum).getPath(),AddMediasToProjectActivity.this,recordIdentityViewModView);
                break;
            case "cancelRecognize": //取消识别
                // Cancels only the recognition upload, using the same tag as onDestroy.
                RxNoHttpUtils.cancel(Integer.valueOf(config.UPLOADPIC_TO_RECOGNIZE));//需要传递的也是Tag
                break;
            case "RecognizePicListSuccess": // 自动识别 返回并填充
                // The raw payload is kept and the candidate list is derived from it, so
                // chooseRecognizeItem can index the same list SyncUtil filled the view from.
                vRetrievalInfo = postEvent.getJsonArray();
                recognizeBeanList = SyncUtil.getInstance(AddMediasToProjectActivity.this).getRecognizeBeanList(vRetrievalInfo);
                SyncUtil.getInstance(AddMediasToProjectActivity.this).RecognizePicListSuccess(recognizeBeanList,vRetrievalInfo,recordIdentityViewModView);
                break;
            case "RecognizePicListFail":
                //移除识别loading
                recordIdentityViewModView.changeLayout(1);
                recordIdentityViewModView.noResult("暂无结果");
                break;
            case "chooseRecognizeItem":   //更新识别结果
                // pos indexes recognizeBeanList, which may come from recognition or from the local
                // search in searchToFill.
                pos =Integer.parseInt(postEvent.getValue()); //该第pos个识别
                //根据识别结果得到物种标签
                str = (String)recognizeBeanList.get(pos).get("sLabel");
                ids ="0";
                // Builds the "latin|label|prob" string. For example, sLatin "X", sLabel "Y" and
                // dProb 0.8 give "X|Y|0.8"; it is stored with id "0" and level 0.
                asSciName =  (String)recognizeBeanList.get(pos).get("sLatin")+"|"+str+"|"+(double)recognizeBeanList.get(pos).get("dProb");
                SyncUtil.getInstance(AddMediasToProjectActivity.this).IdentityUpdateMethod(ids,0, asSciName,null, recordIdentityViewModView );
                break;

        }
    }

    /** 搜索关键字得到最终物种
     * @param mOfindText 搜索关键字
     */
    private void searchToFill(String mOfindText,int iIndLevel) {
        // 根据关键字在本地库中模糊搜索
        SpeciesAdapter mOriginAdapter = new SpeciesAdapter(AddMediasToProjectActivity.this);
        // The keyword is wrapped in % for a substring match on cnname, and the rows are turned
        // into the same map shape that recognition produces.
        List newSpecies = new ArrayList<>();
            newSpecies.addAll(mOriginAdapter.queryRecordByLike("cnname like ?", null, "0,9", new String[]{"%" + mOfindText + "%"}));
            // 将查询结果转为识别列表
            recognizeBeanList = SyncUtil.getInstance(this).getNewRecognizeBeanList(newSpecies);
            // With matches, the first candidate becomes the identification and the whole list is
            // passed along as alternatives.
            if(newSpecies.size()>0){
                Map dbMap = recognizeBeanList.get(0);
                String str =  (String)dbMap.get("sLabel");
                String asSciName =  (String) dbMap.get("sLatin")+"|"+str+"|"+(double)dbMap.get("dProb");
                SyncUtil.getInstance(AddMediasToProjectActivity.this).IdentityUpdateMethod("0", iIndLevel, asSciName, recognizeBeanList,recordIdentityViewModView);
            }else{
                // 编辑鉴定
                // 获取用户信息
                String userId = UserPreference.getInstance().getString("userid",null); //用户ID
                String sUName = UserPreference.getInstance().getString("usertruename",null);
                if(sUName==null || sUName.equals("")){
                    sUName = UserPreference.getInstance().getString("username",null);

                }
                // The identification date is today's date in FORMAT_YMD.
                String cue_date = DateUtil.GetcueDate(System.currentTimeMillis(),DateUtil.FORMAT_YMD);

                // Uses the same three-part format with an empty Latin part and probability -1. For
                // example, the keyword "oak" becomes "|oak|-1".
                recordIdentityViewModView.updateIdentView("0",iIndLevel,userId,sUName,cue_date,"1","0","0","|"+mOfindText+"|-1");
                recordIdentityViewModView.hideLabel();
            }

    }
}
