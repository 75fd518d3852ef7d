/*
 * Uses the writable database from MySQLiteOpenHelper to keep capped search histories for goods and
 * for orders, stored as search text plus a millisecond timestamp. The goods methods and the order
 * methods mirror each other and differ only in their table. Callers record a search through the
 * add...RecordToDB methods, which skip repeats and trim the table before inserting. The query
 * methods return an open Cursor that the caller must close.
 */
package com.rennobex.xwsgshop.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MySQLiteUtils {
    private SQLiteDatabase db;
    private String TABLE_ORDER_RECORD = "searchOrderRecord";

    public MySQLiteUtils(Context context) {
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        // Opens the database once, in the constructor; on first run the helper's onCreate creates
        // both tables. The handle is kept for the life of this object.
        db = helper.getWritableDatabase();
    }

    /**
     * 增加数据(商品综合)
     */
    public void addGoodSearchHistory(ContentValues values) {
        db.insert("searchGoodRecord", null, values);
    }

    /**
     * 删除数据(商品综合)
     */
    public void deleteGoodSearchHistory() {
        // A null where clause deletes every row in the goods history.
        db.delete("searchGoodRecord", null, null);
    }

    /**
     * 删除一条搜索记录
     */
    public void deleteOneGoodSearchHistory(String str) {
        db.delete("searchGoodRecord", "name=?", new String[]{str});
    }

    /**
     * 查询所有数据(商品综合)
     */
    public Cursor queryGoodSearchHistory() {
        // Returns rows in whatever order SQLite gives, since there is no ORDER BY; the record
        // method takes its first row as the one to evict.
        return db.query("searchGoodRecord", null, null, null, null, null, null);
    }

    /**
     * 查询所有的搜索记录
     */
    public Cursor queryGoodsSearchHistory() {
        // Returns the same rows as queryGoodSearchHistory, ordered by time descending.
        return db.query("searchGoodRecord", null, null, null, null, null, "time DESC");
    }

    /**
     * 新增搜索记录
     */
    public void addGoodSearchHistoryRecordToDB(String strSearch) {
        Cursor cursor = queryGoodSearchHistory();
        try {
            // isNew ends true only when no stored name equals strSearch, so a repeated search is
            // not inserted again and no second row with the same primary-key name is attempted.
            boolean isNew = true;
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    if (name.equals(strSearch)) {
                        isNew = false;
                        break;
                    } else {
                        isNew = true;
                    }
                }
            } else {
                isNew = true;
            }
            if (isNew) {
                // The cap is 18. When the table already holds 18 or more rows, the first row of
                // the unordered query is deleted before the insert. For example, with 18 rows
                // stored and a new term, one row goes and one comes in, so the count stays 18. A
                // table of 20 rows would end at 20 again, since each call removes only one row.
                if (cursor.getCount() >= 18) {
                    // moveToFirst rewinds the cursor, because the duplicate scan left it past the
                    // last row.
                    if (cursor.moveToFirst()) {
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        Log.e("bm", "删除-----name=" + name);
                        deleteOneGoodSearchHistory(name);
                    }
                }
                ContentValues values = new ContentValues();
                values.put("name", strSearch);
                values.put("time", System.currentTimeMillis());
                addGoodSearchHistory(values);
            }
        } catch (Exception e) {
            // Any failure, such as a missing name column, is printed and swallowed, so the caller
            // gets no sign that the search was not recorded.
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the early exit for a duplicate and any
            // exception.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * 增加数据(订单综合)
     */
    public void addOrderSearchHistory(ContentValues values) {
        db.insert(TABLE_ORDER_RECORD, null, values);
    }

    /**
     * 删除数据(订单综合)
     */
    public void deleteOrderSearchHistory() {
        db.delete(TABLE_ORDER_RECORD, null, null);
    }

    /**
     * 删除一条搜索记录
     */
    public void deleteOneOrderSearchHistory(String str) {
        db.delete(TABLE_ORDER_RECORD, "name=?", new String[]{str});
    }

    /**
     * 查询所有数据(订单综合)
     */
    public Cursor queryOrderSearchHistory() {
        return db.query(TABLE_ORDER_RECORD, null, null, null, null, null, null);
    }

    /**
     * 查询所有的搜索记录
     */
    public Cursor queryOrdersSearchHistory() {
        return db.query(TABLE_ORDER_RECORD, null, null, null, null, null, "time DESC");
    }

    /**
     * 新增搜索记录
     */
    public void addOrderSearchHistoryRecordToDB(String strSearch) {
        // Runs the same duplicate check, 18-row cap and insert as addGoodSearchHistoryRecordToDB,
        // against the order table.
        Cursor cursor = queryOrderSearchHistory();
        try {
            boolean isNew = true;
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    if (name.equals(strSearch)) {
                        isNew = false;
                        break;
                    } else {
                        isNew = true;
                    }
                }
            } else {
                isNew = true;
            }
            if (isNew) {
                if (cursor.getCount() >= 18) {
                    if (cursor.moveToFirst()) {
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        Log.e("bm", "删除-----name=" + name);
                        deleteOneOrderSearchHistory(name);
                    }
                }
                ContentValues values = new ContentValues();
                values.put("name", strSearch);
                values.put("time", System.currentTimeMillis());
                addOrderSearchHistory(values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
