/*
 * Feeds a ListView one row per entry of a JSON array, filling the name, comment and date text
 * views from the username, comment and date keys. A missing key shows as empty text.
 */
package com.talsarix.snagbag.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsarix.snagbag.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row per comment of a sizzle: user name, comment and date. It reads the very array it is
 * given, so comments appended to it show after notifyDataSetChanged.
 */
public class MessageAdapter extends BaseAdapter {

    private final Context context;
    private final JSONArray comments;

    public MessageAdapter(Context context, JSONArray comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the position is out of range or the entry is not a JSON object.
        return comments.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when the list has no recycled row to reuse; attachToRoot is false
            // because the ListView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.row_comment, parent, false);
        }
        JSONObject comment = comments.optJSONObject(position);
        ((TextView) convertView.findViewById(R.id.tvUserName)).setText(comment.optString("username"));
        ((TextView) convertView.findViewById(R.id.tvComment)).setText(comment.optString("comment"));
        ((TextView) convertView.findViewById(R.id.tvDate)).setText(comment.optString("date"));
        return convertView;
    }
}
