package fileserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Replacement for the file server that the app uploads a check's files to (LuHttpUtil; the
 * maker's server can't be had). POST /upload takes a multipart form of files, stores them as one
 * batch and answers {"code":0,"filePath":"<url of a QR-code PNG>"}; the code links to the batch's
 * page, GET /files/<batch>/, which links each stored file.
 * Start: mvn -q exec:java -Dexec.mainClass=fileserver.LuFileServer -Dexec.args="PORT DIR"
 */
public class LuFileServer {
    private final HttpServer mServer;
    private final File mDir;
    private int mBatch = 0;

    private LuFileServer(int port, File dir) throws IOException {
        mDir = dir;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/upload", this::upload);
        mServer.createContext("/files/", this::files);
        mServer.start();
    }

    public static LuFileServer start(int port, File dir) throws IOException {
        return new LuFileServer(port, dir);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + getPort();
    }

    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(ex.getRequestMethod()) || b < 0) {
            reply(ex, 400, "application/json", "{\"code\":1}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        String batch;
        synchronized (this) {
            batch = "" + (++mBatch);
        }
        File batchDir = new File(mDir, batch);
        batchDir.mkdirs();
        int count = savePart(body, ("--" + type.substring(b + 9)).getBytes(StandardCharsets.ISO_8859_1), batchDir);
        if (count == 0) {
            reply(ex, 200, "application/json", "{\"code\":2}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            writeQRCode(base() + "/files/" + batch + "/", new File(batchDir, "qrcode.png"));
        } catch (WriterException e) {
            throw new IOException(e);
        }
        String json = "{\"code\":0,\"filePath\":\"" + base() + "/files/" + batch + "/qrcode.png\"}";
        reply(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    // 保存每个带文件名的部分, 返回保存的个数
    private static int savePart(byte[] body, byte[] boundary, File dir) throws IOException {
        int count = 0;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String header = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int f = header.indexOf("filename=\"");
            if (f >= 0) {
                String name = new File(header.substring(f + 10, header.indexOf('"', f + 10))).getName();
                Files.write(new File(dir, name).toPath(), java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2));
                count++;
            }
            start = next;
        }
        return count;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void writeQRCode(String text, File png) throws WriterException, IOException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        ImageIO.write(image, "png", png);
    }

    private void files(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/files/".length());
        File file = new File(mDir, path).getCanonicalFile();
        if (!file.getPath().startsWith(mDir.getCanonicalPath()) || !file.exists()) {
            reply(ex, 404, "text/plain", new byte[0]);
        } else if (file.isDirectory()) {
            StringBuilder page = new StringBuilder("<html><body>");
            for (String name : file.list()) {
                page.append("<p><a href=\"").append(name).append("\">").append(name).append("</a></p>");
            }
            reply(ex, 200, "text/html", page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        } else {
            String type = file.getName().endsWith(".png") ? "image/png" : file.getName().endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
            reply(ex, 200, type, Files.readAllBytes(file.toPath()));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File dir = new File(args.length > 1 ? args[1] : "target/uploads");
        LuFileServer server = start(port, dir);
        System.out.println("file server on " + server.base() + "/upload, files in " + dir.getAbsolutePath());
    }
}
