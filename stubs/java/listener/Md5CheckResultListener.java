// Stand-in for UpdateAppUtils 2.x: result of the downloaded APK's MD5 check (false: it is not installed).
package listener;

public interface Md5CheckResultListener {
    void onResult(boolean result);
}
