// Stand-in for the Google Maps web services (Geocoding, Directions, Place Details): a small local
// server that answers from places.tsv. This file: the server, its three endpoints and their JSON.
package webservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Serves /maps/api/geocode/json, /maps/api/directions/json and /maps/api/place/details/json on
 * 127.0.0.1, computing each answer from the request and the places of places.tsv. start() also
 * installs MapsRedirect, so the app's https://maps.googleapis.com URLs reach this server.
 */
public final class MapsWebServer {
    public static final String HOST = "maps.googleapis.com";
    /** System property holding the running server's port; JVM-wide, unlike the static fields. */
    static final String PORT_PROPERTY = "webservices.MapsWebServer.port";

    private static final String GEOCODE = "/maps/api/geocode/json";
    private static final String DIRECTIONS = "/maps/api/directions/json";
    private static final String DETAILS = "/maps/api/place/details/json";
    /** Speeds in km/h by travel mode; transit rides use "transit" and walk to and from the stops. */
    private static final Map<String, Double> SPEEDS = Map.of("driving", 40.0, "transit", 25.0, "bicycling", 15.0, "walking", 5.0);

    private static HttpServer server;
    private static ExecutorService executor;
    private static List<Place> places;
    /** The host the service has moved to (see moveTo), or null. */
    private static volatile String movedTo;
    /** Open while answers are held back (see hold), else null. */
    private static volatile CountDownLatch held;

    private MapsWebServer() {
    }

    /**
     * Starts the server on 127.0.0.1 and a free port, or keeps the one already running, installs
     * the redirect and returns the port.
     */
    public static synchronized int start() throws IOException {
        if (server == null) {
            List<Place> loaded = Place.load();
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.createContext("/", MapsWebServer::handle);
            ExecutorService e = Executors.newCachedThreadPool((r) -> {
                Thread t = new Thread(r, "MapsWebServer");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(e);
            // The dispatcher thread inherits the daemon flag of the thread that starts the server.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                s.stop(0);
                e.shutdownNow();
                throw new IOException("interrupted while starting", ex);
            }
            places = loaded;
            server = s;
            executor = e;
            System.setProperty(PORT_PROPERTY, String.valueOf(port()));
        }
        MapsRedirect.install();
        return port();
    }

    /** Stops the server; redirected requests then fail to connect. Does nothing when stopped. */
    public static synchronized void stop() {
        if (server == null) return;
        if (String.valueOf(port()).equals(System.getProperty(PORT_PROPERTY))) System.clearProperty(PORT_PROPERTY);
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    /**
     * The service moves to host, or back here when null: each request is then answered "301 Moved
     * Permanently" with its path and query on https://host. A client does not follow a redirect
     * from this plain-http server to https, so it gets the 301 and its body.
     */
    public static void moveTo(String host) {
        movedTo = host;
    }

    /** Holds every answer back until release(), as a slow network would, for at most 10 s. */
    public static void hold() {
        held = new CountDownLatch(1);
    }

    public static void release() {
        CountDownLatch latch = held;
        held = null;
        if (latch != null) latch.countDown();
    }

    /** The port of the running server, or -1. */
    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** The places the server answers from (loaded by start()). */
    public static synchronized List<Place> places() throws IOException {
        return places != null ? places : Place.load();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            CountDownLatch latch = held;
            if (latch != null) latch.await(10, TimeUnit.SECONDS);
            if (movedTo != null) {
                exchange.getResponseHeaders().set("Location", "https://" + movedTo + exchange.getRequestURI());
                send(exchange, 301, "text/plain; charset=UTF-8", "Moved Permanently");
                return;
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String list = path.equals(GEOCODE) ? "results" : path.equals(DIRECTIONS) ? "routes" : path.equals(DETAILS) ? "html_attributions" : null;
            if (list == null) {
                send(exchange, 404, "text/plain; charset=UTF-8", "Not Found: " + path);
                return;
            }
            Map<String, Object> answer;
            try {
                if (query.getOrDefault("key", "").isEmpty()) {
                    answer = failure(list, "REQUEST_DENIED", "You must use an API key to authenticate each request.");
                } else if (list.equals("results")) {
                    answer = geocode(query);
                } else if (list.equals("routes")) {
                    answer = directions(query);
                } else {
                    answer = details(query);
                }
            } catch (RuntimeException ex) {
                send(exchange, 500, "application/json; charset=UTF-8", json(failure(list, "UNKNOWN_ERROR", String.valueOf(ex))));
                return;
            }
            send(exchange, 200, "application/json; charset=UTF-8", json(answer));
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /** address= finds places by words, latlng= the nearest place. */
    private static Map<String, Object> geocode(Map<String, String> query) {
        String address = query.get("address");
        String latlng = query.get("latlng");
        List<Object> results = new ArrayList<>();
        if (address != null && latlng == null) {
            String[] words = address.trim().toLowerCase(Locale.ROOT).split("[\\s,]+");
            if (words[0].isEmpty()) return failure("results", "INVALID_REQUEST", "Empty address.");
            for (Place place : places) {
                if (place.matches(words)) results.add(geocodeResult(place));
            }
        } else if (latlng != null && address == null) {
            double[] at = parseLatLng(latlng);
            if (at == null) return failure("results", "INVALID_REQUEST", "Invalid latlng: " + latlng);
            results.add(geocodeResult(nearest(at, null)));
        } else {
            return failure("results", "INVALID_REQUEST", "Exactly one of address and latlng is required.");
        }
        if (results.isEmpty()) return failure("results", "ZERO_RESULTS", null);
        return obj("results", results, "status", "OK");
    }

    private static Map<String, Object> geocodeResult(Place place) {
        return obj("formatted_address", place.address,
                "geometry", obj("location", location(place.lat, place.lng), "location_type", place.locationType),
                "place_id", place.placeId);
    }

    /** placeid= (or place_id=) gives the place's details. */
    private static Map<String, Object> details(Map<String, String> query) {
        String id = query.containsKey("placeid") ? query.get("placeid") : query.get("place_id");
        if (id == null || id.isEmpty()) return failure("html_attributions", "INVALID_REQUEST", "placeid is required.");
        for (Place place : places) {
            if (!place.placeId.equals(id)) continue;
            Map<String, Object> result = obj("place_id", place.placeId, "name", place.name,
                    "formatted_address", place.address,
                    "geometry", obj("location", location(place.lat, place.lng)),
                    "url", place.url);
            if (place.rating != null) result.put("rating", place.rating);
            if (place.website != null) result.put("website", place.website);
            if (place.phone != null) result.put("international_phone_number", place.phone);
            return obj("html_attributions", List.of(), "result", result, "status", "OK");
        }
        return failure("html_attributions", "NOT_FOUND", null);
    }

    /**
     * One route of one leg. Driving, bicycling and walking go north or south first, then east or
     * west (one bend); transit walks to the place nearest the origin, rides one bus line to
     * the place nearest the destination and walks on from there.
     */
    private static Map<String, Object> directions(Map<String, String> query) {
        double[] from = parseLatLng(query.get("origin"));
        double[] to = parseLatLng(query.get("destination"));
        if (from == null || to == null) return failure("routes", "INVALID_REQUEST", "origin and destination must be lat,lng.");
        String mode = query.getOrDefault("mode", "driving").toLowerCase(Locale.ROOT);
        Double speed = SPEEDS.get(mode);
        if (speed == null) return failure("routes", "INVALID_REQUEST", "Unknown mode: " + mode);
        if (from[0] == to[0] && from[1] == to[1]) return failure("routes", "ZERO_RESULTS", null);

        List<Map<String, Object>> steps = new ArrayList<>();
        List<double[]> path = new ArrayList<>();
        path.add(from);
        if (mode.equals("transit")) {
            Place board = nearest(from, null);
            Place alight = nearest(to, board);
            double[] stop1 = {board.lat, board.lng};
            double[] stop2 = {alight.lat, alight.lng};
            steps.add(step("WALKING", from, stop1, SPEEDS.get("walking")));
            Map<String, Object> ride = step("TRANSIT", stop1, stop2, speed);
            int meters = (Integer) ((Map<?, ?>) ride.get("distance")).get("value");
            ride.put("transit_details", obj(
                    "arrival_stop", obj("location", location(alight.lat, alight.lng), "name", alight.name),
                    "departure_stop", obj("location", location(board.lat, board.lng), "name", board.name),
                    "headsign", alight.name,
                    "line", obj("name", "Millbrook Crosstown", "short_name", "7", "vehicle", obj("name", "Bus", "type", "BUS")),
                    "num_stops", Math.max(1, (int) Math.round(meters / 600.0))));
            steps.add(ride);
            steps.add(step("WALKING", stop2, to, SPEEDS.get("walking")));
            path.add(stop1);
            path.add(stop2);
        } else {
            double[] bend = {to[0], from[1]};
            if (!(bend[0] == from[0] && bend[1] == from[1]) && !(bend[0] == to[0] && bend[1] == to[1])) {
                steps.add(step(mode.toUpperCase(Locale.ROOT), from, bend, speed));
                path.add(bend);
                from = bend;
            }
            steps.add(step(mode.toUpperCase(Locale.ROOT), from, to, speed));
        }
        path.add(to);

        int distance = 0;
        int duration = 0;
        for (Map<String, Object> step : steps) {
            distance += (Integer) ((Map<?, ?>) step.get("distance")).get("value");
            duration += (Integer) ((Map<?, ?>) step.get("duration")).get("value");
        }
        double north = -90, south = 90, east = -180, west = 180;
        for (double[] point : path) {
            north = Math.max(north, point[0]);
            south = Math.min(south, point[0]);
            east = Math.max(east, point[1]);
            west = Math.min(west, point[1]);
        }
        Map<String, Object> leg = obj("distance", distance(distance), "duration", duration(duration),
                "end_location", location(to[0], to[1]),
                "start_location", location(path.get(0)[0], path.get(0)[1]),
                "steps", steps);
        Map<String, Object> route = obj("bounds", obj("northeast", location(north, east), "southwest", location(south, west)),
                "legs", List.of(leg),
                "overview_polyline", obj("points", encodePolyline(path)),
                "summary", mode.equals("transit") ? "Millbrook Crosstown" : "",
                "warnings", List.of());
        return obj("routes", List.of(route), "status", "OK");
    }

    /** A step from a to b in a straight line at speed km/h. */
    private static Map<String, Object> step(String travelMode, double[] a, double[] b, double speed) {
        int meters = (int) Math.round(Place.distance(a[0], a[1], b[0], b[1]));
        int seconds = (int) Math.round(meters / (speed / 3.6));
        return obj("distance", distance(meters), "duration", duration(seconds),
                "end_location", location(b[0], b[1]),
                "polyline", obj("points", encodePolyline(List.of(a, b))),
                "start_location", location(a[0], a[1]),
                "travel_mode", travelMode);
    }

    private static Map<String, Object> distance(int meters) {
        String text = meters < 1000 ? meters + " m" : String.format(Locale.ROOT, "%.1f km", meters / 1000.0);
        return obj("text", text, "value", meters);
    }

    private static Map<String, Object> duration(int seconds) {
        int minutes = Math.max(1, Math.round(seconds / 60f));
        return obj("text", minutes + (minutes == 1 ? " min" : " mins"), "value", seconds);
    }

    private static Map<String, Object> location(double lat, double lng) {
        return obj("lat", lat, "lng", lng);
    }

    /** The place nearest to at, other than except. */
    private static Place nearest(double[] at, Place except) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place place : places) {
            double d = Place.distance(at[0], at[1], place.lat, place.lng);
            if (place != except && d < bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        return best;
    }

    /** "lat,lng" as two numbers within range, or null. */
    private static double[] parseLatLng(String s) {
        if (s == null) return null;
        String[] parts = s.split(",", -1);
        if (parts.length != 2) return null;
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (!(Math.abs(lat) <= 90) || !(Math.abs(lng) <= 180)) return null;
            return new double[] {lat, lng};
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** Google's encoded polyline: deltas of 1e-5 degrees, zig-zag signed, in 5-bit chunks + 63. */
    static String encodePolyline(List<double[]> points) {
        StringBuilder s = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, s);
            encodeValue(lng - lastLng, s);
            lastLat = lat;
            lastLng = lng;
        }
        return s.toString();
    }

    private static void encodeValue(long value, StringBuilder s) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            s.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        s.append((char) (value + 63));
    }

    /** An answer without results: status, the empty list the API puts beside it, and a message. */
    private static Map<String, Object> failure(String list, String status, String message) {
        Map<String, Object> answer = obj(list, List.of(), "status", status);
        if (message != null) answer.put("error_message", message);
        return answer;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            query.putIfAbsent(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return query;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ex) {
            return s;
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Maps, lists, strings, numbers and booleans as JSON. */
    static String json(Object value) {
        StringBuilder s = new StringBuilder();
        writeJson(value, s);
        return s.toString();
    }

    private static void writeJson(Object value, StringBuilder s) {
        if (value instanceof Map<?, ?> map) {
            s.append('{');
            String comma = "";
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                s.append(comma);
                writeJson(String.valueOf(entry.getKey()), s);
                s.append(':');
                writeJson(entry.getValue(), s);
                comma = ",";
            }
            s.append('}');
        } else if (value instanceof List<?> list) {
            s.append('[');
            String comma = "";
            for (Object item : list) {
                s.append(comma);
                writeJson(item, s);
                comma = ",";
            }
            s.append(']');
        } else if (value instanceof String string) {
            s.append('"');
            for (char c : string.toCharArray()) {
                if (c == '"' || c == '\\') s.append('\\').append(c);
                else if (c < 0x20) s.append(String.format("\\u%04x", (int) c));
                else s.append(c);
            }
            s.append('"');
        } else {
            s.append(value);
        }
    }
}
