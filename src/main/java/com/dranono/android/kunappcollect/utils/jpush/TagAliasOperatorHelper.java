package com.dranono.android.kunappcollect.utils.jpush;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

/**
 * Sends push alias operations to JPush. Each call carries a sequence number (callers increment
 * the shared {@link #sequence}) that JPush reports back with the result.
 */
public class TagAliasOperatorHelper {

    private static final String TAG = "TagAliasOperator";

    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;

    public static int sequence = 1;

    private static TagAliasOperatorHelper sInstance;

    public static synchronized TagAliasOperatorHelper getInstance() {
        if (sInstance == null) {
            sInstance = new TagAliasOperatorHelper();
        }
        return sInstance;
    }

    /**
     * Sets (action 2) or deletes (action 3) the alias of this device; other actions are ignored.
     */
    public void handleAction(Context context, int sequence, TagAliasBean bean) {
        if (context == null || bean == null || !bean.isAliasAction) {
            return;
        }
        Context app = context.getApplicationContext();
        switch (bean.action) {
            case ACTION_SET:
                JPushInterface.setAlias(app, sequence, bean.alias);
                break;
            case ACTION_DELETE:
                JPushInterface.deleteAlias(app, sequence);
                break;
            default:
                Log.w(TAG, "unsupported alias action " + bean.action);
        }
    }
}
