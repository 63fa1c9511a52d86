/*
 * Text input field that applies a font chosen by the customFont XML attribute. The attribute's
 * integer is turned into a string resource name, for example 3 becomes customfont_3, and that
 * string holds the asset path of the font. If the lookup finds nothing, the customfont_default
 * string is used instead. The font is then loaded from assets and applied, and subpixel text
 * rendering is turned on.
 */
package com.alrelix.developer.biller.widget;

import ui.styleable.StyleableAttrIds;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.goldfieldtech.retailbarcode.R;
import com.google.android.material.textfield.TextInputEditText;

public class CustomEditText extends TextInputEditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, which keeps the default font there.
        if (isInEditMode())
            return;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrIds.customFontAttrs);
        int typefaceValue = -1;
        try {
            // A missing attribute yields -2, which becomes customfont_-2 and falls back to the
            // default unless a string with that name exists.
            typefaceValue = typedArray.getInt(R.styleable.CustomFont_customFont, -2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String typefaceAssetPath = "";
        try {
            // getIdentifier returns 0 for an unknown name, so getString throws NotFoundException
            // and the path stays empty.
            typefaceAssetPath = getResources().getString(getResources().getIdentifier("customfont" + "_" + typefaceValue, "string", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        if (typefaceAssetPath == null || typefaceAssetPath.equalsIgnoreCase(""))
            typefaceAssetPath = getResources().getString(R.string.customfont_default);
        typedArray.recycle();
        try {
            // If the asset cannot be loaded, the view keeps its current typeface.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), typefaceAssetPath);
            setTypeface(tf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
