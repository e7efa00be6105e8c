/*
 * Hosts LoginFragment for tests and sets loggedIn to true once the fragment reports a successful
 * login through its callback interface.
 */
package clouds.inc.jp.bpvdiary.fragments.top;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Test-only host of LoginFragment, standing where MainActivity hosts it.
 */
public class LoginHostActivity extends AppCompatActivity implements LoginFragment.LoginFragmentInterface {

    public boolean loggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // commitNow adds the fragment synchronously, so its views exist as soon as setupActivity
        // returns.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, LoginFragment.newInstance()).commitNow();
    }

    @Override
    public void onLoginSuccess() {
        loggedIn = true;
    }
}
