/*
 * Lists the user's conversations from the local database and opens ConversationActivity for the
 * tapped row, with its partner in the "talking_to" extra. When no "username" is stored, the view
 * is returned empty and no adapter is created; updateUI checks for that case before refreshing.
 * While resumed, every MELON_MESSAGE_TO_CLIENT broadcast reloads the whole list from the database.
 */
package com.obvevo.ukdatingsite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

public class ConversationsFragment extends Fragment {
    private List<Conversation> conversationList;
    private ConversationArrayAdapter convArrayAdapter;
    private DatabaseHelper dh;
    private String our_username;
    private View view;
    private SharedPreferences mSharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_conversations, container, false);
        dh = new DatabaseHelper(getActivity());
        our_username = mSharedPreferences.getString("username", null);
        // Returning here leaves convArrayAdapter null, which makes updateUI do nothing for this
        // fragment.
        if (our_username == null) {
            return view;
        }

        ListView listView = (ListView) view.findViewById(R.id.listView);

        conversationList = dh.getConversations();
        convArrayAdapter = new ConversationArrayAdapter(getActivity(), conversationList);
        listView.setAdapter(convArrayAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // conversationList holds the latest database result, in the same order as the
                // adapter's rows after updateListData.
                String username = conversationList.get(position).talking_with;
                Intent i = new Intent(getActivity(), ConversationActivity.class);
                i.putExtra("talking_to", username);
                startActivity(i);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list refreshes before the receiver is registered, so changes made while paused are
        // picked up.
        updateUI();

        IntentFilter filter = new IntentFilter(SimpleConstants.MELON_MESSAGE_TO_CLIENT);
        // Registered in onResume and unregistered in onPause, so broadcasts arrive only while the
        // fragment is visible.
        getActivity().registerReceiver(onNotice, filter, SimpleConstants.MESSAGE_PERMISSION, null);
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(onNotice);
        super.onPause();
    }

    public void updateUI() {
        Log.d("updateUI", our_username + "-" + convArrayAdapter);
        if (our_username == null || convArrayAdapter == null) return;
        updateListData();
    }

    /**
     * clear empties the adapter's own backing list, the first list passed to its constructor. The
     * new query result is then copied into it row by row. With 3 old rows and 5 new ones, the
     * adapter ends up holding exactly the 5 new ones.
     */
    public void updateListData() {
        Log.d("CONVERSATIONSFRAGMENT", "update list data");
        convArrayAdapter.clear();
        conversationList = dh.getConversations();
        convArrayAdapter.myAddAll(conversationList);
        convArrayAdapter.notifyDataSetChanged();
    }

    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's content is ignored; any message leads to a full reload.
            ConversationsFragment.this.updateUI();
        }
    };
    public final Handler handler = new Handler();
}
