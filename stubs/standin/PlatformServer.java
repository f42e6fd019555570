// Stand-in for the game's platform server (not part of this project). GET serves the files of its
// data folder, and <subUrl>/version.json is computed from the files of that sub-folder; POST prints
// its path and body and answers {"code":0}.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlatformServer {
    public static final int PORT = 18080;
    public static final File DATA = new File("stubs/platform");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, args.length > 1 ? new File(args[1]) : DATA);
        System.out.println("platform stand-in on http://127.0.0.1:" + port + "/");
    }

    public static HttpServer start(int port, final File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, data);
            } catch (Exception e) {
                answer(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File data) throws Exception {
        String path = exchange.getRequestURI().getPath().substring(1);
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("platform POST /" + path + " " + body);
            answer(exchange, 200, "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(data, path);
        if (path.endsWith("/version.json")) {
            File folder = file.getParentFile();
            answer(exchange, 200, version(folder).getBytes(StandardCharsets.UTF_8));
        } else if (file.isFile()) {
            answer(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            answer(exchange, 404, ("no " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** {"files":[{"path","md5","size"}]} for every file under folder. */
    static String version(File folder) throws Exception {
        List<String> paths = new ArrayList<>();
        list(folder, "", paths);
        Collections.sort(paths);
        StringBuilder json = new StringBuilder("{\"files\":[");
        for (String p : paths) {
            byte[] bytes = Files.readAllBytes(new File(folder, p).toPath());
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                md5.append(String.format("%02x", b));
            }
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"path\":\"").append(p).append("\",\"md5\":\"").append(md5)
                    .append("\",\"size\":").append(bytes.length).append('}');
        }
        return json.append("]}").toString();
    }

    private static void list(File folder, String prefix, List<String> paths) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                list(f, prefix + f.getName() + "/", paths);
            } else {
                paths.add(prefix + f.getName());
            }
        }
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
