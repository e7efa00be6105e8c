/*
 * Part of the stand-in server: GET version, the app version that the server requires.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;

public class VersionApi implements Api {

    @Override
    public boolean handle(Call call, Store store) throws IOException {
        if (!call.path.equals("version")) {
            return false;
        }
        JsonObject android = new JsonObject();
        android.addProperty("required_version", store.requiredVersion);
        android.addProperty("update_url", store.updateUrl);
        android.addProperty("update_message", store.updateMessage);
        JsonObject answer = new JsonObject();
        answer.add("android", android);
        call.send(200, answer);
        return true;
    }
}
