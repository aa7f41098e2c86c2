/*
 * Builds each row of the batch mates list from five parallel string lists that share one index:
 * name, tagline, photo URL and two badge codes. The name list is handed to ArrayAdapter, so its
 * size sets the row count, and the other lists must be at least as long. Each row loads its photo
 * through the Volley ImageLoader held by MySingleton and maps each badge code to a drawable.
 */
package com.elvadex.app.iac;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class MyClassListAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final ArrayList<String> name;
    private final ArrayList<String> tagline;
    private final ArrayList<String> image;
    private final ArrayList<String> repo;
    private final ArrayList<String> developer;

    public MyClassListAdapter(Activity context, ArrayList<String> name, ArrayList<String> tagline,
                              ArrayList<String> image, ArrayList<String> repo,
                              ArrayList<String> dev){
        super(context, R.layout.fragment_batchmates_list,name);
        this.context = context;
        this.name = name;
        this.tagline = tagline;
        this.image = image;
        this.repo = repo;
        this.developer = dev;
    }

    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call, and the recycled view passed in is not used.
        View rowView = inflater.inflate(R.layout.fragment_batchmates_list, null, true);
        ImageLoader mImageLoader = MySingleton.getInstance(this.getContext()).getImageLoader();

        TextView nameTxtView = (TextView) rowView.findViewById(R.id.nameClass);
        TextView taglineTxtView = (TextView) rowView.findViewById(R.id.taglineClass);
        CircularNetworkImageView imgView = (CircularNetworkImageView) rowView.findViewById(R.id.userImgClass);
        ImageView repoImageView = (ImageView) rowView.findViewById(R.id.repoBadgeClass);
        ImageView devImageView = (ImageView) rowView.findViewById(R.id.developerBadgeClass);

        nameTxtView.setText(name.get(position));
        taglineTxtView.setText(tagline.get(position));

        // The default image shows while the photo loads and the error image on failure, so a bad
        // URL still shows the user placeholder.
        imgView.setDefaultImageResId(R.drawable.user);
        imgView.setAdjustViewBounds(true);
        imgView.setErrorImageResId(R.drawable.user);
        imgView.setImageUrl(image.get(position),mImageLoader);
        // Badge codes are matched exactly and case-sensitively, so any other value, such as
        // Topper, shows the empty drawable.
        if(repo.get(position).equals("topper")){
            repoImageView.setImageResource(R.drawable.topper);
        }
        else if(repo.get(position).equals("good")){
            repoImageView.setImageResource(R.drawable.good);
        }
        else if(repo.get(position).equals("average")){
            repoImageView.setImageResource(R.drawable.average);
        }else{
            repoImageView.setImageResource(R.drawable.empty);
        }

        // The developer badge works the same way: seven codes each select an icon, and any other
        // value shows the empty drawable.
        if(developer.get(position).equals("php")){
            devImageView.setImageResource(R.drawable.devphp);
        }else if(developer.get(position).equals("java")){
            devImageView.setImageResource(R.drawable.devjava);
        }else if(developer.get(position).equals("android")){
            devImageView.setImageResource(R.drawable.devandroid);
        }else if(developer.get(position).equals("net")){
            devImageView.setImageResource(R.drawable.devdotnet);
        }else if(developer.get(position).equals("c")){
            devImageView.setImageResource(R.drawable.devc);
        }else if(developer.get(position).equals("cpp")){
            devImageView.setImageResource(R.drawable.devcpp);
        }else if(developer.get(position).equals("web")){
            devImageView.setImageResource(R.drawable.devweb);
        }else{
            devImageView.setImageResource(R.drawable.empty);
        }
       return rowView;
    }
}
