/*
 * Stand-in for the app's version server (api.fir.im): an HTTPS server on 127.0.0.1:443 answering
 * GET /apps/latest/<id>?api_token=... with the version it was given, in the JSON FirImAppVersionCheck reads;
 * with no version given it answers 404. Its key pair is the trust store named by javax.net.ssl.trustStore
 * (stubs/host/version-server.p12); the JVM settings in pom.xml map the host name to 127.0.0.1.
 */
package com.lornelix.host;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VersionServer {
	private final HttpsServer mServer;
	private volatile String mVersionJson;

	public VersionServer() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(kmf.getKeyManagers(), null, null);
		mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(context));
		mServer.createContext("/apps/latest/", exchange -> {
			String json = mVersionJson;
			if (json == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = json.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		mServer.start();
	}

	/** The version offered from now on: versionCode, version name, changelog and download address. */
	public void setVersion(int code, String versionShort, String changelog, String installUrl) {
		Map<String, String> json = new LinkedHashMap<>();
		json.put("name", "Eycite");
		json.put("version", String.valueOf(code));
		json.put("changelog", changelog);
		json.put("versionShort", versionShort);
		json.put("install_url", installUrl);
		mVersionJson = new Gson().toJson(json);
	}

	public void close() {
		mServer.stop(0);
	}
}
