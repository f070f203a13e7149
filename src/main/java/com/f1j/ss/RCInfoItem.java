/*
 * Describes a run of consecutive rows or columns, from m_nFirstRC to m_nLastRC, that share one
 * size, format, outline level and hidden, collapsed and auto-size state. Items are chained through
 * m_next and m_prev as entries of a LightweightLinkedList; both links are transient and copy does
 * not set them, so a copied or deserialized item starts unlinked. compare lets neighbouring runs
 * with identical settings be recognized as equal regardless of their range.
 */
package com.f1j.ss;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.LightweightLinkedList;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

import java.io.Serializable;

public class RCInfoItem extends Obj implements Serializable, Cloneable, LightweightLinkedList.Entry {
    int m_nFirstRC;
    int m_nLastRC;
    /**
     * Last known size, kept while the run is hidden so that unhiding restores it.
     */
    int m_nSize;
    transient RCInfoItem m_next;
    byte m_nOutlineLevel;
    boolean m_bDefSize;
    boolean m_bAuto;
    boolean m_bCollapsed;
    boolean m_bHidden;
    Format m_format;
    transient RCInfoItem m_prev;

    RCInfoItem(RCInfoItem item, CopyInfo copyInfo) {
        super(item, copyInfo);
    }

    @Override // com.f1j.util.Mutable
    public Mutable newInstance(CopyInfo copyInfo) {
        return new RCInfoItem(this, copyInfo);
    }

    @Override // com.f1j.util.Const
    public void copy(Const source, CopyInfo copyInfo) {
        RCInfoItem item = (RCInfoItem) source;
        this.m_nFirstRC = item.m_nFirstRC;
        this.m_nLastRC = item.m_nLastRC;
        this.m_nSize = item.m_nSize;
        this.m_bDefSize = item.m_bDefSize;
        this.m_bAuto = item.m_bAuto;
        this.m_bCollapsed = item.m_bCollapsed;
        this.m_bHidden = item.m_bHidden;
        this.m_nOutlineLevel = item.m_nOutlineLevel;
        super.copy(source, copyInfo);
        // With a CopyInfo the format is mapped to its copy in the destination; without one the
        // same Format object is shared.
        this.m_format = (Format) (copyInfo == null ? item.m_format : Helpers.getDstCopy(item.m_format, copyInfo));
    }

    public String toString() {
        return super.toString();
    }

    /**
     * Starts a run ending at lastRC with default settings; m_nFirstRC stays 0 here.
     */
    RCInfoItem(int lastRC, int size, boolean auto, Format format) {
        this.m_nLastRC = lastRC;
        setDefs(size, auto, format);
    }

    void setDefs(int size, boolean auto, Format format) {
        this.m_nSize = size;
        this.m_bAuto = auto;
        this.m_bDefSize = true;
        this.m_format = format;
        this.m_bHidden = false;
        this.m_bCollapsed = false;
        this.m_nOutlineLevel = (byte) 0;
    }

    void setSize(int size, boolean defSize, boolean auto) {
        // Size 0 hides the run without losing the old size: with m_nSize 300, setSize(0, ...) sets
        // m_bHidden, keeps 300, and getSize returns 0 until a positive size is set. A negative
        // size neither hides the run nor changes its size.
        this.m_bHidden = size == 0;
        if (size > 0) {
            this.m_nSize = size;
        }
        this.m_bDefSize = defSize;
        this.m_bAuto = auto;
    }

    int compare(RCInfoItem item) {
        // Compares everything except the range and links, returning 0 or 1; formats must be the
        // same object, not merely equal.
        return (this.m_nSize == item.m_nSize && this.m_format == item.m_format && this.m_bDefSize == item.m_bDefSize && this.m_bAuto == item.m_bAuto && this.m_nOutlineLevel == item.m_nOutlineLevel && this.m_bCollapsed == item.m_bCollapsed && this.m_bHidden == item.m_bHidden) ? 0 : 1;
    }

    void setFormat(Format format) {
        this.m_format = format;
    }

    public final Format getFormat() {
        return this.m_format;
    }

    public final int getFirstRC() {
        return this.m_nFirstRC;
    }

    public final int getLastRC() {
        return this.m_nLastRC;
    }

    public final RCInfoItem getNext() {
        return this.m_next;
    }

    public final RCInfoItem getPrev() {
        return this.m_prev;
    }

    public final int getSize() {
        return !this.m_bHidden ? this.m_nSize : 0;
    }

    public final boolean isAutoSize() {
        return this.m_bAuto;
    }

    public final boolean isHidden() {
        // Also true for a run whose stored size is 0, even when m_bHidden is false.
        return this.m_bHidden || this.m_nSize == 0;
    }

    public final boolean isCollapsed() {
        return this.m_bCollapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.m_bCollapsed = collapsed;
    }

    public final int getOutlineLevel() {
        return this.m_nOutlineLevel;
    }

    @Override // com.f1j.util.LightweightLinkedList.Entry
    public LightweightLinkedList.Entry getNextEntry() {
        return this.m_next;
    }

    @Override // com.f1j.util.LightweightLinkedList.Entry
    public LightweightLinkedList.Entry setNextEntry(Object next) {
        // Sets only the forward link; the back link is set separately through setPrevEntry.
        this.m_next = (RCInfoItem) next;
        return this.m_next;
    }

    public void setPrevEntry(LightweightLinkedList.Entry entry) {
        this.m_prev = (RCInfoItem) entry;
    }
}
