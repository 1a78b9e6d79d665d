// Stand-in for the log service that the log monitor (003_logmoniter) posts to; not the real service.
// JDK only. Run: java stubs/LogServer.java [port]   (8080 when no port is given)
// POST /publicLog/v2/applog: the body is Base64 AES text (AESUtils's key and IV);
// POST /publicLog/v1/applog: the body is the JSON as sent.
// Both must carry the signed headers of LogDomainManager.getHeaders: then 200, and the JSON is
// printed and kept; a signature mismatch answers 401, a body that cannot be decrypted 400.

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LogServer {
    private static final byte[] KEY = "mivorixLogKey128".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "mivorixLogIv0128".getBytes(StandardCharsets.UTF_8);

    /** Each verified log as "path json", in the order it arrived. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    public LogServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/publicLog/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int status;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (path.equals("/publicLog/v1/applog") || path.equals("/publicLog/v2/applog")) {
            String json = path.endsWith("v1/applog") ? body : decrypt(body);
            status = json == null ? 400 : signed(exchange.getRequestHeaders(), json) ? 200 : 401;
            if (status == 200) {
                String line = path + " " + json;
                System.out.println(line);
                received.add(line);
            }
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static String decrypt(String body) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return new String(cipher.doFinal(Base64.getDecoder().decode(body.trim())), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return null;
        }
    }

    /** Authorization is the MD5 of the fields and the JSON joined, as LogDomainManager.getHeaders makes it. */
    private static boolean signed(Headers headers, String json) {
        String deviceId = headers.getFirst("device_id");
        String requestId = headers.getFirst("request_id");
        if (deviceId == null || deviceId.length() < 9 || requestId == null || requestId.length() < 5) {
            return false;
        }
        String raw = headers.getFirst("app_id") + deviceId.substring(deviceId.length() - 9)
                + headers.getFirst("device_version_code") + requestId.substring(0, 5)
                + headers.getFirst("timestamp") + json;
        return ("Bearer " + md5Hex(raw)).equals(headers.getFirst("Authorization"))
                && ("auth " + requestId).equals(headers.getFirst("sign"));
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new LogServer(port);
        System.out.println("Log server listening on http://localhost:" + port + "/");
    }
}
