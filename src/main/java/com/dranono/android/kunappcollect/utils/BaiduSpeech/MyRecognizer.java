/*
 * Owns one SDK event manager created under the name "asr". The calls run in this order: construct,
 * loadOfflineEngine when offline words are used, start, stop or cancel, and finally release. Once
 * release has cleared asr, start, stop, cancel and release do nothing.
 */
package com.dranono.android.kunappcollect.utils.BaiduSpeech;

import android.content.Context;
import android.util.Log;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.speech.asr.SpeechConstant;

import org.json.JSONObject;

import java.util.Map;

/**
 * 语音识别器：创建 SDK 的 asr 引擎，参数以 json 发送，事件经 RecogEventAdapter 回调 IRecogListener。
 */
public class MyRecognizer {
    private static final String TAG = "MyRecognizer";

    private EventManager asr;
    private EventListener eventListener;
    private boolean isOfflineEngineLoaded = false;

    public MyRecognizer(Context context, IRecogListener recogListener) {
        this(context, new RecogEventAdapter(recogListener));
    }

    /**
     * The same listener object is kept so that release can unregister it.
     */
    public MyRecognizer(Context context, EventListener eventListener) {
        this.eventListener = eventListener;
        asr = EventManagerFactory.create(context, "asr");
        asr.registerListener(eventListener);
    }

    /**
     * 加载离线命令词引擎，需要在 start 之前调用。
     */
    public void loadOfflineEngine(Map<String, Object> params) {
        String json = new JSONObject(params).toString();
        Log.i(TAG, "loadOfflineEngine params:" + json);
        asr.send(SpeechConstant.ASR_KWS_LOAD_ENGINE, json, null, 0, 0);
        // Lets release unload the offline engine only when it was loaded.
        isOfflineEngineLoaded = true;
    }

    public void start(Map<String, Object> params) {
        if (asr == null) {
            Log.e(TAG, "start: recognizer already released");
            return;
        }
        String json = new JSONObject(params).toString();
        Log.i(TAG, "start params:" + json);
        asr.send(SpeechConstant.ASR_START, json, null, 0, 0);
    }

    /**
     * 停止录音，已录下的语音继续识别出结果。
     */
    public void stop() {
        if (asr != null) {
            asr.send(SpeechConstant.ASR_STOP, "{}", null, 0, 0);
        }
    }

    /**
     * 取消本次识别，不再回调结果。
     */
    public void cancel() {
        if (asr != null) {
            asr.send(SpeechConstant.ASR_CANCEL, "{}", null, 0, 0);
        }
    }

    public void release() {
        if (asr == null) {
            return;
        }
        // Cancels the running session, then unloads the engine and removes the listener; asr is
        // cleared last, so later calls become no-ops.
        cancel();
        if (isOfflineEngineLoaded) {
            asr.send(SpeechConstant.ASR_KWS_UNLOAD_ENGINE, null, null, 0, 0);
            isOfflineEngineLoaded = false;
        }
        asr.unregisterListener(eventListener);
        asr = null;
    }
}
