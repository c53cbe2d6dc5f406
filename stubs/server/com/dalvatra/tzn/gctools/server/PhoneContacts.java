// Stand-in for the phone's contacts provider (authority com.android.contacts), which the host lacks: raw contacts and their data rows, phones read through Phone.CONTENT_URI.
package com.dalvatra.tzn.gctools.server;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机通讯录：insert raw_contacts 建联系人，insert data 加姓名/电话行（applyBatch 的回引用也可用）；
 * query data/phones 按 projection 回电话行，display_name 取自联系人的姓名行。
 */
public class PhoneContacts extends ContentProvider {
	private final Map<Long, String> names = new HashMap<Long, String>();
	private final List<ContentValues> data = new ArrayList<ContentValues>();
	private long lastId;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = ++lastId;
		if (uri.getPathSegments().get(0).equals("data")) {
			ContentValues row = new ContentValues(values);
			if (StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(Data.MIMETYPE))) {
				names.put(row.getAsLong(Data.RAW_CONTACT_ID), row.getAsString(StructuredName.DISPLAY_NAME));
			}
			data.add(row);
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		if (!uri.equals(Phone.CONTENT_URI)) {
			return cursor;
		}
		for (ContentValues row : data) {
			if (Phone.CONTENT_ITEM_TYPE.equals(row.getAsString(Data.MIMETYPE))) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = projection[i].equals(Phone.DISPLAY_NAME) ? names.get(row.getAsLong(Data.RAW_CONTACT_ID)) : row.get(projection[i]);
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Removes nothing and returns 0, unlike the platform provider; update below likewise
		// changes nothing.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
