/*
 * Writes drawing output into an in-memory byte stream as little-endian binary fields. Text
 * measurement, fonts, scale, resolution, transforms, opacity and image drawing are handed to a
 * wrapped DC. Subclasses emit fields through the protected write helpers and call updateBrush,
 * updatePen and updateFont to learn whether the current drawing state changed since they last
 * emitted it. getBytes ends the object's use: it returns the collected bytes and disposes both
 * this object and the wrapped DC. Stream exceptions are caught; only the size and position queries
 * report them, as -1.
 */
package com.f1j.paint;

import com.f1j.io.ByteArrayStream;
import com.f1j.util.CopyInfo;

public abstract class MetaDC extends DC {
    private ByteArrayStream m_os;
    private byte[] m_buf;
    private DC m_DC;
    /**
     * Counter for subclasses; updateFont raises it by one on every call and by one more when the
     * font changed.
     */
    protected int m_iNumRecs;

    /**
     * A non-positive value on either axis makes both resolutions come from the wrapped dc, so the
     * two axes never mix sources. m_DC is assigned before init because the init call reads its
     * adapter and group.
     */
    public MetaDC(DC dc, int width, int height, double resX, double resY) {
        if (resX <= 0.0D || resY <= 0.0D) {
            resX = dc.getResolutionX();
            resY = dc.getResolutionY();
        }

        this.m_DC = dc;
        this.init(null, null, this.m_DC.getAdapter(), false, this.m_DC.getAdapter().getGroup());
        this.setPixelRes(resX, resY);
        this.m_os = new ByteArrayStream();
        // Scratch space for one value at a time; the widest write uses four of its eight bytes.
        this.m_buf = new byte[8];
        this.m_iNumRecs = 0;
    }

    protected int getColor(int color) {
        return this.m_DC.getAdapter().getRGB(color);
    }

    /**
     * Exceptions from the stream are caught and dropped here and in seek, so the caller gets no
     * signal that a write failed.
     */
    private void writeBuf(int length) {
        try {
            this.m_os.write(this.m_buf, 0, length);
        } catch (Exception e) {
            ;
        }

    }

    protected void seek(int pos) {
        try {
            this.m_os.seek(pos);
        } catch (Exception e) {
            ;
        }

    }

    protected int getByteCount() {
        try {
            return (int)this.m_os.length();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The bytes are taken before dispose, which releases the stream and disposes the wrapped DC,
     * so this must be the last call on the object.
     */
    public byte[] getBytes() {
        try {
            this.m_os.flush();
        } catch (Exception e) {
            ;
        }

        byte[] bytes = this.m_os.toByteArray();
        this.dispose();
        return bytes;
    }

    protected void write(byte value) {
        this.m_buf[0] = value;
        this.writeBuf(1);
    }

    /**
     * Low byte first: 0x1234 is written as 0x34 and then 0x12.
     */
    protected void write(short value) {
        this.m_buf[0] = (byte)value;
        this.m_buf[1] = (byte)(value >> 8);
        this.writeBuf(2);
    }

    protected void write(int value) {
        this.m_buf[0] = (byte)value;
        this.m_buf[1] = (byte)(value >> 8);
        this.m_buf[2] = (byte)(value >> 16);
        this.m_buf[3] = (byte)(value >> 24);
        this.writeBuf(4);
    }

    /**
     * Emits each UTF-16 code unit as two little-endian bytes, then a two-byte zero terminator; a
     * null text writes only the terminator.
     */
    protected void writeUnicode(String text) {
        if (text != null) {
            int length = text.length();

            for(int i = 0; i < length; ++i) {
                this.write((short)text.charAt(i));
            }
        }

        this.write((short)0);
    }

    /**
     * Keeps only the low eight bits of each char, then writes a single zero byte.
     */
    protected void write(String text) {
        if (text != null) {
            int length = text.length();

            for(int i = 0; i < length; ++i) {
                this.write((byte)text.charAt(i));
            }
        }

        this.write((byte)0);
    }

    /**
     * Produces exactly size bytes when text is non-null and size is at least 1. For example, "ab"
     * with size 5 writes 'a', 'b' and the terminator, then two padding zeros for i = 3 and 4. When
     * the text does not fit, its first size-1 chars plus the terminator fill the field.
     */
    protected void write(String text, int size) {
        int length = text.length();
        if (length < size) {
            this.write(text);

            for(int i = length + 1; i < size; ++i) {
                this.write((byte)0);
            }

        } else {
            this.write(text.substring(0, size - 1));
        }
    }

    /**
     * Same layout as the byte version but in two-byte units, so the field takes 2*size bytes.
     */
    protected void writeUnicode(String text, int size) {
        int length = text.length();
        if (length < size) {
            this.writeUnicode(text);

            for(int i = length + 1; i < size; ++i) {
                this.write((short)0);
            }

        } else {
            this.writeUnicode(text.substring(0, size - 1));
        }
    }

    /**
     * Writes the IEEE 754 bit pattern of the float as a little-endian int.
     */
    protected void write(float value) {
        this.write(Float.floatToIntBits(value));
    }

    /**
     * Writes value count times; a zero or negative count writes nothing.
     */
    protected void write(byte value, int count) {
        while(count > 0) {
            --count;
            this.write(value);
        }

    }

    protected void write(short value, int count) {
        while(count > 0) {
            --count;
            this.write(value);
        }

    }

    protected void write(int value, int count) {
        while(count > 0) {
            --count;
            this.write(value);
        }

    }

    protected long getPosition() {
        try {
            return this.m_os.getPosition();
        } catch (Exception e) {
            return -1L;
        }
    }

    private AbstractBrush m_lastBrush = null;

    /**
     * Returns the current brush when it differs from the one last returned, and null otherwise;
     * the first call always returns it. The snapshot is refreshed by copy when the class matches
     * and replaced by a clone when it differs.
     */
    protected AbstractBrush updateBrush() {
        boolean changed = this.m_lastBrush == null || !this.m_lastBrush.equals(this.m_curBrush);
        if (!changed) {
            return null;
        } else {
            if (this.m_lastBrush != null && this.m_lastBrush.getClass() == this.m_curBrush.getClass()) {
                this.m_lastBrush.copy(this.m_curBrush, null);
            } else {
                this.m_lastBrush = (AbstractBrush)this.m_curBrush.clone((CopyInfo)null);
            }

            return this.m_curBrush;
        }
    }

    private AbstractPen m_lastPen = null;

    /**
     * Same change detection as updateBrush, applied to the pen.
     */
    protected AbstractPen updatePen() {
        boolean changed = this.m_lastPen == null || !this.m_lastPen.equals(this.m_curPen);
        if (!changed) {
            return null;
        } else {
            if (this.m_lastPen != null && this.m_lastPen.getClass() == this.m_curPen.getClass()) {
                this.m_lastPen.copy(this.m_curPen, null);
            } else {
                this.m_lastPen = (AbstractPen)this.m_curPen.clone((CopyInfo)null);
            }

            return this.m_curPen;
        }
    }

    private Font m_lastFont = null;

    /**
     * The snapshot is a Font built once on the wrapped DC and then overwritten by copy on each
     * change.
     */
    protected Font updateFont() {
        ++this.m_iNumRecs;
        boolean changed = this.m_lastFont == null || !this.m_lastFont.equals(this.m_curFont);
        if (!changed) {
            return null;
        } else {
            ++this.m_iNumRecs;
            if (this.m_lastFont == null) {
                this.m_lastFont = new Font(this.m_DC);
            }

            this.m_lastFont.copy(this.m_curFont);
            return this.m_curFont;
        }
    }

    /**
     * Stores the rectangle as given, replacing the previous clip rather than intersecting with it.
     */
    public void setClipRect(int x, int y, int width, int height) {
        this.m_rctClip.x = x;
        this.m_rctClip.y = y;
        this.m_rctClip.width = width;
        this.m_rctClip.height = height;
    }

    /**
     * Starts at the origin with the largest int width and height.
     */
    private Rectangle m_rctClip = new Rectangle(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);

    /**
     * Returns the stored rectangle itself, so changing the result changes the clip.
     */
    public Rectangle getClipBounds() {
        return this.m_rctClip;
    }

    public int getTextWidth(String text) {
        return this.m_DC.getTextWidth(text);
    }

    public int getTextWidth(char[] chars, int offset, int length) {
        return this.m_DC.getTextWidth(chars, offset, length);
    }

    public int getTextWidth(char c) {
        return this.m_DC.getTextWidth(c);
    }

    public int getTextHeight() {
        return this.m_DC.getTextHeight();
    }

    public int getTextAscent() {
        return this.m_DC.getTextAscent();
    }

    public int getTextDescent() {
        return this.m_DC.getTextDescent();
    }

    /**
     * Does nothing; getGraphics likewise returns null, so this DC offers no pixel area or graphics
     * object.
     */
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
    }

    public Object getGraphics() {
        return null;
    }

    public void setFnt(Font font, int style, int size) {
        this.m_DC.setFnt(font, style, size);
    }

    public int getTextWidthWithRotation(char[] chars, int offset, int length, int angle) {
        return this.m_DC.getTextWidthWithRotation(chars, offset, length, angle);
    }

    public DC createBufferedImageDC() {
        return this.m_DC.createBufferedImageDC();
    }

    /**
     * Keeps this DC and the wrapped DC at the same resolution; setScale does the same for the
     * scale.
     */
    public void setPixelRes(int resX, int resY) {
        super.setPixelRes(resX, resY);
        this.m_DC.setPixelRes(resX, resY);
    }

    /**
     * Also disposes the wrapped DC, so its lifetime ends with this one; errors while releasing the
     * stream are ignored.
     */
    public void dispose() {
        super.dispose();
        this.m_DC.dispose();

        try {
            this.m_os.release();
        } catch (Exception e) {
            ;
        }

    }

    public boolean canRotateText() {
        return this.m_DC.canRotateText();
    }

    public boolean isPrinting() {
        return false;
    }

    public void setScale(int scale) {
        super.setScale(scale);
        this.m_DC.setScale(scale);
    }

    /**
     * Only a brush that is neither hollow, solid nor gradient is looked up. It is first set as the
     * wrapped DC's fill, which changes that DC's state, and the data is then read back from it.
     * Other brushes give null here and -1 from the width and height queries.
     */
    protected int[] getCurrentBrushBytes(Brush brush) {
        if (!brush.isHollow() && !brush.isSolid() && !brush.isGradient()) {
            this.m_DC.setFill(brush);
            return this.m_DC.getCurrentBrushBytes();
        }
        return null;
    }

    protected int getCurrentBrushWidth(Brush brush) {
        if (!brush.isHollow() && !brush.isSolid() && !brush.isGradient()) {
            this.m_DC.setFill(brush);
            return this.m_DC.getCurrentBrushWidth();
        }
        return -1;
    }

    protected int getCurrentBrushHeight(Brush brush) {
        if (!brush.isHollow() && !brush.isSolid() && !brush.isGradient()) {
            this.m_DC.setFill(brush);
            return this.m_DC.getCurrentBrushHeight();
        }
        return -1;
    }

    /**
     * Transform, opacity and antialiasing live only on the wrapped DC; setting them here changes
     * that DC and returns what it returns.
     */
    public Transform getTransform() {
        return this.m_DC.getTransform();
    }

    public Transform setTransform(Transform transform) {
        return this.m_DC.setTransform(transform);
    }

    public float getOpacity() {
        return this.m_DC.getOpacity();
    }

    public float setOpacity(float opacity) {
        return this.m_DC.setOpacity(opacity);
    }

    public short getAntialiasing() {
        return this.m_DC.getAntialiasing();
    }

    public short setAntialiasing(short antialiasing) {
        return this.m_DC.setAntialiasing(antialiasing);
    }

    /**
     * Images go straight to the wrapped DC and are not written into the byte stream.
     */
    public void drawImage(Image image, Rect rect) {
        this.m_DC.drawImage(image, rect);
    }
}
