package com.f1j.ss;

/**
 * Copy information for copies of book objects: the source and destination book and sheet of the
 * copy, and how names and formulas are to be carried across.
 */
public class CopyInfo extends com.f1j.util.CopyInfo
{
    private BookImpl m_srcBook;
    private BookImpl m_dstBook;
    private SheetImpl m_srcSheet;
    private SheetImpl m_dstSheet;
    private boolean m_bCopyEntireBook;
    private boolean m_bLocalName;
    /**
     * The general copy information this one was made from, if any; its undo state is kept.
     */
    private com.f1j.util.CopyInfo m_base;

    public CopyInfo()
    {
    }

    /**
     * Makes book copy information from a general one, keeping its undo state.
     */
    public CopyInfo(com.f1j.util.CopyInfo info)
    {
        // No books or sheets are set yet, so isNullCopyInfo stays true until they are.
        m_base = info;
    }

    /**
     * A copy from srcBook to dstBook.
     */
    public CopyInfo(BookImpl dstBook, BookImpl srcBook)
    {
        init(dstBook, srcBook);
    }

    /**
     * A copy from srcSheet to dstSheet.
     */
    public CopyInfo(SheetImpl dstSheet, SheetImpl srcSheet)
    {
        m_dstSheet = dstSheet;
        m_srcSheet = srcSheet;
        // Each book comes from its sheet; a sheet of null gives a book of null.
        init(dstSheet == null ? null : dstSheet.m_book, srcSheet == null ? null : srcSheet.m_book);
    }

    /**
     * Sets the books of the copy.
     */
    public void init(BookImpl dstBook, BookImpl srcBook)
    {
        m_dstBook = dstBook;
        m_srcBook = srcBook;
    }

    public boolean isUndoSave()
    {
        // Made from general copy information, the undo state is read from it, not from this
        // object.
        return m_base != null ? m_base.isUndoSave() : super.isUndoSave();
    }

    public boolean isUndoRollback()
    {
        return m_base != null ? m_base.isUndoRollback() : super.isUndoRollback();
    }

    public BookImpl getSrcBook()
    {
        return m_srcBook;
    }

    public BookImpl getDstBook()
    {
        return m_dstBook;
    }

    public SheetImpl getSrcSheet()
    {
        return m_srcSheet;
    }

    public SheetImpl getDstSheet()
    {
        return m_dstSheet;
    }

    /**
     * Sets the sheets of the copy: a sheet sets itself and its source while its parts are copied
     * within a copy of the whole book.
     */
    void setSheets(SheetImpl dstSheet, SheetImpl srcSheet)
    {
        m_dstSheet = dstSheet;
        m_srcSheet = srcSheet;
    }

    /**
     * True when nothing is copied to another place: no books and no sheets are set, so objects
     * may be shared instead of copied.
     */
    public boolean isNullCopyInfo()
    {
        // Objects may be shared only while all four are unset.
        return m_srcBook == null && m_dstBook == null && m_srcSheet == null && m_dstSheet == null;
    }

    public boolean isCopyBetweenBooks()
    {
        // The same book on both sides, or an unset side, is no copy between books.
        return m_srcBook != null && m_dstBook != null && m_srcBook != m_dstBook;
    }

    public boolean isCopyBetweenSheets()
    {
        return m_srcSheet != null && m_dstSheet != null && m_srcSheet != m_dstSheet;
    }

    /**
     * True when the source and destination books have different calc engines, so formulas must
     * be rebuilt for the destination engine.
     */
    public boolean isCopyBetweenCalcEngines()
    {
        // Books sharing a calc engine keep their formulas as they are.
        return isCopyBetweenBooks() && m_srcBook.getCalcEngine() != m_dstBook.getCalcEngine();
    }

    /**
     * True when the destination engine is resolving data extensions, so template formulas copy
     * to their resolved form.
     */
    public boolean isResolvingDataExtensions()
    {
        // The destination book's engine decides; the source book's engine is used only when no
        // destination is set.
        BookImpl book = m_dstBook != null ? m_dstBook : m_srcBook;
        return book != null && book.getCalcEngine().isResolvingDataExtensions();
    }

    public boolean isCopyEntireBook()
    {
        return m_bCopyEntireBook;
    }

    public void setCopyEntireBook()
    {
        m_bCopyEntireBook = true;
    }

    public boolean isLocalName()
    {
        return m_bLocalName;
    }

    /**
     * Sets whether the name being copied is local to the source sheet; returns the new setting.
     */
    public boolean setIsLocalName(boolean bLocalName)
    {
        m_bLocalName = bLocalName;
        // Gives back its argument, so the call can stand inside an expression.
        return bLocalName;
    }

    /**
     * The book copy information of info for copying objects of the drawing dg: info itself when
     * it is one, else one over info whose sheets are the drawing's sheet and the sheet recorded
     * as its destination in info.
     */
    public static CopyInfo getCopyInfo(com.f1j.util.CopyInfo info, com.f1j.drawing.DrawingImpl dg)
    {
        // Book copy information is returned as it is. Its sheets are not reset to those of dg.
        if (info instanceof CopyInfo)
            return (CopyInfo) info;
        CopyInfo copyInfo = new CopyInfo(info);
        // When dg is null, or its client gives no sheet, the result carries only info's undo
        // state.
        SheetImpl src = dg == null ? null : SheetImpl.fromDrawingClient(dg.getClient());
        if (src != null)
        {
            // info must hold a copy of src: the book of dst is read below.
            SheetImpl dst = src.getDstCopy(info);
            copyInfo.m_srcSheet = src;
            copyInfo.m_dstSheet = dst;
            copyInfo.init(dst.m_book, src.m_book);
        }
        return copyInfo;
    }
}
