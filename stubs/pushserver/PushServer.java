/*
 * Replacement for the push server behind https://api.example/sdk/, which can't be had here. It
 * listens on 127.0.0.1 over TLS, with a certificate for api.example that it makes with the JDK's
 * keytool at start (tls() is the context that a client trusts it by), and with an RSA key pair of
 * its own (RsaUtils.publicKey is pointed at its public key). It decrypts each request as PushApi
 * builds it (k: the AES key under RSA; p: the JSON body under that key, padded by KeyPadder), and
 * keeps each device's token, its tags and the click reports.
 * It answers {code, msg, data}: 0 on success, non-zero with the reason otherwise.
 */
package pushserver;

import cn.draritro.gamesdk.push.crypto.cipher.KeyPadder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushServer {
    private final HttpsServer server;
    private final SSLContext tls;
    private final KeyPair keyPair;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> tags = new ConcurrentHashMap<>();
    private final List<String> clicks = new CopyOnWriteArrayList<>();

    public PushServer(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        tls = makeTls();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/sdk/", this::handle);
        server.start();
        log("listening on 127.0.0.1:" + port);
    }

    /** The public key as Base64 text, the form RsaUtils.publicKey takes. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /** The server's TLS context; its trust managers trust the server's certificate. */
    public SSLContext tls() {
        return tls;
    }

    public void stop() {
        server.stop(0);
    }

    public String token(String deviceId) {
        return tokens.get(deviceId);
    }

    public Set<String> tags(String deviceId) {
        return tags.getOrDefault(deviceId, Set.of());
    }

    public List<String> clicks() {
        return clicks;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            respond(exchange);
        } catch (Exception e) {
            log("failed: " + e);
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private void respond(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer = new JSONObject();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject body;
        try {
            body = decrypt(form.get("p"), form.get("k"));
        } catch (Exception e) {
            reply(exchange, answer.put("code", 1).put("msg", "cannot decrypt the request"));
            return;
        }
        log(path + " " + body);
        answer.put("code", 0);
        String deviceId = body.optString("device_id", null);
        switch (path) {
            case "/sdk/reportDeviceId":
                if (require(answer, body, "device_id", "token")) {
                    tokens.put(deviceId, body.getString("token"));
                    answer.put("msg", "device reported");
                    log("device " + deviceId + " has token " + body.getString("token"));
                }
                break;
            case "/sdk/bindTag":
                if (require(answer, body, "device_id", "tag")) {
                    tags.computeIfAbsent(deviceId, d -> ConcurrentHashMap.newKeySet()).add(body.getString("tag"));
                    answer.put("msg", "tag bound").put("data", tagData(deviceId));
                    log("device " + deviceId + " has tags " + tags(deviceId));
                }
                break;
            case "/sdk/unbindTag":
                if (require(answer, body, "device_id", "tag")) {
                    Set<String> bound = tags.get(deviceId);
                    if (bound != null && bound.remove(body.getString("tag"))) {
                        answer.put("msg", "tag unbound").put("data", tagData(deviceId));
                        log("device " + deviceId + " has tags " + tags(deviceId));
                    } else {
                        answer.put("code", 3).put("msg", "tag " + body.getString("tag") + " is not bound");
                    }
                }
                break;
            case "/sdk/log/pushMessageClick":
                if (require(answer, body, "device_id", "task_id")) {
                    clicks.add(deviceId + "|" + body.getString("task_id"));
                    answer.put("msg", "click recorded");
                    log("click of task " + body.getString("task_id") + " by device " + deviceId);
                }
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        reply(exchange, answer);
    }

    private static boolean require(JSONObject answer, JSONObject body, String... fields) throws Exception {
        for (String field : fields) {
            if (body.optString(field, "").isEmpty()) {
                answer.put("code", 2).put("msg", "missing " + field);
                return false;
            }
        }
        return true;
    }

    private JSONObject tagData(String deviceId) throws Exception {
        return new JSONObject().put("device_id", deviceId).put("tags", new JSONArray(tags(deviceId)));
    }

    private JSONObject decrypt(String p, String k) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        byte[] key = rsa.doFinal(Base64.getDecoder().decode(URLDecoder.decode(k, "UTF-8")));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KeyPadder.padKey(key), "AES"));
        byte[] json = aes.doFinal(Base64.getDecoder().decode(URLDecoder.decode(p, "UTF-8")));
        return new JSONObject(new String(json, StandardCharsets.UTF_8));
    }

    /** A key and self-signed certificate for api.example, made by keytool in a temporary store. */
    private static SSLContext makeTls() throws Exception {
        Path store = Files.createTempDirectory("pushserver").resolve("tls.p12");
        String password = UUID.randomUUID().toString();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", "api.example",
                "-dname", "CN=api.example", "-ext", "SAN=dns:api.example", "-validity", "30",
                "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", password)
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, password.toCharArray());
        }
        Files.delete(store);
        Files.delete(store.getParent());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void log(String line) {
        System.out.println("[push server] " + line);
    }
}
