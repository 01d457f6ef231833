/*
 * Stand-in for the Soria Bus app's own HTTP API, which cannot be reached from tests.
 * It serves a small made-up network on 127.0.0.1 and computes every answer from the JSON files of
 * a data folder, re-read on each request so a test can change them while the server runs:
 *   lines.json, stops.json, routes.json (ordered stops with minutes from the start, departures per
 *   day type "1" weekdays, "2" Saturdays, "3" Sundays and holidays), festivos.json,
 *   service_status.json, latest_version.json, release_notes.json.
 * Lines, stops, routes and pass times are sent encoded the way app.decoding.StringDecoder decodes;
 * the others are plain JSON. Unknown paths, lines and stops answer 404.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.jasypt.util.text.BasicTextEncryptor;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {

    public static final int DEFAULT_PORT = 8089;
    /** Relative to the working directory, which is the project root under Maven. */
    public static final File DEFAULT_DATA_DIR = new File("stubs/api-server/data");
    /** The key part of app.decoding.StringDecoder; the password is this part written twice. */
    private static final String KEY_PART = "KEY_PART_PLACEHOLDER";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** A departure entry "HH:mm", or "HH:mm-HH:mm/N" for one every N minutes between both times. */
    private static final Pattern ENTRY = Pattern.compile("(\\d\\d):(\\d\\d)(?:-(\\d\\d):(\\d\\d)/(\\d+))?");
    private static final List<String> DAY_TYPES = List.of("1", "2", "3");

    /** One route ("trayecto") of a line as written in routes.json; coords is optional. */
    record Route(String id, String line, String name, List<RouteStop> stops, List<List<String>> coords,
                 Map<String, List<String>> departures) {
        int indexOf(String stopId) {
            for (int i = 0; i < stops.size(); i++) if (stops.get(i).id().equals(stopId)) return i;
            return -1;
        }
    }
    /** A stop of a route and the minutes from the route's departure to it. */
    record RouteStop(String id, int min) {}

    private final HttpServer server;
    private final ExecutorService pool;
    private final File dataDir;

    private ApiServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1:8089 serving stubs/api-server/data. */
    public static ApiServer start() {
        return start(DEFAULT_PORT, DEFAULT_DATA_DIR);
    }

    /** Starts on 127.0.0.1:port (0 picks a free port, see {@link #port()}) serving dataDir. */
    public static ApiServer start(int port, File dataDir) {
        try {
            return new ApiServer(port, dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException("API stub cannot bind 127.0.0.1:" + port, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public File dataDir() { return dataDir; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Usage: ApiServer [port] [dataDir]. Serves until the JVM ends. */
    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
                args.length > 1 ? new File(args[1]) : DEFAULT_DATA_DIR);
        System.out.println("API stub on http://127.0.0.1:" + s.port() + "/ with data " + s.dataDir().getAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("(.)/$", "$1");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = switch (path) {
                case "/api/getLiveResource/lineas" -> encode(answer(read("lines.json")));
                case "/api/getLiveResource/paradas" -> encode(answer(stops()));
                case "/api/getLiveResource/trayectos" -> encode(trayectos(q.get("id_linea")));
                case "/api/horasDePaso" -> encode(horasDePaso(q.get("id_parada"), q.get("linea")));
                case "/api/getFestivos" -> festivos();
                case "/api/serviceStatus" -> json(read("service_status.json"));
                case "/cloud/soria_bus_main.json" -> json(read("latest_version.json"));
                case "/cloud/release_notes.json" -> json(read("release_notes.json"));
                default -> null;
            };
            if (body == null) send(ex, 404, "Not found");
            else send(ex, 200, body);
        } catch (Exception e) {
            send(ex, 500, "API stub error: " + e);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (body.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** {"success":"true","data":data}, the envelope of every encoded answer. */
    private static JsonObject answer(Object data) {
        return obj("success", "true", "data", data);
    }

    /** Every stop, its corres being the ids (in lines.json order) of the lines with a route through it. */
    private JsonArray stops() throws IOException {
        List<Route> routes = routes();
        JsonArray lines = read("lines.json").getAsJsonArray(), out = new JsonArray();
        for (JsonElement e : read("stops.json").getAsJsonArray()) {
            JsonObject stop = e.getAsJsonObject().deepCopy();
            JsonArray corres = new JsonArray();
            for (JsonElement l : lines) {
                String lineId = id(l);
                if (routes.stream().anyMatch(r -> r.line().equals(lineId) && r.indexOf(id(stop)) >= 0)) corres.add(lineId);
            }
            stop.add("corres", corres);
            out.add(stop);
        }
        return out;
    }

    /** The routes of a line, each with its coordinates (given, or else its stops') and its stops. */
    private JsonObject trayectos(String lineId) throws IOException {
        if (!lineExists(lineId)) return null;
        Map<String, JsonObject> stops = new HashMap<>();
        for (JsonElement s : stops()) stops.put(id(s), s.getAsJsonObject());
        JsonArray out = new JsonArray();
        for (Route r : routes()) {
            if (!r.line().equals(lineId)) continue;
            List<JsonObject> paradas = r.stops().stream().map(rs -> stops.get(rs.id())).toList();
            List<List<String>> points = r.coords() != null ? r.coords() : paradas.stream()
                    .map(p -> List.of(p.get("latitude").getAsString(), p.get("longitude").getAsString())).toList();
            out.add(obj("id", r.id(), "name", r.name(), "numparadas", paradas.size(), "id_linea", r.line(),
                    "inicio", paradas.get(0).get("name"), "fin", paradas.get(paradas.size() - 1).get("name"),
                    "coords", points.stream().map(p -> Map.of("Latitude", p.get(0), "Longitude", p.get(1))).toList(),
                    "paradas", paradas));
        }
        return answer(out);
    }

    /** For each route of the line through the stop: departure + minutes to the stop, per day type. */
    private JsonObject horasDePaso(String stopId, String lineId) throws IOException {
        if (stopId == null || !lineExists(lineId)) return null;
        JsonArray trayectos = new JsonArray();
        for (Route r : routes()) {
            int at = r.line().equals(lineId) ? r.indexOf(stopId) : -1;
            if (at < 0) continue;
            JsonObject horas = new JsonObject();
            for (String day : DAY_TYPES) {
                if (r.departures().get(day) == null) continue;
                TreeSet<String> times = new TreeSet<>();
                for (int dep : departures(r.departures().get(day))) {
                    int t = (dep + r.stops().get(at).min()) % 1440;
                    times.add(String.format("%02d:%02d", t / 60, t % 60));
                }
                horas.add(day, GSON.toJsonTree(times));
            }
            trayectos.add(obj("nombre", r.name(), "horaspaso", horas));
        }
        // An unknown stop, or one the line does not serve, has no pass times.
        if (trayectos.isEmpty()) return null;
        return answer(obj("linea", lineId, "parada", stopId, "tipo_dia", DAY_TYPES, "trayectos", trayectos));
    }

    /** festivos.json with lastFestivo set to the latest of its dates. */
    private String festivos() throws IOException {
        JsonObject f = read("festivos.json").getAsJsonObject();
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        String last = null;
        for (JsonElement d : f.getAsJsonArray("festivos"))
            if (last == null || LocalDate.parse(d.getAsString(), fmt).isAfter(LocalDate.parse(last, fmt))) last = d.getAsString();
        return json(obj("lastFestivo", last, "updated", f.get("updated"), "festivos", f.get("festivos")));
    }

    /** Minutes after midnight of each departure entry, ranges expanded. */
    static List<Integer> departures(List<String> entries) {
        List<Integer> out = new ArrayList<>();
        for (String e : entries) {
            Matcher m = ENTRY.matcher(e.trim());
            if (!m.matches()) throw new IllegalArgumentException("bad departure entry: " + e);
            int from = minutes(m.group(1), m.group(2));
            int to = m.group(3) == null ? from : minutes(m.group(3), m.group(4));
            int step = m.group(5) == null ? 1 : Integer.parseInt(m.group(5));
            for (int t = from; t <= to; t += step) out.add(t);
        }
        return out;
    }

    private static int minutes(String hh, String mm) { return Integer.parseInt(hh) * 60 + Integer.parseInt(mm); }

    private static String id(JsonElement o) { return o.getAsJsonObject().get("id").getAsString(); }

    private boolean lineExists(String lineId) throws IOException {
        for (JsonElement l : read("lines.json").getAsJsonArray()) if (id(l).equals(lineId)) return true;
        return false;
    }

    private List<Route> routes() throws IOException {
        return GSON.fromJson(read("routes.json"), new TypeToken<List<Route>>() {}.getType());
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(new File(dataDir, name).toPath(), StandardCharsets.UTF_8));
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        return o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Compact JSON with non-ASCII escaped as \\uXXXX, since the app reads bodies in the platform charset. */
    private static String json(JsonElement e) {
        StringBuilder b = new StringBuilder();
        for (char c : GSON.toJson(e).toCharArray()) b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        return b.toString();
    }

    /**
     * The reverse of StringDecoder.decode: encrypt with jasypt's BasicTextEncryptor, pad to whole
     * ten-character blocks, swap the two five-character halves of each block, prefix the pad count.
     */
    static String encode(JsonElement answer) {
        if (answer == null) return null;
        BasicTextEncryptor encryptor = new BasicTextEncryptor();
        encryptor.setPassword(KEY_PART + KEY_PART);
        StringBuilder text = new StringBuilder(encryptor.encrypt(json(answer)));
        int pad = (10 - text.length() % 10) % 10;
        text.append("0".repeat(pad));
        StringBuilder out = new StringBuilder().append(pad);
        for (int i = 0; i < text.length(); i += 10) out.append(text, i + 5, i + 10).append(text, i, i + 5);
        return out.toString();
    }
}
