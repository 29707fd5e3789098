// Stand-in for DKVideoPlayer 3.x: the global config and the VideoViews kept by tag.
package com.dueeeke.videoplayer.player;

import com.dueeeke.videoplayer.util.L;

import java.util.LinkedHashMap;
import java.util.Map;

public class VideoViewManager {
    private static VideoViewConfig sConfig;
    private static VideoViewManager sInstance;

    private final Map<String, VideoView> mVideoViews = new LinkedHashMap<>();

    /**
     * A null config gets no default here, unlike the library, and reading its log flag throws.
     */
    public static void setConfig(VideoViewConfig config) {
        if (sConfig == null) {
            sConfig = config;
            L.setDebug(config.mIsEnableLog);
        }
    }

    public static VideoViewConfig getConfig() {
        if (sConfig == null) {
            setConfig(VideoViewConfig.newBuilder().build());
        }
        return sConfig;
    }

    public static VideoViewManager instance() {
        if (sInstance == null) {
            sInstance = new VideoViewManager();
        }
        return sInstance;
    }

    public void add(VideoView videoView, String tag) {
        mVideoViews.put(tag, videoView);
    }

    public VideoView get(String tag) {
        return mVideoViews.get(tag);
    }
}
