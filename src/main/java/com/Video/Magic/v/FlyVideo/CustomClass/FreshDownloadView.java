/*
 * Draws a circular progress indicator: a light grey full ring as the track, a primary-coloured arc
 * over it for the progress, and the percentage text centred inside. setProgress stores the clamped
 * value and invalidates, and onDraw then works out all geometry again from the current size and
 * padding. The paints are set up once in the constructor; only the stroke width and text size
 * change on each draw.
 */
package com.Video.Magic.v.FlyVideo.CustomClass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.Video.Magic.v.FlyVideo.R;

/**
 * A progress ring with the percentage in its middle, for example a three-quarter arc and "75%"
 * for a progress of 75.
 */
public class FreshDownloadView extends View {

    /**
     * Percent, kept within 0 to 100 by setProgress, and read only by onDraw.
     */
    private int progress = 0;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw instead of allocating a new rectangle inside onDraw.
     */
    private final RectF ringBounds = new RectF();

    public FreshDownloadView(Context context) {
        this(context, null);
    }

    public FreshDownloadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreshDownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        textPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Sets the progress in percent; values outside 0 to 100 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The smaller padded side, so the ring fits both ways; a 200 by 100 view without padding
        // gives size 100, stroke 10 and radius 45.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Zero or less before layout, or when padding takes the whole view; nothing is drawn then.
        if (size <= 0)
            return;
        // The ring is a tenth of the view's size thick and sits centred in the padded area.
        float stroke = size / 10f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // A stroke is drawn centred on its path, so half a stroke is taken off each side; 45 plus
        // 5 reaches exactly 50, the edge.
        float radius = (size - stroke) / 2f;
        ringBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        canvas.drawOval(ringBounds, trackPaint);
        // Starts at twelve o'clock and runs clockwise.
        canvas.drawArc(ringBounds, -90f, 360f * progress / 100f, false, progressPaint);
        textPaint.setTextSize(size / 5f);
        // Ascent is negative and descent positive, so this shifts the baseline to centre the
        // text's height on cy.
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", cx, baseline, textPaint);
    }
}
