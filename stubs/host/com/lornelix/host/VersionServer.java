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
	private volatile Map<String, String> mVersion;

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
			Map<String, String> version = mVersion;
			if (version == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				Map<String, String> json = new LinkedHashMap<>(version);
				// the app is known here only by the id in the path, so that is the name reported
				json.put("name", exchange.getRequestURI().getPath().substring("/apps/latest/".length()));
				byte[] body = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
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
		Map<String, String> version = new LinkedHashMap<>();
		version.put("version", String.valueOf(code));
		version.put("changelog", changelog);
		version.put("versionShort", versionShort);
		version.put("install_url", installUrl);
		mVersion = version;
	}

	public void close() {
		mServer.stop(0);
	}
}
