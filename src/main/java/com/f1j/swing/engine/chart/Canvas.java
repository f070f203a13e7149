/*
 * Renders an ordered list of elements onto one image in a chosen format, and writes XML
 * descriptions of the model, the layout or the image map. The elements are SVG drawings read
 * through SVGManager and charts read by XMLReader. Callers set the size in twips, the DPI, the
 * scale, the format and the encoding flags, insert elements, then call draw. draw builds an
 * ImageEncoder that calls back encodeDraw, which paints each element clipped and translated to its
 * own rectangle. A failure inside that callback is stored in m_exception and rethrown by encode
 * once the adapter lock is released. The output may be deflated and, with the header option,
 * prefixed by palette and length fields.
 */
package com.f1j.swing.engine.chart;

import com.f1j.chart.ChartImpl;
import com.f1j.chart.XMLReader;
import com.f1j.chart.XMLSetupInfo;
import com.f1j.paint.DC;
import com.f1j.paint.ImageMapElement;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.common.F1ByteArrayOutputStream;
import com.f1j.swing.common.ImageDrawIF;
import com.f1j.swing.common.ImageEncoder;
import com.f1j.swing.common.SVGManager;
import com.f1j.util.Debug;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Locale;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.Deflater;

/**
* Used for rendering engine elements to an image/vector including jchart
*/
@SuppressWarnings("serial")
public class Canvas extends Debug implements ImageDrawIF {
    /**
     * The type string of each constant is passed to the image encoder as the format name, and
     * setReturnType(String) matches it without regard to case.
     */
    public static final EReturnType eBMP = new EReturnType((short) 0, "BMP");
    public static final EReturnType eDIB = new EReturnType((short) 1, "DIB");
    public static final EReturnType eGIF = new EReturnType((short) 2, "GIF");
    public static final EReturnType ePNG = new EReturnType((short) 3, "PNG");
    public static final EReturnType eEPSIMG1 = new EReturnType((short) 4, "EPSIMG1");
    public static final EReturnType eEPSIMG2 = new EReturnType((short) 5, "EPSIMG2");
    public static final EReturnType eEPSIMG3 = new EReturnType((short) 6, "EPSIMG3");
    public static final EReturnType eEMF = new EReturnType((short) 7, "EMF");
    public static final EReturnType eSVG = new EReturnType((short) 8, "SVG");

    /**
     * The default 8640 x 5760 twips is 6 x 4 inches, which gives a 576 x 384 pixel image at 96 DPI
     * and scale 1.
     */
    public static final int kDefaultWidth = 8640; /* Twips */
    public static final int kDefaultHeight = 5760; /* Twips */
    public static final double kDefaultDPI = 96; /* Pixels */
    public static final double kDefaultScale = 1; /* Multiplier */
    public static final EReturnType kDefaultReturnType = eSVG;
    public static final boolean kDefaultRunLengthEncode = true;
    public static final boolean kDefaultPackBits = true;
    public static final boolean kDefaultUse24Bit = false;
    public static final boolean kDefaultTransparent = false;
    public static final boolean kDefaultZip = false;
    public static final boolean kDefaultHeader = false;
    public static final boolean kDefaultAntialias = false;

    /**
     * Charts are laid out at 11520 units per inch, eight times the twip resolution, so a 6 inch
     * wide chart is 69120 layout units across.
     */
    private static final int kLayoutResolutionX = 8 * 1440;
    private static final int kLayoutResolutionY = 8 * 1440;

    /**
     * The constructor is private, so the constants declared above are the only instances.
     */
    public static class EReturnType extends eEnumBase {
        private EReturnType(int iValue, String strType) {
            super(iValue, strType);
        }
    }

    /**
    * Container for element return type
    */
    public static class eEnumBase extends com.f1j.util.Enum {
        private final String m_strType;

        private eEnumBase(int iValue, String strType) {
            super((short) iValue);

            m_strType = strType;
        }

        public String getTypeString() {
            return m_strType;
        }

        /**
         * This overloads equals(Object) and does not override it. It compares the type string
         * ignoring case, so "png" matches ePNG.
         */
        public boolean equals(String strType) {
            return m_strType.equalsIgnoreCase(strType);
        }

        public String toString() {
            return super.toString();
        }
    }

    /**
     * The canvas size is kept in twips, and any element without a size of its own falls back to
     * it.
     */
    private int m_iWidth = kDefaultWidth;
    private int m_iHeight = kDefaultHeight;
    private double m_dXDPI = kDefaultDPI;
    private double m_dYDPI = kDefaultDPI;
    private double m_dScale = kDefaultScale;

    private EReturnType m_eReturnType = kDefaultReturnType;
    private boolean m_bRunLengthEncode = kDefaultRunLengthEncode;
    private boolean m_bPackBits = kDefaultPackBits;
    private boolean m_bUse24Bit = kDefaultUse24Bit;
    private boolean m_bIsTransparent = kDefaultTransparent;
    private boolean m_bZip = kDefaultZip;
    private boolean m_bHeader = kDefaultHeader;
    private boolean m_bAntialias = kDefaultAntialias;

    /**
     * While this is null, no fill color is given to the encoder.
     */
    private Color m_backColor;

    /**
     * Holds Element instances in paint order, and getElement casts on each read.
     */
    private final ArrayList m_elements = new ArrayList();

    /**
     * encodeDraw sets this when an element fails, because that callback cannot throw. encode
     * clears it before encoding and rethrows it afterwards.
     */
    private F1Exception m_exception = null;

    public Canvas() {
        super();
    }

    /**
     * describeModel, describeLayout and imageMap all delegate to XMLDescriptionWriter over this
     * canvas and differ only in the mode value they pass.
     */
    public void imageMap(OutputStream stream) throws F1Exception {
        new XMLDescriptionWriter(this, (short) 2).write(stream);
    }

    public void describeModel(OutputStream stream) throws F1Exception {
        new XMLDescriptionWriter(this, (short) 0).write(stream);
    }

    public void describeLayout(OutputStream stream) throws F1Exception {
        new XMLDescriptionWriter(this, (short) 1).write(stream);
    }

    /**
     * Rounds half up for non-negative values: 2.5 becomes 3 and 2.4 becomes 2.
     */
    private static int round(double dDouble) {
        return (int) (dDouble + 0.5);
    }

    /**
     * The effective DPI is the base DPI times the scale, so 96 DPI at scale 2 gives 192.
     */
    private double getDeviceDPIX() {
        return m_dXDPI * m_dScale;
    }

    private double getDeviceDPIY() {
        return m_dYDPI * m_dScale;
    }

    /**
     * Twips are converted to inches and then to pixels. For example, 8640 twips at 96 DPI and
     * scale 1.5 is 6 * 144 = 864 pixels.
     */
    private int getDeviceX(int iTwips) {
        return round(iTwips / 1440.0 * m_dXDPI * m_dScale);
    }

    private int getDeviceY(int iTwips) {
        return round(iTwips / 1440.0 * m_dYDPI * m_dScale);
    }

    private int getDeviceWidth() {
        return getDeviceX(m_iWidth);
    }

    private int getDeviceHeight() {
        return getDeviceY(m_iHeight);
    }

    /**
     * Exposes the protected wrapped stream through getOutputStream, so the byte buffer under the
     * compressor can still be read after compressing.
     */
    static private class DeflaterOutputStream extends java.util.zip.DeflaterOutputStream {
        private DeflaterOutputStream(OutputStream stream) {
            super(stream, new Deflater(Deflater.BEST_COMPRESSION));
        }

        private OutputStream getOutputStream() {
            return out;
        }
    }

    /**
     * Only the low 8 bits of the value are written.
     */
    private static void writeByte(OutputStream stream, int iByte) throws IOException {
        stream.write((byte) iByte);
    }

    /**
     * Writes four bytes little-endian, so 300 becomes 2C 01 00 00.
     */
    private static void writeDWord(OutputStream stream, int iDWord) throws IOException {
        stream.write((byte) iDWord);
        stream.write((byte) (iDWord >> 8));
        stream.write((byte) (iDWord >> 16));
        stream.write((byte) (iDWord >>> 24));
    }

    /**
     * Writes the entry count, then each color as blue, green and red followed by a zero pad byte.
     */
    private static void writePalette(OutputStream stream, int[] iPalette) throws IOException {
        writeDWord(stream, iPalette.length);

        for (int ii = 0; ii < iPalette.length; ii++) {
            writeByte(stream, getBlue(iPalette[ii]));
            writeByte(stream, getGreen(iPalette[ii]));
            writeByte(stream, getRed(iPalette[ii]));
            writeByte(stream, 0);
        }
    }

    /**
     * Each of these three takes one 8-bit channel from a packed 0xRRGGBB value.
     */
    private static final int getRed(int iRGB) {
        return (iRGB >> 16) & 0xFF;
    }

    private static final int getGreen(int iRGB) {
        return (iRGB >> 8) & 0xFF;
    }

    private static final int getBlue(int iRGB) {
        return iRGB & 0xFF;
    }

    private static byte[] toByteArray(OutputStream stream) {
        return getF1ByteArrayOutputStream(stream).toByteArray();
    }

    /**
     * The stream must be either an F1ByteArrayOutputStream or this class's DeflaterOutputStream
     * wrapping one. Any other stream makes the cast throw ClassCastException.
     */
    private static F1ByteArrayOutputStream getF1ByteArrayOutputStream(OutputStream stream) {
        if (stream instanceof F1ByteArrayOutputStream)
            return (F1ByteArrayOutputStream) stream;

        return (F1ByteArrayOutputStream) ((DeflaterOutputStream) stream).getOutputStream();
    }

    /**
     * The output is buffered in memory with 4096 bytes of initial capacity and is compressed or
     * not according to the flags.
     */
    private OutputStream getEncodeOutputStream() {
        return getEncodeOutputStream(new F1ByteArrayOutputStream(4096));
    }

    /**
     * Deflates only when zip is on and the header is off. With the header on, writeHeader
     * compresses the header and the image together instead. A stream that is already deflating is
     * not wrapped a second time.
     */
    private OutputStream getEncodeOutputStream(OutputStream stream) {
        return (!m_bZip || m_bHeader || stream instanceof java.util.zip.DeflaterOutputStream) ? stream
                : (OutputStream) new DeflaterOutputStream(stream);
    }

    /**
     * With the header on, the image stream holds uncompressed bytes, because getEncodeOutputStream
     * did not wrap it. That is what allows the cast to F1ByteArrayOutputStream.
     */
    private byte[] writeHeader(OutputStream stream, int[] iPalette) throws IOException {
        if (m_bHeader) {
            F1ByteArrayOutputStream imageStream = getF1ByteArrayOutputStream(stream);

            int iPaletteCount = (iPalette == null) ? 0 : iPalette.length;

            OutputStream headerStream = new F1ByteArrayOutputStream(4096);

            if (m_bZip)
                headerStream = new DeflaterOutputStream(headerStream);

            // The layout is the palette count and its entries, or a single zero count, then a
            // reserved zero word, then the image length, then the image bytes.
            if (iPaletteCount > 0)
                writePalette(headerStream, iPalette);
            else
                writeDWord(headerStream, 0);

            writeDWord(headerStream, 0); /* Reserved */
            writeDWord(headerStream, imageStream.getLength());

            headerStream.write(imageStream.getBuffer(), 0, imageStream.getLength());
            // Closing makes the deflater write its final block before the bytes are read back.
            headerStream.close();

            return toByteArray(headerStream);
        }

        // Without the header, the bytes are returned exactly as the encoder wrote them.
        return toByteArray(stream);
    }

    private ImageEncoder getImageEncoder() {
        ImageEncoder imageEncoder = new ImageEncoder();

        imageEncoder.setDestroyImage(true);
        imageEncoder.setAntiAliasing(m_bAntialias);
        imageEncoder.setPackBits(m_bPackBits);
        imageEncoder.setRLE(m_bRunLengthEncode);

        // When transparent is set, a fixed background color is handed to the encoder.
        if (m_bIsTransparent)
            imageEncoder.setBackgroundColor(new Color(255, 255, 254));

        if (m_backColor != null)
            imageEncoder.setFillColor(m_backColor);

        imageEncoder.setImageDrawer(this);
        // Color counting is allowed only if every element permits it.
        imageEncoder.setCountColors(canCountColors());

        // GIF always gets an optimized 256-color palette, and so does every format while 24-bit
        // output is off. A failure while setting the palette is ignored, and the encoder keeps its
        // own setting.
        if (!m_bUse24Bit || m_eReturnType == eGIF) {
            try {
                imageEncoder.setOptimizedPalette(256);
            } catch (F1Exception e) {
                // Ignored.
            }
        } else
            imageEncoder.useAllColors();

        return imageEncoder;
    }

    /**
     * An empty canvas returns true.
     */
    private boolean canCountColors() {
        for (int ii = getElementCount() - 1; ii >= 0; ii--) {
            if (!(getElement(ii).canCountColors()))
                return false;
        }

        return true;
    }

    private int[] encode(OutputStream stream) throws F1Exception {
        try {
            ImageEncoder imageEncoder = getImageEncoder();

            // encodeDraw is called during imageEncoder.encode and may fill this field, so a stale
            // error from an earlier draw must be cleared first.
            m_exception = null;

            // The first element that supplies an adapter wins. Otherwise a fresh JChart's adapter
            // is used.
            Adapter adapter = getAdapter();

            adapter.getLock();

            try {
                // Device pixel size and DPI come from the twip size, the DPI and the scale. The
                // encoder then calls back encodeDraw on this canvas.
                imageEncoder.encode(adapter, getDeviceWidth(), getDeviceHeight(), getDeviceDPIX(), getDeviceDPIY(),
                        m_eReturnType.getTypeString(), stream, null);
            } finally {
                // The lock is released even when encoding throws, and before any stored element
                // error is rethrown.
                adapter.releaseLock();
            }

            if (m_exception != null)
                throw m_exception;

            // The palette is returned only when the header needs it. Otherwise null tells draw()
            // to skip the header.
            return m_bHeader ? imageEncoder.getPalette() : null;
        } catch (IOException eIO) {
            F1Exception.throwF1Exception(eIO);
        } catch (ClassNotFoundException eCNF) {
            F1Exception.throwF1Exception(eCNF);
        } catch (IllegalAccessException eIA) {
            F1Exception.throwF1Exception(eIA);
        } catch (InstantiationException eIE) {
            F1Exception.throwF1Exception(eIE);
        }

        // Reached only if throwF1Exception returns without throwing.
        return null;
    }

    /**
     * Encodes into memory and returns the complete byte array, with the header added when the
     * encoder gave a palette.
     */
    public byte[] draw() throws F1Exception {
        try {
            OutputStream outputStream = getEncodeOutputStream();

            int[] iPalette = null;

            try {
                iPalette = encode(outputStream);
            } finally {
                // The stream is closed before its bytes are read, so a deflater has flushed its
                // last block.
                outputStream.close();
            }

            return (iPalette != null) ? writeHeader(outputStream, iPalette) : toByteArray(outputStream);
        } catch (IOException e) {
            F1Exception.throwF1Exception(e);
        }

        return null;

    }

    public void draw(OutputStream stream) throws F1Exception {
        try {
            // The header needs the image length before the image bytes, so the whole image is
            // built in memory first.
            if (m_bHeader)
                stream.write(draw());
            else {
                OutputStream encodeStream = getEncodeOutputStream(stream);

                try {
                    encode(encodeStream);
                } finally {
                    // finish() completes the compressed data without closing the caller's stream.
                    if (encodeStream instanceof DeflaterOutputStream)
                        ((DeflaterOutputStream) encodeStream).finish();

                    encodeStream.flush();
                }
            }

        } catch (IOException e) {
            F1Exception.throwF1Exception(e);
        }
    }

    /**
     * Releases each element's stream and chart. The elements stay in the list.
     */
    public void destroy() {
        for (int ii = 0; ii < getElementCount(); ii++)
            getElement(ii).destroy();
    }

    public Element getElement(int iIndex) {
        return (Element) m_elements.get(iIndex);
    }

    public int getElementCount() {
        return m_elements.size();
    }

    /**
     * A negative row appends. Any other row inserts at that index and shifts later elements, and a
     * row beyond the size throws IndexOutOfBoundsException.
     */
    private void insertElement(Element element, int iRow) {
        if (iRow < 0)
            m_elements.add(element);
        else
            m_elements.add(iRow, element);
    }

    /**
     * For a ChartElement, asking for its adapter first builds its chart from the stream.
     */
    private Adapter getAdapter() {
        for (int ii = 0; ii < getElementCount(); ii++) {
            Adapter adapter = getElement(ii).getAdapter();

            if (adapter != null)
                return adapter;
        }

        return (Adapter) new JChart().getAdapter();
    }

    public void setAntiAliasing(boolean bAntialias) {
        m_bAntialias = bAntialias;
    }

    public void setSize(int iWidth, int iHeight) {
        m_iWidth = iWidth;
        m_iHeight = iHeight;
    }

    public void setDPI(double dXDPI, double dYDPI) {
        m_dXDPI = dXDPI;
        m_dYDPI = dYDPI;
    }

    public void setScale(double dScale) {
        m_dScale = dScale;
    }

    /**
     * Matches the string against each type name ignoring case. An unknown name leaves the current
     * type unchanged.
     */
    public void setReturnType(String strReturnType) {
        if (eBMP.equals(strReturnType))
            setReturnType(eBMP);
        else if (eDIB.equals(strReturnType))
            setReturnType(eDIB);
        else if (eGIF.equals(strReturnType))
            setReturnType(eGIF);
        else if (ePNG.equals(strReturnType))
            setReturnType(ePNG);
        else if (eEPSIMG1.equals(strReturnType))
            setReturnType(eEPSIMG1);
        else if (eEPSIMG2.equals(strReturnType))
            setReturnType(eEPSIMG2);
        else if (eEPSIMG3.equals(strReturnType))
            setReturnType(eEPSIMG3);
        else if (eEMF.equals(strReturnType))
            setReturnType(eEMF);
        else if (eSVG.equals(strReturnType))
            setReturnType(eSVG);
    }

    public void setReturnType(EReturnType eReturnType) {
        m_eReturnType = eReturnType;
    }

    public void setRunLengthEncode(boolean bRunLengthEncode) {
        m_bRunLengthEncode = bRunLengthEncode;
    }

    public void setPackBits(boolean bPackBits) {
        m_bPackBits = bPackBits;
    }

    public void setUse24Bit(boolean bUse24Bit) {
        m_bUse24Bit = bUse24Bit;
    }

    public void setTransparent(boolean bIsTransparent) {
        m_bIsTransparent = bIsTransparent;
    }

    public void setZip(boolean bZip) {
        m_bZip = bZip;
    }

    public void setHeader(boolean bHeader) {
        m_bHeader = bHeader;
    }

    public void setBackColor(Color backColor) {
        m_backColor = backColor;

    }

    /**
     * A negative row appends the new SVG element.
     */
    public SVGElement insertSVGElement(int iRow) {
        SVGElement element = new SVGElement();

        insertElement(element, iRow);

        return element;
    }

    /**
    * Insert a new jChart element
    * 
    * @param iRow
    *            row index, or a negative value to append
    * @return ChartElement
    */
    public ChartElement insertChartElement(int iRow) {
        ChartElement element = new ChartElement();

        insertElement(element, iRow);

        return element;
    }

    /**
    * Get first jChart element
    * 
    * @return ChartElement
    */
    public ChartElement getFirstChartElement() {
        for (int ii = 0; ii < getElementCount(); ii++) {
            Element element = getElement(ii);

            if (element instanceof ChartElement)
                return (ChartElement) element;
        }

        return null;
    }

    /**
    * Create image/hot spot map for first chart
    */
    public void createChartImageMapWithDraw() {
        ChartElement element = getFirstChartElement();

        if (element != null)
            element.createImageMap();
    }

    /**
    * Element for adding to Canvas for rendering
    */
    public abstract class Element {
        /**
         * Holds the source data read by the subclass: SVG markup for SVGElement, and setup info
         * followed by the chart XML for ChartElement.
         */
        protected ByteArrayInputStream m_is;

        /**
         * Position and size are in twips. A size of -1 means the element inherits the canvas size.
         */
        private int m_iXPos = 0;
        private int m_iYPos = 0;
        private int m_iWidth = -1;
        private int m_iHeight = -1;

        public void setByteArrayInputStream(ByteArrayInputStream is) {
            m_is = is;
        }

        public void setPosition(int iXPos, int iYPos) {
            m_iXPos = iXPos;
            m_iYPos = iYPos;
        }

        public void setSize(int iWidth, int iHeight) {
            m_iWidth = iWidth;
            m_iHeight = iHeight;
        }

        /**
         * The position is converted to device pixels through the canvas DPI and scale.
         */
        protected int getDeviceX() {
            return Canvas.this.getDeviceX(m_iXPos);
        }

        protected int getDeviceY() {
            return Canvas.this.getDeviceY(m_iYPos);
        }

        protected int getWidth() {
            return (m_iWidth < 0) ? Canvas.this.m_iWidth : m_iWidth;
        }

        protected int getHeight() {
            return (m_iHeight < 0) ? Canvas.this.m_iHeight : m_iHeight;
        }

        protected int getDeviceWidth() {
            return Canvas.this.getDeviceX(getWidth());
        }

        /**
         * Twips divided by 1440 give inches, so 2880 twips is 2 inches.
         */
        protected double getWidthInches() {
            return getWidth() / 1440.0;
        }

        protected double getHeightInches() {
            return getHeight() / 1440.0;
        }

        protected int getLayoutX() {
            return Canvas.round(m_iXPos / (1440.0 + 4) * kLayoutResolutionX);
        }

        protected int getLayoutY() {
            return Canvas.round(m_iYPos / (1440.0 + 4) * kLayoutResolutionY);
        }

        /**
         * Inches times 11520 give layout units, so 2 inches is 23040.
         */
        protected int getLayoutWidth() {
            return Canvas.round(getWidthInches() * kLayoutResolutionX);
        }

        protected int getLayoutHeight() {
            return Canvas.round(getHeightInches() * kLayoutResolutionY);
        }

        protected int getDeviceHeight() {
            return Canvas.this.getDeviceY(getHeight());
        }

        /**
         * Clips to the element's device rectangle and moves the origin to its corner, so draw
         * works in element-local coordinates. The finally block undoes the translation, the clip
         * and the transform in reverse order, even when draw throws.
         */
        private void paint(DC dc) throws F1Exception {
            AffineTransform oldTransform = getTransform(dc);

            dc.saveClipArea();
            dc.setClipRect(getDeviceX(), getDeviceY(), getDeviceWidth(), getDeviceHeight());
            dc.translate(getDeviceX(), getDeviceY());

            try {
                draw(dc);
            } finally {
                dc.translate(-getDeviceX(), -getDeviceY());
                dc.restoreClipArea();
                setTransform(dc, oldTransform);
            }
        }

        /**
         * Closes and drops the stream, so later calls find nothing to read.
         */
        protected void destroy() {
            if (m_is != null) {
                try {
                    m_is.close();
                } catch (IOException e) {
                    // Ignored.
                }

                m_is = null;
            }
        }

        /**
         * Returns null by default, so Canvas.getAdapter moves on to the next element.
         */
        protected Adapter getAdapter() {
            return null;
        }

        protected abstract boolean canCountColors();

        protected abstract void draw(DC dc) throws F1Exception;
    }

    /**
    * SVG Element for rendering inside Canvas
    */
    public class SVGElement extends Element {

        public SVGElement() {
            super();
        }

        /**
         * Color counting is allowed only when there is no SVG data left to paint.
         */
        protected boolean canCountColors() {
            return m_is == null || m_is.available() <= 0;
        }

        private int getSVGWidth() {
            // The SVG is measured at the screen resolution. draw then scales the graphics to make
            // up for the difference from the device DPI.
            return Canvas.round(getWidthInches() * Toolkit.getDefaultToolkit().getScreenResolution());
        }

        private int getSVGHeight() {
            return Canvas.round(getHeightInches() * Toolkit.getDefaultToolkit().getScreenResolution());
        }

        protected void draw(DC dc) throws F1Exception {
            // Nothing is painted when the stream is missing or empty, or when the DC reports
            // default info or has no Graphics2D.
            if (m_is == null || m_is.available() <= 0 || dc.isDefaultInfo())
                return;

            Graphics2D graphics = getGraphics2D(dc);

            if (graphics == null)
                return;

            AffineTransform oldTransform = null;

            try {
                int screenDPI = Toolkit.getDefaultToolkit().getScreenResolution();

                // The graphics are scaled by the device DPI over the screen DPI. For example, a 96
                // DPI screen and 192 device DPI give a factor of 2. When both axes already match,
                // the transform is left alone.
                if (screenDPI != getDeviceDPIX() || screenDPI != getDeviceDPIY()) {
                    oldTransform = graphics.getTransform();
                    graphics.scale(getDeviceDPIX() / screenDPI, getDeviceDPIY() / screenDPI);
                }

                SVGManager.paint(graphics, m_is, getSVGWidth(), getSVGHeight());
            } finally {
                // When no scaling was applied, oldTransform is null and setTransform does nothing.
                setTransform(dc, oldTransform);
            }
        }

    }

    /**
    * Chart element for rendering inside Canvas
    */
    public class ChartElement extends Element {

        private JChart m_jChart;
        private ImageMapElement m_imageMap;
        /**
         * Holds the error from the first failed chart build, so later calls rethrow it and do not
         * read the used stream again.
         */
        private F1Exception m_createException;

        public ChartElement() {
            super();
        }

        public JChart getJChart() {
            checkCreateJChart();

            return m_jChart;
        }

        /**
         * Starts an empty map offset to the element's layout position. Drawing with the map
         * attached to the DC fills it.
         */
        protected void createImageMap() {
            m_imageMap = new ImageMapElement();
            m_imageMap.setOffset(getLayoutX(), getLayoutY());
        }

        /**
         * Builds the map by an off-screen draw only if no map exists yet. Otherwise the existing
         * map is returned as it is.
         */
        protected ImageMapElement getImageMap(boolean bForLayout) throws F1Exception {
            checkCreateImageMap(bForLayout);

            return m_imageMap;
        }

        protected boolean canCountColors() {
            return true;
        }

        protected void draw(DC dc) throws F1Exception {
            checkCreateJChart();

            // A failed build leaves m_jChart null, so the stored creation error is thrown.
            if (!hasJChart())
                throw m_createException;

            m_jChart.getLock();

            try {
                // With a default-info DC, the chart is sized at 96 pixels per inch and the layout
                // resolution is set to -1; otherwise it is sized in layout units at 11520 per
                // inch.
                if (dc.isDefaultInfo()) {
                    m_jChart.setSize(DC.round(getWidthInches() * 96.0),
                            DC.round(getHeightInches() * 96.0));
                    m_jChart.setLayoutResolution(-1, -1);
                } else {

                    if (hasImageMap())
                        dc.setImageMap(m_imageMap);

                    m_jChart.setSize(getLayoutWidth(), getLayoutHeight());
                    m_jChart.setLayoutResolution(kLayoutResolutionX, kLayoutResolutionY);
                }

                m_jChart.encodeDraw(dc);

                // The map is collected in layout units and rescaled here to device pixels.
                if (hasImageMap() && !dc.isDefaultInfo())
                    imageMapToDevice(getDeviceDPIX(), getDeviceDPIY());
            } finally {
                m_jChart.releaseLock();
            }
        }

        /**
         * Builds the chart on first use, and returns null when the build failed.
         */
        protected Adapter getAdapter() {
            checkCreateJChart();

            return hasJChart() ? (Adapter) m_jChart.getAdapter() : null;
        }

        /**
         * Drops the chart and the image map, so a later call would try to build the chart again
         * from the stream, which super.destroy has already closed.
         */
        protected void destroy() {
            super.destroy();

            if (hasJChart()) {
                m_jChart.destroy();
                m_jChart = null;
            }

            if (hasImageMap())
                m_imageMap = null;
        }

        /**
         * Reads setup info and then the chart from the same m_is, so the stream must hold both in
         * sequence. If an F1Exception occurs it is kept for draw and the image map to rethrow,
         * m_jChart is left null, and the spent stream is not read again.
         */
        private void checkCreateJChart() {
            if (hasJChart() || m_createException != null)
                return;

            try {
                XMLReader reader = new XMLReader();
                XMLSetupInfo setupInfo = reader.readSetupInfo(m_is);
                int nUILocale = Locale.language2LocaleID(setupInfo.m_strUILocale);
                int nFormatLocale = Locale.language2LocaleID(setupInfo.m_strFormatLocale);
                short sDigitsUUT = setupInfo.m_sDigitSubstitution;

                m_jChart = new JChart(new Group(nUILocale, nFormatLocale, sDigitsUUT));

                m_jChart.getLock();

                try {
                    ChartImpl chartImpl = (ChartImpl) m_jChart.getChartModel().getChart();

                    m_jChart.setLayoutResolution(kLayoutResolutionX, kLayoutResolutionY);

                    // m_jChart is already assigned at this point, so getAdapter returns the new
                    // chart's adapter and does not build it again.
                    getAdapter().initColors();

                    // init, read and uninit must run in this order around the read of the chart
                    // XML that follows the setup info in m_is.
                    reader.init(chartImpl, true);

                    reader.read(m_is);

                    reader.uninit();

                    chartImpl.m_bAntiAliasing = m_bAntialias;
                } finally {
                    m_jChart.releaseLock();
                }
            } catch (F1Exception e) {
                // A half-built chart is destroyed, so hasJChart stays false and the error is what
                // later callers see.
                m_createException = e;

                if (m_jChart != null) {
                    m_jChart.destroy();
                    m_jChart = null;
                }
            }
        }

        /**
         * Rescales the map by the target resolution over 11520. For example, 96 DPI gives a factor
         * of 1/120. When the target already equals the layout resolution, the map is left as it
         * is.
         */
        private void imageMapToDevice(double dFromX, double dFromY) {
            if (hasImageMap() && (dFromX != kLayoutResolutionX || dFromY != kLayoutResolutionY))
                m_imageMap.toDevice(dFromX / kLayoutResolutionX, dFromY / kLayoutResolutionY);
        }

        private void checkCreateImageMap(boolean bForLayout) throws F1Exception {
            if (hasImageMap())
                return;

            checkCreateJChart();

            if (!hasJChart())
                throw m_createException;

            m_jChart.getLock();

            try {
                Adapter adapter = getAdapter();
                // The chart is drawn once onto a 1 x 1 off-screen image only to collect hotspots,
                // and the pixels are thrown away.
                Graphics graphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();

                DC dc = adapter.getDC(graphics);

                m_jChart.setSize(getLayoutWidth(), getLayoutHeight());
                m_jChart.setLayoutResolution(kLayoutResolutionX, kLayoutResolutionY);

                // For layout output, the DC resolution is 1440 per inch, so the map ends up in
                // twips with a factor of 1440/11520 = 0.125. Otherwise device DPI is used.
                if (bForLayout)
                    dc.setPixelRes(1440, 1440);
                else
                    dc.setPixelRes(getDeviceDPIX(), getDeviceDPIY());

                createImageMap();

                dc.setImageMap(m_imageMap);

                m_jChart.encodeDraw(dc);

                if (bForLayout)
                    imageMapToDevice(1440, 1440);
                else
                    imageMapToDevice(getDeviceDPIX(), getDeviceDPIY());

                // These releases are skipped if encodeDraw throws. Only the chart lock is released
                // in finally.
                adapter.release(dc);

                graphics.dispose();
            } finally {
                m_jChart.releaseLock();
            }
        }

        private boolean hasJChart() {
            return m_jChart != null;
        }

        private boolean hasImageMap() {
            return m_imageMap != null;
        }

    }

    /**
     * This callback comes from the image encoder and cannot throw F1Exception, so the first
     * element failure is stored in m_exception and the remaining elements are skipped. It returns
     * true either way.
     */
    public boolean encodeDraw(DC dc) {
        try {
            // Only EMF and SVG output get an explicit clip to the whole canvas.
            if (m_eReturnType == eEMF || m_eReturnType == eSVG)
                dc.setClipRect(0, 0, getDeviceWidth(), getDeviceHeight());

            // Elements paint in list order, so later elements cover earlier ones.
            for (int ii = 0, size = getElementCount(); ii < size; ii++)
                getElement(ii).paint(dc);

        } catch (F1Exception e) {
            m_exception = e;
        }

        return true;
    }

    public boolean encodeDraw(Graphics g) {
        return false;
    }

    /**
     * Returns null for a null DC, for a default-info DC, or when the DC's graphics are not a
     * Graphics2D.
     */
    private static Graphics2D getGraphics2D(DC dc) {
        if (dc == null || dc.isDefaultInfo())
            return null;

        Object g = dc.getGraphics();

        if (g instanceof Graphics2D)
            return (Graphics2D) g;

        return null;
    }

    private static AffineTransform getTransform(DC dc) {
        Graphics2D g2d = getGraphics2D(dc);

        return (g2d == null) ? null : g2d.getTransform();
    }

    /**
     * A null transform means nothing was saved, and the graphics are left unchanged.
     */
    private static void setTransform(DC dc, AffineTransform at) {

        if (at == null)
            return;

        Graphics2D g2d = getGraphics2D(dc);

        if (g2d != null)
            g2d.setTransform(at);
    }

    public String toString() {
        return super.toString();
    }
}
