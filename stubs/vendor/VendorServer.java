/*
 * Stand-in for the vendor's server (status checks, ads and their image, click log), which can't be had here: an
 * https proxy that answers over TLS as both hosts. Each request is printed and recorded. It answers with the line
 * of the data file whose key is the request's path and query, else its path alone, else the file of that path
 * beside the data file, read anew for each request.
 */
package vendor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import static java.nio.charset.StandardCharsets.UTF_8;

public class VendorServer implements Runnable {

    private static final String KEYS = "target/vendor.p12";
    private static final String PASSWORD = "vendor";
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final SSLContext tls = SSLContext.getInstance("TLS");
    private final File data;

    private VendorServer(File data) throws Exception {
        this.data = data;
        KeyManagerFactory keys = KeyManagerFactory.getInstance("PKIX");
        keys.init(KeyStore.getInstance(new File(KEYS), PASSWORD.toCharArray()), PASSWORD.toCharArray());
        tls.init(keys.getKeyManagers(), null, null);
        new Thread(this, "vendor server").start();
    }

    /** Starts the stand-in on a free port and makes it this JVM's https proxy, trusting its key. */
    public static VendorServer proxy(File data) throws Exception {
        VendorServer vendor = new VendorServer(data);
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(vendor.server.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", KEYS);
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        return vendor;
    }

    /** Reads a request's head and gives its first line's words. */
    private static String[] head(Socket socket) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
        String line = reader.readLine();
        while (!reader.readLine().isEmpty()) {
        }
        return line.split(" ");
    }

    @Override
    public void run() {
        while (true) {
            try (Socket proxied = server.accept()) {
                String host = head(proxied)[1].split(":")[0];
                proxied.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes(UTF_8));
                SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket(proxied, host, 443, true);
                socket.setUseClientMode(false);
                answer(socket, URI.create("https://" + host + head(socket)[1]));
                socket.close();
            } catch (Exception e) {
                System.out.println("vendor server: " + e);
            }
        }
    }

    private void answer(Socket socket, URI uri) throws IOException {
        requests.add(uri.toString());
        System.out.println("vendor server: " + uri);
        Properties answers = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(data), UTF_8)) {
            answers.load(reader);
        }
        String path = uri.getRawPath();
        String answer = answers.getProperty(path + "?" + uri.getRawQuery(), answers.getProperty(path));
        File file = new File(data.getAbsoluteFile().getParentFile(), path);
        byte[] body = answer != null ? answer.getBytes(UTF_8) : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        socket.getOutputStream().write(("HTTP/1.1 " + (body == null ? "404 Not Found" : "200 OK") + "\r\nContent-Length: "
                + (body == null ? 0 : body.length) + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
        socket.getOutputStream().write(body == null ? new byte[0] : body);
    }
}
