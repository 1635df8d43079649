// Replacement for the app's PHP server (not to be had here): one in-memory store of users, history rows
// and redeem requests behind the paths under /spin/ that the app calls, on 127.0.0.1 port 80.
// stubs/hosts points the app's seven host names at it.
package spinserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpinServer {
    static final String CODE_FILE = "stubs/server/code.json";
    /** Users by email: password, points (vc), account number, device id, referrals left, clicks, videos left. */
    public static final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    public static final List<Map<String, String>> history = new ArrayList<>();
    public static final List<Map<String, String>> redeemRequests = new ArrayList<>();
    private static HttpServer server;

    /** Starts the server once in this JVM; a server already bound to port 80 is taken as running. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/spin/", SpinServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/spin/".length());
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        form.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        String body;
        synchronized (SpinServer.class) {
            try {
                body = answer(path, form);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        byte[] bytes = (body == null ? "Not Found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String answer(String path, Map<String, String> form) throws IOException, JSONException {
        String email = form.get("email");
        Map<String, String> user = find(email);
        switch (path) {
            case "code.json":
                return new String(Files.readAllBytes(Paths.get(CODE_FILE)), StandardCharsets.UTF_8);
            case "register.php":
                String number = form.get("AccountNumber");
                for (Map<String, String> other : users.values()) {
                    if (number != null && !number.isEmpty() && number.equals(other.get("address"))) {
                        return "oops! Please try again!";
                    }
                }
                if (email == null || email.isEmpty() || user != null) {
                    return "oops! Please try again!";
                }
                user = new LinkedHashMap<>();
                user.put("name", email);
                user.put("address", number == null ? "" : number);
                user.put("vc", form.getOrDefault("ServerData", "0.0"));
                user.put("number", "1");
                user.put("clicks", "0");
                user.put("invc", "100");
                user.put("password", form.getOrDefault("password", ""));
                user.put("invite", form.getOrDefault("invite", ""));
                users.put(email, user);
                return "Successfully Registered";
            case "login.php":
                return user != null && user.get("password").equalsIgnoreCase(form.get("password")) ? "success" : "failure";
            case "imei.php":
                String deviceId = form.get("invite");
                for (Map<String, String> other : users.values()) {
                    if (deviceId != null && !deviceId.isEmpty() && deviceId.equals(other.get("invite"))) {
                        return "success";
                    }
                }
                return "failure";
            case "select.php":
            case "selectt.php":
            case "selecttt.php":
                JSONArray result = new JSONArray();
                user = find(form.get("id"));
                if (user != null) {
                    JSONObject row = new JSONObject();
                    for (String key : new String[]{"name", "address", "vc", "number", "clicks", "invc"}) {
                        row.put(key, user.get(key));
                    }
                    result.put(row);
                }
                return new JSONObject().put("result", result).toString();
            case "refer.php":
                return user != null ? "success" : "failure";
            case "upsa.php":
                return update(user, form, null);
            case "aa.php":
                return update(user, form, "clicks");
            case "aaa.php":
                return update(user, form, "invite");
            case "aaaa.php":
                return update(user, form, "invc");
            case "ref.php":
                return update(user, form, "number");
            case "ins.php":
                Map<String, String> row = new LinkedHashMap<>();
                row.put("id", Integer.toString(history.size() + 1));
                row.put("name", form.getOrDefault("name", ""));
                row.put("email", form.getOrDefault("email", ""));
                row.put("website", form.getOrDefault("website", ""));
                row.put("modified", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                history.add(row);
                return "Data Submit Successfully";
            case "wal.php":
                JSONArray rows = new JSONArray();
                for (Map<String, String> h : history) {
                    if (h.get("name").equalsIgnoreCase(form.get("name"))) {
                        rows.put(new JSONObject(h));
                    }
                }
                return rows.toString();
            case "insert_data.php":
                Map<String, String> request = new LinkedHashMap<>();
                for (String key : new String[]{"title", "shortdesc", "rating", "price", "image"}) {
                    request.put(key, form.getOrDefault(key, ""));
                }
                redeemRequests.add(request);
                return "success";
            default:
                return null;
        }
    }

    /** The user with this email, found without regard to case as the app's server database compares it. */
    private static Map<String, String> find(String email) {
        for (Map.Entry<String, Map<String, String>> entry : users.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(email)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** Sets the user's points (ServerData) and, when named, one more field to the value sent. */
    private static String update(Map<String, String> user, Map<String, String> form, String field) {
        if (user == null || form.get("ServerData") == null || (field != null && form.get(field) == null)) {
            return "failure";
        }
        user.put("vc", form.get("ServerData"));
        if (field != null) {
            user.put(field, form.get(field));
        }
        return "success";
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
