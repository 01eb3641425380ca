/*
 * The game server stand-in's crash report routes: the reports that the crash reporter sends, kept
 * in order, and the privacy page that its consent dialog links to.
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrashRoutes {
    /** The crash reports received, in order. */
    public static final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());

    static void register(GameServer server) {
        server.url("crashReportUrl", "/crash/report");
        server.url("crashPrivacyUrl", "/crash/privacy");
        server.route("/crash/report", request -> {
            JSONArray received = request.json().optJSONArray("reports");
            if (received == null || received.length() == 0)
                return GameServer.error(400, 1000, "reports are empty");
            for (int i = 0; i < received.length(); i++) {
                JSONObject report = received.getJSONObject(i);
                if (report.optString("type").isEmpty() || report.optString("body").isEmpty())
                    return GameServer.error(400, 1001, "report " + i + " has no type or body");
            }
            for (int i = 0; i < received.length(); i++)
                reports.add(received.getJSONObject(i));
            return GameServer.ok(new JSONObject().put("received", received.length()));
        });
        server.route("/crash/privacy", request -> new GameServer.Response(200, "text/html",
                "<html><body><h1>Privacy policy</h1><p>Error reports hold the error, the device model and its OS version.</p></body></html>"));
    }
}
