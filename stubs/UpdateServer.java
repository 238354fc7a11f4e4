/*
 * Stand-in for the app's update server (http://updates.example/), which can't be had here.
 * It answers GET /gonglue_xilie/ping.php?id=..&version=.. from a data file whose lines read
 * "app-id latest-version update-url", reread at every request:
 *   {"status":1,"update_url":URL} when the listed version is newer than the asked one,
 *   {"status":1,"update_url":""} when it is not, {"status":0} for an id the file doesn't list.
 * Start: java stubs/UpdateServer.java [port] [data file]   (8099 and stubs/versions.txt by default)
 * The app reaches it through the JVM's http.proxyHost=127.0.0.1 and http.proxyPort=port.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class UpdateServer {

	public static HttpServer start(int port, Path data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/gonglue_xilie/ping.php", exchange -> {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			String json = "{\"status\":0}";
			for (String line : Files.readAllLines(data)) {
				String[] fields = line.trim().split("\\s+");
				if (fields.length == 3 && fields[0].equals(query.get("id"))) {
					String url = isNewer(fields[1], query.getOrDefault("version", "0")) ? fields[2] : "";
					json = "{\"status\":1,\"update_url\":\"" + url + "\"}";
				}
			}
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	/** Compares dotted versions part by part, numerically: 1.10 is newer than 1.9. */
	static boolean isNewer(String listed, String asked) {
		String[] a = listed.split("\\."), b = asked.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/versions.txt");
		start(port, data);
		System.out.println("Update server stand-in on 127.0.0.1:" + port + ", data from " + data);
	}
}
