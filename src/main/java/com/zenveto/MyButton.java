/*
 * Button that paints its own centred label in a font chosen by a numeric script code and uses a
 * separate Kigelia font for the memory labels. Each constructor builds a Paint, loads five fonts
 * from assets and sets the paint size from the label present at construction. When inflated from
 * XML, it reads the script code from index 1 of the Equation styleable, then applies the matching
 * font through init. onDraw writes the label with that paint, and setScript, which CalcFrag calls
 * per script, swaps the font and forces a redraw.
 */
package com.zenveto;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

// Button that draws its label itself in the typeface of the selected script

public class MyButton extends AppCompatButton {

    /**
     * Label paint used by onDraw. Its typeface is reset on every draw, while size, colour and
     * centre alignment are fixed in the constructor.
     */
    Paint paint;
    Typeface latinTypeface;
    Typeface nkoTypeface;
    Typeface adlamTypeface;
    Typeface arabicTypeface;
    Typeface kigeliaTypeface;


    /**
     * Also passed to setTypeface in init, so the button's own measuring uses the same font that
     * onDraw paints with.
     */
    Typeface currentTypeface;

    // 1 = N'Ko, 2 = Adlam, 3 = Arabic, anything else = Latin
    Integer script = 0;

    public MyButton(Context context) {
        super(context);
        paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setElegantTextHeight(true);
        paint.setColor(getResources().getColor(R.color.labels));
        paint.setAntiAlias(true);

        latinTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidlatin_semibold.otf");
        nkoTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidnko_semibold.otf");
        adlamTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidadlam_semibold.otf");
        arabicTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidarabic_semibold.otf");
        kigeliaTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kigelia-Semibold.otf");

        // The size is chosen once, from the label text at construction. The two memory labels and
        // "123" or "321" get buttonSpec_text, and everything else gets button_text. A button built
        // in code has empty text here, and a later setText does not resize.
        if (getText().equals("MEM") || getText().equals("\u07e6\u07df\u07cc") || getText().equals("123") || getText().equals("321")) {
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.buttonSpec_text));
        } else {
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.button_text));
        }

        // script is still 0 in this constructor, so Latin is chosen until setScript is called.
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
     * Unlike the two text views, this has no isInEditMode check, so it runs in the layout editor
     * preview too.
     */
    private void init() {
        setTypeface(currentTypeface);
        invalidate();
        requestLayout();
    }

    public int getScript(){
        return script;
    }

    /**
     * super.onDraw is not called, so TextView's own text drawing is skipped; the background still
     * appears because View.draw paints it before onDraw.
     */
    @Override
    public void onDraw (Canvas canvas){

        // memory buttons always use the Kigelia typeface
        if (getText().equals("MEM") || getText().equals("\u07e6\u07df\u07cc")) {
            paint.setTypeface(kigeliaTypeface);
            // CENTER alignment centres the text on half the width, and the baseline sits 12 pixels
            // below the vertical middle; e.g. a 100 by 120 view draws at x 50, y 72.
            canvas.drawText(getText().toString(), getWidth()/2, getHeight()/2 + 12, paint);
        } else {
            paint.setTypeface(currentTypeface);
            canvas.drawText(getText().toString(), getWidth()/2, getHeight()/2 + 12, paint);
        }
    }

    /**
     * Any code other than 1, 2 or 3 gives Latin, e.g. setScript(4); the label text is unchanged
     * and only the next draw uses the new font.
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

        init();
    }


    public MyButton(Context context, AttributeSet attrs) {
        // constructor for use when this class is called from xml layout
        super(context, attrs);
        paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setElegantTextHeight(true);
        paint.setColor(getResources().getColor(R.color.labels));
        paint.setAntiAlias(true);

        latinTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidlatin_semibold.otf");
        nkoTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidnko_semibold.otf");
        adlamTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidadlam_semibold.otf");
        arabicTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidarabic_semibold.otf");
        kigeliaTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kigelia-Semibold.otf");


        // super has already applied android:text from the XML, so the layout's label decides the
        // size here.
        if (getText().equals("MEM") || getText().equals("\u07e6\u07df\u07cc") || getText().equals("123") || getText().equals("321")) {
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.buttonSpec_text));
        } else {
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.button_text));
        }

        // Only index 1, the script code, is read; when the layout omits it, it defaults to 0,
        // which gives Latin.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Equation, 0, 0);
        try {
            script = a.getInteger(1, 0);
        } finally {
            a.recycle();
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

    public MyButton(Context context, AttributeSet attrs, int defStyle) {
        // constructor for use when this class is called from xml layout

        super(context, attrs, defStyle);
        paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setElegantTextHeight(true);
        paint.setColor(getResources().getColor(R.color.labels));
        paint.setAntiAlias(true);

        latinTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidlatin_semibold.otf");
        nkoTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidnko_semibold.otf");
        adlamTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidadlam_semibold.otf");
        arabicTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidarabic_semibold.otf");
        kigeliaTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kigelia-Semibold.otf");

        if (getText().equals("MEM") || getText().equals("\u07e6\u07df\u07cc") || getText().equals("123") || getText().equals("321")) {
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.buttonSpec_text));
        } else {
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.button_text));
        }

        // defStyle lets a theme style supply the script code when the XML does not.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Equation, defStyle, 0);
        try {
            script = a.getInteger(1, 0);
        } finally {
            a.recycle();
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
