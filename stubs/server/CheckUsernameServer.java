// Stand-in for the app's server, which can't be had here: it answers only the check-username call,
// on this machine's loopback. A username on its short taken list gets status 0 and a message; any
// other gets status 1. Run: java stubs/server/CheckUsernameServer.java [port, default 8080]
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckUsernameServer {
    static final List<String> TAKEN = List.of("admin", "player1", "kalyan", "starline");
    static final Pattern USERNAME = Pattern.compile("\"username\"\\s*:\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/checkUsername", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = USERNAME.matcher(body);
            String name = m.find() ? m.group(1) : "";
            String answer = TAKEN.contains(name.toLowerCase())
                    ? "{\"status\": 0, \"message\": \"Username " + name + " is already taken\"}"
                    : "{\"status\": 1, \"message\": \"Username is available\"}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("check-username stand-in listening on " + server.getAddress());
    }
}
