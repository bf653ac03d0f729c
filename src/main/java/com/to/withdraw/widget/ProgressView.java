/*
 * Horizontal bar that fills from the left edge over a fixed background color, up to currentPercent
 * of the view's width.
 */
package com.to.withdraw.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {

    private final Paint paint = new Paint();

    /**
     * A fraction of the width rather than a percentage: 0.4 on a 200 px wide view fills 0 to 80
     * px.
     */
    private float currentPercent;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFFFE0D8);
        paint.setColor(0xFFFF5A3C);
    }

    public float getCurrentPercent() {
        return currentPercent;
    }

    public void setCurrentPercent(float currentPercent) {
        this.currentPercent = currentPercent;
        // invalidate schedules onDraw, so a new value is drawn on the next frame.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The height is filled in full; only the right edge of the filled rectangle moves.
        canvas.drawRect(0, 0, getWidth() * currentPercent, getHeight(), paint);
    }

}
