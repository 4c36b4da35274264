package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for every server the app calls (none is reachable here). It is reached only through the
 * JVM's proxy setting (http.proxyHost/http.proxyPort and https.*, set in the pom for the tests and
 * the start): a plain request arrives with the full URL; an https request arrives as CONNECT and is
 * answered with TLS for that host, using a certificate that the run trusts (javax.net.ssl.trustStore).
 * Routes go by path (and "action" for the .jsp endpoints), whatever the host: the code names the same
 * endpoint under several hosts.
 */
public final class StandInServer {

    /** What a handler is given: one request. */
    public static final class Call {
        public String method;
        public String host;
        public String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public String body = "";
        public byte[] bytes = new byte[0];
        public HttpExchange exchange;

        public String param(String name) {
            String value = query.get(name);
            return value != null ? value : form.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    /** A handler returns the body (JSON unless it starts with "<"; a byte[] is sent as it is), or null for 404. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    /** When the last request came in or was answered. */
    private static volatile long lastRequest;
    private static boolean started;

    private StandInServer() {
    }

    /** Milliseconds since the last request came in or was answered. */
    public static long quietFor() {
        return System.currentTimeMillis() - lastRequest;
    }

    /** Routes a path, e.g. "/app/user/login" or "/mess/public.jsp?action=getAppMode". */
    public static void route(String key, Handler handler) {
        ROUTES.put(key, handler);
    }

    /** Starts once per JVM on the proxy port, with every area's routes. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        AppServer.register();
        SpeechServer.register();
        PortalServer.register();
        PayServer.register();
        BankServer.register();
        TabsServer.register();
        NewsServer.register();
        AccountServer.register();
        OldAccountServer.register();
        CustomizationServer.register();
        pictures();
        int port = Integer.parseInt(System.getProperty("http.proxyPort", "18080"));
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        plain.createContext("/", StandInServer::serve);
        plain.start();
        HttpsServer tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        tls.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        tls.createContext("/", StandInServer::serve);
        tls.start();
        ServerSocket front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = front.accept();
                    new Thread(() -> tunnel(client, plain.getAddress().getPort(), tls.getAddress().getPort())).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in proxy");
        accept.setDaemon(true);
        accept.start();
        started = true;
    }

    /** The pictures that the data names (data/images), under each picture folder of the app's addresses. */
    private static void pictures() throws IOException {
        Path root = Paths.get("stubs", "server", "data", "images");
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '/');
                for (String folder : new String[] {"/sdbstImages/", "/appImages/", "/images/"}) {
                    route(folder + name, call -> Files.readAllBytes(file));
                }
            }
        }
    }

    /** The proxy port: CONNECT goes to the TLS server, anything else to the plain one. */
    private static void tunnel(Socket client, int plainPort, int tlsPort) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int c;
            while (!endsWith(head, "\r\n\r\n") && (c = in.read()) != -1) {
                head.write(c);
            }
            Socket server;
            if (head.toString("ISO-8859-1").startsWith("CONNECT ")) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.getOutputStream().flush();
                server = new Socket(InetAddress.getLoopbackAddress(), tlsPort);
            } else {
                server = new Socket(InetAddress.getLoopbackAddress(), plainPort);
                server.getOutputStream().write(head.toByteArray());
            }
            Thread back = new Thread(() -> pipe(server, client));
            back.setDaemon(true);
            back.start();
            pipe(client, server);
        } catch (IOException e) {
            close(client);
        }
    }

    private static boolean endsWith(ByteArrayOutputStream bytes, String end) {
        byte[] b = bytes.toByteArray();
        return b.length >= end.length()
                && new String(b, b.length - end.length(), end.length(), StandardCharsets.ISO_8859_1).equals(end);
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // the other side closed
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        lastRequest = System.currentTimeMillis();
        Call call = new Call();
        call.exchange = exchange;
        call.method = exchange.getRequestMethod();
        String host = exchange.getRequestURI().getHost();
        call.host = host != null ? host : String.valueOf(exchange.getRequestHeaders().getFirst("Host")).split(":")[0];
        call.path = exchange.getRequestURI().getRawPath();
        parse(exchange.getRequestURI().getRawQuery(), call.query);
        call.bytes = readAll(exchange.getRequestBody());
        call.body = new String(call.bytes, StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("application/x-www-form-urlencoded")) {
            parse(call.body, call.form);
        }
        Handler handler = find(call);
        int status = 200;
        String reply;
        byte[] raw = null;
        try {
            Object result = handler == null ? null : handler.handle(call);
            if (result == null) {
                status = 404;
                reply = "not found";
            } else {
                reply = result.toString();
                raw = result instanceof byte[] ? (byte[]) result : null;
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
        }
        System.out.println("[stand-in] " + call.method + " " + call.host + call.path + " -> " + status);
        byte[] out = raw != null ? raw : reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", raw != null ? "application/octet-stream" : reply.startsWith("<")
                ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
        lastRequest = System.currentTimeMillis();
    }

    /**
     * The route for the path, or for the path without its leading segments (the code names the same
     * endpoint as /govapp/app/... and /app/...).
     */
    private static Handler find(Call call) {
        String action = call.param("action");
        String path = call.path;
        while (true) {
            Handler handler = action != null ? ROUTES.get(path + "?action=" + action) : null;
            if (handler == null) {
                handler = ROUTES.get(path);
            }
            int next = path.indexOf('/', 1);
            if (handler != null || next < 0) {
                return handler;
            }
            path = path.substring(next);
        }
    }

    static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            // a raw value that is not URL-encoded (e.g. Base64 with '+') is kept as it is
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A data file of the stand-in (stubs/server/data), as text. */
    public static String data(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs", "server", "data", name)), StandardCharsets.UTF_8);
    }

    /**
     * Makes (once) a key pair and certificate for the https hosts with the JDK's keytool, in the
     * keystore that the run names as its trust store, and serves TLS with it.
     */
    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore", "target/standin-trust.p12");
        String password = System.getProperty("javax.net.ssl.trustStorePassword", "standin");
        File store = new File(path);
        if (!store.exists()) {
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", path, "-storetype", "PKCS12",
                    "-storepass", password, "-keypass", password, "-alias", "standin", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=stand-in",
                    "-ext", "SAN=" + String.join(",", HTTPS_HOSTS))
                    .inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** The https hosts that the code names. */
    private static final String[] HTTPS_HOSTS = {
            "dns:www.fs121.com", "dns:sdbst2.shunde.gov.cn", "dns:isd1.shunde.gov.cn", "dns:sdt-menu.example",
            "dns:mp.weixin.qq.com", "dns:api.map.baidu.com", "dns:app.portal.example", "dns:portal.example",
            "dns:api.example", "dns:app-backend.example", "dns:app.example", "dns:menu-server.example",
            "dns:menu-service.example"
    };
}
