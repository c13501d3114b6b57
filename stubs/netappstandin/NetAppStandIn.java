// Stand-in for the NetApp storage device, not the real device: a small in-memory replacement that
// answers the project's REST calls on <ip>:443 (HTTPS) and its CLI commands over SSH on <ip>:22.
package netappstandin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;

/**
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=netappstandin.NetAppStandIn
 * -Dexec.args=127.0.0.2 . Tests: start(ip) (answers the one running on ip, if any), model(), stop().
 * The first start has keytool make DIR/netapp-standin-keystore.p12 (SAN ip:IP, ip:127.0.0.1,
 * dns:localhost) and DIR/netapp-standin-truststore.p12 (password changeit) for
 * -Djavax.net.ssl.trustStore; DIR is target or the property netapp.standin.dir. Any login is accepted.
 */
public final class NetAppStandIn {
	public static final int HTTPS_PORT = 443;
	public static final int SSH_PORT = 22;
	public static final String KEYSTORE = "netapp-standin-keystore.p12";
	public static final String TRUSTSTORE = "netapp-standin-truststore.p12";
	private static final String ALIAS = "standin";
	private static final char[] PASSWORD = "changeit".toCharArray();
	private static final Map<String, NetAppStandIn> RUNNING = new HashMap<>();

	private final String ip;
	private final Model model = new Model();
	private HttpsServer https;
	private SshServer ssh;

	private NetAppStandIn(String ip) {
		this.ip = ip;
	}

	public static void main(String[] args) throws InterruptedException {
		quietLogging();
		NetAppStandIn s = start(args.length > 0 ? args[0] : "127.0.0.2");
		System.out.println("NetApp stand-in listening on " + s.ip + ":" + HTTPS_PORT + " (HTTPS) and " + s.ip + ":" + SSH_PORT
				+ " (SSH); trust store " + dir().resolve(TRUSTSTORE).toAbsolutePath());
		Thread.currentThread().join();
	}

	/** Starts the stand-in on ip, or answers the one already running there in this JVM. */
	public static synchronized NetAppStandIn start(String ip) {
		NetAppStandIn s = RUNNING.get(ip);
		if (s == null) {
			s = new NetAppStandIn(ip);
			try {
				s.open();
			} catch (Exception e) {
				s.stop();
				throw new IllegalStateException("The stand-in could not start on " + ip + ": " + e, e);
			}
			RUNNING.put(ip, s);
		}
		return s;
	}

	public void stop() {
		synchronized (NetAppStandIn.class) {
			if (https != null) https.stop(0);
			try {
				if (ssh != null) ssh.stop(true);
			} catch (IOException e) {
				// already closed
			}
			RUNNING.remove(ip, this);
		}
	}

	public Model model() {
		return model;
	}

	public String ip() {
		return ip;
	}

	private void open() throws Exception {
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore(ip), PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress(ip, HTTPS_PORT), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", new Rest(model));
		https.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "netapp-standin-rest");
			t.setDaemon(true);
			return t;
		}));
		https.start();

		KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
		ec.initialize(new ECGenParameterSpec("secp256r1"));
		ssh = SshServer.setUpDefaultServer();
		ssh.setHost(ip);
		ssh.setPort(SSH_PORT);
		ssh.setKeyPairProvider(KeyPairProvider.wrap(ec.generateKeyPair()));
		ssh.setPasswordAuthenticator((user, password, session) -> true);
		ssh.setCommandFactory((channel, command) -> new Cli(model, command));
		ssh.start();
	}

	static Path dir() {
		return Paths.get(System.getProperty("netapp.standin.dir", "target"));
	}

	/** The key store, made again (with a new trust store) when missing or when it lacks ip. */
	private static KeyStore keyStore(String ip) throws Exception {
		Path ks = dir().resolve(KEYSTORE), ts = dir().resolve(TRUSTSTORE);
		Files.createDirectories(dir());
		KeyStore k = load(ks);
		if (k == null || !sans(k).contains(ip)) {
			Files.deleteIfExists(ks);
			Files.deleteIfExists(ts);
			String san = "SAN=ip:" + ip + (ip.equals("127.0.0.1") ? "" : ",ip:127.0.0.1") + ",dns:localhost";
			Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=" + ip + ", O=storage stand-in", "-ext", san, "-storetype", "PKCS12",
					"-keystore", ks.toString(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
			if (p.waitFor() != 0 || (k = load(ks)) == null) throw new IOException("keytool could not make " + ks);
		}
		if (!Files.exists(ts)) {
			KeyStore t = KeyStore.getInstance("PKCS12");
			t.load(null, null);
			t.setCertificateEntry(ALIAS, k.getCertificate(ALIAS));
			try (OutputStream out = Files.newOutputStream(ts)) {
				t.store(out, PASSWORD);
			}
		}
		return k;
	}

	private static KeyStore load(Path p) {
		try (InputStream in = Files.newInputStream(p)) {
			KeyStore k = KeyStore.getInstance("PKCS12");
			k.load(in, PASSWORD);
			return k.getCertificate(ALIAS) == null ? null : k;
		} catch (Exception e) {
			return null;
		}
	}

	private static List<Object> sans(KeyStore k) throws Exception {
		var names = ((X509Certificate) k.getCertificate(ALIAS)).getSubjectAlternativeNames();
		return names == null ? List.of() : names.stream().map(n -> (Object) n.get(1)).toList();
	}

	/** sshd logs much at logback's default level DEBUG when nothing configures logging. */
	private static void quietLogging() {
		Object root = org.slf4j.LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
		try {
			Class<?> level = Class.forName("ch.qos.logback.classic.Level");
			root.getClass().getMethod("setLevel", level).invoke(root, level.getField("WARN").get(null));
		} catch (ReflectiveOperationException e) {
			// another logging back end: leave it as it is
		}
	}
}
