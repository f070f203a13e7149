/*
 * Keeps three 64-bit flag words per format, defined, used and changed, with one bit per EProperty
 * taken from its mask, and answers the FormatBase queries from them. Defining a property also
 * marks it used and unusing one also undefines it, so every setter here keeps the defined bits a
 * subset of the used bits. The checked queries run the subclass's validateProperty first and turn
 * a rejected property into false. copy and compare handle the three words together, and getGroup
 * asks the FormatHolder.
 */
package com.f1j.util;

public abstract class FormatBaseImpl
extends Obj
implements FormatBase
{
	public FormatBaseImpl(FormatHolder formatHolder)
	{
		m_formatHolder = formatHolder;
	}
	
	protected FormatBaseImpl(FormatBaseImpl fmtImpl,
							 CopyInfo copyInfo)
	{
		super(fmtImpl,copyInfo);
		
		m_formatHolder = 
			(FormatHolder)Helpers.getDstCopy(
				fmtImpl.m_formatHolder,copyInfo);
	}

	protected final FormatHolder m_formatHolder;

	public void init()
	{
		// Zeroing all three words leaves the format undefined, unused and unchanged.
		m_iChangeFlags  =
		m_iUseFlags     =
		m_iDefineFlags  = 0;
	}

	public boolean isUndefined()
	{
		return m_iDefineFlags == 0;
	}

	public boolean isUndefined(EProperty prop)
	{
		return !isDefined(prop);
	}

	/**
	 * An invalid property yields false instead of an exception, as in isChanged and isDefined, so
	 * isUndefined(prop) returns true for an invalid property.
	 */
	public boolean isUsed(EProperty prop)
	{
		try
		{
			validateProperty(prop);
			return isUseProp(prop);
		}
		catch (InvalidArgumentException e)
		{
		}
		return false;
	}

	public void setUndefined(EProperty prop)
		throws InvalidArgumentException
	{
		setDefined(prop,false);
	}

	public void setUsed(EProperty prop, boolean bUse)
	{
		setUseProp(prop,bUse);
	}

	/**
	 * useAll sets the used and changed words but leaves the defined word as it was.
	 */
	public void useAll()
	{
		setAllUsed(true);
		setAllChanged(true);
	}

	public boolean isChanged()
	{
		return m_iChangeFlags != 0;
	}
	public boolean isChanged(EProperty prop)
	{
		try
		{
			validateProperty(prop);
			return isChangeProp(prop);
		}
		catch (InvalidArgumentException e)
		{
		}
		return false;
	}
	public boolean isChangeProp(EProperty prop)
	{
		return (m_iChangeFlags & prop.getMask()) != 0;
	}
	public boolean isChangedAndDefined(EProperty prop)
	{
		return isChanged(prop) && isDefined(prop);
	}
	public void setChangeProp(EProperty prop, boolean bChange)
	{
		long lMask = prop.getMask();

		if (bChange)
			m_iChangeFlags |= lMask;
		else
			m_iChangeFlags &= ~lMask;
	}
	public void setAllChanged(boolean bChange)
	{
		// Long.MAX_VALUE has bits 0 to 62 set and bit 63 clear, so this and the other set-all
		// paths mark positions up to 62.
		if (bChange)
			m_iChangeFlags = Long.MAX_VALUE;
		else
			m_iChangeFlags = 0;
	}

	public boolean isDefined()
	{
		return m_iDefineFlags != 0;
	}

	public boolean isDefined(EProperty prop)
	{
		try
		{
			validateProperty(prop);
			return isDefineProp(prop);
		}
		catch (InvalidArgumentException e)
		{
		}
		return false;
	}

	public boolean isDefineProp(EProperty prop)
	{
		return (m_iDefineFlags & prop.getMask()) != 0;
	}

	public boolean isUsed()
	{
		return m_iUseFlags != 0;
	}

	public boolean isUseProp(EProperty prop)
	{
		return (m_iUseFlags & prop.getMask()) != 0;
	}

	public void setAllDefined(boolean bDefine)
	{
		// Defining all also marks all used, matching setDefineProp; undefining all leaves the used
		// bits alone.
		if (bDefine)
			m_iUseFlags =
			m_iDefineFlags = Long.MAX_VALUE;
		else
			m_iDefineFlags = 0;
	}

	public void setAllUsed(boolean bUse)
	{
		// Unusing all also clears every defined bit, matching setUseProp with false.
		if (bUse)
			m_iUseFlags = Long.MAX_VALUE;
		else
			m_iDefineFlags  =
			m_iUseFlags     = 0;
	}

	public void setDefined(boolean bDefine)
	{
		setAllDefined(bDefine);
	}

	public void setDefined(EProperty prop, boolean bDefine)
		throws InvalidArgumentException
	{
		// Unlike setDefineProp, this validates first and lets InvalidArgumentException reach the
		// caller with the flags untouched.
		validateProperty(prop);
		setDefineProp(prop,bDefine);
	}

	public void setDefineProp(EProperty prop, boolean bDefine)
	{
		long lMask = prop.getMask();

		if (bDefine)
		{
			m_iUseFlags     |= lMask;
			m_iDefineFlags  |= lMask;
		}
		else
		{
			m_iDefineFlags &= ~lMask;
		}
	}

	/**
	 * bUndef true clears only the defined bit; false defines the property and so also marks it
	 * used.
	 */
	public void setUndefined(EProperty prop, boolean bUndef)
		throws InvalidArgumentException
	{
		setDefined(prop,!bUndef);
	}

	public void setUsed(boolean bUse)
	{
		setAllUsed(bUse);
	}

	public void setUseProp(EProperty prop, boolean bUse)
	{
		long lMask = prop.getMask();

		if (bUse)
		{
			m_iUseFlags |= lMask;
		}
		else
		{
			m_iUseFlags &= ~lMask;
			m_iDefineFlags &= ~lMask;
		}
	}

	public abstract void validateProperty(EProperty prop)
								throws InvalidArgumentException;

	public final Group getGroup()
	{
		return m_formatHolder.getGroup();
	}

	/*
	 *================== Implementations from Const ===================
	 */
	public void copy(Const srcObj, CopyInfo copyInfo)
	{
		FormatBaseImpl srcFB = (FormatBaseImpl)srcObj;

		// Copying all three words together carries the defined-within-used rule over to this
		// object.
		m_iUseFlags                     = srcFB.m_iUseFlags;
		m_iDefineFlags                  = srcFB.m_iDefineFlags;
		m_iChangeFlags                  = srcFB.m_iChangeFlags;
		
		super.copy(srcObj,copyInfo);
	}

	public int compare(Const srcObj, CopyInfo copyInfo)
	{
		FormatBaseImpl srcFB    = (FormatBaseImpl)srcObj;

		// Returns 0 only when all three words match and 1 otherwise, never a negative value; the
		// holder is not compared.
		return (m_iUseFlags     == srcFB.m_iUseFlags    &&
				m_iDefineFlags  == srcFB.m_iDefineFlags &&
				m_iChangeFlags  == srcFB.m_iChangeFlags) ? 0 : 1;
	}

	private long            m_iDefineFlags;
	private long            m_iUseFlags;
	private long            m_iChangeFlags;

}
