/*
 * Shows phone contacts as rows, each with a name above a nested, non-scrolling list of that
 * contact's numbers read from the Android contacts provider. Numbers are loaded once per contact
 * id and kept in maps, so rebinding a row does not query again. Picking a number stores it on the
 * row's bean and returns the name and number as the hosting activity's result, and that activity
 * then finishes.
 */
package com.rennobex.xwsgshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.TextView;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.TelBookModel;
import com.rennobex.xwsgshop.view.TelBookActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calvaren.risoo2018.com.common.view.adapter.AbsBaseAdapter;
import calvaren.risoo2018.com.common.view.widget.NoScrollListView;

public class TelBookAdapter extends AbsBaseAdapter<TelBookModel> {
    /**
     * Maps a contact id to its numbers. An empty list is stored too, so a contact without numbers
     * is not queried twice.
     */
    private Map<Long, List<String>> maps;
    private Context context;
    /**
     * Replaced on every bind, so it refers only to the last row bound.
     */
    private TelBookItemAdapter telBookItemAdapter;

    public TelBookAdapter(Context context) {
        super(context, R.layout.item_telbook);
        this.context = context;
        maps = new HashMap<>();
    }

    @Override
    public void bindDatas(ViewHodler viewHodler, final TelBookModel data, int position) {
        TextView tvName = (TextView) viewHodler.getView(R.id.tv_name);
        NoScrollListView tv_list = (NoScrollListView) viewHodler.getView(R.id.tv_list);
        // Each row gets its own item adapter, whose callback captures this row's bean.
        telBookItemAdapter = new TelBookItemAdapter(context, new TelBookItemAdapter.OnSelectorItemListener() {
            @Override
            public void getPhone(String tel) {
                data.setTel(tel);
                Intent intent = new Intent();
                intent.putExtra("name",data.getName());
                intent.putExtra("tel",data.getTel());
                // The result is sent only when the context is an activity. That activity is
                // treated as TelBookActivity and finished, so its caller receives name and tel.
                if (context instanceof Activity) {
                    TelBookActivity activity = (TelBookActivity) context;
                    activity.setResult(C.REQUESTCODE.RESULT, intent);
                    activity.finish();
                }
            }
        });
        tv_list.setAdapter(telBookItemAdapter);
        long id = data.getId();
        // A new list is handed to the item adapter, kept apart from the one stored in the cache.
        List<String> res = new ArrayList<>();
        if (maps.get(id) == null) {
            res.addAll(loadAllContactInfo(id));
            maps.put(id, res);
        } else {
            res.addAll(maps.get(id));
        }
        telBookItemAdapter.setDatas(res);
        tvName.setText(data.getName());
    }

    private List<String> loadAllContactInfo(long id) {
        // Queries the phone data rows of one contact, with the numeric id joined into "contact_id
        // = ". Each row's MIME type decides how it is read, and only phone rows add to the
        // returned list.
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                "contact_id = " + id,
                null,
                null);
        StringBuffer sb = new StringBuffer();
        List<String> data = new ArrayList<>();
        // A null cursor or a cursor with no rows yields an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String type = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE));
                if (type.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {//display_name
                    sb.append(cursor.getString(cursor.getColumnIndex("display_name"))).append("|");
                    Log.i("bm", "*****************DISPLAY_NAME" + cursor.getString(cursor.getColumnIndex("display_name")));

                } else if (type.equals(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) {//nickName

                    sb.append(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME))).append("|");
                    Log.i("bm", "*****************NAME" + cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME)));

                } else if (type.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {//phone_v2

                    sb.append(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))).append("|");
                    String tel = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Spaces are stripped and only numbers of at most 11 characters are kept. For
                    // example, "123 4567 8901" becomes an 11-character number and stays, while a
                    // 14-character number with a country prefix is dropped.
                    if (tel.replaceAll(" ", "").length() <= 11) {
                        data.add(tel.replaceAll(" ", ""));
                    }

                    Log.i("bm", "*****************NUMBER" + cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

                } else if (type.equals(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE) && "data2".equals(3)) {//生日日期
                    sb.append(cursor.getString(cursor.getColumnIndex("data1"))).append("|");
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
        return data;
    }
}
