// Stand-in for the app's outside services, which can't be had here: its REST backend
// (Constants.getBaseUrl()), the places autocomplete service (Constants.PLACES_URL) and the skills web
// page (Constants.getPluginUrl()). One HTTP server on 127.0.0.1 serves all three from in-memory state
// and the seed data beside it; the SMS and mail gateways are not rebuilt, their messages are printed.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Serves the app's outside services from memory on a loopback port: the constructor reads
 * seed.json and skills.html from the class's own resources, binds the server (port 0 picks a free
 * one), builds Api from the seed and the root url, and starts it on four threads. Every request
 * goes through handle, which reads it into a Request and routes on its path prefix to Api, the
 * places filter, the fixed skills page or Api's files. Whatever a route returns becomes a Reply,
 * and any exception becomes a 500 JSON message instead. Tests reach into the running state through
 * lastOtp and endSessions, and call stop when done.
 */
public final class Backend {
    private final HttpServer server;
    private final Api api;
    private final JsonArray places;
    private final byte[] skillsPage;

    private Backend(int port) throws IOException {
        JsonObject seed;
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        try (InputStream in = Backend.class.getResourceAsStream("skills.html")) {
            skillsPage = readAll(in);
        }
        places = seed.getAsJsonArray("places");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        api = new Api(seed, url());
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    /**
     * Starts the server on the port, or on a free one for 0.
     */
    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String baseUrl() {
        return url() + "api/";
    }

    public String placesUrl() {
        return url() + "places/";
    }

    public String pluginUrl() {
        return url() + "plugin/new.html";
    }

    /**
     * The code last sent to the phone by the SMS stand-in, or null.
     */
    public String lastOtp(String phone) {
        return api.lastOtp(phone);
    }

    /**
     * Drops every login token of the phone's account, as an expired session.
     */
    public void endSessions(String phone) {
        api.endSessions(phone);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080));
        System.out.println("Backend stand-in: " + backend.baseUrl());
        System.out.println("Places stand-in:  " + backend.placesUrl());
        System.out.println("Skills page:      " + backend.pluginUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Request request = Request.read(exchange);
            if (path.startsWith("/api/")) {
                reply = api.call(exchange.getRequestMethod(), path.substring("/api/".length()), request);
            } else if (path.equals("/places/json")) {
                reply = Reply.json(200, places(request.query));
            } else if (path.equals("/plugin/new.html")) {
                reply = new Reply(200, "text/html; charset=utf-8", skillsPage);
            } else if (path.startsWith("/files/")) {
                reply = api.file(path.substring("/files/".length()));
            } else {
                reply = Reply.message(404, "Not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.message(500, "Server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /**
     * Predictions whose place name (the description up to its first comma) starts with the input:
     * "(cities)" gives towns, "(regions)" states and countries, no types all places.
     */
    private JsonObject places(Map<String, String> query) {
        JsonObject result = new JsonObject();
        JsonArray predictions = new JsonArray();
        String key = query.get("key");
        String input = query.getOrDefault("input", "").trim().toLowerCase(Locale.ROOT);
        String types = query.getOrDefault("types", "");
        // Any non-empty key is accepted here, whereas the public autocomplete service checks the
        // key and answers REQUEST_DENIED for one that is not valid. Matching is also narrower than
        // that service's: only a case-insensitive prefix of the text before the first comma
        // counts, so an input that matches a later word of a place's name gives nothing here.
        if (key == null || key.isEmpty()) {
            result.addProperty("status", "REQUEST_DENIED");
        } else {
            for (JsonElement element : places) {
                JsonObject place = element.getAsJsonObject();
                String name = place.get("description").getAsString().split(",")[0].toLowerCase(Locale.ROOT);
                String kinds = place.get("types").toString();
                boolean wanted = types.equals("(cities)") ? kinds.contains("locality")
                        : !types.equals("(regions)") || kinds.contains("country") || kinds.contains("administrative_area");
                if (!input.isEmpty() && name.startsWith(input) && wanted && predictions.size() < 5) {
                    predictions.add(place);
                }
            }
            result.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        }
        result.add("predictions", predictions);
        return result;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * One HTTP request: its query, the Authorization header, and the body as form fields, JSON or
     * multipart parts.
     */
    static final class Request {
        final Map<String, String> query;
        final String authorization;
        final String contentType;
        final byte[] body;

        private Request(Map<String, String> query, String authorization, String contentType, byte[] body) {
            this.query = query;
            this.authorization = authorization;
            this.contentType = contentType == null ? "" : contentType;
            this.body = body;
        }

        static Request read(HttpExchange exchange) throws IOException {
            return new Request(decodeForm(exchange.getRequestURI().getRawQuery()),
                    exchange.getRequestHeaders().getFirst("Authorization"),
                    exchange.getRequestHeaders().getFirst("Content-Type"),
                    readAll(exchange.getRequestBody()));
        }

        Map<String, String> form() {
            return decodeForm(new String(body, StandardCharsets.UTF_8));
        }

        /**
         * The JSON body, or an empty object when there is none or it is not a JSON object.
         */
        JsonObject json() {
            try {
                JsonElement element = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        boolean isMultipart() {
            return contentType.startsWith("multipart/");
        }

        /**
         * The multipart parts by field name.
         */
        Map<String, Part> parts() {
            Map<String, Part> parts = new HashMap<>();
            String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length + 2;
                int next = indexOf(body, delimiter, headersStart);
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                if (next < 0 || headersEnd < 0 || headersEnd > next) {
                    break;
                }
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                byte[] content = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                String fileName = headers.contains("filename=\"") ? headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1") : null;
                String type = headers.matches("(?si).*content-type:.*") ? headers.replaceAll("(?si).*content-type:\\s*([^\\r\\n]+).*", "$1") : null;
                parts.put(name, new Part(fileName, type, content));
                start = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }

        private static Map<String, String> decodeForm(String encoded) {
            Map<String, String> fields = new HashMap<>();
            if (encoded == null || encoded.isEmpty()) {
                return fields;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException | IllegalArgumentException e) {
                    // a malformed pair is left out
                }
            }
            return fields;
        }
    }

    static final class Part {
        final String fileName;
        final String contentType;
        final byte[] content;

        Part(String fileName, String contentType, byte[] content) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.content = content;
        }

        String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply message(int status, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("message", message);
            return json(status, body);
        }
    }
}
