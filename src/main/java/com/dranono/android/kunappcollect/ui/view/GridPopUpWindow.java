/*
 * Shows a full-screen popup that records speech, displays the live transcript and a list of
 * example sentences for one template, and hands the final text back to the host activity. The
 * constructor wires up the views, click listeners and a sound pool. It then waits 300 ms before
 * creating the recognizer, starting the first recognition, setting up the list and picking a tip.
 * Recognizer callbacks arrive on handler, which switches the button states through changeRecogBtn,
 * passes final text to RecordAddAndShowActivity.recognizeSpeech and ticks the matched sentence.
 * RecognizeStart and changeRecogBtn flip the panel between its recognizing and idle states, and
 * confirming posts the transcript on EventBus before the popup closes.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.RecordAddAndShowActivity;
import com.dranono.android.kunappcollect.adapter.AnimationAdapter;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.utils.BaiduSpeech.AutoCheck;
import com.dranono.android.kunappcollect.utils.BaiduSpeech.MessageStatusRecogListener;
import com.dranono.android.kunappcollect.utils.BaiduSpeech.MyRecognizer;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.StatusBarUtil;
import com.dranono.android.kunappcollect.utils.ThreadUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridPopUpWindow extends PopupWindow {
    /**
     * One pool is shared by the load listener, the button cues and onDismiss; loads finish
     * asynchronously and are reported through the listener set in the constructor.
     */
    private SoundPool soundPool; // 定义SoundPool 对象
    /**
     * Maps the cue names open, stop and cancel to the sample ids returned by SoundPool.load.
     */
    private Map<String, Integer> soundPoolMap; // 定义HASH表
    private View masker,recogBtn, closePanel, stopSpeech, confirmSpeech, notDataView, errorView;
    private TextView recogText, recogBtnText, tipText;
    private WaveLineView waveLineView;
    private RecyclerView recyclerView;
    private CommonDbAdapter speechListAdapter;
    private int dbTotalNumber;
    /**
     * setData compares each result's size against this to decide whether loading has reached its
     * end.
     */
    private final static int PER_PAGE_SIZE = 12; // 每页记录数
    /**
     * Derived in initDbData by rounding the record count up, e.g. 25 records give (25 + 11) / 12 =
     * 3 pages.
     */
    private int pageCount = 1;  //总页数
    /**
     * A value of 1 makes the next result replace the list instead of being appended; initDbData
     * resets it to 1.
     */
    private int mNextRequestPage = 1; //下一页页码
    private AnimationAdapter mAnimationAdapter;
    private Activity mContext;
    private int mTplId;
    /**
     * Checked by the delayed setup runnable so that nothing is started after the popup has closed.
     */
    private boolean mDismissed = false;
    private static final String[] tips = new String[]
            {
                    "提示：按照示例语句格式说话将有效提高识别精度",
                    "生命观察 Biotracks 语音录入助手",
                    "提示：目前只支持部分字段识别"
            };
    // 语音识别
    protected MyRecognizer myRecognizer;
    /**
     * When true, the delayed setup loads the offline engine with the grammar and slot data, and
     * RecognizeStart adds decoder 2 to its parameters.
     */
    protected boolean enableOffline = false; // 测试离线命令词，需要改成true

    /**
     * The context must be a RecordAddAndShowActivity, because handler casts it to that type; tplId
     * selects which example sentences are listed.
     */
    public GridPopUpWindow(Activity context, int tplId) {
        super(context);

        mContext = context;
        mTplId = tplId;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_window_choose, null);
        masker = view.findViewById(R.id.masker);

        waveLineView = (WaveLineView) view.findViewById(R.id.waveLineView);
        recogText = (TextView) view.findViewById(R.id.recogText);
        recogBtn = view.findViewById(R.id.recogBtn);
        recogBtnText = (TextView) view.findViewById(R.id.recogBtnText);

        closePanel = view.findViewById(R.id.closePanel);
        recyclerView = (RecyclerView) view.findViewById(R.id.recy);
        stopSpeech = view.findViewById(R.id.stopSpeech);
        tipText = (TextView) view.findViewById(R.id.tipText);
        confirmSpeech = view.findViewById(R.id.confirmSpeech);

        setContentView(view);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // A background drawable, even a fully transparent one, is what lets a PopupWindow receive
        // outside touches and the back key on older Android versions.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.Animation_mychoosePopUpWindow);
        // Lets the full-screen window extend past the screen edges instead of being clipped to
        // them.
        setClippingEnabled(false);

        // Reads the speechList table; initDbData and getDbData filter it by the template id.
        speechListAdapter = new CommonDbAdapter(mContext, "speechList");

        recyclerView.setHasFixedSize(true);  //固定大小，优化性能
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        //点击遮罩popWindow消失
        masker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //PopupWindow消失的监听函数
        setOnDismissListener(new OnDismissListener() {
            // Undoes what opening and starting did: frees the recognizer, the wave view and, once
            // the closing cue has played, the sound pool, stops the pending 300 ms setup and
            // restores the dark status bar. myRecognizer can still be null if the popup closes
            // within the 300 ms delay.
            @Override
            public void onDismiss() {
                mDismissed = true;
                final SoundPool pool = soundPool;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pool.release();
                    }
                }, 500);
                if (myRecognizer != null) {
                    myRecognizer.release();
                }
                waveLineView.release();
                StatusBarUtil.setStatusBarDarkTheme(mContext, true);
            }
        });

        view.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                    }
                });

        //给按钮设置点击事件
        recogBtn.setOnClickListener(clickListener);
        closePanel.setOnClickListener(clickListener);
        stopSpeech.setOnClickListener(clickListener);
        confirmSpeech.setOnClickListener(clickListener);

        soundPoolMap = new HashMap<>(); //初始化
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap.put("open", soundPool.load(mContext, R.raw.on, 1));
        soundPoolMap.put("stop", soundPool.load(mContext, R.raw.msg_play_audo_end, 1));
        soundPoolMap.put("cancel", soundPool.load(mContext, R.raw.msg_play_audo_end, 1));

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Plays the opening cue for only one of the three load callbacks, the one whose
                // sample id equals the number of cues, 3.
                if (sampleId == soundPoolMap.size()) {
                    // 播放音频，第一个参数为音频编号，第2个参数为左声道音量；第三个参数为右声道音量；
                    // 第四个参数为优先级；第五个参数为循环次数，0不循环，-1循环；第六个参数为playRate：速率，速率最低0.5最高为2，1代表正常速度
                    soundPool.play(soundPoolMap.get("open"), 0.1f, 0.1f, 0, 0, 1f);
                }
            }
        });

        // The recognizer, the first recognition, the list and the tip are set up 300 ms after
        // construction; if the popup was dismissed in between, the runnable returns at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDismissed) {
                    return;
                }
                myRecognizer = new MyRecognizer(mContext, new MessageStatusRecogListener(handler));
                if (enableOffline) {
                    Map<String, Object> offlineParams = new HashMap<String, Object>();
                    offlineParams.put("decoder", 2);
                    offlineParams.put("grammar", "assets:///baidu_speech_grammar.bsg");
                    // Slot data is only used with the offline grammar, so it is merged in only on
                    // this path.
                    offlineParams.putAll(fetchSlotDataParam());
                    myRecognizer.loadOfflineEngine(offlineParams);
                }

                // 开始识别
                RecognizeStart();

                // initAdapter must run before initDbData, because getDbData and setData use
                // mAnimationAdapter and notDataView, which are both created there.
                initAdapter();
                initDbData(); //填充示例语句

                Random r = new Random();
                // nextInt(tips.length) returns 0 to 2, so any of the three tips can be picked.
                int i = r.nextInt(tips.length);
                tipText.setText(tips[i]); // 随机显示一条提示

            }
        }, 300);
    }

    /**
     * Creates the list adapter and two fallback views, each of which reruns the full count and
     * load when tapped. Inflating with the RecyclerView's parent but without attaching gives the
     * views proper layout params without adding them to the hierarchy.
     */
    private void initAdapter() {
        mAnimationAdapter = new AnimationAdapter(R.layout.item_text);
        mAnimationAdapter.openLoadAnimation(1);
        recyclerView.setAdapter(mAnimationAdapter);

        notDataView = mContext.getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recyclerView.getParent(), false);
        notDataView.findViewById(R.id.pic).setVisibility(View.GONE);
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDbData();
            }
        });
        errorView = mContext.getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) recyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDbData();
            }
        });
    }

    /**
     * Counts the template's sentences, derives the page count and restarts from page 1 before
     * loading.
     */
    private void initDbData() {
        String[] params = {String.valueOf(mTplId)};
        dbTotalNumber = speechListAdapter.getCount("speech_tpl = ?", params);
        // Integer ceiling division: 0 records give 0 pages, 12 give 1 and 13 give 2.
        pageCount = (dbTotalNumber + PER_PAGE_SIZE - 1) / PER_PAGE_SIZE; //总页数
        mNextRequestPage = 1;
        getDbData();
    }

    /**
     * Shows the loading view, queries the template's sentences on a worker thread and hands the
     * rows to setData on the UI thread. The query takes no page limit, so a single call returns
     * the whole set.
     */
    private void getDbData() {
        mAnimationAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<Map<String, Object>> pageArticleList = speechListAdapter.queryRecordListByWhere("speech_tpl=? ", new String[]{String.valueOf(mTplId)});
                // Every row starts unticked; handler later sets isChecked to true on the matched
                // row.
                for (int i = 0; i < pageArticleList.size(); i++) {
                    pageArticleList.get(i).put("isChecked", false);
                }
                CommonUtils.runOnUiThread(new Runnable() {
                    public void run() {
                        // Evaluated on the UI thread after the query finishes; initDbData has set
                        // the page to 1, so the rows replace the current list.
                        boolean isRefresh = mNextRequestPage == 1;
                        setData(isRefresh, pageArticleList);
                    }
                });
            }
        });
    }

    /**
     * A null list counts as 0 rows. A refresh replaces the data, while a later page appends it or,
     * if it is empty, shows the empty view.
     */
    private void setData(boolean isRefresh, List<Map<String, Object>> data) {
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mAnimationAdapter.setNewData(data);
            // An empty refresh shows notDataView, which reloads the list when tapped.
            if (size == 0) mAnimationAdapter.setEmptyView(notDataView);
        } else {
            if (size > 0) {
                mAnimationAdapter.addData(data);
            } else {
                mAnimationAdapter.setEmptyView(notDataView);
            }
        }

        // A result shorter than a page ends loading, e.g. 5 rows call loadMoreEnd, while 12 or
        // more call loadMoreComplete.
        if(size < PER_PAGE_SIZE){
            mAnimationAdapter.loadMoreEnd(true);
        }else {
            mAnimationAdapter.loadMoreComplete();
        }
    }

    /**
     * 返回SLOT_DATA相关参数
     */
    public static Map<String, Object> fetchSlotDataParam() {
        // Builds a map holding one entry, slot-data, which is a JSON object with two fixed word
        // arrays under the keys name and appname; if building the JSON throws, the returned map is
        // empty.
        Map<String, Object> params = new HashMap<String, Object>();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();

            // 参数没有先后次序
            JSONArray jsonArray = new JSONArray();
            jsonArray.put("妈妈").put("老伍");

            JSONArray appNameJsonArray = new JSONArray();
            appNameJsonArray.put("手百").put("度秘");

            jsonObject.put("name", jsonArray).put("appname", appNameJsonArray);
            params.put("slot-data", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Routes taps on the four buttons by view id. Recognition and stop cues play before the
     * matching recognizer call.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.closePanel:
                    GridPopUpWindow.this.dismiss();
                    break;
                case R.id.recogBtn:  //重新识别
                    // A tap that arrives before the 300 ms setup has run is ignored, because
                    // neither the recognizer nor the adapter exists yet.
                    if (myRecognizer == null || mAnimationAdapter == null) {
                        break;
                    }
                    //播放开始识别声音
                    soundPool.play(soundPoolMap.get("open"), 0.1f, 0.1f, 0, 0, 1f);

                    RecognizeStart();
                    //去掉所有选中状态
                    for (int i = 0; i < mAnimationAdapter.getData().size(); i++) {
                        mAnimationAdapter.getData().get(i).put("isChecked", false);
                    }
                    mAnimationAdapter.notifyDataSetChanged();
                    break;
                case R.id.stopSpeech:
                    //播放结束录音声音
                    soundPool.play(soundPoolMap.get("stop"), 0.5f, 0.5f, 0, 0, 1f);

                    //停止识别
                    RecognizeStop();

                    // An empty string keeps the current transcript while the button returns to its
                    // idle state.
                    changeRecogBtn("");
                    break;
                case R.id.confirmSpeech:
                    //播放结束录音声音
                    soundPool.play(soundPoolMap.get("stop"), 0.5f, 0.5f, 0, 0, 1f);
                    // recogText keeps its content after the dismissal, so the posted message is
                    // the last transcript shown.
                    GridPopUpWindow.this.dismiss();
                    String message = recogText.getText().toString();
                    // Subscribers receive the key recognizeToFill with the transcript; the other
                    // ways of closing the popup post nothing.
                    EventBus.getDefault().post(new PostEvent("recognizeToFill", message));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the recognizer status messages; msg.what selects the case, msg.obj carries the text
     * and msg.arg2 the volume.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String message = msg.obj.toString();
            switch (msg.what) {
                case MessageStatusRecogListener.STATUS_READY: //引擎就绪
                    stopSpeech.setVisibility(View.VISIBLE);
                    recogBtn.setVisibility(View.GONE);
                    break;
                // Codes 7 and 10 are handled the same way as the final result: the text is shown,
                // parsed, and the matched sentence is ticked.
                case 7: //识别结果
                case MessageStatusRecogListener.STATUS_FINISHED: //最终识别结果
                case 10:
                    changeRecogBtn(message);
                    // The returned code is used as a row index into the list, with -1 meaning no
                    // match, e.g. a code of 2 ticks the third sentence.
                    int code = ((RecordAddAndShowActivity)mContext).recognizeSpeech(message, false); //启动解析
                    // The confirm button appears only when the text is non-empty and a sentence
                    // matched.
                    if(!message.equals("") && code != -1){
                        //去掉所有选中状态
                        for (int i = 0; i < mAnimationAdapter.getData().size(); i++) {
                            mAnimationAdapter.getData().get(i).put("isChecked", false);
                        }
                        //选中匹配到的句子
                        mAnimationAdapter.getData().get(code).put("isChecked", true);
                        mAnimationAdapter.notifyDataSetChanged();
                        confirmSpeech.setVisibility(View.VISIBLE);
                    }
                    break;
                case MessageStatusRecogListener.STATUS_PARTIAL: //临时识别结果
                    // Empty partial results are skipped so that the screen keeps the previous
                    // text.
                    if(!message.equals("")){
                        // 实时显示结果
                        recogText.setText(message);
                    }
                    break;
                case MessageStatusRecogListener.STATUS_VOLUME: //音量百分比
                    int volumePercent = msg.arg2;
                    waveLineView.setVolume(volumePercent);
                    break;
                case MessageStatusRecogListener.STATUS_ERROR: //识别出错
                    // The first semicolon-separated field is parsed as the error code; a message
                    // starting with 3102; selects the too-short tip, and any code other than 3101
                    // or 3102 keeps the generic tip.
                    String[] msgItems = message.split(";");
                    final int errorCode = Integer.parseInt(msgItems[0]);
                    String messageTip = "识别错误，请重新识别";
                    switch (errorCode) {
                        case 3101:
                            messageTip = "好像还没说话";
                            break;
                        case 3102:
                            messageTip = "语音过短，请重新识别";
                            break;
                    }
                    // Shows the error tip in place of the transcript and returns the panel to
                    // idle.
                    changeRecogBtn(messageTip);
                    break;
            }
        }

    };


    /**
     * Returns the panel to idle by showing the text unless it is empty, swapping the stop control
     * for a clickable blue retry button and stopping the wave animation; this undoes
     * RecognizeStart's view changes.
     */
    private void changeRecogBtn(String successinfo) {
        if (!successinfo.equals("")) {
            recogText.setText(successinfo);
        }
        stopSpeech.setVisibility(View.GONE);
        recogBtn.setVisibility(View.VISIBLE);
        recogBtn.setClickable(true);
        recogBtn.setBackgroundResource(R.drawable.btn_semi_circle_blue);
        recogBtnText.setText("重新识别");
        waveLineView.stopAnim();
    }

    /**
     * Builds the recognition parameters in insertion order, checks them with AutoCheck, starts
     * myRecognizer and puts the panel into its recognizing state. myRecognizer must already have
     * been created by the delayed setup.
     */
    protected void RecognizeStart() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();

        if (enableOffline) {
            params.put("decoder", 2);
        }

        //自定义  输入模式 音量返回
        params.put("accept-audio-volume", true);
        params.put("vad.endpoint-timeout", 800);
        params.put("pid", 15363);
        params.put("disable-punctuation", true);

        // 复制此段可以自动检测常规错误
        (new AutoCheck(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == AutoCheck.MSG_CHECK_FINISHED) {
                    AutoCheck autoCheck = (AutoCheck) msg.obj;
                    synchronized (autoCheck) {
                        String message = autoCheck.obtainErrorMessage();
                        Log.w("AutoCheckMessage", message);
                    }
                }
            }
        }, enableOffline)).checkAsr(params);
        myRecognizer.start(params);
        waveLineView.setLineColor(mContext.getResources().getColor(R.color.blue_200));
        waveLineView.setVolume(0);
        waveLineView.setSensibility(10);
        waveLineView.startAnim();

        recogText.setText("请说话，正在识别中...");
        // The retry button stays disabled and the confirm button stays hidden until handler
        // reports a result or an error.
        recogBtn.setClickable(false);
        recogBtn.setBackgroundResource(R.drawable.btn_semi_circle_grey);
        recogBtnText.setText("正在识别");
        confirmSpeech.setVisibility(View.GONE);
    }

    /**
     * Like RecognizeCancel, this requires the recognizer created by the delayed setup.
     */
    protected void RecognizeStop() {
        myRecognizer.stop();
    }

    protected void RecognizeCancel() {
        myRecognizer.cancel();
    }

    /**
     * Toggles the popup: it either shows at the bottom of parentView's window and changes the
     * status bar theme, or dismisses if it is already showing.
     */
    public void showPopupWindow(View parentView) {
        if (!this.isShowing()) {
            showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

            StatusBarUtil.setStatusBarDarkTheme(mContext, false);

        } else {
            this.dismiss();
        }
    }

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {

        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

}
