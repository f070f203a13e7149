package com.f1j.ss;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.SharedObj;

/**
 * The common part of range hooks: the range the hook follows (getSSRange), whether what the hook
 * derived from it is up to date (validate runs onValidate when it is not), and taking control
 * of the range.
 */
public abstract class RangeHookImpl extends SharedObj implements RangeHook
{
	private final RangeImpl m_ssRange;
	private boolean m_bValid;

	protected RangeHookImpl(RangeImpl ssRange) {
		m_ssRange = ssRange;
	}

	public RangeImpl getSSRange() {
		return m_ssRange;
	}

	/**
	 * True when the hook's own description of the range is kept as a selection of sheet cells.
	 */
	protected abstract boolean isSheetBased();

	/**
	 * Works out the hook's own description from the range's areas.
	 */
	public abstract void onValidate();

	/**
	 * Brings the hook up to date with the range.
	 */
	public void validate() {
		if (!m_bValid) {
			// The flag is set before onValidate, so a validate called from within onValidate
			// returns at once instead of recursing.
			m_bValid = true;
			onValidate();
		}
	}

	public void invalidate() {
		m_bValid = false;
	}

	/**
	 * A copy has the source's description, so it is up to date when the source's is.
	 */
	protected void sharedCopy(Const src, CopyInfo info) {
		super.sharedCopy(src, info);
		// A copy of a stale hook stays stale.
		m_bValid = ((RangeHookImpl) src).m_bValid;
	}

	public void clear() {
		// clear and unhook only mark the hook stale; nothing is recomputed here.
		m_bValid = false;
	}

	public void unhook() {
		m_bValid = false;
	}

	public boolean isControlling() {
		return m_ssRange.getControllingHook() == this;
	}

	/**
	 * Takes or gives up control of the range.
	 */
	public void setControlling(boolean bControlling) {
		// Giving up control clears the range's hook only when this hook holds it. Another hook's
		// control is left alone.
		if (bControlling)
			m_ssRange.setControllingHook(this);
		else if (isControlling())
			m_ssRange.clearControllingHook();
	}

	/**
	 * The hook's description changed: the range's areas are made again from it before the range
	 * is next used.
	 */
	public void invalidateSSRange() {
		// This only marks the range; its areas are not rebuilt here.
		m_ssRange.setNeedsHooked();
	}
}
