// Shared plumbing of the stand-in servers (StoreServer, VaasServer, MovServer): a JDK HttpServer
// on a free loopback port, form parsing and replies.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public abstract class LoopbackServer<S extends LoopbackServer<S>> {
    private HttpServer server;

    @SuppressWarnings("unchecked")
    public S start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
        server.createContext("/", this::handle);
        server.start();
        return (S) this;
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    protected abstract void handle(HttpExchange ex) throws IOException;

    /** "a=1&b=2" (URL-encoded) as a map; null gives an empty map. */
    protected static Map<String, String> form(String body) throws Exception {
        Map<String, String> q = new HashMap<>();
        if (body == null) return q;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    protected static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
