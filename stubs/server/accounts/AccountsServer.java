/*
 * Stand-in for the provider's balance server and accounts portal, which can't be had here. One
 * small HTTP server on this machine serves both:
 *   GET  /balance?pin=PIN               the balance of PIN from the accounts file (pin=balance a
 *                                       line); an unknown pin gets 404 "not found".
 *   POST /portal/user_registration?     data=<json> from DemoRequestTask: status 0 when its name
 *                                       and email are filled, else 8 or 9 naming the empty one.
 * Start: java stubs/server/accounts/AccountsServer.java [port, default 80] [accounts file]
 */
package accounts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountsServer {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		Path accounts = Paths.get(args.length > 1 ? args[1] : "stubs/server/accounts.txt");
		start(port, accounts);
		System.out.println("AccountsServer listening on 127.0.0.1:" + port);
	}

	public static HttpServer start(int port, Path accountsFile) throws IOException {
		Properties balances = new Properties();
		try (InputStream in = Files.newInputStream(accountsFile)) {
			balances.load(in);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/balance", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String pin = query != null && query.startsWith("pin=") ? query.substring(4) : "";
			String balance = balances.getProperty(pin);
			reply(exchange, balance == null ? 404 : 200, balance == null ? "not found" : balance);
		});
		server.createContext("/portal/user_registration", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String data = URLDecoder.decode(form.replaceFirst("^data=", ""), StandardCharsets.UTF_8);
			String answer;
			if (field(data, "name").isEmpty())
				answer = "{\"status\":8,\"message\":\"Please enter your name\"}";
			else if (field(data, "email").isEmpty())
				answer = "{\"status\":9,\"message\":\"Please enter your email\"}";
			else
				answer = "{\"status\":0,\"message\":\"Your demo account request was received\"}";
			reply(exchange, 200, answer);
		});
		server.start();
		return server;
	}

	/** The text of a string field of a flat JSON object, or "" when it is absent. */
	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return m.find() ? m.group(1).trim() : "";
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
