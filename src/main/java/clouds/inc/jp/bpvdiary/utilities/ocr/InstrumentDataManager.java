/*
 * Loads the instrument groups from a JSON text asset and finds the one matching the saved camera
 * OCR setting. getInstrumentListFromAssets reads the asset into one string, getList parses its
 * "list" array into InstrumentGroupData objects, and getCurrentSettingData compares each group id
 * with the stored one. The asset is read and parsed again on every call; nothing is cached.
 */
package clouds.inc.jp.bpvdiary.utilities.ocr;

import android.content.Context;

import clouds.inc.jp.bpvdiary.models.InstrumentGroupData;
import clouds.inc.jp.bpvdiary.utilities.GeneralManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InstrumentDataManager {

    /**
     * A row missing any of id, name, items, image or boundingBox is skipped with a stack trace
     * while the others still load. If the whole text fails to parse, an empty string from a failed
     * read included, an empty list is returned, not null.
     */
    public static List<InstrumentGroupData> getList(Context context) {
        final String json = getInstrumentListFromAssets(context);
        List<InstrumentGroupData> list = new ArrayList<>();
        InstrumentGroupData data;
        JSONArray arr_list_json = null;

        try {
            JSONObject data_json = new JSONObject(json);
            arr_list_json = data_json.getJSONArray("list");
            int length = arr_list_json.length();
            for (int i = 0; i < length; i++) {
                data = new InstrumentGroupData();
                try {
                    JSONObject json_row = arr_list_json.getJSONObject(i);

                    data.setGroupId(json_row.getString("id"));
                    data.setGroupName(json_row.getString("name"));
                    data.setGroupItems(json_row.getString("items"));
                    data.setImageResource(json_row.getString("image"));
                    JSONObject bounding_box = json_row.getJSONObject("boundingBox");
                    data.setBoundingBox(bounding_box);

                    list.add(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns null when the context is null, no setting is stored or no id matches; groups with a
     * null id are passed over.
     */
    public static InstrumentGroupData getCurrentSettingData(Context context) {
        if(context == null) return null;

        String current_group_id = GeneralManager.getCameraOcrSetting(context);

        if(current_group_id == null) return null;

        List<InstrumentGroupData> list = InstrumentDataManager.getList(context);

        for(InstrumentGroupData data : list){

            if(data.getGroupId() != null && data.getGroupId().equals(current_group_id)){
                return data;
            }
        }

        return null;
    }

    /**
     * readLine strips line breaks, so the lines are joined with no separators, which the JSON
     * parser accepts. On an IOException the text read so far is returned, possibly empty.
     */
    private static String getInstrumentListFromAssets(Context context) {
        StringBuilder data = new StringBuilder();
        try {
            try (InputStream is = context.getAssets().open("camera_setting_list.txt")) {
                //1. InputStream --> InputStreamReader と変換
                //2. InputStreamReader --> BufferedReader と変換
                try (InputStreamReader isReader = new InputStreamReader(is);
                     BufferedReader br = new BufferedReader(isReader)) {
                    //3. BufferedReader --> StringBuilder と変換
                    String str;

                    while ((str = br.readLine()) != null) {
                        data.append(str);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data.toString();
    }
}
