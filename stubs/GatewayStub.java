// Stand-in for the update gateway (m.gateway.alpha.example and m.gateway.beta.example), which can't
// be had here. It answers the plug-in's requests as an HTTP proxy: the JVM's http.proxyHost
// (127.0.0.1) and http.proxyPort point the plug-in at it, with no change to the plug-in's code.
// Its data is a properties file (see gateway.properties). Run alone:
//   java stubs/GatewayStub.java PORT stubs/gateway.properties
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class GatewayStub implements HttpHandler {
    /** "host/path?query" of each request, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Properties data;
    private final File dir;
    private HttpServer server;

    /** data: the gateway's answers, read at each request; dir: where the images it serves lie. */
    public GatewayStub(Properties data, File dir) {
        this.data = data;
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        File file = new File(args[1]);
        int port = new GatewayStub(load(file), file.getAbsoluteFile().getParentFile()).start(Integer.parseInt(args[0]));
        System.out.println("gateway stand-in listening on 127.0.0.1:" + port);
    }

    public static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        return properties;
    }

    /** Starts listening on 127.0.0.1 and returns the port (port 0: any free one). */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
        requests.add(uri.getHost() + uri.getPath() + query);
        int status = 200;
        byte[] body;
        if (uri.getPath().equals("/v3/tj/gsp")) {
            body = gsp().getBytes("utf-8");
        } else if (uri.getPath().equals("/v3/tj/gsgu")) {
            body = gsgu(parameter(query, "game_id")).getBytes("utf-8");
        } else {
            File image = new File(dir, new File(uri.getPath()).getName());
            if (image.isFile()) {
                body = Files.readAllBytes(image.toPath());
            } else {
                status = 404;
                body = "not found".getBytes("utf-8");
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String gsp() {
        return "{\"public_response\":{\"code\":\"20000\"},\"tj_gsp_response\":{"
                + "\"bz_pkg\":" + array("bz_pkg") + ",\"sw_pkg\":" + array("sw_pkg")
                + ",\"frame_pkg\":" + array("frame_pkg")
                + ",\"force_update\":" + string("force_update")
                + ",\"force_date_time\":" + string("force_date_time")
                + ",\"force_hour_time\":" + string("force_hour_time")
                + ",\"openadvurl\":" + string("openadvurl") + "}}";
    }

    private String gsgu(String gameId) {
        String versionCode = data.getProperty("game." + gameId + ".versionCode");
        if (versionCode == null) {
            return "{\"public_response\":{\"code\":\"40004\",\"msg\":\"unknown game_id\"}}";
        }
        return "{\"public_response\":{\"code\":\"20000\"},\"tj_gsgu_response\":{\"versionCode\":"
                + Integer.parseInt(versionCode.trim()) + ",\"toUrl\":" + string("game." + gameId + ".toUrl") + "}}";
    }

    private static String parameter(String query, String name) {
        for (String pair : query.substring(Math.min(1, query.length())).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    /** A comma separated property as a JSON array of strings; empty when unset. */
    private String array(String key) {
        StringBuilder json = new StringBuilder("[");
        for (String item : data.getProperty(key, "").split(",")) {
            if (!item.trim().isEmpty()) {
                json.append(json.length() > 1 ? "," : "").append(quote(item.trim()));
            }
        }
        return json.append("]").toString();
    }

    private String string(String key) {
        return quote(data.getProperty(key, "").trim());
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
