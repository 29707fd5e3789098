/*
 * Converts between longitude/latitude, Web Mercator metres and tile indices whose origin is the
 * top-left, with y growing southward. Both coordiante2Code forms map a point to a clamped tile
 * index. code2Coordinate maps an index back to its corners through tile2lon and tile2lat. The area
 * methods either sample points through coordiante2Code or count tiles between two corner indices.
 * Every method is static and shares no state.
 */
package com.dranono.android.kunappcollect.utils.mbtiles4j;

import com.dranono.android.kunappcollect.utils.mbtiles4j.model.Code;
import com.dranono.android.kunappcollect.utils.mbtiles4j.model.Coordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * 瓦片坐标与经纬度坐标、墨卡托坐标之间的换算
 */

public class GoogleTiles {

    /**
     * Used as the zoom-0 latitude step in calculateCodes2, so the step is about 85.05 degrees at
     * zoom 1.
     */
    public static final double maxMLatRange = 170.10225755961318;
    public static final double maxMLonRange = 360;

    /********地理坐标转墨卡托坐标*************************************************************************************************/
    /**
     * 地理坐标转墨卡托坐标
     * @param coordinate
     * @return
     */
    public static Coordinate lonLat2WebMercator(Coordinate coordinate){
        Coordinate result = new Coordinate();
        double x = coordinate.getLon();
        double y = coordinate.getLat();
        // Scaled so that longitude 180 maps to 20037508.34 metres, the east edge of the Web
        // Mercator plane.
        x = x * 20037508.3427892 /  180;
        // Mercator stretch ln(tan(45° + lat/2)) in degrees; latitude 0 gives 0, and the next step
        // scales it like longitude.
        y = Math.log(Math.tan((90 + y) * Math.PI / 360)) / (Math.PI / 180);
        y = y * 20037508.3427892 / 180;
        result.setLon(x);
        result.setLat(y);
        return result;
    }

    /**
     * 墨卡托坐标转地理坐标
     * @param webMercator
     * @return
     */
    public static Coordinate webMercator2LonLat(Coordinate webMercator){
        Coordinate result = new Coordinate();
        double x = webMercator.getLon();
        double y = webMercator.getLat();
        // Undoes the linear scaling first, then 2·atan(e^y) − π/2 undoes the stretch, so y = 0
        // returns latitude 0.
        x = x / 20037508.34 * 180;
        y = y / 20037508.34 * 180;
        y = 180 / Math.PI * (2 * Math.atan(Math.exp(y * Math.PI / 180)) - Math.PI / 2);
        result.setLon(x);
        result.setLat(y);
        return result;
    }


    /********核心算法部分*************************************************************************************************/

    /**
     * 计算所给经纬度坐标对应的瓦片坐标
     * @param coord 经纬度坐标
     * @param zoom 瓦片地图放大级别
     * @return
     */
    public static Code coordiante2Code(Coordinate coord, int zoom){

        Code code = new Code();

        double longitude = coord.getLon();
        double latitude = coord.getLat();

        // 每个方向上的瓦片数
        int tileCount = 1 << zoom;
        double n = tileCount;
        double x = Math.floor((longitude + 180.0) / 360.0 * n);
        // At zoom 1, lon 0 and lat 0 give x = floor(180/360·2) = 1 and y = floor((1 −
        // ln(0+1)/π)/2·2) = 1.
        double y = Math.floor((1 - Math.log(Math.tan(Math.toRadians(latitude)) + 1 / Math.cos(Math.toRadians(latitude))) / Math.PI) / 2.0 * n);
        // Clamping keeps edge inputs in range: longitude 180 gives x = n, which becomes n − 1, and
        // latitudes past the projection limit push y out of range.
        if (x < 0) {
            x = 0;
        }
        if (x >= n) {
            x = tileCount - 1;
        }
        if (y < 0) {
            y = 0;
        }
        if (y >= n) {
            y = tileCount - 1;
        }

        // The x index is stored in row and y in column; code2Coordinate reads them back the same
        // way, so both must change together.
        code.setRow((int)x);
        code.setColumn((int)y);
        code.setZoom(zoom);

        return code;
    }

    /**
     * 计算所给经纬度坐标对应的瓦片坐标，格式为 x_y_zoom
     * @param latitude  纬度
     * @param longitude 经度
     * @param zoom
     * @return
     */
    public static String coordiante2Code(double latitude, double longitude, int zoom){

        StringBuilder sb = new StringBuilder();

        // 每个方向上的瓦片数
        int tileCount = 1 << zoom;
        double n = tileCount;
        double x = Math.floor((longitude + 180.0) / 360.0 * n);
        double y = Math.floor((1 - Math.log(Math.tan(Math.toRadians(latitude)) + 1 / Math.cos(Math.toRadians(latitude))) / Math.PI) / 2.0 * n);
        if (x < 0) {
            x = 0;
        }
        if (x >= n) {
            x = tileCount - 1;
        }
        if (y < 0) {
            y = 0;
        }
        if (y >= n) {
            y = tileCount - 1;
        }


        // Produces "x_y_zoom", e.g. "1_1_1" for lon 0, lat 0 at zoom 1.
        int realX = (int)x;
        int realY = (int)y;
        sb.append(realX);
        sb.append("_");
        sb.append(realY);
        sb.append("_");
        sb.append(zoom);

        return sb.toString();
    }


    /**
     * 根据给定的code，及其放大等级，计算code所在瓦片左上角和右下角的经纬度坐标
     * @param code
     * @param zoom
     * @return
     */
    public static Coordinate[] code2Coordinate(Code code, int zoom){

        // The zoom argument is used, not the code's own zoom, so callers must pass the matching
        // level.
        int x = code.getRow();
        int y = code.getColumn();

        // 左上角坐标
        Coordinate ltCoord = new Coordinate();
        ltCoord.setLon(tile2lon(x,zoom));
        ltCoord.setLat(tile2lat(y,zoom));

        // 右下角坐标
        Coordinate rbCoord = new Coordinate();
        // The bottom-right corner is the top-left of the next tile diagonally, e.g. tile (1,1) at
        // zoom 1 spans lon 0..180 and lat 0 down to about −85.05.
        rbCoord.setLon(tile2lon(x+1,zoom));
        rbCoord.setLat(tile2lat(y+1,zoom));

        return new Coordinate[]{ ltCoord,rbCoord};
    }

    /**
     * 瓦片x编号转经度
     * @param x
     * @param z
     * @return
     */
    private static double tile2lon(int x, int z) {
        return (x / Math.pow(2.0, z) * 360.0 - 180);
    }

    /**
     * 瓦片y编号转纬度
     * @param y
     * @param z
     * @return
     */
    private static double tile2lat(int y, int z) {
        // n runs from π at y = 0 to −π at y = 2^z, and atan(sinh(n)) turns it into latitude, about
        // 85.05 at the top edge.
        double n = Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, z);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }



    /********计算一个区域的瓦片集合*************************************************************************************************/


    /**
     * 按固定步长遍历范围内的经纬度点，计算其所在的瓦片
     * @param minLon
     * @param maxLon
     * @param minLat
     * @param maxLat
     * @param zoom
     * @return 瓦片集合，为空时返回null
     */
    public static List<Code> calculateCodes2(double minLon, double maxLon, double minLat, double maxLat, int zoom){

        List<Code> codes = new ArrayList<>();
        // Each step spans one tile's worth of degrees from the minimum corner, and the resulting
        // list is not deduplicated.
        double resY = maxMLatRange / Math.pow(2, zoom);
        double resX = maxMLonRange / Math.pow(2, zoom);

        double diffLon = Math.abs(maxLon - minLon);
        double diffLat = Math.abs(maxLat - minLat);
        // At zoom 1, a 100 × 50 degree box gives ncol = ceil(100/180) = 1 and nrow =
        // ceil(50/85.05) = 1, so only (minLon, minLat) is sampled.
        int ncol = (int)Math.ceil(diffLon / resX);
        int nrow = (int)Math.ceil(diffLat / resY);
        for(int i = 1; i <= ncol; i++){
            for(int j = 1; j <= nrow; j++){
                 Coordinate coord = new Coordinate();
                 double lt = minLon;
                 double lb = minLat;
                 double dx = (i - 1) * resX;
                 double dy = (j - 1) * resY;
                 double x = lt + dx;
                 double y = lb + dy;
                 coord.setLon(x);
                 coord.setLat(y);
                 Code code = coordiante2Code(coord,zoom);
                 codes.add(code);
            }
        }

        // A box with equal min and max on either axis gives zero steps, and so null.
        if(codes.size()<=0){
            return null;
        }else{
            return codes;
        }
    }



    private static void LonLatToTile(double Lon, double Lat, int zoom, int[] TileXY) {
        // 0级时每像素对应的度数，每升一级减半
        double resolution = 0.703125 / Math.pow(2.0, zoom);
        double[] xy = {0, 0};
        xy[0] = (Lon + 180) / resolution;
        xy[1] = (90 - Lat) / resolution;
        // ceil(p/256) − 1 gives a 0-based index, and a point on a boundary falls in the tile
        // before it; e.g. lon 0 at zoom 0 is pixel 256, tile 0.
        TileXY[0] = (int) (Math.ceil(xy[0] / 256) - 1);
        TileXY[1] = (int) (Math.ceil(xy[1] / 256) - 1);
    }

    private static double[] LatLonToMeters(double lon, double lat) {
        double[] MxMy = {0, 0};
        MxMy[0] = (lon * 20037508.342789244) / 180;
        MxMy[1] = Math.log(Math.tan((90 + lat) * Math.PI / 360)) / (Math.PI / 180);
        MxMy[1] = MxMy[1] * 20037508.342789244 / 180;
        return MxMy;
    }

    private static int[] MetersToTile(double mx, double my, int zoom) {
        // 0级时每像素对应的米数，每升一级减半
        double resolution = 156543.03392804097 / Math.pow(2.0, zoom);
        int[] TileXY = {0, 0};
        // Indices are counted from the left edge (−20037508 m) and the top edge, with the same
        // ceil − 1 boundary rule as LonLatToTile.
        TileXY[0] = (int) ((Math.ceil((mx + 20037508.342789244) / resolution / 256) - 1));
        TileXY[1] = (int) (Math.ceil((20037508.342789244 - my) / resolution / 256) - 1);
        return TileXY;
    }

    /**
     * 计算范围内的瓦片数量，并写入范围的像素宽高
     *
     * @param minLon 范围
     * @param maxLon
     * @param minLat
     * @param maxLat
     * @param zoom
     * @param widthAndHeight 输出的像素宽和高
     */
    public static int getGeodeticSize(double minLon, double maxLon, double minLat, double maxLat, int zoom, int[] widthAndHeight) {
        int[] leftBottom = {0, 0};
        int[] rightTop = {0, 0};
        // Tiles are looked up at zoom − 1, and each size is the inclusive tile span times 256
        // pixels.
        LonLatToTile(minLon, minLat, (zoom - 1), leftBottom);
        LonLatToTile(maxLon, maxLat, (zoom - 1), rightTop);
        widthAndHeight[0] = (Math.abs(rightTop[0] - leftBottom[0]) + 1) * 256;
        widthAndHeight[1] = (Math.abs(rightTop[1] - leftBottom[1]) + 1) * 256;
        // For example, corner tiles (2,5) and (4,3) give 3 × 3 = 9 tiles and 768 × 768 pixels.
        return (Math.abs(rightTop[0] - leftBottom[0]) + 1) * (Math.abs(rightTop[1] - leftBottom[1]) + 1);
    }


    /**
     * 计算范围内的瓦片数量
     *
     * @param minLon 范围
     * @param maxLon
     * @param minLat
     * @param maxLat
     * @param zoom
     */
    public static int getMercatorSize(double minLon, double maxLon, double minLat, double maxLat, int zoom) {
        // The count is the inclusive product of the column and row spans between the top-left and
        // bottom-right tiles.
        double[] leftTop = LatLonToMeters(minLon, maxLat);
        double[] rightBottom=LatLonToMeters(maxLon, minLat);
        double minX=leftTop[0];
        double maxX=rightBottom[0];
        double minY=rightBottom[1];
        double maxY=leftTop[1];
        int leftBottom[] = MetersToTile(minX, minY, zoom);
        int rightTop[] = MetersToTile(maxX, maxY, zoom);
        return (Math.abs(rightTop[0] - leftBottom[0]) + 1) * (Math.abs(rightTop[1] - leftBottom[1]) + 1);
    }

    /**
     * 计算范围左上角和右下角所在的瓦片
     *
     * @param minLon 范围
     * @param maxLon
     * @param minLat
     * @param maxLat
     * @param zoom
     */
    public static List<String> calculateCodes(double minLon, double maxLon, double minLat, double maxLat, int zoom){

        List<String> codes = new ArrayList<>();
        // The string overload takes latitude first, so these are the top-left and bottom-right
        // tiles, and none of the tiles between them.
        String code = coordiante2Code(maxLat,minLon,zoom);
        codes.add(code);
        String codeRB = coordiante2Code(minLat,maxLon,zoom);
        codes.add(codeRB);

        if(codes.size()<=0){
            return null;
        }else{
            return codes;
        }
    }
}
