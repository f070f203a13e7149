package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataRange;
import com.f1j.ss.RangeRef;
import com.f1j.ss.Sheet;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.WizardData;
import com.f1j.util.F1Exception;

import javax.swing.JTextField;

/**
 * The first page of the report range wizard: the worksheet cell or area where the range goes.
 * A data range already at that location becomes the range of the wizard (its query is offered
 * on the query page).
 */
class RRWLocationPage extends RRWPage
{
	private JTextField m_edtLocation;

	RRWLocationPage(RRWizard owner)
	{
		super(owner, Resources.rscRRWLocationPage);
	}

	protected void initLayout()
	{
		super.initLayout();
		m_edtLocation = getJTextField(Resources.edtLocation);
	}

	protected void initPage(WizardData data) throws Throwable
	{
		super.initPage(data);
		if (m_edtLocation != null)
			m_edtLocation.requestFocus();
	}

	/** Shows the location of the range: the chosen cells, else the active cell. */
	public void init() throws Throwable
	{
		super.init();
		// Once a location has been typed, this shows the text as typed.
		m_edtLocation.setText(getRRData().getNameModel().getLocationString());
		m_edtLocation.selectAll();
	}

	/** The location typed becomes the location of the range; one that does not parse keeps the
	 * wizard on the page. */
	protected boolean advance() throws Throwable
	{
		RRWNameModel model = getRRData().getNameModel();
		// Empty text is rejected with its own message before any parsing.
		if (TabDialog.getText(m_edtLocation).length() == 0)
			throw new DialogDataException(m_edtLocation, Resources.class, Resources.rscDataRangeLocationEmpty);
		try
		{
			model.setLocation(TabDialog.getText(m_edtLocation));
		}
		catch (F1Exception e)
		{
			// The parse error is reported against the location field.
			throw new DialogDataException(m_edtLocation, e);
		}
		RangeRef ref = model.getLocation();
		Sheet sheet = ref.getSheet1();
		// A reference without a sheet means the book's current sheet.
		if (sheet == null)
			sheet = getRRData().getBookModel().getBook().getSheet(getRRData().getBookModel().getSheet());
		// An existing range is found by the top-left cell of the location.
		DataRange range = sheet.getDataRangeCollection().find(ref.getRow1(), ref.getCol1());
		// Only a different range is taken. Finding none clears the range but keeps the query
		// already chosen.
		if (range != getRRData().getDataRange())
		{
			getRRData().setDataRange(range);
			if (range != null)
				getRRData().setDataQuery(range.getQuery());
		}
		return true;
	}
}
