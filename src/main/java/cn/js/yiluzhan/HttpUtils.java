/*
 * Sends one form-encoded POST with a UTF-8 body and returns the whole response body as text, or
 * null when any IOException occurs; the connection is closed in every case.
 */
package cn.js.yiluzhan;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class HttpUtils {

	/**
	 * 表单POST，返回应答内容；出错时返回null
	 */
	public static String doPost(String url, String params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(params.getBytes("utf-8"));
			}
			// The \A delimiter matches only at the start of input, so next() returns all remaining
			// text as one token, and an empty body gives "". An error status makes getInputStream
			// throw, so it also ends as null.
			try (Scanner in = new Scanner(conn.getInputStream(), "utf-8")) {
				return in.useDelimiter("\\A").hasNext() ? in.next() : "";
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
