package com.lk.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the game's back end, which can't be had here: an HTTP server on 127.0.0.1 that
 * takes the registrations that LKPushReceiver.onBind posts to recordAppPushInfo.
 * Start: java stubs/com/lk/backend/PushBackEnd.java [port]
 * The port is 18080 unless given, as the demo manifest's BaiDu_Push_Test_Url names.
 */
public class PushBackEnd {
    /** The registrations under passportName and gameId; a later one for a pair replaces the first. */
    static final Map<String, String> registrations = new ConcurrentHashMap<>();
    private static final PrintStream out = new PrintStream(System.out, true, UTF_8);

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/recordAppPushInfo", PushBackEnd::record);
        server.start();
        out.println("back end listening on 127.0.0.1:" + port);
    }

    static void record(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            form.put(decode(field[0]), field.length > 1 ? decode(field[1]) : "");
        }
        // The client URL-encodes these two before the form encodes them again.
        form.replaceAll((key, value) -> key.equals("vipLevel") || key.equals("gangName") ? decode(value) : value);
        String record = form.toString();
        registrations.put(form.get("passportName") + "/" + form.get("gameId"), record);
        out.println("registered " + record);

        byte[] body = record.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream response = exchange.getResponseBody()) {
            response.write(body);
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, UTF_8);
    }
}
