/*
 * Part of the stand-in server: accounts. POST register (email or phoneno, password) keeps the
 * account with a fresh four-digit code, printed here since no mail goes out; POST
 * user/confirmation_code (email) makes a new code; POST user/confirm (email, code) confirms the
 * account and logs it in; POST login (email or phoneno, password); GET and PUT user per token.
 * Accounts are kept in the Store under the email address or phone number they registered with.
 * GET user also answers recording_days, the number of the user's days in VitalApi that hold at
 * least one reading (all such days count), and recording_days_prize from it: 0 (none) for no day,
 * 1 (fair) below GOOD_DAYS, 2 (good) below EXCELLENT_DAYS, 3 (excellent) from there on.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

public class AccountApi implements Api {

    public static final int GOOD_DAYS = 7;
    public static final int EXCELLENT_DAYS = 14;

    private final SecureRandom mRandom = new SecureRandom();
    private final VitalApi mVitals;

    public AccountApi(VitalApi vitals) {
        mVitals = vitals;
    }

    @Override
    public boolean handle(Call call, Store store) throws IOException {
        switch (call.method + " " + call.path) {
            case "POST register":
                register(call, store);
                return true;
            case "POST user/confirmation_code":
                resendCode(call, store);
                return true;
            case "POST user/confirm":
                confirm(call, store);
                return true;
            case "POST login":
                login(call, store);
                return true;
            case "GET user":
            case "PUT user":
                user(call, store);
                return true;
            default:
                return false;
        }
    }

    private void register(Call call, Store store) throws IOException {
        String email = call.param("email");
        String phoneNo = call.param("phoneno");
        String identifier = email != null ? email : phoneNo;
        String password = call.param("password");
        if (identifier == null || identifier.isEmpty() || password == null || password.isEmpty()) {
            call.error(422, "An email address or phone number and a password are needed.");
            return;
        }
        Account account = store.accountsByEmail.get(identifier);
        if (account != null && account.confirmed) {
            call.error(422, "This account is already registered.");
            return;
        }
        account = store.createAccount(identifier, password);
        if (email == null) {
            account.email = null;
            account.phoneNo = phoneNo;
            account.user.remove("email");
            account.user.addProperty("phoneno", phoneNo);
        }
        newCode(account);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", account.id);
        answer.addProperty("registration_status", 0);
        answer.addProperty("email", account.email);
        answer.addProperty("phoneno", account.phoneNo);
        call.send(201, answer);
    }

    private void resendCode(Call call, Store store) throws IOException {
        Account account = unconfirmed(call, store);
        if (account != null) {
            newCode(account);
            call.send(200, "{}");
        }
    }

    private void confirm(Call call, Store store) throws IOException {
        Account account = unconfirmed(call, store);
        if (account == null) {
            return;
        }
        if (!account.code.equals(call.param("code"))) {
            call.error(422, "The confirmation code is not correct.");
            return;
        }
        account.confirmed = true;
        account.user.addProperty("registration_status", 1);
        sendLogin(call, store, account);
    }

    private void login(Call call, Store store) throws IOException {
        String identifier = call.param("email") != null ? call.param("email") : call.param("phoneno");
        Account account = identifier == null ? null : store.accountsByEmail.get(identifier);
        if (account == null || !account.password.equals(call.param("password"))) {
            call.error(422, "The account or the password is not correct.");
            return;
        }
        if (!account.confirmed) {
            call.error(422, "The account is not confirmed yet.");
            return;
        }
        sendLogin(call, store, account);
    }

    private void user(Call call, Store store) throws IOException {
        Account account = store.accountForToken(call.token());
        if (account == null) {
            call.error(401, "The access token is unknown or expired.");
            return;
        }
        if (call.method.equals("PUT")) {
            try {
                for (String name : new String[]{"name_family", "name_given", "birthday"}) {
                    if (call.param(name) != null) {
                        account.user.addProperty(name, call.param(name));
                    }
                }
                if (call.param("sex") != null) {
                    account.user.addProperty("sex", Integer.parseInt(call.param("sex")));
                }
                for (String name : new String[]{"height", "weight"}) {
                    if (call.param(name) != null) {
                        account.user.addProperty(name, Float.parseFloat(call.param(name)));
                    }
                }
            } catch (NumberFormatException e) {
                call.error(422, "Not a number: " + e.getMessage());
                return;
            }
            account.user.addProperty("modified", now());
        } else {
            int days = recordingDays(account);
            account.user.addProperty("recording_days", days);
            account.user.addProperty("recording_days_prize", days == 0 ? 0 : days < GOOD_DAYS ? 1 : days < EXCELLENT_DAYS ? 2 : 3);
        }
        call.send(200, account.user);
    }

    /** The account's stored days that hold at least one reading. */
    private int recordingDays(Account account) {
        int count = 0;
        synchronized (mVitals) {
            for (JsonObject day : mVitals.days.getOrDefault(account.id, new TreeMap<>()).values()) {
                JsonElement readings = day.getAsJsonObject("record_data").get("blood_pressures");
                if (readings != null && readings.getAsJsonArray().size() > 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The account that the form's "email" names (an email address or phone number), else answers 422. */
    private Account unconfirmed(Call call, Store store) throws IOException {
        String identifier = call.param("email");
        Account account = identifier == null ? null : store.accountsByEmail.get(identifier);
        if (account == null || account.confirmed) {
            call.error(422, "No account waits for confirmation under this address.");
            return null;
        }
        return account;
    }

    private void newCode(Account account) {
        account.code = String.format("%04d", mRandom.nextInt(10000));
        System.out.println("Stand-in server: confirmation code for " + (account.email != null ? account.email : account.phoneNo) + " is " + account.code);
    }

    private void sendLogin(Call call, Store store, Account account) throws IOException {
        store.issueToken(account);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", account.id);
        answer.addProperty("registration_status", 1);
        answer.addProperty("access_token", account.token);
        answer.addProperty("expires", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(account.tokenExpiry)));
        answer.addProperty("expires_in", (account.tokenExpiry - System.currentTimeMillis()) / 1000);
        answer.add("user", account.user);
        call.send(200, answer);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
