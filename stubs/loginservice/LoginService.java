package loginservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's login service, which can't be had here: an HTTPS server on 127.0.0.1
 * that answers the login form posted to /hx/ServiceServlet. It checks the account against
 * accounts.json beside it (each account's password MD5 and profile, and each game's current
 * version). Its certificate, for login.example, is made by the JDK's keytool when it first starts.
 * The app reaches it through a proxy beside it that tunnels each CONNECT to the server; useAsProxy()
 * points the JVM's HTTPS at that proxy and has it trust the certificate, as a device would trust
 * the service's.
 */
public class LoginService {

    private static SSLContext sTls;

    private final HttpsServer mServer;
    private final ServerSocket mProxy;
    private final JSONObject mData;

    public LoginService() throws Exception {
        this(null);
    }

    /**
     * A service that answers each request with the given handler instead of checking the login.
     */
    public LoginService(HttpHandler handler) throws Exception {
        mData = new JSONObject(read(LoginService.class.getResourceAsStream("accounts.json")));
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        mServer.createContext("/hx/ServiceServlet", handler != null ? handler : this::handle);
        mServer.start();
        mProxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "LoginService proxy");
        accept.setDaemon(true);
        accept.start();
    }

    private static synchronized SSLContext tls() throws Exception {
        if (sTls == null) {
            File store = File.createTempFile("loginservice", ".p12");
            store.delete();
            store.deleteOnExit();
            String pass = UUID.randomUUID().toString();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", pass, "-alias", "login",
                    "-keyalg", "EC", "-dname", "CN=login.example", "-ext", "SAN=dns:login.example").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, pass.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, pass.toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            sTls = SSLContext.getInstance("TLS");
            sTls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        }
        return sTls;
    }

    /**
     * Points this JVM's HTTPS at the stand-in's proxy and trusts the stand-in's certificate.
     */
    public void useAsProxy() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(mProxy.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(sTls.getSocketFactory());
    }

    public void stop() throws IOException {
        mProxy.close();
        mServer.stop(0);
    }

    private void accept() {
        try {
            while (true) {
                Socket client = mProxy.accept();
                new Thread(() -> tunnel(client)).start();
            }
        } catch (IOException closed) {
            // stop() closed the proxy.
        }
    }

    /**
     * Answers the client's CONNECT, whatever host it names, and then carries the bytes between it
     * and the HTTPS server both ways.
     */
    private void tunnel(Socket client) {
        try (Socket from = client; Socket to = new Socket(InetAddress.getLoopbackAddress(), mServer.getAddress().getPort())) {
            InputStream in = from.getInputStream();
            // The CONNECT request's head ends with an empty line.
            for (int b, last = 0; (b = in.read()) != -1 && !(b == '\n' && last == '\n'); ) {
                last = b == '\r' ? last : b;
            }
            from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
            Thread up = new Thread(() -> copy(in, to));
            up.start();
            copy(to.getInputStream(), from);
            up.join();
        } catch (IOException | InterruptedException closed) {
            // One side closed the connection.
        }
    }

    private static void copy(InputStream in, Socket to) {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                to.getOutputStream().write(buffer, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException closed) {
            // One side closed the connection.
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : read(exchange.getRequestBody()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String answer;
        try {
            answer = login(form);
        } catch (JSONException e) {
            answer = refuse("请求参数错误");
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String login(Map<String, String> form) throws JSONException {
        String actionName = form.get("actionName");
        if (actionName == null || !actionName.endsWith("$gameLogin")) {
            return refuse("未知的请求");
        }
        JSONObject parameters = new JSONObject(String.valueOf(form.get("parameters")));
        JSONObject account = mData.getJSONObject("accounts").optJSONObject(parameters.getString("loginName"));
        if (account == null) {
            return refuse("账号不存在");
        }
        if (!account.getString("password").equalsIgnoreCase(parameters.getString("password"))) {
            return refuse("密码错误");
        }
        String gameId = parameters.getString("gameId");
        String version = mData.getJSONObject("games").optString(gameId, null);
        if (version == null) {
            return refuse("游戏不存在");
        }
        JSONObject data = new JSONObject(account.getJSONObject("profile").toString());
        data.put("gameId", gameId);
        data.put("version", version);
        return new JSONObject().put("success", true).put("msg", "登录成功").put("data", data).toString();
    }

    private static String refuse(String msg) {
        return "{\"success\":false,\"msg\":" + JSONObject.quote(msg) + "}";
    }

    private static String read(InputStream in) {
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }
}
