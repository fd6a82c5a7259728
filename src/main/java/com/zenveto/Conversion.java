/*
 * Text view that shows its text in one of four bundled semibold fonts, chosen by a numeric script
 * code. When it is inflated from XML, the constructors read the code and a mode value from the
 * Equation styleable and apply the matching font through init; setScript changes the font later.
 * CalcFrag finds these views by id and refreshes their text through MainActivity.displayVals.
 */
package com.zenveto;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

// Text view that shows its text in the typeface of the selected script

public class Conversion extends AppCompatTextView {


    /**
     * Field initializers run right after the superclass constructor returns, so every instance
     * loads all four fonts from assets before any constructor body chooses one.
     */
    Typeface latinTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidlatin_semibold.otf");
    Typeface nkoTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidnko_semibold.otf");
    Typeface adlamTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidadlam_semibold.otf");
    Typeface arabicTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidarabic_semibold.otf");
    Typeface currentTypeface;
    Paint paint;
    /**
     * Held only while a constructor reads it; it is recycled in the finally block and must not be
     * read afterwards.
     */
    TypedArray attributes;
    // 1 = N'Ko, 2 = Adlam, 3 = Arabic, anything else = Latin
    Integer script = 0;
    /**
     * Read from index 0 of the Equation styleable, with default 0; the one-argument constructor
     * never sets it, so there it stays null.
     */
    Integer mode;

    public Conversion(Context context) {
        super(context);
        paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.equation_text));
        paint.setColor(getResources().getColor(R.color.text));
        paint.setAntiAlias(true);
        paint.setTypeface(latinTypeface);



        // Nothing has changed script since its field initializer, so this constructor always picks
        // Latin until setScript is called.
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

    private void init() {
        // In the layout editor preview isInEditMode is true and the default typeface is kept.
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
     * Any code other than 1, 2 or 3 falls back to Latin, e.g. setScript(7); a null argument throws
     * NullPointerException when it is unboxed for the first comparison.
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



    public Conversion(Context context, AttributeSet attrs) {
        // constructor for use when this class is called from xml layout
        super(context, attrs);
        paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.equation_text));
        paint.setColor(getResources().getColor(R.color.text));
        paint.setAntiAlias(true);
        paint.setTypeface(latinTypeface);


        // Index 1 holds the script code and index 0 the mode; both default to 0 when the layout
        // omits them, which gives Latin.
        attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Equation, 0, 0);
        try {
            script = attributes.getInteger(1, 0);
            mode = attributes.getInteger(0, 0);
        } finally {
            attributes.recycle();
        }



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

    public Conversion(Context context, AttributeSet attrs, int defStyle) {
        // constructor for use when this class is called from xml layout
        super(context, attrs, defStyle);

        paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.equation_text));
        paint.setColor(getResources().getColor(R.color.text));
        paint.setAntiAlias(true);
        paint.setTypeface(latinTypeface);

        // defStyle is passed as the default style attribute, so values from the theme style it
        // names apply when the XML sets none.
        attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Equation, defStyle, 0);
        try {
            script = attributes.getInteger(1, 0);
            mode = attributes.getInteger(0, 0);
        } finally {
            attributes.recycle();
        }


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
