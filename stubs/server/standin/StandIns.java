// Stand-ins on loopback for what the app talks to and that can't be had here: the sports camera
// (a device: HTTP commands answered in XML with <Status>0</Status> on success, plus its socket) and
// the app's update server (JSON). Plain replacements, not rebuilds of either.
// Start with the JDK alone:
//   java stubs/server/standin/StandIns.java camera [httpPort] [socketPort]
//   java stubs/server/standin/StandIns.java update <latestVersion> <apkUrl> [port]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class StandIns {
    public static void main(String[] args) throws IOException {
        if (args.length > 0 && args[0].equals("camera")) {
            new Camera(args.length > 1 ? Integer.parseInt(args[1]) : 18080,
                    args.length > 2 ? Integer.parseInt(args[2]) : 13333).start();
        } else if (args.length > 2 && args[0].equals("update")) {
            new Update(args.length > 3 ? Integer.parseInt(args[3]) : 18081, args[1], args[2]).start();
        } else {
            System.err.println("usage: camera [httpPort] [socketPort] | update <latestVersion> <apkUrl> [port]");
            System.exit(2);
        }
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static void answer(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The camera: keeps what its commands set and gives it back in the query of current settings. */
    public static class Camera {
        /** What the commands set: date, time, mode (0 photo, 1 video), recording (0, 1). */
        public final Map<String, String> state = new ConcurrentHashMap<>();
        public final List<String> commands = new ArrayList<>();
        public final List<Socket> sockets = new ArrayList<>();
        private final HttpServer http;
        private final ServerSocket socketServer;

        public Camera(int httpPort, int socketPort) throws IOException {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            state.put("mode", "0");
            state.put("recording", "0");
            http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
            http.createContext("/", exchange -> {
                Map<String, String> params = StandIns.query(exchange);
                String cmd = String.valueOf(params.get("cmd"));
                synchronized (commands) {
                    commands.add(cmd);
                }
                StandIns.answer(exchange, 200, "text/xml", command(cmd, params.get("str"), params.get("par")));
            });
            socketServer = new ServerSocket(socketPort, 50, loopback);
        }

        private String command(String cmd, String str, String par) {
            String status = "0";
            String extra = "";
            switch (cmd) {
                case "3016": // heartbeat
                    break;
                case "3005": // date, str=yyyy-MM-dd
                    status = set("date", str, "\\d{4}-\\d{2}-\\d{2}");
                    break;
                case "3006": // time, str=HH:mm:ss
                    status = set("time", str, "\\d{2}:\\d{2}:\\d{2}");
                    break;
                case "3001": // mode, par=0|1
                    status = set("mode", par, "[01]");
                    break;
                case "2001": // recording, par=0|1
                    status = set("recording", par, "[01]");
                    break;
                case "3014": // query of current settings
                    for (Map.Entry<String, String> e : new TreeMap<>(state).entrySet()) {
                        extra += "<" + e.getKey() + ">" + e.getValue() + "</" + e.getKey() + ">\n";
                    }
                    break;
                default:
                    status = "-256";
            }
            return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>"
                    + status + "</Status>\n" + extra + "</Function>\n";
        }

        private String set(String key, String value, String pattern) {
            if (value == null || !value.matches(pattern)) {
                return "-1";
            }
            state.put(key, value);
            return "0";
        }

        public void start() {
            http.start();
            Thread acceptor = new Thread(() -> {
                while (!socketServer.isClosed()) {
                    try {
                        Socket socket = socketServer.accept();
                        synchronized (sockets) {
                            sockets.add(socket);
                        }
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            acceptor.setDaemon(true);
            acceptor.start();
            System.out.println("camera stand-in: http://127.0.0.1:" + http.getAddress().getPort()
                    + ", socket " + socketServer.getLocalPort());
        }

        public void stop() throws IOException {
            http.stop(0);
            socketServer.close();
            synchronized (sockets) {
                for (Socket socket : sockets) {
                    socket.close();
                }
            }
        }
    }

    /** The update server: compares the version the app sends with its latest. */
    public static class Update {
        private final HttpServer http;

        public Update(int port, String latest, String apkUrl) throws IOException {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            http.createContext("/version/check", exchange -> {
                String version = StandIns.query(exchange).get("version");
                if (version == null) {
                    StandIns.answer(exchange, 400, "application/json", "{\"error\":\"version missing\"}");
                } else if (compare(latest, version) > 0) {
                    StandIns.answer(exchange, 200, "application/json",
                            "{\"update\":\"1\",\"url\":\"" + apkUrl + "\"}");
                } else {
                    StandIns.answer(exchange, 200, "application/json", "{\"update\":\"0\"}");
                }
            });
        }

        /** Compares dotted versions part by part, as numbers. */
        static int compare(String a, String b) {
            String[] x = a.split("\\."), y = b.split("\\.");
            for (int i = 0; i < Math.max(x.length, y.length); i++) {
                int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
                if (p != q) {
                    return Integer.compare(p, q);
                }
            }
            return 0;
        }

        public void start() {
            http.start();
            System.out.println("update stand-in: http://127.0.0.1:" + http.getAddress().getPort());
        }

        public void stop() {
            http.stop(0);
        }
    }
}
