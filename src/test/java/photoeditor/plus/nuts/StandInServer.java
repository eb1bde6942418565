package photoeditor.plus.nuts;

import contentserver.ContentServer;

import org.conscrypt.Conscrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the content server stand-in (stubs/contentserver) once per JVM, before the app runs:
 * call {@link #start()} from a test class's @BeforeClass. Surefire's argLine names two files this
 * fills: the hosts file (-Djdk.net.hosts.file) gets the content hosts mapped to a free loopback
 * address 127.x.y.z, where the server listens on port 443 (the port the app's https URLs use:
 * root, or net.ipv4.ip_unprivileged_port_start <= 443); the trust store
 * (-Djavax.net.ssl.trustStore, -Djavax.net.ssl.trustStorePassword) gets the certificate of a key
 * pair generated with the JDK's keytool into the same folder on first use.
 */
public final class StandInServer {
    /** The host names of the code's content addresses. */
    static final List<String> HOSTS = Arrays.asList("cdn.example", "storage-intl.example", "storage-cn.example",
            "assets.example", "files.example", "images-primary.example", "images-mirror.example");
    private static final String RUNNING = "contentserver.address";

    private StandInServer() {
    }

    public static synchronized void start() throws Exception {
        if (System.getProperty(RUNNING) != null) {
            return;
        }
        String hostsFile = required("jdk.net.hosts.file");
        File trustStore = new File(required("javax.net.ssl.trustStore"));
        char[] password = required("javax.net.ssl.trustStorePassword").toCharArray();
        File keyStore = new File(trustStore.getParentFile(), "content-server.p12");
        if (!keyStore.isFile() || !trustStore.isFile()) {
            createKeys(keyStore, trustStore, password);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, password);
        // Robolectric makes Conscrypt the first security provider for each test, and the JDK's own
        // TLS fails beside it (it takes its EC parameters from there): the server uses Conscrypt.
        SSLContext tls = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        tls.init(keyManagers.getKeyManagers(), null, null);

        // A random loopback address, so that JVMs running side by side don't share a port.
        Random random = new Random();
        IOException failure = null;
        for (int i = 0; i < 20; i++) {
            byte[] ip = {127, (byte) (1 + random.nextInt(254)), (byte) random.nextInt(256), (byte) (1 + random.nextInt(254))};
            InetAddress address = InetAddress.getByAddress(ip);
            try {
                ContentServer.start(new InetSocketAddress(address, 443), tls);
            } catch (IOException e) {
                failure = e;
                continue;
            }
            StringBuilder hosts = new StringBuilder("127.0.0.1 localhost\n");
            for (String host : HOSTS) {
                hosts.append(address.getHostAddress()).append(' ').append(host).append('\n');
            }
            Files.write(new File(hostsFile).toPath(), hosts.toString().getBytes(StandardCharsets.UTF_8));
            System.setProperty(RUNNING, address.getHostAddress());
            return;
        }
        throw new IOException("the content server can't listen on port 443 (root, or sysctl "
                + "net.ipv4.ip_unprivileged_port_start=443)", failure);
    }

    private static String required(String property) {
        String value = System.getProperty(property);
        if (value == null) {
            throw new IllegalStateException("-D" + property + " is not set (surefire's argLine in pom.xml sets it)");
        }
        return value;
    }

    /**
     * A new EC key pair for all content hosts in keyStore, its certificate alone in trustStore.
     */
    private static void createKeys(File keyStore, File trustStore, char[] password) throws Exception {
        trustStore.getParentFile().mkdirs();
        keyStore.delete();
        trustStore.delete();
        File cert = new File(trustStore.getParentFile(), "content-server.pem");
        String pass = new String(password);
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HOSTS) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        }
        keytool("-genkeypair", "-alias", "content", "-keyalg", "EC", "-groupname", "secp256r1",
                "-dname", "CN=cdn.example", "-ext", san.toString(), "-validity", "3650",
                "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", pass, "-keypass", pass);
        keytool("-exportcert", "-rfc", "-alias", "content", "-file", cert.getPath(),
                "-keystore", keyStore.getPath(), "-storepass", pass);
        keytool("-importcert", "-noprompt", "-alias", "content", "-file", cert.getPath(),
                "-keystore", trustStore.getPath(), "-storetype", "PKCS12", "-storepass", pass);
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool " + args[0] + " failed: " + output);
        }
    }
}
