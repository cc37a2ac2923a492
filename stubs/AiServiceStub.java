/*
 * Plain stand-in for the remote AI services, which can't be had here: it detects nothing, and answers
 * a POST on any path with {"path":"<path>","request":<the JSON received>}.
 * Run: java stubs/AiServiceStub.java [port]   (on 127.0.0.1, port 8090 by default)
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AiServiceStub {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(exchange.getRequestMethod() + " " + path + " " + request.length() + " bytes");
            byte[] out = ("{\"path\":\"" + path + "\",\"request\":" + request + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        System.out.println("AI service stand-in on http://127.0.0.1:" + port);
    }
}
