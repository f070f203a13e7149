package com.f1j.calc;

import com.f1j.util.CopyInfo;
import com.f1j.util.IndexObj;

/**
 * An indexed object of the calc engine with a hit flag: the flag marks objects touched by an
 * operation (such as the sheets an undo record covers), so that only those are saved or fixed.
 */
public class HitIndexObj extends IndexObj
{
	/**
	 * Starts false; in this class only setHit and clearHit change it, though the field is public.
	 */
	public boolean m_bHit;

	public HitIndexObj() {
	}

	protected HitIndexObj(HitIndexObj src, CopyInfo copyInfo) {
		super(src, copyInfo);
	}

	public boolean isHit() {
		return m_bHit;
	}

	public void setHit() {
		m_bHit = true;
	}

	/**
	 * Sets the flag and returns it.
	 */
	public boolean setHit(boolean value) {
		// Returning the value lets a caller set and test the flag in one expression.
		m_bHit = value;
		return value;
	}

	public void clearHit() {
		m_bHit = false;
	}

	/**
	 * Works out the flag from what the object refers to; the base object keeps it as it is.
	 */
	public void checkHit() {
	}
}
