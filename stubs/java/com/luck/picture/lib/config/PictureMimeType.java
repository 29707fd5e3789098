// Stand-in for PictureSelector 2.x: the media kinds a picker can be opened for.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;

    public static int ofImage() {
        return TYPE_IMAGE;
    }

    public static int ofVideo() {
        return TYPE_VIDEO;
    }

    public static int ofAudio() {
        return TYPE_AUDIO;
    }

    /** The kind of a file by its name's extension, or 0 when it is none of the three. */
    public static int typeOfFile(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "jpg": case "jpeg": case "png": case "gif": case "webp": case "bmp":
                return TYPE_IMAGE;
            case "mp4": case "3gp": case "mkv": case "webm": case "mov": case "avi":
                return TYPE_VIDEO;
            case "mp3": case "aac": case "m4a": case "amr": case "wav": case "ogg": case "flac":
                return TYPE_AUDIO;
            default:
                return 0;
        }
    }
}
