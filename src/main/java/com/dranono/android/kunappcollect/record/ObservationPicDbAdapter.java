/*
 * Reads and writes rows of the observationPic SQLite table and turns each row into an
 * ObservationPicRecord. BiotracksCommonDbInit.DatabaseHelper supplies the database. open() must
 * run before queryRecordById and both queryRecordByCondition methods, because they use the db
 * field it sets; editRecord, delete, deleteAll, checkISExist and getCount get their own handle
 * from the helper. Every query takes its column list from getColumns() and maps rows with
 * getRecord(), and close() closes the helper's database.
 */
package com.dranono.android.kunappcollect.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dranono.android.kunappcollect.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ObservationPicDbAdapter {
	
    /**
     * Column names of the observationPic table; getColumns() and getRecord() must use the same
     * strings, or getColumnIndex will not find the column.
     */
    public static final String KEY_ROWID = "id";
    public static final String KEY_DESC = "describe";
    public static final String KEY_PICPATH = "picPath";
    public static final String KEY_RELATIVEPROJECT = "relativeProject";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_LATLNG = "latlng";
    public static final String KEY_ISADDTOMAP = "isAddToMap";
    public static final String KEY_ISCULTIVATE = "isCultivate";
    public static final String KEY_IDENTIFY = "identify";
    public static final String KEY_ADDTIME = "addTime";
 


    private BiotracksCommonDbInit.DatabaseHelper dbHelper;
    private SQLiteDatabase db;


    /**
     * Cursor shared by both queryRecordByCondition methods; each call replaces it and closes it
     * before returning.
     */
    private Cursor allRecordCursor;


    private Context mCtx = null;
 
    



    public ObservationPicDbAdapter(Context ctx) {
        this.mCtx = ctx;
        dbHelper = new BiotracksCommonDbInit.DatabaseHelper(mCtx);
    }

    /**
     * Sets the db field used by the query methods and returns this so the call can be chained, as
     * in new ObservationPicDbAdapter(ctx).open().
     */
    public ObservationPicDbAdapter open() throws SQLException {
        db = dbHelper.getWritableDatabase();
        return this;
    }
  
    public void close() {
        dbHelper.close();
    }
    
    /**
     * Removes every row but leaves the table itself in place.
     */
    public void deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("observationPic", null, null);
    }

    /**
     * Checks whether the given table exists in the current db, true for exist, false for not.
     */
    public boolean checkISExist(String tableName) {

        return DataUtil.tabbleIsExist(dbHelper.getWritableDatabase(), tableName);

    }
    
   
    
    /**
     * actionSign 0 inserts a new row, ignores tid and returns the new row id, or -1 if SQLite
     * rejects the insert. Any other value updates the row whose id equals tid and returns the
     * number of rows changed, which is 0 when no row has that id. In both cases every column
     * except id is written.
     */
    public long editRecord(int actionSign,int tid,String desc,String picPath,String relativeProject,String location,
    		String latLng,int isAddToMap,int isCultivate,String identify,long addTime) {
    		SQLiteDatabase db = dbHelper.getWritableDatabase();
    		  ContentValues values = new ContentValues();
      	    values.put(KEY_DESC, desc);
      	    values.put(KEY_PICPATH, picPath);
      	    values.put(KEY_PICPATH, picPath);
      	    values.put(KEY_RELATIVEPROJECT, relativeProject);
      	    values.put(KEY_LOCATION, location);    	   	    
      	    values.put(KEY_LATLNG, latLng);
      	    values.put(KEY_ISADDTOMAP, isAddToMap);
      	    values.put(KEY_ISCULTIVATE, isCultivate);
      	    values.put(KEY_IDENTIFY, identify);
      	    values.put(KEY_ADDTIME, addTime);
      	    if(actionSign==0){
      	    return db.insert("observationPic", null, values);
      	    }else{
      	    	return db.update("observationPic", values,KEY_ROWID+"=?", new String[] { String.valueOf(tid)});
      	    }
	}
    
    /**
     * Returns the first row with this id. When no row matches it returns a new
     * ObservationPicRecord with default fields (id 0, strings null), not null.
     */
    public ObservationPicRecord  queryRecordById(int tid) {

        String selection = KEY_ROWID + "=?";
        String[] selectionArgs = new String[] { String.valueOf(tid) };

        Cursor mCursor = db.query("observationPic", getColumns(), selection, selectionArgs, null, null, null);
        ObservationPicRecord record = new ObservationPicRecord();

        if (mCursor.moveToNext()) {
            record = getRecord(mCursor);
        }
        mCursor.close();
        return record;
    }

  
    
    /**
     * descr is used as the ORDER BY clause and limit as the LIMIT clause. For example, "addTime
     * desc" and "10" return the ten rows with the highest addTime; null for both returns every
     * row.
     */
    public List<ObservationPicRecord> queryRecordByCondition(String descr,String limit) {
    	List<ObservationPicRecord>  tlist = new ArrayList<ObservationPicRecord>();

       
        allRecordCursor = db.query("observationPic", getColumns(), null, null, null, null, descr,limit);
        ObservationPicRecord record = new ObservationPicRecord();

        while (allRecordCursor.moveToNext()) {
            record = getRecord(allRecordCursor);
            tlist.add(record);

        }
        allRecordCursor.close();

		return tlist;
    	
	}
    /**
     * where is the WHERE clause, with its ? placeholders filled from selectionArgs in order.
     * A null clause returns every row, in no set order.
     */
    public List<ObservationPicRecord> queryRecordByCondition2(String where,String[] selectionArgs) {
    	List<ObservationPicRecord>  tlist = new ArrayList<ObservationPicRecord>();

       
        allRecordCursor = db.query("observationPic", getColumns(), where, selectionArgs, null, null, null,null);
        ObservationPicRecord record = new ObservationPicRecord();

        while (allRecordCursor.moveToNext()) {
            record = getRecord(allRecordCursor);
            tlist.add(record);

        }
        allRecordCursor.close();

		return tlist;
    	
	}

  
    
    
    
    /**
     * Returns true when at least one row with this id was deleted.
     */
    public boolean delete(long Id) {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();

        return db.delete("observationPic", KEY_ROWID + "=" + Id, null) > 0;
    }
   
   
    /**
     * Maps the cursor's current row, so the cursor must already be on a row and must include every
     * column from getColumns().
     */
    public ObservationPicRecord getRecord(Cursor cursor) {
    	
        ObservationPicRecord observationPicRecord= new ObservationPicRecord();
        observationPicRecord.setId(cursor.getInt(cursor.getColumnIndex(KEY_ROWID)));
        observationPicRecord.setDesc(cursor.getString(cursor.getColumnIndex(KEY_DESC)));
        String picPath = cursor.getString(cursor.getColumnIndex(KEY_PICPATH));
        // A null or empty picPath leaves the record's picture list null rather than empty.
        // Otherwise DataUtil.parseImageItemsPure turns the stored string into ImageItems, which
        // are copied into a new list.
        if (picPath!=null&&!picPath.equals("")) {
            List<ImageItem> tmpImgItms = new ArrayList<ImageItem> ();
            for (int j = 0; j < DataUtil.parseImageItemsPure(picPath).size(); j++) {
            	tmpImgItms.add( DataUtil.parseImageItemsPure(picPath).get(j) );
            } 
            observationPicRecord.setPicPath(tmpImgItms);
        }
        observationPicRecord.setRelativeProject(cursor.getString(cursor.getColumnIndex(KEY_RELATIVEPROJECT)));
        observationPicRecord.setLocation(cursor.getString(cursor.getColumnIndex(KEY_LOCATION)));
        // The latlng text goes through the one-argument DataUtil.parseLatLng.
        observationPicRecord.setLatLng(DataUtil.parseLatLng(cursor.getString(cursor.getColumnIndex(KEY_LATLNG))));
        observationPicRecord.setIsAddToMap(cursor.getInt(cursor.getColumnIndex(KEY_ISADDTOMAP)));
        observationPicRecord.setIsCultivate(cursor.getInt(cursor.getColumnIndex(KEY_ISCULTIVATE)));
        observationPicRecord.setIdentify(cursor.getString(cursor.getColumnIndex(KEY_IDENTIFY)));
        observationPicRecord.setAddTime(cursor.getLong(cursor.getColumnIndex(KEY_ADDTIME)));
        

        return observationPicRecord;
    }
    /**
     * Returns the number of records in the table.
     */
    public int getCount() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // count(*) always returns exactly one row, so moveToFirst() and getInt(0) succeed even on
        // an empty table, where the result is 0.
        Cursor cursor = db.rawQuery("select count(*) from " + " " + "observationPic", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Builds a new array on each call; its order is the column order of every query.
     */
    private String[]getColumns(){
        return  new String[]{
                KEY_ROWID,
                KEY_DESC,
                KEY_PICPATH,
                KEY_RELATIVEPROJECT,
                KEY_LOCATION,
                KEY_LATLNG,
                KEY_ISADDTOMAP,
                KEY_ISCULTIVATE,
                KEY_IDENTIFY,
                KEY_ADDTIME

        };
    }
    
}
