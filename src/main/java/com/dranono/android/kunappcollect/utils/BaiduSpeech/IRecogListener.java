/*
 * Implemented by MessageStatusRecogListener, which forwards ready, partial, final, volume and
 * error events to a Handler and only logs the rest.
 */
package com.dranono.android.kunappcollect.utils.BaiduSpeech;

/**
 * 语音识别各阶段的回调，由 RecogEventAdapter 从 SDK 事件转发而来。
 */
public interface IRecogListener {

    void onAsrReady();

    void onAsrBegin();

    void onAsrEnd();

    void onAsrPartialResult(String[] results, RecogResult recogResult);

    void onAsrOnlineNluResult(String nluResult);

    void onAsrFinalResult(String[] results, RecogResult recogResult);

    void onAsrFinish(RecogResult recogResult);

    /**
     * errorCode comes before subErrorCode here; MessageStatusRecogListener puts them the other way
     * round in its message text.
     */
    void onAsrFinishError(int errorCode, int subErrorCode, String descMessage, RecogResult recogResult);

    void onAsrLongFinish();

    void onAsrVolume(int volumePercent, int volume);

    void onAsrAudio(byte[] data, int offset, int length);

    void onAsrExit();

    void onOfflineLoaded();

    void onOfflineUnLoaded();
}
