/*
 * Keeps a book's formats in an indexed array, with slot 15 reserved for one long-lived default
 * format object. setFormat and add copy into that object rather than replacing it, so references
 * to m_defaultFormat stay valid. getMergedFormat and getUnlockedFormat build variants of a format
 * on demand and cache them inside the format. compact clears those caches. The copy hooks rebind a
 * copied array to the right book and default object.
 */
package com.f1j.ss;

import com.f1j.util.Const;
import com.f1j.util.IndexArray;
import com.f1j.util.Mutable;

public class Formats extends IndexArray
{
    //--------------------------------------------------------------------------
    // public interface
    //--------------------------------------------------------------------------

    public void setFormat(int pos, Format format)
    {
        // Uses the book's null copy info when the caller gives none.
        setFormat(pos,format,m_book.getNullCopyInfo());
    }
    public void setFormat(int pos, Format format, com.f1j.util.CopyInfo copyInfo)
    {
        // the default format slot keeps its object
        if (pos==15)
        {
            // A format stored at slot 15 is copied into the existing m_defaultFormat, and that
            // object is stored, so it keeps its identity. If the copy throws, the error is dropped
            // and the passed format is stored as is.
            try
            {
    	        m_defaultFormat.copy(format,copyInfo);
		        format=m_defaultFormat;
            }
            catch(Throwable e)
            {
            }
        }
        super.setObject(pos,format);
    }

    public int add(Object obj)
    {
        // Same rule as setFormat: the object added while exactly 15 entries exist is copied into
        // m_defaultFormat, and that object is added in its place. A failed copy adds the original
        // object.
        if (getSize()==15)
        {
            try
            {
                m_defaultFormat.copy((Const)obj,m_book.getNullCopyInfo());
                obj=m_defaultFormat;
            } 
            catch (Throwable e){}
        }
        return super.add(obj);

    }

    public void compact(int newCreateSize)
    {
        super.compact(newCreateSize);
        // The cached unlocked and merged variants are dropped for every remaining format once
        // compaction is done. getUnlockedFormat and getMergedFormat rebuild them on the next
        // request.
        for ( int i=getSize() ; i-- > 0 ; )
        {
            m_formats[i].m_unlockedFormat=null;
            m_formats[i].m_mergedFormat=null;
       }
     }


    //--------------------------------------------------------------------------
    // application interface
    //--------------------------------------------------------------------------

    final Format getDefaultFormat()
    { return m_defaultFormat;}

    final Format getFormat(int index)
    { return m_formats[index]; }

    /**
     * Example: 0x8003 has bit 0x8000 set and returns m_formats[0]; 3 returns m_formats[3]. Indexes
     * without that bit are not range-checked.
     */
    final Format safeGetFormat(int nFormat)
    {
        // indexes with bit 0x8000 set fall back to format 0
        if ((nFormat & 0x8000)!=0)
            return m_formats[0];
        else
            return m_formats[nFormat];
    }

    /* Returns the format with the given merge flag;
     * the variant is cached in the format.
     */
    final Format getMergedFormat(Format format, boolean bMerge)
    {
        // The cache holds one variant per format: the copy whose merge flag is the opposite of the
        // format's own. It is registered through makeNew, so the cached object is the array's
        // entry.
        if ( bMerge == format.m_bMergeCells )
            return format;
        else if ( format.m_mergedFormat == null )
        {
            Format merged = (Format)format.clone(m_book.getNullCopyInfo());

            // change merge flag for copy
            merged.m_bMergeCells = bMerge;
            format.m_mergedFormat = (Format)makeNew(merged);
        }
        return format.m_mergedFormat;
    }

    final Format getUnlockedFormat(Format format)
    {
        // A format that is already unlocked is its own result. Otherwise one unlocked copy is
        // registered once and reused from m_unlockedFormat.
        if ( ! format.m_bLocked )
            return format;
        else if ( format.m_unlockedFormat == null )
        {
            Format unlocked = (Format)format.clone(m_book.getNullCopyInfo());

            // change locked for copy
            unlocked.m_bLocked = false;
            format.m_unlockedFormat = (Format)makeNew(unlocked);
        }
        return format.m_unlockedFormat;
    }

    //--------------------------------------------------------------------------
    // internal use
    //--------------------------------------------------------------------------

    Formats(BookImpl book){super(Format.class);m_book=book;}

    //------------------------------------------------------------------------------
    // Protected
    //------------------------------------------------------------------------------

    protected void setObjects(Object[] obj)
    {
       super.setObjects(obj);
       // Typed alias of the backing array, used for direct indexed reads. It must be reset
       // whenever the base class swaps the array.
       m_formats = (Format[])obj;
    }

    protected Mutable sharedNewInstance(com.f1j.util.CopyInfo copyInfo)
    {
        CopyInfo cpyInfo= (CopyInfo)copyInfo;
        // An undo copy, or a copy between books, made from this book's array gets bound to the
        // destination book. Any other copy stays bound to m_book.
        BookImpl cpyBook=((cpyInfo.isUndo() || cpyInfo.isCopyBetweenBooks())
                && m_book==cpyInfo.getSrcBook())
                ?cpyInfo.getDstBook():m_book;
        return new Formats(cpyBook);
    }

    protected void _sharedCopyImpl(Const obj, com.f1j.util.CopyInfo copyInfo, boolean bShallow)
    {
        super._sharedCopyImpl(obj,copyInfo,bShallow);
        // After a shallow copy, the entries are the same objects as in the source. m_defaultFormat
        // is pointed at the entry in the source's default position, and only when that position is
        // within this array's size.
        if ((bShallow))
        {
            Formats src=(Formats) obj;
            int pos=src.find(src.m_defaultFormat);
            if ((pos>=0 && pos<getSize()))
            {
                m_defaultFormat=(Format)getObject(pos);
            }
        }
    }

    //------------------------------------------------------------------------------
    // Fields
    //------------------------------------------------------------------------------

    Format m_defaultFormat=new Format();
    BookImpl m_book;
    Format[] m_formats;

}
