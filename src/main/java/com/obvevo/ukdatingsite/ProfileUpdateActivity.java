/*
 * Lets the signed-in user edit their bio and description. The current profile loads into those
 * same fields. Save posts both values through APIHelper.send, which adds the token and closes the
 * screen once the server accepts them.
 */
package com.obvevo.ukdatingsite;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ProfileUpdateActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_update);

        final EditText bioEditText = (EditText) findViewById(R.id.editTextBio);
        final EditText descriptionEditText = (EditText) findViewById(R.id.editTextDescription);
        // The EditTexts are passed as TextViews, so the loaded bio and description land in them
        // ready to edit. The username is the one saved at sign-in, or empty if none.
        APIHelper.showProfile(this, PreferenceManager.getDefaultSharedPreferences(this).getString("username", ""),
                (ImageView) findViewById(R.id.imageView), (TextView) findViewById(R.id.textViewUsername),
                bioEditText, descriptionEditText);

        findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APIHelper.send(ProfileUpdateActivity.this, SimpleConstants.SIMPLE_API_PROFILE_UPDATE,
                        R.string.profile_saved, "bio", bioEditText.getText().toString(),
                        "description", descriptionEditText.getText().toString());
            }
        });

        ((AnalyticsApplication) getApplication()).sendAnalytics("/profile_update");
    }
}
