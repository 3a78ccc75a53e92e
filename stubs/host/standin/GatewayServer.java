// Stand-in for the game's account and payment gateway (a server that can't be had here): an
// in-process HTTP server on 127.0.0.1:30010, the port of the dev host that requestDebug("1")
// selects. It keeps accounts, e-mail and channel bindings, sent codes, orders, questionnaires and
// uploaded logs in memory, checks each request's RSA sign, and computes every answer from the
// request, in the envelope {"code":20000,"msg":"ok","data":...}.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class GatewayServer {
    public static final int PORT = 30010;
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA2r04AFJWmRM7hq0JYrNQzMH10oSsaeGQ6T8BDNK3s1DBF0IuAdfypoQ989zEHe1VcAVPJTOeYBqqN0NyAWfNQpZtyZ1mvXB9L58Df8ZAst1xP6J+3BQIRZviyWkgOSzvkYluzHXbLKt0V3B5ozk7SmgboQkrxB953x40R9c0+AgP4zwUmRGSrOT+nbgKzLz3G7TuoHv2VqFmDqRzY63Z58nsUetnyRpp8rWFIDyKSPdGy5ptyyXTPmmfFIaluKjtjcw1F1RXAwf/C+35bMyaoUm7M2OV22wgR3BFWPgMTGjDy3wIzYlwxuN1DsHU6Kd82s62XY098EYXbtN/oI69yQIDAQAB";

    static class Account {
        long account_id;
        String token = UUID.randomUUID().toString();
        String email;
        transient String password;
        /** channel -> open id */
        transient Map<String, String> channels = new HashMap<>();
        Set<String> bind_list = new LinkedHashSet<>();
    }

    private static HttpServer server;
    private static final Random random = new Random();
    private static long nextAccountId;
    private static int nextOrder;
    private static final Map<Long, Account> accounts = new HashMap<>();
    private static final Map<String, Long> devices = new HashMap<>();
    /** "channel:openId" -> account id */
    private static final Map<String, Long> channelAccounts = new HashMap<>();
    private static final Map<String, Long> emails = new HashMap<>();
    /** The code last mailed to each address: what the player reads in the mail. */
    public static final Map<String, String> codes = new HashMap<>();
    /** order id -> product id; removed once verified */
    private static final Map<String, String> orders = new HashMap<>();
    private static final Map<String, String> questionnaires = new HashMap<>();
    /** Every call, as "METHOD path {body}", and each stored log upload. */
    public static final List<String> requests = new ArrayList<>();
    public static final List<String> logs = new ArrayList<>();

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            server.createContext("/", GatewayServer::handle);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Forgets every account, code, order and log. */
    public static synchronized void reset() {
        nextAccountId = 100001;
        nextOrder = 1;
        for (Map<?, ?> map : List.of(accounts, devices, channelAccounts, emails, codes, orders)) {
            map.clear();
        }
        requests.clear();
        logs.clear();
        questionnaires.put("q1", "Player survey");
    }

    static {
        reset();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject answer;
        synchronized (GatewayServer.class) {
            requests.add(method + " " + path + " " + body);
            if (path.equals("notify/sdk/logger")) {
                logs.add(body);
                answer = ok(null);
            } else {
                JsonObject req = JsonParser.parseString(body).getAsJsonObject();
                answer = signed(req) ? answer(method + " " + path, req) : error(40001, "sign error");
            }
        }
        System.out.println("gateway: " + method + " /" + path + " -> " + answer.get("code"));
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject answer(String call, JsonObject req) {
        String deviceId = str(req, "device_id");
        Account account = accounts.get(req.has("account_id") ? req.get("account_id").getAsLong() : -1);
        switch (call) {
            case "POST app/account/v2":
                return ok(null);
            case "POST app/account":
                Long guest = devices.get(deviceId);
                return ok(guest != null && accounts.containsKey(guest) ? accounts.get(guest) : newGuest(deviceId));
            case "POST app/account/cover":
                return ok(newGuest(deviceId));
            case "DELETE app/account":
                if (account == null || !account.token.equals(str(req, "token"))) {
                    return error(40010, "invalid token");
                }
                accounts.remove(account.account_id);
                for (Map<String, Long> owners : List.of(devices, channelAccounts, emails)) {
                    owners.values().removeIf(id -> id == account.account_id);
                }
                return ok("deleted");
            case "POST app/account/info":
                if (account == null) {
                    return error(40002, "account not found");
                }
                JsonObject info = new Gson().toJsonTree(account).getAsJsonObject();
                info.remove("token");
                return ok(info);
            case "POST app/account/channel": {
                String key = str(req, "platform_id") + ":" + str(req, "open_id");
                if (!channelAccounts.containsKey(key)) {
                    Account created = newAccount();
                    bindChannel(created, str(req, "platform_id"), str(req, "open_id"));
                }
                return ok(accounts.get(channelAccounts.get(key)));
            }
            case "POST app/account/channel/account": {
                Long id = channelAccounts.get(str(req, "platform_id") + ":" + str(req, "open_id"));
                return id == null ? error(40006, "not bound") : ok(accounts.get(id));
            }
            case "POST app/bind": {
                String channel = str(req, "platform_id");
                if (account == null) {
                    return error(40002, "account not found");
                }
                if (channelAccounts.containsKey(channel + ":" + str(req, "open_id")) || account.channels.containsKey(channel)) {
                    return error(40005, "already bound");
                }
                bindChannel(account, channel, str(req, "open_id"));
                return ok(account);
            }
            case "PUT app/bind": {
                String channel = str(req, "platform_id");
                if (account == null || !str(req, "open_id").equals(account.channels.get(channel))) {
                    return error(40006, "not bound");
                }
                account.channels.remove(channel);
                account.bind_list.remove(channel);
                channelAccounts.remove(channel + ":" + str(req, "open_id"));
                return ok(account);
            }
            case "POST app/bind/email": {
                String email = str(req, "email");
                if (account == null) {
                    return error(40002, "account not found");
                }
                if (!str(req, "verify_code").equals(codes.get(email))) {
                    return error(40003, "wrong verification code");
                }
                if (emails.containsKey(email) || account.email != null) {
                    return error(40005, "already bound");
                }
                codes.remove(email);
                account.email = email;
                account.password = str(req, "password");
                account.bind_list.add("email");
                emails.put(email, account.account_id);
                return ok(account);
            }
            case "POST app/identity/email/code/send": {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(str(req, "email"), code);
                System.out.println("gateway: mail to " + str(req, "email") + " code " + code);
                return ok(null);
            }
            case "POST app/identity/email/code/verify":
                return str(req, "verify_code").equals(codes.get(str(req, "email"))) ? ok("verified") : error(40003, "wrong verification code");
            case "POST app/identity/account/status":
                return ok(status(emails.containsKey(str(req, "email"))));
            case "POST app/identity/email/status": {
                Account owner = byToken(str(req, "auth_token"));
                return owner == null ? error(40010, "invalid token") : ok(status(owner.email != null));
            }
            case "POST app/identity/email/auth": {
                Account owner = accounts.get(emails.get(str(req, "email")));
                if (owner == null || !owner.password.equals(str(req, "password"))) {
                    return error(40004, "wrong e-mail or password");
                }
                return ok(owner);
            }
            case "PUT app/identity/auth": {
                Account owner = byToken(str(req, "auth_token"));
                if (owner == null || owner.email == null) {
                    return error(40010, "invalid token");
                }
                owner.password = str(req, "password");
                return ok("password changed");
            }
            case "POST app/payment/product/cp": {
                String product = str(req, "product_id");
                return price(product) == 0 ? error(40007, "unknown product") : ok(sku(product));
            }
            case "POST app/payment/inapp": {
                String product = str(req, "product_id");
                if (price(product) == 0) {
                    return error(40007, "unknown product");
                }
                String orderId = "SO" + (nextOrder++);
                orders.put(orderId, product);
                JsonObject order = new JsonObject();
                order.addProperty("order_id", orderId);
                return ok(order);
            }
            case "POST app/payment/verify": {
                String orderId = str(req, "order_id");
                if (!orders.containsKey(orderId)) {
                    return error(90006, "order not found");
                }
                if (str(req, "verify_result").isEmpty() || !orders.get(orderId).equals(str(req, "product_sku"))) {
                    return error(90020, "purchase not valid");
                }
                orders.remove(orderId);
                return ok(orderId);
            }
            case "POST app/payment/flexion/verify":
                System.out.println("gateway: flexion order " + str(req, "transaction_id") + " for " + str(req, "order_id"));
                return ok("received");
            case "POST app/questionnaire": {
                String id = str(req, "questionnaire_id");
                if (!questionnaires.containsKey(id)) {
                    return error(40009, "questionnaire not found");
                }
                JsonObject q = new JsonObject();
                q.addProperty("uuid", id);
                q.addProperty("title", questionnaires.get(id));
                q.addProperty("link", "http://dev.gateway.example:" + PORT + "/questionnaire/" + id);
                return ok(q);
            }
            default:
                return error(40400, "no such path");
        }
    }

    private static Account newAccount() {
        Account account = new Account();
        account.account_id = nextAccountId++;
        accounts.put(account.account_id, account);
        return account;
    }

    private static Account newGuest(String deviceId) {
        Account account = newAccount();
        devices.put(deviceId, account.account_id);
        return account;
    }

    private static void bindChannel(Account account, String channel, String openId) {
        account.channels.put(channel, openId);
        account.bind_list.add(channel);
        channelAccounts.put(channel + ":" + openId, account.account_id);
    }

    private static Account byToken(String token) {
        for (Account account : accounts.values()) {
            if (account.token.equals(token)) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject status(boolean bound) {
        JsonObject status = new JsonObject();
        status.addProperty("status", bound ? 1 : 0);
        return status;
    }

    /** The catalog's price in micros, 0 for an unknown product. */
    private static long price(String product) {
        switch (product) {
            case "gem_60":
                return 990000;
            case "gem_300":
                return 4990000;
            default:
                return 0;
        }
    }

    private static JsonObject sku(String product) {
        JsonObject sku = new JsonObject();
        sku.addProperty("cp_product_id", product);
        sku.addProperty("product_id", product);
        sku.addProperty("price", price(product));
        sku.addProperty("currency", "USD");
        sku.addProperty("price_text", String.format("$%.2f", price(product) / 1e6));
        return sku;
    }

    private static String str(JsonObject req, String name) {
        return req.has(name) ? req.get(name).getAsString() : "";
    }

    /** Checks "sign" against the other fields, sorted by name as "name=value" joined by "&". */
    private static boolean signed(JsonObject req) {
        try {
            StringBuilder content = new StringBuilder();
            for (Map.Entry<String, JsonElement> entry : new TreeMap<>(req.asMap()).entrySet()) {
                if (entry.getKey().equals("sign") || entry.getValue().isJsonNull()) {
                    continue;
                }
                JsonElement value = entry.getValue();
                content.append(content.length() > 0 ? "&" : "").append(entry.getKey()).append('=')
                        .append(value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY))));
            signature.update(content.toString().getBytes(StandardCharsets.UTF_8));
            return req.has("sign") && signature.verify(Base64.getDecoder().decode(str(req, "sign")));
        } catch (Exception e) {
            return false;
        }
    }

    private static JsonObject ok(Object data) {
        JsonObject answer = error(20000, "ok");
        answer.add("data", new Gson().toJsonTree(data));
        return answer;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }
}
