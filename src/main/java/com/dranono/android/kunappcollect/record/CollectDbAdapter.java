/*
 * Stores, edits and reads field-collection records in the SQLite table "collect", whose database
 * comes from BiotracksCommonDbInit.DatabaseHelper. Callers call open() first: the insert, the id
 * lookup and all list queries use the db handle that open() sets. The delete, update and count
 * methods fetch their own handle from the helper each time. Every read builds the same column list
 * through getColumns() and turns each row into a CollectRecord through getRecord(), which also
 * parses the personnel, coordinate and picture-path strings with DataUtil. Insert and edit take
 * the same long argument list, written column by column into ContentValues.
 */
package com.dranono.android.kunappcollect.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amap.api.maps.model.LatLng;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.model.PersonnelType;

import java.util.ArrayList;
import java.util.List;

public class CollectDbAdapter {

    /**
     * Column names of the collect table; every query, insert and update builds its SQL from these,
     * so each value must match the column name in the table schema exactly, spelling included
     * (KEY_DIVISIONID's value is used as it stands).
     */
    public static final String KEY_CROWID = "id";
    public static final String KEY_CADDTIME = "addtime";
    public static final String KEY_CARTICLEID = "collectArticleID";
    public static final String KEY_CTYPE = "collectType";
    public static final String KEY_CMATERIAL = "collectMaterial";
    public static final String KEY_CAMOUNT = "collectAmount";
    public static final String KEY_CSURROUNDINGS = "collectSurroundings";
    public static final String KEY_CPERSONNEL = "collectPersonnel";
    public static final String KEY_CTIME = "collectTime";
    public static final String KEY_CHEIGHT = "collectHeight";
    public static final String KEY_CPICGPS = "collectLatLng";
    public static final String KEY_CDISTRICT = "collectDistrict";
    public static final String KEY_CTOWNS = "collectTowns";
    public static final String KEY_CPLACE = "collectPlace";
    public static final String KEY_CREMARK = "collectRemark";
    public static final String KEY_CPICPATH = "collectPicpath";
    public static final String KEY_CFREQUENTNESS = "collectFrequentness";
    public static final String KEY_CWHEIGHT = "collectWHeight";
    public static final String KEY_CFLOWER = "collectFlower";
    public static final String KEY_CLOCALNAME = "collectLocalName";
    public static final String KEY_CSUBSTRATE = "collectSubstrate";
    public static final String KEY_CPILEUS = "collectPileus";
    public static final String KEY_CHYMENIUM = "collectHymenium";
    public static final String KEY_CSTIPE = "collectStipe";
    public static final String KEY_CBACTERIALCONTEXT = "collectBacterialContext";
    public static final String KEY_CSMELL = "collectSmell";
    public static final String KEY_CPLANTHABITS = "collectPlanthabits";
    public static final String KEY_CSTIPULE = "collectStipule";
    public static final String KEY_CDBH = "collectDBH";
    public static final String KEY_CSTEMS = "collectStems";
    public static final String KEY_CROOT = "collectRoot";
    public static final String KEY_CFRUIT = "collectFruit";
    public static final String KEY_CFIELDIDENT = "collectFieldIdent";//外业鉴定结果
    /**
     * Sync flag column, written as an int by createrecord, UpdateEditInfo and UpdateSync and
     * filtered on by queryRecordByisSync and getSyncCount.
     */
    public static final String KEY_CISSYNC = "isSync";
    public static final String KEY_CIDIOPLASM = "collectIdioplasm";
    public static final String KEY_CLIVINGBODY = "collectLivingbody";
    public static final String KEY_CUPPICNUM = "collectUpPicNum";//上传照片数量
    public static final String KEY_DIVISIONID = "divisonID";

    /**
     * Context handed to the helper; kept only to build dbHelper in the constructor.
     */
    private Context mCtx = null;
    private BiotracksCommonDbInit.DatabaseHelper dbHelper = null;
    /**
     * Set only by open(); createrecord, getall, queryRecordById and the three list queries use it,
     * so calling them before open() dereferences null.
     */
    private SQLiteDatabase db;
    /**
     * Cursor shared by the three list queries; each query reassigns it and closes it before
     * returning, so it holds no open cursor between calls.
     */
    private Cursor allRecordCursor;

    /**
     * Only builds the helper; no database is opened until open() or one of the methods that ask
     * the helper for a handle.
     */
    public CollectDbAdapter(Context ctx) {
        this.mCtx = ctx;
        this.dbHelper = new BiotracksCommonDbInit.DatabaseHelper(this.mCtx);
    }

    /**
     * Returns this so a caller can chain construction and opening, e.g. new
     * CollectDbAdapter(ctx).open().
     */
    public CollectDbAdapter open() throws SQLException {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes through the helper, which also covers the db handle that open() obtained from that
     * same helper.
     */
    public void close() {
        dbHelper.close();
    }


    /**
     * Returns a live cursor over every column of every row; the caller owns it and must close it,
     * and it needs open() to have been called first.
     */
    public Cursor getall() {
        return db.rawQuery("SELECT * FROM collect", null);
    }

    /**
     * Passing null as the where clause deletes every row in collect; the table itself stays.
     */
    public void deleteAll() {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.delete("collect", null, null);
    }

    /**
     * The row id is a long concatenated straight into the where clause; returns true when at least
     * one row was removed, false when no row had that id.
     */
    public boolean delete(long rowId) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        return database.delete("collect",
                KEY_CROWID + "=" + rowId, null) > 0;
    }

    /**
     * Matches addtime exactly, so only rows inserted with that same long value from createrecord's
     * time argument are removed; several rows sharing it are all deleted.
     */
    public boolean deletebydate(long date) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        return database.delete("collect",
                KEY_CADDTIME + "=" + date, null) > 0;
    }

    /**
     * Replaces only the picture-path string and leaves the other columns alone; returns the number
     * of rows changed, 0 when the id is absent.
     */
    public int UpdatePicPathInfo(long id, String picPath) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CPICPATH, picPath);
        return database.update("collect", values, KEY_CROWID + "=?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Overwrites every editable column of the row with the given id, leaving id and addtime
     * untouched. Any column not meant to change must be passed its current value. Returns the
     * number of rows updated, 0 when no row has that id.
     */
    public int UpdateEditInfo(int rowid, String articleid, String type, String material,
                              String amount, String surroundings, String personnel, String time,
                              float height, String latlnginfo, String district, String towns,
                              String place, String fieldDefinition, String remark, String picPath,
                              String frequentness, String wheight, String flower, String localname,
                              String substrate, String pileus, String hymenium, String stipe,
                              String bacterialcontext, String smell, String planthabits, String stipule,
                              String dbh, String stems, String roots, String fruit, int isSync,
                              String idioplasm, String livingbody, int upPicNum, int detDivisionId) {

        SQLiteDatabase database = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CARTICLEID, articleid);
        values.put(KEY_CTYPE, type);
        values.put(KEY_CMATERIAL, material);
        values.put(KEY_CAMOUNT, amount);
        values.put(KEY_CSURROUNDINGS, surroundings);
        values.put(KEY_CPERSONNEL, personnel);
        values.put(KEY_CTIME, time);
        values.put(KEY_CHEIGHT, height);
        values.put(KEY_CPICGPS, latlnginfo);
        values.put(KEY_CDISTRICT, district);
        values.put(KEY_CTOWNS, towns);
        values.put(KEY_CPLACE, place);
        values.put(KEY_CFIELDIDENT, fieldDefinition);
        values.put(KEY_CREMARK, remark);
        values.put(KEY_CPICPATH, picPath);
        values.put(KEY_CFREQUENTNESS, frequentness);
        values.put(KEY_CWHEIGHT, wheight);
        values.put(KEY_CFLOWER, flower);
        values.put(KEY_CLOCALNAME, localname);
        values.put(KEY_CSUBSTRATE, substrate);
        values.put(KEY_CPILEUS, pileus);
        values.put(KEY_CHYMENIUM, hymenium);
        values.put(KEY_CSTIPE, stipe);
        values.put(KEY_CBACTERIALCONTEXT, bacterialcontext);
        values.put(KEY_CSMELL, smell);
        values.put(KEY_CPLANTHABITS, planthabits);
        values.put(KEY_CSTIPULE, stipule);
        values.put(KEY_CDBH, dbh);
        values.put(KEY_CSTEMS, stems);
        values.put(KEY_CROOT, roots);
        values.put(KEY_CFRUIT, fruit);
        values.put(KEY_CISSYNC, isSync);
        values.put(KEY_CIDIOPLASM, idioplasm);
        values.put(KEY_CLIVINGBODY, livingbody);
        values.put(KEY_CUPPICNUM, upPicNum);
        values.put(KEY_DIVISIONID, detDivisionId);

        // The id is bound through the ? placeholder rather than spliced into the SQL text.
        return database.update("collect", values, KEY_CROWID + "=?",
                new String[]{String.valueOf(rowid)});
    }

    /**
     * Changes only the sync flag of one row and returns the count of rows updated.
     */
    public int UpdateSync(int rowId, int isSync) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CISSYNC, isSync);
        return database.update("collect", values, KEY_CROWID + "=?",
                new String[]{String.valueOf(rowId)});
    }

    /**
     * Changes only the uploaded-picture count of one row and returns the count of rows updated.
     */
    public int UpdateUpPicNum(int rowId, int upPicNum) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CUPPICNUM, upPicNum);
        return database.update("collect", values, KEY_CROWID + "=?",
                new String[]{String.valueOf(rowId)});
    }


    /**
     * Inserts one row with all columns but id, which the table assigns; time becomes addtime, the
     * key deletebydate later matches. Returns the new row id, or -1 when SQLiteDatabase.insert
     * fails. Requires open().
     */
    public long createrecord(long time, String articleid, String type, String material,
                             String amount, String surroundings, String personnel, String mtime,
                             float mheight, String latlnginfo, String district, String towns,
                             String place, String fieldDefinition, String remark, String picPath,
                             String frequentness, String wheight, String flower, String localname,
                             String substrate, String pileus, String hymenium, String stipe,
                             String bacterialcontext, String smell, String planthabits, String stipule,
                             String dbh, String stems, String roots, String fruit, int isSync,
                             String idioplasm, String livingbody, int upPicNum, int detDivisionId) {

        ContentValues values = new ContentValues();
        values.put(KEY_CADDTIME, time);
        values.put(KEY_CARTICLEID, articleid);
        values.put(KEY_CTYPE, type);
        values.put(KEY_CMATERIAL, material);
        values.put(KEY_CAMOUNT, amount);
        values.put(KEY_CSURROUNDINGS, surroundings);
        values.put(KEY_CPERSONNEL, personnel);
        values.put(KEY_CTIME, mtime);
        values.put(KEY_CHEIGHT, mheight);
        values.put(KEY_CPICGPS, latlnginfo);
        values.put(KEY_CDISTRICT, district);
        values.put(KEY_CTOWNS, towns);
        values.put(KEY_CPLACE, place);
        values.put(KEY_CFIELDIDENT, fieldDefinition);
        values.put(KEY_CREMARK, remark);
        values.put(KEY_CPICPATH, picPath);
        values.put(KEY_CFREQUENTNESS, frequentness);
        values.put(KEY_CWHEIGHT, wheight);
        values.put(KEY_CFLOWER, flower);
        values.put(KEY_CLOCALNAME, localname);
        values.put(KEY_CSUBSTRATE, substrate);
        values.put(KEY_CPILEUS, pileus);
        values.put(KEY_CHYMENIUM, hymenium);
        values.put(KEY_CSTIPE, stipe);
        values.put(KEY_CBACTERIALCONTEXT, bacterialcontext);
        values.put(KEY_CSMELL, smell);
        values.put(KEY_CPLANTHABITS, planthabits);
        values.put(KEY_CSTIPULE, stipule);
        values.put(KEY_CDBH, dbh);
        values.put(KEY_CSTEMS, stems);
        values.put(KEY_CROOT, roots);
        values.put(KEY_CFRUIT, fruit);
        values.put(KEY_CISSYNC, isSync);
        values.put(KEY_CIDIOPLASM, idioplasm);
        values.put(KEY_CLIVINGBODY, livingbody);
        values.put(KEY_CUPPICNUM, upPicNum);
        values.put(KEY_DIVISIONID, detDivisionId);

        // Uses the db field, not a fresh helper handle, so the adapter must be open.
        return db.insert("collect", null, values);
    }


    /**
     * Looks up a row by id and maps only the first match. When nothing matches, the caller gets a
     * freshly constructed CollectRecord instead of null, so an empty record signals "not found".
     */
    public CollectRecord queryRecordById(int rowId) {
        String[] arguments = new String[]{String.valueOf(rowId)};
        Cursor cursor = db.query("collect", getColumns(),
                KEY_CROWID + "=?", arguments, null, null, null);

        CollectRecord record = new CollectRecord();
        // The break after the first row means extra matches, if any, are ignored.
        while (cursor.moveToNext()) {
            record = getRecord(cursor);
            break;
        }
        // Closed before returning, since the record holds copied values and not the cursor.
        cursor.close();

        return record;
    }


    /**
     * 查询所有记录，相对来说还是比较标准的查询
     */
    public List<CollectRecord> queryRecordByCondition(String orderBy, String limit) {
        // There is no WHERE clause, so every row of collect is eligible. Either may be null for no
        // ordering or no limit.
        List<CollectRecord> recordlist = new ArrayList<CollectRecord>();

        // 分别表示过滤条件 selection
        // selectionArgs &groupBy &having &orderBy &limit
        allRecordCursor = db.query("collect", getColumns(),
                null, null, null, null, orderBy, limit);

        // This initial object is never returned; each loop pass replaces it with a newly mapped
        // row.
        CollectRecord record = new CollectRecord();

        // Walks the cursor from before the first row; an empty table leaves the loop unentered and
        // returns an empty list, never null.
        while (allRecordCursor.moveToNext()) {

            record = getRecord(allRecordCursor);

            recordlist.add(record);
        }
        // Cursor closed once all rows are copied into the list.
        allRecordCursor.close();
        return recordlist;
    }


    /**
     * 通过isSync来查询所有记录，相对来说还是比较标准的查询
     */
    public List<CollectRecord> queryRecordByisSync(int isSync) {
        // Rows with an isSync value equal to the argument are returned, with no ordering and no
        // limit, as a list that may be empty.
        String[] arguments = new String[]{String.valueOf(isSync)};

        List<CollectRecord> recordlist = new ArrayList<CollectRecord>();

        // Same mapping path as the other list queries: each row goes through getRecord.
        allRecordCursor = db.query("collect", getColumns(),
                KEY_CISSYNC + "=?", arguments, null, null, null);

        CollectRecord record = new CollectRecord();

        while (allRecordCursor.moveToNext()) {

            record = getRecord(allRecordCursor);

            recordlist.add(record);
        }
        allRecordCursor.close();
        return recordlist;
    }


    /**
     * 模糊查询，用于搜索
     */
    public List<CollectRecord> queryRecordByLike(String orderBy, String limit, String keyword) {
        // One bound argument per LIKE placeholder in the selection below: thirteen of each. Adding
        // or removing a searched column means changing both, or the query fails. Each argument
        // wraps the keyword in %, so "oak" becomes "%oak%" and matches "red oak tree"; a % or _
        // inside the keyword also acts as a wildcard.
        String[] keywords = {"%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%",
                "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%",
                "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%",
                "%" + keyword + "%", "%" + keyword + "%"};

        // The OR across columns returns a row once even if the keyword hits several fields.
        // collectHeight is stored as a float, so LIKE compares against its text form.
        List<CollectRecord> recordlist = new ArrayList<CollectRecord>();

        // 分别表示过滤条件 selection
        // selectionArgs &groupBy &having &orderBy &limit
        allRecordCursor = db.query("collect", getColumns(),
                KEY_CARTICLEID + " like ? or " + KEY_CLOCALNAME + " like ?" + " or " + KEY_CREMARK + " like ?"
                        + " or " + KEY_CFIELDIDENT + " like ?" + " or " + KEY_CTOWNS + " like ?" + " or " + KEY_CPLACE + " like ?"
                        + " or " + KEY_CDISTRICT + " like ?" + " or " + KEY_CSURROUNDINGS + " like ?" + " or " + KEY_CTIME + " like ?"
                        + "or " + KEY_CTYPE + " like ?" + " or " + KEY_CHEIGHT + " like ?" + " or " + KEY_CPERSONNEL + " like ?"
                        + " or " + KEY_CPLANTHABITS + " like ?",
                keywords,
                null, null, orderBy, limit);

        // Rows come back in the given orderBy and limit, already filtered by the keyword.
        CollectRecord record = new CollectRecord();

        while (allRecordCursor.moveToNext()) {

            record = getRecord(allRecordCursor);

            recordlist.add(record);
        }
        allRecordCursor.close();
        return recordlist;
    }


    /**
     * Maps the current cursor row to a CollectRecord by looking up each column by name, so the
     * order in getColumns() does not matter here. Any cursor passed in must contain every column
     * read below, so one from getall() or any query built on getColumns() fits. The cursor is not
     * moved or closed here.
     */
    public CollectRecord getRecord(Cursor allRecordCursor) {

        CollectRecord record = new CollectRecord();

        record.setId(allRecordCursor.getInt(allRecordCursor
                .getColumnIndex(KEY_CROWID)));
        record.setCollectUpPicNum(allRecordCursor.getInt(allRecordCursor
                .getColumnIndex(KEY_CUPPICNUM)));
        record.setIsSync(allRecordCursor.getInt(allRecordCursor
                .getColumnIndex(KEY_CISSYNC)));
        record.setAddtime(allRecordCursor.getLong(allRecordCursor
                .getColumnIndex(KEY_CADDTIME)));
        record.setCollectArticleID(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CARTICLEID)));
        record.setCollectType(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CTYPE)));
        record.setCollectAmount(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CAMOUNT)));
        record.setCollectMaterial(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CMATERIAL)));
        record.setCollectIdioplasm(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CIDIOPLASM)));
        record.setCollectLivingbody(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CLIVINGBODY)));
        record.setCollectSurroundings(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CSURROUNDINGS)));

        // Personnel are stored as a single string and expanded into PersonnelType objects by
        // DataUtil.parsePersonnels; the loop calls the parser again for the size check and for
        // each element, then copies the items into a new list.
        String personneInfostr = allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CPERSONNEL));
        List<PersonnelType> personInfolist = new ArrayList<PersonnelType>();
        for (int i = 0; i < DataUtil.parsePersonnels(personneInfostr).size(); i++) {
            personInfolist.add(DataUtil.parsePersonnels(personneInfostr).get(i));
        }
        record.setCollectPersonnel(personInfolist);

        record.setCollectTime(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CTIME)));
        // Height is read back as a float, matching the float written by createrecord and
        // UpdateEditInfo.
        record.setCollectHeight(allRecordCursor.getFloat(allRecordCursor
                .getColumnIndex(KEY_CHEIGHT)));

        // The coordinates are kept as text and turned into a map LatLng by DataUtil.parseLatLng.
        String latlnginfo = allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CPICGPS));

        LatLng latlng = DataUtil.parseLatLng(latlnginfo);

        record.setCollectLatLng(latlng);

        record.setCollectDistrict(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CDISTRICT)));
        record.setCollectTowns(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CTOWNS)));
        record.setCollectPlace(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CPLACE)));
        record.setCollectRemark(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CREMARK)));

        // The raw picture-path string is always stored on the record, even when null or empty.
        String PicpathString = allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CPICPATH));
        record.setCollectPicpathString(PicpathString);
        // The parsed ImageItem list is set only for a non-null, non-empty string; otherwise
        // collectPicpath keeps whatever value a new CollectRecord starts with.
        if (PicpathString != null) {
            if (!PicpathString.equals("")) {
                List<ImageItem> PicpathList = new ArrayList<ImageItem>();
                // As with personnel, the string is parsed again for the size check and for every
                // element.
                for (int i = 0; i < DataUtil.parseImageItems2(PicpathString).size(); i++) {
                    PicpathList.add(DataUtil.parseImageItems2(PicpathString).get(i));
                }
                record.setCollectPicpath(PicpathList);
            }
        }
        record.setCollectFrequentness(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CFREQUENTNESS)));
        record.setCollectWHeight(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CWHEIGHT)));
        record.setCollectFlower(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CFLOWER)));
        record.setCollectLocalName(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CLOCALNAME)));
        record.setCollectSubstrate(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CSUBSTRATE)));
        record.setCollectPileus(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CPILEUS)));
        record.setCollectHymenium(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CHYMENIUM)));
        record.setCollectStipe(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CSTIPE)));
        record.setCollectBacterialContext(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CBACTERIALCONTEXT)));
        record.setCollectSmell(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CSMELL)));
        record.setCollectPlanthabits(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CPLANTHABITS)));
        record.setCollectStipule(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CSTIPULE)));
        record.setCollectDBH(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CDBH)));
        record.setCollectStems(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CSTEMS)));
        record.setCollectRoot(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CROOT)));

        record.setCollectFruit(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CFRUIT)));
        record.setCollectFieldIdent(allRecordCursor.getString(allRecordCursor
                .getColumnIndex(KEY_CFIELDIDENT)));
        // Division id is read as an int, matching the int detDivisionId written on insert and
        // edit.
        record.setDivisonID(allRecordCursor.getInt(allRecordCursor
                .getColumnIndex(KEY_DIVISIONID)));

        return record;
    }


    /**
     * count(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds the
     * number of rows whose isSync equals the argument, 0 if none.
     */
    public int getSyncCount(int isSync) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select count(*) from  collect WHERE isSync = ?", new String[]{String.valueOf(isSync)});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Counts every row in collect with a readable handle from the helper, so it works without
     * open().
     */
    public int getCount() {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select count(*) from  collect", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        return count;
    }


    /**
     * Builds a new array on each call listing all 38 columns, indexes 0 to 37; getRecord reads
     * these columns by name, so every column it reads must stay in this list.
     */
    private String[] getColumns() {
        return new String[]{
                KEY_CROWID, //0
                KEY_CADDTIME, //1
                KEY_CARTICLEID, //2
                KEY_CTYPE, //3
                KEY_CMATERIAL, //4
                KEY_CAMOUNT, //5
                KEY_CSURROUNDINGS, //6
                KEY_CPERSONNEL, //7
                KEY_CTIME, //8
                KEY_CHEIGHT, //9
                KEY_CPICGPS, //10
                KEY_CDISTRICT, //11
                KEY_CTOWNS, //12
                KEY_CPLACE, //13
                KEY_CFIELDIDENT, //14
                KEY_CREMARK, //15
                KEY_CPICPATH, //16
                KEY_CFREQUENTNESS, //17
                KEY_CWHEIGHT, //18
                KEY_CFLOWER, //19
                KEY_CLOCALNAME, //20
                KEY_CSUBSTRATE, //21
                KEY_CPILEUS, //22
                KEY_CHYMENIUM, //23
                KEY_CSTIPE, //24
                KEY_CBACTERIALCONTEXT, //25
                KEY_CSMELL, //26
                KEY_CPLANTHABITS, //27
                KEY_CSTIPULE, //28
                KEY_CDBH, //29
                KEY_CSTEMS, //30
                KEY_CROOT, //31
                KEY_CFRUIT, //32
                KEY_CISSYNC, //33
                KEY_CIDIOPLASM, //34
                KEY_CLIVINGBODY, //35
                KEY_CUPPICNUM, //36
                KEY_DIVISIONID//37

        };
    }

}
