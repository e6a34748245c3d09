/*
 * Reads and writes each account's profile row through a UserInfoManager made by its Builder.
 * setUserInfo keeps a UserInfo that values() turns into columns, so update and insert write the
 * profile set last and need it set first. The query methods use only the account argument. insert
 * adds a row without checking, and isUserInfoExist tells whether update or insert applies.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import utils.objects.UserInfo;

/**
 * Keeps the accounts' data in table_user_info, one row per account.
 */
public class UserInfoManager {
    public static final String TABLE_NAME = "table_user_info";
    public static final String ACCOUNT = "ACCOUNT";
    public static final String HEADIMG = "headimg";
    public static final String USERNAME = "username";
    public static final String GENDER = "gender";
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";

    private final SQLiteDatabase db;
    private UserInfo userInfo;

    /**
     * Every build takes the database from the SQLiteDBHelper singleton. Managers share that
     * database but not each other's UserInfo.
     */
    private UserInfoManager(Context context) {
        db = SQLiteDBHelper.getInstance(context).getWritableDatabase();
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public UserInfoManager build() {
            return new UserInfoManager(context);
        }
    }

    /**
     * Returns this, so it can be chained straight into update or insert.
     */
    public UserInfoManager setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        return this;
    }

    /** The stored data of the account, or null. */
    public UserInfo queryUserInfo(String account) {
        Cursor c = db.query(TABLE_NAME, null, ACCOUNT + "=?", new String[]{account}, null, null, null);
        UserInfo info = null;
        // Only the first matching row is read, and the account itself is not put into the
        // UserInfo. getColumnIndexOrThrow throws when a column is missing instead of returning -1.
        if (c.moveToFirst()) {
            info = new UserInfo();
            info.setHeadImgFile(c.getString(c.getColumnIndexOrThrow(HEADIMG)));
            info.setName(c.getString(c.getColumnIndexOrThrow(USERNAME)));
            info.setGender(c.getString(c.getColumnIndexOrThrow(GENDER)));
            info.seteMail(c.getString(c.getColumnIndexOrThrow(EMAIL)));
            info.setPhone(c.getString(c.getColumnIndexOrThrow(PHONE)));
        }
        c.close();
        return info;
    }

    public boolean isUserInfoExist(String account) {
        Cursor c = db.query(TABLE_NAME, new String[]{ACCOUNT}, ACCOUNT + "=?", new String[]{account}, null, null, null);
        // Any count above 0, duplicates included, counts as existing.
        boolean exist = c.getCount() > 0;
        c.close();
        return exist;
    }

    private ContentValues values(String account) {
        ContentValues v = new ContentValues();
        // The account key comes from the argument, not from userInfo.
        v.put(ACCOUNT, account);
        v.put(HEADIMG, userInfo.getHeadImgFile());
        v.put(USERNAME, userInfo.getName());
        v.put(GENDER, userInfo.getGender());
        v.put(EMAIL, userInfo.geteMail());
        v.put(PHONE, userInfo.getPhone());
        return v;
    }

    public void update(String account) {
        // When no row has the account, nothing is written.
        db.update(TABLE_NAME, values(account), ACCOUNT + "=?", new String[]{account});
    }

    public void insert(String account) {
        db.insert(TABLE_NAME, null, values(account));
    }
}
