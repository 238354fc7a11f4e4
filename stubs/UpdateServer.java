/*
 * Stand-in for the app's update server (https://updates.example/), which can't be had here.
 * It answers GET /gonglue_xilie/ping.php?id=..&version=.. from a data file whose lines read
 * "app-id latest-version update-url", reread at every request:
 *   {"status":1,"update_url":URL} when the listed version is newer than the asked one,
 *   {"status":1,"update_url":""} when it is not, {"status":0} for an id the file doesn't list.
 * Start: java stubs/UpdateServer.java [port] [data file]   (8099 and stubs/versions.txt by default)
 * It listens on 127.0.0.1:port as the proxy that the JVM's https.proxyHost and https.proxyPort name:
 * it takes the CONNECT for updates.example and speaks TLS itself, with a certificate for
 * updates.example that keytool makes in the temp folder (KEYSTORE, password "stubpass").
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class UpdateServer {
	public static final Path KEYSTORE = Paths.get(System.getProperty("java.io.tmpdir"), "updates-example-stub.p12");
	/** Holds the stand-in's key, and trusts its certificate: a client that uses it reaches the stand-in over TLS. */
	public static SSLContext tls;

	public static ServerSocket start(int port, Path data) throws Exception {
		if (tls == null) {
			tls = makeTls();
		}
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket plain = server.accept()) {
					serve(plain, data);
				} catch (IOException | RuntimeException e) {
					if (!server.isClosed()) {
						e.printStackTrace();
					}
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	private static void serve(Socket plain, Path data) throws IOException {
		String connect = readHead(new BufferedReader(new InputStreamReader(plain.getInputStream(), StandardCharsets.ISO_8859_1)));
		if (connect == null || !connect.startsWith("CONNECT ")) {
			respond(plain.getOutputStream(), "405 Method Not Allowed", "");
			return;
		}
		plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
		plain.getOutputStream().flush();
		try (SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(plain, "updates.example", plain.getPort(), true)) {
			ssl.setUseClientMode(false);
			String get = readHead(new BufferedReader(new InputStreamReader(ssl.getInputStream(), StandardCharsets.ISO_8859_1)));
			URI uri = URI.create(get.split(" ")[1]);
			if (!get.startsWith("GET ") || !uri.getPath().equals("/gonglue_xilie/ping.php")) {
				respond(ssl.getOutputStream(), "404 Not Found", "");
				return;
			}
			respond(ssl.getOutputStream(), "200 OK", answer(uri.getRawQuery(), data));
		}
	}

	/** Reads a request's first line and skips its headers. */
	private static String readHead(BufferedReader in) throws IOException {
		String first = in.readLine();
		for (String header = first; header != null && !header.isEmpty(); header = in.readLine()) {
		}
		return first;
	}

	private static void respond(OutputStream out, String status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	private static String answer(String raw, Path data) throws IOException {
		Map<String, String> query = new HashMap<>();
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
		return json;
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

	/** Makes KEYSTORE with keytool when it is missing, and loads it as both key and trust. */
	private static SSLContext makeTls() throws Exception {
		char[] password = "stubpass".toCharArray();
		if (!Files.exists(KEYSTORE)) {
			String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", KEYSTORE.toString(), "-storetype", "PKCS12",
					"-storepass", String.valueOf(password), "-alias", "updates.example", "-keyalg", "EC", "-groupname", "secp256r1",
					"-dname", "CN=updates.example", "-ext", "SAN=dns:updates.example", "-validity", "3650")
					.inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(KEYSTORE)) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		return context;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/versions.txt");
		start(port, data);
		System.out.println("Update server stand-in on 127.0.0.1:" + port + ", data from " + data + ", keystore " + KEYSTORE);
		Thread.currentThread().join();
	}
}
