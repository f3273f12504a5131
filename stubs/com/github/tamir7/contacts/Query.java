// Stand-in for tamir7 Contacts (com.github.tamir7.contacts, not served by the registry):
// reads the device's ContactsContract through the ContentResolver: one Contact per contact id with
// its display name, photo URI and phone numbers.
package com.github.tamir7.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Query {
    private final Context context;
    private boolean hasPhoneNumber;

    Query(Context context) {
        this.context = context;
    }

    /** Only contacts that have at least one phone number. */
    public Query hasPhoneNumber() {
        hasPhoneNumber = true;
        return this;
    }

    public List<Contact> find() {
        ContentResolver resolver = context.getContentResolver();
        Map<Long, Contact> contacts = new LinkedHashMap<Long, Contact>();
        String selection = hasPhoneNumber ? ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?" : null;
        String[] args = hasPhoneNumber ? new String[]{"1"} : null;
        Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.PHOTO_URI},
                selection, args, ContactsContract.Contacts.DISPLAY_NAME);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    contacts.put(id, new Contact(id, c.getString(1), c.getString(2)));
                }
            } finally {
                c.close();
            }
        }
        Cursor p = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (p != null) {
            try {
                while (p.moveToNext()) {
                    Contact contact = contacts.get(p.getLong(0));
                    if (contact != null && p.getString(1) != null) {
                        contact.addPhoneNumber(new PhoneNumber(p.getString(1)));
                    }
                }
            } finally {
                p.close();
            }
        }
        List<Contact> result = new ArrayList<Contact>();
        for (Contact contact : contacts.values()) {
            if (!hasPhoneNumber || !contact.getPhoneNumbers().isEmpty()) {
                result.add(contact);
            }
        }
        return result;
    }
}
