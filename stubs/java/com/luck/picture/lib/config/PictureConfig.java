// Stand-in for PictureSelector 2.x: request code and intent keys.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int CHOOSE_REQUEST = 188;
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";
    public static final String EXTRA_MIME_TYPE = "mime_type";
    public static final String EXTRA_MAX_SELECT_NUM = "max_select_num";
    public static final String EXTRA_CAMERA = "camera";
    public static final String EXTRA_COMPRESS = "compress";
    public static final String EXTRA_COMPRESS_SAVE_PATH = "compress_save_path";
}
