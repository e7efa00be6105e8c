/*
 * Part of the stand-in server: GET medicine/search, a keyword search over a small list of made-up
 * medicines read from a data file (stubs/server/data/medicines.json from the project root, or the
 * file that -Dstandin.medicines names), and POST medicine_record, which keeps each user's medicine
 * list per day.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MedicineApi implements Api {

    /** The medicines that the search looks through. */
    public final List<JsonObject> medicines = new ArrayList<>();
    /** At most this many hits are sent; total_count still counts them all. */
    public int maxResults = 20;
    /** The users' medicine records, by account id and then by record_date. */
    public final Map<Integer, Map<String, JsonObject>> records = new ConcurrentHashMap<>();
    private int mNextRecordId = 1;

    public MedicineApi() {
        String path = System.getProperty("standin.medicines", "stubs/server/data/medicines.json");
        try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            for (JsonElement medicine : Call.GSON.fromJson(in, JsonArray.class)) {
                medicines.add(medicine.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new UncheckedIOException("medicine data file " + path, e);
        }
    }

    @Override
    public boolean handle(Call call, Store store) throws IOException {
        boolean search = call.path.equals("medicine/search") && call.method.equals("GET");
        boolean record = call.path.equals("medicine_record") && call.method.equals("POST");
        if (!search && !record) {
            return false;
        }
        Account account = store.accountForToken(call.token());
        if (account == null) {
            call.error(401, "invalid or expired token");
        } else if (search) {
            search(call);
        } else {
            record(call, account);
        }
        return true;
    }

    /** Matches the keyword, ignoring case, against pharm_name, pharm_read and common_name. */
    private void search(Call call) throws IOException {
        String keyword = call.param("keyword") == null ? "" : call.param("keyword");
        String key = keyword.toLowerCase(Locale.ROOT);
        JsonArray results = new JsonArray();
        int total = 0;
        for (JsonObject medicine : medicines) {
            for (String field : new String[]{"pharm_name", "pharm_read", "common_name"}) {
                if (medicine.get(field).getAsString().toLowerCase(Locale.ROOT).contains(key)) {
                    total++;
                    if (results.size() < maxResults) {
                        results.add(medicine);
                    }
                    break;
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("keyword", keyword);
        answer.addProperty("total_count", String.valueOf(total));
        answer.addProperty("result_count", String.valueOf(results.size()));
        answer.add("results", results);
        call.send(200, answer);
    }

    /** Stores the posted list as the user's record of its record_date, and logs each post. */
    private synchronized void record(Call call, Account account) throws IOException {
        JsonObject body = call.json();
        if (body == null || !body.has("record_date") || !body.has("record_data")) {
            call.error(400, "record_date and record_data are required");
            return;
        }
        String date = body.get("record_date").getAsString();
        String now = Instant.now().toString();
        Map<String, JsonObject> days = records.computeIfAbsent(account.id, id -> new ConcurrentHashMap<>());
        JsonObject record = days.get(date);
        if (record == null) {
            record = new JsonObject();
            record.addProperty("id", mNextRecordId++);
            record.addProperty("record_date", date);
            record.addProperty("created_at", now);
            record.add("record_logs", new JsonArray());
            days.put(date, record);
        }
        record.add("record_data", body.get("record_data"));
        record.addProperty("updated_at", now);
        JsonArray logs = record.getAsJsonArray("record_logs");
        JsonObject log = new JsonObject();
        log.addProperty("id", logs.size() + 1);
        log.add("device_sid", body.get("device_sid"));
        log.addProperty("record_date", date);
        log.add("recorded_at", body.get("recorded_at"));
        log.add("record_data", body.get("record_data"));
        log.addProperty("created_at", now);
        log.addProperty("updated_at", now);
        logs.add(log);
        call.send(200, record);
    }
}
