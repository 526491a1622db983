/*
 * Stand-in for the media store of the host's device: the provider of authority "media" over the
 * image files of the Pictures folder of external storage. Each query lists the folder into an SQLite table (_id, _data, _size,
 * date_modified, mime_type) and runs the caller's projection, selection and order on it; the URI
 * of one image is external/images/media/<_id>, which is what the gallery hands back.
 */
package com.tencent.mobileqq.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;

public class HostMediaStore extends ContentProvider {
	private static final String TABLE = "images";
	private File mFolder;
	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		mFolder.mkdirs();
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
				+ " date_modified INTEGER, mime_type TEXT)");
		return true;
	}

	@Override
	public void shutdown() {
		mDb.close();
	}

	/** The gallery's URI of an image file in the folder, or null for one that is not. */
	public Uri uriOf(File image) {
		scan();
		try (Cursor c = mDb.query(TABLE, new String[] {"_id"}, "_data = ?", new String[] {image.getAbsolutePath()},
				null, null, null)) {
			return c.moveToFirst() ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0))
					: null;
		}
	}

	private void scan() {
		mDb.delete(TABLE, null, null);
		File[] files = mFolder.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName().toLowerCase();
			String mime = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : null;
			if (mime != null && file.isFile()) {
				ContentValues row = new ContentValues();
				row.put("_data", file.getAbsolutePath());
				row.put("_size", file.length());
				row.put("date_modified", file.lastModified() / 1000);
				row.put("mime_type", mime);
				mDb.insert(TABLE, null, row);
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		scan();
		if (uri.getPathSegments().size() > 3) {
			selection = selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
			String[] args = selectionArgs == null ? new String[0] : selectionArgs;
			selectionArgs = Arrays.copyOf(args, args.length + 1);
			selectionArgs[args.length] = String.valueOf(ContentUris.parseId(uri));
		}
		return mDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/image";
	}

	/**
	 * Writes throw here, unlike Android's media store, which accepts them.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the media store lists its folder");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the media store lists its folder");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the media store lists its folder");
	}
}
