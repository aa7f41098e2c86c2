/*
 * Stand-in for the MaterialRadio library's MaterialRadioButton, which no reachable registry
 * serves: a plain radio button that hands on to the framework's RadioButton.
 */
package net.soulwolf.widget.materialradio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class MaterialRadioButton extends RadioButton {

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
