/*
 * Keeps one WebSocket chat connection open and bridges it to app broadcasts. Outgoing text arrives
 * as a CAYIR_MESSAGE_TO_SERVER broadcast and is sent while the socket is open; otherwise a
 * connection attempt starts instead. Each incoming frame is rebroadcast as CAYIR_MESSAGE_TO_CLIENT
 * to this package only, under MESSAGE_PERMISSION. On open, the inner client sends the stored user
 * token and then enters a room. Close and error both call retryConnection, which waits longer on
 * each try before calling startConnection again; connection_retries is the shared counter, and
 * onOpen resets it.
 */
package com.obvevo.ukdatingsite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

public class CayirClientWrapper {
    private Context mContext;
    private CayirClient mCayirClient;
    private SharedPreferences mPreferences;
    private DatabaseHelper mDatabaseHelper;
    public int connection_retries = 0;
    /**
     * The cayir_ws_url system property overrides the built-in endpoint; its scheme decides whether
     * useTls switches on TLS.
     */
    public static final String WS_URL = System.getProperty("cayir_ws_url", "wss://anon1.chat.example:8083/chatsocket");
    public static final String CAYIR_MESSAGE_TO_SERVER = SimpleConstants.CAYIR_MESSAGE_TO_SERVER;
    public static final String CAYIR_MESSAGE_TO_CLIENT = SimpleConstants.CAYIR_MESSAGE_TO_CLIENT;

    public CayirClientWrapper(Context c) {
        mContext = c;
        try {
            // The client is only built here, not connected; startConnection reads its connection
            // state to decide what to do.
            mCayirClient = new CayirClient(new URI(WS_URL), new Draft_17());
        } catch (URISyntaxException e) {
            Log.d("CYR","oncreate", e);
        }
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mDatabaseHelper = new DatabaseHelper(mContext);
        IntentFilter filter = new IntentFilter(CAYIR_MESSAGE_TO_SERVER);
        // Only senders holding MESSAGE_PERMISSION can deliver to onNotice; the receiver is
        // registered on the passed Context.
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

    /**
     * Blocks until the handshake finishes or fails, so it must run off the UI thread, as onStart
     * does. If the socket is already open, only the counter is reset. If a handshake is still in
     * progress, it waits via retryConnection. Otherwise it builds a new client, because a
     * WebSocketClient is connected only once, and connectBlocking drives it.
     */
    public void startConnection() {
        if (mCayirClient.getConnection().isOpen()) {
            connection_retries = 0;
            return;
        }

        if (mCayirClient.getConnection().isConnecting()) {
            retryConnection();
            return;
        }
        try {
            mCayirClient = new CayirClient(new URI(WS_URL), new Draft_17());
            mCayirClient.connectBlocking();
        } catch (InterruptedException e) {
            Log.d("CYR", "connect_blocking:", e);
        } catch (URISyntaxException e) {
            Log.d("CYR", "urisyntax:", e);
        }
    }

    /**
     * The counter goes up before the checks, so the first call waits 3 s, the second 10 s, the
     * third 20 s and the fourth 30 s, each followed by startConnection. From the fifth call on,
     * nothing is scheduled until onOpen or an open socket resets the counter to 0.
     * SystemClock.sleep blocks whichever thread called this.
     */
    private void retryConnection() {
        Log.e("WS_CYR", "reconnect-anon-3-retry("+connection_retries);
        connection_retries++;

        if (connection_retries == 1) {
            SystemClock.sleep(3000L);
            Log.d("WS_CYR", "WS_CYR trying to connect:" + connection_retries);
            startConnection();
        }
        if (connection_retries == 2) {
            SystemClock.sleep(10000L);
            startConnection();
        }
        if (connection_retries == 3) {
            SystemClock.sleep(20000L);
            startConnection();
        }
        if (connection_retries == 4) {
            SystemClock.sleep(30000L);
            startConnection();
        }
    }


    /** A wss:// client speaks TLS through the library's SSL factory; a ws:// one stays plain. */
    static void useTls(WebSocketClient client) {
        // Only the exact lowercase scheme wss gets the SSL factory built on the platform's default
        // SSLContext. If that context can't be created, the error is only logged and the client
        // stays plain.
        if ("wss".equals(client.getURI().getScheme())) {
            try {
                client.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(SSLContext.getDefault()));
            } catch (NoSuchAlgorithmException e) {
                Log.d("CYR", "ssl", e);
            }
        }
    }

    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored even though the filter should only let this one through.
            if (intent.getAction().equals(CAYIR_MESSAGE_TO_SERVER)) {
                String s = intent.getStringExtra("m");
                Log.d("CYR-toserver", s);
                if (mCayirClient.getConnection().isOpen()) {
                    mCayirClient.send(s);
                } else {
                    // The text in s is not kept; only a new connection attempt starts, on a
                    // background thread.
                    onStart();
                }
            }
        }
    };

    /**
     * An inner (non-static) class, so its callbacks use the wrapper's context, preferences,
     * database helper and retry counter.
     */
    public class CayirClient extends WebSocketClient {

        public CayirClient(URI serverUri, Draft draft) {
            super(serverUri, draft);
            // TLS must be set in the constructor, before connect or connectBlocking opens the
            // socket.
            useTls(this);
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            Log.d("CYR", "OPENED");

            // The auth frame goes out before enter_room, and it is skipped when no user_token is
            // stored. Frames are pipe-separated, for example melon_auth|namespace|token.
            connection_retries = 0;
            String user_token = mDatabaseHelper.getConfig("user_token");
            if (!TextUtils.isEmpty(user_token)) {
                mCayirClient.send("melon_auth|" + SimpleConstants.MELON_NAMESPACE + "|" + user_token);
            }

            // The room saved in preferences wins, and SimpleConstants.CAYIR_ROOM is used when none
            // is stored.
            String cayir_room = mPreferences.getString("cayir_room", "");
            if (!TextUtils.isEmpty(cayir_room)) {
                mCayirClient.send("enter_room|" + cayir_room);
            } else {
                mCayirClient.send("enter_room|" + SimpleConstants.CAYIR_ROOM);
            }
        }

        @Override
        public void onMessage(String message) {
            Intent localIntent = new Intent(CAYIR_MESSAGE_TO_CLIENT);
            // setPackage limits delivery to this app's own receivers, and the permission argument
            // limits it further to holders of MESSAGE_PERMISSION.
            localIntent.setPackage(mContext.getPackageName());
            localIntent.putExtra("m", message);
            mContext.sendBroadcast(localIntent, SimpleConstants.MESSAGE_PERMISSION);
            Log.d("CYR", message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // A close from either side is treated as a failure and goes through the same back-off
            // as errors.
            retryConnection();
        }

        @Override
        public void onError(Exception ex) {
            Log.d("WS_CYR", "CATCH_user", ex);
            retryConnection();
        }
    }


}
