// Stand-in for the account server of the upgrade flow, a sign-in service that can't be had here. It
// also stands in for the carrier: a POST of an SMS text to /sms/receive is that SMS reaching the server.
// Start it by hand with: java stubs/accountserver/AccountServer.java [port]
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {

	public static final int CODE_BDUSS_INVALID = 1001;

	private final Map<String, String> bdussBySms = new ConcurrentHashMap<>(); // SMS text -> bduss issued
	private final HttpServer server;

	public AccountServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/sms/receive", exchange -> {
			bdussBySms.putIfAbsent(read(exchange), UUID.randomUUID().toString());
			reply(exchange, "{\"code\":0,\"msg\":\"received\"}");
		});
		server.createContext("/sms/check", exchange -> {
			String bduss = bdussBySms.get(String.valueOf(params(exchange).get("content")));
			reply(exchange, bduss == null ? "{\"code\":-100,\"msg\":\"sms not arrived\"}"
					: "{\"code\":0,\"msg\":\"ok\",\"bduss\":\"" + bduss + "\"}");
		});
		server.createContext("/upgrade", exchange -> {
			String bduss = params(exchange).get("bduss");
			reply(exchange, bduss == null || !bdussBySms.containsValue(bduss)
					? "{\"code\":" + CODE_BDUSS_INVALID + ",\"msg\":\"bduss invalid\"}"
					: "{\"code\":0,\"msg\":\"ok\",\"upgrade_status\":0,"
							+ "\"tip\":{\"title\":\"Upgrade done\",\"content\":\"Your account is upgraded.\\\\nLog in again.\"}}");
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static String read(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		for (String pair : read(exchange).split("&")) {
			String[] parts = pair.split("=", 2);
			if (parts.length == 2) {
				params.put(parts[0], URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void reply(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
	}
}
