/*
 * Holds the table names and CREATE TABLE statements of a local SQLite database, plus a
 * SQLiteOpenHelper that builds and upgrades it. getInstance hands out one shared helper. On a
 * fresh database, onCreate runs the CREATE statements and then onUpgrade from version 1 to
 * NEWDATABASE_VERSION, so a new install passes through the same asset scripts as an upgraded one.
 * Each upgrade step reads an asset file named after its version pair, and executeAssetsSQL runs
 * that file statement by statement.
 */
package com.dranono.android.kunappcollect.record;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class BiotracksCommonDbInit {

    /**
     * These name constants are not used inside the CREATE strings, which spell the table names out
     * again, so a rename must change both places.
     */
    public static final String RECORD_IDENTIFIER_TABLE = "identifier";
    public static final String KEY_ROWID = "id";

    //观测照片
    public static final String RECORD_NORMALPIC_TABLE = "normalpic";
    public static final String RECORD_COLLECT_TABLE = "collect";

    //TRACK
    public static final String RECORD_PATH_TABLE = "track";

    //SETTING
    public static final String RECORD_SETTING_TABLE = "setting";

    //OVERLAY MARKPOINT
    public static final String RECORD_MARKPOINT_TABLE = "markPoint";

    //OfflineMap table
    public static final String RECORD_OFFLINEMAP_TABLE = "offlineMap";

    //TABLE 工程
    public static final String RECORD_PROJECT_TABLE = "project";
    //TABLE 工程模板
    public static final String RECORD_PROJECT_TPL_TABLE = "projectTpl";

    //影像识别结果
    public static final String RECORD_IDENTIFIER_CREATE = "create table if not exists identifier(id integer primary key autoincrement,resultJson TEXT,hasSepFlag DEFAULT 0,SepString TEXT);";

    //SETTING  ModuleTag  设置表
    public static final String RECORD_SETTING_CREATE = "create table if not exists setting(id integer primary key autoincrement,module TEXT,keys TEXT NOT NULL,value TEXT);";

    //观测照片
    public static final String RECORD_NORMALPIC_CREATE = "create table if not exists normalpic(id integer primary key autoincrement,addtime TEXT,picpath TEXT,latLng TEXT,describe TEXT,isSync integer,track_id  INTEGER DEFAULT 0,mark_id  INTEGER DEFAULT 0,observation_id  INTEGER DEFAULT 0,isIdentify  INTEGER DEFAULT 0,address TEXT,isPublic INTEGER DEFAULT 1,isCultivate INTEGER DEFAULT 0,filePath TEXT,identify TEXT,cloudId TEXT,sync_id TEXT,rel_project_sync_ids TEXT,rel_record_sync_ids TEXT,isAddToProject  INTEGER DEFAULT 0);";

    //TRACK
    public static final String RECORD_PATH_CREATE = "create table if not exists track(id integer primary key autoincrement,stratpoint TEXT,addtime TEXT,endpoint TEXT,picsgps TEXT,picspath TEXT,pathline TEXT,distance TEXT,duration TEXT,averagespeed TEXT,edate TEXT,sdate TEXT,guijiName TEXT,describe TEXT,publicOpen integer,isOver INTEGER DEFAULT 1,UpPicNum integer DEFAULT 0,isSync integer,pathFile TEXT);";

    //Markpoint table
    public static final String RECORD_MARKPOINT_CREATE = "create table if not exists markPoint(id integer primary key autoincrement,title TEXT,describe TEXT,picPath TEXT,type integer DEFAULT 0,location TEXT,height TEXT,isAddToMap  INTEGER DEFAULT 1,addTime  TEXT);";

    //OfflineMap table
    public static final String RECORD_OFFLINEMAP_CREATE = "create table if not exists offlineMap(id integer primary key autoincrement,addtime TEXT,title TEXT,zindex TEXT,size integer DEFAULT 0,type integer DEFAULT 0,PolygonPoints TEXT,path TEXT,totalTileNums integer DEFAULT 0,downLaodTileNums integer DEFAULT 0,downLoadStatus integer DEFAULT 0,downLoadSize  integer DEFAULT 0,latNorth TEXT,latSouth TEXT,lonEast TEXT,lonWest TEXT,curLevel  integer DEFAULT 16,remaindTileStr TEXT);";

    //工程TABLE
    public static final String RECORD_PROJECT_CREATE = "create table if not exists project(id integer primary key autoincrement,addtime TEXT,lastClickTime TEXT,title TEXT,remarks TEXT,type integer DEFAULT 0,tplId integer DEFAULT 0,tplName TEXT,Founder TEXT,Unit  TEXT,projectCover TEXT,isupload integer DEFAULT 0,recordNums integer DEFAULT 0,recordUploadNums integer DEFAULT 0,isScanToCreate integer DEFAULT 0,syncId TEXT,bindIdentifier integer DEFAULT 0,proj_firstlat  TEXT,proj_firstlon  TEXT,proj_lastlat  TEXT,proj_lastlon  TEXT,proj_width  TEXT,proj_photos TEXT,chooseArea TEXT,chooseAreaIds TEXT,userGrid   integer DEFAULT 0,sync_date   integer DEFAULT 0,photo_number   integer DEFAULT 0,tpl_name_en   TEXT,isProjPhotosUpload   integer DEFAULT 0,projectCloudCover TEXT,proj_Videos TEXT,proj_Audios TEXT,device   integer DEFAULT 1);";

    //工程模板TABLE
    public static final String RECORD_PROJECT_TPL_CREATE = "create table if not exists projectTpl(id integer DEFAULT 0,version TEXT,name TEXT,name_zh TEXT,tpl_order TEXT,tpl_desc TEXT,type TEXT,bind_cate TEXT,bind_cate_tags TEXT,fields TEXT,field_list TEXT,islast integer DEFAULT 1);";

    //观测点地图表
    public static final String RECORD_OBSERVATIONPIC_TABLE = "observationPic";
    /**
     * Every CREATE string uses "if not exists", so running it against a database that already has
     * the table does nothing instead of failing.
     */
    public static final String RECORD_OBSERVATIONPIC_CREATE = "create table if not exists observationPic(id integer primary key autoincrement,describe TEXT,picPath TEXT,relativeProject TEXT,location TEXT,latlng TEXT,isAddToMap  INTEGER DEFAULT 1,isCultivate INTEGER DEFAULT 0,identify TEXT,addTime  TEXT);";

    //TRACKTEMP
    public static final String RECORD_TRACKTEMP_TABLE = "trackTemp";
    public static final String RECORD_TRACKTEMP_CREATE = "create table if not exists trackTemp(id integer primary key autoincrement,trackPoint TEXT,isUseful INTEGER DEFAULT 1);";

    //SPEECHLIST
    public static final String RECORD_SPEECHLIST_TABLE = "speechList";
    public static final String RECORD_SPEECHLIST_CREATE = "create table if not exists speechList(id integer primary key autoincrement,speech_id TEXT,speech_tpl TEXT,speech_name TEXT,speech_content TEXT,speech_parameters TEXT,speech_version TEXT,speech_tplname TEXT);";

    //offlineOverlay
    public static final String RECORD_OFFLINEOVERLAY_TABLE = "offlineOverlay";
    /**
     * Like projectTpl, this table has no primary key: id is a plain integer defaulting to 0, so
     * several rows may share the same id.
     */
    public static final String RECORD_OFFLINEOVERLAY_CREATE = "create table if not exists offlineOverlay(id integer DEFAULT 0,dbtime TEXT,name TEXT,describe TEXT,addtime TEXT,version TEXT,type TEXT,url TEXT,cover TEXT,user_id TEXT,user_name TEXT,filePath TEXT,size integer DEFAULT 0,downLoadSize integer DEFAULT 0,downLoadStatus INTEGER DEFAULT 0,moreInfo TEXT);";

    public static final String RECORD_RESOURCE_VIDEO = "resourceVideo";
    public static final String RECORD_RESOURCE_VIDEO_CREATE = "create table if not exists resourceVideo(id integer primary key autoincrement,addtime TEXT,fileName TEXT,isSync integer,isPublic INTEGER DEFAULT 1,filePath TEXT,cloudId TEXT,sync_id TEXT,cover TEXT,size integer,duration integer,height integer,width integer,rel_project_sync_ids TEXT,rel_record_sync_ids TEXT,isAddToProject  INTEGER DEFAULT 0);";

    public static final String RECORD_RESOURCE_AUDIO = "resourceAudio";
    public static final String RECORD_RESOURCE_AUDIO_CREATE = "create table if not exists resourceAudio(id integer primary key autoincrement,addtime TEXT,fileName TEXT,isSync integer,isPublic INTEGER DEFAULT 1,filePath TEXT,cloudId TEXT,sync_id TEXT,size integer,duration integer,rel_project_sync_ids TEXT,rel_record_sync_ids TEXT,isAddToProject  INTEGER DEFAULT 0);";

    //things table
    public static final String RECORD_AFFAIR_TABLE = "affair";
    public static final String RECORD_AFFAIR_CREATE = "create table if not exists affair(id integer primary key autoincrement,title TEXT,describe TEXT,resourcePath TEXT,addtime TEXT,type INTEGER DEFAULT 1,location TEXT,lat TEXT,lon TEXT,isShow  INTEGER DEFAULT 1,isSync INTEGER DEFAULT 0,sync_id TEXT);";

    public static final String BADGE_NUMBER_TABLE_NAME = "badge_number";
    /**
     * UNIQUE(type) allows at most one row per badge type, so inserting a repeated type fails with
     * a constraint error unless the statement names a conflict rule such as replace.
     */
    public static final String RECORD_BADGE_NUMBER_CREATE = "create table if not exists "
            + BADGE_NUMBER_TABLE_NAME + "(type INTEGER DEFAULT 0, count INTEGER DEFAULT 0, display_mode INTEGER DEFAULT 0, UNIQUE(type));";

    //NEW Build New DataBase
    // 表版本号
    public static final int NEWDATABASE_VERSION = 6;
    public static final String NEWDATABASE_NAME = "new_biotracks.db";

    /**
     * SQLiteOpenHelper compares the version stored in the file with NEWDATABASE_VERSION when the
     * database is first opened, and calls onCreate or onUpgrade accordingly.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * The unwrapped context is kept because onUpgrade passes it to the static executeAssetsSQL
         * to reach the assets.
         */
        private Context mContext;
        /**
         * Guarded by the class lock in getInstance; it keeps whatever context the first caller
         * passed.
         */
        private static DatabaseHelper mInstance=null;
        public DatabaseHelper(Context context) {
            // The database is opened through a MyContextWrapper built with "biotracks" rather than
            // through the raw context.
            super(new MyContextWrapper(context, "biotracks"), NEWDATABASE_NAME, null,
                    NEWDATABASE_VERSION);
            mContext = context;
        }
        //synchronized and make DatabaseHelper a singleton
        public static synchronized DatabaseHelper getInstance(Context context){
            // Synchronized so that two threads arriving first at once cannot build two helpers.
            // Later calls return the same object and ignore their context argument.
            if(mInstance == null){
                mInstance = new DatabaseHelper(context);
            }
            return mInstance;
        }

        /**
         * Runs only when the file has no stored version. The creation order carries no dependency,
         * since no table declares a foreign key.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            //创建图片数据库表
            db.execSQL(RECORD_NORMALPIC_CREATE);

            db.execSQL(RECORD_PATH_CREATE);

            db.execSQL(RECORD_SETTING_CREATE);

            db.execSQL(RECORD_MARKPOINT_CREATE);

            db.execSQL(RECORD_OFFLINEMAP_CREATE);

            db.execSQL(RECORD_PROJECT_CREATE);

            db.execSQL(RECORD_PROJECT_TPL_CREATE);

            db.execSQL(RECORD_IDENTIFIER_CREATE);

            db.execSQL(RECORD_OBSERVATIONPIC_CREATE);
            //TRACKTEMP
            db.execSQL(RECORD_TRACKTEMP_CREATE);
            //SPEECHLIST
            db.execSQL(RECORD_SPEECHLIST_CREATE);
            //OFFLINEOVERLAY
            db.execSQL(RECORD_OFFLINEOVERLAY_CREATE);

            //VIDEO AUDIO
            db.execSQL(RECORD_RESOURCE_VIDEO_CREATE);
            db.execSQL(RECORD_RESOURCE_AUDIO_CREATE);

            //待办事项
            db.execSQL(RECORD_AFFAIR_CREATE);

            db.execSQL(RECORD_BADGE_NUMBER_CREATE);

            // Replays every upgrade script from version 1; at version 6 that is newUpgrade1_2.sql
            // through newUpgrade5_6.sql. Changes made by those scripts therefore also reach a
            // fresh install, inside the same transaction SQLiteOpenHelper wraps around onCreate.
            onUpgrade(db, 1, NEWDATABASE_VERSION);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {




            Log.d("XXXXXXXXXXXXXX",oldVersion+":onUpgrade: "+newVersion);
            // The number of steps is newVersion minus oldVersion; zero or a negative value runs
            // nothing.
            int dbversionDiff=newVersion-oldVersion;
            System.out.println(dbversionDiff);
            if(dbversionDiff>0){

                for (int i=0;i<dbversionDiff;i++){

                    // Each pass covers one version step. For example, upgrading from 3 to 6 runs
                    // newUpgrade3_4.sql, newUpgrade4_5.sql and newUpgrade5_6.sql in that order, so
                    // each script can rely on the ones before it.
                    int dbOldVersion=oldVersion+i;
                    int dbNewVersion=oldVersion+i+1;
                    // Raising NEWDATABASE_VERSION to 7 therefore needs an asset named
                    // newUpgrade6_7.sql. A missing file raises an IOException that
                    // executeAssetsSQL catches, so that step runs nothing and the stored version
                    // still advances.
                    String sqlFileName ="newUpgrade"+dbOldVersion+"_"+dbNewVersion+".sql";
                    System.out.println(sqlFileName);
                    executeAssetsSQL(db, sqlFileName,mContext);
                }

            }
        }
        /**
         * The empty body means opening at a lower version than the stored one does not raise the
         * exception that SQLiteOpenHelper's default throws, and the schema is left as it is.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
        /**
         * Static, so it takes the context as a parameter. Errors raised by execSQL are not caught
         * here and pass to the caller, which aborts the helper's transaction.
         */
        public static void executeAssetsSQL(SQLiteDatabase db, String schemaName,Context mContext) {
            BufferedReader in = null;
            try {
                in = new BufferedReader(new InputStreamReader(
                        mContext.getAssets().open(schemaName)));

                String line;
                // Lines are appended with no separator, so a statement split across lines needs a
                // space at a line end or start. For example, "t(a" followed by "TEXT)" joins as
                // "t(aTEXT)".
                String buffer = "";
                while ((line = in.readLine()) != null) {
                    buffer += line;
                    // A statement ends only at a line whose trimmed text ends in ';'. A ';' in
                    // mid-line does not split, and any text after the last such line is never run.
                    if (line.trim().endsWith(";")) {
                        // Every ';' in the buffer is removed, including any inside a string
                        // literal, before the one statement is passed to execSQL.
                        db.execSQL(buffer.replace(";", ""));
                        buffer = "";
                    }
                }


            } catch (IOException e) {
            } finally {
                // Closing happens in finally so the asset stream is released even when reading
                // fails; errors from close are ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }


}
