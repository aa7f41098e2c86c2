package com.elvadex.app.iac;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MyIntroSlides extends Fragment {

    /*
    * One slide of the intro, showing the layout it was made with.*/

    private static final String ARG_LAYOUT_RES_ID = "layoutResId";

    public static MyIntroSlides newInstance(int layoutResId) {
        MyIntroSlides slide = new MyIntroSlides();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        slide.setArguments(args);
        return slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(ARG_LAYOUT_RES_ID), container, false);
    }
}
