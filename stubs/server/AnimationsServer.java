// Stand-in for the animations server that the app's RestClient calls, which cannot be reached here.
// It answers on loopback from the catalogue in catalogue.json and the archives kept in archives/.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AnimationsServer {

    public static final int PAGE_SIZE = 2;
    public static final int TOP_SIZE = 3;

    private final List<JsonObject> packs = new ArrayList<>();
    private final File archives;
    private final HttpServer http;

    public AnimationsServer(File dir) throws IOException {
        try (Reader reader = new FileReader(new File(dir, "catalogue.json"))) {
            for (JsonElement pack : JsonParser.parseReader(reader).getAsJsonArray()) {
                packs.add(pack.getAsJsonObject());
            }
        }
        archives = new File(dir, "archives");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String getUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if (path.equals("/animation_packs/top")) {
            List<JsonObject> top = new ArrayList<>(packs);
            top.sort(Comparator.comparingInt((JsonObject pack) -> pack.get("downloads").getAsInt()).reversed());
            sendPacks(exchange, top.subList(0, Math.min(TOP_SIZE, top.size())));
        } else if (path.equals("/animation_packs")) {
            int offset = Integer.parseInt(param(query, "offset", "0"));
            boolean onlyFree = "free".equals(param(query, "category", "all"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject pack : packs) {
                if (!onlyFree || pack.get("price_in_dollars").getAsFloat() == 0f) {
                    found.add(pack);
                }
            }
            int from = Math.min(offset, found.size());
            sendPacks(exchange, found.subList(from, Math.min(from + PAGE_SIZE, found.size())));
        } else if (path.startsWith("/animations/")) {
            String id = path.substring("/animations/".length());
            for (JsonObject pack : packs) {
                for (JsonElement animation : pack.getAsJsonArray("animations")) {
                    if (animation.getAsJsonObject().get("id").getAsString().equals(id)) {
                        send(exchange, 200, animation.toString().getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
            }
            send(exchange, 404, new byte[0]);
        } else if (path.startsWith("/files/")) {
            File archive = new File(archives, path.substring("/files/".length()));
            if (archive.isFile()) {
                send(exchange, 200, Files.readAllBytes(archive.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static String param(String query, String name, String defValue) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return defValue;
    }

    private static void sendPacks(HttpExchange exchange, List<JsonObject> page) throws IOException {
        JsonArray array = new JsonArray();
        page.forEach(array::add);
        JsonObject response = new JsonObject();
        response.add("animation_packs", array);
        send(exchange, 200, response.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
