/*
 * Part of the stand-in server: the blood-pressure records, one per user and day.
 * POST patient_vital stores the posted day (a later POST of the same record_date replaces it),
 * each reading stamped with recorded_at;
 * GET patient_vital/search/{from}/{to} answers that user's days in the range (dates yyyy-MM-dd).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class VitalApi implements Api {

    private static final String CREATE = "patient_vital";
    private static final String SEARCH = "patient_vital/search/";

    /** The stored days per account id, by record_date. */
    public final Map<Integer, TreeMap<String, JsonObject>> days = new ConcurrentHashMap<>();
    private int mNextId = 1;

    @Override
    public synchronized boolean handle(Call call, Store store) throws IOException {
        boolean create = call.path.equals(CREATE) && call.method.equals("POST");
        boolean search = call.path.startsWith(SEARCH) && call.method.equals("GET");
        if (!create && !search) {
            return false;
        }
        Account account = store.accountForToken(call.token());
        if (account == null) {
            call.error(401, "unauthorized");
            return true;
        }
        TreeMap<String, JsonObject> mine = days.computeIfAbsent(account.id, id -> new TreeMap<>());
        if (create) {
            JsonObject body = call.json();
            String date = body.get("record_date").getAsString();
            JsonObject old = mine.get(date);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String now = format.format(new Date());
            // Each posted reading is stamped with the time the server recorded it.
            for (JsonElement entry : body.getAsJsonObject("record_data").getAsJsonArray("blood_pressures")) {
                entry.getAsJsonObject().addProperty("recorded_at", now);
            }
            JsonObject day = new JsonObject();
            day.addProperty("id", old == null ? mNextId++ : old.get("id").getAsInt());
            day.addProperty("record_date", date);
            day.add("record_data", body.get("record_data"));
            day.addProperty("created_at", old == null ? now : old.get("created_at").getAsString());
            day.addProperty("updated_at", now);
            mine.put(date, day);
            call.send(200, day);
        } else {
            String[] range = call.path.substring(SEARCH.length()).split("/");
            JsonArray answer = new JsonArray();
            for (JsonObject day : mine.subMap(range[0], true, range[1], true).values()) {
                answer.add(day);
            }
            call.send(200, answer);
        }
        return true;
    }
}
