/*
 * Shows another member's profile, named by the "username" intent extra, and lets the viewer
 * enlarge the photo, send a message, report the member or favorite them. APIHelper fills the image
 * and text views. The photo and message buttons are wired only when a non-empty username arrives.
 * The favorite pair is handled afterwards in either case: APIHelper.isFavorited receives both
 * buttons, and each button hides itself on tap before asking APIHelper to add or delete with the
 * stored token. The report button reuses SendFeedbackActivity.
 */
package com.obvevo.ukdatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ShowProfileActivity extends ActionBarActivity {
    private SharedPreferences mSharedPreferences;
    String username;
    Button addToFavoritesButton;
    Button deleteFromFavoritesButton;
    Button reportUserButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        
        // Initiate
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        TextView usernameTextView = (TextView) findViewById(R.id.textViewUsername);
        TextView bioTextView = (TextView) findViewById(R.id.textViewBio);
        TextView descriptionTextView = (TextView) findViewById(R.id.textViewDescription);
        Button bigPictureButton = (Button) findViewById(R.id.buttonBigPicture);
        Button sendMessageButton = (Button) findViewById(R.id.buttonSendMessage);
        addToFavoritesButton = (Button) findViewById(R.id.buttonAddToFavorites);
        deleteFromFavoritesButton = (Button) findViewById(R.id.buttonDeleteFromFavorites);
        reportUserButton = (Button) findViewById(R.id.buttonReportUser);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Extras is null when the activity was started without any. In that case username stays
        // null and the profile views are left unfilled.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            username = extras.getString("username");
            if (!TextUtils.isEmpty(username)) {
                APIHelper.showProfile(this, username, imageView, usernameTextView, bioTextView, descriptionTextView);
                
                ((AnalyticsApplication) getApplication()).sendAnalytics("/profile_show/" + username);
                
                bigPictureButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShowProfileActivity.this, PhotoViewActivity.class);
                        // The full-size photo URL is the profile image base plus the username and
                        // ".jpg". For example, "alice" gives ".../images/profile/alice.jpg".
                        intent.putExtra("image_url", SimpleConstants.SIMPLE_IMAGE_PROFILE_URL + username + ".jpg");
                        startActivity(intent);
                    }
                });

                sendMessageButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        
                        Intent intent = new Intent(ShowProfileActivity.this, ConversationActivity.class);
                        // The other party is passed under the "talking_to" key.
                        intent.putExtra("talking_to", username);
                        startActivity(intent);
                    }
                });
            }
        }
        
        // Favoriye eklememis mi?
        final String token = mSharedPreferences.getString("simple_token", "");
        // The token defaults to an empty string when "simple_token" is not stored, for example
        // after logout has cleared the preferences. It is final so the click listeners below can
        // capture it.
        APIHelper.isFavorited(this, token, username, addToFavoritesButton, deleteFromFavoritesButton);
        
        addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                
                // Hiding the tapped button at once keeps a second tap from firing another request
                // while this one runs. Both buttons go to APIHelper along with the token and
                // username.
                addToFavoritesButton.setVisibility(View.GONE);
                APIHelper.addToFavorites(ShowProfileActivity.this, token, username, addToFavoritesButton, deleteFromFavoritesButton);
            }
        });
        
        deleteFromFavoritesButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                
                deleteFromFavoritesButton.setVisibility(View.GONE);
                APIHelper.deleteFromFavorites(ShowProfileActivity.this, token, username, addToFavoritesButton, deleteFromFavoritesButton);
            }
        });
        
        reportUserButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                
                Intent intent = new Intent(ShowProfileActivity.this, SendFeedbackActivity.class);
                // The reported username is passed as the "text" extra.
                intent.putExtra("text", username);
                startActivity(intent);
            }
        });
    }
}
