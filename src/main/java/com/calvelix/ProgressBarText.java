/*
 * A progress bar that paints a text centred over itself. setText stores the text and asks for a
 * redraw, and onDraw paints the bar first so the text lands on top.
 */
package com.calvelix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that draws a text over itself.
 */
public class ProgressBarText extends ProgressBar {

    private String text = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressBarText(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // The size is 14 times the screen density, so the text keeps the same physical size on any
        // screen.
        paint.setTextSize(getResources().getDisplayMetrics().density * 14);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ascent is negative, so the baseline is (height − ascent − descent) / 2; for height 40,
        // ascent −11 and descent 3 that gives 24, which puts the glyphs' middle at 20.
        canvas.drawText(text, getWidth() / 2, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
    }
}
