/*
 * Text view for the equation line that shows its text in one of four bundled semibold fonts,
 * selected by a numeric script code. Each constructor loads the fonts, takes the code from index 1
 * of the Equation styleable when inflated from XML, maps it to a font and applies it through init.
 * setScript repeats the mapping whenever the code changes. Unlike Conversion, the fonts are loaded
 * inside the constructors, after the attribute read.
 */
package com.zenveto;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

// Text view that shows the equation in the typeface of the selected script

public class Equation extends AppCompatTextView {


    /**
     * Null until a constructor loads them; setScript and init rely on every constructor having
     * assigned them first.
     */
    Typeface latinTypeface;
    Typeface nkoTypeface;
    Typeface adlamTypeface;

    Typeface arabicTypeface;
    Typeface currentTypeface;
    // 1 = N'Ko, 2 = Adlam, 3 = Arabic, anything else = Latin
    Integer script = 0;


    /**
     * script is still 0 here, so a view built in code always starts in Latin.
     */
    public Equation(Context context) {
        super(context);

        latinTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidlatin_semibold.otf");
        nkoTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidnko_semibold.otf");
        adlamTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidadlam_semibold.otf");
        arabicTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidarabic_semibold.otf");

        if (script == 1) {
            currentTypeface = nkoTypeface;

        } else if (script == 2) {
            currentTypeface = adlamTypeface;
        } else if (script == 3) {
            currentTypeface = arabicTypeface;
        } else {
            currentTypeface = latinTypeface;
        }
        init();
    }

    /**
     * invalidate redraws with the new font and requestLayout remeasures, since glyph widths differ
     * between the fonts; both are skipped in the layout editor preview.
     */
    private void init() {
        if(!isInEditMode()){
            setTypeface(currentTypeface);
            invalidate();
            requestLayout();
        }
    }

    public int getScript() {
        return script;
    }

    /**
     * Any code other than 1, 2 or 3 falls back to Latin, e.g. setScript(5); a null argument throws
     * NullPointerException when unboxed.
     */
    public void setScript(Integer script){
        this.script = script;
        if (this.script == 1) {
            currentTypeface = nkoTypeface;
        } else if (this.script == 2) {
            currentTypeface = adlamTypeface;
        } else if (this.script == 3) {
            currentTypeface = arabicTypeface;
        } else {
            currentTypeface = latinTypeface;
        }

        setText(getText());

        init();
    }



    public Equation(Context context, AttributeSet attrs) {
        // constructor for use when this class is called from xml layout

        super(context, attrs);

        // Only index 1, the script code, is read; when the layout omits it, it defaults to 0,
        // which gives Latin.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Equation, 0, 0);
        try {
            script = a.getInteger(1, 0);

        } finally {
            // Recycling in finally returns the array even if reading fails, and it happens before
            // the fonts are loaded.
            a.recycle();
        }

        latinTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidlatin_semibold.otf");
        nkoTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidnko_semibold.otf");
        adlamTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidadlam_semibold.otf");
        arabicTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidarabic_semibold.otf");


        if (script == 1) {
            currentTypeface = nkoTypeface;
        } else if (script == 2) {
            currentTypeface = adlamTypeface;
        } else if (script == 3) {
            currentTypeface = arabicTypeface;
        } else {
            currentTypeface = latinTypeface;
        }

        init();
    }

    public Equation(Context context, AttributeSet attrs, int defStyle) {
        // constructor for use when this class is called from xml layout

        super(context, attrs, defStyle);

        // defStyle lets a theme style supply the script code when the XML does not.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Equation, defStyle, 0);
        try {
            script = a.getInteger(1, 0);
        } finally {
            a.recycle();
        }

        latinTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidlatin_semibold.otf");
        nkoTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidnko_semibold.otf");
        adlamTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidadlam_semibold.otf");
        arabicTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidarabic_semibold.otf");

        if (script == 1) {
            currentTypeface = nkoTypeface;
        } else if (script == 2) {
            currentTypeface = adlamTypeface;
        } else if (script == 3) {
            currentTypeface = arabicTypeface;
        } else {
            currentTypeface = latinTypeface;
        }

        init();
    }




}
