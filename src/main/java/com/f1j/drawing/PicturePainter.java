/*
 * Draws a picture shape's image into its painter rectangle, showing only the uncropped part when
 * crops are set.
 */
package com.f1j.drawing;

import com.f1j.paint.Rect;

public class PicturePainter extends ShapePainter {

    PicturePainter(final View view) {
        super(view);
    }

    void paintContent(DC dc, ShapeView shapeView) {
        final PictureImpl picture = (PictureImpl)shapeView.getShape();
        if (picture.hasImage()) {
            final Image im = picture.getImageObj();
            final ImageAdapter ia = im.getImageAdapter(shapeView.getDrawingAdapter());
            Rect currPos = shapeView.getClientPainterRect();
            // When cropped, the image is stretched over the larger uncropped rectangle and clipped
            // to the visible one, so only the kept part shows; the clip is saved before and
            // restored after.
            if (picture.calculateNoCropRect(currPos, m_rect)) {
                dc.saveClip();
                dc.clip(currPos);
                dc.drawImage(ia, m_rect);
                dc.restoreClip();
            } else {
                dc.drawImage(ia, currPos);
            }
        }
    }

    /**
     * Scratch rectangle reused on every paint; calculateNoCropRect overwrites it each time.
     */
    private Rect m_rect = new Rect();
}
