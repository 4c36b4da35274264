package com.cn.melnorix.activity.user;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorbeno.logger.Logger;

/**
 * 本地用户数据库（表 users：用户名、密码）
 */
public class UserDataManager {
    static Logger logger = Logger.getLogger(UserDataManager.class);
    private static final String DB_NAME = "user_data";
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "users";
    private static final String USER_NAME = "user_name";
    private static final String USER_PWD = "user_pwd";

    private final Context mContext;
    private DataBaseManagementHelper mDatabaseHelper;
    private SQLiteDatabase mSQLiteDatabase;

    /**
     * Creates the users table on first open. Version 1 is the only schema.
     */
    private static class DataBaseManagementHelper extends SQLiteOpenHelper {
        DataBaseManagementHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + USER_NAME + " VARCHAR, " + USER_PWD + " VARCHAR)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public UserDataManager(Context context) {
        mContext = context;
    }

    /**
     * 打开数据库
     */
    public void openDataBase() {
        mDatabaseHelper = new DataBaseManagementHelper(mContext);
        // Opens or creates the file; onCreate runs here on first open, so the table exists before
        // any query.
        mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
    }

    /**
     * 关闭数据库
     */
    public void closeDataBase() {
        // Call openDataBase first, because mDatabaseHelper is null until then.
        mDatabaseHelper.close();
    }

    /**
     * 按用户名和密码查找用户：找到返回 1，否则 0
     */
    public int findUserByNameAndPwd(String userName, String userPwd) {
        // Values are bound through ?, so quotes in a name need no escaping. Name and password must
        // both match exactly.
        Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, USER_NAME + "=? and " + USER_PWD + "=?",
                new String[]{userName, userPwd}, null, null, null);
        // Duplicate rows still give 1. The result is a found flag, not a count.
        int result = cursor.getCount() > 0 ? 1 : 0;
        cursor.close();
        return result;
    }

    /**
     * 按用户名删除用户
     */
    public boolean deleteUserDatabyname(String userName) {
        // Removes every row with this name, duplicates included. The result is true if at least
        // one row went.
        int count = mSQLiteDatabase.delete(TABLE_NAME, USER_NAME + "=?", new String[]{userName});
        logger.debug("删除用户 {}: {}", userName, count);
        return count > 0;
    }
}
