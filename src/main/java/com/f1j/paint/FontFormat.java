/*
 * Declares the font properties a format can set and query, each named by an EProperty constant,
 * along with three underline styles numbered 0 to 2. Color can be read and set as RGB, as a
 * palette index or as automatic, and size can be set in points or twips, where setting a size may
 * throw. EProperty positions come from one static counter shared by every FontFormat.EProperty.
 */
package com.f1j.paint;

import com.f1j.util.F1Exception;
import com.f1j.util.FormatBase;
import com.f1j.util.InvalidArgumentException;

public interface FontFormat extends FormatBase {
    FontFormat.EProperty eBold = new FontFormat.EProperty();
    FontFormat.EProperty eColor = new FontFormat.EProperty();
    FontFormat.EProperty eItalic = new FontFormat.EProperty();
    FontFormat.EProperty eName = new FontFormat.EProperty();
    FontFormat.EProperty eOutline = new FontFormat.EProperty();
    FontFormat.EProperty eShadow = new FontFormat.EProperty();
    FontFormat.EProperty eCharSet = new FontFormat.EProperty();
    FontFormat.EProperty eSize = new FontFormat.EProperty();
    FontFormat.EProperty eStrikethrough = new FontFormat.EProperty();
    FontFormat.EProperty eUnderline = new FontFormat.EProperty();
    FontFormat.EProperty eSubscript = new FontFormat.EProperty();
    FontFormat.EProperty eSuperscript = new FontFormat.EProperty();
    /**
     * The short values 0, 1 and 2 passed here identify the underline style.
     */
    FontFormat.EUnderline eUnderlineNone = new FontFormat.EUnderline((short)0);
    FontFormat.EUnderline eUnderlineSingle = new FontFormat.EUnderline((short)1);
    FontFormat.EUnderline eUnderlineDouble = new FontFormat.EUnderline((short)2);

    int getColor();

    int getColorIndex();

    String getName();

    double getSizePoints();

    int getSizeTwips();

    FontFormat.EUnderline getUnderline();

    boolean isBold();

    boolean isColorAuto();

    boolean isColorIndex();

    boolean isItalic();

    boolean isOutline();

    boolean isShadow();

    boolean isStrikethrough();

    boolean isSubscript();

    boolean isSuperscript();

    void setBold(boolean bold);

    void setColor(int rgb);

    void setColorAuto();

    void setColorIndex(int index);

    void setItalic(boolean italic);

    void setName(String name);

    void setOutline(boolean outline);

    void setShadow(boolean shadow);

    void setSizePoints(double points) throws InvalidArgumentException, F1Exception;

    void setSizeTwips(int twips) throws InvalidArgumentException, F1Exception;

    void setStrikethrough(boolean strikethrough);

    void setSubscript(boolean subscript);

    void setSuperscript(boolean superscript);

    void setUnderline(FontFormat.EUnderline underline);

    public static final class EUnderline extends com.f1j.util.Enum {
        public EUnderline(short value) {
            super(value);
        }
    }

    public static final class EProperty extends com.f1j.util.FormatBase.EProperty {
        /**
         * Starts at 0 and is shared by all instances.
         */
        private static int m_nCounter = 0;

        public int getNextPosition() {
            // Returns the current count and then increments it, so positions depend on the order
            // of calls across all instances: the first call gives 0 and the next gives 1.
            return m_nCounter++;
        }
    }
}
