package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to the server stand-in (the tests' and the start command's replacement of the app's
 * servers): path, query, form fields, JSON body and headers, plus the user its token names.
 */
final class Request {

    final String method;
    /** Without the leading slash and with doubled slashes collapsed, e.g. "k12/errorcode/list/get". */
    final String path;
    final Map<String, String> query;
    final Map<String, String> form;
    /** The parsed body when it was sent as JSON, else null. */
    final JsonElement json;
    /** The body as sent (an upload's file). */
    final byte[] raw;
    /** Set by the server from the loginToken (main API) or token (class room) header. */
    JsonObject user;
    private final HttpExchange exchange;

    private Request(HttpExchange exchange, byte[] raw) {
        this.exchange = exchange;
        this.raw = raw;
        String body = new String(raw, StandardCharsets.UTF_8);
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
        query = parse(exchange.getRequestURI().getRawQuery());
        String type = String.valueOf(header("Content-Type"));
        boolean isJson = type.contains("json") && !body.isEmpty();
        json = isJson ? ServerStandIn.GSON.fromJson(body, JsonElement.class) : null;
        form = isJson || method.equals("PUT") ? new HashMap<>() : parse(body);
    }

    static Request read(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        return new Request(exchange, body);
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** A form field, else a query parameter of that name, else null. */
    String param(String name) {
        return form.containsKey(name) ? form.get(name) : query.get(name);
    }

    String require(String name) {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError("40000002", "缺少参数 " + name);
        }
        return value;
    }

    int intParam(String name, int def) {
        String value = param(name);
        try {
            return value == null || value.isEmpty() ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError("40000002", "参数错误 " + name);
        }
    }

    /** The logged-in user; without one the main API answers 40000007. */
    JsonObject user() {
        if (user == null) {
            throw new ApiError("40000007", "登录已失效，请重新登录");
        }
        return user;
    }

    /**
     * {total, list} for a ListBack. offset and pageSize page it when sent; the app always sends
     * both, and pageSize 0 then means an empty page.
     */
    JsonObject page(JsonArray items) {
        int offset = Math.max(0, intParam("offset", 0));
        int pageSize = intParam("pageSize", Integer.MAX_VALUE);
        JsonArray list = new JsonArray();
        for (int i = offset; i < items.size() && list.size() < pageSize; i++) {
            list.add(items.get(i));
        }
        JsonObject back = new JsonObject();
        back.addProperty("total", items.size());
        back.add("list", list);
        return back;
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** An error answer: the envelope's errorCode/code and msg/errorMsg. */
    static final class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
