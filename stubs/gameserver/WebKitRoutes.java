/*
 * The game server stand-in's pages for the SDK's web-view kits: the coupon page (coupons that the
 * game's operator issues, here the tests and the example through issueCoupon(), each usable once
 * per player, a used one rewarding through the page's nm<gameCode>://nmwebview/reward link).
 * The help desk's pages (under consultUrl, the section that urlparam names, with the player's
 * parameters), the cafe's page (under cafeUrl, its cafe named by the SDK's cafeId cookie), and the upload of an image that a page attaches through the SDK's JS bridge.
 * The custom shop (under customShopUrl): its page offers the game's products (that the operator
 * adds through addShopProduct) with the store's prices from the SDK's SKU list, reports its
 * impressions and clicks through customshop:// links, and each player's badge counts the products
 * added since the player last saw the shop.
 * Its setting strokeColor is the game's stroke colour of the coupon page's title bar.
 * The pages know the player from the SDK's cookies (NMGameCode, NMPlayerID, NMGameToken).
 */
package gameserver;

import static gameserver.GameServer.escape;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebKitRoutes {
    /** Each game's coupons (code to reward) by game code, and the coupons each player used. */
    private static final Map<String, Map<String, String>> coupons = new HashMap<String, Map<String, String>>();
    private static final Set<String> usedCoupons = new HashSet<String>();
    /** Each game's shop products in the order added, and how many of them each player has seen. */
    private static final Map<String, List<String>> products = new HashMap<String, List<String>>();
    private static final Map<String, Integer> seenProducts = new HashMap<String, Integer>();
    /** The images that pages attached, their ID being their place from 1. */
    private static final List<byte[]> uploads = new ArrayList<byte[]>();

    private static final String PLAYER_SCRIPT = "<script>function cookie(n){var m=document.cookie.match('(^|; )'+n+'=([^;]*)');return m?m[2]:'';}"
            + "function player(){return 'gameCode='+cookie('NMGameCode')+'&playerId='+cookie('NMPlayerID')+'&gameToken='+cookie('NMGameToken');}</script>";

    static void register(GameServer server) {
        server.url("couponUrl", "/coupon");
        // The game's web-view settings, which lock the view configuration's setters.
        server.url("strokeColor", "#0099FF");
        server.route("/coupon", request -> page("Coupon", "<form onsubmit=\"use();return false\"><input id=code><button>Use</button></form><p id=result></p>"
                + "<script>function use(){var x=new XMLHttpRequest();x.open('GET','/coupon/use?code='+encodeURIComponent(code.value)+'&'+player());"
                + "x.onload=function(){var a=JSON.parse(x.responseText);result.textContent=a.reward||a.errorMessage;"
                + "if(a.reward)location.href='nm'+cookie('NMGameCode')+'://nmwebview/reward';};x.send();}</script>"));
        server.route("/coupon/use", request -> useCoupon(server, request));

        server.url("consultUrl", "/consult");
        server.route("/consult", request -> page("Customer support", "<h1>" + escape(request.param("urlparam")) + "</h1><p>"
                + escape(request.param("pinId")) + " " + escape(request.param("channelUserId")) + "</p>"
                + "<button onclick=\"ZalvovanS.uploadImage(location.origin+'/upload','attached')\">Attach an image</button><p id=attachment></p>"
                + "<script>function attached(code,answer){attachment.textContent=code=='0'?JSON.parse(answer).fileName:answer;}</script>"));
        server.route("/upload", WebKitRoutes::upload);

        server.url("customShopUrl", "/customshop");
        server.route("/customshop/", request -> shop(server, request));

        server.url("cafeUrl", "/cafe");
        server.route("/cafe/gateway/login", request -> page("Cafe", "<h1 id=cafe></h1><script>cafe.textContent='Cafe '+cookie('cafeId');</script>"
                + "<button onclick=\"ZalvovanS.uploadImage(location.origin+'/upload','attached')\">Post an image</button><p id=post></p>"
                + "<script>function attached(code,answer){post.textContent=answer;}</script>"));
    }

    /** Issues a coupon of the game that gives the reward. */
    public static synchronized void issueCoupon(String gameCode, String code, String reward) {
        if (!coupons.containsKey(gameCode))
            coupons.put(gameCode, new HashMap<String, String>());
        coupons.get(gameCode).put(code, reward);
    }

    public static synchronized void clear() {
        coupons.clear();
        usedCoupons.clear();
        uploads.clear();
        products.clear();
        seenProducts.clear();
    }

    private static synchronized GameServer.Response useCoupon(GameServer server, GameServer.Request request) throws Exception {
        GameServer.Player player = server.signedIn(request);
        if (player == null)
            return GameServer.error(401, 401, "Not signed in");
        Map<String, String> game = coupons.get(player.gameCode);
        String reward = game == null ? null : game.get(request.param("code"));
        if (reward == null)
            return GameServer.error(404, 5001, "No such coupon");
        if (!usedCoupons.add(player.playerId + "/" + request.param("code")))
            return GameServer.error(409, 5002, "Coupon already used");
        return GameServer.ok(new JSONObject().put("reward", reward));
    }

    /** Adds a product to the game's shop. */
    public static synchronized void addShopProduct(String gameCode, String productCode) {
        if (!products.containsKey(gameCode))
            products.put(gameCode, new ArrayList<String>());
        products.get(gameCode).add(productCode);
    }

    /** GET /customshop/{gameCode}?playerId=..: the page; GET .../badge and POST .../badge/read: the badge. */
    private static synchronized GameServer.Response shop(GameServer server, GameServer.Request request) throws Exception {
        String[] parts = request.path.split("/");
        List<String> shop = products.containsKey(parts[2]) ? products.get(parts[2]) : new ArrayList<String>();
        if (parts.length == 3) {
            StringBuilder items = new StringBuilder();
            for (String product : shop)
                items.append("<li><a href=\"customshop://click?personId=").append(escape(request.param("playerId"))).append("&productCode=")
                        .append(escape(product)).append("&patternCode=P1&campaignId=C1\">").append(escape(product)).append("</a> <span id=\"")
                        .append(escape(product)).append("\"></span></li>");
            return page("Shop", "<p>" + escape(request.param("nickName")) + "</p><ul>" + items + "</ul><p id=result></p><script>"
                    + "JSON.parse(sessionStorage.getItem('SkuList')||'[]').forEach(function(s){var e=document.getElementById(s.productCode);if(e)e.textContent=s.dispAmount;});"
                    + "function purchaseResult(code){result.textContent=code=='0'?'Bought':'Failed ('+code+')';}function savedItems(){}"
                    + "location.href='customshop://impress/shop?personId=" + escape(request.param("playerId")) + "&products='+encodeURIComponent('" + new JSONArray(shop) + "');</script>");
        }
        GameServer.Player player = server.signedIn(request);
        if (player == null || !"badge".equals(parts[3]))
            return GameServer.error(player == null ? 401 : 404, player == null ? 401 : 404, "No badge : " + request.path);
        String key = parts[2] + "/" + player.playerId;
        if (parts.length == 5)
            seenProducts.put(key, shop.size());
        return GameServer.ok(new JSONObject().put("count", shop.size() - (seenProducts.containsKey(key) ? seenProducts.get(key) : 0)));
    }

    /** Keeps the image that a page attached; answers its ID, name and size. */
    private static synchronized GameServer.Response upload(GameServer.Request request) throws Exception {
        JSONObject file = request.json();
        byte[] data = Base64.getDecoder().decode(file.getString("data"));
        uploads.add(data);
        return GameServer.ok(new JSONObject().put("fileId", uploads.size()).put("fileName", file.optString("fileName")).put("size", data.length));
    }

    /** An HTML page with the player script. */
    static GameServer.Response page(String title, String body) {
        return new GameServer.Response(200, "text/html; charset=utf-8",
                "<html><head><title>" + title + "</title>" + PLAYER_SCRIPT + "</head><body>" + body + "</body></html>");
    }
}
