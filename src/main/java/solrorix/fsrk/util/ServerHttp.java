package solrorix.fsrk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * Posts one JSON request to the server and returns the reply's text.
 */
public class ServerHttp {
	/** The server's address, set at start from the server_url setting. */
	public static String url;

	/**
	 * @return the reply's text, or "Exception" when the request fails
	 */
	public static String http(JSONObject json) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			LogUtil.e("http: " + e);
			return "Exception";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
