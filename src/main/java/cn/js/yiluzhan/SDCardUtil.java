/*
 * Static helpers that report whether external storage is mounted and, only in that case, give its
 * root path.
 */
package cn.js.yiluzhan;

import android.os.Environment;

import java.io.File;

public class SDCardUtil {
	
	/**
	 * 判断是否存在SD卡
	 */
	public static boolean isSDCardExist() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取SD卡的根目录
	 */
	public static String getSDCardPath() {
		File sdcardDir = null;
        if(isSDCardExist()){
            sdcardDir = Environment.getExternalStorageDirectory();
        }
        // Null when storage is not mounted.
        return sdcardDir != null ? sdcardDir.toString() : null;
	}
}
