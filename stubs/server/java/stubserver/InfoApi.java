/*
 * Part of the stand-in server: the user's information-disclosure targets (GET/POST info,
 * DELETE info/{id}) and the user's notification settings (GET/PUT notification).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InfoApi implements Api {

    /** The disclosure targets that a user can subscribe to, by their 12-character code. */
    public final Map<String, String> targetsByCode = new ConcurrentHashMap<>();
    /** Each user's subscriptions ({"id","name","created","modified"}), by account id. */
    public final Map<Integer, JsonArray> subscriptions = new ConcurrentHashMap<>();
    /** Each user's notification settings ({"id","notify_type","notify_time","is_notify",...}), by account id. */
    public final Map<Integer, JsonArray> notifications = new ConcurrentHashMap<>();
    private int mNextId = 1;

    public InfoApi() {
        targetsByCode.put("SAK123CLI456", "Sakura Clinic");
        targetsByCode.put("MID789HOS012", "Midori Hospital");
    }

    @Override
    public synchronized boolean handle(Call call, Store store) throws IOException {
        boolean info = call.path.equals("info") || call.path.startsWith("info/");
        if (!info && !call.path.equals("notification")) {
            return false;
        }
        Account account = store.accountForToken(call.token());
        if (account == null) {
            call.error(401, "unauthorized");
            return true;
        }
        JsonArray list = (info ? subscriptions : notifications).computeIfAbsent(account.id, id -> new JsonArray());
        if (call.method.equals("GET")) {
            call.send(200, list);
        } else if (info && call.method.equals("POST")) {
            String name = call.param("code") == null ? null : targetsByCode.get(call.param("code"));
            if (name == null) {
                call.error(400, "unknown code");
                return true;
            }
            JsonObject target = record(new JsonObject());
            target.addProperty("name", name);
            list.add(target);
            call.send(200, target);
        } else if (info && call.method.equals("DELETE")) {
            String id = call.path.substring("info/".length());
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                    call.send(200, list.remove(i));
                    return true;
                }
            }
            call.error(404, "not found");
        } else if (!info && call.method.equals("PUT")) {
            // One setting; it replaces the user's setting of the same notify_type.
            JsonObject setting = record(call.json());
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAsJsonObject().get("notify_type").equals(setting.get("notify_type"))) {
                    list.remove(i);
                    break;
                }
            }
            list.add(setting);
            call.send(200, setting);
        } else {
            call.error(405, "method not allowed");
        }
        return true;
    }

    private JsonObject record(JsonObject object) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        object.addProperty("id", mNextId++);
        object.addProperty("created", now);
        object.addProperty("modified", now);
        return object;
    }
}
