/*
 * Stand-in for the document server (w3.example, docs.example) and the portal (portal.example),
 * which can't be had: an HTTPS server on this machine (certificate for "localhost" in
 * localhost.p12 beside this file, password "changeit").
 *
 * Its folder holds index.json (the manual list it answers, where "${server}" stands for its own
 * address) and one package folder per revision item id, which it serves zipped, with the "AIRB"
 * signatures the app repairs. The portal's sign-in is not rebuilt: isAlive sets the two session
 * cookies.
 *
 *     java -cp target/classes documentserver.DocumentServer <folder> <port>
 */
package documentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DocumentServer {
    public static final String KEY_STORE = "stubs/documentserver/localhost.p12";
    public static final char[] PASSWORD = "changeit".toCharArray();
    private static final String API = "/1T40/api/documentService/";

    private final File folder;
    private final HttpsServer server;
    private final Set<String> sessions = new HashSet<>();
    private final Map<String, byte[]> zips = new HashMap<>();

    public DocumentServer(File folder, int port) throws Exception {
        this.folder = folder;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext(API + "isAlive", this::isAlive);
        server.createContext(API + "getManualList", this::manualList);
        server.createContext(API + "getDownloadLink", this::downloadLink);
        server.createContext(API + "validatePackage", this::validatePackage);
        server.createContext("/packages/", this::packageZip);
    }

    public static void main(String[] args) throws Exception {
        DocumentServer server = new DocumentServer(new File(args[0]), Integer.parseInt(args[1]));
        server.start();
        System.out.println("Document server at " + server.address() + " (set srm4m.server to it)");
    }

    public String address() {
        return "https://localhost:" + server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The portal's page: each visit opens a session and sets its two cookies. */
    private void isAlive(HttpExchange exchange) throws IOException {
        String session = UUID.randomUUID().toString();
        synchronized (sessions) {
            sessions.add(session);
        }
        exchange.getResponseHeaders().add("Set-Cookie", "SMSESSION=" + session);
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + Math.abs(session.hashCode()));
        answer(exchange, 200, "alive");
    }

    /** The index it holds, on one line, to a session the portal opened; others get a sign-in page. */
    private void manualList(HttpExchange exchange) throws IOException {
        if (!signedIn(exchange)) {
            answer(exchange, 200, "<HTML><BODY>Please sign in</BODY></HTML>");
            return;
        }
        String index = new String(Files.readAllBytes(new File(folder, "index.json").toPath()), StandardCharsets.UTF_8);
        answer(exchange, 200, index.replace("${server}", address()).replaceAll("[\r\n]+", " "));
    }

    private void downloadLink(HttpExchange exchange) throws IOException {
        String id = parameter(exchange, "revisionItemId");
        if (!signedIn(exchange) || !new File(folder, id).isDirectory()) {
            answer(exchange, 404, "");
            return;
        }
        answer(exchange, 200, address() + "/packages/" + id + ".zip");
    }

    private void packageZip(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        String id = name.substring(0, name.length() - ".zip".length());
        if (!new File(folder, id).isDirectory()) {
            answer(exchange, 404, "");
            return;
        }
        byte[] zip = zipOf(id);
        exchange.sendResponseHeaders(200, zip.length);
        exchange.getResponseBody().write(zip);
        exchange.close();
    }

    /** "true" when the checksum sent is the SHA-256 of the zip served for that revision item. */
    private void validatePackage(HttpExchange exchange) throws IOException {
        String id = parameter(exchange, "revisionItemId");
        if (!signedIn(exchange) || !new File(folder, id).isDirectory()) {
            answer(exchange, 404, "");
            return;
        }
        answer(exchange, 200, String.valueOf(sha256(zipOf(id)).equals(parameter(exchange, "checkSum"))));
    }

    private boolean signedIn(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        synchronized (sessions) {
            return cookie != null && Stream.of(cookie.split(";")).map(String::trim)
                    .anyMatch(c -> c.startsWith("SMSESSION=") && sessions.contains(c.substring("SMSESSION=".length())));
        }
    }

    /** The package folder zipped once, its first local header and end record signed "AIRB". */
    private synchronized byte[] zipOf(String id) throws IOException {
        byte[] cached = zips.get(id);
        if (cached != null) return cached;
        Path root = new File(folder, id).toPath();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(root)) {
            List<Path> files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        byte[] zip = bytes.toByteArray();
        byte[] airb = "AIRB".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(airb, 0, zip, 0, 4);
        System.arraycopy(airb, 0, zip, zip.length - 22, 4);
        zips.put(id, zip);
        return zip;
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String parameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return "";
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
