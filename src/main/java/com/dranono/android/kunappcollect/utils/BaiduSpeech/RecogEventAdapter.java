/*
 * Receives each speech-recognition event the Baidu SDK emits and dispatches it by event name to an
 * IRecogListener method, returning after the first matching name so an event reaches only one
 * branch. Result and finish events first parse their JSON params through RecogResult, then pick
 * the callback from the parsed flags. Volume events are parsed locally into a Volume holder. Event
 * names not matched below are ignored.
 */
package com.dranono.android.kunappcollect.utils.BaiduSpeech;

import android.util.Log;

import com.baidu.speech.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将语音识别 SDK 的 EventListener 事件回调转发到 IRecogListener 的各个回调方法。
 */
public class RecogEventAdapter implements EventListener {

    private static final String TAG = "RecogEventAdapter";
    /**
     * Used without a null check in every branch, so it must be non-null before the SDK starts
     * delivering events.
     */
    private IRecogListener listener;

    public RecogEventAdapter(IRecogListener listener) {
        this.listener = listener;

    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        if (name.equals("asr.loaded")) { // 识别引擎加载事件
            listener.onOfflineLoaded();
            return;
        }

        if (name.equals("asr.unloaded")) { // 识别引擎卸载事件
            listener.onOfflineUnLoaded();
            return;
        }

        if (name.equals("asr.ready")) {
            // 引擎就绪，可以说话
            listener.onAsrReady();
            return;
        }

        if (name.equals("asr.begin")) {
            // 检测到用户的已经开始说话
            listener.onAsrBegin();
            return;
        }

        if (name.equals("asr.end")) {
            // 检测到用户的已经停止说话
            listener.onAsrEnd();
            return;
        }

        // The flags are tested in the order final, partial, NLU, so a result marked both final and
        // partial goes to onAsrFinalResult, and a result with none of the three flags is dropped.
        // NLU text is decoded from the byte payload with the platform default charset, not from
        // params.
        if (name.equals("asr.partial")) {
            // 临时识别结果
            RecogResult recogResult = RecogResult.parseJson(params);
            String[] results = recogResult.getResultsRecognition();
            if (recogResult.isFinalResult()) { // 一句话的最终识别结果
                listener.onAsrFinalResult(results, recogResult);
            } else if (recogResult.isPartialResult()) { // 临时识别结果
                listener.onAsrPartialResult(results, recogResult);
            } else if (recogResult.isNluResult()) { // 一句话的语义解析结果
                listener.onAsrOnlineNluResult(new String(data, offset, length));
            }
            return;
        }

        if (name.equals("asr.finish")) {
            // 识别结束， 结束录音
            RecogResult recogResult = RecogResult.parseJson(params);
            // The error code, sub-code and description all come from the same parsed params; a
            // finish without an error hands the whole result to onAsrFinish.
            if (recogResult.hasError()) {
                int errorCode = recogResult.getError();
                int subErrorCode = recogResult.getSubError();
                listener.onAsrFinishError(errorCode, subErrorCode, recogResult.getDesc(), recogResult);
            } else {
                listener.onAsrFinish(recogResult);
            }
            return;
        }

        if (name.equals("asr.long-speech.finish")) {
            // 长语音识别结束
            listener.onAsrLongFinish();
            return;
        }

        if (name.equals("asr.exit")) {
            // 识别整个结束
            listener.onAsrExit();
            return;
        }

        if (name.equals("asr.volume")) {
            // If params is not valid JSON, both values stay at -1 and are still forwarded to the
            // listener.
            Volume vol = parseVolumeJson(params);
            listener.onAsrVolume(vol.volumePercent, vol.volume);
            return;
        }

        if (name.equals("asr.audio")) {
            // A mismatch is only logged; the listener still receives the array with the given
            // offset and length.
            if (data.length != length) {
                Log.e(TAG, "internal error: asr.audio callback data length is not equal to length param");
            }
            listener.onAsrAudio(data, offset, length);

        }


    }


    private Volume parseVolumeJson(String jsonStr) {
        Volume vol = new Volume();
        vol.origalJson = jsonStr;
        try {
            JSONObject json = new JSONObject(jsonStr);
            vol.volumePercent = json.getInt("volume-percent");
            vol.volume = json.getInt("volume");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return vol;
    }

    /**
     * The -1 defaults mark a value that was not parsed; origalJson is stored but not read in this
     * class.
     */
    private class Volume {
        private int volumePercent = -1;
        private int volume = -1;
        private String origalJson;
    }
}
