/*
 * A map screen where the user picks a rectangular area by tapping two corners, or has one drawn
 * from saved WGS-84 values. The map-loaded callback posts AMAP_LOADED to the handler, which wires
 * the buttons, starts a single location fix in add mode, and loads an offline tile overlay chosen
 * by the intent's "type" extra. Once two corners exist, ChooseTileArea draws the red rectangle and
 * an optional grid of numbered cells, and reports rows and columns to the ProjectChooseArea
 * activity. Corner points are kept in map (GCJ-02) coordinates and converted to and from WGS-84 by
 * drawTileArea and getsNumber. Call resetRange before drawing a new area, because map taps are
 * only taken while fewer than two points are stored.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.record.OfflineMapDbAdapter;
import com.dranono.android.kunappcollect.record.OfflineMapRecord;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.CustomMapTileProvider;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ProjectChooseAreaFragment extends CommonMapViewFrgment {
    /**
     * Message code sent by onMapLoaded so that setup needing a loaded map runs in the handler.
     */
    private static final int AMAP_LOADED = 2;

    /**
     * 定义主布局
     */
    private View rootView;

    private AMap mAMap;// 地图对象
    private MapView mMapView;
    private View cChange;//三种类型切换
    private View clayout;//确认视图范围

    private Polygon polygonTileBg;
    /**
     * Corner markers added by addMarker; checkPub counts them and resetRange empties the list
     * after mAMap.clear has taken them off the map.
     */
    private List<Marker> PolygonMarkers = new ArrayList<>();//标点markers
    private Polygon polygonOne;//初始批次范围
    private Polygon polygonTwo;//网格

    /**
     * The current offline tile overlay; set to null in resetRange because mAMap.clear already
     * removes it from the map.
     */
    private TileOverlay GoogletileOverlay = null;
    /**
     * Provider behind the current overlay, kept so its files can be closed when it is replaced and
     * in onDestroy.
     */
    private CustomMapTileProvider mTileProvider = null;
    private Marker PolygonMarker;
    private Polyline PolygonPolyline;

    //Polygon-初始批次范围（红色）信息
    private float strokeWidth=8;
    /**
     * Opaque red border for the chosen rectangle; the fill below has alpha 0, so the inside stays
     * transparent.
     */
    private int strokeColor=Color.argb(255, 255, 78,64);
    private int fillColor= Color.argb(0, 0, 0,0);//无色
    //Polygon-网格信息
    private float strokeWidth2=3;
    /**
     * Green cell borders with a light, mostly transparent fill, used for every grid cell.
     */
    private int strokeColor2=Color.argb(250, 0, 200,50);
    private int fillColor2= Color.argb(20, 222,243,255);

    //Polygon-已经确认的批次范围（蓝色）信息
    private float strokeWidth3=5;
    /**
     * Blue border and half-opaque fill for areas drawn by BoundariesTileArea.
     */
    private int strokeColor3=Color.argb(255, 0, 145,234);
    private int fillColor3= Color.argb(180, 128,216,255);

    private int record_id;
    /**
     * 1, 2 or 3 selects the satellite, traffic or topographic tile folder and also filters the
     * database query; -1 when the extra is missing, in which case no overlay is loaded.
     */
    private int offlineMapType;
    /**
     * One-letter tile type passed to CustomMapTileProvider; it stays null until the handler sets
     * it, and the null checks keep the overlay from being built before then.
     */
    private String offlineMapTypeStr;
    private String Directory;
    private int mode;//模式：新增或查看

    private List<LatLng> Gcj02latLngs=new ArrayList<>();
    /**
     * True while the plain AMap normal map is shown instead of the offline overlay.
     */
    private boolean iscChange=false;
    /**
     * 编辑使用的范围点集合
     */
    private List<LatLng> globalPolygonLatlngs = new ArrayList<>();
    /**编辑使用的格子边长*/
    private double globalPolygonGridsWidth=0;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id =v.getId();
            switch (id){
                case R.id.cChange:
                    // Going back to offline tiles builds a new overlay, because the earlier one
                    // was removed when switching away.
                    if(iscChange)
                    {
                        if(offlineMapTypeStr!=null)
                        {
                            ChangeMapTileOverlay(offlineMapTypeStr);
                        }
                        iscChange=false;
                    }
                    else
                    {
                        // Switching to the normal map removes the offline overlay and turns the
                        // map's own labels back on.
                        if(GoogletileOverlay!=null)
                        {
                            GoogletileOverlay.remove();
                        }
                        if(polygonTileBg!=null)
                        {
                            polygonTileBg.remove();
                            polygonTileBg=null;
                        }
                        mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
                        mAMap.showMapText(true);
                        iscChange=true;
                    }
                    break;
                case R.id.clayout:
                    // Fits the camera to the chosen corners again.
                    moveCamera();
                    break;
            }
        }
    };
    /**
     * The Handler is bound to the looper of the thread that creates the fragment, so the
     * map-loaded work runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {//获取AMap实例，加载切片图层。
                case AMAP_LOADED:

                    //加载控件
                    initView();
                    if(mode== config.ADDNEW_MODE)
                    {
                        try {
                            // Exceptions are printed and swallowed so the tile setup below still
                            // runs.
                            startSingleLocation();  //单次定位
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else  if(mode== config.CHECK_MODE)
                    {

                    }
                    // Directory must be set before ChangeMapTileOverlay, which builds the .mbtiles
                    // paths and the cache folder from it; any other type leaves the map without an
                    // overlay.
                    if (offlineMapType==1){
                        Directory=config.offlineMapGooglePath+"/GoogleSatellite";
                        offlineMapTypeStr="y";
                        ChangeMapTileOverlay(offlineMapTypeStr);
                    }else if (offlineMapType==2){
                        Directory=config.offlineMapGooglePath+"/GoogleTraffic";
                        offlineMapTypeStr="m";
                        ChangeMapTileOverlay(offlineMapTypeStr);
                    }
                    else if (offlineMapType==3){
                        Directory=config.offlineMapGooglePath+"/GoogleTopographic";
                        offlineMapTypeStr="p";
                        ChangeMapTileOverlay(offlineMapTypeStr);
                    }

                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_common_mapview, container, false);

        return rootView;
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        Intent intent=getActivity().getIntent();
        if(intent!=null)
        {
            // Missing extras give -1 for record_id and type, and ADDNEW_MODE for mode.
            this.record_id=intent.getIntExtra("record_id",-1);
            this.offlineMapType=intent.getIntExtra("type",-1);
            this.mode=intent.getIntExtra("mode", config.ADDNEW_MODE);
        }

        // Every drawing method below uses this map object.
        mAMap = getMap();

    }

    private void initView() {
        cChange=rootView.findViewById(R.id.cChange);
        clayout=rootView.findViewById(R.id.clayout);
        cChange.setOnClickListener(clickListener);
        clayout.setOnClickListener(clickListener);

    }

    private void moveCamera()
    {
        // Both modes do the same thing: fit the bounds of the stored corners with 100 px of
        // padding.
        if(mode==config.ADDNEW_MODE)
        {
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(CommonUtils.getBounds(globalPolygonLatlngs),100));
        }else if (mode==config.CHECK_MODE)
        {
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(CommonUtils.getBounds(globalPolygonLatlngs),100));
        }
    }

    @Override
    public void onMapLoaded() {
        Message message = handler.obtainMessage();
        message.what = AMAP_LOADED;
        handler.sendMessage(message);

    }



    @Override
    public void onMapClick(LatLng latLng) {
        // Only the first two taps count; the second one completes the rectangle, and later taps
        // are ignored until resetRange.
        if(globalPolygonLatlngs.size()<2)
        {
            addMarker(latLng.latitude,latLng.longitude);
            if(globalPolygonLatlngs.size()==2)
            {
                ChooseTileArea();
            }
        }

    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Shows the marker's position as a toast; returning true consumes the click, so AMap's
        // default marker handling is skipped.
        ToastUtil.getShortToastByString(Myapplication.getContext(),marker.getPosition()+"");
        return true;
    }



    /**地图选区矩形函数*/
    private void ChooseTileArea()
    {

        //圈范围

        LatLng latLng1=globalPolygonLatlngs.get(0);
        LatLng latLng2=globalPolygonLatlngs.get(1);
        // The other two corners swap coordinates: from (30,120) and (29,121) come C1 (30,121) and
        // C2 (29,120). The ring order 1, C1, 2, C2 follows the edges without crossing.
        LatLng latLngC1=new LatLng(latLng1.latitude,latLng2.longitude);
        LatLng latLngC2=new LatLng(latLng2.latitude,latLng1.longitude);

        List<LatLng> latLngList=new ArrayList<>();
        latLngList.add(latLng1);latLngList.add(latLngC1);
        latLngList.add(latLng2);latLngList.add(latLngC2);

        Log.d("OOOOOOOOO",globalPolygonGridsWidth+"");
        drawPolygon( strokeWidth,strokeColor,fillColor,latLngList,1);
        // Returns at once when the grid width is 0, leaving only the border.
        DrawGeoFenceGrids(globalPolygonGridsWidth);
        ((ProjectChooseArea)getActivity()).setSpanNumShow(GetGeoFenceLineRow(globalPolygonGridsWidth));

    }

    /**根据边框号绘画批次*/
    public void BoundariesTileArea(String[] string)
    {
        // Only string[0] is read, as "lon,lat;lon,lat;..." with longitude first: "120.1,30.2"
        // becomes LatLng(30.2,120.1). The points are drawn as given, with no coordinate
        // conversion.
        List<LatLng> latLngList=new ArrayList<>();
        //Point;Point;Point;
        for(int i=0;i<string[0].split(";").length;i++)
        {
            String point=string[0].split(";")[i];
            //left,top
            double latitude=Double.parseDouble(point.split(",")[1]);
            double longitude=Double.parseDouble(point.split(",")[0]);
            latLngList.add(new LatLng(latitude,longitude));
        }
        drawPolygon( strokeWidth3,strokeColor3,fillColor3,latLngList,1);
    }

    public void drawTileArea(double[] doubles,String[] string)
    {
        // Clearing first leaves the corner list empty, so the two addMarker calls produce exactly
        // indices 0 and 1.
        this.resetRange();

        //left,top;right,bottom
        double[] latLon1=GPSUtil.gps84_To_Gcj02(doubles[0],doubles[1]);
        // doubles holds the first corner's WGS-84 latitude and longitude in [0] and [1], the
        // second corner's in [2] and [3], and the cell side in [4]; each converted pair is passed
        // to addMarker as latitude then longitude.
        double[] latLon2=GPSUtil.gps84_To_Gcj02(doubles[2],doubles[3]);
        /**需放大的地图标记物*/
        addMarker(latLon1[0],latLon1[1]);
        addMarker(latLon2[0],latLon2[1]);

        // Set before ChooseTileArea so the grid is drawn at this size.
        globalPolygonGridsWidth=doubles[4];

        ChooseTileArea();
        ((ProjectChooseArea)getActivity()).setSpanNumShow(GetGeoFenceLineRow(doubles[4]));

        // The camera fit is posted 520 ms later on the current thread's looper instead of running
        // right away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                moveCamera();
            }
        },520);

    }

    /**返回left,top,right,bottom,gridside*/
    public String[] getsNumber()
    {
        String[] string=new String[5];
        // Reverses drawTileArea by turning both corners back into WGS-84 strings in the same
        // order; with fewer than two corners it gives four empty strings and a side of "0".
        if(globalPolygonLatlngs.size()==2)
        {
            double[] latLng1=GPSUtil.gcj02_To_Gps84(globalPolygonLatlngs.get(0).latitude,globalPolygonLatlngs.get(0).longitude);
            double[] latLng2=GPSUtil.gcj02_To_Gps84(globalPolygonLatlngs.get(1).latitude,globalPolygonLatlngs.get(1).longitude);
            string[0]=latLng1[0]+"";
            string[1]=latLng1[1]+"";
            string[2]=latLng2[0]+"";
            string[3]=latLng2[1]+"";
            string[4]=globalPolygonGridsWidth+"";
        }
        else
        {
            string[0]="";
            string[1]="";
            string[2]="";
            string[3]="";
            string[4]="0";
        }


        return string;
    }

    /**获取数字值*/
    public int[] GetGeoFenceLineRow(double st)
    {
        // Counts are ceilings of span divided by side: a height of 0.025 and a width of 0.01 with
        // st 0.01 give rows ceil(2.5)=3 and columns ceil(1.0)=1. With st 0 the result is 1 by 1
        // and no corners are read.
        if(st==0)
        {
            return new int[]{1,1};
        }
        else
        {
                LatLng latLng0=globalPolygonLatlngs.get(0);
                LatLng latLng1=globalPolygonLatlngs.get(1);

                double height=Math.abs(latLng1.latitude-latLng0.latitude);  //行
                double width=Math.abs(latLng1.longitude-latLng0.longitude);  //列

                int row=(int) Math.ceil(height/st);
                int column=(int) Math.ceil(width/st);

                return new int[]{row,column};
        }


    }

    /**绘制地理围栏格子及其编号*/
    public void DrawGeoFenceGrids(double st)
    {
        if(st==0)
        {
            return;
        }
        else
        {
            LatLng latLng0=globalPolygonLatlngs.get(0);
            LatLng latLng1=globalPolygonLatlngs.get(1);

            double height=Math.abs(latLng1.latitude-latLng0.latitude);  //行
            double width=Math.abs(latLng1.longitude-latLng0.longitude);  //列

            int row=(int) Math.ceil(height/st);
            int column=(int) Math.ceil(width/st);

            // When the area is smaller than one cell both ways, rows and columns are already 1 and
            // the side shrinks to the larger span; for example a height of 0.004 and a width of
            // 0.006 with st 0.01 give one square with a 0.006 side.
            if(height<st && width<st)  //格子为正方形
            {
                st=Math.max(height,width);
            }


            double st_height=st;  //格子长宽
            double st_width=st;

            // Cells start at the top-left corner (highest latitude, lowest longitude), rows go
            // south and columns go east. Whole cells are used, so 3 rows of 0.01 cover 0.03 even
            // when the height is 0.025.
            double top_latitude=latLng0.latitude>latLng1.latitude?latLng0.latitude:latLng1.latitude;
            double left_longitude=latLng0.longitude<latLng1.longitude?latLng0.longitude:latLng1.longitude;
            LatLng latLngLeftTop=new LatLng(top_latitude,left_longitude);

            for (int i=0;i<row;i++)   //行
            {
                for (int j=0;j<column;j++)
                {   //左上x
                    LatLng LTx=new LatLng(latLngLeftTop.latitude-i*st_height,latLngLeftTop.longitude+j*st_width);
                    LatLng RTx=new LatLng(latLngLeftTop.latitude-i*st_height,latLngLeftTop.longitude+(j+1)*st_width);
                    LatLng LBx=new LatLng(latLngLeftTop.latitude-(i+1)*st_height,latLngLeftTop.longitude+j*st_width);
                    LatLng RBx=new LatLng(latLngLeftTop.latitude-(i+1)*st_height,latLngLeftTop.longitude+(j+1)*st_width);
                    // Midpoint of the cell, where its label marker is placed.
                    LatLng Center=new LatLng(LTx.latitude-(LTx.latitude-RBx.latitude)/2,RBx.longitude-(RBx.longitude-LTx.longitude)/2);

                    List<LatLng> latLngList=new ArrayList<>();
                    latLngList.add(LTx);latLngList.add(RTx);
                    // The ring goes LT, RT, RB, LB so the cell outline does not cross itself.
                    latLngList.add(RBx);latLngList.add(LBx);
                    drawPolygon( strokeWidth2,strokeColor2,fillColor2,latLngList,2);

                    // Labels are 1-based "row-column", so the cell in the second row and third
                    // column reads "2-3".
                    mAMap.addMarker(new MarkerOptions()
                            .position(Center)
                            .icon(BitmapDescriptorFactory.fromView(getMyView((i+1)+"-"+(j+1)))));
                }

            }


        }
    }

    protected Bitmap getMyBitmap(String str) {
        // Draws the text in blue at 22 px at (17,35) on a copy of the map_location bitmap.
        Bitmap location = BitmapDescriptorFactory.fromResource(R.drawable.map_location)
                .getBitmap();
        Bitmap bitmap = Bitmap.createBitmap(location, 0, 0, location.getWidth(),
                location.getHeight());
        Canvas canvas = new Canvas(bitmap);
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(22);
        textPaint.setColor(getResources().getColor(R.color.blue));

        canvas.drawText(str, 17, 35, textPaint);
        return bitmap;
    }

    protected View getMyView(String str) {
        // Inflated with no parent, only to be turned into a marker icon by
        // BitmapDescriptorFactory.fromView.
        View markerView = getLayoutInflater().inflate(R.layout.marker_area_num, null);
        TextView textView=(TextView)markerView.findViewById(R.id.labelText);
        textView.setText(str);
        return markerView;
    }
    //类型 1.范围边框    2.地理围栏格子
    private void drawPolygon(float strokeWidth,int strokeColor,int fillColor,List<LatLng> latLngList,int type) {

        PolygonOptions polygonOptions=new PolygonOptions();
        polygonOptions.addAll(latLngList);
        polygonOptions.strokeColor(strokeColor);
        polygonOptions.strokeWidth(strokeWidth);
        polygonOptions.fillColor(fillColor);
        // The returned Polygon is not kept, so shapes only leave the map through mAMap.clear in
        // resetRange.
        mAMap.addPolygon(polygonOptions);
    }

    /**为地图添加需放大的标记物*/
    private void addMarker(double latitude,double longitude){
        LatLng latLng=new LatLng(latitude,longitude);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.mark_location);
        MarkerOptions markerOptions=new MarkerOptions().position(latLng)
                .icon(bitmapDescriptor).anchor(0.5f,0.5f);
        // The marker is centred on the point; PolygonMarker keeps only the latest one, while the
        // list and the corner points grow together.
        PolygonMarker=mAMap.addMarker(markerOptions);
        PolygonMarkers.add(PolygonMarker);
        globalPolygonLatlngs.add(new LatLng(latitude,longitude));
    }

    private void drawLine(float strokeWidth,int strokeColor,List<LatLng> latlngs){
        // Removes the previous line so that only one polyline exists at a time.
        if (PolygonPolyline!=null)
        {
            PolygonPolyline.remove();
        }
        //构建线段的属性（颜色，宽度）
        PolylineOptions polylineOptions = new PolylineOptions()
                .width(strokeWidth)// 设置线的宽度
                .zIndex(3)
                .color(strokeColor)
                .addAll(latlngs);//传入一个点的集合

        PolygonPolyline=mAMap.addPolyline(polylineOptions);
    }



    public boolean checkPub() {
        // True once both corner markers are placed, that is, once an area is complete.
        return  PolygonMarkers.size() == 2;
    }


    public void resetRange()
    {
        // clear removes every marker, polygon and the tile overlay, so the overlay is built again
        // unless the user is on the normal map.
        mAMap.clear();
        GoogletileOverlay=null;
        if(!iscChange && offlineMapTypeStr!=null)
        {
            ChangeMapTileOverlay(offlineMapTypeStr);
        }
        globalPolygonGridsWidth=0;
        PolygonMarkers.clear();
        globalPolygonLatlngs.clear();
        ((ProjectChooseArea)getActivity()).setSpanNumhide();
    }




    /**
     * 切换离线地图切片Overlay
     */
    private void ChangeMapTileOverlay(String Maptype)
    {
        // The previous layer is already removed; the files its provider read are closed.
        if (mTileProvider != null) {
            // Closes the previous provider before the field below points to the new one.
            mTileProvider.close();
        }

        if(polygonTileBg!=null)
        {
            polygonTileBg.remove();
            polygonTileBg=null;
        }

        List<OfflineMapRecord> infoList=new ArrayList<>();
        OfflineMapDbAdapter dbAdapter=new OfflineMapDbAdapter(getActivity());
        // If the table does not exist, the list stays empty and the provider is built with no
        // files.
        if(dbAdapter.checkISExist("offlineMap"))
        {
            dbAdapter.open();
            // Records are filtered by offlineMapType, and each title becomes
            // Directory/title.mbtiles.
            infoList=dbAdapter.queryRecordByCondition(null, null,offlineMapType);
            dbAdapter.close();
        }
        List<String> absolutePath=new ArrayList<>();
        for(int i=0;i<infoList.size();i++)
        {
            absolutePath.add(Directory+"/"+infoList.get(i).getTitle()+".mbtiles");
        }

        CustomMapTileProvider tileProvider = new CustomMapTileProvider(absolutePath,"",Maptype);
        mTileProvider = tileProvider;

        // Offline tiles sit at zIndex 3 over the base map and are cached on disk under
        // Directory/TileCache; the map's labels go to zIndex 2 and are hidden, so AMap text is not
        // shown over them.
        GoogletileOverlay= mAMap.addTileOverlay(new TileOverlayOptions()
                .tileProvider(tileProvider)
                .diskCacheEnabled(true)
                .diskCacheDir(Directory+"/TileCache")
                .diskCacheSize(100000)
                .memoryCacheEnabled(true)
                .memCacheSize(100000)
                .zIndex(3));
        mAMap.setMapTextZIndex(2);
        mAMap.showMapText(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTileProvider != null) {
            // Releases the provider's files when the fragment is destroyed.
            mTileProvider.close();
            mTileProvider = null;
        }
    }
}
