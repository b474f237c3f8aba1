/*
 * Draws a progress bar with a line of text centred over it. The text is the string set by the text
 * attribute or setText, or the current progress number when none is set. The text colour and size
 * come from the layout attributes, defaulting to black and 14 px.
 */
package com.welvator.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.welvator.common.AppResources;

public class TextProgressBar extends ProgressBar {

    private final Paint textPaint;
    private final Rect textBounds = new Rect();
    private CharSequence text;

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                AppResources.StyleableIds.TextProgressBar, 0, 0);
        text = attributes.getText(AppResources.StyleableIds.TextProgressBar_text);
        int textColor = attributes.getColor(AppResources.StyleableIds.TextProgressBar_text_color, 0xFF000000);
        int textSize = attributes.getDimensionPixelSize(AppResources.StyleableIds.TextProgressBar_text_size, 14);
        attributes.recycle();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null text falls back to the progress value, so clearing the text with setText(null)
        // shows the number.
        String text = this.text != null ? this.text.toString() : String.valueOf(getProgress());

        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        // Measured bounds are used to centre the glyphs. For example, in a 200×40 view, bounds
        // from 0 to 30 wide and -10 to 0 high put the text at (85, 25).
        int x = (getWidth() / 2) - textBounds.centerX();
        int y = (getHeight() / 2) - textBounds.centerY();

        canvas.drawText(text, x, y, textPaint);
    }

    public synchronized void setText(CharSequence text) {
        this.text = text;
        invalidate();
    }

}
