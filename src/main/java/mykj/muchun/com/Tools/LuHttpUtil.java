/*
 * Sends a list of files in one multipart/form-data POST and returns the parsed JSON reply. The
 * body is written by hand: one part per file under the field name file, each opened by the
 * boundary line, then the closing boundary. A non-200 status, an I/O error, a missing file or an
 * unparsable reply each give null after logging. The call blocks on the network, so on Android it
 * has to run off the main thread.
 */
package mykj.muchun.com.Tools;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Uploads files to the file server. Its address is the system property "lu.upload.server".
 */
public class LuHttpUtil {
    private static final String TAG = "LuHttpUtil";
    private static final String BOUNDARY = "----LuUploadBoundary7MA4YWxkTrZu0gW";

    // 多文件上传, 返回服务器的 JSON 应答, 失败返回 null
    public static JSONObject uploadFile2Server(List<String> paths) {
        HttpURLConnection conn = null;
        try {
            // The server URL comes from the system property, with a built-in fallback; the connect
            // timeout is 10 s and the read timeout 60 s.
            conn = (HttpURLConnection) new URL(System.getProperty("lu.upload.server", "http://127.0.0.1:8090/upload")).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
                for (String path : paths) {
                    File file = new File(path);
                    // Each part is the boundary line, the headers, a blank line, the raw file
                    // bytes, then CRLF; file.getName drops the folder part of the path.
                    out.writeBytes("--" + BOUNDARY + "\r\n");
                    out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
                    out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
                    // A file that cannot be opened throws here, aborts the whole upload and
                    // returns null.
                    try (InputStream in = new FileInputStream(file)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                    out.writeBytes("\r\n");
                }
                // An empty list yields a body with only the closing boundary.
                out.writeBytes("--" + BOUNDARY + "--\r\n");
            }
            // Only 200 counts as success; other 2xx codes also return null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LuLog.e(TAG, "upload failed: " + conn.getResponseCode());
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
            }
            // The whole reply is buffered and decoded as UTF-8; a JSONException from a non-JSON
            // reply is caught below.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            LuLog.e(TAG, "upload failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                // Disconnect runs on every path, success or failure.
                conn.disconnect();
            }
        }
    }
}
