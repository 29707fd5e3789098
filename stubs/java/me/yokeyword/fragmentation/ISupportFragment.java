// Stand-in for Fragmentation 1.3.x: the fragment contract (launch modes, result codes, callbacks).
package me.yokeyword.fragmentation;

import android.os.Bundle;

/**
 * The library's interface also requires getSupportDelegate, extraTransaction and the animator
 * methods.
 */
public interface ISupportFragment {
    int STANDARD = 0;
    int SINGLETOP = 1;
    int SINGLETASK = 2;

    int RESULT_CANCELED = 0;
    int RESULT_OK = -1;

    void onLazyInitView(Bundle savedInstanceState);

    void onSupportVisible();

    void onSupportInvisible();

    boolean isSupportVisible();

    boolean onBackPressedSupport();

    void onNewBundle(Bundle args);

    void putNewBundle(Bundle newBundle);

    void onFragmentResult(int requestCode, int resultCode, Bundle data);

    void setFragmentResult(int resultCode, Bundle bundle);
}
