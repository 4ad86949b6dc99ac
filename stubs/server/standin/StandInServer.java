// Stand-in for the servers that the app calls and that can't be had here, run on 127.0.0.1:
// - the channel server (HTTPS, port 443): <slug>/gla.db.gz, the gzipped SQLite channel database,
//   and the images that the channel names, as plain one-colour placeholders; 404 for anything else.
// - the vendor's CMS (HTTP, port 80): the coupon book's register and activate calls under
//   /coupons/ and the registration form at /register/.
// The app's host names reach it through -Djdk.net.hosts.file=stubs/hosts, and its certificate
// through the trust store that the build makes. The database is built with Android's SQLite, so
// the server is started from inside Robolectric.
package standin;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static final Pattern CHANNEL = Pattern.compile("/[^/]+/gla\\.db\\.gz");
    private static final Pattern IMAGE = Pattern.compile("/images/([\\w-]+)\\.png");
    private static final Pattern REGISTER_BOOK = Pattern.compile("/coupons/book/register/");
    private static final Pattern ACTIVATE = Pattern.compile("/coupons/book/(\\d+)/item/(\\w+)/activate/");
    private static final String REGISTRATION_FORM = "/register/";

    /** The channel database served gzipped (a .gz file as it is), or null to answer 404. */
    public static volatile File channel;
    /** Each registration form posted and accepted, its fields by name. */
    public static final List<Map<String, String>> REGISTRATIONS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Each coupon activation reported, as "book/item". */
    public static final List<String> ACTIVATIONS = Collections.synchronizedList(new ArrayList<String>());
    private static final AtomicInteger LAST_BOOK_ID = new AtomicInteger();

    private static HttpsServer sChannelServer;
    private static HttpServer sCmsServer;

    private StandInServer() { }

    /** Starts both servers once; later calls do nothing until stop. */
    public static synchronized void start() throws Exception {
        if (sChannelServer != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("test.server.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        sChannelServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        sChannelServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        sChannelServer.createContext("/", StandInServer::channelServer);
        sChannelServer.start();
        sCmsServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        sCmsServer.createContext("/", StandInServer::cms);
        sCmsServer.start();
    }

    public static synchronized void stop() {
        if (sChannelServer != null) {
            sChannelServer.stop(0);
            sCmsServer.stop(0);
            sChannelServer = null;
            sCmsServer = null;
        }
    }

    /** The last book id that the CMS handed out, 0 before any. */
    public static int lastBookId() {
        return LAST_BOOK_ID.get();
    }

    /**
     * Builds a channel database at target from the sample channel, then runs the extra
     * statements on it (a test's own data), and returns target.
     */
    public static File buildChannel(File target, String... extraSql) throws IOException {
        target.getParentFile().mkdirs();
        target.delete();
        String script = new String(Files.readAllBytes(new File(System.getProperty("sample.channel",
                "stubs/server/sample-channel.sql")).toPath()), StandardCharsets.UTF_8);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(target, null);
        try {
            for (String statement : script.replaceAll("(?m)^--.*$", "").split(";\\s*\\n")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
            for (String statement : extraSql) {
                db.execSQL(statement);
            }
        } finally {
            db.close();
        }
        return target;
    }

    private static void channelServer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = channel;
        Matcher image = IMAGE.matcher(path);
        if (CHANNEL.matcher(path).matches() && file != null) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // A file that ends in .gz, such as a test's broken download, is served as it is.
            try (OutputStream gzip = file.getName().endsWith(".gz") ? body : new GZIPOutputStream(body)) {
                Files.copy(file.toPath(), gzip);
            }
            respond(exchange, 200, body.toByteArray());
        } else if (image.matches()) {
            // A plain placeholder in one colour that follows from the image's name.
            BufferedImage placeholder = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
            int rgb = image.group(1).hashCode() & 0xFFFFFF;
            for (int y = 0; y < 32; y++) {
                for (int x = 0; x < 64; x++) {
                    placeholder.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            ImageIO.write(placeholder, "png", body);
            respond(exchange, 200, body.toByteArray());
        } else {
            respond(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void cms(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher activate = ACTIVATE.matcher(path);
        if (REGISTER_BOOK.matcher(path).matches()) {
            respond(exchange, 200, Integer.toString(LAST_BOOK_ID.incrementAndGet()).getBytes(StandardCharsets.UTF_8));
        } else if (activate.matches()) {
            ACTIVATIONS.add(activate.group(1) + "/" + activate.group(2));
            respond(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(REGISTRATION_FORM) && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> fields = new LinkedHashMap<String, String>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] field = pair.split("=", 2);
                if (field.length == 2) {
                    fields.put(URLDecoder.decode(field[0], "UTF-8"), URLDecoder.decode(field[1], "UTF-8"));
                }
            }
            // The form takes only an email address that has an @ in it.
            String email = fields.get("email");
            if (email == null || !email.contains("@")) {
                respond(exchange, 400, "Invalid email address".getBytes(StandardCharsets.UTF_8));
            } else {
                REGISTRATIONS.add(fields);
                respond(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
            }
        } else {
            respond(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
