// Stand-in for the studio's gateway server: plain HTTP on this machine.
// GET / answers the names of the files in FOLDER, one a line; GET /NAME answers that file.
// Run: java stubs/Gateway.java PORT FOLDER
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class Gateway {
    public static void main(String[] args) throws Exception {
        File folder = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            File file = new File(folder, name);
            byte[] body;
            String type;
            if (name.isEmpty()) {
                StringBuilder names = new StringBuilder();
                String[] pages = folder.list();
                Arrays.sort(pages);
                for (String page : pages) {
                    names.append(page).append('\n');
                }
                body = names.toString().getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=UTF-8";
            } else if (!name.contains("/") && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                type = name.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream";
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Gateway on port " + args[0] + " serving " + folder);
    }
}
