/*
 * Clips an ImageView's drawing to a rectangle with one radius applied to the corners chosen by a
 * bit mask. The constructor reads the radius and mask from XML attributes. onSizeChanged and both
 * setters rebuild the clip path from the current size, and onDraw clips the canvas to that path
 * before the image draws. An empty path means the image draws unclipped.
 */
package com.Video.Magic.v.FlyVideo.CustomClass;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.video.core.common.base.StyleableAttrs;

public class SquareImageView extends ImageView {
    private RectF bounds = new RectF();
    private Path clipPath = new Path();
    private int radius;
    private int roundedCorners;

    public SquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 0 of the styleable array is the radius in pixels and index 1 the corner mask; both
        // default to 0, which means no rounding.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.SQUARE_IMAGE_VIEW_ATTRS);
        this.radius = typedArray.getDimensionPixelSize(0, 0);
        this.roundedCorners = typedArray.getInt(1, 0);
        typedArray.recycle();
    }

    // Corner flags: 1 top-left, 2 top-right, 4 bottom-right, 8 bottom-left.
    private boolean hasCorner(int flag) {
        // Every bit of flag must be set, so a mask of 5 rounds only the top-left and bottom-right
        // corners.
        return (this.roundedCorners & flag) == flag;
    }

    private void updateClipPath() {
        // Clearing first leaves the path empty when the checks below fail, so onDraw then skips
        // clipping.
        this.clipPath.rewind();
        if (this.radius >= 1.0f && this.roundedCorners != 0) {
            int width = getWidth();
            int height = getHeight();
            int rx = this.radius;
            float diameter = rx * 2;
            // A square of side 2 × radius centred on the origin; offsetTo moves its top-left to
            // each corner, e.g. radius 10 and width 100 put the top-right arc in (80, 0, 100, 20).
            this.bounds.set(-rx, -rx, rx, rx);
            if (hasCorner(1)) {
                this.bounds.offsetTo(0.0f, 0.0f);
                // The contour runs clockwise, and each 90-degree arc is joined to the previous
                // point by a straight line.
                this.clipPath.arcTo(this.bounds, 180.0f, 90.0f);
            } else {
                this.clipPath.moveTo(0.0f, 0.0f);
            }
            if (hasCorner(2)) {
                this.bounds.offsetTo(width - diameter, 0.0f);
                this.clipPath.arcTo(this.bounds, 270.0f, 90.0f);
            } else {
                this.clipPath.lineTo(width, 0.0f);
            }
            if (hasCorner(4)) {
                this.bounds.offsetTo(width - diameter, height - diameter);
                this.clipPath.arcTo(this.bounds, 0.0f, 90.0f);
            } else {
                this.clipPath.lineTo(width, height);
            }
            if (hasCorner(8)) {
                this.bounds.offsetTo(0.0f, height - diameter);
                this.clipPath.arcTo(this.bounds, 90.0f, 90.0f);
            } else {
                this.clipPath.lineTo(0.0f, height);
            }
            this.clipPath.close();
        }
    }

    public int getRadius() {
        return this.radius;
    }

    public int getRoundedCorners() {
        return this.roundedCorners;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!this.clipPath.isEmpty()) {
            canvas.clipPath(this.clipPath);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClipPath();
    }

    public void setCornerRadius(int radius) {
        this.radius = radius;
        updateClipPath();
        invalidate();
    }

    public void setRoundedCorners(int roundedCorners) {
        this.roundedCorners = roundedCorners;
        updateClipPath();
        invalidate();
    }
}
