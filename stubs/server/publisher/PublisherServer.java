package publisher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the publisher's server (not reachable here), run on this machine.
 * POST /frames (package_name, last_frame_id): the next page of the package's items, the files of
 * data/package_name in name order with ids from 1, each frame_path Base64-encoded; success 0 with
 * a msg when none are left. GET /files/package/name: an item's file. POST /ads (package_name):
 * the ad configuration in data/ads/package_name.json.
 * Run alone: java stubs/server/publisher/PublisherServer.java [port] [data folder]
 */
public class PublisherServer {
    /** Items per page, as ImageDownloadActivity.pageSize. */
    static final int PAGE_SIZE = 8;
    private final File dataDir;
    private final HttpServer server;

    public PublisherServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/frames", exchange -> send(exchange, 200, "application/json", frames(form(exchange)).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/ads", exchange -> {
            File config = new File(dataDir, "ads/" + new File(form(exchange).getOrDefault("package_name", "")).getName() + ".json");
            byte[] body = config.isFile() ? Files.readAllBytes(config.toPath())
                    : "{\"success\":0,\"msg\":\"No ads for this package\"}".getBytes(StandardCharsets.UTF_8);
            send(exchange, 200, "application/json", body);
        });
        server.createContext("/files/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().substring("/files/".length()).split("/");
            File file = parts.length == 2 ? new File(new File(dataDir, new File(parts[0]).getName()), new File(parts[1]).getName()) : null;
            if (file == null || !file.isFile()) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    String frames(Map<String, String> form) {
        String packageName = new File(form.getOrDefault("package_name", "")).getName();
        int lastId;
        try {
            lastId = Integer.parseInt(form.getOrDefault("last_frame_id", "0"));
        } catch (NumberFormatException e) {
            lastId = 0;
        }
        String[] names = new File(dataDir, packageName).list();
        if (packageName.isEmpty() || names == null) {
            names = new String[0];
        }
        Arrays.sort(names);
        StringBuilder frames = new StringBuilder();
        for (int id = lastId + 1; id <= names.length && id <= lastId + PAGE_SIZE; id++) {
            String path = Base64.getEncoder().encodeToString((packageName + "/" + names[id - 1]).getBytes(StandardCharsets.UTF_8));
            frames.append(frames.length() == 0 ? "" : ",").append(String.format(
                    "{\"frame_id\":\"%d\",\"frame_name\":\"%s\",\"frame_path\":\"%s\"}", id, names[id - 1], path));
        }
        if (frames.length() == 0) {
            return "{\"success\":0,\"msg\":\"No more frames\"}";
        }
        return "{\"success\":1,\"frames\":[" + frames + "]}";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        new PublisherServer(port, data).start();
        System.out.println("Publisher's server stand-in on http://localhost:" + port + "/ serving " + data.getAbsolutePath());
    }
}
