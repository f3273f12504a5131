package com.evdalix.ekinglink.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_DoudouPhone;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.activity.ACT_PhoneList;
import com.evdalix.ekinglink.activity.ACT_SearchResult;
import com.evdalix.ekinglink.activity.ACT_Work_SearchUser;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evtavia.javabean.EKMeetMember;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/** D7: the phone book (the device's contacts as the app reads them) and the search results with the search history. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneBookTest {
    @Rule
    public AppHost host = new AppHost();

    /** The device's address book: four people, one number each. */
    public static class DeviceContacts extends ContentProvider {
        static final String[][] PEOPLE = {{"钱一", "13500000001"}, {"钱二", "13500000002"}, {"钱三", "13500000003"}, {"钱四", "13500000004"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean phones = uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < PEOPLE.length; i++) {
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) {
                    String col = projection[k];
                    if (col.equals(ContactsContract.Contacts._ID) || col.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)) {
                        row[k] = (long) i + 1;
                    } else if (col.equals(ContactsContract.Contacts.DISPLAY_NAME)) {
                        row[k] = PEOPLE[i][0];
                    } else if (col.equals(ContactsContract.CommonDataKinds.Phone.NUMBER)) {
                        row[k] = PEOPLE[i][1];
                    } else if (col.equals(ContactsContract.Contacts.HAS_PHONE_NUMBER)) {
                        row[k] = 1;
                    }
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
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

    private ACT_Main contactsTab() {
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        host.allow(Manifest.permission.READ_CONTACTS);
        ACT_Main main = host.signIn("zhangsan", "Passw0rd!");
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        host.pump();
        return main;
    }

    /** The contacts tab's phone book lists the device's contacts; typing a number narrows it; a tap offers the call. */
    @Test
    public void phoneBookListsSearchesAndCalls() {
        contactsTab();
        host.tap(R.id.layout_contact_phone);
        ACT_PhoneList book = host.waitFor(ACT_PhoneList.class);
        ListView list = book.findViewById(R.id.country_lvcountry);
        host.waitUntil("the four device contacts listed", () -> list.getAdapter().getCount() == 4);
        assertTrue(Ui.showsRow(list, "钱三"));
        host.type(R.id.searchEditText, "13500000003");
        host.waitUntil("only 钱三 left", () -> list.getAdapter().getCount() == 1);
        Ui.tapRow(list, "钱三");
        ACT_DoudouPhone phone = host.waitFor(ACT_DoudouPhone.class);
        List<EKMeetMember> who = phone.getIntent().getParcelableArrayListExtra("EXTRA_ID_List");
        assertEquals("13500000003", who.get(0).getAccount());
    }

    /** Global search "钱": the phone-book section's "more" opens all four in the results screen; the word is kept and shown next time. */
    @Test
    public void searchResultsAndHistory() {
        contactsTab();
        host.tap(R.id.layout_contact_search);
        host.waitFor(ACT_Work_SearchUser.class);
        host.type(R.id.searchEditText, "钱");
        host.waitForText(host.string(R.string.str_global_search_more_user));
        host.tapText(host.string(R.string.str_global_search_more_user));
        ACT_SearchResult result = host.waitFor(ACT_SearchResult.class);
        ListView list = result.findViewById(R.id.listview_sreachuser);
        host.waitUntil("all four device contacts found", () -> list.getAdapter().getCount() == 4);
        host.back();
        host.back();
        host.waitFor(ACT_Main.class);

        host.tap(R.id.layout_contact_search);
        ACT_Work_SearchUser again = host.waitFor(ACT_Work_SearchUser.class);
        host.waitForText("清空历史搜索");
        host.tapText("钱");
        assertEquals("钱", ((android.widget.EditText) again.findViewById(R.id.searchEditText)).getText().toString());
    }
}
