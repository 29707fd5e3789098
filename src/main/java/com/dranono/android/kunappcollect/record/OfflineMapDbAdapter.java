/*
 * Stores offline map regions in the offlineMap SQLite table and reads them back as
 * OfflineMapRecord objects. Each row holds a region's bounds, polygon, tile counts and download
 * progress. The database comes from BiotracksCommonDbInit.DatabaseHelper. createrecord and
 * queryRecordByCondition use the db field, so open() must be called first, while the other methods
 * get a handle themselves. After a row is created, its progress columns are changed through
 * UpdateRecord, which takes column/value pairs packed into one string, and every read goes through
 * getColumns() and getRecord().
 */
package com.dranono.android.kunappcollect.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapDbAdapter {
	
    /**
     * These exact strings, spelling included, are the table's column names. getColumns(),
     * getRecord() and the keys passed to UpdateRecord all depend on them matching.
     */
    public static final String KEY_ROWID = "id";
    public static final String KEY_ADDTIME = "addtime";
    public static final String KEY_TITLE = "title";
    public static final String KEY_ZINDEX = "zindex";
    public static final String KEY_SIZE = "size";
    public static final String KEY_TYPE = "type";
    public static final String KEY_POLYGONPOINTS = "PolygonPoints";
    public static final String KEY_PATH = "path";
    public static final String KEY_TTNUMS = "totalTileNums";
    public static final String KEY_DLNUMS = "downLaodTileNums";
    public static final String KEY_DLSTATUS = "downLoadStatus";
    public static final String KEY_DLSIZE = "downLoadSize";
    public static final String KEY_LATNORTH = "latNorth";
    public static final String KEY_LATSOUTH = "latSouth";
    public static final String KEY_LONEAST = "lonEast";
    public static final String KEY_LONWEST = "lonWest";
    public static final String KEY_CURLEVEL = "curLevel";    
    public static final String KEY_REMAINDTILESTR = "remaindTileStr";
 

    private BiotracksCommonDbInit.DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * Cursor used by queryRecordByCondition, replaced and closed on each call.
     */
    private Cursor allRecordCursor;
    private Context mCtx = null;
 
    



    public OfflineMapDbAdapter(Context ctx) {
        this.mCtx = ctx;
        dbHelper = new BiotracksCommonDbInit.DatabaseHelper(mCtx);
    }

    /**
     * Sets the db field needed by createrecord and queryRecordByCondition, and returns this for
     * chaining.
     */
    public OfflineMapDbAdapter open() throws SQLException {
        db = dbHelper.getWritableDatabase();
        return this;
    }
  
    public void close() {
        dbHelper.close();
    }
 
    /**
     * Checks whether the given table exists in the current db, true for exist, false for not.
     */
    public boolean checkISExist(String tableName) {

        return DataUtil.tabbleIsExist(dbHelper.getWritableDatabase(), tableName);

    }
    // Updates the rows whose given column equals tid, using comma separated "key|value" pairs
    public int UpdateRecord(String columnName,int tid,String KesAndValues) {
    		SQLiteDatabase db = dbHelper.getWritableDatabase();
    		  ContentValues cv = new ContentValues();
    		  // Splitting on "," and then on "|" turns "downLoadStatus|2,downLaodTileNums|40" into
    		  // two entries, each stored as a string value. A pair without "|" throws
    		  // ArrayIndexOutOfBoundsException, and a comma inside a value splits that value in
    		  // two.
    		  String[] KesAndValuesArr = KesAndValues.split(",");
    		  for (int i = 0; i < KesAndValuesArr.length; i++) {
				// split takes a regex, so the pipe must be escaped; a bare "|" matches the empty
				// string and would split between every character.
				String[] tmpKeyValue = KesAndValuesArr[i].split("\\|");
				cv.put(tmpKeyValue[0], tmpKeyValue[1]);
			}
    		  
      	   // Any column can be matched, not only id. tid is bound through the ? argument, and the
      	   // number of changed rows is returned.
      	   String where = columnName+"=?";
      	   String[] whereValue = {String.valueOf(tid)};

      	    
      	   return db.update("offlineMap", cv, where, whereValue);
      	    
	}
    	
    /**
     * Inserts a new region with its starting download figures and returns the row id, or -1 if the
     * insert fails. path is not among the values, so it keeps whatever the table gives a new row
     * until UpdateRecord writes it.
     */
    public long createrecord(long addTime,String title,String zindex,long size,int type,String PolygonPoints,
    		int totalTileNums,int downLaodTileNums,int downLoadStatus,long downLoadSize,
    		double latNorth,double latSouth,double lonEast,double lonWest,int curLevel,String remaindTileStr) {
    		ContentValues values = new ContentValues();
      	    values.put(KEY_ADDTIME, addTime);
      	    values.put(KEY_TITLE, title);
      	    values.put(KEY_ZINDEX, zindex);
      	    values.put(KEY_SIZE, size);
      	    values.put(KEY_TYPE, type);
            values.put(KEY_POLYGONPOINTS, PolygonPoints);
            values.put(KEY_TTNUMS, totalTileNums);
            values.put(KEY_DLNUMS, downLaodTileNums);
            values.put(KEY_DLSTATUS, downLoadStatus);
            values.put(KEY_DLSIZE, downLoadSize);
            values.put(KEY_LATNORTH, latNorth);
            values.put(KEY_LATSOUTH, latSouth);
            values.put(KEY_LONEAST, lonEast);
            values.put(KEY_LONWEST, lonWest);
            values.put(KEY_CURLEVEL, curLevel);
            values.put(KEY_REMAINDTILESTR, remaindTileStr);
      	    
      	    return  db.insert("offlineMap", null, values);
      	    
	}
    
    /**
     * Returns the first row with this id; when none exists it returns a record with default fields
     * rather than null.
     */
    public OfflineMapRecord  queryRecordById(int tid) {

    	SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = KEY_ROWID + "=?";
        String[] selectionArgs = new String[] { String.valueOf(tid) };

        Cursor mCursor = db.query("offlineMap", getColumns(), selection, selectionArgs, null, null, null);
        OfflineMapRecord record = new OfflineMapRecord();

        if (mCursor.moveToNext()) {
            record = getRecord(mCursor);
        }
        mCursor.close();
        return record;
    }
    
    /**
     * Unlike queryRecordById, this returns null when no row has the title, so callers can use it
     * as an existence test. If several rows share the title, only the first one the query returns
     * is used.
     */
    public OfflineMapRecord  queryRecordByTitle(String tTitle) {

    	SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = KEY_TITLE + "=?";
        String[] selectionArgs = new String[] { tTitle };

        Cursor mCursor = db.query("offlineMap", getColumns(), selection, selectionArgs, null, null, null);
        OfflineMapRecord record = new OfflineMapRecord();

        if (mCursor.moveToNext()) {
            record = getRecord(mCursor);
        }else {
			mCursor.close();
			return null;
		}
        mCursor.close();
        return record;
    }

  
    
    /**
     * Only rows whose type equals the argument are returned. descr is the ORDER BY clause and
     * limit is the LIMIT clause, and either may be null.
     */
    public List<OfflineMapRecord> queryRecordByCondition(String descr, String limit,int type) {
    	List<OfflineMapRecord>  tlist = new ArrayList<OfflineMapRecord>();

    	String selection = KEY_TYPE + "=?";
        String[] selectionArgs = new String[] { String.valueOf(type) };
        allRecordCursor = db.query("offlineMap", getColumns(), selection, selectionArgs, null, null, descr,limit);
        OfflineMapRecord record = new OfflineMapRecord();

        while (allRecordCursor.moveToNext()) {
            record = getRecord(allRecordCursor);
            tlist.add(record);

        }
        allRecordCursor.close();

		return tlist;
    	
	}
    


  

    
    
    
    
   
   
    /**
     * Maps the cursor's current row, so the cursor must be on a row and must include every column
     * from getColumns().
     */
    public OfflineMapRecord getRecord(Cursor cursor) {
    	
        OfflineMapRecord rds= new OfflineMapRecord();
        rds.setId(cursor.getInt(cursor.getColumnIndex(KEY_ROWID)));
        rds.setAddtime(cursor.getLong(cursor.getColumnIndex(KEY_ADDTIME)));
        rds.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
        rds.setZindex(cursor.getString(cursor.getColumnIndex(KEY_ZINDEX)));
        rds.setSize(cursor.getLong(cursor.getColumnIndex(KEY_SIZE)));
        rds.setType(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
        
        // Parse the polygon points
    	String tempPolygonPoint = cursor.getString(cursor.getColumnIndex(KEY_POLYGONPOINTS));
    	// The stored string is a comma-separated list of points. Each piece is passed to
    	// DataUtil.parseLatLng with the escaped pipe as its separator, so "a|b,c|d" gives two
    	// LatLng entries in stored order.
    	List<LatLng>  tList = new ArrayList<LatLng>();
    	for (int i = 0; i < tempPolygonPoint.split(",").length; i++) {
			tList.add(DataUtil.parseLatLng(tempPolygonPoint.split(",")[i],"\\|"));
		}
        rds.setPolygonPoints(tList);
        rds.setPath(cursor.getString(cursor.getColumnIndex(KEY_PATH)));
        rds.setTotalTileNums(cursor.getInt(cursor.getColumnIndex(KEY_TTNUMS)));
        rds.setDownLaodTileNums(cursor.getInt(cursor.getColumnIndex(KEY_DLNUMS)));
        rds.setDownLoadStatus(cursor.getInt(cursor.getColumnIndex(KEY_DLSTATUS)));
        rds.setDownLoadSize(cursor.getLong(cursor.getColumnIndex(KEY_DLSIZE)));
        rds.setLatNorth(cursor.getDouble(cursor.getColumnIndex(KEY_LATNORTH)));
        rds.setLatSouth(cursor.getDouble(cursor.getColumnIndex(KEY_LATSOUTH)));
        rds.setLonEast(cursor.getDouble(cursor.getColumnIndex(KEY_LONEAST)));
        rds.setLonWest(cursor.getDouble(cursor.getColumnIndex(KEY_LONWEST)));
        rds.setCurLevel(cursor.getInt(cursor.getColumnIndex(KEY_CURLEVEL)));
        rds.setRemaindTileStr(cursor.getString(cursor.getColumnIndex(KEY_REMAINDTILESTR)));
        return rds;
    }
    /**
     * Returns the number of records in the table.
     */
    public int getCount() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // count(*) always returns one row, so getInt(0) is 0 on an empty table rather than
        // failing.
        Cursor cursor = db.rawQuery("select count(*) from " + " " + "offlineMap", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Builds a new array on each call, giving the column order that getRecord reads by name.
     */
    private String[]getColumns(){
        return  new String[]{
        		 KEY_ROWID,
				 KEY_ADDTIME,
		         KEY_TITLE,
                 KEY_ZINDEX,
                 KEY_SIZE,
                 KEY_TYPE,
                 KEY_POLYGONPOINTS,
                 KEY_PATH,
                 KEY_TTNUMS,
                 KEY_DLNUMS,
                 KEY_DLSTATUS,
                 KEY_DLSIZE,
                 KEY_LATNORTH,
                 KEY_LATSOUTH,
                 KEY_LONEAST,
                 KEY_LONWEST,
                 KEY_CURLEVEL,
                 KEY_REMAINDTILESTR
        };
    }
    
    /**
     * Returns true if at least one row with this ID was removed.
     */
    public boolean delete(long ID) {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();

        return db.delete("offlineMap", KEY_ROWID + "=" + ID, null) > 0;
    }
 
    
}
