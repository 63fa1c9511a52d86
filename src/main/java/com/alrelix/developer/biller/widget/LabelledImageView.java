package com.alrelix.developer.biller.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

// An image button whose image is a plain shape: it writes its content description on the shape as its word
public class LabelledImageView extends AppCompatImageView {
    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;

    public LabelledImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        wordPaint.setColor(Color.WHITE);
        wordPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no content description only the shape is drawn.
        if (getContentDescription() == null)
            return;
        String word = getContentDescription().toString();
        // a word wider than the button is drawn smaller, to fit
        wordPaint.setTextSize(textSize);
        // The size is reset to textSize before measuring, so the word is measured at full size.
        // For example, with textSize 36px, width 100px and a word 150px wide, the size becomes 36
        // × 90 / 150 = 21.6px. An empty word measures 0, the ratio is infinite, and min keeps
        // textSize.
        wordPaint.setTextSize(Math.min(textSize, textSize * getWidth() * 0.9f / wordPaint.measureText(word)));
        // ascent is negative, so this baseline puts the middle of the glyphs at half the height.
        canvas.drawText(word, getWidth() / 2f, (getHeight() - wordPaint.ascent() - wordPaint.descent()) / 2f, wordPaint);
    }
}
