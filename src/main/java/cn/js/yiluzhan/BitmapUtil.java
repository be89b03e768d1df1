/*
 * Static image helpers: one reads a bitmap through the content resolver, the other turns a bitmap
 * into JPEG bytes at quality 90 and then into Base64 text without line breaks.
 */
package cn.js.yiluzhan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class BitmapUtil {

	/**
	 * Gives null when the Uri can't be opened or its data isn't a decodable image; the stream is
	 * closed in both cases.
	 */
	public static Bitmap getBitmapFromUri(Uri uri, Context context) {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
