/*
 * Stand-in for the developer's ads service: the app's getad.php, updatedownloadcount.php and
 * updatecount.php, answered from apps.tsv beside this file, with the icons served from the same
 * folder. Counts are kept in memory only.
 *
 * Run: java stubs/ads-server/AdsServer.java [port]   (default 8089, as in R.string.ads_service_url)
 *
 * apps.tsv: one app a line, tab-separated: adtype, app name, package name, icon file name.
 * Lines starting with # are skipped.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdsServer {
    static Path dir;
    static int port;
    static final Map<String, Integer> counts = new HashMap<>();

    public static void main(String[] args) throws Exception {
        port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        dir = Paths.get(AdsServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", AdsServer::handle);
        server.start();
        System.out.println("ads stand-in on http://127.0.0.1:" + port + "/ serving " + dir);
    }

    static void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = parseForm(body);
        String line = ex.getRequestMethod() + " /" + name + (form.isEmpty() ? "" : " " + form);
        if (ex.getRequestMethod().equals("POST") && name.equals("getad.php")) {
            send(ex, 200, "application/json", getAds(form.get("adtype")).getBytes(StandardCharsets.UTF_8));
        } else if (ex.getRequestMethod().equals("POST") && name.equals("updatedownloadcount.php")) {
            line += " -> count " + count("download " + form.get("packagename"));
            send(ex, 200, "application/json", "{\"success\":1}".getBytes(StandardCharsets.UTF_8));
        } else if (ex.getRequestMethod().equals("POST") && name.equals("updatecount.php")) {
            line += " -> count " + count("click " + form.get("frompackagename") + " " + form.get("clickedpackagename"));
            send(ex, 200, "application/json", "{\"success\":1}".getBytes(StandardCharsets.UTF_8));
        } else if (ex.getRequestMethod().equals("GET") && name.endsWith(".png") && !name.contains("/")
                && Files.isRegularFile(dir.resolve(name))) {
            send(ex, 200, "image/png", Files.readAllBytes(dir.resolve(name)));
        } else {
            line += " -> 404";
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        System.out.println(line);
    }

    // Answers every app of the given adtype from apps.tsv.
    static String getAds(String adtype) throws IOException {
        StringBuilder data = new StringBuilder();
        List<String> lines = Files.readAllLines(dir.resolve("apps.tsv"), StandardCharsets.UTF_8);
        for (String line : lines) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 4 || !f[0].equals(adtype)) {
                continue;
            }
            if (data.length() > 0) {
                data.append(",");
            }
            data.append("{\"app_name\":\"").append(json(f[1]))
                .append("\",\"package_name\":\"").append(json(f[2]))
                .append("\",\"app_icon\":\"http://127.0.0.1:").append(port).append("/").append(json(f[3]))
                .append("\"}");
        }
        return "{\"success\":1,\"data\":[" + data + "]}";
    }

    static synchronized int count(String key) {
        return counts.merge(key, 1, Integer::sum);
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
