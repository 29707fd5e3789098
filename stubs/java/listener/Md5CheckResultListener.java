// Stand-in for UpdateAppUtils 2.x: result of the downloaded APK's check (never called: this stand-in installs nothing).
package listener;

public interface Md5CheckResultListener {
    void onResult(boolean result);
}
