/*
 * Backs the conversations list. Each row shows the partner's name, made bold with "(new message)"
 * when is_seen is "0", plus their small profile picture loaded by Ion. The launcher icon is shown
 * while the picture loads and if it fails. A new row is inflated on every getView call;
 * convertView is not reused. The adapter and its conversationList field share one list, so add and
 * clear through the adapter change what getView reads.
 */
package com.obvevo.ukdatingsite;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import java.util.List;

public class ConversationArrayAdapter extends ArrayAdapter {
    private final Context context;
    private final List<Conversation> conversationList;

    public ConversationArrayAdapter(Context context, List<Conversation> conversationList) {
        super(context, R.layout.list_conversation_item, conversationList);

        this.context = context;
        this.conversationList = conversationList;

    }

    public void myAddAll(List<Conversation> conversations) {
        // Each add goes through ArrayAdapter.add, which appends to the list given to the
        // constructor and, by default, notifies the list view.
        for (int i=0; i<conversations.size(); i++) add(conversations.get(i));
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Indexes conversationList directly, so pos matches the adapter's rows only while all
        // changes go through the adapter's own add and clear.
        Conversation conv = conversationList.get(pos);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_conversation_item, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.conv_with_user);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.conv_icon);
        // Any value other than "0" is shown as read.
        if (conv.is_seen.equals("0")) {
            textView.setText(conv.talking_with + "(new message)");
            textView.setTypeface(null, Typeface.BOLD);
        } else {
            textView.setText(conv.talking_with);
        }

        String icon_url = "https://images.example/apps/simple_uk/images/profile_50/"+conv.talking_with+".jpg";
        Ion.with(context)
                .load(icon_url)
                .withBitmap()
                .placeholder(R.drawable.ic_launcher)
                .error(R.drawable.ic_launcher)
                .intoImageView(imageView);

        return rowView;
    }
    
}
