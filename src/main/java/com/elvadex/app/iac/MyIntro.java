package com.elvadex.app.iac;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro;

/**
 * Intro slides; skip and done both lead to SelectProfileActivity.
 */
public class MyIntro extends AppIntro {
    Intent i;
    SharedPreferences prefs;
    @Override
    public void init(Bundle savedInstanceState) {

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        try{
        // A missing "firstTime" defaults to "", so the intro shows. finish() does not stop init,
        // so the slides below are still added before the activity closes.
        if(prefs.getString("firstTime","").equals("no")){
            i = new Intent(MyIntro.this,SelectProfileActivity.class);
            startActivity(i);
            finish();
         }
        }catch(NullPointerException e){}
        // Slides appear in the order they are added.
        addSlide(MyIntroSlides.newInstance(R.layout.intro_slide1));
        addSlide(MyIntroSlides.newInstance(R.layout.intro_slide2));
        addSlide(MyIntroSlides.newInstance(R.layout.intro_slide3));
        addSlide(MyIntroSlides.newInstance(R.layout.intro_slide4));
        addSlide(MyIntroSlides.newInstance(R.layout.intro_slide5));

         //Set the color of the bottom bar
        // Colour code to pass-#AARRGGBB
         setBarColor(Color.parseColor("#00ffffff"));

        //Set the color of the separator between content fragment and bottom bar
        // Colour code to pass-#RRGGBB
        setSeparatorColor(Color.parseColor("#2196F3"));

        //Set the 'SKIP' button color
        // In hexadecimal
        setColorSkipButton(Color.parseColor("#000000"));

        //Set the 'DONE' button color
        // In Hexadecimal
        setColorDoneText(Color.parseColor("#000000"));

        // Set the color of indication indicators
        setIndicatorColor(Color.parseColor("#F44336"), Color.parseColor("#F44336"));

        //set next button image
        Drawable draw = getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp);
        setImageNextButton(draw);

       //Show Skip button
        showSkipButton(true);

       //Show Done button
        showDoneButton(true);

        //Hide the statusbar
        showStatusBar(false);

        // Turn vibration on and set intensity
        setVibrate(true);
        setVibrateIntensity(30);

        // Change the animation of appIntro
        setFadeAnimation();
    }

    @Override
    public void onSkipPressed() {
        // finish() takes the intro off the back stack, so Back from profile selection does not
        // return here.
        i = new Intent(MyIntro.this,SelectProfileActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onNextPressed() {
    }

    @Override
    public void onDonePressed() {
        i = new Intent(MyIntro.this,SelectProfileActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onSlideChanged() {

    }

}
