/*
 * Array adapter that shows every dropdown row, both the selected item and the opened list, in the
 * bundled Latin semibold font with 16 pixels of left padding. In the opened list, long entries
 * also end with an ellipsis.
 */
package com.zenveto;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/** Utility class for dropdowns */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {

    Typeface typeface;

    /**
     * The element type is left open, so arrays of any element type are accepted.
     */
    public MyArrayAdapter(Context context, int theLayoutResId, T[] theStringArray) {
        super(context, theLayoutResId, theStringArray);
    }

    @Override
    public TextView getDropDownView(int position,View convertView, ViewGroup parent){
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidlatin_semibold.otf");


        // Opened rows are built with getView, so they use the same row layout as the selected
        // item; the cast requires that layout to be a TextView.
        TextView v = (TextView)super.getView(position, convertView, parent);

        v.setTypeface(typeface);
        // setPadding takes pixels, so the 16 is not scaled for screen density.
        v.setPadding(16,0,0,0);
        v.setEllipsize(TextUtils.TruncateAt.END);
        return v;
    }

    @Override
    public TextView getView(int position,View convertView, ViewGroup parent){
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/buttonsandroidlatin_semibold.otf");


        TextView v = (TextView)super.getView(position, convertView, parent);

        v.setPadding(16,0,0,0);
        v.setTypeface(typeface);
        return v;
    }




}
