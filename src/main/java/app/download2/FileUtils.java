/*
 * Turns a chosen file Uri into a filesystem path: file Uris give their path directly, and others
 * are queried for the DATA column.
 */
package app.download2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public abstract class FileUtils {

	/**
	 * 선택한 파일 Uri 의 실제 파일 경로
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Null when the query finds no row; the cursor closes either way.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
