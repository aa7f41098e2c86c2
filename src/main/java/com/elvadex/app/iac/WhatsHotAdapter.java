/*
 * Fills each row of a list with a title, description, date and network-loaded image, taken by row
 * position from parallel lists and an array, and wires two actions per row. ArrayAdapter takes the
 * row count from title, so description, date, url and imagePath must be at least that long.
 * Explore opens the row's link in a viewer app, falling back to a fixed host when the link is
 * empty. Share sends a message built from the description as plain text to any app that accepts
 * it.
 */
package com.elvadex.app.iac;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class WhatsHotAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final ArrayList<String> title;
    private final ArrayList<String> description;
    private final ArrayList<String> date;
    private final ArrayList<String> url;
    private final String[] imagePath;
    /**
     * Field initializers run after the ArrayAdapter constructor, so getContext already returns the
     * passed activity here. The font is loaded once per adapter, not once per row.
     */
    Typeface flamenco = Typeface.createFromAsset(getContext().getAssets(),"fonts/FlamencoRegular.ttf");

    public WhatsHotAdapter(Activity context,
                      ArrayList<String> title, ArrayList<String> description, ArrayList<String> date, ArrayList<String> url, String[] image) {
        super(context, R.layout.my_text_view, title);

        this.context = context;
        this.title = title;
        this.description = description;
        this.date = date;
        this.url = url;
        this.imagePath = image;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call; the view argument is not used.
        View rowView = inflater.inflate(R.layout.my_text_view, null, true);


        ImageLoader mImageLoader;
        // The image loader comes from the shared MySingleton instance, so every row queues its
        // image on the same loader.
        mImageLoader = MySingleton.getInstance(getContext())
                .getImageLoader();

        TextView txtTitle = (TextView) rowView.findViewById(R.id.info_text);
        TextView txtDescription = (TextView) rowView.findViewById(R.id.info_text1);
        TextView txtDate = (TextView) rowView.findViewById(R.id.info_text2);
        NetworkImageView imageView = (NetworkImageView)rowView.findViewById(R.id.hotImage);
        TextView txtExplore = (TextView) rowView.findViewById(R.id.explore);
        TextView txtShare = (TextView) rowView.findViewById(R.id.share);

        txtTitle.setText(title.get(position));
        txtTitle.setTypeface(flamenco);
        txtDescription.setText(description.get(position));
        txtDate.setText(date.get(position));
        txtDate.setTypeface(flamenco);
        // The logo is shown while the image at imagePath[position] loads.
        imageView.setDefaultImageResId(R.drawable.logo);
        imageView.setAdjustViewBounds(true);
        imageView.setImageUrl(imagePath[position], mImageLoader);
        // position is final, so each listener reads the entries for the row it was attached to.
        txtExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String link;
                    if (url.get(position) != null && !url.get(position).equals("")){
                        link = url.get(position);
                    }
                    else {
                        link = "www.app-server.example";
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://"+ link));
                    context.startActivity(i);
                }catch (ActivityNotFoundException e){
                    // When no installed app can handle the view intent, the click is only logged.
                    Log.e("WhatsHot Adapter", "Activity not found exception" + e.getMessage());
                }
            }
        });
        txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text combines a fixed heading, this row's description and the store
                // link; title, date and image are not included.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Latest from IAC - \n\n  " + description.get(position) +
                        "\n\nDownload the IAC app now - https://play.google.com/store/apps/details?id=com.elvadex.app.iac");
                sendIntent.setType("text/plain");
                context.startActivity(sendIntent);
            }
        });
        return rowView;
    }
}
