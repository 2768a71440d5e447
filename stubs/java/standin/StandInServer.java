/*
 * Stand-in server on this machine for the outside servers that the ad module and the request library
 * ask (none can be had here), built on the JDK's com.sun.net.httpserver:
 * - GET /config?package=P: the config of P from the data file, or "package no exits";
 * - GET /switch?package=P&channel=C: the switch answer of P in channel C, or "package no exits";
 * - GET /ad?p=... or POST /ad with the form field p: p is the URL-safe Base64 of a URL-encoded parameter
 *   string; the answer is a JSON object of the parameters received.
 * The data file (stubs/server-data.json) holds {"config": {P: {...}}, "switch": {P: {C: ...}}}.
 * Start: StandInServer [port, default 8765] [data file, default stubs/server-data.json]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class StandInServer {
	private final HttpServer server;
	private final JSONObject data;

	public StandInServer(int port, String dataFile) throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/config", exchange -> {
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			Object config = data.optJSONObject("config").opt(query.get("package"));
			answer(exchange, config == null ? "package no exits" : config.toString());
		});
		server.createContext("/switch", exchange -> {
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			JSONObject switches = data.optJSONObject("switch").optJSONObject(query.get("package"));
			Object value = switches == null ? null : switches.opt(query.get("channel"));
			answer(exchange, value == null ? "package no exits" : value.toString());
		});
		server.createContext("/ad", exchange -> {
			String form = "POST".equals(exchange.getRequestMethod()) ? read(exchange.getRequestBody())
					: exchange.getRequestURI().getRawQuery();
			String p = parse(form).get("p");
			if (p == null) {
				exchange.sendResponseHeaders(400, -1);
				exchange.close();
				return;
			}
			String params = new String(Base64.getUrlDecoder().decode(p), StandardCharsets.UTF_8);
			answer(exchange, new JSONObject(parse(params)).toString());
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** @return the decoded key=value pairs of a URL-encoded string */
	private static Map<String, String> parse(String form) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return map;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
				args.length > 1 ? args[1] : "stubs/server-data.json");
		server.start();
		System.out.println("stand-in server on http://localhost:" + server.getPort() + "/");
	}
}
