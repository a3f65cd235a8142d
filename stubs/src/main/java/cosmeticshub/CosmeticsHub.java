package cosmeticshub;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

/**
 * Replacement for the cosmetics hub: answers every GET on 127.0.0.1 with the catalog JSON file,
 * read anew on each request. Usage: CosmeticsHub PORT CATALOG_FILE
 */
public final class CosmeticsHub {

    private CosmeticsHub() {
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("[Cosmetics-Hub] http://127.0.0.1:" + server.getAddress().getPort() + "/api/cosmetics/nametags");
    }

    /** Starts the hub on the port (0: any free one). */
    public static HttpServer start(int port, Path catalog) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestMethod().equals("GET") ? Files.readAllBytes(catalog) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 405, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
