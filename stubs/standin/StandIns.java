package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.weldeno.net.ApiUrls;
import com.weldeno.util.Crypto;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in servers, not part of the product: one in-process HTTP server on a free loopback port
 * that replaces, for the tests and the start, the SDK's passport and pay server, the stats server
 * of XiaoaoPlatform, the channel server (chseas/getWaresid), the demo's game server (index.jsp)
 * and VK's sign-in page (oauth/authorize). start() points the code at it: the system property
 * ApiUrls.SERVER_PROPERTY (both SDK bases, unless already set) and the JVM's plain-http proxy
 * settings, so the fixed plain-http addresses reach this server, which serves them by path.
 * Nothing outside this machine is called.
 */
public final class StandIns {

    /** The address given to ApiUrls: plain http, so it goes through the loopback proxy. */
    public static final String SERVER = "http://gameportal.test/";

    public static final PassportServer passport = new PassportServer();
    public static final StatsServer stats = new StatsServer();
    public static final ChannelServer channel = new ChannelServer();
    public static final GameServer game = new GameServer();
    public static final VkAuthServer vk = new VkAuthServer();

    /** The key the passport server checks "sn" with: the app's CH_AppKey, as registered with it. */
    public static String appKey = manifestValue("CH_AppKey");

    private static HttpServer server;

    /**
     * Starts the server once (later calls only reapply the settings) and returns its port.
     */
    public static synchronized int start() {
        if (server == null) {
            try {
                final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "standin");
                    t.setDaemon(true);
                    return t;
                }));
                s.createContext("/", StandIns::handle);
                // The dispatcher thread takes its daemon flag from the thread that starts it.
                Thread starter = new Thread(s::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                server = s;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        String port = String.valueOf(server.getAddress().getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        if (System.getProperty(ApiUrls.SERVER_PROPERTY) == null) {
            System.setProperty(ApiUrls.SERVER_PROPERTY, SERVER);
        }
        return server.getAddress().getPort();
    }

    /**
     * What VK's sign-in page answers to this authorize URL (https://oauth.vk.com/authorize?...):
     * the stand-in's redirect location, to hand to the WebView's client. The WebView can't reach
     * an https page here, so tests ask through this.
     */
    public static String vkAuthorize(String authorizeUrl) throws IOException {
        start();
        HttpURLConnection c = (HttpURLConnection) new URL(address() + "oauth/authorize?"
                + authorizeUrl.substring(authorizeUrl.indexOf('?') + 1)).openConnection();
        c.setInstanceFollowRedirects(false);
        try {
            return c.getHeaderField("Location");
        } finally {
            c.disconnect();
        }
    }

    /** The address the SDK is pointed at, for links in answers (kf page, pay page). */
    static String address() {
        return System.getProperty(ApiUrls.SERVER_PROPERTY, SERVER);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.equals("/oauth/authorize")) {
            ex.getResponseHeaders().set("Location", vk.authorize(form(ex.getRequestURI().getRawQuery())));
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        String type = "application/json";
        String answer;
        try {
            if (path.startsWith("/platform/")) {
                answer = stats.handle(path, new String(body, StandardCharsets.ISO_8859_1));
            } else if (path.endsWith("/index.jsp")) {
                answer = game.handle(form(new String(body, StandardCharsets.UTF_8)));
            } else if (path.endsWith("chseas/getWaresid")) {
                answer = channel.handle(form(new String(body, StandardCharsets.UTF_8)));
            } else {
                Map<String, String> fields = form(new String(body, StandardCharsets.UTF_8));
                fields.putAll(form(ex.getRequestURI().getRawQuery()));
                if (path.startsWith("/web/")) {
                    type = "text/html";
                    answer = passport.page(path.substring(5), fields);
                } else {
                    answer = reply(200, "", passport.handle(path.substring(path.indexOf('/', 1) + 1), signedParams(fields)));
                }
            }
        } catch (Refused e) {
            answer = reply(e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            answer = reply(500, "Server error: " + e, null);
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /**
     * Reads the form field "data" (Crypto.encrypt of the JSON params) and checks its "sn": the
     * upper-case md5 of the other params, keys sorted, "k=v" joined by "&", plus the app key.
     */
    static Map<String, String> signedParams(Map<String, String> fields) {
        Map<String, String> p = new HashMap<>();
        try {
            JSONObject json = new JSONObject(Crypto.decrypt(fields.get("data")));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                p.put(key, json.optString(key));
            }
        } catch (Exception e) {
            throw new Refused(400, "Bad request data");
        }
        String sn = p.remove("sn");
        String[] keys = p.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder joined = new StringBuilder();
        for (String key : keys) {
            joined.append(joined.length() == 0 ? "" : "&").append(key).append('=').append(p.get(key));
        }
        if (sn == null || !sn.equals(Crypto.md5(joined + appKey).toUpperCase(Locale.ENGLISH))) {
            throw new Refused(403, "Signature error");
        }
        return p;
    }

    static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String reply(int code, String msg, JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code).put("msg", msg == null ? "" : msg).put("data", data == null ? JSONObject.NULL : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** Builds a JSON object from key, value pairs. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** A manifest meta-data value, as the app registered it with the servers; null if absent. */
    static String manifestValue(String name) {
        try {
            String xml = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("<meta-data[^>]*\"" + name + "\"[^>]*value=\"([^\"]*)\"").matcher(xml);
            return m.find() ? m.group(1) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** A refused request: answered as {code, msg} with this code. */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
