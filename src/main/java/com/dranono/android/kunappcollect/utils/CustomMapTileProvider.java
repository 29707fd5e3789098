/*
 * Supplies 256x256 map tiles to an AMap tile overlay. It reads them first from one or more MBTiles
 * databases and downloads them when none of the databases holds the tile. The constructor opens
 * one MBTilesReader per path. getTile checks the closed flag, queries the readers in list order
 * under the object lock and takes the first hit, and otherwise builds a tile-server URL and reads
 * it over the network. close() sets the flag and releases the readers, so every later request
 * returns NO_TILE.
 */
package com.dranono.android.kunappcollect.utils;

import com.amap.api.maps.model.Tile;
import com.amap.api.maps.model.TileProvider;
import com.dranono.android.kunappcollect.utils.mbtiles4j.MBTilesReadException;
import com.dranono.android.kunappcollect.utils.mbtiles4j.MBTilesReader;
import com.dranono.android.kunappcollect.utils.mbtiles4j.TileIterator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CustomMapTileProvider implements TileProvider {
    /**
     * Tile size reported to the map and used for every Tile created here.
     */
    private static final int TILE_WIDTH = 256;
    private static final int TILE_HEIGHT = 256;
    public static final int BUFFER_SIZE = 4096;
    private String defaultPicPath,downloadType;
    private List<MBTilesReader> readerList = new ArrayList<>();
    private boolean closed;
    private byte[] tile;
    public CustomMapTileProvider(List<String> mapTileDbPaths, String defaultPicPath, String downloadType) {
        this.defaultPicPath = defaultPicPath;
        this.downloadType = downloadType;
        try {
            // The loop sits inside the try, so a path that fails to open stops the remaining
            // paths, while readers already opened are kept.
            for (int i=0;i<mapTileDbPaths.size();i++){
                readerList.add(new MBTilesReader(new File(mapTileDbPaths.get(i))));
            }
        } catch (MBTilesReadException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final Tile getTile(int x, int y, int zoom) {
            if (closed) {
                return NO_TILE;
            }
            // 有离线地图包就使用离线瓦片，没有就在线获取
            byte[] mbTile = getMBTile(x, y, zoom);
            if (mbTile==null){
                return getURLTile(x, y, zoom);
            }else {
                return new Tile(TILE_WIDTH, TILE_HEIGHT, mbTile);
            }
    }
    // 从本地文件中读取离线瓦片
    private byte[] readTileImage(int x, int y, int zoom) {// 文件读取方式
        // Reads the relative path from getTileFilename in 4096-byte chunks. It returns null when
        // the file is missing, on an IO error or when memory runs out.
        InputStream in = null;
        File file = new File(getTileFilename(x, y, zoom));
        if (file.exists()) {
            ByteArrayOutputStream buffer = null;
            try {
                buffer = new ByteArrayOutputStream();
                int nRead;
                byte[] data = new byte[BUFFER_SIZE];
                in = new FileInputStream(file);
                while ((nRead = in.read(data, 0, BUFFER_SIZE)) != -1) {
                    buffer.write(data, 0, nRead);
                }
                buffer.flush();
                return buffer.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
                if (buffer != null) {
                    try {
                        buffer.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return null;
    }
    // 根据tile位置[x,y]和缩放级别[z]生成离线瓦片文件名
    private String getTileFilename(int col, int row, int zoom) {
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
            }
        });
        // For example, zoom 3, column 5 and row 7 give "3/x5y7.png".
        return zoom + "/" + 'x' + col + 'y' + row + ".png";
    }

    /**
     * 获取MBTiles离线Tile
     */
    private synchronized byte[] getMBTile(int x, int y, int zoom) {
        byte[] mbTile = null;
        // Readers are tried in the order of the given paths, and the first non-null result wins.
        for (int i=0;i<readerList.size();i++){
            mbTile = getMBTileByItem(x, y, zoom , readerList.get(i));
            if (mbTile!=null){
                break;
            }
        }
        return mbTile;
    }

    /**
     * Closes the offline map files once the overlay this provider serves is removed; every tile
     * after that is NO_TILE.
     */
    public synchronized void close() {
        closed = true;
        for (MBTilesReader reader : readerList) {
            reader.close();
        }
        readerList.clear();
    }

    /**
     * If the iterator yields several tiles, the last one is kept. A read error leaves null, or
     * whatever had been read before it.
     */
    private byte[] getMBTileByItem(int x, int y, int zoom,MBTilesReader reader) {
        byte[] mbTile = null;
        try {
            TileIterator tiles = reader.getTiles(x, y, zoom);
            while (tiles.hasNext()) {
                mbTile = tiles.next().getData();
            }
            tiles.close();
        } catch (MBTilesReadException e) {
            e.printStackTrace();
        }
        return mbTile;
    }

    /**
     * 获取URL瓦片
     */
    public URL getTileUrl(int col, int row, int zoom) {
        URL url = null;
        try {
            // nextInt(3) returns 0 to 2, which % 3 leaves unchanged, so the host is mt1, mt2 or
            // mt3. downloadType is inserted as the layer parameter, and the three %d slots take
            // column, row and zoom, e.g. x=5&y=7&z=3.
            int numSub = new Random().nextInt(3) % 3 + 1;  //随机选择服务器子域名
                String mapUrl = "http://mt" + numSub + ".google.cn/vt/lyrs="+downloadType+"&hl=zh-CN&gl=cn&src=app&x=%d&y=%d&z=%d&scale=2.0&s=g";
            url = new URL(String.format(mapUrl, col, row, zoom));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }
    /**
     * Returns NO_TILE when the URL cannot be built or the download fails. try-with-resources
     * closes the connection stream in both cases.
     */
    public final Tile getURLTile(int x, int y, int zoom) {
        URL url = getTileUrl(x, y, zoom);
        if (url == null) {
            return NO_TILE;
        }
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            copyStream(in, buffer);
            byte[] data = buffer.toByteArray();
            return Tile.obtain(TILE_WIDTH, TILE_HEIGHT, data);
        } catch (IOException e) {
            return NO_TILE;
        }
    }
    // 工具方法：输入流到输出流的转换
    private static long copyStream(InputStream from, OutputStream to) throws IOException {
        byte[] buf = new byte[BUFFER_SIZE];
        long total = 0;
        while (true) {
            int r = from.read(buf);
            if (r == -1) {
                break;
            }
            to.write(buf, 0, r);
            total += r;
        }
        return total;
    }
    @Override
    public int getTileWidth() {
        return TILE_WIDTH;
    }
    @Override
    public int getTileHeight() {
        return TILE_HEIGHT;
    }
}
