/*
 * Part of the stand-in server: one user's account, login token and profile.
 */
package stubserver;

import com.google.gson.JsonObject;

public class Account {
    public int id;
    public String email;
    public String phoneNo;
    public String password;
    /** The four-digit confirmation code last sent for this account. */
    public String code;
    public boolean confirmed;
    public String token;
    /** When the token expires, in ms since the epoch. */
    public long tokenExpiry;
    /** The profile, as the app's UserInfo reads it. */
    public final JsonObject user = new JsonObject();
}
