/*
 * Text view that takes its font from the customFont attribute by the same steps as CustomEditText.
 * The integer becomes a customfont_<n> string resource, that string gives an asset path, and
 * customfont_default is used when the lookup is empty or fails. Typeface.createFromAsset then
 * loads the font, and subpixel rendering is enabled.
 */
package com.alrelix.developer.biller.widget;

import ui.styleable.StyleableAttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.goldfieldtech.retailbarcode.R;

public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout editor previews return here and show the default font.
        if (isInEditMode())
            return;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrIds.customFontAttrs);
        int typefaceValue = -1;
        try {
            typefaceValue = typedArray.getInt(R.styleable.CustomFont_customFont, -2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String typefaceAssetPath = "";
        try {
            // Unlike CustomEditText, any exception in this lookup is caught, leaving the path
            // empty so the default font applies.
            typefaceAssetPath = getResources().getString(getResources().getIdentifier("customfont" + "_" + typefaceValue, "string", context.getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (typefaceAssetPath == null || typefaceAssetPath.equalsIgnoreCase(""))
            typefaceAssetPath = getResources().getString(R.string.customfont_default);
        // Recycled after the last attribute read; the TypedArray must not be used past this point.
        typedArray.recycle();
        try {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), typefaceAssetPath);
            setTypeface(tf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
