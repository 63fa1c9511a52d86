package ui.styleable;

import com.goldfieldtech.retailbarcode.R;

// the attributes the custom text widgets read (customFont)
public class StyleableAttrIds {

    public static final int[] customFontAttrs = R.styleable.CustomFont;
}
