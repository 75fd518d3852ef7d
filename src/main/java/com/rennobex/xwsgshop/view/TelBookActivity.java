/*
 * Asks for READ_CONTACTS if needed, then reads one name per contact from the phone-number table
 * into TelBookAdapter. Loading runs either straight from onCreate, when permission is already
 * granted, or from the permission result. A refusal shows a toast and closes the screen. The back
 * button finishes the screen.
 */
package com.rennobex.xwsgshop.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.adapter.TelBookAdapter;
import com.rennobex.xwsgshop.bean.TelBookModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通讯录: lists the contacts that have a phone number. TelBookAdapter shows each one's numbers and
 * returns the picked one with result code 1101 and the extras "name" and "tel".
 */
public class TelBookActivity extends BaseActivity {
    private static final int REQUEST_READ_CONTACTS = 1;

    @BindView(R.id.btn_back)
    TextView btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.main_title)
    RelativeLayout mainTitle;
    @BindView(R.id.lv_telbook)
    ListView lvTelbook;

    private TelBookAdapter telBookAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telbook);
        ButterKnife.bind(this);
        init();
        // With permission already granted, contacts load at once. Otherwise loading waits for
        // onRequestPermissionsResult, and the list stays empty until then.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
    }

    private void init() {
        mainTitle.setBackgroundColor(getResources().getColor(R.color.white));
        btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.return_back, 0);
        tvTitle.setTextColor(getResources().getColor(R.color.C3));
        tvTitle.setText("通讯录");
        // The adapter casts its context to this activity to return the pick.
        telBookAdapter = new TelBookAdapter(this);
        lvTelbook.setAdapter(telBookAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_CONTACTS) {
            // An empty grantResults, as when the request is interrupted, counts as a refusal, so
            // the screen closes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            } else {
                showToast("读取通讯录权限被拒绝", 0);
                finish();
            }
        }
    }

    /**
     * One row per contact with at least one phone number, by name.
     */
    private void loadContacts() {
        List<TelBookModel> list = new ArrayList<>();
        Set<Long> ids = new HashSet<>();
        // The Phone table holds one row per number, so a contact with two numbers comes back
        // twice. Rows are sorted by display name, and the column indexes 0 and 1 follow this
        // projection's order.
        Cursor cursor = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                null,
                null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // A null cursor leaves the list empty, and the adapter is still given that empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // Set.add returns false for a contact id already seen, so only its first row is
                // kept. For example, rows (7, Ann), (7, Ann), (9, Bo) give two entries.
                if (ids.add(id)) {
                    TelBookModel model = new TelBookModel();
                    model.setId(id);
                    model.setName(cursor.getString(1));
                    list.add(model);
                }
            }
            cursor.close();
        }
        telBookAdapter.setDatas(list);
    }

    @OnClick({R.id.btn_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
