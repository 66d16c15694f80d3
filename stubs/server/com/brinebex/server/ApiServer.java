// Replacement for the app's backend server, which can't be had: the /api/v1 JSON API that the app
// calls through NetConnectionNew, on the JDK's HttpServer, with in-memory state seeded from
// seed.json beside this file. Every host in the app's URLs is answered alike (the app's API_HOST
// setting points them all here). Conventions: a business error is a 2xx {"error": ...}; no or a bad
// token on a protected path is HTTP 401; an unknown id is 404; a login answers its token in the
// Authorization header. SMS codes are printed on the log instead of being sent.
package com.brinebex.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    /** One endpoint: answers the JSON to send, or null for an empty body. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Ends a request with an HTTP status other than 2xx (401, 404 ...). */
    public static class Status extends RuntimeException {
        final int code;

        public Status(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path.replaceAll("\\{[a-z_]+}", "([^/]+)"));
            this.handler = handler;
        }
    }

    /** A parsed request: query and form fields in one map, the path's {} parts in order. */
    public class Req {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final List<String> pathArgs = new ArrayList<>();
        /** File parts of a multipart/form-data body by field name, each kept as {name, size}. */
        public final Map<String, List<JSONObject>> files = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        int status = 200;
        String authorization;
        final Map<String, String> replyHeaders = new LinkedHashMap<>();
        String contentType = "application/json; charset=utf-8";

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }

        public int pathInt(int i) {
            return Integer.parseInt(pathArgs.get(i));
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** The logged-in user, or HTTP 401. */
        public JSONObject user() {
            String token = header("Authorization");
            JSONObject user = token == null ? null : tokens.get(token);
            if (user == null) {
                throw new Status(401);
            }
            return user;
        }

        /** Answers this request with another body type (e.g. an HTML page given as byte[]). */
        public void contentType(String type) {
            contentType = type;
        }

        /** Answers this request with another 2xx status (e.g. 201). */
        public void status(int code) {
            status = code;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    final Map<String, JSONObject> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    /** All state: the tables of every seed file (seed.json, shop.json, my.json, order.json, oil.json). */
    public final JSONObject db = new JSONObject();
    public final JSONArray users;
    private HttpServer http;

    public ApiServer() {
        for (String seed : new String[]{"seed.json", "shop.json", "my.json", "order.json", "oil.json"}) {
            try (InputStream in = ApiServer.class.getResourceAsStream(seed)) {
                if (in != null) {
                    db.putAll(JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8)));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        users = table("users");
        new AccountApi(this).register();
        new ShopApi(this).register();
        new MyApi(this).register();
        new OrderApi(this).register();
        new OilApi(this).register();
    }

    /** A table of the state (an empty one is made on first use). */
    public JSONArray table(String name) {
        JSONArray t = db.getJSONArray(name);
        if (t == null) {
            t = new JSONArray();
            db.put(name, t);
        }
        return t;
    }

    /** The row of that id, or HTTP 404. */
    public JSONObject find(String table, int id) {
        for (Object o : table(table)) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        throw new Status(404);
    }

    /** The rows of that table that belong to the user, in table order. */
    public List<JSONObject> mine(String table, JSONObject user) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : table(table)) {
            if (((JSONObject) o).getIntValue("user_id") == user.getIntValue("id")) {
                rows.add((JSONObject) o);
            }
        }
        return rows;
    }

    /** The user's row of that id, or HTTP 404 (also for another user's row). */
    public JSONObject own(String table, int id, JSONObject user) {
        JSONObject row = find(table, id);
        if (row.getIntValue("user_id") != user.getIntValue("id")) {
            throw new Status(404);
        }
        return row;
    }

    /** Adds a row with the next free id and answers it. */
    public JSONObject insert(String table, JSONObject row) {
        int max = 0;
        for (Object o : table(table)) {
            max = Math.max(max, ((JSONObject) o).getIntValue("id"));
        }
        row.put("id", max + 1);
        table(table).add(row);
        return row;
    }

    /** Page `page` (from 1) of `size` rows. */
    public static JSONArray page(List<?> rows, int page, int size) {
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < rows.size() && i < page * size; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** Starts on a free port of this machine and answers the base URL, e.g. http://127.0.0.1:40123. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to this mobile (what a user reads on the phone). */
    public String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** A valid login token of the user with this mobile, as a login would answer it. */
    public String tokenOf(String mobile) {
        return newToken(userByMobile(mobile));
    }

    String newToken(JSONObject user) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder("Bearer ");
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        tokens.put(sb.toString(), user);
        return sb.toString();
    }

    String newSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[stubs/server] SMS code for " + mobile + ": " + code);
        return code;
    }

    JSONObject userByMobile(String mobile) {
        for (int i = 0; i < users.size(); i++) {
            if (users.getJSONObject(i).getString("mobile").equals(mobile)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject error(String message) {
        JSONObject o = new JSONObject();
        o.put("error", message);
        return o;
    }

    static JSONObject data(Object data) {
        JSONObject o = new JSONObject();
        o.put("data", data);
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Req r = new Req(method, path);
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = r.header("Content-Type");
        if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        }
        int code;
        byte[] out = new byte[0];
        try {
            Route route = find(r);
            if (route == null) {
                throw new Status(404);
            }
            Object answer = route.handler.handle(r);
            code = answer == null && r.status == 200 ? 204 : r.status;
            if (answer != null) {
                out = (answer instanceof byte[]) ? (byte[]) answer
                        : JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Status s) {
            code = s.code;
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
        }
        System.out.println("[stubs/server] " + method + " " + path + " -> " + code);
        if (r.authorization != null) {
            ex.getResponseHeaders().add("Authorization", r.authorization);
        }
        for (Map.Entry<String, String> h : r.replyHeaders.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().add("Content-Type", r.contentType);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Route find(Req r) {
        for (Route route : routes) {
            Matcher m = route.path.matcher(r.path);
            if (route.method.equals(r.method) && m.matches()) {
                for (int i = 1; i <= m.groupCount(); i++) {
                    r.pathArgs.add(m.group(i));
                }
                return route;
            }
        }
        return null;
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Text parts go into the params, file parts into files (name and size only). */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        // ISO-8859-1 keeps one char per byte, so sizes and UTF-8 text survive the split
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (file.find()) {
                JSONObject f = new JSONObject(true);
                f.put("name", new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                f.put("size", value.length());
                r.files.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(f);
            } else {
                r.params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** Runs the server alone: java ... com.brinebex.server.ApiServer [port] */
    public static void main(String[] args) throws IOException {
        String base = new ApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[stubs/server] listening on " + base);
    }
}
