package loginservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's login service, which can't be had here: an HTTP server on 127.0.0.1
 * that answers the login form posted to /hx/ServiceServlet. It checks the account against
 * accounts.json beside it (each account's password MD5 and profile, and each game's current
 * version). The app reaches it through the JVM's proxy settings, which useAsProxy() sets.
 */
public class LoginService {

    private final HttpServer mServer;
    private final JSONObject mData;

    public LoginService() throws IOException, JSONException {
        mData = new JSONObject(read(LoginService.class.getResourceAsStream("accounts.json")));
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/hx/ServiceServlet", this::handle);
        mServer.start();
    }

    /**
     * Points this JVM's plain HTTP at the stand-in.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    public void stop() {
        mServer.stop(0);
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
