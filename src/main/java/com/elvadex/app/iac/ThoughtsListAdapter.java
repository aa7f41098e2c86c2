/*
 * Builds each row of a list of thoughts from three parallel lists, showing the quoted thought, its
 * author and its date in custom fonts. ArrayAdapter takes the row count from the thought list, so
 * author and date must hold at least as many entries. Two sentinel thought strings turn a row into
 * a centred message instead of a real entry.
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

public class ThoughtsListAdapter extends ArrayAdapter<String> {
    private final Activity context;

    private final ArrayList<String> thought;
    private final ArrayList<String> author;
    private final ArrayList<String> date;

    public ThoughtsListAdapter(Activity context,
                             ArrayList<String> thought, ArrayList<String> author, ArrayList<String> date) {
        super(context, R.layout.fragment_thoughts_list, thought);
        this.context = context;
        this.thought = thought;
        this.author = author;
        this.date = date;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row view is inflated on every call and the passed-in view is not reused, so no
        // earlier row's text or alignment carries over.
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.fragment_thoughts_list, null, true);
        Typeface flamenco = Typeface.createFromAsset(getContext().getAssets(),"fonts/FlamencoRegular.ttf");
        Typeface lobster = Typeface.createFromAsset(getContext().getAssets(),"fonts/LobsterRegular.ttf");
        TextView txtTitle = (TextView) rowView.findViewById(R.id.thought);
        txtTitle.setTextSize(20);
        txtTitle.setTypeface(flamenco);
        TextView txtAuthor = (TextView) rowView.findViewById(R.id.author);
        txtAuthor.setTypeface(lobster);
        TextView txtDate = (TextView) rowView.findViewById(R.id.time);
        txtDate.setTypeface(flamenco);

        // Matching is exact and case-sensitive. In these rows only the author view gets text, and
        // the title and date views keep whatever the layout gives them.
        if (thought.get(position).equals("No favourite thoughts yet!")) {
            txtAuthor.setText("No favourite thoughts yet!");
            txtAuthor.setTextSize(20);
            txtAuthor.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            txtAuthor.setGravity(Gravity.CENTER);
        }
        else if (thought.get(position).equals("No thoughts!")) {
            // The sentinel is "No thoughts!" but the message shown is the longer "No thoughts
            // yet!".
            txtAuthor.setText("No thoughts yet!");
            txtAuthor.setTextSize(20);
            txtAuthor.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            txtAuthor.setGravity(Gravity.CENTER);
        }

        else
        {
            // Wraps the thought in spaced quotes and prefixes the author with a dash: thought Keep
            // going by author A shows as  " Keep going "  and - A.
            txtTitle.setText(" \" " +thought.get(position)+" \" ");
            txtAuthor.setText("- " + author.get(position));
            txtAuthor.setGravity(Gravity.RIGHT);
            txtDate.setText(date.get(position));
        }


        return rowView;
    }
}
