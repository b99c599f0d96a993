/*
 * Stand-in for the vendor's server (status checks, ads and their image, click log), which can't be had here.
 * Each request is printed and recorded, clicks among them. It answers with the line of the data file whose key
 * is the request's path and query, else its path alone, else with the file of that path beside the data file.
 * The file is read anew for each request. Run: java -cp target/classes vendor.VendorServer DATA_FILE PORT
 */
package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class VendorServer implements HttpHandler {

    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final HttpServer server;
    private final File data;

    public VendorServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.toString());
        System.out.println("vendor server: " + exchange.getRequestMethod() + " " + uri);
        Properties answers = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(data), "UTF-8")) {
            answers.load(reader);
        }
        String path = uri.getRawPath();
        String answer = answers.getProperty(path + "?" + uri.getRawQuery(), answers.getProperty(path));
        File file = new File(data.getAbsoluteFile().getParentFile(), path);
        byte[] body = answer != null ? answer.getBytes("UTF-8") : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        new VendorServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("vendor server: answering from " + args[0] + " on port " + args[1]);
    }
}
