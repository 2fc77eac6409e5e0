/*
 * Resolves a picture URI to a filesystem path in one static call. Document URIs from the system
 * picker are matched by authority. External-storage documents are built directly from the storage
 * root, while download and media documents are looked up in their content provider. A plain
 * content URI is queried for its media DATA column, and a file URI gives its path directly.
 * Anything else yields null.
 */
package com.solsadex.app.function;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the URI of a picked picture into its file path, including the document URIs that the
 * KitKat picker returns.
 */
public class GetPathFromUri4kitkat {

	@SuppressLint("NewApi")
	public static String getPath(Context context, Uri uri) {
		// Document URIs exist only from KitKat on, so on older devices only the scheme checks
		// below apply.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// The document id has the form type:rest, for example "primary:DCIM/a.jpg". Here
			// split[1] is "DCIM/a.jpg", which becomes the storage root followed by "/DCIM/a.jpg".
			String[] split = docId.split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				// For downloads, the whole document id is the row number appended to the public
				// downloads URI.
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
						Long.parseLong(docId));
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// The lookup is by _ID in the external images table, so only image documents
				// resolve here.
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// A document URI with any other authority also ends up here.
		return null;
	}

	/**
	 * Returns the DATA column of the first matching row. It returns null when the query gives no
	 * cursor or no row, and the cursor is closed in every case.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				selection, selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
		} finally {
			cursor.close();
		}
	}
}
