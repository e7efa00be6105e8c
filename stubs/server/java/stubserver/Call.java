/*
 * Part of the stand-in server: one request and its answer.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Call {

    public static final Gson GSON = new Gson();

    private final HttpExchange mExchange;
    /** GET, POST, PUT or DELETE. */
    public final String method;
    /** The path under /api/, e.g. "user/confirm". */
    public final String path;
    public final String body;
    private final Map<String, String> mParams = new HashMap<>();

    Call(HttpExchange exchange) throws IOException {
        mExchange = exchange;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath().substring("/api/".length());
        body = read(exchange.getRequestBody());
        parse(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(body);
        }
    }

    /** A query or form parameter, or null. */
    public String param(String name) {
        return mParams.get(name);
    }

    public String token() {
        return param("access_token");
    }

    public JsonObject json() {
        return GSON.fromJson(body, JsonObject.class);
    }

    /** Sends a JSON answer: a String is sent as it is, anything else through Gson. */
    public void send(int code, Object answer) throws IOException {
        byte[] bytes = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        mExchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        mExchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = mExchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Sends an ErrorResponse body. */
    public void error(int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("url", mExchange.getRequestURI().getPath());
        error.addProperty("code", code);
        error.addProperty("messageBody", message);
        send(code, error);
    }

    private void parse(String encoded) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            mParams.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
