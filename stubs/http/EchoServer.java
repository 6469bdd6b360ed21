// Stand-in HTTP peer for SiteUtility: not this project's code. It answers every request with its
// method, path and body (a POST's form body). Run it from its source file:
//   java stubs/http/EchoServer.java [port]     (default 8089, on 127.0.0.1)

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

public class EchoServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + "\n"
                    + body.toString("UTF-8")).getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.out.println("echo server on http://127.0.0.1:" + port + "/");
    }
}
