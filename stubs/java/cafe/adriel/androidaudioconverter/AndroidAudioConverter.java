// Stand-in for AndroidAudioConverter (FFmpeg engine): loading always succeeds; convert() writes the file
// under the target format's extension beside the source (a copy, no re-encoding) and reports it.
package cafe.adriel.androidaudioconverter;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

public class AndroidAudioConverter {
    private File audioFile;
    private AudioFormat format;
    private IConvertCallback callback;

    private AndroidAudioConverter() {
    }

    public static void load(Context context, ILoadCallback callback) {
        callback.onSuccess();
    }

    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter();
    }

    public AndroidAudioConverter setFile(File originalFile) {
        this.audioFile = originalFile;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * This calls back synchronously, before convert() returns, and needs no earlier load(); the
     * library runs FFmpeg in the background and reports a failure when FFmpeg is not loaded.
     */
    public void convert() {
        if (audioFile == null || !audioFile.exists() || format == null) {
            callback.onFailure(new java.io.IOException("File not exists or no format: " + audioFile));
            return;
        }
        String path = audioFile.getAbsolutePath();
        int dot = path.lastIndexOf('.');
        File converted = new File((dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + "." + format.getFormat());
        if (!converted.equals(audioFile)) {
            try (InputStream in = new FileInputStream(audioFile); OutputStream out = new FileOutputStream(converted)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (Exception e) {
                callback.onFailure(e);
                return;
            }
        }
        callback.onSuccess(converted);
    }
}
