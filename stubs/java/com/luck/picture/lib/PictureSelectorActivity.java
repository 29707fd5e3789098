// Stand-in for PictureSelector 2.x: the picker screen. Camera and gallery are devices, so this activity
// returns the files the run provides: the newest files of the asked kind in the app's external files dir,
//   images: getExternalFilesDir(Environment.DIRECTORY_PICTURES)
//   videos: getExternalFilesDir(Environment.DIRECTORY_MOVIES)
//   audio:  getExternalFilesDir(Environment.DIRECTORY_MUSIC)
// (kind by file extension), up to maxSelectNum (1 for the camera), newest first. It finishes at once with
// RESULT_OK and the list (PictureSelector.obtainMultipleResult), or RESULT_CANCELED when there is none.
// When asked to compress, each picked image is copied into the compress save folder (the cache dir when none
// is given) and that copy is the item's compress path (the real picker writes its smaller copy there).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PictureSelectorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mimeType = getIntent().getIntExtra(PictureConfig.EXTRA_MIME_TYPE, PictureMimeType.ofImage());
        int max = getIntent().getIntExtra(PictureConfig.EXTRA_MAX_SELECT_NUM, 9);
        ArrayList<LocalMedia> result = pick(mediaDir(mimeType), mimeType, max);
        if (getIntent().getBooleanExtra(PictureConfig.EXTRA_COMPRESS, false)) {
            String saveDir = getIntent().getStringExtra(PictureConfig.EXTRA_COMPRESS_SAVE_PATH);
            compress(result, saveDir == null ? getCacheDir() : new File(saveDir));
        }
        if (result.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, result));
        }
        finish();
    }

    private static void compress(List<LocalMedia> list, File dir) {
        dir.mkdirs();
        for (LocalMedia media : list) {
            if (media.getMimeType() != PictureMimeType.TYPE_IMAGE) {
                continue;
            }
            File copy = new File(dir, System.currentTimeMillis() + "_" + new File(media.getPath()).getName());
            try {
                Files.copy(new File(media.getPath()).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                media.setCompressPath(copy.getAbsolutePath());
            } catch (IOException e) {
                // no copy: the item stays uncompressed
            }
        }
    }

    private File mediaDir(int mimeType) {
        String type = mimeType == PictureMimeType.TYPE_VIDEO ? Environment.DIRECTORY_MOVIES
                : mimeType == PictureMimeType.TYPE_AUDIO ? Environment.DIRECTORY_MUSIC : Environment.DIRECTORY_PICTURES;
        return getExternalFilesDir(type);
    }

    private static ArrayList<LocalMedia> pick(File dir, int mimeType, int max) {
        ArrayList<LocalMedia> result = new ArrayList<>();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return result;
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File f : list) {
            if (result.size() >= max) {
                break;
            }
            if (f.isFile() && PictureMimeType.typeOfFile(f.getName()) == mimeType) {
                result.add(describe(f, mimeType));
            }
        }
        return result;
    }

    private static LocalMedia describe(File f, int mimeType) {
        String path = f.getAbsolutePath();
        int width = 0, height = 0;
        long duration = 0;
        if (mimeType == PictureMimeType.TYPE_IMAGE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = Math.max(options.outWidth, 0);
            height = Math.max(options.outHeight, 0);
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                retriever.release();
            } catch (Exception e) {
                // not a readable media file: its length and size stay unknown
            }
        }
        return new LocalMedia(path, mimeType, duration, width, height);
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
