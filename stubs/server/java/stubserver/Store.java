/*
 * Part of the stand-in server: the data it holds in memory, and its settings.
 */
package stubserver;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class Store {

    /** The version answer's settings (the version endpoint). */
    public String requiredVersion = System.getProperty("standin.required_version", "1.1.3");
    public String updateUrl = System.getProperty("standin.update_url", "http://127.0.0.1/update");
    public String updateMessage = System.getProperty("standin.update_message", "A new version is out.");

    /** How long a login token lasts. */
    public long tokenLifetimeMillis = TimeUnit.DAYS.toMillis(30);

    public final Map<String, Account> accountsByEmail = new ConcurrentHashMap<>();
    private int mNextId = 1;

    public synchronized Account createAccount(String email, String password) {
        Account account = new Account();
        account.id = mNextId++;
        account.email = email;
        account.password = password;
        account.user.addProperty("id", account.id);
        account.user.addProperty("email", email);
        accountsByEmail.put(email, account);
        return account;
    }

    /** A confirmed account with a fresh token, as after registration and confirmation. */
    public Account createConfirmedAccount(String email, String password) {
        Account account = createAccount(email, password);
        account.confirmed = true;
        issueToken(account);
        return account;
    }

    public void issueToken(Account account) {
        account.token = UUID.randomUUID().toString();
        account.tokenExpiry = System.currentTimeMillis() + tokenLifetimeMillis;
    }

    /** The account whose token this is, or null for an unknown or expired token (answer 401). */
    public Account accountForToken(String token) {
        if (token == null) {
            return null;
        }
        for (Account account : accountsByEmail.values()) {
            if (token.equals(account.token)) {
                return account.tokenExpiry > System.currentTimeMillis() ? account : null;
            }
        }
        return null;
    }
}
