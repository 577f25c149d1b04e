/*
 * Keeps one WebSocket link to the chat server and bridges it to the rest of the app with
 * broadcasts. Outgoing text arrives as a MELON_MESSAGE_TO_SERVER broadcast, is stored if it parses
 * as a chat message, and is sent on the open link. Everything from the server is rebroadcast as
 * MELON_MESSAGE_TO_CLIENT, with chat messages stored first. Connection attempts back off over up
 * to four retries, counted in connection_retries, which the wrapper and its inner client share.
 */
package com.obvevo.ukdatingsite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class MelonClientWrapper {
    private Context mContext;
    private MelonClient mMelonClient;
    private DatabaseHelper mDatabaseHelper;
    /**
     * Counts failed attempts since the last open link. onOpen resets it, and so does
     * startConnection when it finds the link already open.
     */
    public int connection_retries = 0;

    public MelonClientWrapper(Context c) {
        mContext = c;
        try {
            mMelonClient = new MelonClient(new URI(SimpleConstants.MELON_WS_URL), new Draft_17());
        } catch (URISyntaxException e) {
            Log.d("MLN", "oncreate", e);
        }
        mDatabaseHelper = new DatabaseHelper(mContext);
        IntentFilter filter = new IntentFilter(SimpleConstants.MELON_MESSAGE_TO_SERVER);
        // Only senders holding MESSAGE_PERMISSION reach onNotice.
        mContext.registerReceiver(onNotice, filter, SimpleConstants.MESSAGE_PERMISSION, null);
    }

    /** Connects on its own thread, as connecting and its retries wait. */
    public void onStart() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                startConnection();
            }
        }).start();
    }

    public void startConnection() {
        if (mMelonClient.getConnection().isOpen()) {
            connection_retries = 0;
            return;
        }

        // While an attempt is still pending, this waits and checks again rather than starting a
        // second client.
        if (mMelonClient.getConnection().isConnecting()) {
            retryConnection();
            return;
        }
        try {
            // Each attempt builds a new client. connectBlocking holds this thread until the
            // handshake succeeds or fails.
            mMelonClient = new MelonClient(new URI(SimpleConstants.MELON_WS_URL), new Draft_17());
            mMelonClient.connectBlocking();
        } catch (InterruptedException e) {
            Log.d("MLN", "connect_blocking:", e);
        } catch (URISyntaxException e) {
            Log.d("MLN", "urisyntax:", e);
        }
    }

    private void retryConnection() {
        connection_retries++;
        // Waits in milliseconds for retries one to four: the first retry sleeps 3000 and the
        // fourth 30000. A fifth call only counts up, without sleeping or reconnecting, until the
        // count is reset.
        long[] waits = {3000L, 10000L, 20000L, 30000L};
        if (connection_retries <= waits.length) {
            SystemClock.sleep(waits[connection_retries - 1]);
            startConnection();
        }
    }

    /** Stores a message `m|{json}`; a message we send is seen, one that comes in is not. */
    private void storeMessage(String message, boolean to_server) {
        try {
            // substring(2) drops the "m|" prefix. For m|{"f":"u1","t":"u2","m":"hi"} arriving from
            // the server, this stores addMessage("u1", "hi", "u1", false). If we sent it, the text
            // is filed under "u2" as seen.
            JSONObject json = new JSONObject(message.substring(2));
            String from = json.getString("f");
            mDatabaseHelper.addMessage(from, json.getString("m"), to_server ? json.getString("t") : from, to_server);
        } catch (JSONException e) {
            Log.d("MLN", "not a message: " + message, e);
        }
    }

    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getStringExtra("m");
            storeMessage(s, true);
            // Sends only on an open link; otherwise it starts a connection attempt on a new
            // thread.
            if (mMelonClient.getConnection().isOpen()) {
                mMelonClient.send(s);
            } else {
                onStart();
            }
        }
    };

    public class MelonClient extends WebSocketClient {

        public MelonClient(URI serverUri, Draft draft) {
            super(serverUri, draft);
            CayirClientWrapper.useTls(this);
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            connection_retries = 0;
            // Authenticates only when sign-in has saved a chat token. The line is "melon_auth|",
            // then the namespace, "|" and the token.
            String user_token = mDatabaseHelper.getConfig("user_token");
            if (!TextUtils.isEmpty(user_token)) {
                send("melon_auth|" + SimpleConstants.MELON_NAMESPACE + "|" + user_token);
            }
        }

        @Override
        public void onMessage(String message) {
            // Only lines starting with "m|" are stored as chat; every line, chat or not, is still
            // rebroadcast.
            if (message.startsWith("m|")) {
                storeMessage(message, false);
            }
            Intent localIntent = new Intent(SimpleConstants.MELON_MESSAGE_TO_CLIENT);
            // setPackage keeps the broadcast inside this app, and the permission limits its
            // receivers further.
            localIntent.setPackage(mContext.getPackageName());
            localIntent.putExtra("m", message);
            mContext.sendBroadcast(localIntent, SimpleConstants.MESSAGE_PERMISSION);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // A close from either side, or an error below, starts the back-off in retryConnection.
            retryConnection();
        }

        @Override
        public void onError(Exception ex) {
            Log.d("MLN", "error", ex);
            retryConnection();
        }
    }
}
