/*
 * Shows the signed-in user's own profile. The username comes from the default preferences, and
 * APIHelper fills the image and text views. The views and username are kept in fields so onResume
 * can reload the same profile. The buttons open the full-size photo or ProfileUpdateActivity.
 */
package com.obvevo.ukdatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ShowProfileFragment extends Fragment{
    private SharedPreferences mSharedPreferences;
    Button updateButton;
    Button addToFavoritesButton;
    Button bigPictureButton;
    String username;
    View view;
    ImageView imageView;
    TextView usernameTextView;
    TextView bioTextView;
    TextView descriptionTextView;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_show_profile, container, false);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		// Initiate
        imageView = (ImageView) view.findViewById(R.id.imageView);
        usernameTextView = (TextView) view.findViewById(R.id.textViewUsername);
        bioTextView = (TextView) view.findViewById(R.id.textViewBio);
        descriptionTextView = (TextView) view.findViewById(R.id.textViewDescription);
        bigPictureButton = (Button) view.findViewById(R.id.buttonBigPicture);
        updateButton = (Button) view.findViewById(R.id.buttonUpdate);
        
        // An empty string means no user is stored, for example after logout. In that case the
        // first load is skipped, and analytics records "/profile_show/me/" with nothing after it.
        username = mSharedPreferences.getString("username", "");
        if (!TextUtils.isEmpty(username)) {
        	APIHelper.showProfile(getActivity(), username, imageView, usernameTextView, bioTextView, descriptionTextView);
        }
    
        ((AnalyticsApplication) getActivity().getApplication()).sendAnalytics("/profile_show/me/" + username);
        
        bigPictureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                // Same URL rule as the other profile screen: the base URL, then the username, then
                // ".jpg".
                intent.putExtra("image_url",SimpleConstants.SIMPLE_IMAGE_PROFILE_URL + username + ".jpg");
                startActivity(intent);
                
            }
        });
        
        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                Intent intent = new Intent(getActivity() , ProfileUpdateActivity.class);
                startActivity(intent);
            }
        });
        
		return view;
	    }
	
	@Override
    public void onResume() {

	    super.onResume();
	    // onResume runs after onCreateView on first display, and again each time the fragment
	    // returns to the foreground, such as after ProfileUpdateActivity closes. That way, edits
	    // made there show up here.
	    APIHelper.showProfile(getActivity(), username, imageView, usernameTextView, bioTextView, descriptionTextView);

    }
}
