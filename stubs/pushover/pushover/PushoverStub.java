package pushover;

import java.io.*;
import java.net.*;
import java.util.*;

import javax.net.ssl.*;

import com.sun.net.httpserver.*;

/** Stand-in for the Pushover messages endpoint, on 127.0.0.1; this JVM's HTTPS trusts it. */
public class PushoverStub {
	public static void start(int port) throws Exception {
		String store = "pushover-stub.p12";
		if (!new File(store).exists()) {
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
					"-genkeypair", "-keyalg", "RSA", "-dname", "CN=localhost",
					"-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "3650",
					"-keystore", store, "-storepass", "changeit")
					.start().waitFor();
		}
		for (String side : new String[] { "keyStore", "trustStore" }) {
			System.setProperty("javax.net.ssl." + side, store);
			System.setProperty("javax.net.ssl." + side + "Password", "changeit");
		}
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/", exchange -> {
			Map<String, String> form = new TreeMap<>();
			// Only the first line of the body is read.
			for (String field : new Scanner(exchange.getRequestBody()).nextLine().split("&")) {
				String[] pair = field.split("=", 2);
				form.put(pair[0], URLDecoder.decode(pair.length > 1 ? pair[1] : "", "UTF-8"));
			}
			String answer = "{\"status\":0}";
			int status = 400;
			// Any present token and user pass, even empty ones, while the real service also checks
			// that they are valid.
			if (form.keySet().containsAll(Arrays.asList("token", "user", "message"))) {
				System.out.println("Pushover " + form);
				answer = "{\"status\":1,\"request\":\"" + UUID.randomUUID() + "\"}";
				status = 200;
			}
			exchange.sendResponseHeaders(status, answer.length());
			exchange.getResponseBody().write(answer.getBytes());
			exchange.close();
		});
		server.start();
	}
}
