/*
 * The game server stand-in's billing routes: the product server (a game's products, as its product
 * tool holds them), the pay server (a transaction per purchase, refused past the product's
 * per-player limit with code 103; receipt verification that grants a transaction once, only for a
 * bought purchase that the Play store stand-in signed, never for a dummy store's receipt unless a
 * test sets dummyPaid; anti-fraud, which refuses players with a refund) and the NMS
 * log. The billing library reaches its hosts over https, so this file also serves an HTTPS front
 * for these routes: the host settings (application meta-data net.zalvovan.m.billing.raven.sku.host
 * and ...pay.host) take httpsHost(), and this process's HTTPS clients trust only its certificate.
 */
package gameserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class BillingRoutes {
    static final int INVALID = 1, RECEIPT_MISMATCH = 2, NOT_PURCHASED = 3, REFUND_HISTORY = 4;
    static final int MAX_NUMBER_PURCHASE = 103;

    /** Products by game code: {PRODUCT_CODE, STORE_PRODUCT_CODE, PRODUCT_NAME, KIND_TYPE, LIMIT_COUNT, ...}. */
    private static final Map<String, List<JSONObject>> products = new HashMap<String, List<JSONObject>>();
    /** The NMS log bodies received, in order. */
    public static final List<String> nmsLogs = Collections.synchronizedList(new ArrayList<String>());
    private static String httpsHost;
    /** Whether a dummy store's receipt counts as paid: never, unless a test sets it, from code among the tests. */
    static boolean dummyPaid = false;

    private final GameServer server;
    private final Map<Long, JSONObject> transactions = new HashMap<Long, JSONObject>();
    private final Set<String> refundedPlayers = new HashSet<String>();
    private long lastTransactionId = 1000;

    static void register(GameServer server) {
        final BillingRoutes routes = new BillingRoutes(server);
        server.route("/product/product_list_select", request -> routes.productList(request, false));
        server.route("/product/product_list_custom_ids", request -> routes.productList(request, true));
        server.route("/pay/transaction", routes::transaction);
        server.route("/pay/verify", routes::verify);
        server.route("/pay/antifraud", routes::antiFraud);
        server.route("/nmslog", request -> {
            nmsLogs.add(request.param("body"));
            return GameServer.ok(new JSONObject());
        });
    }

    private BillingRoutes(GameServer server) {
        this.server = server;
    }

    /** Sets up (or replaces) a product of a game, as the product tool would. */
    public static void addProduct(String gameCode, JSONObject product) {
        synchronized (products) {
            List<JSONObject> list = products.get(gameCode);
            if (list == null)
                products.put(gameCode, list = new ArrayList<JSONObject>());
            for (int i = list.size() - 1; i >= 0; i--)
                if (list.get(i).optString("PRODUCT_CODE").equals(product.optString("PRODUCT_CODE")))
                    list.remove(i);
            list.add(product);
        }
    }

    private static List<JSONObject> products(String gameCode) {
        synchronized (products) {
            List<JSONObject> list = products.get(gameCode);
            return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
        }
    }

    /** The game's products of the asked kind (all when none is asked); only their codes for ids. */
    private GameServer.Response productList(GameServer.Request request, boolean idsOnly) throws Exception {
        JSONObject query = request.json();
        String kindType = query.optString("kindType");
        JSONArray answer = new JSONArray();
        for (JSONObject product : products(query.optString("gameCode"))) {
            if (kindType.isEmpty() || kindType.equals(product.optString("KIND_TYPE")))
                answer.put(idsOnly ? new JSONObject().put("PRODUCT_CODE", product.optString("PRODUCT_CODE")) : product);
        }
        return new GameServer.Response(200, "application/json", answer.toString());
    }

    private static GameServer.Response refuse(int errorCode, String message) throws Exception {
        return GameServer.error(200, errorCode, message);
    }

    private int granted(String playerId, String itemId) {
        int count = 0;
        for (JSONObject transaction : transactions.values())
            if (transaction.has("granted") && playerId.equals(transaction.optString("playerId")) && itemId.equals(transaction.optString("itemId")))
                count++;
        return count;
    }

    private synchronized GameServer.Response transaction(GameServer.Request request) throws Exception {
        JSONObject data = request.json();
        String gameCode = data.optString("gameCode"), playerId = data.optString("playerId"), itemId = data.optString("itemId");
        GameServer.Player player = server.players.get(playerId);
        if (player == null || !player.gameCode.equals(gameCode))
            return refuse(INVALID, "unknown player");
        JSONObject product = null;
        for (JSONObject candidate : products(gameCode))
            if (candidate.optString("PRODUCT_CODE").equals(itemId))
                product = candidate;
        if (product == null)
            return refuse(INVALID, "unknown product");
        int limit = product.optInt("LIMIT_COUNT");
        if (limit > 0 && granted(playerId, itemId) >= limit)
            return refuse(MAX_NUMBER_PURCHASE, "max number of purchases");
        JSONObject game = server.games.get(gameCode);
        JSONObject transaction = new JSONObject().put("transactionId", ++lastTransactionId).put("storeType", data.optString("storeType"))
                .put("gameCode", gameCode).put("playerId", playerId).put("itemId", itemId)
                .put("productId", product.optString("STORE_PRODUCT_CODE")).put("applicationId", game == null ? "" : game.optString("packageName"));
        transactions.put(lastTransactionId, transaction);
        return GameServer.ok(new JSONObject(transaction.toString()));
    }

    /**
     * Grants the transaction for a bought purchase whose receipt matches it, once. A Play receipt
     * counts only as the store signed it (see storeSignature): its state, product, profile and
     * order are read from its original JSON. A dummy store's receipt is unpaid unless dummyPaid.
     */
    private synchronized GameServer.Response verify(GameServer.Request request) throws Exception {
        JSONObject receipt = request.json();
        JSONObject transaction = transactions.get(receipt.optLong("transactionId"));
        if (transaction == null)
            return refuse(INVALID, "unknown transaction");
        String original = receipt.optString("originalJsonOnMarket");
        JSONObject bought;
        if ("googleplay".equals(transaction.optString("storeType"))) {
            if (!original.startsWith("{") || !storeSignature(original).equals(receipt.optString("signature")))
                return refuse(RECEIPT_MISMATCH, "receipt is not signed by the store");
            bought = new JSONObject(original);
        } else if ("dummy".equals(transaction.optString("storeType")) && dummyPaid && !receipt.optString("signature").isEmpty()) {
            bought = new JSONObject().put("purchaseState", receipt.optInt("purchaseState", -1)).put("productId", receipt.optString("productId"))
                    .put("obfuscatedProfileId", transaction.optLong("transactionId")).put("orderId", receipt.optString("marketTID"));
        } else
            return refuse(NOT_PURCHASED, "the store was not paid");
        int state = bought.optInt("purchaseState", -1);
        if (state == 2)
            refundedPlayers.add(transaction.optString("playerId"));
        if (state != 0)
            return refuse(NOT_PURCHASED, "purchase is pending or refunded");
        String marketTID = bought.optString("orderId");
        boolean matches = transaction.optString("productId").equals(bought.optString("productId"))
                && bought.optLong("obfuscatedProfileId") == transaction.optLong("transactionId")
                && transaction.optString("playerId").equals(receipt.optString("playerId", transaction.optString("playerId")))
                && !marketTID.isEmpty() && marketTID.equals(transaction.optString("granted", marketTID));
        if (!matches)
            return refuse(RECEIPT_MISMATCH, "receipt does not match the transaction");
        transaction.put("granted", marketTID);
        return GameServer.ok(new JSONObject().put("transactionId", transaction.optLong("transactionId"))
                .put("storeType", transaction.optString("storeType")).put("productId", transaction.optString("productId"))
                .put("purchaseData", receipt.optString("purchaseData")).put("marketTID", marketTID));
    }

    /** How the Play store stand-in signs a purchase's original JSON (BillingClient): its SHA-256, in Base64. */
    private static String storeSignature(String originalJson) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes("UTF-8")));
    }

    private synchronized GameServer.Response antiFraud(GameServer.Request request) throws Exception {
        String playerId = request.json().optString("playerId");
        if (!server.players.containsKey(playerId))
            return refuse(INVALID, "unknown player");
        return refundedPlayers.contains(playerId) ? refuse(REFUND_HISTORY, "refund history") : GameServer.ok(new JSONObject());
    }

    /**
     * host:port of the HTTPS front, started on first use with a new self-signed certificate for the
     * loopback address, which this process's HTTPS connections then trust.
     */
    public static synchronized String httpsHost() throws Exception {
        if (httpsHost != null)
            return httpsHost;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        File keyStoreFile = File.createTempFile("billing-https", ".p12");
        keyStoreFile.delete();
        keyStoreFile.deleteOnExit();
        char[] password = "stand-in".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + loopback.getHostAddress(),
                "-ext", "san=ip:" + loopback.getHostAddress(), "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                "-storepass", new String(password), "-keypass", new String(password)).inheritIO().start();
        if (keytool.waitFor() != 0)
            throw new IllegalStateException("keytool failed");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        HttpsServer front = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        front.setHttpsConfigurator(new HttpsConfigurator(context));
        front.createContext("/", GameServer.get()::dispatch);
        front.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        httpsHost = loopback.getHostAddress() + ":" + front.getAddress().getPort();
        return httpsHost;
    }
}
