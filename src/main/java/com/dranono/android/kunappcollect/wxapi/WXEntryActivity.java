/*
 * Takes its WeChat callback handling from the Umeng library's activity and adds no code of its
 * own.
 */
package com.dranono.android.kunappcollect.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
