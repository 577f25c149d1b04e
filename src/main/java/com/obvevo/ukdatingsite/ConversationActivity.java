/*
 * Shows one chat with the user named in the "talking_to" extra: their photo and name, a transcript
 * rebuilt from the local database, an input box and a banner ad. Sending wraps the text in JSON
 * with sender, recipient, message and namespace fields. It echoes the message into the transcript
 * and broadcasts "m|json" on MELON_MESSAGE_TO_SERVER. While resumed, a receiver on
 * MELON_MESSAGE_TO_CLIENT appends incoming "m|" messages from the current partner and marks the
 * conversation seen. Every append path writes into the single chatContent buffer and then pushes
 * it into chatTextView.
 */
package com.obvevo.ukdatingsite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.koushikdutta.ion.Ion;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends ActionBarActivity {
    private ImageView photoImageView;
    private TextView bioTextView;
    private TextView languagesTextView;
    ScrollView chatScrollView;
    private TextView talkingToTextView;
    EditText editMessage;
    private TextView chatTextView;
    ImageButton btnSendMessage;
    /**
     * The transcript buffer: every add method appends styled text here, and onResume clears it
     * before reloading.
     */
    private Editable chatContent;
    private String our_username;
    private DatabaseHelper mDH;
    String talkingTo;
    private SharedPreferences mSharedPreferences;
    String conversationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        getSupportActionBar().hide();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        photoImageView = (ImageView) findViewById(R.id.photoImageView);
        bioTextView = (TextView) findViewById(R.id.bioTextView);
        languagesTextView = (TextView) findViewById(R.id.languagesTextView);
        talkingToTextView = (TextView) findViewById(R.id.talkingtoTextView);

        chatScrollView = (ScrollView) findViewById(R.id.chatScrollView);
        chatTextView = (TextView) findViewById(R.id.chatTextOutput);

        if (chatContent != null) {
            chatTextView.setText(chatContent);
            chatScrollView.post(new Runnable() {
                @Override
                public void run() {
                    chatScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        } else {
            // Creates the empty buffer that the add methods append to, and that onResume later
            // clears.
            chatContent = new Editable.Factory().newEditable("");
        }

        mDH = new DatabaseHelper(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            talkingTo = extras.getString("talking_to");

            talkingToTextView.setText(talkingTo);
            // A missing username only shows a toast; the rest of the screen is still set up.
            our_username = mSharedPreferences.getString("username", null);
            if (our_username == null) {
                Toast.makeText(this, "No user connection found.", Toast.LENGTH_SHORT).show();
            }

            Log.d("SET CONV SEEN",talkingTo+" ");
            // Opening the chat marks the partner's conversation as seen in the database, which the
            // conversations list shows without the "(new message)" mark.
            mDH.setConversationSeen(talkingTo);

            bioTextView.setText("");
            languagesTextView.setText("");
            // Ion loads the partner's small profile picture in the background, keyed by username,
            // straight into the header image.
            Ion.with(this)
                    .load("https://images.example/apps/simple_uk/images/profile_50/" + talkingTo + ".jpg")
                    .withBitmap()
                    .intoImageView(photoImageView);

            photoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ConversationActivity.this, ShowProfileActivity.class);
                    i.putExtra("username", talkingTo);
                    startActivity(i);
                }
            });
        }

        editMessage = (EditText) findViewById(R.id.editMessage);
        btnSendMessage = (ImageButton) findViewById(R.id.btnSendMessage);
        btnSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = editMessage.getText().toString();

                // An empty message is dropped only when a partner is set.
                if (msg.isEmpty() && talkingTo != null) return;

                // Short keys are f for sender, t for recipient, m for text and ns for namespace;
                // the receiving side reads f and m back in addJsonMessageToChat.
                JSONObject json = new JSONObject();
                try {
                    json.put("f", our_username);
                    json.put("t", talkingTo);
                    json.put("m", msg);

                    json.put("ns", SimpleConstants.MELON_NAMESPACE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                msg = json.toString();
                // Passing true bypasses the sender filter in addJsonMessageToChat, so our own
                // message is shown even though f is not talkingTo.
                addJsonMessageToChat(true, msg);
                // The m| prefix is the message type that onNotice splits on, for example
                // m|{"f":"a","t":"b","m":"hi","ns":…}.
                String m = "m|" + msg;
                Intent intent = new Intent(SimpleConstants.MELON_MESSAGE_TO_SERVER)
                        .setPackage(getPackageName())
                        .putExtra("m", m);

                sendBroadcast(intent, SimpleConstants.MESSAGE_PERMISSION);

                editMessage.setText("");
                // Refocusing is posted so it runs after the UI has handled the cleared text.
                editMessage.post(new Runnable() {
                    @Override
                    public void run() {
                        editMessage.requestFocus();
                    }
                });
            }
        });
        editMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is visible only while the box has text, so clearing it after a
                // send hides the button again.
                if (editMessage.getText().toString().length() > 0) {
                    btnSendMessage.setVisibility(View.VISIBLE);
                } else {
                    btnSendMessage.setVisibility(View.GONE);
                }
            }
        });

        // The loop walks from the last element to the first: a list [c, b, a] is appended as a, b,
        // c.
        List<Message> messageList = mDH.getMessages(talkingTo);
        for (int i = messageList.size() - 1; i >= 0; i--) {
            Message m = messageList.get(i);
            addMessageToChat(m);
        }

        // The ad view goes in at index 0 of the layout and stays hidden until onAdLoaded makes it
        // visible, so a failed load leaves no empty gap.
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        // Create the adView.
        adView = new AdView(this);
        adView.setVisibility(View.GONE);
        linearLayout.addView(adView, 0);

        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("5A76E108CDF7EB59A4BA8418A0E7A0B3")
                .addTestDevice("8F4E34B7AB5E767C9EE2F8568FC0295E")
                .build();

        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("admob", "loaded");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int error_code) {
                Log.d("admob", "onAdFailedToLoad-" + error_code + "-");
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.d("admob", "opened");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Log.d("admob", "closed");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.d("admob", "left ap");
            }
        });

        ((AnalyticsApplication) getApplication()).sendAnalytics("/conversation/oncreate");
    }

    private LinearLayout linearLayout;
    private AdView adView;


    @Override
    protected void onResume() {
        super.onResume();
        // The ad view is created in onCreate and onResume runs after it, but the null check also
        // covers a null adView.
        if (adView!=null) {adView.resume();}

        IntentFilter filter = new IntentFilter(SimpleConstants.MELON_MESSAGE_TO_CLIENT);
        // The receiver is live only between onResume and onPause; the unregister in onPause must
        // stay paired with this call.
        registerReceiver(onNotice, filter, SimpleConstants.MESSAGE_PERMISSION, null);

        // onCreate has already appended the history. Clearing first keeps this reload from
        // doubling it and makes the transcript match the database's current contents.
        chatContent.clear();

        List<Message> messageList = mDH.getMessages(talkingTo);
        for (int i = messageList.size() - 1; i >= 0; i--) {
            Message m = messageList.get(i);
            addMessageToChat(m);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(onNotice);
        if (adView!=null) {adView.pause();}
    }

    @Override
    public void onDestroy() {
        if (adView!=null) {adView.destroy();}
        super.onDestroy();
    }

    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("localbroadcast-client", "onReceive called");

            String message_str = intent.getStringExtra("m");
            // The limit of 2 keeps pipes inside the payload: m|{"m":"a|b"} splits into "m" and
            // {"m":"a|b"}.
            String[] arr = message_str.split("\\|", 2);
            if (arr.length >= 2) {
                Log.d("WS2", "0:" + arr[0] + " 1:" + arr[1]);
                if (arr[0].equals("m")) {
                    addJsonMessageToChat(false, arr[1]);
                    // The message was shown while this chat is open, so the conversation is marked
                    // seen again.
                    mDH.setConversationSeen(talkingTo);
                }
            }
        }
    };

    /**
     * Parses one JSON message and decodes the HTML entities in f and m through
     * Html.fromHtml(...).toString(). It then appends the message as "<b>from:</b>text" and scrolls
     * to the bottom. Incoming messages from anyone other than talkingTo are skipped, and malformed
     * JSON or a missing key is only logged.
     */
    public void addJsonMessageToChat(boolean to_server, String jsontext) {
        try {
            JSONObject msg = new JSONObject(jsontext);
            String from = Html.fromHtml(msg.getString("f")).toString();
            // Our own sends come through with to_server true; received ones must come from the
            // open partner. For example, f = "bob" while talkingTo = "amy" is not shown.
            if (to_server || from.equals(talkingTo)) {
                String message = Html.fromHtml(msg.getString("m")).toString();
                chatContent.append(Html.fromHtml("<b>" + from + ":</b>" + message + "<br/>"));
                chatTextView.setText(chatContent);

                chatScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        chatScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        // Scrolling is posted so it runs after the new text is laid out; focus
                        // goes back to the input box.
                        editMessage.requestFocus();
                    }
                });
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Appends a stored Message without decoding it first, so from_user and text go into the HTML
     * string as they are in the database.
     */
    public void addMessageToChat(Message message) {
            chatContent.append(Html.fromHtml("<b>" + message.from_user + ":</b>" + message.text + "<br/>"));
            chatTextView.setText(chatContent);
            chatScrollView.post(new Runnable() {
                @Override
                public void run() {
                    chatScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
    }
}
