/*
 * Takes its Weibo share-callback behaviour from the Umeng library's activity and adds nothing.
 */
package com.dranono.android.kunappcollect;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
