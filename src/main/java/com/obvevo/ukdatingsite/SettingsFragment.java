/*
 * Builds the settings screen and wires its three buttons. Logout wipes the stored preferences and
 * the cached profile photo, then returns to MainActivity. Feedback opens SendFeedbackActivity. The
 * chat button hands a URL to whatever app can view it.
 */
package com.obvevo.ukdatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.File;

public class SettingsFragment extends Fragment{
    private SharedPreferences mSharedPreferences;
    Button sendFeedbackButton;
    ImageButton openMelonChatButton;
    View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_settings, container, false);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		sendFeedbackButton = (Button) view.findViewById(R.id.buttonSendFeedback);
		openMelonChatButton = (ImageButton) view.findViewById(R.id.buttonOpenMelonChat);
                        
        Button logoutbutton = (Button) view.findViewById(R.id.button);
        logoutbutton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // commit() writes synchronously, so MainActivity starts with an empty store. clear()
            // drops every key, including the "username" and "simple_token" values the profile
            // screens read.
            mSharedPreferences.edit().clear().commit();
            String pic_file= getActivity().getApplicationInfo().dataDir+"/profile.jpg";
            File file = new File(pic_file);
            // delete() returns false when no photo was cached, and that result is ignored.
            file.delete();
            
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // CLEAR_TOP finishes any activities above an existing MainActivity in the task, so
            // Back cannot return to the logged-in screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getActivity().startActivity(intent);
            
            ((AnalyticsApplication) getActivity().getApplication()).sendAnalytics("/profile/logout");
        }
        	});
        
        sendFeedbackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SendFeedbackActivity.class);
                startActivity(intent);
            }
        });
        
        openMelonChatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = "." ;
                // If no app can handle the VIEW intent, startActivity throws. The catch only logs
                // it and leaves the screen as it is.
                try{

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch(Exception e){
                    Log.d("notfound", "not found activity for",e);
                }
            }
        });
        
		return view;
	    }
	
}
