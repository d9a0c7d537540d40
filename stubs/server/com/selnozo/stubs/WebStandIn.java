/*
 * Stand-in for the app's web servers (programme, agenda, accesses, box office, news, artworks,
 * shop promotions, image hosts) and for its push server, none of which can be had here.
 * It is an HTTP proxy: the app sends every request through it (http.proxyHost, http.proxyPort)
 * and it answers by the request path alone, whatever the host, from a data folder (stubs/data)
 * whose files stand at the paths they answer. In JSON files, ${date:N:PATTERN} stands for the day
 * N days from today in that SimpleDateFormat pattern, and ${epoch:N:HH:mm} for that day and time
 * in seconds, so the data follows the day it runs. The agenda's events live in
 * webservice_iphone/events.json, each tied to its exhibition here rather than in the app's model.
 * Run alone: java com.selnozo.stubs.WebStandIn PORT [DATA_FOLDER]
 */
package com.selnozo.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebStandIn {
    private static final Pattern DATE_TOKEN = Pattern.compile("\\$\\{(date|epoch):(-?\\d+):([^}]*)\\}");
    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    private final File data;
    /** Each request as "METHOD path", in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private WebStandIn(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts on the port, or on a free one with 0. */
    public static WebStandIn start(int port, File data) throws IOException {
        return new WebStandIn(port, data);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        WebStandIn standIn = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("Web stand-in on localhost:" + standIn.getPort() + ", data " + standIn.data);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        try {
            if (method.equals("POST") && path.contains("/events/")) {
                String event = path.substring(path.lastIndexOf('/') + 1);
                System.out.println("push server: event " + event + " " + read(exchange.getRequestBody()));
                send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/diary.json")) {
                sendJson(exchange, diary(path, query(exchange)));
            } else if (path.contains("/event_detail.json/")) {
                sendJson(exchange, eventDetail(path));
            } else if (path.equals("/json")) {
                sendJson(exchange, artworkOfTheDay());
            } else {
                File file = new File(data, path);
                if (!file.isFile()) {
                    notFound(exchange);
                } else if (path.endsWith(".png")) {
                    send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 200, "application/json", json(file).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (NoSuchFileException e) {
            notFound(exchange);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The events dated on or after start_date, only those of event_id's exhibition if given. */
    private JsonNode diary(String path, Map<String, String> query) throws IOException {
        long start = Long.parseLong(query.getOrDefault("start_date", "0"));
        String exhibition = query.get("event_id");
        ArrayNode events = mapper.createArrayNode();
        for (JsonNode tied : events(path.replace("/diary.json", ""))) {
            JsonNode event = tied.path("event");
            if (event.path("date").asLong() >= start
                    && (exhibition == null || exhibition.equals(tied.path("exhibition").asText()))) {
                events.add(event);
            }
        }
        return events;
    }

    private JsonNode eventDetail(String path) throws IOException {
        String id = path.substring(path.lastIndexOf('/') + 1);
        for (JsonNode tied : events(path.substring(0, path.indexOf("/event_detail.json/")))) {
            if (id.equals(tied.path("event").path("id").asText())) {
                return mapper.createArrayNode().add(tied.path("event"));
            }
        }
        return null;
    }

    private JsonNode events(String folder) throws IOException {
        return mapper.readTree(json(new File(data, folder + "/events.json")));
    }

    /** The artwork of the artworks list (json/all) dated today. */
    private JsonNode artworkOfTheDay() throws IOException {
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date());
        for (JsonNode artwork : mapper.readTree(json(new File(data, "json/all")))) {
            if (today.equals(artwork.path("date").asText())) {
                return artwork;
            }
        }
        return null;
    }

    private String json(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Matcher matcher = DATE_TOKEN.matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(matcher.group(2)));
            String value;
            if (matcher.group(1).equals("date")) {
                value = new SimpleDateFormat(matcher.group(3)).format(day.getTime());
            } else {
                String[] time = matcher.group(3).split(":");
                day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                day.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                day.set(Calendar.SECOND, 0);
                value = String.valueOf(day.getTimeInMillis() / 1000L);
            }
            matcher.appendReplacement(out, value);
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
        }
        return query;
    }

    private void sendJson(HttpExchange exchange, JsonNode node) throws IOException {
        if (node == null) {
            notFound(exchange);
        } else {
            send(exchange, 200, "application/json", mapper.writeValueAsBytes(node));
        }
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
