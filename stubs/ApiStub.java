/*
 * Stand-in for the app's API server (api-server.example and the domains it hands out) and the IP
 * service (api.myip.com), which can't be had here. Serves HTTPS on 127.0.0.1:443 with the key in
 * stubs/stub.p12; stubs/hosts points those names at it. Run from the project root:
 * java stubs/ApiStub.java
 */
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.*;
import javax.net.ssl.*;

public class ApiStub {

    /** webSiteType/marketingGroup/deviceType: the domains and IPs handed out. */
    static final Map<String, String> VERSIONS = Map.of("31/mxw/2",
            "\"domains\":[\"https://a.api-server.example\",\"https://b.api-server.example\",\"https://dead.api-server.example\"],\"ips\":[\"127.0.0.1\"]");
    static final Set<String> SESSIONS = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws Exception {
        char[] password = "stubpass".toCharArray();
        KeyStore keyStore = KeyStore.getInstance(new File("stubs/stub.p12"), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ApiStub::handle);
        server.start();
        System.out.println("listening on 127.0.0.1:443");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String body;
        if (path.equals("/app/api/getAppVersion")) {
            String version = VERSIONS.get(field(request, "webSiteType") + "/" + field(request, "marketingGroup") + "/" + field(request, "deviceType"));
            if (version != null) {
                String session = UUID.randomUUID().toString();
                SESSIONS.add(session);
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
                body = "{\"status\":\"200\"," + version + "}";
            } else {
                body = "{\"status\":\"404\"}";
            }
        } else if (path.equals("/app/api/keepSession")) {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            boolean known = cookie != null && SESSIONS.contains(cookie.replaceFirst(".*session=([^;]*).*", "$1"));
            body = known ? "{\"status\":\"200\"}" : "{\"status\":\"401\"}";
        } else if (exchange.getRequestHeaders().getFirst("Host").startsWith("api.myip.com")) {
            // Answers with only the caller's address under ip, unlike api.myip.com, which also
            // gives country and cc.
            body = "{\"ip\":\"" + exchange.getRemoteAddress().getAddress().getHostAddress() + "\"}";
        } else {
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The string value of a key in a flat JSON object. */
    static String field(String json, String key) {
        Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }
}
