/*
 * Stand-in for the provider's balance server and accounts portal and for the store's app page, which
 * can't be had here. One small HTTP server on this machine serves the first:
 *   GET  /balance?pin=PIN               the balance of PIN from the accounts file (pin=balance a
 *                                       line); an unknown pin gets 404 "not found".
 * and an HTTPS server on port 443 (with the key store that javax.net.ssl.keyStore names) the others:
 *   POST /portal/user_registration?     data=<json> from DemoRequestTask: status 0 when its name
 *                                       and email are filled, else 8 or 9 naming the empty one.
 *   GET  /store/apps/details?id=ID      an HTML page whose element with itemprop="softwareVersion"
 *                                       holds the version of ID from the versions file (id=version
 *                                       a line); an unknown id gets 404 "not found".
 * Start: java -Djavax.net.ssl.keyStore=stubs/server/store.p12 -Djavax.net.ssl.keyStorePassword=storepass
 *        stubs/server/accounts/AccountsServer.java [port, default 80] [accounts file] [versions file]
 */
package accounts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class AccountsServer {
	public static void main(String[] args) throws IOException, NoSuchAlgorithmException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		Path accounts = Paths.get(args.length > 1 ? args[1] : "stubs/server/accounts.txt");
		start(port, accounts);
		startHttps(443, Paths.get(args.length > 2 ? args[2] : "stubs/server/versions.txt"));
		System.out.println("AccountsServer listening on 127.0.0.1:" + port + ", the portal and the store on 127.0.0.1:443");
	}

	public static HttpServer start(int port, Path accountsFile) throws IOException {
		Properties balances = load(accountsFile);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/balance", exchange -> {
			String balance = balances.getProperty(parameter(exchange, "pin"));
			reply(exchange, balance == null ? 404 : 200, balance == null ? "not found" : balance);
		});
		server.start();
		return server;
	}

	/** The accounts portal and the store's app pages, over HTTPS with the JDK's default SSL context. */
	public static HttpsServer startHttps(int port, Path versionsFile) throws IOException, NoSuchAlgorithmException {
		Properties versions = load(versionsFile);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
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
		server.createContext("/store/apps/details", exchange -> {
			String version = versions.getProperty(parameter(exchange, "id"));
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			reply(exchange, version == null ? 404 : 200, version == null ? "not found"
					: "<html><body><div itemprop=\"softwareVersion\">" + version + "</div></body></html>");
		});
		server.start();
		return server;
	}

	private static Properties load(Path file) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}

	/** The value of the query's only parameter when it is name, else "". */
	private static String parameter(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getQuery();
		return query != null && query.startsWith(name + "=") ? query.substring(name.length() + 1) : "";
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
