package com.f1j.calc;

import com.f1j.ss.SheetImpl;
import com.f1j.util.CollateInfo;
import com.f1j.util.Const;
import com.f1j.util.Obj;

/**
 * A DatabaseRecord is a collection of cells to be compared with
 * other DatabaseRecord objects. The cells compared are those of the
 * record's row from column m_col1 through m_col2.
 * <P>
 **/

public class DatabaseRecord extends Obj
{
    SheetImpl m_sheet;
    int m_row, m_col1, m_col2;

public DatabaseRecord(SheetImpl sheet, int row, int col1, int col2)
{
    m_sheet = sheet;  m_row = row;  m_col1 = col1;  m_col2 = col2;
}

/**
 * Compares only this record's column range, reading the same columns from the other record's row.
 */
public int compare(Const item, CollateInfo ci)
{
    int numCols;
    com.f1j.ss.Cell cel1, cel2;

    numCols = m_col2 - m_col1 + 1;

    DatabaseRecord db;
    db = (DatabaseRecord)item;
    for (int i = m_col1; i < m_col1 + numCols; i++) {
        cel1 = m_sheet.getCell(m_row, i);
        cel2 = db.m_sheet.getCell(db.m_row, i);
        // Cells that are the same object, or both null, are skipped. One null cell returns -1
        // whichever side is missing.
        if (cel1 != cel2)  {
            if (cel1 == null || cel2 == null) return -1;
            int d = cel1.compare(cel2, ci);
            if (d != 0) return d;
        }
    }

    return 0;
}

}
