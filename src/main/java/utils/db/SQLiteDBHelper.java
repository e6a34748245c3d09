/*
 * Owns the app's SQLite file bracelet.db. It creates thirteen tables on first open and migrates
 * older schemas step by step up to DB_VERSION. Each CREATE statement lives in an instance field
 * that starts null and is filled by initTables or by one of the create builders, so a builder must
 * run before its field is executed. onCreate builds all statements and runs them in one
 * transaction, while onUpgrade runs every migration from the stored version onward. One
 * synchronized instance is shared by the table managers, and rawQuery and execSQL give them direct
 * access to the readable and writable databases.
 */
package utils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import utils.common.LogUtils;

/**
 * 数据库的帮助类，实现单例模式
 */
public class SQLiteDBHelper extends SQLiteOpenHelper {
    /**
     * 用户信息表，保存账户、头像、姓名、性别、邮箱、电话
     */
    private String CREATE_USERINFO_TABLE_SQL;
    /**
     * 设备表
     */
    private String CREATE_DEVICE_TABLE_SQL;
    /**
     * 安全区域(电子围栏)表
     */
    private String CREATE_GEOFENCE_TABLE_SQL;

    /**
     * 位置历史表,纪录设备历史地点
     */
    private String CREATE_LOC_HIS_TABLE_SQL;

    /**
     * 推送消息表
     */
    private String CREATE_PUSHMSG_TABLE_SQL;

    /**
     * 语音监听消息表,
     */
    private String CREATE_REMOTE_MONITOR_MSG_TABLE_SQL;

    /**
     * 已经读取的历史记录的内容,存储的表
     */
    private String CREATE_HISSTOREFLAG_TABLE_SQL;

    /**
     * 单词表
     */
    private String CREATE_ENGLISHWORDSINFO_TABLE_SQL;

    /**
     * 时间线表
     */
    private String CREATE_TIMELINE_TABLE_SQL;

    /**
     * 档案信息表
     */
    private String CREATE_PROFILE_TABLE_SQL;

    /**
     * 商品信息表
     */
    private String CREATE_GOODSINFO_TABLE_SQL;

    /**
     * 账单信息表
     */
    private String CREATE_BILLINFO_TABLE_SQL;

    /**
     * 运动信息表
     */
    private String CREATE_PEDOMETER_TABLE_SQL;

    /**
     * 数据库文件名
     */
    static final String DB_NAME = "bracelet.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version on the
     * next open, so each new step needs a matching case in the onUpgrade switch.
     */
    private static final int DB_VERSION = 16;
    /**
     * Holds the one helper built by getInstance; destoryInstance closes it but leaves this
     * reference set.
     */
    private static SQLiteDBHelper mSQLiteDBHelper = null;

    private SQLiteDBHelper(Context ctx) {
        super(ctx, DB_NAME, null, DB_VERSION);
    }

    //单例模式
    public static synchronized SQLiteDBHelper getInstance(Context ctx) {
        // Only the context from the first call is used; contexts passed later are ignored.
        if (mSQLiteDBHelper == null)
            mSQLiteDBHelper = new SQLiteDBHelper(ctx);
        return mSQLiteDBHelper;
    }

    //销毁
    public synchronized static void destoryInstance() {
        // Closing does not clear the static reference, so a later getInstance returns this same
        // helper, which opens its database again the next time one is requested.
        if (mSQLiteDBHelper != null) {
            mSQLiteDBHelper.close();
        }
    }

    /**
     * 初始化表
     */
    private void initTables() {

        //用户信息存放表
        CREATE_USERINFO_TABLE_SQL = "CREATE TABLE IF NOT EXISTS table_user_info" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "ACCOUNT TEXT," +
                "headimg TEXT," +
                "username TEXT," +
                "gender TEXT," +
                "email TEXT," +
                "phone TEXT);";

        //设备相关的信息存放的表
        CREATE_DEVICE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS device_table(" +
                "id_device INTEGER PRIMARY KEY AUTOINCREMENT," +
                "devID TEXT NOT NULL," +
                "birthday TEXT," +
                "adminacc TEXT," +
                "grade NTEXT," +
                "head_image TEXT," +
                "sex TEXT," +
                "mtype INTEGER," +
                "isbind INTEGER," +
                "qr_code TEXT," +
                "devName NTEXT," +
                "img_r NTEXT," +
                "cmd_mode TEXT," +
                "cmt TEXT," +
                "timeFormat TEXT," +
                "sleepTime TEXT," +
                "sim_code TEXT);";

        CREATE_LOC_HIS_TABLE_SQL = "CREATE TABLE IF NOT EXISTS loc_his_table(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "did INTEGER," +
                "address TEXT," +
                "latitude REAL," +
                "longitude REAL," +
                "audiopath TEXT," +
                "audiolen INTEGER," +
                "start INTEGER," +
                "end INTEGER," +
                "range INTEGER," +
                "battery INTEGER," +
                "signal INTEGER);";

        //已读及未读消息推送事先存到数据库里
        CREATE_PUSHMSG_TABLE_SQL = "CREATE TABLE IF NOT EXISTS pushmsg_table(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "did INTEGER," +
                "address TEXT," +
                "latitude REAL," +
                "longitude REAL," +
                "dateTime INTEGER," +
                "battery TEXT," +
                "type INTEGER," +
                "isRead INTEGER," +
                "title TEXT," +
                "message TEXT," +
                "range INTEGER," +
                "signal INTEGER," +
                "logid INTEGER);";

        CREATE_REMOTE_MONITOR_MSG_TABLE_SQL = "CREATE TABLE IF NOT EXISTS remote_monitor_msg_table(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "did INTEGER," +
                "logid INTEGER," +
                "address TEXT," +
                "isAudio INTEGER," +
                "dateTime INTEGER," +
                "gpsArray TEXT," +
                "latitude REAL," +
                "longitude REAL," +
                "len INTEGER," +
                "signal INTEGER," +
                "receipt TEXT," +
                "title TEXT," +
                "tk TEXT," +
                "audioFile TEXT);";

        CREATE_GEOFENCE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS safe_zone_table(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id_device INTEGER," +
                "geofenceid INTEGER," +
                "safe_level INTEGER," +
                "addr TEXT," +
                "alias TEXT," +
                "in_ts INTEGER," +
                "out_ts INTEGER," +
                "latitude REAL," +
                "longitude REAL," +
                "radius INTEGER," +
                "days INTEGER);";

        //历史记录存储标记表
        CREATE_HISSTOREFLAG_TABLE_SQL = "CREATE TABLE IF NOT EXISTS table_store(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "did  TEXT, " +
                " storeDate TEXT," +
                "istore INTEGER);";

        // The other six statements come from the builders that the upgrade steps also call, so a
        // table made by onCreate and one added by a migration use the same text.
        createPedometerTableSQL();
        creatEnglishWordsInfoTableSQL();
        creatTimeLineTableSQL();
        createProFileTableSQL();
        createGoodsInfoSQL();
        createBillInfoSQL();
    }

    private void createBillInfoSQL() {
        // NTEXT columns get text affinity under SQLite's type rules, because the declared type
        // contains TEXT.
        CREATE_BILLINFO_TABLE_SQL = "CREATE TABLE IF NOT EXISTS table_bill_info(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "no NTEXT," +
                "pid NTEXT," +
                "month NTEXT," +
                "account NTEXT," +
                "date NTEXT," +
                "state INTEGER," +
                "info NTEXT);";
    }

    private void createGoodsInfoSQL() {
        CREATE_GOODSINFO_TABLE_SQL = "CREATE TABLE IF NOT EXISTS table_goods_info(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "code NTEXT," +
                "describe NTEXT," +
                "img_fn NTEXT," +
                "img_ref NTEXT," +
                "minute NTEXT," +
                "name NTEXT," +
                "price NTEXT," +
                "month_num NTEXT," +
                "rec_num NTEXT);";
    }

    private void createProFileTableSQL() {
        // These column names must match the ones ProfileDBManager reads and writes: pid, vip, iot,
        // cmd, tel and tid.
        CREATE_PROFILE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS table_profile(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "pid TEXT," +
                "vip INTEGER," +
                "iot INTEGER," +
                "cmd INTEGER," +
                "tel TEXT," +
                "tid TEXT);";
    }

    private void creatTimeLineTableSQL() {
        CREATE_TIMELINE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS table_timeline" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "pid TEXT," +
                "text_msg TEXT," +
                "cmd TEXT," +
                "bywho TEXT," +
                "tk TEXT," +
                "sms_tk TEXT," +
                "fn TEXT," +
                "ref TEXT," +
                "len TEXT," +
                "ts TEXT," +
                "issend INTEGER," +
                "isread TEXT);";
    }

    /**
     * 运动信息表
     */
    private void createPedometerTableSQL() {
        // These column names must match PedometerDBManager's constants. date is stored as text, so
        // ordering by date follows string order.
        CREATE_PEDOMETER_TABLE_SQL = "CREATE TABLE IF NOT EXISTS table_dailysteps(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "pid TEXT," +
                "date TEXT," +
                "steps INTEGER," +
                "rank INTEGER," +
                "isupdate INTEGER);";// 0正在运动，1完成目标
    }

    /**
     * 单词信息表
     */
    private void creatEnglishWordsInfoTableSQL() {
        // id here is a plain integer column, not an autoincrement key, so it holds whatever value
        // the writer stores.
        CREATE_ENGLISHWORDSINFO_TABLE_SQL = "CREATE TABLE IF NOT EXISTS table_words_infos(" +
                "id INTEGER,engword TEXT," +
                "chsmean TEXT," +
                "symbol TEXT," +
                "thumbref TEXT," +
                "thumbfn TEXT," +
                "orgref TEXT," +
                "orgfn TEXT," +
                "soundref TEXT," +
                "soundfn TEXT);";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // initTables must run first because every CREATE field is null until it does.
        initTables();
        db.beginTransaction();
        // If any statement throws, the exception is printed and swallowed.
        // setTransactionSuccessful is then skipped, and endTransaction rolls back all of the
        // creates together.
        try {
            excuteTableCreate(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * execute create table
     *
     * @param db
     */
    private void excuteTableCreate(SQLiteDatabase db) {
        // The order of these statements is free, because none of them refers to another table.
        db.execSQL(CREATE_DEVICE_TABLE_SQL);
        db.execSQL(CREATE_LOC_HIS_TABLE_SQL);
        db.execSQL(CREATE_PUSHMSG_TABLE_SQL);
        db.execSQL(CREATE_REMOTE_MONITOR_MSG_TABLE_SQL);
        db.execSQL(CREATE_GEOFENCE_TABLE_SQL);
        db.execSQL(CREATE_HISSTOREFLAG_TABLE_SQL);
        db.execSQL(CREATE_ENGLISHWORDSINFO_TABLE_SQL);
        db.execSQL(CREATE_TIMELINE_TABLE_SQL);
        db.execSQL(CREATE_USERINFO_TABLE_SQL);
        db.execSQL(CREATE_PROFILE_TABLE_SQL);
        db.execSQL(CREATE_GOODSINFO_TABLE_SQL);
        db.execSQL(CREATE_BILLINFO_TABLE_SQL);
        db.execSQL(CREATE_PEDOMETER_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // 从旧版本开始依次执行后续所有升级步骤
        switch (oldVersion) {
            case 1:
            case 2:
                upgradeTo3V(db);
            case 3:
                upgradeTo4V(db);
            case 4:
            case 5:
            case 6:
                upgradeTo7V(db);
            case 7:
                upgradeTo8V(db);
            case 8:
                upgradeTo9V(db);
            case 9:
                upgradeTo10V(db);
            case 10:
                upgradeTo11V(db);
            case 11:
                upgradeTo12V(db);
            case 12:
                upgradeTo13V(db);
            case 13:
                upgradeTo14V(db);
            case 14:
                upgradeTo15V(db);
            case 15:
                upgradeTo16V(db);
                // This single break ends the chain after the newest step.
                break;
        }
    }

    /**
     * upgrade to 16 version: drop remote_monitor_msg_table and recreate it
     *
     * @param db
     */
    private void upgradeTo16V(SQLiteDatabase db) {
        // Dropping the table deletes every stored monitor message. initTables then rebuilds the
        // statement, so the table comes back with the current columns, including tk as TEXT.
        String sql_table_remote_msg = "DROP TABLE IF EXISTS remote_monitor_msg_table";
        db.execSQL(sql_table_remote_msg);
        initTables();
        db.execSQL(CREATE_REMOTE_MONITOR_MSG_TABLE_SQL);
    }

    /**
     * 添加两个字段 cmd_mode，cmt
     *
     * @param db
     */
    private void upgradeTo15V(SQLiteDatabase db) {
        // Each ALTER assumes the column is missing, since SQLite rejects adding a column that
        // already exists and the error propagates out of onUpgrade.
        String sql_10version_1 = "ALTER TABLE device_table " + "ADD cmd_mode TEXT";
        db.execSQL(sql_10version_1);
        String sql_10version_2 = "ALTER TABLE device_table " + "ADD cmt TEXT";
        db.execSQL(sql_10version_2);
    }

    /**
     * 添加两个表 商品表 账单表
     *
     * @param db
     */
    private void upgradeTo14V(SQLiteDatabase db) {
        // Both builders run first so their fields are set, because initTables is not called on the
        // upgrade path before this step.
        createGoodsInfoSQL();
        createBillInfoSQL();
        db.execSQL(CREATE_GOODSINFO_TABLE_SQL);
        db.execSQL(CREATE_BILLINFO_TABLE_SQL);
    }

    /**
     * upgrade to 13version: @1.create table --table_dailysteps @2.device_table
     * add a col field for deveice sleepTime
     *
     * @param db
     */
    private void upgradeTo13V(SQLiteDatabase db) {
        // The create uses IF NOT EXISTS, so an existing steps table is kept, and then the
        // sleepTime column is added to device_table.
        createPedometerTableSQL();
        db.execSQL(CREATE_PEDOMETER_TABLE_SQL);

        String sql_13version_1 = "ALTER TABLE device_table " + "ADD sleepTime TEXT";
        db.execSQL(sql_13version_1);
    }

    /**
     * upgrade to 12 version: add a new table named table_profile
     */
    private void upgradeTo12V(SQLiteDatabase db) {
        createProFileTableSQL();
        db.execSQL(CREATE_PROFILE_TABLE_SQL);
    }

    private void upgradeTo11V(SQLiteDatabase db) {
        // Repeats the version 8 step, so table_timeline is dropped and recreated once more, losing
        // its rows.
        upgradeTo8V(db);
    }

    /**
     * upgrade to 10version: add a new col timeFormat to device_table
     *
     * @param db
     */
    private void upgradeTo10V(SQLiteDatabase db) {
        String sql_10version_1 = "ALTER TABLE device_table " + "ADD timeFormat TEXT";
        db.execSQL(sql_10version_1);
    }

    /**
     * upgrade to 9 version: drop old tables, recreate safe_zone_table and
     * table_user_info, add cols sex and isbind to device_table
     *
     * @param db
     */
    private void upgradeTo9V(SQLiteDatabase db) {
        // These four drops remove the old tables together with their data. safe_zone_table and
        // table_user_info are then recreated from the current statements.
        String sql_table_user = "DROP TABLE IF EXISTS device_account_table";//删除设备表
        db.execSQL(sql_table_user);
        String sql_table_interaction = "DROP TABLE IF EXISTS table_interaction";//删除互动表
        db.execSQL(sql_table_interaction);
        String sql_table_user_table = "DROP TABLE IF EXISTS user_table";//删除用户表
        db.execSQL(sql_table_user_table);
        String sql_table_safe_zone = "DROP TABLE IF EXISTS safe_zone_table";//删除安全区域表
        db.execSQL(sql_table_safe_zone);

        initTables();//创造新的表 创建不存在的表
        db.execSQL(CREATE_GEOFENCE_TABLE_SQL);
        db.execSQL(CREATE_USERINFO_TABLE_SQL);

        String sql_9version_1 = "ALTER TABLE device_table " + "ADD sex TEXT";
        db.execSQL(sql_9version_1);

        String sql_9version_2 = "ALTER TABLE device_table " + "ADD isbind INTEGER";
        db.execSQL(sql_9version_2);

        // Because upgradeTo8V is called here as well, an upgrade from version 7 drops and
        // recreates table_timeline twice in a row, and upgradeTo11V does it a third time.
        upgradeTo8V(db);
    }

    /**
     * upgrade to 8 version: drop table_timeline recreate it
     *
     * @param db
     */
    private void upgradeTo8V(SQLiteDatabase db) {
        // Dropping first discards any existing rows and gives the table the columns of the current
        // statement.
        String sql_table_interaction = "DROP TABLE IF EXISTS table_timeline";//删除时间轴表
        db.execSQL(sql_table_interaction);
        creatTimeLineTableSQL();//3.创建时间轴表
        db.execSQL(CREATE_TIMELINE_TABLE_SQL);
    }

    /**
     * upgrade to 7 version: create table_timeline and table_words_infos
     *
     * @param db
     */
    private void upgradeTo7V(SQLiteDatabase db) {
        // IF NOT EXISTS keeps either table if it is already present.
        creatTimeLineTableSQL();//创建时间轴表
        db.execSQL(CREATE_TIMELINE_TABLE_SQL);
        creatEnglishWordsInfoTableSQL();
        db.execSQL(CREATE_ENGLISHWORDSINFO_TABLE_SQL);
    }

    private void upgradeTo4V(SQLiteDatabase db) {
        String sql = "ALTER TABLE table_store " + "ADD did TEXT;";  //table_store  添加一个 did 字段 字符型
        db.execSQL(sql);
    }

    private void upgradeTo3V(SQLiteDatabase db) {
        // tk is added as INTEGER here, but upgradeTo16V later drops this table and recreates it
        // with tk as TEXT, so any chain ending at version 16 replaces this column.
        String sql = "ALTER TABLE remote_monitor_msg_table " + "ADD tk INTEGER;";
        db.execSQL(sql);
    }

    public void checkDb() {
        // Opening the writable database creates or upgrades the file if needed, and then the name
        // of each table listed in sqlite_master is logged.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("sqlite_master", new String[]{"name"},
                "type=?", new String[]{"table"}, null, null, null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String name = cursor.getString(0);
                LogUtils.e("", "" + name);
                cursor.moveToNext();
            }
        }
    }

    /**
     * The cursor is returned open and the caller must close it, as checkLocalData in
     * StoreMonitorLog does.
     */
    public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        return cursor;
    }

    /**
     * @param sql 获取对这个表的一些写权限操作
     */
    public void execSQL(String sql) {
        // The statement runs with no bind arguments, so any values must already be written into
        // the SQL text.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
    }
}
