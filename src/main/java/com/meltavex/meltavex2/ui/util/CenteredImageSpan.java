/*
 * An ImageSpan that centres its drawable on the text around it. getSize enlarges the line's font
 * metrics so the drawable fits around the text's vertical centre, and draw places the drawable so
 * its middle sits at that centre. Both rely on the drawable's bounds having been set beforehand.
 */
package com.meltavex.meltavex2.ui.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span drawn centred on the line's text instead of on its baseline.
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(final Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        final Drawable drawable = getDrawable();
        final int height = drawable.getBounds().height();
        if (fm != null) {
            final Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
            final int textHeight = textMetrics.descent - textMetrics.ascent;
            // Ascent is negative. With ascent -20 and descent 5, the height is 25 and the centre
            // is -8; an image 40 tall then sets the ascent to min(-20, -28) = -28 and the descent
            // to max(5, 12) = 12.
            final int centre = textMetrics.ascent + textHeight / 2;
            // The line grows when the image is taller than the text.
            fm.ascent = Math.min(textMetrics.ascent, centre - height / 2);
            fm.descent = Math.max(textMetrics.descent, centre + height / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The advance width is the right edge of the bounds, which equals the drawable's width
        // when the left edge is 0.
        return drawable.getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        final Drawable drawable = getDrawable();
        final Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
        // y is the baseline; with y = 100, ascent -20 and descent 5, the centre is 100 + (-15 / 2)
        // = 93 in integer arithmetic.
        final int centre = y + (textMetrics.descent + textMetrics.ascent) / 2;
        canvas.save();
        canvas.translate(x, centre - drawable.getBounds().height() / 2f);
        drawable.draw(canvas);
        canvas.restore();
    }
}
