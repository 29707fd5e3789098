/*
 * Lets the user write a post made of a description, an optional place and one kind of media
 * (photos, a video or audio, chosen by the "mode" intent extra), then saves it locally and hands
 * it on through EventBus. initView builds the screen and adds the record view for the mode; picker
 * results come in through onActivityResult and the takeAndChoose*Event methods into the sel*
 * lists, which are pushed back into that view. On publish, checkPub reads the media paths from the
 * view, writes an "affair" row, stores each file as a resource row through GetPathAndRowid, links
 * them back and posts "StartAddAffairDatas" before finishing. The activity stays registered on
 * EventBus from onActivityCreate to onDestroy, where onPostEvent takes place picks and deletions.
 */
package com.dranono.android.kunappcollect;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.WaitDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.helper.AsyncCompressResult;
import com.dranono.android.kunappcollect.model.AudioItem;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.model.SerializableMap;
import com.dranono.android.kunappcollect.model.VideoItem;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.ui.view.MyTextWatcher;
import com.dranono.android.kunappcollect.ui.view.RecordAudioModView;
import com.dranono.android.kunappcollect.ui.view.RecordPhotosModView;
import com.dranono.android.kunappcollect.ui.view.RecordVideoModView;
import com.dranono.android.kunappcollect.utils.AndroidBottomSoftBar;
import com.dranono.android.kunappcollect.utils.BitmapUtil;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.DecorUtils;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.GetPhotoLocation;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSUtil;
import com.dranono.android.kunappcollect.utils.LightStatusBarUtils;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The sel* lists mirror what the matching record view shows, and hasInputContent and
 * hasInputMedias together decide both the publish label color and whether a publish click does
 * anything.
 */
public class PubAffairMediaActivity extends CommonActivity {
    private View btn_close;
    private View btn_pub;
    private View Ctoolbar;
    private TextView pubTitle;
    /**
     * Used as the top padding of CtoolbarWrap so the toolbar content starts below the status bar.
     */
    private int StratusBarHeight;
    private View CtoolbarWrap;
    private ViewGroup viewTopRoot;
    private EditText editTitle;
    private TextView mDesNumber;
    private TextView btn_pub_text;
    private String gloablTitle;
    private View locationAddress;
    private TextView locationAddressText;
    private ImageView locationAddressicon1;
    private TextView video_tips;
    private MaterialDialog mMaterialDialogProgress;
    private int mRecordItemId;
    /**
     * Row id of the affair row written in checkPub, narrowed from the long that createRecord
     * returns.
     */
    private int record_id;
    /**
     * Add time of the affair row; it is also joined into each resource row's rel_record_sync_ids
     * so the two can be matched.
     */
    private long globalAddtime;
    /**
     * Compared against "pic" and "video"; initView and checkPub send every other value down their
     * audio branch.
     */
    private String mode;
    private String GlobalTempCover = "";
    private String comPressPath;
    public final static int REQUEST_CODE_PREVIEW = 101;
    private int maxImgCount = 9;                               //允许选择图片最大数
    private ArrayList<ImageItem> ObjectImageList = new ArrayList<>();
    private ArrayList<ImageItem> selImageList = new ArrayList<>(); //初始化一维数组
    private ArrayList<VideoItem> selVideoList = new ArrayList<>();
    private ArrayList<AudioItem> selAudioList = new ArrayList<>();
    /**
     * True while the description is non-empty; set by the second text watcher in initView.
     */
    private boolean hasInputContent=false;
    /**
     * True while the list for the current kind of media is non-empty; set after photos, a
     * compressed video or audio are added.
     */
    private boolean hasInputMedias=false;
    private RecordPhotosModView recordPhotosModView;
    private RecordVideoModView recordVideoModView;
    private RecordAudioModView recordAudioModView;
    //接收对象储存GEO
    private Map<String,Object> saveLocObject  = null;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // The layout must be set before initView runs, since initView looks up every view by id.
        setContentView(R.layout.activity_pub_affair_pic);
        // Registration is undone in onDestroy; while registered, onPostEvent receives location
        // picks and deletion events.
        EventBus.getDefault().register(this);
        AndroidBottomSoftBar.assistActivity( findViewById(android.R.id.content));
        initView();
    }
    /**
     * Reads the extras first because the media view added below depends on mode; the "mode" extra
     * has to be present, as mode.equals is called on it without a null check.
     */
    private  void initView(){
        Intent intent = getIntent();
        if(intent!=null) {
            mRecordItemId =  intent.getIntExtra("record_id",-1);
            mode =  intent.getStringExtra("mode");
        }
        gloablTitle="动态";
        //控 全局控件
        Ctoolbar= findViewById(R.id.Ctoolbar);
        btn_pub= findViewById(R.id.btn_pub);
        btn_close= findViewById(R.id.btn_close);
        //设 全局控件
        pubTitle = (TextView) findViewById(R.id.pubTitle);
        pubTitle.setText(gloablTitle);
        //状 沉浸式
        this.StratusBarHeight = DecorUtils.getStratusBarHeight(this);
        this.CtoolbarWrap= findViewById(R.id.CtoolbarWrap);
        CtoolbarWrap.setPadding(0, StratusBarHeight, 0, 0);
        //viewTopRoot跟布局 全局
        this.viewTopRoot= (ViewGroup) findViewById(R.id.viewTopRoot);
        //地点
        this.locationAddress= findViewById(R.id.locationAddress);
        this.locationAddressText=(TextView)findViewById(R.id.locationAddressText);
        this.locationAddressicon1=(ImageView)findViewById(R.id.locationAddressicon1);
        //描述
        this.editTitle=(EditText)findViewById(R.id.editTitle);
        //小字
        this.mDesNumber=(TextView)findViewById(R.id.tvWordNumber2);
        //发表
        this.btn_pub_text=(TextView) findViewById(R.id.btn_pub_text);
        //视频标签
        this.video_tips=(TextView) findViewById(R.id.video_tips);
        // The length watcher gets the description field and the counter view; the watcher added
        // next only tracks whether any text exists.
        editTitle.addTextChangedListener(new MyTextWatcher(editTitle, 1000,this,mDesNumber));
        // Text made only of spaces still counts as content, because only the length is checked.
        editTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0){
                    hasInputContent=true;
                }else{
                    hasInputContent=false;
                }
                btn_pub_textColorChange();
            }
        });
        //添加动态组件
        if(mode.equals("pic")) {
            // Only the view for the current mode is created, so the other two view fields stay
            // null; later code checks some of them for null but not all.
            recordPhotosModView = new RecordPhotosModView(this,3,9);
            viewTopRoot.addView(recordPhotosModView);
        }else if(mode.equals("video")){
            recordVideoModView = new RecordVideoModView(this,3,1);
            viewTopRoot.addView(recordVideoModView);
            //标签
            this.video_tips.setVisibility(View.VISIBLE);
            // Html.fromHtml turns the font tags into colored spans so the count and the time limit
            // stand out.
            this.video_tips.setText(Html.fromHtml("温馨提示：动态只能上传 <font color='#1c8e35'>1</font>个 <font color='#1c8e35'>20</font> 秒以内的视频哦!"));
        } else{
            recordAudioModView = new RecordAudioModView(this,3,1);
            viewTopRoot.addView(recordAudioModView);
        }
        //btn_pub/发表
        btn_pub.setOnClickListener(clickListener);
        //关闭
        btn_close.setOnClickListener(clickListener);
        //地点选择
        locationAddress.setOnClickListener(clickListener);
    }
    /**
     * The label turns grey only when there is neither text nor media; either one is enough for the
     * dark color.
     */
    private void btn_pub_textColorChange(){
        if(!hasInputContent&&!hasInputMedias){
            btn_pub_text.setTextColor(getResources().getColor(R.color.grey_500));
        }else{
            btn_pub_text.setTextColor(getResources().getColor(R.color.color_232323));
        }
    }
    /**
     * 点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Views are told apart by id; one listener serves the publish, close and location
            // views, and it also has a branch for AddPhotos.
            switch (view.getId()) {
                case R.id.AddPhotos://拍照
                    // The camera opens only while ObjectImageList is below maxImgCount; the shot
                    // comes back through onActivityResult with request 909.
                    if(ObjectImageList.size()==maxImgCount){
                        ToastUtil.getShortToastByString(Myapplication.getContext(),"照片上限是（"+maxImgCount+"）张哦");
                    }else{
                        PictureSelector.create(PubAffairMediaActivity.this).openCamera(PictureMimeType.ofImage()).setOutputCameraPath("/biotracks/images").forResult(909);
                    }
                    break;
                case R.id.btn_pub:
                    // With no text and no media, a click on publish does nothing and shows no
                    // message.
                    if(hasInputContent||hasInputMedias){
                        // Publishing needs a network connection and config.loginSuccessStatus()
                        // equal to 1; otherwise only a toast is shown.
                        if (NetworkUtils.isConnected() && config.loginSuccessStatus()==1) {//联网且已登录
                            //检查准备发表
                            checkPub();
                        }else{
                            //提示
                            ToastUtil.getShortToastByString(Myapplication.getContext(),"无网和非登录状态下不能使用");
                        }
                    }
                    break;
                case R.id.btn_close:
                    onBackPressedSupport();
                    break;
                case R.id.locationAddress://选择位置
                    // The current pick is passed in through a SerializableMap so the chooser can
                    // show it. The activity is started with startActivity, not for a result, so
                    // the chosen place comes back as a "ChooseAndSearchItem" event in onPostEvent
                    // with the same type string.
                    Intent intent = new Intent(PubAffairMediaActivity.this, ChooseAndSearchItemActivity.class);
                    Bundle bundle = new Bundle();
                    SerializableMap serializableMapObject = new SerializableMap();
                    serializableMapObject.setMap(saveLocObject);
                    bundle.putSerializable("saveLocObject",serializableMapObject);
                    bundle.putString("globalTitle","位置");
                    bundle.putString("globalTypeStr","位置选择");
                    bundle.putBoolean("useSearch",true);
                    intent.putExtras(bundle);
                    PubAffairMediaActivity.this.startActivity(intent);
                    break;
            }

        }
    };
    /**
     * Checks that media exist, writes the affair row, saves the media rows, links them to the
     * affair row, then posts the upload event and closes. With no media it only shows a toast and
     * writes nothing.
     */
    private void checkPub(){
        String title=this.editTitle.getText().toString();
        String position=this.locationAddressText.getText().toString();
        List<String> needCheckList = new ArrayList<String>();
        boolean canOk=true;
        String checkInfo = "";
        String mediasPaths="";
        // getValue returns the chosen file paths as one comma-separated string; an empty string
        // means nothing was chosen.
        if(mode.equals("pic")){
            mediasPaths= recordPhotosModView.getValue();
        }else if(mode.equals("video")){
            mediasPaths= recordVideoModView.getValue();
        }else{
            mediasPaths= recordAudioModView.getValue();
        }
        // Only the media check can fail here, so needCheckList holds at most one entry and the
        // toast names that one.
        if(mediasPaths.equals("")){
            if(mode.equals("pic")){
                needCheckList.add("最少一张图片");
            }else if(mode.equals("video")){
                needCheckList.add("最少一个视频");
            }else{
                needCheckList.add("最少一个音频");
            }

            canOk=false;
        }
        if(canOk){
            String key="affair";
            globalAddtime= DateUtil.getUnixCurrentTimeMillis();
            ContentValues values = new ContentValues();//将内容设置到发布记录页
            values.put("describe",title);
            values.put("addtime",globalAddtime);
            // Type is 1 for photos and 2 for both video and audio.
            values.put("type", mode.equals("pic")?1:2);
            values.put("location", position);
            // Lat and lon are stored as 0 on the affair row; the place name goes into "location",
            // and the place coordinates are used only for photo rows in GetPathAndRowid.
            values.put("lat", 0);
            values.put("lon", 0);
            CommonDbAdapter dbAdapterObjects = new CommonDbAdapter(this, key);
            //写入记录
            record_id=(int)dbAdapterObjects.createRecord(values);
            // The affair row id and add time are passed so every resource row can be linked to it.
            // An empty result means no resource row was saved, and the method returns after the
            // toast without posting the event.
            String VID=GetPathAndRowid(mediasPaths,record_id,globalAddtime);
            if(VID.equals("")){
                ToastUtil.getShortToastByString(Myapplication.getContext(),"保存失败");
                return;
            }
            //绑定VID图片
            values = new ContentValues();
            // The second write stores the joined path and resource-id string that GetPathAndRowid
            // returned, so the affair row points at its media.
            values.put("resourcePath", VID);
            dbAdapterObjects.updateRecord("id", record_id, values);
            Map<String, Object> postParams = new HashMap<String, Object>();
            postParams.put("needCompress", 90);
            postParams.put("mode", mode);
            postParams.put("record_id", record_id);
            postParams.put("VIDresourceStr", mediasPaths);
            // Takes the text between the first "|" and the next "_"; for a VID that starts with
            // "a.jpg|12_" the value put here is 12.
            postParams.put("VID", Integer.parseInt(VID.split("\\|")[1].split("_")[0]));
            // The post happens before finish, so whoever handles "StartAddAffairDatas" gets
            // record_id and the paths after this screen is gone.
            EventBus.getDefault().post(new PostEvent("StartAddAffairDatas","",postParams));
            this.finish();
        }else{
            if (needCheckList.size()>0){
                checkInfo="   "+needCheckList.get(0);
            }
            ToastUtil.getShortToastByString(Myapplication.getContext(),"请先添加"+checkInfo);
        }
    }
    private File getTempMovieDir() {
        File movie = new File(getCacheDir(), "movie");
        movie.mkdirs();
        return movie;
    }
    /**
     * Saves one resource row for each comma-separated path through SyncUtil.saveResourceFree and
     * builds "entry,entry" from the saved ones, with each entry made by DataUtil.GetPathAndRowid
     * from the final path and row id. CN picks the resource kind passed to saveResourceFree.
     */
    private String GetPathAndRowid(String path,int recordRowId,long recordAddTime){
        StringBuilder imagePathList=null;
        String CN="normalpic";
        // The empty "pic" branch leaves CN as normalpic. A mode matching none of the three names
        // also keeps normalpic, though initView gave it the audio view.
        if(mode.equals("pic")){
        }else if(mode.equals("video")){
            CN="resourceVideo";
        }
        if(mode.equals("audio")){
            CN="resourceAudio";
        }
        int record_id=recordRowId;
        long addTime=recordAddTime;
        long serverTime=0;
        String poiStr="";
        String realPath="";
        LatLng getLatlng=null;
        double [] GPS=null;
        String[] paths = path.split(",");
        imagePathList = new StringBuilder();
        // The tag holds "lat,lng" as set in onPostEvent when a place is picked; with no place the
        // fallback "0,0" is used.
        if(this.locationAddressText!=null){
            if(this.locationAddressText.getTag()!=null){
                poiStr = (String) this.locationAddressText.getTag();
            }else{
                poiStr="0,0";
            }
        }else{
            poiStr="0,0";
        }
        // The loop index x is also used on selVideoList and selAudioList, so those lists must be
        // in the same order as the paths from getValue.
        for(int x=0;x<paths.length;x++) {
            realPath = paths[x];
            ContentValues values = new ContentValues();
            // Each resource row gets its own time, taken inside the loop, while
            // rel_record_sync_ids keeps the affair row's time.
            serverTime= DateUtil.getUnixCurrentTimeMillis();
            if(CN.equals("normalpic")) {
                // Starts at 0,0 so a missing file also leads to the place-based fallback.
                getLatlng= new LatLng(0,0);
                if(FileUtil.fileExists(realPath)) {
                    getLatlng = GetPhotoLocation.getPhotoLocation(realPath, this);
                }
                // Only latitude is tested, so a photo whose latitude is exactly 0 also uses the
                // place coordinates. Otherwise both values are rounded half-up to six decimals,
                // for example 25.01234567 becomes 25.012346.
                if(getLatlng.latitude!=0){
                    BigDecimal b1 = new BigDecimal(getLatlng.latitude);
                    BigDecimal b2 = b1.setScale(6, BigDecimal.ROUND_HALF_UP);
                    BigDecimal b3 = new BigDecimal(getLatlng.longitude);
                    BigDecimal b4 = b3.setScale(6, BigDecimal.ROUND_HALF_UP);
                        getLatlng = new LatLng(Double.parseDouble(b2.toString()),Double.parseDouble(b4.toString()));
                }else{
                    //设置为默认GPS坐标
                    //wgs
                    GPS=GPSUtil.gcj02_To_Gps84(Double.parseDouble(poiStr.split(",")[0]),Double.parseDouble(poiStr.split(",")[1]));
                    getLatlng = new LatLng(GPS[0], GPS[1]);
                }
                values.put("picpath",realPath);
                values.put("latLng", CommonUtils.getPicPointGpsString(getLatlng));
            }
            if(CN.equals("resourceVideo")){
               //生成封面
                String  coverPath = realPath.replace(".mp4",".jpg");
                //针对压缩视频回来的路径变更
                if(realPath.contains("/compress_temp/")){
                    String changePath=realPath.replace("compress_temp/","");
                    String getCover=coverPath.replace("compress_temp/","");
                    // Copy then delete moves both files out of the temp folder; the list item and
                    // the view are updated as well so they show the new paths.
                    FileUtil. copy(realPath,changePath);
                    FileUtil. copy(coverPath,getCover);
                    FileUtil.deleteFile(realPath);
                    FileUtil.deleteFile(coverPath);
                    VideoItem setMediaItemVideo=selVideoList.get(x);
                    setMediaItemVideo.setFilePath(changePath);
                    setMediaItemVideo.setCover(getCover);
                    setMediaItemVideo.setCompressed(true);//已经压缩
                    selVideoList.set(x,setMediaItemVideo);
                    recordVideoModView.setSelList(selVideoList);
                    //重新设定
                    coverPath=coverPath.replace("compress_temp/","");
                    realPath=changePath;
                }
                values.put("filePath",realPath);
                values.put("cover", coverPath);
                // Duration is in milliseconds and integer division cuts it to whole seconds, for
                // example 19500 becomes 19.
                values.put("duration", (int)(selVideoList.get(x).getDuration()/1000));
                // Width and height are read from the cover image, not from the video file, and the
                // image size is read once for each value.
                values.put("width", BitmapUtil.getImageWidthHeight(coverPath)[0]);
                values.put("height", BitmapUtil.getImageWidthHeight(coverPath)[1]);
            }
            if(CN.equals("resourceAudio")){
                //针对压缩音频改变路径
                if(realPath.contains("/converter_temp/")){
                    String changePath=realPath.replace("converter_temp/","");
                    FileUtil. copy(realPath,changePath);
                    FileUtil.deleteFile(realPath);
                    AudioItem setMediaItemAudio=selAudioList.get(x);
                    setMediaItemAudio.setFilePath(changePath);
                    selAudioList.set(x,setMediaItemAudio);
                    recordAudioModView.setSelList(selAudioList);
                    //重新设定
                    realPath=changePath;
                }
                values.put("filePath",realPath);
                values.put("duration", (int)(selAudioList.get(x).getDuration()/1000));
            }
            values.put("addtime",serverTime);
            values.put("isSync",0);
            values.put("rel_project_sync_ids","696969");
            // Links the resource to the affair row as "id_addtime", for example 42_123456.
            values.put("rel_record_sync_ids",record_id+"_"+addTime);
            Log.d("XXXXXXXXXXXXXX",new Gson().toJson(values));
            // An empty rowID means the row was not saved, so that path is left out; the result can
            // hold fewer entries than there were paths.
            String rowID=SyncUtil.getInstance(this).saveResourceFree(this,values,serverTime,CN);
            if(!rowID.equals("")) {
                imagePathList.append(DataUtil.GetPathAndRowid(realPath,rowID));
                imagePathList.append(",");
            }
        }
        String result = imagePathList.toString();
        // Drops the trailing comma added after each entry. When no resource row was saved, the
        // builder is empty and an empty string is returned.
        if(result.length()==0){
            return result;
        }
        return result.substring(0,result.length() - 1);
    }
    /**
     * 事件接收主函数
     * @param event
     */
    @Subscribe
    public void onPostEvent(PostEvent event) {
        // EventBus calls this on the thread that posted the event, since the subscription sets no
        // thread mode.
        String eventType = event.getMsg();
        switch (eventType){
            case "ChooseAndSearchItem":
                // Reacts only to the type string that the locationAddress button sends, so other choosers posting the
                // same message are ignored.
                if(event.getValue().equals("位置选择")){
                    Map<String,Object> mObject=event.getObjectMap();
                    if(mObject!=null){
                        // The tag is stored as "lat,lng" so that GetPathAndRowid can split it on
                        // ",".
                        this.locationAddressText.setTag(mObject.get("lat")+","+mObject.get("lng"));
                        this.locationAddressText.setText((String) mObject.get("name"));
                        this.locationAddressText.setTextColor(Color.parseColor("#07C160"));
                        this.locationAddressicon1.setImageResource(R.drawable.rt_ic_bar_location_g);
                        saveLocObject=mObject;
                    }else{
                        saveLocObject=null;
                        this.locationAddressText.setTag(null);
                        this.locationAddressText.setText("");
                        this.locationAddressText.setTextColor(Color.parseColor("#cccccc"));
                        this.locationAddressicon1.setImageResource(R.drawable.rt_ic_bar_location);
                    }
                }
                break;
            case "delToUpdatePhotos":
                //删除同步处理
                selImageList.remove(Integer.parseInt(event.getValue()));//删除带选择
                if (this.recordPhotosModView!=null){
                    recordPhotosModView.setSelImageList(selImageList);
                }
                break;
            case "delToUpdateVideos":
                //删除同步处理
                int removeIndex=Integer.parseInt(event.getValue());
                // The video file and its cover are deleted before the item leaves the list,
                // because the list holds the only paths to them.
                FileUtil.deleteFile(selVideoList.get(removeIndex).filePath);
                FileUtil.deleteFile(selVideoList.get(removeIndex).cover);
                selVideoList.remove(removeIndex);//删除待选择
                if (this.recordVideoModView!=null){
                    recordVideoModView.setSelList(selVideoList);
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        /**
         * 设置为状态栏字色
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0
            // The light status bar is set on each resume, and only on Android 6.0 and later.
            LightStatusBarUtils.setLightStatusBar(PubAffairMediaActivity.this, true);
        }
    }
    /*************************媒体选择库回调 ********************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are handled only when the user confirmed and data came back; the request
        // code tells audio, video and photos apart.
        if (data != null && resultCode == RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            switch (requestCode){
                case 9988:
                    ArrayList<AudioItem> takeAndChooseAudio = DataUtil.parseLocalMediaAudioItems(selectList);
                    takeAndChooseAudioEvent(takeAndChooseAudio);
                    break;
                case 9987:
                    ArrayList<VideoItem> takeAndChooseVideo = DataUtil.parseLocalMediaVideoItems(selectList);
                    takeAndChooseVideoEvent(takeAndChooseVideo);
                    break;
                // CHOOSE_REQUEST and 909 both carry images. 909 is the camera request of the AddPhotos button.
                case PictureConfig.CHOOSE_REQUEST:
                case 909:
                    ArrayList<ImageItem> takeAndChoosePhotos = DataUtil.parseLocalMediaImageItems(selectList);
                    takeAndChoosePhotosEvent(takeAndChoosePhotos);
                    break;
            }
        }
        // A preview result replaces the photo list: it is cleared first and then refilled with the
        // items the preview sent back.
        if (resultCode == 1005 && data!=null && requestCode==REQUEST_CODE_PREVIEW) {
            ArrayList<ImageItem> result = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
            selImageList.clear();//数组堆积暂时使用
            takeAndChoosePhotosEvent(result);
        }
    }
    /**
     * Adds to the current list, not replacing it. When there is no photo view (video or audio
     * mode) the items are dropped, but the flag still follows selImageList.
     */
    private void takeAndChoosePhotosEvent(ArrayList<ImageItem> imageItems){
        if (this.recordPhotosModView!=null&&imageItems!=null){
            selImageList.addAll(imageItems);
            recordPhotosModView.setSelImageList(selImageList);
        }
        if(selImageList.size()>0){
            hasInputMedias=true;
        }else{
            hasInputMedias=false;
        }
        btn_pub_textColorChange();
    }
    private void takeAndChooseVideoEvent(ArrayList<VideoItem> videoItems){
        if(videoItems!=null){
            // Only the first returned video is taken; any others in the list are ignored.
            VideoItem TempVideoItem=videoItems.get(0);
            selVideoList.add(TempVideoItem);
            recordVideoModView.setSelList(selVideoList);
            String orginVideoPath=TempVideoItem.getFilePath();
            // The wait dialog stays up until the compression callback dismisses it on the UI
            // thread.
            WaitDialog.show(this, "视频处理中").setTheme(DialogSettings.THEME.DARK);
            // The index passed is the new video's position, the last one in the list; with one
            // video that is 0. The callback uses it to update the same item.
            SyncUtil.getInstance(this).ComPressVideo(this,orginVideoPath, (recordVideoModView.getSelList().size()-1), new AsyncCompressResult<Map<String,Object>>() {
                @Override
                public void returnResult(Map<String,Object> s) {
                    // The result is handled on the UI thread because it changes views and the
                    // shared list.
                    CommonUtils.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            // The keys must match those in the result map; the int casts rely on
                            // the values being boxed Integers.
                            int  compressVideoIndex=(int) s.get("compressVideoIndex");
                            String  compressVideoPath=(String) s.get("compressVideoPath");
                            String  compressVideoCover=(String) s.get("compressVideoCover");
                            int  compressVideoWidth=(int) s.get("compressVideoWidth");
                            int  compressVideoHeight=(int) s.get("compressVideoHeight");
                            VideoItem updateVideoItem=selVideoList.get(compressVideoIndex);
                            updateVideoItem.setFilePath(compressVideoPath);
                            updateVideoItem.setCover(compressVideoCover);
                            updateVideoItem.setWidth(compressVideoWidth);
                            updateVideoItem.setHeight(compressVideoHeight);
                            updateVideoItem.setCompressed(true);//已经压缩
                            selVideoList.set(compressVideoIndex,updateVideoItem);
                            recordVideoModView.setSelList(selVideoList);
                            if(selVideoList.size()>0){
                                hasInputMedias=true;
                            }else{
                                hasInputMedias=false;
                            }
                            btn_pub_textColorChange();
                            WaitDialog.dismiss();
                        }
                    });
                }
            });
        }
    }
    /**
     * Appends the chosen audio items to selAudioList and pushes the whole list to the audio view.
     */
    private void takeAndChooseAudioEvent(ArrayList<AudioItem> audioItems){
         // The flag follows the audio list size.
         if(audioItems!=null){
             selAudioList.addAll(audioItems);
             recordAudioModView.setSelList(selAudioList);
         }
         hasInputMedias=selAudioList.size()>0;
         btn_pub_textColorChange();
    }
    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onActivityCreate; without it the bus would keep a
        // reference to the closed activity and keep sending it events.
        EventBus.getDefault().unregister(this);
    }
}
