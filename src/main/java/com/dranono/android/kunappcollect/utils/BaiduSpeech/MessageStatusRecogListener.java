/*
 * Only ready, partial and final results, volume and errors reach the handler; the other callbacks
 * just log, and onAsrAudio does nothing. With a null handler, nothing is sent.
 */
package com.dranono.android.kunappcollect.utils.BaiduSpeech;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 把识别回调转成 Handler 消息：what 为状态码，obj 为文字（不为 null）。
 * 音量消息的 arg1 为音量，arg2 为音量百分比；出错消息的 obj 为 "子错误码;错误码;描述"。
 */
public class MessageStatusRecogListener implements IRecogListener {
    private static final String TAG = "MesStatusRecogListener";

    /**
     * Values for Message.what; only these five are ever sent by this class.
     */
    public static final int STATUS_READY = 4;
    public static final int STATUS_FINISHED = 6;
    public static final int STATUS_PARTIAL = 9;
    public static final int STATUS_VOLUME = 11;
    public static final int STATUS_ERROR = 12;

    private Handler handler;

    public MessageStatusRecogListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onAsrReady() {
        sendMessage(STATUS_READY, "");
    }

    @Override
    public void onAsrBegin() {
        Log.i(TAG, "检测到用户开始说话");
    }

    @Override
    public void onAsrEnd() {
        Log.i(TAG, "检测到用户说话结束");
    }

    @Override
    public void onAsrPartialResult(String[] results, RecogResult recogResult) {
        // Only the first candidate is sent, and the RecogResult is not used.
        sendMessage(STATUS_PARTIAL, firstResult(results));
    }

    @Override
    public void onAsrOnlineNluResult(String nluResult) {
        Log.i(TAG, "语义解析结果：" + nluResult);
    }

    @Override
    public void onAsrFinalResult(String[] results, RecogResult recogResult) {
        sendMessage(STATUS_FINISHED, firstResult(results));
    }

    @Override
    public void onAsrFinish(RecogResult recogResult) {
        Log.i(TAG, "识别一段话结束");
    }

    @Override
    public void onAsrFinishError(int errorCode, int subErrorCode, String descMessage, RecogResult recogResult) {
        Log.w(TAG, "识别错误, 错误码：" + errorCode + "," + subErrorCode + "; " + descMessage);
        // errorCode 7, subErrorCode 70 and desc "x" give "70;7;x", so a receiver splitting on ';'
        // gets the sub code first.
        sendMessage(STATUS_ERROR, subErrorCode + ";" + errorCode + ";" + descMessage);
    }

    @Override
    public void onAsrLongFinish() {
        Log.i(TAG, "长语音识别结束");
    }

    /**
     * Built by hand so that arg1 and arg2 are filled too; obj carries the percent as text, so it
     * stays non-null like the other messages.
     */
    @Override
    public void onAsrVolume(int volumePercent, int volume) {
        if (handler == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = STATUS_VOLUME;
        msg.arg1 = volume;
        msg.arg2 = volumePercent;
        msg.obj = String.valueOf(volumePercent);
        handler.sendMessage(msg);
    }

    @Override
    public void onAsrAudio(byte[] data, int offset, int length) {
    }

    @Override
    public void onAsrExit() {
        Log.i(TAG, "识别引擎结束并空闲中");
    }

    @Override
    public void onOfflineLoaded() {
        Log.i(TAG, "离线资源加载成功");
    }

    @Override
    public void onOfflineUnLoaded() {
        Log.i(TAG, "离线资源卸载成功");
    }

    /**
     * Gives empty text for a null or empty array or a null first entry, which keeps msg.obj
     * non-null.
     */
    private static String firstResult(String[] results) {
        return results == null || results.length == 0 || results[0] == null ? "" : results[0];
    }

    private void sendMessage(int what, String message) {
        if (handler == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = message;
        handler.sendMessage(msg);
    }
}
