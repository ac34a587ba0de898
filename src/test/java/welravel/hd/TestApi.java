package welravel.hd;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import welravel.hd.wallpaper.Player;
import welravel.hd.wallpaper.PlayerList;

/**
 * The tests' wallpaper API: one server for the whole JVM, answering each path and query that a
 * test put into routes() and logging every request. Its state is kept in JDK types in the system
 * properties, so that each Robolectric sandbox reaches the same server.
 */
public class TestApi {

    @SuppressWarnings("unchecked")
    public static synchronized Map<String, byte[]> routes() {
        Object routes = System.getProperties().get("test.api.routes");
        if (routes == null) {
            routes = start();
        }
        return (Map<String, byte[]>) routes;
    }

    @SuppressWarnings("unchecked")
    public static List<String> requests() {
        routes();
        return (List<String>) System.getProperties().get("test.api.requests");
    }

    /** The base of every URL the server answers, with a trailing slash. */
    public static String base() {
        routes();
        return System.getProperty("wallpaper.api");
    }

    /**
     * Serves one page of a category that holds count previews with ids 1 to count, as the app
     * asks for it; each preview's URLs name the size tag, the category and the id.
     */
    public static void servePage(String category, int page, int limit, int count) {
        StringBuilder items = new StringBuilder();
        for (int id = (page - 1) * limit + 1; id <= Math.min(page * limit, count); id++) {
            String url = base() + "ico_v/" + category + "/" + id + ".png";
            items.append(items.length() == 0 ? "" : ",").append("{\"id\":").append(id)
                    .append(",\"url\":\"").append(url)
                    .append("\",\"imageUHD\":\"").append(url.replace("ico_v", "pic_v"))
                    .append("\",\"imageFullHD\":\"").append(url.replace("ico_v", "orsrc")).append("\"}");
        }
        routes().put(listPath(category, page, limit),
                ("{\"previews\":[" + items + "],\"count\":" + count + ",\"status\":true}").getBytes());
    }

    /** The previews of a page served before, as the app reads them. */
    public static ArrayList<Player> players(String category, int page, int limit) {
        String json = new String(routes().get(listPath(category, page, limit)));
        return new ArrayList<>(new Gson().fromJson(json, PlayerList.class).playerList);
    }

    public static String listPath(String category, int page, int limit) {
        return "/scripts/list?category=" + category + "&size=ico_v&page=" + page + "&kind=previews&limit=" + limit;
    }

    public static void reset() {
        routes().clear();
        requests().clear();
    }

    private static Map<String, byte[]> start() {
        final Map<String, byte[]> routes = new ConcurrentHashMap<>();
        final List<String> requests = new CopyOnWriteArrayList<>();
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String uri = exchange.getRequestURI().toString();
                requests.add(uri);
                byte[] body = routes.get(uri);
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            });
            server.start();
            System.setProperty("wallpaper.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/scripts/");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.getProperties().put("test.api.requests", requests);
        System.getProperties().put("test.api.routes", routes);
        return routes;
    }
}
