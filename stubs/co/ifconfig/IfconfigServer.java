// Replacement for the public ifconfig.co service, which can't be had here: answers GET /json with
// the caller's address, taken from the connection, as JSON. DeviceInfoHelper.getIPAddress is
// pointed at it with -Dipaddress.url=http://127.0.0.1:<port>/json.
package co.ifconfig;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class IfconfigServer {
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/json", exchange -> {
            byte[] body;
            int status = 200;
            if ("GET".equals(exchange.getRequestMethod())) {
                InetAddress caller = exchange.getRemoteAddress().getAddress();
                // Only the ip field is sent, unlike ifconfig.co, which adds fields such as
                // country; bound to loopback, it reports a local address, not a public one.
                body = ("{\"ip\":\"" + caller.getHostAddress() + "\"}").getBytes(StandardCharsets.UTF_8);
            } else {
                status = 405;
                body = new byte[0];
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ifconfig replacement on http://127.0.0.1:" + server.getAddress().getPort() + "/json");
    }
}
