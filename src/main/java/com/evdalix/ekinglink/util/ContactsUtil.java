/*
 * Writes a contact for the app into the device address book through the ContactsContract provider,
 * and opens the system insert-or-edit screen for a contact. insertDefaultContacts runs only when
 * some structured-name row exists. It then finds or creates a raw contact named by a string
 * resource, and adds each fixed number as a mobile phone only if that exact row is missing, so
 * repeated runs add no duplicates. The private helpers print and rethrow errors, and the public
 * entry point catches them all. openContactInsertIntent reports whether it launched the screen
 * through ContactInsertCallback.
 */
package com.evdalix.ekinglink.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;

public class ContactsUtil {

	/**
	 * Any provider error, including a denied contacts permission, ends in the catch below and is
	 * only printed.
	 */
	public static void insertDefaultContacts(Context context) {
		try {
			// 通讯录中已有姓名数据时才写入默认联系人
			if (!hasNameContact(context)) {
				return;
			}

			long id = getOrCreateRawContact(context, context.getString(R.string.app_phone_username));
			if (id >= 0) {
				// Each number is checked on its own, so a rerun inserts only the numbers that are
				// missing.
				insertPhoneNumber(context, id, "01055500001");
				insertPhoneNumber(context, id, "01055500002");
				insertPhoneNumber(context, id, "01055500003");
				insertPhoneNumber(context, id, "01055500004");
				insertPhoneNumber(context, id, "01055500005");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The LIMIT 1 is appended through the sort-order argument, so at most one row comes back. A
	 * null cursor counts as having no name contacts.
	 */
	private static boolean hasNameContact(Context context) {
		try {
			Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[]{ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID},
					ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + " = ?",
					new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE},
					ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID + " asc LIMIT 1");
			if (null != cursor) {
				boolean hasNameContact = cursor.getCount() > 0;
				cursor.close();
				return hasNameContact;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * When several name rows match, the last row read wins. When none match, an empty raw contact
	 * plus a name data row is created.
	 */
	private static long getOrCreateRawContact(Context context, String labelName) {
		try {
			long rawContactId = -1;
			Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[]{ContactsContract.Data.RAW_CONTACT_ID},
					ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + " = ?" + " AND " + ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + " = ?",
					new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, labelName},
					null);
			if (null != cursor) {
				while (cursor.moveToNext()) {
					rawContactId = cursor.getLong(0);
				}
				cursor.close();
			}

			// Also covers the -1 starting value left when nothing matched.
			if (rawContactId <= 0) {
				ContentValues values = new ContentValues();

				ContentResolver resolver = context.getContentResolver();
				// 首先向RawContacts.CONTENT_URI执行一个空值插入 目的是获取系统返回的rawContactId
				Uri rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
				// The new row's id is the last path segment of the Uri the insert returned.
				rawContactId = ContentUris.parseId(rawContactUri); // 获取id

				// 往data表插入姓名数据
				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, labelName);
				resolver.insert(ContactsContract.Data.CONTENT_URI, values);
			}
			return rawContactId;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	private static void insertPhoneNumber(Context context, long rawContactId, String phoneNumber) {
		try {

			// A row counts as present only when raw contact, phone mimetype, number and mobile
			// type all match.
			Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[]{ContactsContract.Data.RAW_CONTACT_ID},
					ContactsContract.Data.RAW_CONTACT_ID + " = ?" + " AND "
							+ ContactsContract.Data.MIMETYPE + " = ?" + " AND "
							+ ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?" + " AND "
							+ ContactsContract.CommonDataKinds.Phone.TYPE + " = ?",
					new String[]{String.valueOf(rawContactId),
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
							phoneNumber, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)},
					null);

			// A null cursor is treated as a missing row, so the number gets inserted.
			boolean missing = null == cursor || cursor.getCount() <= 0;
			if (null != cursor) {
				cursor.close();
			}
			if (missing) {
				ContentValues values = new ContentValues();

				ContentResolver resolver = context.getContentResolver();

				// 往data表插入号码数据
				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
				resolver.insert(ContactsContract.Data.CONTENT_URI, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Needs a non-empty name; otherwise, or when launching throws, onInsertFailed is called
	 * instead.
	 */
	public static void openContactInsertIntent(Context context, String name, String company, String profession, String phone, String cellPhone, String email, ContactInsertCallback callback) {
		try {
			if (!TextUtils.isEmpty(name)) {
				final Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
				// The new-task flag lets this start from a non-activity Context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Each setType call replaces the previous type, so the raw_contact item type is
				// the one that is sent.
				intent.setType("vnd.android.cursor.item/person");
				intent.setType("vnd.android.cursor.item/contact");
				intent.setType("vnd.android.cursor.item/raw_contact");
				intent.putExtra(ContactsContract.Intents.Insert.NAME, name);

				if (!TextUtils.isEmpty(company)) {
					intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
				}
				if (!TextUtils.isEmpty(profession)) {
					intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, profession);
				}

				// cellPhone becomes the primary number typed mobile, and phone becomes the
				// secondary number typed work.
				if (!TextUtils.isEmpty(cellPhone)) {
					intent.putExtra(ContactsContract.Intents.Insert.PHONE, cellPhone);
					intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
				}
				if (!TextUtils.isEmpty(phone)) {
					intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phone);
					intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
				}

				if (!TextUtils.isEmpty(email)) {
					intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
				}

				// onInserted is called once the screen is launched, not when the user saves the
				// contact.
				context.startActivity(intent);

				if (null != callback) {
					callback.onInserted();
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (null != callback) {
			callback.onInsertFailed();
		}
	}

	public interface ContactInsertCallback {
		void onInserted();

		void onInsertFailed();
	}
}
