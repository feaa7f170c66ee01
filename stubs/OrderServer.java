/*
 * Stand-in for the order server, which can't be had here. It takes the responses that the app's
 * Dialfunction posts for finished orders (form fields orderid and response), prints each one it
 * receives and answers 200, so that the app takes that response out of its queue.
 *
 * Run: java stubs/OrderServer.java PORT   (listens on 127.0.0.1:PORT)
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class OrderServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> fields = new HashMap<>();
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            System.out.println("orderid=" + fields.get("orderid") + " response=" + fields.get("response"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Order server stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
    }
}
