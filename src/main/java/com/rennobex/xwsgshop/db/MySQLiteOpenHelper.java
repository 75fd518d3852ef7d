/*
 * Creates the local SQLite database file gjdjk.db at schema version 1 with two search-history
 * tables, one for goods searches and one for order searches. Each table is keyed by the search
 * text and has a time column.
 */
package com.rennobex.xwsgshop.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    public static final String SQL_NAME = "gjdjk.db";
    /**
     * 商品综合
     */
    private static final String Create_Table_SearchGoodRecord = "create table searchGoodRecord(name varchar primary key,time varchar)";
    /**
     * 订单综合
     */
    private static final String Create_Table_SearchOrderRecord = "create table searchOrderRecord(name varchar primary key,time varchar)";

    public MySQLiteOpenHelper(Context context) {
        super(context, SQL_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(Create_Table_SearchGoodRecord);
        sqLiteDatabase.execSQL(Create_Table_SearchOrderRecord);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
