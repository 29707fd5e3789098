// Stand-in for AndroidAudioConverter: result of loading the converter engine.
package cafe.adriel.androidaudioconverter.callback;

public interface ILoadCallback {
    void onSuccess();

    void onFailure(Exception error);
}
