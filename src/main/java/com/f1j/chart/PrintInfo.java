package com.f1j.chart;

import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;

/**
 * The page setup of a chart. Beside the common page setup it holds how the chart is sized on the
 * page: 1 as on screen, 2 scaled to fit the page, 3 using the full page.
 */
public class PrintInfo extends com.f1j.mvc.PrintInfo
{
	private static final short kPrintSizeFullPage = 3;

	private short m_sPrintSize;

	public PrintInfo()
	{
		m_sPrintSize = kPrintSizeFullPage;
	}

	public void copy(Const c, CopyInfo info)
	{
		// The cast requires c to be a chart PrintInfo; the sizing is copied along with the common
		// page setup.
		m_sPrintSize = ((PrintInfo) c).m_sPrintSize;
		super.copy(c, info);
	}

	/**
	 * The default setup of the locale, charts printed landscape on the full page.
	 */
	public void init(BasicLocaleInfo info)
	{
		super.init(info);
		// Overrides the orientation the locale gave, so a new chart prints landscape whatever the
		// locale says.
		m_bLandscape = true;
		m_sPrintSize = kPrintSizeFullPage;
	}

	public short getPrintSize()
	{
		return m_sPrintSize;
	}

	public void setPrintSize(short sPrintSize)
	{
		m_sPrintSize = sPrintSize;
		modified();
	}
}
