/*
 * Represents a picture shape whose image lives in the drawing group's shared image table and whose
 * crop fractions are stored as shape properties. The shape keeps only a one-based table index
 * under a blip property: imageToTable adds an image and stores its index plus one, and getImageObj
 * subtracts one to fetch it back. Images arrive through initData, which accepts only JPG, DIB and
 * PNG, through initFromOldObj, or through a copy. initImage then sizes the anchor to the image
 * only when the anchor has no size yet. Painting reads the crops through calculateNoCropRect, and
 * the nested API hands out the image bytes under the shape lock.
 */
package com.f1j.drawing;

import com.f1j.drawing.pvt.Resources;
import com.f1j.imagex.Constants;
import com.f1j.paint.LSize;
import com.f1j.paint.Rect;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.FileReadingPermit;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;

import java.io.InputStream;

public class PictureImpl extends ShapeImpl {
    /**
     * Copy constructor reached from sharedNewInstance; the image reference is handled by
     * sharedCopy, not here.
     */
    protected PictureImpl(PictureImpl picture, CopyInfo copyInfo) {
        super(picture, copyInfo);
    }

    public PictureImpl(DrawingImpl drawingImpl, int shapeIndex, GroupShapeImpl parent, FileReadingPermit permit) {
        super(drawingImpl, shapeIndex, parent, (short)3, permit);
    }

    public PictureImpl(DrawingImpl drawingImpl, GroupShapeImpl parent) {
        super(drawingImpl, parent, (short)3);
    }

    public PictureImpl(DrawingImpl drawingImpl, ClientAnchor cl) {
        super(drawingImpl, cl, (short)3);
    }

    protected Mutable sharedNewInstance(CopyInfo copyInfo) {
        return new PictureImpl(this, copyInfo);
    }

    protected void sharedCopy(Const value, CopyInfo copyInfo) {
        super.sharedCopy(value, copyInfo);
        PictureImpl otherPicture = (PictureImpl)value;
        // Only a source that holds an image is copied, and its image is added to this shape's
        // table under a fresh index rather than reusing the source's stored index.
        if(otherPicture.hasImage()) {
            this.imageToTable(otherPicture.getImageObj());
        }
    }

    /**
     * Expands the visible (cropped) rectangle back to the full image rectangle and writes it into
     * rect. Crops are fractions of the full size: a cropped width of 80 with left and right crops
     * of 0.1 each gives a full width of 80 / 0.8 = 100, so left moves out by 10 and right by 10.
     * Returns true when the result differs from croppedRect, which happens when a crop is large
     * enough to move an edge.
     */
    public boolean calculateNoCropRect(Rect croppedRect, Rect rect) {
        double d = this.getCropBottom();
        double d1 = this.getCropLeft();
        double d2 = this.getCropRight();
        double d3 = this.getCropTop();
        // Full width and height are computed in double, truncated to int, then widened to long;
        // opposite crops summing to 1 give a zero divisor, and the infinite result is clamped by
        // the int cast.
        long l = (int)((double)croppedRect.getWidth() / (1d - (d1 + d2)));
        long l1 = (int)((double)croppedRect.getHeight() / (1d - (d3 + d)));
        rect.left = croppedRect.left - (int)((double)l * d1);
        rect.right = croppedRect.right + (int)((double)l * d2);
        rect.top = croppedRect.top - (int)((double)l1 * d3);
        rect.bottom = croppedRect.bottom + (int)((double)l1 * d);
        return !croppedRect.equals(rect);
    }

    /**
     * Each crop side is a double property under its own id, and the matching setter below writes
     * the same id.
     */
    public final double getCropBottom() {
        return getDouble((short)257);
    }

    public final double getCropLeft() {
        return getDouble((short)258);
    }

    public final double getCropRight() {
        return getDouble((short)259);
    }

    public final double getCropTop() {
        return getDouble((short)256);
    }

    public Image getImageObj() {
        // A blip value present means an image was registered; the stored value is one-based, so 1
        // maps to table slot 0.
        if(isBlipIDValue((short)260)) {
            return getImageTable().getImage(getInt((short)260) - 1);
        } else {
            return null;
        }
    }

    public boolean hasImage() {
        return isBlipIDValue((short)260);
    }

    public byte[] getImage() {
        Image image = getImageObj();
        return image != null ? image.getImageArray() : null;
    }

    /**
     * Without an image the reported size is 1 by 1, so callers get a non-zero size even when there
     * is no picture.
     */
    public void getOriginalSize(LSize lsize) {
        if(hasImage()) {
            Image image = getImageObj();
            lsize.cx = image.m_nWidth;
            lsize.cy = image.m_nHeight;
        } else {
            lsize.cy = 1L;
            lsize.cx = 1L;
        }
    }

    /**
     * The table is reached through the drawing's group, so drawings that share that group share
     * one table.
     */
    public final ImageTable getImageTable() {
        return m_dg.m_dgg.m_imageTable;
    }

    /**
     * Builds the Image with the flag true, whereas initData passes false, and performs no format
     * check.
     */
    public void initFromOldObj(byte abyte0[]) {
        imageToTable(new Image(abyte0, true));
    }

    public void initFromOldObj(InputStream inputstream) {
        initFromOldObj(m_dg.getImageBytes(inputstream));
    }

    public void initProperties() {
    }

    /**
     * A non-zero crop on any side counts, negative values included.
     */
    public boolean isCropped() {
        return getCropBottom() != 0.0D || getCropLeft() != 0.0D || getCropRight() != 0.0D || getCropTop() != 0.0D;
    }

    public final void setCropBottom(double d) {
        putDouble((short)257, d);
    }

    public final void setCropLeft(double d) {
        putDouble((short)258, d);
    }

    public final void setCropRight(double d) {
        putDouble((short)259, d);
    }

    public final void setCropTop(double d) {
        putDouble((short)256, d);
    }

    public boolean isHitTestAsFilled() {
        return true;
    }

    /**
     * Resizes the anchor to the image's own size, or to 1 by 1 without an image; the writable
     * anchor is released in finally even when setSize throws.
     */
    public void toOriginalSize() {
        LSize lsize = new LSize();
        getOriginalSize(lsize);
        ClientAnchor clientAnchor = getClientAnchor();
        try {
            m_dg.getClient().setSize(clientAnchor, lsize.cx, lsize.cy);
        }
        finally {
            releaseClientAnchor();
        }
    }

    protected ShapeImpl.API createAPI() {
        return new API();
    }

    /**
     * Only JPG, DIB and PNG are accepted; any other format detected by Image raises
     * InvalidArgumentException before anything is stored.
     */
    void initData(byte abyte0[])
        throws InvalidArgumentException
    {
        Image image = new Image(abyte0, false);
        if(image.m_eFormat == Constants.eFormatJPG || image.m_eFormat == Constants.eFormatDIB || image.m_eFormat == Constants.eFormatPNG) {
            initImage(image);
        } else {
            throw new InvalidArgumentException();
        }
    }

    void initImage(Image image) {
        imageToTable(image);
        // An anchor that already has a positive width and height keeps it; only an empty anchor is
        // resized to the image.
        if(!hasSize()) {
            toOriginalSize();
        }
    }

    boolean usesPictureFormat() {
        return true;
    }

    private boolean hasSize() {
        LSize lsize = new LSize();
        m_dg.getClient().getSize(getClientAnchorReadOnly(), lsize);
        // True only when both width and height are above zero.
        return lsize.cx > 0L && lsize.cy > 0L;
    }

    private void imageToTable(Image image) {
        // Stores the zero-based table index plus one; getImageObj reverses this.
        int i = getImageTable().makeNewIndex(image);
        putBlipID((short)260, i + 1);
    }

    private static final int s_defaultProtectionBools;
    private static final int s_defaultFillBools;
    private static final int s_defaultLineBools;
    private static final int s_defaultShapeBools;

    /**
     * Returns this class's own default bit sets for four property-set ids and defers any other id
     * to ShapeImpl.
     */
    public int getDefault(short word0) {
        switch(word0) {
        default:
            break;

        case 127:
            return s_defaultProtectionBools;

        case 447:
            return s_defaultFillBools;

        case 511:
            return s_defaultLineBools;

        case 831:
            return s_defaultShapeBools;
        }
        return super.getDefault(word0);
    }

    protected String getDefaultName() {
        // The name is a resource format string filled with the shape number.
        return Resources.getResources(getGroup()).formatString(0x40000036, Integer.toString(getShapeNbr()));
    }

    static  {
        // Each default starts from zero with bits set for the listed property ids; 120 is the id
        // PlacementFormatImpl writes as lock aspect ratio, and 827 the one it writes as scale
        // relative to original size.
        s_defaultProtectionBools = PropertyContainer.setBoolPropertyBit((short)120, 0);
        s_defaultFillBools = PropertyContainer.setBoolPropertyBit((short)447, PropertyContainer.setBoolPropertyBit((short)445, PropertyContainer.setBoolPropertyBit((short)444, 0)));
        s_defaultLineBools = PropertyContainer.setBoolPropertyBit((short)510, PropertyContainer.setBoolPropertyBit((short)509, 0));
        s_defaultShapeBools = PropertyContainer.setBoolPropertyBit((short)827, 0);
    }

    public class API extends ShapeImpl.API
        implements Picture
    {

        /**
         * Reads the image under the shape lock; releaseLock runs in finally, so the lock is freed
         * even if reading throws.
         */
        public byte[] getImage() {
            getLock();
            try {
                return PictureImpl.this.getImage();
            }
            finally {
                releaseLock();
            }
        }

        public API() {
            super();
        }
    }
}
