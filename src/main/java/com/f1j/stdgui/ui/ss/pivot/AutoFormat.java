package com.f1j.stdgui.ui.ss.pivot;

import com.f1j.paint.Image;
import com.f1j.paint.Palette;
import com.f1j.ss.pivot.PivotRange;
import com.f1j.ss.pivot.PivotRangeImpl;
import com.f1j.util.Group;
import com.f1j.util.RscBase;

/** The AutoFormat class provides access to functionality and data for 
 * autoformatting PivotTable reports. It gives methods that can be used
 * to iterate through the collection of pivot autoformats and provides unique
 * sample pivot range thumbnails for each format. This information can be
 * used to give the user a visual representation of the formatchoices.<p>
 */

public abstract class AutoFormat
{
	/** number of available autoformats for pivot tables
	 */
	private static final int kNumAutoFormats = 22;
	
	private static final short eReport1  = 0;
	private static final short eReport2  = 1;
	private static final short eReport3  = 2;
	private static final short eReport4  = 3;
	private static final short eReport5  = 4;
	private static final short eReport6  = 5;
	private static final short eReport7  = 6;
	private static final short eReport8  = 7;
	private static final short eReport9  = 8;
	private static final short eReport10 = 9;
	private static final short eTable1   = 10;
	private static final short eTable2   = 11;
	private static final short eTable3   = 12;
	private static final short eTable4   = 13;
	private static final short eTable5   = 14;
	private static final short eTable6   = 15;
	private static final short eTable7   = 16;
	private static final short eTable8   = 17;
	private static final short eTable9   = 18;
	private static final short eTable10  = 19;
	private static final short eClassic  = 20;
	private static final short eNone     = 21;

	private final Group m_group;
	private final PivotRange m_pivotRange;
	private final String[] m_names;
	private final Image[] m_thumbs;
	private int m_index; // index of current format

	/** autoformatting for pivot tables
	 * @param group needed for getting format resources 
	 * @param pivotRange objects to autoformat
	 */

	public AutoFormat(Group group, PivotRange pivotRange)
	{
		m_group = group;
		m_pivotRange = pivotRange;
		m_index = getIndexFromAutoFormat(m_pivotRange.getAutoFormat());

		Resources res = Resources.getResources(getGroup()); 
		// fill in names
		m_names  = new String[kNumAutoFormats];
		m_names[eClassic] = res.getString(Resources.rscAutoFormatClassic);
		m_names[eNone]	  = res.getString(Resources.rscAutoFormatNone);
		m_names[eReport1] = res.getString(Resources.rscAutoFormatReport1);
		m_names[eReport2] = res.getString(Resources.rscAutoFormatReport2);
		m_names[eReport3] = res.getString(Resources.rscAutoFormatReport3);
		m_names[eReport4] = res.getString(Resources.rscAutoFormatReport4);
		m_names[eReport5] = res.getString(Resources.rscAutoFormatReport5);
		m_names[eReport6] = res.getString(Resources.rscAutoFormatReport6);
		m_names[eReport7] = res.getString(Resources.rscAutoFormatReport7);
		m_names[eReport8] = res.getString(Resources.rscAutoFormatReport8);
		m_names[eReport9] = res.getString(Resources.rscAutoFormatReport9);
		m_names[eReport10] = res.getString(Resources.rscAutoFormatReport10);
		m_names[eTable1]  = res.getString(Resources.rscAutoFormatTable1);
		m_names[eTable2]  = res.getString(Resources.rscAutoFormatTable2);
		m_names[eTable3]  = res.getString(Resources.rscAutoFormatTable3);
		m_names[eTable4]  = res.getString(Resources.rscAutoFormatTable4);
		m_names[eTable5]  = res.getString(Resources.rscAutoFormatTable5);
		m_names[eTable6]  = res.getString(Resources.rscAutoFormatTable6);
		m_names[eTable7]  = res.getString(Resources.rscAutoFormatTable7);
		m_names[eTable8]  = res.getString(Resources.rscAutoFormatTable8);
		m_names[eTable9]  = res.getString(Resources.rscAutoFormatTable9);
		m_names[eTable10] = res.getString(Resources.rscAutoFormatTable10);
		
		// fill in Thumbnails, indexed by the above indices
		m_thumbs  = new Image[kNumAutoFormats];
		m_thumbs[eClassic] = getImage(res, Resources.rscAutoFormatClassic);
		m_thumbs[eNone]	  = getImage(res, Resources.rscAutoFormatNone);
		m_thumbs[eReport1] = getImage(res, Resources.rscAutoFormatReport1);
		m_thumbs[eReport2] = getImage(res, Resources.rscAutoFormatReport2);
		m_thumbs[eReport3] = getImage(res, Resources.rscAutoFormatReport3);
		m_thumbs[eReport4] = getImage(res, Resources.rscAutoFormatReport4);
		m_thumbs[eReport5] = getImage(res, Resources.rscAutoFormatReport5);
		m_thumbs[eReport6] = getImage(res, Resources.rscAutoFormatReport6);
		m_thumbs[eReport7] = getImage(res, Resources.rscAutoFormatReport7);
		m_thumbs[eReport8] = getImage(res, Resources.rscAutoFormatReport8);
		m_thumbs[eReport9] = getImage(res, Resources.rscAutoFormatReport9);
		m_thumbs[eReport10] = getImage(res, Resources.rscAutoFormatReport10);
		m_thumbs[eTable1]  = getImage(res, Resources.rscAutoFormatTable1);
		m_thumbs[eTable2]  = getImage(res, Resources.rscAutoFormatTable2);
		m_thumbs[eTable3]  = getImage(res, Resources.rscAutoFormatTable3);
		m_thumbs[eTable4]  = getImage(res, Resources.rscAutoFormatTable4);
		m_thumbs[eTable5]  = getImage(res, Resources.rscAutoFormatTable5);
		m_thumbs[eTable6]  = getImage(res, Resources.rscAutoFormatTable6);
		m_thumbs[eTable7]  = getImage(res, Resources.rscAutoFormatTable7);
		m_thumbs[eTable8]  = getImage(res, Resources.rscAutoFormatTable8);
		m_thumbs[eTable9]  = getImage(res, Resources.rscAutoFormatTable9);
		m_thumbs[eTable10] = getImage(res, Resources.rscAutoFormatTable10);
	}

	/** get the current autoformat in EAutoFormat enumeration
	 */
	public PivotRange.EAutoFormat getAutoFormat()
	{
		return getAutoFormatFromIndex(m_index);
	}

	/** get the current autoformat index
	 */
	public int getCurrentIndex()
	{
		return m_index;
	}

	/** get the Group associated with the pivot table header
	 */
	protected Group getGroup()
	{
		return m_group;
	}

	/** get an image from the resources
	 *  this must be implemented in derived classes.
	 */
	public abstract Image getImage(RscBase res, int which);

	/** display the current autoformat item, this needs to be
	 *  implemented in derived classes
	 */
	public abstract void showCurrentItem();

	/** implement processing for the 'OK' button here
	 */
	public abstract boolean hitOKButton();

	/** get AutoFormat name for the given index
	 * @param index valid range is 0 .. getNumAutoFormats() - 1
	 * @return name of AutoFormat
	 */
	protected String getName(int index)
	{
		return m_names[index];
	}

	/** get number of AutoFormats returned.
	 * @return number of AutoFormats
	 */
	public int getNumAutoFormats()
	{
		return kNumAutoFormats;
	}

	/** get a handle to the current palette
	 */
	public Palette getPalette()
	{
		return getPivotRangeImpl().getSheet().getBook().getPalette();
	}

	/** get pivot range
	 * @return pivot range
	 */
	public PivotRange getPivotRange()
	{
		return m_pivotRange;
	}

	/** get a handle to the PivotRangeImpl impl. implementation
	 */
	private PivotRangeImpl getPivotRangeImpl()
	{
		return PivotRangeImpl.fromAPI(m_pivotRange);
	}

	/** get AutoFormat thumbnail image for the given index
    * @param index valid range is 0 .. getNumAutoFormats() - 1
    * @return thumbnail image
    */
	public Image getThumb(int index)
	{
		return m_thumbs[index];
	}

	/** set the autoformat index
	 *  this index is used with getAutoFormat
	 *  @param index current index
	 */
	protected void setCurrentIndex(int index)
	{
		m_index = index;
	}
	
	/** translate EAutoFormat to a valid index
	 */
	private int getIndexFromAutoFormat( PivotRange.EAutoFormat autoFormat )
	{
		int index;
		if (autoFormat == PivotRange.EAutoFormat.eClassic)
			index = eClassic;
		else if (autoFormat == PivotRange.EAutoFormat.eNone)
			index = eNone;
		else 
			index = autoFormat.getValue() - 1;
		
		return index;
	}

	/** translate autoformat index to a EAutoFormat
	 */
	private PivotRange.EAutoFormat getAutoFormatFromIndex( int autoFmtIdx )
	{
		PivotRange.EAutoFormat autoFmt;
		switch (autoFmtIdx)
		{
		case eClassic:  autoFmt = PivotRange.EAutoFormat.eClassic; break;
		case eNone:     autoFmt = PivotRange.EAutoFormat.eNone;    break;
		case eReport1:  autoFmt = PivotRange.EAutoFormat.eReport1;  break;
		case eReport2:  autoFmt = PivotRange.EAutoFormat.eReport2;  break;
		case eReport3:  autoFmt = PivotRange.EAutoFormat.eReport3;  break;
		case eReport4:  autoFmt = PivotRange.EAutoFormat.eReport4;  break;
		case eReport5:  autoFmt = PivotRange.EAutoFormat.eReport5;  break;
		case eReport6:  autoFmt = PivotRange.EAutoFormat.eReport6;  break;
		case eReport7:  autoFmt = PivotRange.EAutoFormat.eReport7;  break;
		case eReport8:  autoFmt = PivotRange.EAutoFormat.eReport8;  break;
		case eReport9:  autoFmt = PivotRange.EAutoFormat.eReport9;  break;
		case eReport10: autoFmt = PivotRange.EAutoFormat.eReport10; break;
		case eTable1:   autoFmt = PivotRange.EAutoFormat.eTable1;   break;
		case eTable2:   autoFmt = PivotRange.EAutoFormat.eTable2;   break;
		case eTable3:   autoFmt = PivotRange.EAutoFormat.eTable3;   break;
		case eTable4:   autoFmt = PivotRange.EAutoFormat.eTable4;   break;
		case eTable5:   autoFmt = PivotRange.EAutoFormat.eTable5;   break;
		case eTable6:   autoFmt = PivotRange.EAutoFormat.eTable6;   break;
		case eTable7:   autoFmt = PivotRange.EAutoFormat.eTable7;   break;
		case eTable8:   autoFmt = PivotRange.EAutoFormat.eTable8;   break;
		case eTable9:   autoFmt = PivotRange.EAutoFormat.eTable9;   break;
		case eTable10:  autoFmt = PivotRange.EAutoFormat.eTable10;  break;
		default:        autoFmt = PivotRange.EAutoFormat.eClassic; break;
		}
		return autoFmt;
	}

}
