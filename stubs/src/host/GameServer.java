/*
 * Stand-in for the game's server (not rebuilt here): a small HTTP server on 127.0.0.1 and a free
 * port, with the two calls the app makes. google_pay answers code 0 when sign verifies against the
 * other fields with the app's public key and signed_data is present; google_login answers code 0
 * with a uid, the same for the same third_id. It prints each request it handles, one line.
 */
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.sign.RSASign;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class GameServer {

    // The public half of the key in RSASign (X.509).
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtwTvN/cOdVOBr2SsMAoPFvun+abLktT7zKMNr+ryANHGPmMIdQYfoA3d8EOyGoDY2bqVWwKhUzZL3UJdxmn/OkCA3A7OSs3P+VMqIQ+IeqTBYLKIe3ZKUL8zJL0B2SeZwc+PFN4hg5fp81Mn2ZAhAunBqY9YcEHrhJ1VhtW3Q5QkubIAlGmpBN3gzgwqfYrKB3IZp168rozM8zrCPRzzqYvLiexoCwK3r9jOiP4snS5bBRCA7ZK0pOcN51DdXB2Oqdk8bONmG6HvXm1zVRh0M0lsMWWu7dRXqckaJwCBbf66fdmNlcy4wJobCS5ZJ4KeFQsC4zE3C4qZRo/M/1hoWQIDAQAB";

    private static final Map<String, String> uids = new HashMap<>();
    private static String address;

    /** Starts the server once; returns its root address. */
    public static synchronized String start() throws IOException {
        if (address == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/google_pay", exchange -> handle(exchange, GameServer::googlePay));
            server.createContext("/google_login", exchange -> handle(exchange, GameServer::googleLogin));
            server.start();
            address = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
        }
        return address;
    }

    private static void handle(HttpExchange exchange, Function<String, JsonObject> call) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject answer;
        try {
            answer = call.apply(body);
        } catch (RuntimeException e) {
            answer = answer(400, "bad request: " + e.getMessage());
            System.out.println("server: " + exchange.getRequestURI().getPath() + " " + body + " -> " + answer);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject googlePay(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] keyValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        String content = RSASign.getContent(fields);
        JsonObject answer = !verifies(content, fields.get("sign")) ? answer(1, "sign error")
                : fields.getOrDefault("signed_data", "").isEmpty() ? answer(2, "signed_data missing")
                : answer(0, "success");
        System.out.println("server: google_pay " + content + " -> " + answer);
        return answer;
    }

    private static synchronized JsonObject googleLogin(String json) {
        JsonObject login = JsonParser.parseString(json).getAsJsonObject();
        String thirdId = login.has("third_id") ? login.get("third_id").getAsString() : "";
        JsonObject answer = thirdId.isEmpty() ? answer(1, "third_id missing") : answer(0, "success");
        if (!thirdId.isEmpty()) {
            answer.addProperty("uid", uids.computeIfAbsent(thirdId, id -> String.valueOf(100001 + uids.size())));
        }
        System.out.println("server: google_login " + json + " -> " + answer);
        return answer;
    }

    private static boolean verifies(String content, String sign) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY))));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private static JsonObject answer(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }
}
