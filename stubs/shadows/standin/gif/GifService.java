package standin.gif;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Stands in for the network services the app calls (there is no network here): the Tenor and
 * Giphy sticker search and trending lists, their GIF downloads, and the app update check. It
 * serves on 127.0.0.1 the GIF files it ships (files/, titled by file name) and answers the update
 * check from the latest version it holds, update.properties (or the file the system property
 * gifservice.update names), against the versionCode the app sends. A search lists the
 * GIFs whose title holds every word of the query; trending lists them all. start() points the
 * app's base-address settings (system properties beltetra.tenor.server, beltetra.giphy.server,
 * beltetra.update.server) at this server. A request's target is the whole request line up to its
 * " HTTP/1.x", spaces included: a device's HTTP stack sends the app's URLs encoded, the JVM's
 * sends a typed space as it is.
 */
public final class GifService {
    public static final String[] SETTINGS = {"beltetra.tenor.server", "beltetra.giphy.server", "beltetra.update.server"};
    private static ServerSocket server;
    private static File folder;
    private static String base;

    private GifService() {
    }

    /** Starts the service once (port from gifservice.port, else a free one) and returns its base address. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            folder = findFolder();
            int port = Integer.getInteger("gifservice.port", 0);
            server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            base = "http://127.0.0.1:" + server.getLocalPort();
            ServerSocket serving = server;
            new Thread(() -> serve(serving), "GifService").start();
        }
        for (String setting : SETTINGS) {
            System.setProperty(setting, base);
        }
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
                // closed already
            }
            server = null;
            for (String setting : SETTINGS) {
                System.clearProperty(setting);
            }
        }
    }

    /** Runs the service on its own until the process ends (java standin.gif.GifService). */
    public static void main(String[] args) throws IOException {
        System.out.println("GIF and update-check stand-in on " + start());
    }

    /** files/ beside this source: gifservice.files, else found from the working directory upward. */
    private static File findFolder() throws IOException {
        String given = System.getProperty("gifservice.files");
        if (given != null) {
            return new File(given);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File candidate = new File(dir, "stubs/shadows/standin/gif/files");
            if (candidate.isDirectory()) {
                return candidate;
            }
        }
        throw new IOException("stubs/shadows/standin/gif/files not found; set gifservice.files");
    }

    /** Answers one request a connection, in turn, until the socket is closed. */
    private static void serve(ServerSocket serving) {
        while (!serving.isClosed()) {
            try (Socket client = serving.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String line = in.readLine();
                for (String header = line; header != null && !header.isEmpty(); header = in.readLine()) {
                    // the headers, up to the blank line
                }
                if (line != null && line.contains(" ")) {
                    String target = line.substring(line.indexOf(' ') + 1).replaceFirst(" HTTP/1\\.\\d$", "");
                    handle(target, client.getOutputStream());
                }
            } catch (IOException | RuntimeException e) {
                // the socket was closed, the client went away or its request can't be read
            }
        }
    }

    private static void handle(String target, OutputStream out) throws IOException {
        int mark = target.indexOf('?');
        String path = mark < 0 ? target : target.substring(0, mark);
        Map<String, String> query = query(mark < 0 ? null : target.substring(mark + 1));
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 50;
        try {
            switch (path) {
                case "/v1/trending":
                case "/v1/search":
                    reply(out, 200, "application/json", tenor(find(query.get("q"), limit), base));
                    break;
                case "/v1/stickers/trending":
                case "/v1/stickers/search":
                    reply(out, 200, "application/json", giphy(find(query.get("q"), limit), base));
                    break;
                case "/stub/stubUpdateCheck.as":
                    reply(out, 200, "text/xml", update(query.get("appId"), query.get("versionCode")));
                    break;
                default:
                    File file = new File(folder, path.replaceFirst("^/media/", ""));
                    if (path.startsWith("/media/") && file.getParentFile().equals(folder) && file.isFile()) {
                        reply(out, 200, "image/gif", Files.readAllBytes(file.toPath()));
                    } else {
                        reply(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    }
            }
        } catch (RuntimeException | IOException e) {
            reply(out, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    /** The GIFs whose title holds every word of the query (all of them without one), by name. */
    private static List<String> find(String words, int limit) {
        String[] names = folder.list((dir, name) -> name.endsWith(".gif"));
        Arrays.sort(names);
        List<String> found = new ArrayList<>();
        for (String name : names) {
            String title = title(name);
            boolean matches = true;
            for (String word : words == null ? new String[0] : words.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                matches &= title.contains(word);
            }
            if (matches && found.size() < limit) {
                found.add(name);
            }
        }
        return found;
    }

    private static String title(String name) {
        return name.substring(0, name.length() - 4).replace('-', ' ');
    }

    private static byte[] tenor(List<String> names, String host) {
        StringBuilder json = new StringBuilder("{\"results\":[");
        for (String name : names) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"id\":").append(quote("tenor-" + title(name).replace(' ', '-')))
                    .append(",\"title\":").append(quote(title(name)))
                    .append(",\"media\":[{\"gif_transparent\":{\"url\":").append(quote(host + "/media/" + name))
                    .append(",\"dims\":[48,48]}}]}");
        }
        return json.append("],\"next\":\"0\"}").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] giphy(List<String> names, String host) {
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (String name : names) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"id\":").append(quote("giphy-" + title(name).replace(' ', '-')))
                    .append(",\"title\":").append(quote(title(name)))
                    .append(",\"images\":{\"fixed_height\":{\"url\":").append(quote(host + "/media/" + name))
                    .append(",\"width\":\"48\",\"height\":\"48\"}}}");
        }
        return json.append("],\"meta\":{\"status\":200,\"msg\":\"OK\",\"response_id\":")
                .append(quote(UUID.randomUUID().toString())).append("}}").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The store's answer: an update (resultCode 2) when the app's versionCode is below the latest version it holds. */
    private static byte[] update(String appId, String appVersion) throws IOException {
        Properties version = new Properties();
        String file = System.getProperty("gifservice.update", new File(folder.getParentFile(), "update.properties").getPath());
        try (InputStream in = new FileInputStream(file)) {
            version.load(in);
        }
        boolean newer = Long.parseLong(appVersion) < Long.parseLong(version.getProperty("versionCode"));
        version.setProperty("resultCode", newer ? "2" : "1");
        version.setProperty("resultMsg", newer ? "A new version is available" : "The latest version is installed");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><appId>")
                .append(escape(appId == null ? "" : appId)).append("</appId>");
        for (String key : version.stringPropertyNames()) {
            xml.append('<').append(key).append('>').append(escape(version.getProperty(key))).append("</").append(key).append('>');
        }
        return xml.append("</result>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(OutputStream out, int status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }
}
