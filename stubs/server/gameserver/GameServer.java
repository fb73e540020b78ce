/*
 * Stand-in for the game's own server (see README.md): starts its web services on this
 * machine's ports 80 (HTTP) and 443 (HTTPS), and its table service on the broker. The example host
 * names reach it through the project's hosts file (stubs/hosts).
 */
package gameserver;

import com.rabbitmq.client.ConnectionFactory;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {

	private static boolean started;

	/** Starts the server once in this process. */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		Accounts accounts = new Accounts();
		WebServices web = new WebServices(accounts);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "web");
			thread.setDaemon(true);
			return thread;
		});
		InetAddress loopback = InetAddress.getLoopbackAddress();

		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		http.createContext("/", web);
		http.setExecutor(pool);
		http.start();

		char[] password = "stand-in".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stand-in.keystore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", web);
		https.setExecutor(pool);
		https.start();

		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost(System.getProperty("broker.host", "127.0.0.1"));
		new TableService(factory.newConnection(), accounts).start();
		started = true;
	}
}
