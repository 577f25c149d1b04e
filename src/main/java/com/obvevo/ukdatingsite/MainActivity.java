/*
 * Shows a sign-in form until a username is saved, and the tabbed main screen after that. Sign-in
 * chains two requests: the chat service issues a user token for the username and password, then
 * the app's API exchanges that token for the app token. Nothing is saved unless both requests
 * pass. showMain then starts WSService and opens the conversations tab.
 */
package com.obvevo.ukdatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;

public class MainActivity extends ActionBarActivity {
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The saved username alone decides which screen shows. It is written only after a complete
        // sign-in, so a failed attempt brings the form back on the next launch.
        if (mSharedPreferences.getString("username", null) == null) {
            showSignIn();
        } else {
            showMain();
        }
    }

    private void showSignIn() {
        setContentView(R.layout.activity_sign_in);
        final EditText usernameEditText = (EditText) findViewById(R.id.editTextUsername);
        final EditText passwordEditText = (EditText) findViewById(R.id.editTextPassword);
        findViewById(R.id.buttonSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is trimmed, but the password is sent exactly as typed.
                signIn(usernameEditText.getText().toString().trim(), passwordEditText.getText().toString());
            }
        });
        ((AnalyticsApplication) getApplication()).sendAnalytics("/signin");
    }

    /** Gets the chat token, then the app token with it; stores both once the server accepts them. */
    private void signIn(final String username, String password) {
        // If either field is empty, this stops with a toast and no request is made.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.sign_in_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Any failure in either step shows the same sign_in_failed toast and saves nothing.
        APIHelper.post(this, SimpleConstants.MELON_API_GET_USER_TOKEN, "username", username,
                        "password", password, "namespace", SimpleConstants.MELON_NAMESPACE)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (!APIHelper.isOk(e, result)) {
                            Toast.makeText(MainActivity.this, R.string.sign_in_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Kept final so the inner callback can use it after the first request has
                        // ended.
                        final String userToken = result.get("user_token").getAsString();
                        APIHelper.post(MainActivity.this, SimpleConstants.SIMPLE_API_MELON_SIGNIN,
                                        "username", username, "user_token", userToken)
                                .asJsonObject()
                                .setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {
                                        if (!APIHelper.isOk(e, result)) {
                                            Toast.makeText(MainActivity.this, R.string.sign_in_failed, Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // The chat token goes to the database because MelonClient
                                        // reads "user_token" from there to authenticate when its
                                        // link opens.
                                        new DatabaseHelper(MainActivity.this).setConfig("user_token", userToken);
                                        // commit writes synchronously, so the username and
                                        // "simple_token", which APIHelper.send reads, are stored
                                        // before showMain runs.
                                        mSharedPreferences.edit()
                                                .putString("username", username)
                                                .putString("simple_token", result.get("simple_token").getAsString())
                                                .commit();
                                        showMain();
                                    }
                                });
                    }
                });
    }

    private void showMain() {
        setContentView(R.layout.activity_main);
        // Started every time the main screen is built, including right after sign-in, once the
        // chat token is saved.
        startService(new Intent(this, WSService.class));

        View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the fragment by the clicked button's id. The profile and settings buttons
                // map to their fragments; every other id, here the conversations button, opens the
                // conversation list.
                Fragment fragment = v.getId() == R.id.buttonProfile ? new ShowProfileFragment()
                        : v.getId() == R.id.buttonSettings ? new SettingsFragment() : new ConversationsFragment();
                // replace drops the previous tab's fragment, so the container holds one tab at a
                // time.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            }
        };
        findViewById(R.id.buttonProfile).setOnClickListener(tabListener);
        findViewById(R.id.buttonConversations).setOnClickListener(tabListener);
        findViewById(R.id.buttonSettings).setOnClickListener(tabListener);
        // Simulates a click on the conversations button to make that tab the default.
        tabListener.onClick(findViewById(R.id.buttonConversations));

        ((AnalyticsApplication) getApplication()).sendAnalytics("/main");
    }
}
