/*
 * Stores local media file records, customers and their checks in one SQLite database, reached
 * through the shared instance from getInstance. Files link to a customer and a check by customID
 * and checkID, with -1 meaning unlinked. Deleting a customer or a check resets those links instead
 * of removing the file rows. Every check insert, update or delete recounts the customer's checks
 * into checkCount and moves its updatedTime forward. File queries rebuild LuLocalFileModel objects
 * from cursors and drop any whose filePath no longer exists on disk. checkInvalidFiles deletes
 * rows of one type whose files are gone, and deleteFiles removes both rows and their files.
 */
package mykj.muchun.com.DataCenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mykj.muchun.com.Tools.DateUtil;
import mykj.muchun.com.Tools.LuFileManager;

public class LuLocalFileSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Starts as the fully qualified class name; initDatabase, called from both constructors, cuts
     * it to the simple name used as the log tag.
     */
    public String TAG = this.getClass().getName();

    /**
     * Helper cached by getInstance: created on the first call and returned for all later ones, so
     * a Context passed on a later call is ignored.
     */
    private static LuLocalFileSQLiteOpenHelper g_localFileDB = null;

    // 数据库名字
    public String sqliteDBName = null;

    // 数据库版本
    public int mVersion = 0;

    // 数据库上下文对象
    private Context mContext    = null;

    /**
     * Keeps sqliteDBName null when name is null or empty. SQLiteOpenHelper opens the database only
     * on the first getWritableDatabase or getReadableDatabase call, so onCreate or onUpgrade do
     * not run here.
     */
    public LuLocalFileSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        if (name != null && !name.equals("") ) {
            this.sqliteDBName = name;
        }
        this.mVersion = version;
        this.mContext = context;
        this.initDatabase();
    }


    /**
     * 1)	当使用getWritableDatabase()或者getReadableDatabase()方法打开数据库
     * 2)	如果当前数据库不存在，Android系统会自动生成一个数据库
     * 3)	自动调用onCreate()方法，在onCreate()方法中进行创建表操作
     * 4)	假设此程序升级，数据库版本也会跟着变高，系统就会调用onUpgrade()方法，在这个方法中进行表升级相关操作。
     */
    public LuLocalFileSQLiteOpenHelper(Context context, String name,
                                        SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        // Same as the four-argument constructor, but errorHandler is passed on to
        // SQLiteOpenHelper, which calls it when it finds the database file corrupt.
        super(context, name, factory, version, errorHandler);
        if (name != null && !name.equals("") ) {
            this.sqliteDBName = name;
        }
        this.mVersion = version;
        this.mContext = context;
        this.initDatabase();
    }

    /**
     * Raising the version passed here above the one stored in the database file makes
     * SQLiteOpenHelper call onUpgrade on the next open.
     */
    public static LuLocalFileSQLiteOpenHelper getInstance(Context context) {
        if (g_localFileDB == null) {
            g_localFileDB = new LuLocalFileSQLiteOpenHelper(context, "MUCHLocalFilesInfo.db", null, 20230529);
        }
        return g_localFileDB;
    }

    /**
     * 将TAG设置为不带包名的类名。
     */
    public void initDatabase() {
        String className = this.getClass().getName();
        // The > 0 check leaves TAG unchanged for a class name that has no dot.
        if (className.lastIndexOf(".") > 0) {
            this.TAG = className.substring(className.lastIndexOf(".") + 1);
        }
    }

    /**
     * Writes one LocalFileModel row, storing the model's dateTime as fileTime. The id comes from
     * SQLite's autoincrement; the value insert returns is ignored and not written back to
     * fileModel.
     */
    public void insertModel(LuLocalFileModel fileModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("customID", fileModel.customID);
        contentValues.put("checkID", fileModel.checkID);
        contentValues.put("fileName", fileModel.fileName);
        contentValues.put("fileTime", fileModel.dateTime);
        contentValues.put("fileSize", fileModel.fileSize);
        contentValues.put("filetype", fileModel.filetype);
        db.insert("LocalFileModel", null, contentValues);
    }

    public void deleteFiles(List<LuLocalFileModel> fileModels) {
        // An empty list returns before the database is opened or a transaction is started.
        if (fileModels.size() == 0) return;
        SQLiteDatabase db = this.getWritableDatabase();
        // All row deletes share one transaction. The files on disk are removed inside the same
        // loop, but that is not part of the transaction and is not rolled back with it.
        db.beginTransaction();
        for (int i=0; i<fileModels.size(); i++) {
            LuLocalFileModel fileModel = fileModels.get(i);
            Log.d(TAG, "will delete fileID " + fileModel.fileID);
            db.delete("LocalFileModel", "id=?", new String[] { String.valueOf(fileModel.fileID)});
            LuFileManager.deleteFile(fileModel.previewPath);
            LuFileManager.deleteFile(fileModel.filePath);
        }
        // setTransactionSuccessful must come before endTransaction; without it, endTransaction
        // rolls back every delete made in the loop.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Counts file rows with customID -1, the value deleteCustom writes for files cut off from a
     * deleted customer, and filetype 0. count(id) always yields exactly one row, so no match
     * returns 0.
     */
    public int unbindCustomPicCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select count(id) from LocalFileModel where customID=? and filetype=?", new String[]{"-1","0"});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public void checkInvalidFiles(int filetype) {
        SQLiteDatabase db   = this.getWritableDatabase();
        db.beginTransaction();
        // Only rows of the given filetype are checked; the sort order does not change which rows
        // are removed.
        Cursor cursor = db.query("LocalFileModel", null, "filetype=?", new String[] {String.valueOf(filetype)}, null, null, "fileTime desc");
        // IDs are collected first and deleted only after the cursor is closed, so the table is not
        // changed while the cursor still walks it.
        List<Integer> invalidFileIDs = new ArrayList<>();
        while (cursor.moveToNext()) {
            LuLocalFileModel fileModel = new LuLocalFileModel(cursor);
            File pathFile = new File(fileModel.filePath);
            if (!pathFile.exists()) {
                invalidFileIDs.add(fileModel.fileID);
            }
        }
        cursor.close();
        if (invalidFileIDs.size() > 0) {
            for (int i=0; i<invalidFileIDs.size(); i++) {
                Integer fileId = invalidFileIDs.get(i);
                db.delete("LocalFileModel", "id=?", new String[] { fileId.toString()});
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * page is 1-based: page 3 with count 20 gives skip 40 and returns rows 41 to 60 by newest
     * fileTime. Rows whose file is missing are dropped after LIMIT is applied, so a page can hold
     * fewer than count entries even when later pages still have rows.
     */
    public List<LuLocalFileModel> queryAll(String customID, int filetype, int page, int count) {
        // Loads every customer once, so each row's name and mobile come from this map and not from
        // one query per row.
        Map<Integer, LuCustomInfoModel> customModelMap = this.queryAllCustomAsMap();
        SQLiteDatabase db = this.getWritableDatabase();
        List<LuLocalFileModel> fileModelList = new ArrayList<>();
        Cursor cursor;
        int skip = (page - 1) * count;
        String sql;
        String[] selectionArgs = null;
        if (customID == null) {
            // filetype, count and skip are ints formatted in with %d, while customID in the other
            // branch goes through a ? placeholder.
            sql = String.format("SELECT * FROM LocalFileModel WHERE filetype=%d ORDER BY fileTime DESC LIMIT %d OFFSET %d", filetype, count, skip);
        } else {
            sql = String.format("SELECT * FROM LocalFileModel WHERE customID=? and filetype=%d ORDER BY fileTime DESC LIMIT %d OFFSET %d", filetype, count, skip);
            selectionArgs = new String[] {customID};
        }
        cursor = db.rawQuery(sql, selectionArgs);
        while (cursor.moveToNext()) {
            LuLocalFileModel fileModel = new LuLocalFileModel(cursor);
            File pathFile = new File(fileModel.filePath);
            if (pathFile.exists()) {
                // customID -1 marks a file with no customer, so such rows get no customer name or
                // mobile.
                if (fileModel.customID >= 0) {
                    LuCustomInfoModel customModel = customModelMap.get(fileModel.customID);
                    fileModel.customName = customModel.name;
                    fileModel.customMobile = customModel.mobile;
                }
                fileModelList.add(fileModel);
            }
        }
        cursor.close();
        return fileModelList;
    }

    /**
     * A null customID searches the photos of all customers.
     */
    public List<LuLocalFileModel> queryLatest3Picture(String customID) {
        SQLiteDatabase db = this.getWritableDatabase();
        List<LuLocalFileModel> fileModelList = new ArrayList<>();
        Cursor cursor;
        if (customID == null) {
            cursor = db.query("LocalFileModel", null, "filetype=?", new String[] {String.valueOf(LuLocalFileModel.LuLocalFileType_photo)}, null, null, "fileTime desc");
        } else {
            cursor = db.query("LocalFileModel", null, "customID=? and filetype=?", new String[] {customID, String.valueOf(LuLocalFileModel.LuLocalFileType_photo)}, null, null, "fileTime desc");
        }
        // Reads newest first and stops once three files that exist have been collected. Rows with
        // missing files are skipped without counting, so fewer than three come back when not
        // enough exist.
        while (fileModelList.size() < 3 && cursor.moveToNext()) {
            LuLocalFileModel fileModel = new LuLocalFileModel(cursor);
            File pathFile = new File(fileModel.filePath);
            if (pathFile.exists()) {
                fileModelList.add(fileModel);
            }
        }
        cursor.close();
        return fileModelList;
    }

    /**
     * Returns the check's files newest first by fileTime, leaving out rows whose file is no longer
     * on disk.
     */
    public List<LuLocalFileModel> queryFilesForCheckID(String checkID) {
        SQLiteDatabase db = this.getWritableDatabase();
        List<LuLocalFileModel> fileModelList = new ArrayList<>();
        Cursor cursor = db.query("LocalFileModel", null, "checkID=?", new String[] {checkID}, null, null, "fileTime desc");
        while (cursor.moveToNext()) {
            LuLocalFileModel fileModel = new LuLocalFileModel(cursor);
            File pathFile = new File(fileModel.filePath);
            if (pathFile.exists()) {
                fileModelList.add(fileModel);
            }
        }
        cursor.close();
        return fileModelList;
    }

    /**
     * Returns null both when no row has this id and when the row exists but its file is gone.
     */
    public LuLocalFileModel queryFileByFileID(String fileId) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("LocalFileModel", null, "id=?", new String[] {fileId}, null, null, null);
        if (cursor.moveToNext()) {
            LuLocalFileModel fileModel = new LuLocalFileModel(cursor);
            File pathFile = new File(fileModel.filePath);
            if (pathFile.exists()) {
                cursor.close();
                return fileModel;
            }
        }
        cursor.close();
        return null;
    }

    /**
     * Only the checkID and customID links are rewritten, matched by fileID, all in one
     * transaction; other columns stay as stored. An empty list returns at once.
     */
    public void updateFilelist(List<LuLocalFileModel> fileModels) {
        if (fileModels.size() == 0) return;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        for (int i=0; i<fileModels.size(); i++) {
            LuLocalFileModel fileModel = fileModels.get(i);
            ContentValues contentValues = new ContentValues();
            contentValues.put("checkID", fileModel.checkID);
            contentValues.put("customID", fileModel.customID);
            db.update("LocalFileModel", contentValues, "id=?", new String[] {String.valueOf(fileModel.fileID)});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * checkCount is not set, so it stays null until the first check for this customer recounts it.
     * age and sex go into INTEGER columns, where SQLite stores numeric text as integers.
     */
    public void insertCustomInfo(String name, String age, String sex, String mobile, String address, String addressDetail) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("age", age);
        contentValues.put("sex", sex);
        contentValues.put("mobile", mobile);
        contentValues.put("address", address);
        contentValues.put("addressDetail", addressDetail);
        // The zero-padded yyyy-MM-dd HH:mm:ss form makes text order match time order, which the
        // createTime and updatedTime sorts rely on. Both timestamps get the same value on insert.
        String nowStr = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        contentValues.put("createTime", nowStr);
        contentValues.put("updatedTime", nowStr);
        db.insert("CustomInfoModel", null, contentValues);

    }

    /**
     * The SQL order is only a starting point: Collections.sort then reorders the list by
     * LuCustomInfoModel's own comparison, which decides the returned order.
     */
    public List<LuCustomInfoModel> queryAllCustom() {
        SQLiteDatabase db   = this.getWritableDatabase();
        List<LuCustomInfoModel> customModelList = new ArrayList<>();
        Cursor cursor = db.query("CustomInfoModel", null, null, null, null, null, "createTime desc");
        while (cursor.moveToNext()) {
            customModelList.add(new LuCustomInfoModel(cursor));
        }
        cursor.close();
        Collections.sort(customModelList);
        return customModelList;
    }

    /**
     * Keyed by customID, which is the table's primary key, so no entry overwrites another. The
     * ORDER BY has no effect on the HashMap's order.
     */
    public Map<Integer, LuCustomInfoModel> queryAllCustomAsMap() {
        SQLiteDatabase db   = this.getWritableDatabase();
        Map<Integer, LuCustomInfoModel> customModelMap = new HashMap<>();
        Cursor cursor = db.query("CustomInfoModel", null, null, null, null, null, "createTime desc");
        while (cursor.moveToNext()) {
            LuCustomInfoModel customModel = new LuCustomInfoModel(cursor);
            customModelMap.put(customModel.customID, customModel);
        }
        cursor.close();
        return customModelMap;
    }

    public List<LuCustomInfoModel> searchCustom(String keyword) {
        SQLiteDatabase db   = this.getWritableDatabase();
        List<LuCustomInfoModel> customModelList = new ArrayList<>();
        // The keyword is wrapped in % on both sides for a substring match on name or mobile. A %
        // or _ inside it acts as a LIKE wildcard, and SQLite's LIKE ignores ASCII case by default.
        // A null keyword becomes the text null through string concatenation.
        Cursor cursor = db.query("CustomInfoModel", null, "name LIKE ? or mobile LIKE ?", new String[] {"%" + keyword + "%", "%" + keyword + "%"}, null, null, "createTime desc");
        while (cursor.moveToNext()) {
            LuCustomInfoModel customModel = new LuCustomInfoModel(cursor);
            Log.d(TAG, customModel.descryption());
            customModelList.add(customModel);
        }
        cursor.close();
        Collections.sort(customModelList);
        return customModelList;
    }

    /**
     * Returns null when no customer has this id.
     */
    public LuCustomInfoModel getCustomByCustomID(String customID) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("CustomInfoModel", null, "id=?", new String[] {customID}, null, null, null);
        if (cursor.moveToNext()) {
            LuCustomInfoModel customModel = new LuCustomInfoModel(cursor);
            cursor.close();
            return customModel;
        }
        cursor.close();
        return null;
    }

    /**
     * Rewrites every editable field from the model and refreshes updatedTime; createTime and
     * checkCount keep their stored values.
     */
    public void updateCustomInfo(LuCustomInfoModel customModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", customModel.name);
        contentValues.put("age", customModel.age);
        contentValues.put("sex", customModel.sex);
        contentValues.put("mobile", customModel.mobile);
        contentValues.put("address", customModel.address);
        contentValues.put("addressDetail", customModel.addressDetail);
        String nowStr = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        contentValues.put("updatedTime", nowStr);
        db.update("CustomInfoModel", contentValues, "id=?", new String[] {String.valueOf(customModel.customID)});
    }

    /**
     * Removes the customer and all its checks, then sets customID and checkID to -1 on its files.
     * The file rows remain as unlinked files, and those with filetype 0 are then counted by
     * unbindCustomPicCount.
     */
    public void deleteCustom(String customID) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("CustomInfoModel", "id=?", new String[] {customID});
        db.delete("CheckInfoModel", "customID=?", new String[] {customID});
        ContentValues contentValues = new ContentValues();
        contentValues.put("customID", -1);
        contentValues.put("checkID", -1);
        db.update("LocalFileModel", contentValues, "customID=?", new String[] {customID});
    }

    /**
     * Returns the newest check of this customer by createTime, then by id within the same second,
     * or null if none is found.
     * checkCount is recounted from the table rather than incremented.
     */
    public LuCheckInfoModel insertCheckInfo(String customID) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("customID", customID);
        String nowStr = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        contentValues.put("createTime", nowStr);
        contentValues.put("updatedTime", nowStr);
        // Only customID and the two timestamps are stored; medicine, result, doctor and suggest
        // stay null until updateCheckInfo fills them.
        db.insert("CheckInfoModel", null, contentValues);

        // The count includes the row just inserted: a customer with two earlier checks gets
        // checkCount 3.
        Cursor cursor = db.rawQuery("select count(id) from CheckInfoModel where customID=?", new String[]{customID});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        ContentValues cvUpdateCustom = new ContentValues();
        cvUpdateCustom.put("updatedTime", nowStr);
        cvUpdateCustom.put("checkCount", count);
        db.update("CustomInfoModel", cvUpdateCustom, "id=?", new String[] {customID});

        Cursor cursorCheckInfo = db.query("CheckInfoModel", null, "customID=?", new String[] {customID}, null, null, "createTime desc, id desc");
        LuCheckInfoModel checkInfoModel = null;
        if (cursorCheckInfo.moveToNext()) {
            checkInfoModel = new LuCheckInfoModel(cursorCheckInfo);
        }
        cursorCheckInfo.close();
        return checkInfoModel;
    }

    /**
     * Writes the four text fields and a fresh updatedTime, matched by checkID; customID and
     * createTime are not changed.
     */
    public void updateCheckInfo(LuCheckInfoModel checkInfoModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("medicine", checkInfoModel.medicine);
        contentValues.put("result", checkInfoModel.result);
        contentValues.put("doctor", checkInfoModel.doctor);
        contentValues.put("suggest", checkInfoModel.suggest);
        String nowStr = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        // The model gets the same updatedTime string as the row, so a caller holding it sees the
        // stored value without querying again.
        checkInfoModel.updatedTime = nowStr;
        contentValues.put("updatedTime", nowStr);
        db.update("CheckInfoModel", contentValues, "id=?", new String[] {String.valueOf(checkInfoModel.checkID)});

        // The number of checks does not change here, but it is counted again and written together
        // with the customer's new updatedTime, so editing a check also moves its customer's
        // updatedTime forward.
        Cursor cursor = db.rawQuery("select count(id) from CheckInfoModel where customID=?", new String[]{String.valueOf(checkInfoModel.customID)});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        ContentValues cvUpdateCustom = new ContentValues();
        cvUpdateCustom.put("updatedTime", nowStr);
        cvUpdateCustom.put("checkCount", count);
        db.update("CustomInfoModel", cvUpdateCustom, "id=?", new String[] {String.valueOf(checkInfoModel.customID)});
    }

    /**
     * Sorted by updatedTime, so a check just edited through updateCheckInfo comes first. Each
     * check runs its own queryFilesForCheckID, one extra query per check.
     */
    public List<LuCheckInfoModel> queryCheckListForCustom(String customID) {
        SQLiteDatabase db = this.getWritableDatabase();
        List<LuCheckInfoModel> checkList = new ArrayList<>();
        Cursor cursor = db.query("CheckInfoModel", null, "customID=?", new String[] {customID}, null, null, "updatedTime desc");
        while (cursor.moveToNext()) {
            LuCheckInfoModel checkInfoModel = new LuCheckInfoModel(cursor);
            checkInfoModel.fileList = this.queryFilesForCheckID(String.valueOf(checkInfoModel.checkID));
            checkList.add(checkInfoModel);
        }
        cursor.close();
        return checkList;
    }

    /**
     * customID is passed in because the check row is deleted first and can no longer be read to
     * find it. Files of the check get checkID -1 but keep their customID.
     */
    public void deleteCheckInfo(String checkID, String customID) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("CheckInfoModel", "id=?", new String[] {checkID});
        ContentValues contentValues = new ContentValues();
        contentValues.put("checkID", -1);
        db.update("LocalFileModel", contentValues, "checkID=?", new String[] {checkID});

        // Counted after the delete: a customer who had three checks ends with checkCount 2.
        Cursor cursor = db.rawQuery("select count(id) from CheckInfoModel where customID=?", new String[]{customID});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        ContentValues cvUpdateCustom = new ContentValues();
        String nowStr = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        cvUpdateCustom.put("updatedTime", nowStr);
        cvUpdateCustom.put("checkCount", count);
        db.update("CustomInfoModel", cvUpdateCustom, "id=?", new String[] {customID});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade run this method again without failing on tables that are
        // already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS LocalFileModel (" +
                "id INTEGER  PRIMARY KEY autoincrement," +
                "customID INTEGER," +
                "checkID INTEGER," +
                "fileName TEXT," +
                "fileTime TEXT," +
                "fileSize INTEGER," +
                "filetype INTEGER" +
                ")"); //创建表
        db.execSQL("CREATE TABLE IF NOT EXISTS CustomInfoModel (" +
                "id INTEGER  PRIMARY KEY autoincrement," +
                "name TEXT," +
                "age INTEGER," +
                "sex INTEGER," +
                "mobile TEXT," +
                "address TEXT," +
                "addressDetail TEXT," +
                "checkCount INTEGER," +
                "createTime TEXT," +
                "updatedTime TEXT" +
                ")"); //创建表
        db.execSQL("CREATE TABLE IF NOT EXISTS CheckInfoModel (" +
                "id INTEGER  PRIMARY KEY autoincrement," +
                "customID INTEGER," +
                "medicine TEXT," +
                "result TEXT," +
                "doctor TEXT," +
                "suggest TEXT," +
                "createTime TEXT," +
                "updatedTime TEXT" +
                ")"); //创建表
    }

    /**
     * Existing tables are skipped whole, so a column added to a CREATE statement in onCreate
     * appears only in newly created databases, not in upgraded ones.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 只创建缺失的表，已有的表保持不变
        this.onCreate(db);
    }

}
