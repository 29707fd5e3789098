// Stand-in for Umeng Share (Weibo): the share callback activity; sharing is a service not present here.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
