/*
 * Binds three parallel lists of notification titles, descriptions and times to list rows, one row
 * per index. The superclass gets the title list, so the row count follows its size, and getView
 * reads the same index from the description and date lists, which must be at least as long. A
 * description of "No notifications" marks a placeholder row that shows a centred message instead
 * of data.
 */
package com.elvadex.app.iac;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class NotificationAdapter extends ArrayAdapter<String> {
    private final Activity context;
    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * activity that was passed in.
     */
    Typeface lobster = Typeface.createFromAsset(getContext().getAssets(),"fonts/LobsterRegular.ttf");
    Typeface flamenco = Typeface.createFromAsset(getContext().getAssets(),"fonts/FlamencoRegular.ttf");
    private final ArrayList<String> title, description, date;

    public NotificationAdapter(Activity context,
                        ArrayList<String> title, ArrayList<String> description, ArrayList<String> date) {
        super(context, R.layout.fragment_thoughts_list, title);
        this.context = context;
        this.title = title;
        this.description = description;
        this.date = date;
    }

    /**
     * Inflates a new row on every call and ignores the recycled view. For example, a description
     * of "No notifications" gives a title of "No notifications yet!" in Lobster, size 20, centred,
     * with description and time blanked.
     */
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.fragment_notification_list, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.notTitle);
        TextView txtDescription = (TextView) rowView.findViewById(R.id.notDes);
        TextView txtDate = (TextView) rowView.findViewById(R.id.notTime);
        if(description.get(position).equals("No notifications")){
            txtTitle.setTypeface(lobster);
            txtTitle.setText("No notifications yet!");
            txtTitle.setTextSize(20);
            txtTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            txtTitle.setGravity(Gravity.CENTER);
            txtDescription.setText("");
            txtDate.setText("");
        }else{
            txtTitle.setText(title.get(position));
            txtTitle.setTypeface(flamenco);
            txtDescription.setText(description.get(position));
            txtDate.setText(date.get(position));
            txtDate.setTypeface(flamenco);
        }

        return rowView;
    }

}
