/*
 * Keeps a pivot range's custom cell format together with its Rule, an applied flag and inside
 * border settings that the base format lacks. getCellFormat merges the defined inside borders into
 * the base cell format under the book's lock. apply either writes that format to a range or, when
 * the format is not applied, has the pivot range populate each area of the range. copy takes the
 * rule, flag and borders from another Format before the base copy runs.
 */
package com.f1j.ss.pivot;

import com.f1j.paint.Palette;
import com.f1j.ss.BookImpl;
import com.f1j.ss.BorderFormat;
import com.f1j.ss.BorderFormatImpl;
import com.f1j.ss.CellFormat;
import com.f1j.ss.CustomFormat;
import com.f1j.ss.TAreaConst;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;
import com.f1j.util.ValueFormat;

public class Format extends CustomFormat implements Rule.Data
{
	private Rule m_rule;

	/**
	 * Starts true; apply checks it to choose between writing cell formats and repopulating areas.
	 */
	private boolean m_isApplied;

	// Inside border settings, added to the cell format in getCellFormat().
	private boolean m_horizontalInsideBorderDefined;
	/**
	 * The style is widened to short, and the color is a palette index that getCellFormat turns
	 * into RGB when it adds the border.
	 */
	private byte m_horizontalInsideBorderStyle;
	private byte m_horizontalInsideBorderColor;

	private boolean m_verticalInsideBorderDefined;
	private byte m_verticalInsideBorderStyle;
	private byte m_verticalInsideBorderColor;

	private final PivotRangeImpl m_pivotRange;

	/**
	 * New formats start applied and take the sheet of the pivot range.
	 */
	public Format( PivotRangeImpl pivotRange )
	{
		super( pivotRange.getSheet() );
		m_pivotRange = pivotRange;
		m_isApplied = true;
	}

	public Mutable newInstance( CopyInfo copyInfo )
	{
		// Creates a Format tied to the destination copy of the pivot range; copy then fills in its
		// fields.
		return new Format( (PivotRangeImpl) m_pivotRange.getDstCopy( copyInfo ) );
	}

	public void copy( Const from , CopyInfo copyInfo )
	{
		Format crf = (Format) from;
		// The source must have a rule; the rule, the applied flag and the inside borders are
		// copied here before the base copy.
		m_rule = (Rule) crf.m_rule.getDstCopy( copyInfo );
		m_isApplied = crf.m_isApplied;
		m_horizontalInsideBorderDefined = crf.m_horizontalInsideBorderDefined;
		m_horizontalInsideBorderStyle = crf.m_horizontalInsideBorderStyle;
		m_horizontalInsideBorderColor = crf.m_horizontalInsideBorderColor;
		m_verticalInsideBorderDefined = crf.m_verticalInsideBorderDefined;
		m_verticalInsideBorderStyle = crf.m_verticalInsideBorderStyle;
		m_verticalInsideBorderColor = crf.m_verticalInsideBorderColor;
		super.copy( from , copyInfo );
	}

	protected PivotRangeImpl getPivotRange()
	{
		return m_pivotRange;
	}

	protected Rule getRule()
	{
		return m_rule;
	}

	protected void setRule( Rule rule ) throws SelectionException
	{
		m_rule = rule;
	}

	protected boolean isApplied()
	{
		return m_isApplied;
	}

	protected void setIsApplied( boolean isApplied )
	{
		m_isApplied = isApplied;
	}

	protected void setIsHorizontalInsideBorderDefined( final boolean horizontalInsideBorderDefined )
	{
		m_horizontalInsideBorderDefined = horizontalInsideBorderDefined;
	}

	public boolean isHorizontalInsideBorderDefined()
	{
		return m_horizontalInsideBorderDefined;
	}

	protected void setHorizontalInsideBorderStyle( final byte horizontalInsideBorderStyle )
	{
		m_horizontalInsideBorderStyle = horizontalInsideBorderStyle;
	}

	protected byte getHorizontalInsideBorderStyle()
	{
		return m_horizontalInsideBorderStyle;
	}

	protected void setHorizontalInsideBorderColor( final byte horizontalInsideBorderColor )
	{
		m_horizontalInsideBorderColor = horizontalInsideBorderColor;
	}

	protected byte getHorizontalInsideBorderColor()
	{
		return m_horizontalInsideBorderColor;
	}

	public void setIsVerticalInsideBorderDefined( final boolean verticalInsideBorderDefined )
	{
		m_verticalInsideBorderDefined = verticalInsideBorderDefined;
	}

	public boolean isVerticalInsideBorderDefined()
	{
		return m_verticalInsideBorderDefined;
	}

	protected void setVerticalInsideBorderStyle( final byte verticalInsideBorderStyle )
	{
		m_verticalInsideBorderStyle = verticalInsideBorderStyle;
	}

	protected byte getVerticalInsideBorderStyle()
	{
		return m_verticalInsideBorderStyle;
	}

	protected void setVerticalInsideBorderColor( final byte verticalInsideBorderColor )
	{
		m_verticalInsideBorderColor = verticalInsideBorderColor;
	}

	protected byte getVerticalInsideBorderColor()
	{
		return m_verticalInsideBorderColor;
	}

	/**
	 * Returns the cell format with all formats in use, including the inside borders when defined.
	 */
	public CellFormat getCellFormat()
	{
		BookImpl book = getBook();
		book.getLock();
		try
		{
			CellFormat cellFormat = super.getCellFormat();
			cellFormat.useAllFormats();
			try
			{
				// Inside borders are added only when a border is defined at all. For example, a
				// defined horizontal inside border on a format without borders is left out.
				if( isBorderDefined() )
				{
					BorderFormatImpl borderFormat = cellFormat.getBorderFormat();
					Palette palette = book.getPalette();
					if( isHorizontalInsideBorderDefined() )
					{
						borderFormat.setStyle( BorderFormat.eBorderInsideHoriz, (short) getHorizontalInsideBorderStyle() );
						borderFormat.setColor( BorderFormat.eBorderInsideHoriz, palette.getRGB( getHorizontalInsideBorderColor() ) );
					}
					if( isVerticalInsideBorderDefined() )
					{
						borderFormat.setStyle( BorderFormat.eBorderInsideVert, (short) getVerticalInsideBorderStyle() );
						borderFormat.setColor( BorderFormat.eBorderInsideVert, palette.getRGB( getVerticalInsideBorderColor() ) );
					}
				}
			}
			catch( final Throwable t )
			{
			}

			return cellFormat;
		}
		finally
		{
			book.releaseLock();
		}
	}

	/**
	 * Marks only the value format, and only when one is both defined and present.
	 */
	protected void setUsed()
	{
		if( isValueFormatDefined() )
		{
			ValueFormat valueFormat = getValueFormat();
			if( valueFormat != null )
				valueFormat.setUsed();
		}
	}

	protected void apply( com.f1j.ss.RangeImpl rangeImpl ) throws F1Exception
	{
		// When not applied, each area of the range is passed to populate on the pivot range; when
		// applied, the merged cell format is written to the whole range.
		if( !isApplied() )
		{
			int areaCount = rangeImpl.getAreaCount();
			for( int ai = 0; ai < areaCount; ai++ )
			{
				TAreaConst area = rangeImpl.getAreaConst( ai );
				m_pivotRange.populate( area );
			}
		}
		else
			getCellFormat().setCellFormats( rangeImpl );
	}

}
