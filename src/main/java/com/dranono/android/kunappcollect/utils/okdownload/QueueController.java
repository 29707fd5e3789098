/*
 * Builds and runs one batch of map-tile downloads for an offline map record. initTasks must run
 * first: it lists every tile code for zoom levels 2 up to the record's current level, skips codes
 * already counted as downloaded, and binds one download task per remaining tile into a
 * DownloadContext. setPriority swaps a task for a re-prioritised copy, and start and stop drive
 * the whole batch. The QueueListener field receives progress during start, and bind forwards UI
 * targets to it.
 */
package com.dranono.android.kunappcollect.utils.okdownload;

import android.content.Context;

import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadContextListener;
import com.liulishuo.okdownload.DownloadTask;
import com.dranono.android.kunappcollect.adapter.RecyclerViewHolder;
import com.dranono.android.kunappcollect.record.OfflineMapRecord;
import com.dranono.android.kunappcollect.utils.mbtiles4j.GoogleTiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class QueueController {

    private static final String TAG = "QueueController";
    private DownloadContext context;
    private List<DownloadTask> taskList = new ArrayList<>();
    private File queueDir;
    private final QueueListener listener = new QueueListener();


    // Tile URL on a randomly chosen mt1..mt3 server
    private String getDownLoadUrl(int x, int y, int z,String style) {

        Random random = new Random();

        // nextInt(3) yields 0 to 2, so the modulo leaves it unchanged and adding 1 gives a server
        // number from 1 to 3.
        int i = random.nextInt(3) % 3 + 1;

        return "http://mt" + i + ".google.cn/vt/lyrs=" + style + "@198&hl=zh-CN&gl=cn&x="
                + x + "&y=" + y + "&z=" + z + "&scale=2.0";

    }


    public void initTasks(Context context, String parent, String style,OfflineMapRecord item, DownloadContextListener listener) {

        DownloadContext.QueueSet set = new DownloadContext.QueueSet();

        queueDir = new File(parent + "/temp/");
        // Made here: the tasks run in parallel, and one that finds another creating it fails.
        queueDir.mkdirs();

        set.setParentPathFile(queueDir);
        // Progress callbacks for the queue arrive at most once every 16 ms.
        set.setMinIntervalMillisCallbackProcess(16);

        final DownloadContext.Builder builder = set.commit();

        List<String> downloadTileCodes = new ArrayList<>();
        int level = item.getCurLevel();
        double north = item.getLatNorth();
        double south = item.getLatSouth();
        double east = item.getLonEast();
        double west = item.getLonWest();

        List<String> tiles = null;


        // Each zoom level from 2 to level adds its tiles, so a level below 2 produces no tasks.
        for (int z = 2; z <= level; z++) {

            double latHeight = 170.10225755961318 / Math.pow(2, z);
            // At z = 16 this is 360 / 65536, about 0.0055 degrees, the width of one tile.
            double lonHeight = 360 / Math.pow(2, z);

            //east 外扩 纠正下载偏差  west 无需外扩
            if (z < 16) {
                tiles = GoogleTiles.calculateCodes(west, east, south, north, z);
            } else {
                // From zoom 16 up, the box also grows south by z / 5 tile heights, using integer
                // division: 3 tiles at z = 16 and 4 at z = 20.
                tiles = GoogleTiles.calculateCodes(west, east + lonHeight, south - (z / 5) * latHeight, north, z);
            }


            if (tiles != null) {

                // The code treats entry 0 as the minimum corner and entry 1 as the maximum corner,
                // each as "x_y", so calculateCodes must return at least two entries.
                String[] leftTopTile = tiles.get(0).split("_");
                String[] rightBottomTile = tiles.get(1).split("_");

                int xMin = Integer.valueOf(leftTopTile[0]);
                int yMin = Integer.valueOf(leftTopTile[1]);
                int xMax = Integer.valueOf(rightBottomTile[0]);
                int yMax = Integer.valueOf(rightBottomTile[1]);
                //给定区域覆盖的所有瓦片坐标
                for (int x = xMin; x <= xMax; x++) {
                    for (int y = yMin; y <= yMax; y++) {
                        // Codes are ordered by zoom, then x, then y, and resuming depends on this
                        // order being the same on every call.
                        downloadTileCodes.add(x + "_" + y + "_" + z);
                    }
                }

            }
        }

        int curSize = item.getDownLaodTileNums();

        // With 10 codes and 4 already downloaded, tasks are built only for indices 4 to 9.
        for (int i = curSize; i < downloadTileCodes.size(); i++) {

            String tileCode = downloadTileCodes.get(i);
            String[] parts = tileCode.split("_");

            int x = Integer.valueOf(parts[0]);
            int y = Integer.valueOf(parts[1]);
            int zoom = Integer.valueOf(parts[2]);
            // The tag is the split code, {x, y, z} as strings.
            builder.bind(getDownLoadUrl(x, y, zoom,style)).setTag(parts);
        }

        // The context gets the caller's listener, while start() passes the QueueListener field for
        // the individual tasks.
        builder.setListener(listener);

        this.context = builder.build();

        taskList = Arrays.asList(this.context.getTasks());

    }


    public void deleteFiles() {
        for (DownloadTask task : taskList) {
            TagUtil.clearProceedTask(task);
        }
    }


    public void setPriority(DownloadTask task, int priority) {

        DownloadTask setTask = task.toBuilder().setPriority(priority).build();
        // The context is rebuilt so that the re-prioritised copy takes the old task's place in the
        // batch.
        context = context.toBuilder().bindSetTask(setTask).build();

        // The tags are copied from the old task, so the new task keeps its tile parts.
        setTask.setTags(task);
        TagUtil.savePriority(setTask, priority);

        taskList = Arrays.asList(context.getTasks());
    }


    public void bind(RecyclerViewHolder holder, int position, OfflineMapRecord item, String Directory, Context context) {
        this.listener.bind(holder, item, Directory, context);
    }


    public void start(boolean serial) {
        context.start(listener, serial);
    }


    public void stop() {
        // The null check makes stop() safe to call before initTasks has run.
        if (context != null && context.isStarted()) {
            context.stop();
        }
    }


    int size() {
        return taskList.size();
    }
}
