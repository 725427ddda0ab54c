/*
 * Stand-in for the shop's server, on this machine: an HTTPS server on 127.0.0.1:443 for the vendor
 * location API. The test JVM's hosts file (stubs/test/hosts) points the app's host name at it, and its
 * certificate, made by the JDK's keytool, is the one that HTTPS connections trust. The API reads the
 * form (lat, long, qid), records the location of a vendor it knows and answers {"success":"1"}, and
 * answers {"success":"0"} for a qid it does not know.
 */
package com.briridor.mobileapp.stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class ShopServer {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static SSLContext tls;

    private final HttpsServer server;
    private final Map<String, String> locations = new ConcurrentHashMap<>();

    /** Starts the server; the vendors it knows are the given qids, none with a location yet. */
    public static ShopServer start(String... knownVendors) throws Exception {
        return new ShopServer(knownVendors);
    }

    private ShopServer(String... knownVendors) throws Exception {
        for (String qid : knownVendors) {
            locations.put(qid, "");
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/app/update_vendor_location_api.php", exchange -> {
            Map<String, String> form = parseForm(exchange.getRequestBody());
            String qid = form.getOrDefault("qid", "");
            boolean known = "POST".equals(exchange.getRequestMethod()) && locations.containsKey(qid);
            if (known) {
                locations.put(qid, form.get("lat") + "," + form.get("long"));
            }
            byte[] body = ("{\"success\":\"" + (known ? "1" : "0") + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The recorded "lat,long" of the vendor, empty before any, null for a vendor it does not know. */
    public String location(String qid) {
        return locations.get(qid);
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> parseForm(InputStream in) throws java.io.IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** A certificate for shop.example made once by keytool, served by the server and trusted by clients. */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            File keyStoreFile = new File(Files.createTempDirectory("shop-server").toFile(), "shop.p12");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "shop", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=shop.example", "-ext", "SAN=dns:shop.example", "-storetype", "PKCS12",
                    "-keystore", keyStoreFile.getPath(), "-storepass", new String(PASSWORD))
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStoreFile)) {
                keyStore.load(in, PASSWORD);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, PASSWORD);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return tls;
    }
}
