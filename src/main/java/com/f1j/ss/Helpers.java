/*
 * Static helpers for the spreadsheet layer, built on the general util helpers. The formatting
 * methods write A1-style cell and range references into a CharBuffer: formatArea decides which
 * parts to print, the private formatRCNr adds the '$' markers, and formatColNr and formatRowNr
 * turn zero-based indices into letters and one-based numbers. The check methods throw
 * InvalidArgumentException with eBadRC when an index or code is out of range. The URL methods open
 * input streams, adding a Basic authorization header for HTTP or HTTPS when the URL has user info,
 * and turn a path string into an ARL.
 */
package com.f1j.ss;

import com.f1j.io.ARL;
import com.f1j.util.CharBuffer;
import com.f1j.util.WeightTable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Helpers extends com.f1j.util.Helpers implements Constants, FormControlConstants
{
    /**
     * Builds the copy info from the two sheets' drawings and records it on the source sheet,
     * paired with the destination sheet, before returning it to the caller.
     */
    public static com.f1j.util.CopyInfo getCopyInfoForDrawing(SheetImpl pSheet, SheetImpl pCopySheet)
    {
        com.f1j.util.CopyInfo copyInfo = com.f1j.drawing.Helpers.getCopyInfo(pSheet.getDrawingImpl(), pCopySheet.getDrawingImpl());
        pSheet.setDstCopy(pCopySheet, copyInfo);
        return copyInfo;
    }

    /**
     * Writes one cell reference; for example, iRow 2 and iCol 1 with only fAbsoluteCol set gives
     * "$B3".
     */
    public static void formatRCNr(int iRow, int iCol, boolean fAbsoluteRow, boolean fAbsoluteCol, CharBuffer buf)
    {
        if (fAbsoluteCol)
            buf.append('$');
        formatColNr(iCol, buf);
        if (fAbsoluteRow)
            buf.append('$');
        formatRowNr(iRow, buf);

    }

    /**
     * Works like the public form, but a skipped column or row part is left out together with its
     * '$'.
     */
    static private void formatRCNr(int iRow, int iCol, boolean fAbsoluteRow, boolean fAbsoluteCol,
            boolean fSkipRow, boolean fSkipCol, CharBuffer buf)
    {
        if (fSkipCol == false)
        {
            if (fAbsoluteCol)
                buf.append('$');
            formatColNr(iCol, buf);
        }
        if (fSkipRow == false)
        {
            if (fAbsoluteRow)
                buf.append('$');
            formatRowNr(iRow, buf);
        }

    }

    public static void formatArea(int iRow1, int iCol1, int iRow2, int iCol2,
            boolean fAbsoluteRow1, boolean fAbsoluteCol1,
            boolean fAbsoluteRow2, boolean fAbsoluteCol2,
            boolean fTranslating, CharBuffer buf)
    {
        // A range covering all rows (or all columns) omits that part, e.g. "A:C" or "1:3"
        boolean fSkipRow = false;
        boolean fSkipCol = false;
        // Rows 0 through kMaxRow mean every row, so only the column letters are printed, as in
        // "A:C".
        if ( (iRow1 == 0) && (iRow2 == SheetImpl.kMaxRow) )
        {
            fSkipRow = true;
        }
        if ( (iCol1 == 0) && (iCol2 == SheetImpl.kMaxCol) )
        {
            fSkipCol = true;
        }

        formatRCNr(iRow1, iCol1, fAbsoluteRow1, fAbsoluteCol1, fSkipRow, fSkipCol, buf);
        // A single cell prints once, as in "B3". fTranslating forces the second half, giving
        // "B3:B3".
        if ( (iRow1 != iRow2) || (iCol1 != iCol2) || (fTranslating == true) )
        {
            buf.append(':');
            formatRCNr(iRow2, iCol2, fAbsoluteRow2, fAbsoluteCol2, fSkipRow, fSkipCol, buf);
        }
    }

    public static void formatArea(Sheet pSheet, int iRow1, int iCol1, int iRow2, int iCol2,
            boolean fAbsoluteRow1, boolean fAbsoluteCol1,
            boolean fAbsoluteRow2, boolean fAbsoluteCol2,
            boolean fTranslating, CharBuffer buf)
    {
        String name = pSheet.getName();
        WeightTable wt = WeightTable.getWeightTable(pSheet.getBook().getGroup());
        // The weight table of the book's group decides whether the sheet name needs quotes, and
        // the same flag is passed to concat3dPart. The result looks like 'name'!A1:B2 when quoted
        // and name!A1:B2 otherwise.
        boolean fApplyQuotes = wt.needsQuotes(name);

        if (fApplyQuotes)
        {
            buf.append('\'');

        }

        buf.concat3dPart(wt, pSheet.getName(), fApplyQuotes);

        if (fApplyQuotes == true)
        {
            buf.append('\'');

        }
        buf.append('!');

        formatArea(iRow1, iCol1, iRow2, iCol2, fAbsoluteRow1, fAbsoluteCol1,
                fAbsoluteRow2, fAbsoluteCol2, fTranslating, buf);
    }

    public static void formatRowNr(int iRow, CharBuffer buf)
    {
        // Rows are zero-based internally, so row 0 prints as "1".
        buf.append(iRow + 1);

    }

    public static void formatColNr(int iCol, CharBuffer buf)
    {
        // Convert the column number to letters in the range 'A'--'Z'
        int colNumStartPos = buf.m_nLength;
        buf.append((char)('A' + (iCol%26)));
        // Subtracting 1 after each division makes the letters a bijective base 26, so 26 becomes
        // "AA" and not "BA". For iCol 27, 'B' is written first, then 27/26-1 = 0 inserts 'A' in
        // front to give "AB", and the next step gives -1, which ends the loop.
        while ((iCol = iCol/26 - 1) >= 0)
            buf.insert((char) ('A' + (iCol%26)), colNumStartPos);

    }

    public static void checkCol(int iCol) throws InvalidArgumentException
    {
        // Valid columns run from 0 through kMaxCol inclusive.
        if (iCol < 0 || iCol > SheetImpl.kMaxCol)
            throw new InvalidArgumentException(InvalidArgumentException.eBadRC);

    }

    public static void checkCols(int iColFirst, int iColLast) throws InvalidArgumentException
    {
        // Also rejects a reversed range. A one-column range, with first equal to last, passes.
        if (iColFirst < 0 || iColLast > SheetImpl.kMaxCol || iColFirst > iColLast)
            throw new InvalidArgumentException(InvalidArgumentException.eBadRC);

    }

    public static void checkOffOnAuto(short sOO) throws InvalidArgumentException
    {
        // Accepts only 0, 1 and 2.
        if (sOO < 0 || sOO > 2)
            throw new InvalidArgumentException(InvalidArgumentException.eBadRC);

    }

    public static void checkOutlineLevel(int iLevel, boolean fPercentMode) throws InvalidArgumentException
    {
        // When fPercentMode is true, iLevel can be in the range -7 to 7;
        // otherwise it must be in the range 0 to 7.

        if ((iLevel > 7) ||
            (iLevel < (fPercentMode ? -7 : 0)))
            throw new InvalidArgumentException(InvalidArgumentException.eBadRC);

    }

    public static void checkRowAndCol(int iRow, int iCol) throws InvalidArgumentException
    {
        if (iRow < 0 || iRow > SheetImpl.kMaxRow || iCol < 0 || iCol > SheetImpl.kMaxCol)
            throw new InvalidArgumentException(InvalidArgumentException.eBadRC);

    }

    public static void checkRow(int iRow) throws InvalidArgumentException
    {
        if (iRow < 0 || iRow > SheetImpl.kMaxRow)
            throw new InvalidArgumentException(InvalidArgumentException.eBadRC);

    }

    public static void checkRowsAndCols(int iRowFirst, int iColFirst, int iRowLast, int iColLast)
            throws InvalidArgumentException
    {
        // Only the outer bounds are tested because the ordering tests cover the inner ones. For
        // example, iRowFirst can't exceed kMaxRow once it is no greater than iRowLast.
        if (iRowFirst < 0 || iRowLast > SheetImpl.kMaxRow || iColFirst < 0 || iColLast > SheetImpl.kMaxCol ||
            iRowFirst > iRowLast || iColFirst > iColLast)
            throw new InvalidArgumentException(InvalidArgumentException.eBadRC);

    }

    public static void checkRows(int iRowFirst, int iRowLast) throws InvalidArgumentException
    {
        if (iRowFirst < 0 || iRowLast > SheetImpl.kMaxRow || iRowFirst > iRowLast)
            throw new InvalidArgumentException(InvalidArgumentException.eBadRC);

    }

    public static void checkShiftType(short sShiftType) throws InvalidArgumentException
    {
        // Accepts shift codes 1 through 4 only.
        if ((sShiftType < 1) || (sShiftType > 4))
            throw new InvalidArgumentException(InvalidArgumentException.eBadRC);

    }

    public static boolean isUrlHttp(final URL theUrl)
    {
        final String protocol = theUrl.getProtocol();
        // The comparison ignores case, so "HTTPS" also counts.
        return (protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https"));
    }

    public static InputStream openHttpUrl(final URL theUrl) throws IOException
    {
        // Stays null, and null is returned, when the protocol is neither HTTP nor HTTPS.
        InputStream retVal = null;
        if (isUrlHttp(theUrl))
        {
            final URLConnection connection = theUrl.openConnection();
            try
            { // If this stuff breaks, don't worry about it
                // Looks up getUserInfo by reflection and checks that it returns a String. When the
                // URL's user-info part is non-empty, it is Base64-encoded into a Basic
                // Authorization header on the connection.
                final Method getUserInfo = theUrl.getClass().getMethod("getUserInfo",null);
                if (getUserInfo != null && getUserInfo.getReturnType().getName().equals("java.lang.String"))
                {
                    final Object passwdInfoObj = getUserInfo.invoke(theUrl, null);
                    if (passwdInfoObj != null)
                    {
                        final String passwdInfo = (String)passwdInfoObj;
                        if (passwdInfo.length() > 0)
                        {
                            final String encoded = base64Encode(passwdInfo);
                            connection.setRequestProperty("Authorization","Basic " + encoded);
                        }
                    }
                }
            }
            // If this didn't work, just continue
            catch (Throwable th)
            {
                // Throw this one away, it's not important
            }
            // Any failure while adding the header is caught and ignored, so the stream opens with
            // or without credentials.
            retVal = connection.getInputStream();

        }
        return retVal;

    }

    public static InputStream getInputStream(URL theUrl) throws IOException
    {
        // HTTP and HTTPS go through openHttpUrl so that user info in the URL is sent as
        // credentials. Every other protocol uses the plain URL stream.
        if (isUrlHttp(theUrl))
            return openHttpUrl(theUrl);
        return theUrl.openStream();
    }

    public static String normalizePathForURL(String strFile)
    {
        // Turns backslashes into forward slashes so that Windows-style paths can be parsed as
        // URLs.
        return strFile.replace('\\', '/');

    }

    public static ARL processFilePath(BookImpl b, String strFile) throws IOException {
        ARL arl;
        try {
            // A string with a protocol becomes a URL-based ARL. A bare path such as "sub\book.xls"
            // has no protocol, so the URL constructor throws MalformedURLException and the
            // fallback treats the string as a file.
            arl = ARL.getARL(new URL(normalizePathForURL(strFile)));
        } catch (MalformedURLException ex) {
            arl = ARL.getARL(new File(strFile));
            // A file path is resolved against the book's working file when the book has one.
            // Otherwise it is used as given.
            if (b.getWorkingFile() != null) {
                arl = b.getWorkingFile().resolve(arl);
            }
        }
        return arl;
    }

    private static final URL toURL(File file) throws MalformedURLException {
        String strName = file.getAbsolutePath();
        if (File.separatorChar != '/') {
            strName = strName.replace(File.separatorChar, '/');
        }
        if (!strName.startsWith("/")) {
            strName = "/" + strName;
        }
        if (!strName.endsWith("/") && file.isDirectory()) {
            strName = strName + "/";
        }
        return new URL("file","", strName);
    }


    public static final FormControlConstants.EFormControl getEFormControl(short sOut) throws com.f1j.util.InvalidArgumentException
    {
        FormControlConstants.EFormControl eFormControl;

        // Only 5, 20 and -1 are mapped: -1 yields null and any other code throws.
        switch (sOut)
            {
            case 5:
                eFormControl = FormControlTypes.eControlChart;
                break;
            case 20:
                eFormControl = FormControlTypes.eControlComboBox;
                break;
            case -1:
                eFormControl = null;
                break;
            default:
                throw new com.f1j.util.InvalidArgumentException();
        }
        return eFormControl;
    }




    /**
     * Gives the model of view (a drawing view) the copy hint nHint.
     * @return the hint it had, 0 without a view
     */
    public static int setCopyHint(com.f1j.drawing.View view, int nHint)
    {
        // Also returns 0 when the view's model is not a ModelImpl, because only that type carries
        // a copy hint here.
        if (view == null || !(view.getModel() instanceof com.f1j.mvc.ModelImpl))
            return 0;
        com.f1j.mvc.ModelImpl model = (com.f1j.mvc.ModelImpl) view.getModel();
        int old = model.getCopyHint();
        model.setCopyHint(nHint);
        return old;
    }

    /**
     * Copies each selection of src into the one of dst at the same index.
     */
    public static void copy(Selection[] src, Selection[] dst, com.f1j.util.CopyInfo info)
    {
        // Pairing stops at the shorter array, and an index is skipped when either side is null.
        for (int i = 0; i < Math.min(src.length, dst.length); i++)
            if (src[i] != null && dst[i] != null)
                dst[i].copy(src[i], info);
    }

    /**
     * The Base64 form of the ISO-8859-1 bytes of s (for HTTP basic authorization).
     */
    public static String base64Encode(String s)
    {
        return java.util.Base64.getEncoder().encodeToString(s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
    }
}
