package com.dranono.android.kunappcollect;

import com.dranono.android.kunappcollect.config.Constant;

/**
 * Shows one cloud media item as the server's mobile media page. Extras: "mBoundPicId" (the
 * cloud media id) and "mBoundMediaType" (the media's uf_cate: 1 picture, 2 video, 3 audio).
 */
public class BrowserActivity extends CommonBrowserPageActivity {

    private static final String URL_MEDIA_MOBILE = Constant.HOST1 + "album/photo/mobile/";

    @Override
    protected String pageUrl() {
        return URL_MEDIA_MOBILE + getMediaType() + "/id/" + getIntent().getIntExtra("mBoundPicId", 0);
    }

    @Override
    protected String pageTitle() {
        switch (getMediaType()) {
            case 2:
                return "云端视频";
            case 3:
                return "云端音频";
            default:
                return "云端图片";
        }
    }

    private int getMediaType() {
        return getIntent().getIntExtra("mBoundMediaType", 1);
    }
}
