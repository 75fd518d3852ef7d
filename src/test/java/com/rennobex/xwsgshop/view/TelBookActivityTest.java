/*
 * Robolectric test for the phone-book picker screen. A read-only ContentProvider, registered under
 * the contacts authority, returns phone rows for two contacts. The test checks that they are
 * grouped into one row per contact with their cleaned numbers. It then checks that clicking a
 * number finishes the screen with result code 1101, the contact's name and the number.
 */
package com.rennobex.xwsgshop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelBookActivityTest {

    /** The phone's contacts provider for the test: phone rows of two contacts. */
    public static class Contacts extends ContentProvider {
        /**
         * The full column order; the row values below and any projection are matched against it.
         */
        private static final String[] COLUMNS = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.MIMETYPE, Phone.NUMBER};
        private static final Object[][] ROWS = {
                {1L, "张三", Phone.CONTENT_ITEM_TYPE, "139 0000 1111"},
                {1L, "张三", Phone.CONTENT_ITEM_TYPE, "+86 139 0000 2222"},
                {2L, "李四", Phone.CONTENT_ITEM_TYPE, "13800138000"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A null projection returns all four columns in this order.
            String[] columns = projection == null ? COLUMNS : projection;
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : ROWS) {
                // With no selection every row matches. A selection matches only when it is exactly
                // "contact_id = " followed by the row's id, so any other selection returns an
                // empty cursor.
                if (selection == null || selection.equals("contact_id = " + row[0])) {
                    Object[] values = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        // Each requested column is looked up by name in COLUMNS, so a projection
                        // in any order gets the matching values.
                        values[i] = row[java.util.Arrays.asList(COLUMNS).indexOf(columns[i])];
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Nothing needs loading at startup, so the provider reports itself ready at once.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The writing and type methods answer with null or 0, so only query serves data.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static View row(ListView list, int position) {
        // Builds the adapter's view for the position directly, so its views can be read or clicked
        // without a layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsContactsWithTheirCleanedNumbersAndReturnsThePick() {
        // The provider is registered under ContactsContract.AUTHORITY before the screen is built,
        // so the screen reads these rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The READ_CONTACTS grant comes first, so the screen is allowed to query.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        TelBookActivity book = Robolectric.buildActivity(TelBookActivity.class).setup().get();
        ListView contacts = book.findViewById(R.id.lv_telbook);
        // Three phone rows from two contact ids give two list rows.
        assertEquals(2, contacts.getCount());
        View zhang = row(contacts, 0);
        assertEquals("张三", ((TextView) zhang.findViewById(R.id.tv_name)).getText().toString());
        ListView numbers = zhang.findViewById(R.id.tv_list);
        // 张三 has two phone rows in the provider, but a single number row is listed.
        assertEquals(1, numbers.getCount());

        row(numbers, 0).findViewById(R.id.tv).performClick();
        assertTrue(book.isFinishing());
        assertEquals(1101, shadowOf(book).getResultCode());
        // The number comes back without its spaces: "139 0000 1111" becomes "13900001111".
        assertEquals("张三 13900001111", shadowOf(book).getResultIntent().getStringExtra("name") + " "
                + shadowOf(book).getResultIntent().getStringExtra("tel"));
        Screens.waitFor(() -> true);
    }
}
