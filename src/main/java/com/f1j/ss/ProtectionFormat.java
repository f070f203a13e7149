/*
 * Declares cell protection settings (hidden, locked and lock text) as boolean getters and setters,
 * each keyed by an EProperty constant.
 */
package com.f1j.ss;

import com.f1j.util.F1Exception;
import com.f1j.util.FormatBase;
import com.f1j.util.InvalidArgumentException;

public interface ProtectionFormat extends FormatBase
{
    public static final class EProperty extends FormatBase.EProperty
    {
        private static int m_nCounter = 0;
    
        /**
         * Returns the shared static counter and then increments it, so positions are handed out in
         * call order across all instances.
         */
        public int getNextPosition()
        {
            return m_nCounter++;
        }
    }

    static EProperty eHidden = new EProperty();
    static EProperty eLocked = new EProperty();
    static EProperty eLockText = new EProperty();

    public boolean isHidden();
    public boolean isLocked();
    public boolean isLockText();

    public void setHidden(boolean bBool)    throws InvalidArgumentException, F1Exception;
    public void setLocked(boolean bBool);

    public void setLockText(boolean bLockText)
        throws InvalidArgumentException, F1Exception;

}
