// Stand-in for the app's data server, which can't be had here. It answers the app's POST calls to
// /index.php (register, getobs, getmod, getsitobs, version check) from a plain-text data file whose
// lines are "<site> <obs|mod|sit> <first hour, relative to the current hour> <value> <value> ...".
// Run alone: java stubs/server/aqiserver/AqiServer.java PORT stubs/server/aqi.txt
package aqiserver;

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
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AqiServer {
    private static final long HOUR = 3600000L;
    private final List<String> data;
    private final Map<String, String> users = new HashMap<>();
    private final HttpServer server;

    public AqiServer(int port, Path dataFile) throws IOException {
        data = Files.readAllLines(dataFile, StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/index.php", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        AqiServer s = new AqiServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("AQI stand-in at " + s.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/index.php";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        byte[] answer = answer(form).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private synchronized String answer(Map<String, String> form) {
        switch (form.getOrDefault("case", "")) {
            case "Anewuser":
                return users.computeIfAbsent(form.get("andriod"), device -> String.valueOf(10001 + users.size()));
            case "vision":
                return "{\"VSN\":\"NO\"}";
            case "getobs":
                return series(form.get("sit"), "obs", form.get("latime"));
            case "getmod":
                return series(form.get("sit"), "mod", form.get("latime"));
            case "getsitobs":
                return series(form.get("sit"), "sit", form.get("latime"));
            default:
                return "";
        }
    }

    // The site's values of one kind later than latime, as {"yyyy-MM-dd HH:mm:ss": aqi, ...}; hours
    // are whole hours since the epoch, formatted in this time zone, as the app makes them.
    private String series(String site, String kind, String latime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date parsed = format.parse(latime, new ParsePosition(0));
        long after = parsed == null ? 0 : parsed.getTime();
        long hour = System.currentTimeMillis() / HOUR * HOUR;
        StringBuilder json = new StringBuilder();
        for (String line : data) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 4 || !f[0].equals(site) || !f[1].equals(kind)) {
                continue;
            }
            for (int i = 3; i < f.length; i++) {
                long t = hour + (Integer.parseInt(f[2]) + i - 3) * HOUR;
                if (t > after) {
                    json.append(json.length() == 0 ? "{" : ",").append('"').append(format.format(new Date(t))).append("\":").append(f[i]);
                }
            }
        }
        return json.length() == 0 ? "" : json.append('}').toString();
    }
}
