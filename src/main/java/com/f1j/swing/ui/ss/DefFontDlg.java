package com.f1j.swing.ui.ss;

import com.f1j.paint.FontFormat;
import com.f1j.ss.BookImpl;
import com.f1j.ss.BookModel;
import com.f1j.ss.CellFormat;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;

/**
	class DefFontDlg manages the dialog of the default font of the book. The default font is
	a name and a size, so the font tab offers only these two.
*/
public class DefFontDlg extends TabDialog
{
    private final FontFormat m_fontFormat;

    public DefFontDlg(JBook bk) throws F1Exception
    {
        super(bk, true, Resources.rscTabFont);

        BookModel bkm = getBookModel();
        // A new format has no property in use; setting the name and the size puts just these
        // two in use, and the font chooser disables the others.
        m_fontFormat = new CellFormat((BookImpl) bkm.getBook()).font();
        m_fontFormat.setName(bkm.getDefaultFontName());
        // The size is in twips, for example 10 points is 200.
        m_fontFormat.setSizeTwips(bkm.getDefaultFontSize());

        addTab(new TabFont(this, m_fontFormat, false));
    }

    protected void afterSetTabs()
    {
        try
        {
            BookModel bkm = getBookModel();
            // A field left empty keeps the current name or size.
            String name = m_fontFormat.isUndefined(FontFormat.eName)
                ? bkm.getDefaultFontName() : m_fontFormat.getName();
            int size = m_fontFormat.isUndefined(FontFormat.eSize)
                ? bkm.getDefaultFontSize() : m_fontFormat.getSizeTwips();
            bkm.setDefaultFont(name, size);
        }
        catch (Throwable e)
        {
            // An error is shown to the user here rather than passed on.
            showError(e);
        }
    }

} // end class DefFontDlg
