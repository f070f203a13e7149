/*
 * Records one relationship line between a column of one frame, found by left offset, and a column
 * of m_rightFrame, found by right offset, together with the relationship and its type. The
 * endpoints are fixed at construction, while setLocation stores the drawn line's coordinates
 * separately so they can be updated without rebuilding the object.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Relationship;

class QERelation
{
    public QEInternalFrame m_rightFrame;
    public int m_leftOffset;
    public int m_rightOffset;
    public int m_start_x;
    public int m_start_y;
    public int m_end_x;
    public int m_end_y;
    public int m_type;
    public Relationship m_relation;

    public QERelation(int leftOffset, QEInternalFrame rightFrame, int rightOffset, Relationship rel, int nType )
    {
        m_leftOffset    = leftOffset;
        m_rightFrame    = rightFrame;
        m_rightOffset   = rightOffset;
        m_type          = nType;
        m_relation      = rel;
    }

    public void setLocation(int start_x, int start_y, int end_x, int end_y)
    {
        m_start_x       = start_x;
        m_start_y       = start_y;
        m_end_x         = end_x;
        m_end_y         = end_y;
    }
}
