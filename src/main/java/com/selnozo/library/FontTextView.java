/*
 * A TextView whose typeface can be replaced after inflation, because the layout constructor leaves
 * the typeface at its default.
 */
package com.selnozo.library;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose typeface can be taken from a font in the assets.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The context only supplies the AssetManager, and asset is a path relative to the assets
     * folder, such as a font file name.
     */
    public void setCustomFont(Context context, String asset) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), asset));
    }
}
