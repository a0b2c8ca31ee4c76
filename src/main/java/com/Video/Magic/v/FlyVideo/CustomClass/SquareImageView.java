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

    public SquareImageView(Context context, AttributeSet attribute_set) {
        this(context, attribute_set, 0);
    }

    public SquareImageView(Context context, AttributeSet attribute_set, int def_attrs_style) {
        super(context, attribute_set, def_attrs_style);
        // Indexes 0 and 1 below are read as radius and corner flags, so they must match the order
        // of SQUARE_IMAGE_VIEW_ATTRS; missing values default to 0, which means no rounding.
        TypedArray styled_attrs = context.obtainStyledAttributes(attribute_set, StyleableAttrs.SQUARE_IMAGE_VIEW_ATTRS);
        this.radius = styled_attrs.getDimensionPixelSize(0, 0);
        this.roundedCorners = styled_attrs.getInt(1, 0);
        styled_attrs.recycle();
    }

    // Corner flags: 1 top-left, 2 top-right, 4 bottom-right, 8 bottom-left.
    private boolean hasCorner(int flag) {
        // A flag counts only when all its bits are set; flags combine, so 5 rounds top-left and
        // bottom-right.
        return (this.roundedCorners & flag) == flag;
    }

    private void updateClipPath() {
        // An empty path is the "no clipping" state that onDraw checks; it stays empty when the
        // radius is below 1 or no corner is flagged.
        this.clipPath.rewind();
        if (this.radius >= 1.0f && this.roundedCorners != 0) {
            int width = getWidth();
            int height = getHeight();
            int rx = this.radius;
            float diameter = (float) (rx * 2);
            // A 2r square used as the oval for each quarter arc; offsetTo moves its top-left. With
            // radius 10 and width 100, the top-right square spans x 80 to 100.
            this.bounds.set(-((float) rx), -((float) rx), (float) rx, (float) rx);
            if (hasCorner(1)) {
                this.bounds.offsetTo(0.0f, 0.0f);
                // Corners go clockwise from top-left; each arcTo or lineTo joins the previous
                // point with a straight edge.
                this.clipPath.arcTo(this.bounds, 180.0f, 90.0f);
            } else {
                this.clipPath.moveTo(0.0f, 0.0f);
            }
            if (hasCorner(2)) {
                this.bounds.offsetTo(((float) width) - diameter, 0.0f);
                this.clipPath.arcTo(this.bounds, 270.0f, 90.0f);
            } else {
                this.clipPath.lineTo((float) width, 0.0f);
            }
            if (hasCorner(4)) {
                this.bounds.offsetTo(((float) width) - diameter, ((float) height) - diameter);
                this.clipPath.arcTo(this.bounds, 0.0f, 90.0f);
            } else {
                this.clipPath.lineTo((float) width, (float) height);
            }
            if (hasCorner(8)) {
                this.bounds.offsetTo(0.0f, ((float) height) - diameter);
                this.clipPath.arcTo(this.bounds, 90.0f, 90.0f);
            } else {
                this.clipPath.lineTo(0.0f, (float) height);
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
    protected void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        // The path depends on width and height, so it is rebuilt whenever the size changes.
        updateClipPath();
    }

    public void setCornerRadius(int i) {
        this.radius = i;
        updateClipPath();
        invalidate();
    }

    public void setRoundedCorners(int i) {
        this.roundedCorners = i;
        updateClipPath();
        invalidate();
    }
}
