/*
 * The accounts this device has signed in with, kept in the SQLite file egls_account.db (table
 * "account"), newest first. The platform helper restores the last account from it at start and
 * replaces an account's row after each login or guest bind. Every method opens the database
 * itself when needed (SQLiteOpenHelper keeps one open connection), so openDatabase() is optional;
 * closeDatabase() closes that connection.
 */
package com.norlavex.platform.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlavex.platform.beans.AccountInfo;

import java.util.Arrays;
import java.util.List;

public class AccountDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "egls_account.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "account";

    /** The columns delete(column, value) may match on. */
    private static final List<String> COLUMNS = Arrays.asList("_id", "account_type", "login_type",
            "user_account", "egls_account", "user_password", "egls_uid", "channel_uid", "egls_token",
            "channel_token", "extra_3", "extra_4", "time");

    public AccountDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "account_type TEXT, login_type TEXT, user_account TEXT, egls_account TEXT, "
                + "user_password TEXT, egls_uid TEXT, channel_uid TEXT, egls_token TEXT, "
                + "channel_token TEXT, extra_3 TEXT, extra_4 TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    public void openDatabase() {
        getWritableDatabase();
    }

    public void closeDatabase() {
        close();
    }

    public boolean hasRecord() {
        return DatabaseUtils.queryNumEntries(getWritableDatabase(), TABLE) > 0;
    }

    /** All rows, newest first; the caller closes the cursor. */
    public Cursor queryAccount() {
        return getWritableDatabase().query(TABLE, null, null, null, null, null, "time DESC, _id DESC");
    }

    /** Stores the account's values as they are held (user account and password already encoded). */
    public long insert(AccountInfo account) {
        ContentValues values = new ContentValues();
        values.put("account_type", account.getAccountType());
        values.put("login_type", account.getLoginType());
        values.put("user_account", account.getUserAccount());
        values.put("egls_account", account.getEglsAccount());
        values.put("user_password", account.getUserPassword());
        values.put("egls_uid", account.getEglsUid());
        values.put("channel_uid", account.getChannelUid());
        values.put("egls_token", account.getEglsToken());
        values.put("channel_token", account.getChannelToken());
        values.put("extra_3", account.getNickname());
        values.put("extra_4", account.getChannelExtra());
        values.put("time", System.currentTimeMillis());
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /** Deletes the rows of one EGLS account. */
    public int delete(String eglsAccount) {
        return delete("egls_account", eglsAccount);
    }

    /** Deletes the rows whose column holds value (null matches rows where it is unset). */
    public int delete(String column, String value) {
        if (!COLUMNS.contains(column)) {
            throw new IllegalArgumentException("unknown column: " + column);
        }
        if (value == null) {
            return getWritableDatabase().delete(TABLE, column + " IS NULL", null);
        }
        return getWritableDatabase().delete(TABLE, column + " = ?", new String[]{value});
    }
}
