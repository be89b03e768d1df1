/*
 * Builds the app's cache folder under the SD card path from the package name and writes bitmaps
 * there as JPEG files at quality 100.
 */
package cn.js.yiluzhan;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageFileUtil {

	private final String packageName;

	public ImageFileUtil(String packageName) {
		this.packageName = packageName;
	}

	public File getCacheFolder() {
		File folder = new File(SDCardUtil.getSDCardPath(), "Android/data/" + packageName + "/cache");
		folder.mkdirs();
		return folder;
	}

	/**
	 * Name "a" gives a path ending in cache/a.jpg; an existing file is overwritten, and the path
	 * is returned even when writing failed, as the IOException is only logged.
	 */
	public String saveJPGToCacheFolder(String name, Bitmap bitmap) {
		File file = new File(getCacheFolder(), name + ".jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getPath();
	}
}
