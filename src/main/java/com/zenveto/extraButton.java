package com.zenveto;

import android.content.Context;
import android.util.AttributeSet;

// Memory key of the extra panel: a keypad button whose label onPageSelected switches per script

public class extraButton extends MyButton {

    public extraButton(Context context, AttributeSet attrs) {
        // constructor for use when this class is called from xml layout
        super(context, attrs);
    }
}
