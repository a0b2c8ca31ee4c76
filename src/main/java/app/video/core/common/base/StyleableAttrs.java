package app.video.core.common.base;

import com.Video.Magic.v.FlyVideo.R;

/**
 * Attribute sets that custom views read with obtainStyledAttributes.
 */
public class StyleableAttrs {

    /**
     * SquareImageView's attributes: index 0 the corner radius (a dimension), index 1 the corner
     * flags (1 top-left, 2 top-right, 4 bottom-right, 8 bottom-left). The names sort in this
     * order, so the ids ascend as obtainStyledAttributes needs.
     */
    public static final int[] SQUARE_IMAGE_VIEW_ATTRS = {R.attr.siv_cornerRadius, R.attr.siv_roundedCorners};
}
