/*
 * Stand-in servers for the hosts this app talks to, which can't be had here: the app's API server
 * (api.example:7978) and the push server (sandbox.push.example, REST and MQTT). Not the real
 * servers: small working replacements that keep their state in memory. The hosts setting in
 * /etc/hosts points both names at 127.0.0.1. Started by the tests (com.lorredex.StandIns) and
 * by the README's commands; prints READY once every server listens. A live feeling the app
 * publishes (event matchUserFeedback {mId, min, cFeel, pFeel}, subject its installation) is counted
 * by the API server for the installation's user, and the match's counts go to every watcher (event
 * matchFeedbackStats {mId, disable, feels: [angry, poker, happy]}, subject the match id).
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class StandIns {

    public static void main(String[] args) throws Exception {
        stubs.api.ApiServer api = stubs.api.ApiServer.start();
        stubs.push.PushServer.start();
        stubs.push.PushServer.addEventListener((event, subject, data) -> {
            if (event.equals("matchUserFeedback")) {
                int matchId = data.get("mId").getAsInt();
                JsonArray feels = new JsonArray();
                for (int count : api.recordFeedback(matchId, stubs.push.PushServer.userOf(subject), data.get("cFeel").getAsInt()))
                    feels.add(count);
                JsonObject stats = new JsonObject();
                stats.addProperty("mId", matchId);
                stats.addProperty("disable", false);
                stats.add("feels", feels);
                stubs.push.PushServer.publishEvent("matchFeedbackStats", String.valueOf(matchId), stats);
            }
        });
        System.out.println("READY");
        Thread.currentThread().join();
    }
}
