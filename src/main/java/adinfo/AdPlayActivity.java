/*
 * Serves as a helper object for the local SQLite store and for dialogs. It holds the database name
 * and mode, builds and runs DELETE, INSERT and CREATE TABLE statements against a database the
 * caller passes in, checks sqlite_master for a table, and formats dates. None of these methods
 * opens or closes the database, so that stays the caller's job. A Handler shows a fixed alert
 * whose positive button ends the process.
 */
package adinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.LogUtil;

public class AdPlayActivity extends Activity {
    public String dbName = "ohPointAPP.db";
    public int dbMode = Context.MODE_PRIVATE;
    public String packageName = "com.ohpoint.adplay";
    public String appTag = "ohpointapp";
    AlertDialog.Builder dialogBuilder;
    String dbDir = "/data/data/" + packageName + "/databases/";
    String dbPath = dbDir + dbName;

    Date date_now = new Date();
    SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Computed once, when the object is built, so it keeps that date for the object's whole
     * lifetime.
     */
    String todayText = formatDate.format(date_now);

    /* 0030 메시지를 알림창으로 표시하는 핸들러 */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, whatever it carries, shows the same alert. Both actions are "Y", so a
            // button with action "Y" exits the process.
            String message = getMessage("0030");
            dialogBuilder = new AlertDialog.Builder(AdPlayActivity.this);
            showAlert(dialogBuilder, message, "???", "", "???", "Y", "Y");
        }
    };

    /**
     * The value is bound as a parameter, but the table and key are pasted into the SQL as text, so
     * they must be valid identifiers. A key or value that is blank after trimming deletes every
     * row.
     */
    public void deleteRows(SQLiteDatabase db, String table_nm, String key, String value) {
        String sql0 = "DELETE FROM " + table_nm;
        if (key.trim().length() > 0 && value.trim().length() > 0) {
            sql0 = sql0 + " WHERE " + key + " = ?";
            db.execSQL(sql0, new Object[]{value});
        } else {
            db.execSQL(sql0);
        }
    }

    /**
     * Deletes rows whose date column is earlier than now minus the given days, in local time. With
     * days "7" the bound is datetime('now','localtime','-7 days'). The comparison is textual, so
     * stored dates need the 'YYYY-MM-DD HH:MM:SS' form that currentDateTime gives. A blank column
     * or days value deletes all rows.
     */
    public void deleteRowsOlderThan(SQLiteDatabase db, String table_nm, String date_col, String days) {

        String sql0 = "DELETE FROM " + table_nm;
        if (date_col.trim().length() > 0 && days.trim().length() > 0) {
            sql0 = sql0 + " WHERE " + date_col + " < datetime('now', 'localtime', '-' || ? || ' days') ";
            db.execSQL(sql0, new Object[]{days});
        } else {
            db.execSQL(sql0);
        }
    }


    /**
     * vals must be at least as long as cols, or the loop throws ArrayIndexOutOfBoundsException
     * before anything is inserted. Exceptions from the insert are logged, not rethrown.
     */
    public void insertRow(SQLiteDatabase db, String tbl, String[] cols, String[] vals) {
        ContentValues values = new ContentValues();
        if (cols.length > 0) {
            for (int i = 0; i < cols.length; i++) {
                LogUtil.debug("ohcLog", "DB_insert : " + cols[i] + "," + vals[i]);
                values.put(cols[i], vals[i]);
            }
        }
        try {
            db.insert(tbl, null, values);
        } catch (Exception e) {
            LogUtil.debug("ohcLog", e.toString());
        }
    }

    /**
     * Action "Y" exits the process. Action "S" opens wireless settings and finishes this activity.
     * Any other value only closes the dialog. The negative button reacts only to "Y". The dialog
     * cannot be cancelled, so a button is the only way to leave it.
     */
    public void showAlert(AlertDialog.Builder dialogBuilder, String message, String Button1, String Button2, String title, String button1Action, String button2Action) {
        dialogBuilder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(Button1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if ("Y".equals(button1Action)) {
                            System.exit(0);
                        }
                        if ("S".equals(button1Action)) {
                            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            startActivity(intent);
                            finish();
                        }
                    }
                })
                .setNegativeButton(Button2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if ("Y".equals(button2Action)) {
                            System.exit(0);
                        }
                    }
                });

        AlertDialog alert = dialogBuilder.create();
        alert.setTitle(title);
        alert.show();
    }

    /*
        테이블의 존재 여부를 체크함.
        존재:yes , 미존재: null
        인자값 : db,테이블명
    */
    public String tableExists(SQLiteDatabase db, String tbl) {
        // Returns "yes" when sqlite_master lists a table with exactly that name, otherwise null.
        // The loop sets the result only on its first pass. An SQLException also leaves null, so an
        // error reads the same as a missing table.
        String result = null;
        String sql = "select name from sqlite_master where type='table' and name = ?";
        try {
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(tbl)});
            int cnt = 1;
            cursor.moveToFirst();
            int rcnt = cursor.getCount();
            if (rcnt > 0) {

                do {
                    if (cnt == 1) {
                        result = "yes";
                    }
                    cnt++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLException e) {

        }

        return result;
    }

    /**
     * Prepends an autoincrement idx key to the given columns. For names {"a"} and types {"TEXT"},
     * the body becomes "(\tidx\tINTEGER primary key autoincrement\t, a   TEXT);". An empty colnms
     * creates nothing, and coltype must be at least as long as colnms.
     */
    public void createTable(SQLiteDatabase db, String tblname, String[] colnms, String[] coltype) {
        String return_sql = "";
        LogUtil.debug("ohcLog", "createTable : " + tblname);
        if (colnms.length > 0) {
            String sql = "CREATE TABLE IF NOT EXISTS " + tblname;
            sql = sql + "(\tidx\tINTEGER primary key autoincrement";
            for (int i = 0; i < colnms.length; i++) {
                sql = sql + "\t, " + colnms[i] + "   " + coltype[i];
            }
            sql = sql + ");";
            db.execSQL(sql);
            return_sql = sql;
            LogUtil.debug("ohcLog", "createTable return_sql: " + return_sql);
        }
    }

    /*
        설치된 어플정보 저장하는 테이블 생성
        존재체크 하지 않음
    */
    public void createInstallTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes repeat calls do nothing. With e_id as the primary key, each e_id can
        // have only one row.
        String sql = "";
        sql = sql + "CREATE TABLE IF NOT EXISTS OHC_INSTALLAPP ";
        sql = sql + "(e_id TEXT primary key, package1 TEXT, usedate TEXT );";
        db.execSQL(sql);
        LogUtil.debug("ohcLog", "createTable return_sql: " + sql);
    }

    /**
     * The local date and time in the 'YYYY-MM-DD HH:MM:SS' form that the usedate comparisons expect.
     */
    public String currentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.KOREA).format(new Date());
    }

    /**
     * Only code "0030" has text. Any other code gives an empty string.
     */
    public String getMessage(String s_code) {
        String s_message = "";

        if (s_code.equals("0030")) {
            s_message = "?????????? ??????\n???????? ??????.\n?????? ???\u00b8? ??? ????\u00f0??.\n????? ??? ????? ?????.";
        }
        return s_message;
    }
}
