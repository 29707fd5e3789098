// Stand-in for Umeng Share (WeChat): the WeChat callback activity; sharing is a service not present here.
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
