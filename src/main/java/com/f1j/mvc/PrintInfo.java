package com.f1j.mvc;

import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Obj;

/**
 * The page setup of a model: paper, orientation, margins (in inches), scale, fitting, centering,
 * page numbering and copies. Setters call modified(), which a model's subclass ties to its
 * document.
 */
public class PrintInfo extends Obj
{
	/** Paper size codes (as in the sheet file format): 1 Letter, 5 Legal, 9 A4..., 0 custom. */
	public short m_sPaperSize = 1;
	/** The custom paper size in points, for paper size 0. */
	public int m_iPaperWidth;
	public int m_iPaperHeight;
	/**
	 * In percent; 100 is actual size.
	 */
	public short m_sScale = 100;
	public short m_sRes;
	public short m_sVRes;
	public int m_iPageStart = 1;
	public int m_iFitWidth = 1;
	public int m_iFitHeight = 1;
	public int m_iNumCopies = 1;
	/**
	 * Margins in inches; Printer multiplies them by 72 to get points.
	 */
	public double m_dLeftMargin = 0.75;
	public double m_dRightMargin = 0.75;
	public double m_dTopMargin = 1.0;
	public double m_dBottomMargin = 1.0;
	public double m_dHeaderMargin = 0.5;
	public double m_dFooterMargin = 0.5;
	public boolean m_bLandscape;
	public boolean m_bLeftToRight;
	public boolean m_bNoColor;
	public boolean m_bFitToPage;
	public boolean m_bHCenter;
	public boolean m_bVCenter;
	public boolean m_bAutoPageNumbering = true;
	/** True while the setup was never set (the file's setup values are then not taken). */
	public boolean m_bNew;

	public PrintInfo()
	{
	}

	public void copy(Const c, CopyInfo info)
	{
		PrintInfo s = (PrintInfo) c;
		m_sPaperSize = s.m_sPaperSize;
		m_iPaperWidth = s.m_iPaperWidth;
		m_iPaperHeight = s.m_iPaperHeight;
		m_sScale = s.m_sScale;
		m_sRes = s.m_sRes;
		m_sVRes = s.m_sVRes;
		m_iPageStart = s.m_iPageStart;
		m_iFitWidth = s.m_iFitWidth;
		m_iFitHeight = s.m_iFitHeight;
		m_iNumCopies = s.m_iNumCopies;
		m_dLeftMargin = s.m_dLeftMargin;
		m_dRightMargin = s.m_dRightMargin;
		m_dTopMargin = s.m_dTopMargin;
		m_dBottomMargin = s.m_dBottomMargin;
		m_dHeaderMargin = s.m_dHeaderMargin;
		m_dFooterMargin = s.m_dFooterMargin;
		m_bLandscape = s.m_bLandscape;
		m_bLeftToRight = s.m_bLeftToRight;
		m_bNoColor = s.m_bNoColor;
		m_bFitToPage = s.m_bFitToPage;
		m_bHCenter = s.m_bHCenter;
		m_bVCenter = s.m_bVCenter;
		m_bAutoPageNumbering = s.m_bAutoPageNumbering;
		// Copies m_bNew too, so a copy of a setup that was never set also counts as never set. The
		// cast throws ClassCastException when c is not a PrintInfo.
		m_bNew = s.m_bNew;
	}

	/**
	 * Sets the default page setup for the locale: Letter paper where the format locale prints on
	 * it (the United States, Canada, Mexico), A4 elsewhere, portrait, 100%, the default margins,
	 * automatic page numbering and one copy. The setup counts as never set until it is changed.
	 * Subclasses add their own defaults after calling this.
	 */
	public void init(BasicLocaleInfo info)
	{
		// A null locale counts as 0x0409 and gets Letter; otherwise the format locale picks Letter
		// (code 1) or A4 (code 9).
		m_sPaperSize = isLetterLocale(info == null ? 0x0409 : info.m_lcidFormat) ? (short) 1 : (short) 9;
		// Only paper size 0 reads these; zeroing them drops a custom size left from before.
		m_iPaperWidth = 0;
		m_iPaperHeight = 0;
		m_sScale = 100;
		m_sRes = 0;
		m_sVRes = 0;
		m_iPageStart = 1;
		m_iFitWidth = 1;
		m_iFitHeight = 1;
		m_iNumCopies = 1;
		m_dLeftMargin = 0.75;
		m_dRightMargin = 0.75;
		m_dTopMargin = 1.0;
		m_dBottomMargin = 1.0;
		m_dHeaderMargin = 0.5;
		m_dFooterMargin = 0.5;
		m_bLandscape = false;
		m_bLeftToRight = false;
		m_bNoColor = false;
		m_bFitToPage = false;
		m_bHCenter = false;
		m_bVCenter = false;
		m_bAutoPageNumbering = true;
		// Set last; none of the assignments above goes through a setter, so none of them calls
		// modified() and clears it.
		m_bNew = true;
	}

	/** True for the locale ids whose countries use Letter paper. */
	static boolean isLetterLocale(int lcid)
	{
		// Only these four exact ids give Letter; any other id, including another language in the
		// same countries, gives A4.
		switch (lcid)
		{
			case 0x0409:	// English, United States
			case 0x1009:	// English, Canada
			case 0x0c0c:	// French, Canada
			case 0x080a:	// Spanish, Mexico
				return true;
			default:
				return false;
		}
	}

	/** Told of every change; the model's subclass marks its document changed. */
	public void modified()
	{
		// Every setter ends here, so any change, even to the same value, clears m_bNew. An
		// override that does not call this leaves m_bNew set.
		m_bNew = false;
	}

	public short getPaperSize() { return m_sPaperSize; }

	public void setPaperSize(short s) { m_sPaperSize = s; modified(); }

	/** A custom paper of the size in points. */
	public void setPaperSize(int width, int height)
	{
		// Code 0 makes getPaperWidth and getPaperHeight read the custom size instead of the table.
		m_sPaperSize = 0;
		m_iPaperWidth = width;
		m_iPaperHeight = height;
		modified();
	}

	/** The width of the paper in points, portrait. */
	public int getPaperWidth()
	{
		// Always the portrait width; Printer swaps width and height for landscape.
		return m_sPaperSize == 0 ? m_iPaperWidth : paperPoints(m_sPaperSize, true);
	}

	public int getPaperHeight()
	{
		return m_sPaperSize == 0 ? m_iPaperHeight : paperPoints(m_sPaperSize, false);
	}

	/** The size in points of the standard papers; unknown codes give Letter. */
	static int paperPoints(short code, boolean bWidth)
	{
		double w, h;	// inches
		switch (code)
		{
			case 5: w = 8.5; h = 14; break;                      // Legal
			case 7: w = 7.25; h = 10.5; break;                   // Executive
			case 8: w = 297 / 25.4; h = 420 / 25.4; break;       // A3
			case 9: w = 210 / 25.4; h = 297 / 25.4; break;       // A4
			case 11: w = 148 / 25.4; h = 210 / 25.4; break;      // A5
			case 12: w = 250 / 25.4; h = 354 / 25.4; break;      // B4
			case 13: w = 182 / 25.4; h = 257 / 25.4; break;      // B5
			case 3: w = 11; h = 17; break;                       // Tabloid
			default: w = 8.5; h = 11; break;                     // Letter
		}
		// Inches to points at 72 per inch, rounded. A4's 210 by 297 mm is 8.27 by 11.69 in, giving
		// 595 by 842 pt; Letter gives 612 by 792.
		return (int) Math.round((bWidth ? w : h) * 72);
	}

	public int getScale() { return m_sScale; }
	/**
	 * The scale is kept as a short, so n is cut to 16 bits: 100 stays 100, but 70000 becomes 4464.
	 */
	public void setScale(int n) { m_sScale = (short) n; modified(); }

	public int getStartPageNumber() { return m_iPageStart; }
	public void setStartPageNumber(int n) { m_iPageStart = n; modified(); }

	public boolean isAutoPageNumbering() { return m_bAutoPageNumbering; }
	public void setAutoPageNumbering(boolean b) { m_bAutoPageNumbering = b; modified(); }

	public int getFitWidth() { return m_iFitWidth; }
	public void setFitWidth(int n) { m_iFitWidth = n; modified(); }

	public int getFitHeight() { return m_iFitHeight; }
	public void setFitHeight(int n) { m_iFitHeight = n; modified(); }

	public boolean isFitToPage() { return m_bFitToPage; }
	public void setFitToPage(boolean b) { m_bFitToPage = b; modified(); }

	public int getNumCopies() { return m_iNumCopies; }
	public void setNumCopies(int n) { m_iNumCopies = n; modified(); }

	public double getLeftMargin() { return m_dLeftMargin; }
	public void setLeftMargin(double d) { m_dLeftMargin = d; modified(); }

	public double getRightMargin() { return m_dRightMargin; }
	public void setRightMargin(double d) { m_dRightMargin = d; modified(); }

	public double getTopMargin() { return m_dTopMargin; }
	public void setTopMargin(double d) { m_dTopMargin = d; modified(); }

	public double getBottomMargin() { return m_dBottomMargin; }
	public void setBottomMargin(double d) { m_dBottomMargin = d; modified(); }

	public double getHeaderMargin() { return m_dHeaderMargin; }
	public void setHeaderMargin(double d) { m_dHeaderMargin = d; modified(); }

	public double getFooterMargin() { return m_dFooterMargin; }
	public void setFooterMargin(double d) { m_dFooterMargin = d; modified(); }

	public boolean isLandscape() { return m_bLandscape; }
	public void setLandscape(boolean b) { m_bLandscape = b; modified(); }

	public boolean isLeftToRight() { return m_bLeftToRight; }
	public void setLeftToRight(boolean b) { m_bLeftToRight = b; modified(); }

	public boolean isNoColor() { return m_bNoColor; }
	public void setNoColor(boolean b) { m_bNoColor = b; modified(); }

	public boolean isHCenter() { return m_bHCenter; }
	public void setHCenter(boolean b) { m_bHCenter = b; modified(); }

	public boolean isVCenter() { return m_bVCenter; }
	public void setVCenter(boolean b) { m_bVCenter = b; modified(); }

	/** The first and last page to print (0-based); -1 for none. */
	public int getStartPage() { return -1; }

	public int getEndPage() { return -1; }
}
