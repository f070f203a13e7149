/*
 * Holds the hidden, locked and lock-text protection flags of a format, each with a defined marker
 * kept by the base class so that unset properties stay distinguishable from set ones. The
 * m_bShapeFormat flag, fixed at construction, decides which setters are allowed: hidden only for
 * non-shape formats, lock text only for shape formats. For drawing shapes, put reads one shape's
 * client data into the flags, add folds further shapes in by leaving a property defined only while
 * all shapes agree, and get writes the defined flags back. All three do nothing while the owning
 * sheet is protected.
 */
package com.f1j.ss;

import com.f1j.drawing.ShapeImpl;
import com.f1j.paint.FormatHolder;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBase;
import com.f1j.util.FormatBaseImpl;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;

public class ProtectionFormatImpl extends FormatBaseImpl implements ProtectionFormat {
    private boolean m_bHidden;
    private boolean m_bLocked;
    private boolean m_bLockText;
    /**
     * True when this format describes a drawing shape rather than cells; copy and compare both
     * include it.
     */
    private boolean m_bShapeFormat;

    protected ProtectionFormatImpl(ProtectionFormatImpl protectionFormatImpl, CopyInfo copyInfo) {
        super(protectionFormatImpl, copyInfo);
    }

    public ProtectionFormatImpl(FormatHolder formatHolder, boolean shapeFormat) {
        super(formatHolder);
        this.m_bShapeFormat = shapeFormat;
    }

    public void init() {
        super.init();
    }

    @Override // com.f1j.util.Mutable
    public Mutable newInstance(CopyInfo copyInfo) {
        return new ProtectionFormatImpl(this, copyInfo);
    }

    @Override // com.f1j.ss.ProtectionFormat
    public boolean isHidden() {
        return this.m_bHidden;
    }

    @Override // com.f1j.ss.ProtectionFormat
    public boolean isLocked() {
        return this.m_bLocked;
    }

    @Override // com.f1j.ss.ProtectionFormat
    public boolean isLockText() {
        return this.m_bLockText;
    }

    @Override // com.f1j.ss.ProtectionFormat
    public void setHidden(boolean hidden) throws InvalidArgumentException {
        // Hidden applies only to non-shape formats, so on a shape format the value is rejected
        // before any state changes.
        if (this.m_bShapeFormat) {
            throw new InvalidArgumentException();
        }
        this.m_bHidden = hidden;
        setDefineProp(ProtectionFormat.eHidden, true);
    }

    @Override // com.f1j.ss.ProtectionFormat
    public void setLocked(boolean locked) {
        this.m_bLocked = locked;
        setDefineProp(ProtectionFormat.eLocked, true);
    }

    @Override // com.f1j.ss.ProtectionFormat
    public void setLockText(boolean lockText) throws InvalidArgumentException {
        // The mirror of setHidden: lock text exists only for shape formats.
        if (!this.m_bShapeFormat) {
            throw new InvalidArgumentException();
        }
        this.m_bLockText = lockText;
        setDefineProp(ProtectionFormat.eLockText, true);
    }

    public String toString() {
        return super.toString();
    }

    @Override // com.f1j.util.FormatBaseImpl
    public void validateProperty(FormatBase.EProperty eProperty) throws InvalidArgumentException {
        // Any property outside ProtectionFormat.EProperty is rejected, so the base class handles
        // only this format's own properties.
        if (!(eProperty instanceof ProtectionFormat.EProperty)) {
            throw new InvalidArgumentException();
        }
    }

    SheetImpl getSheet() {
        return getShapeFormat().m_sheet;
    }

    ShapeFormatImpl getShapeFormat() {
        // Assumes the holder is a ShapeFormatImpl; getSheet and the shape methods below rely on
        // this cast, which throws ClassCastException for any other holder.
        return (ShapeFormatImpl) this.m_formatHolder;
    }

    boolean isSheetProtected() {
        return getSheet().isProtected();
    }

    public void get(ShapeImpl shapeImpl) {
        // Protection can't be changed on a protected sheet, so the shape is left untouched.
        if (isSheetProtected()) {
            return;
        }
        // Only defined properties are written, so a property that add left undefined because
        // shapes disagreed keeps each shape's own value.
        if (isDefineProp(ProtectionFormat.eLocked)) {
            ((ClientDataImpl) shapeImpl.m_cd).m_bLocked = this.m_bLocked;
        }
        // Lock text is skipped for shapes without a client textbox, whose m_ct is then never read.
        if (isDefineProp(ProtectionFormat.eLockText) && shapeImpl.hasClientTextbox()) {
            ((ClientTextboxImpl) shapeImpl.m_ct).m_bLocked = this.m_bLockText;
        }
    }

    public void put(ShapeImpl shapeImpl) {
        if (isSheetProtected()) {
            return;
        }
        // eLocked is marked defined unconditionally and eLockText only when the shape has a
        // textbox, so put starts a fresh state from a single shape.
        setDefineProp(ProtectionFormat.eLocked, true);
        this.m_bLocked = ((ClientDataImpl) shapeImpl.m_cd).m_bLocked;
        if (shapeImpl.hasClientTextbox()) {
            setDefineProp(ProtectionFormat.eLockText, true);
            this.m_bLockText = ((ClientTextboxImpl) shapeImpl.m_ct).m_bLocked;
        }
    }

    public void add(ShapeImpl shapeImpl) {
        if (isSheetProtected()) {
            return;
        }
        if (isDefineProp(ProtectionFormat.eLocked)) {
            // The property stays defined only if this shape matches; for example, put from a
            // locked shape followed by add of an unlocked one leaves eLocked undefined, meaning
            // mixed.
            setDefineProp(ProtectionFormat.eLocked, this.m_bLocked == ((ClientDataImpl) shapeImpl.m_cd).m_bLocked);
        }
        if (shapeImpl.hasClientTextbox() && isDefineProp(ProtectionFormat.eLockText)) {
            setDefineProp(ProtectionFormat.eLockText, this.m_bLockText == ((ClientTextboxImpl) shapeImpl.m_ct).m_bLocked);
        }
    }

    @Override // com.f1j.util.FormatBaseImpl, com.f1j.util.Const
    public void copy(Const source, CopyInfo copyInfo) {
        ProtectionFormatImpl protectionFormatImpl = (ProtectionFormatImpl) source;
        this.m_bHidden = protectionFormatImpl.m_bHidden;
        this.m_bLocked = protectionFormatImpl.m_bLocked;
        this.m_bLockText = protectionFormatImpl.m_bLockText;
        // Field values are taken before the base copy runs.
        this.m_bShapeFormat = protectionFormatImpl.m_bShapeFormat;
        super.copy(source, copyInfo);
    }

    public void combine(ProtectionFormatImpl protectionFormatImpl) throws F1Exception {
        // Only properties defined on the other format overwrite this one; the setters mark them
        // defined here and throw InvalidArgumentException when the other format defines hidden or
        // lock text that this kind of format does not accept.
        if (protectionFormatImpl.isDefined()) {
            if (protectionFormatImpl.isDefined(ProtectionFormat.eLocked)) {
                setLocked(protectionFormatImpl.m_bLocked);
            }
            if (protectionFormatImpl.isDefined(ProtectionFormat.eHidden)) {
                setHidden(protectionFormatImpl.m_bHidden);
            }
            if (protectionFormatImpl.isDefined(ProtectionFormat.eLockText)) {
                setLockText(protectionFormatImpl.m_bLockText);
            }
        }
    }

    @Override // com.f1j.util.FormatBaseImpl, com.f1j.util.Const
    public int compare(Const other, CopyInfo copyInfo) {
        // Yields only 0 for equal or 1 for different, so it tests equality rather than ordering;
        // the base comparison decides first.
        int compare = super.compare(other, copyInfo);
        if (compare != 0) {
            return compare;
        }
        ProtectionFormatImpl protectionFormatImpl = (ProtectionFormatImpl) other;
        return (this.m_bLocked == protectionFormatImpl.m_bLocked && this.m_bHidden == protectionFormatImpl.m_bHidden && this.m_bLockText == protectionFormatImpl.m_bLockText && this.m_bShapeFormat == protectionFormatImpl.m_bShapeFormat) ? 0 : 1;
    }
}
