package com.f1j.ss.report;

/**
 * The controller of the report range layer of a sheet view; its mouser works the banding guide.
 */
public class Controller extends com.f1j.mvc.Controller
{
	private final com.f1j.ss.Controller m_ssController;
	private final BandingGuideMouser m_bandingGuideMouser;

	public Controller(com.f1j.ss.Controller ssController, View view)
	{
		super(view);
		m_ssController = ssController;
		// Without a sheet controller there is no undo adapter, and getAdapter falls back to
		// nothing.
		if (ssController != null)
			setUndoAdapter(ssController.getUndoAdapter());
		m_bandingGuideMouser = new BandingGuideMouser(this);
	}

	public com.f1j.ss.Controller getSSController()
	{
		return m_ssController;
	}

	View getRRView()
	{
		return (View) getView();
	}

	public com.f1j.mvc.Adapter getAdapter()
	{
		com.f1j.mvc.Adapter a = super.getAdapter();
		// The layer uses the sheet controller's adapter when it has none of its own.
		return (a == null && m_ssController != null) ? m_ssController.getAdapter() : a;
	}

	public BandingGuideMouser getBandingGuideMouser()
	{
		return m_bandingGuideMouser;
	}

	protected boolean pickMouser(com.f1j.mvc.Mouser[] mousers)
	{
		// The banding guide takes the mouse only when it is hit. Otherwise false leaves the choice
		// to others.
		if (m_bandingGuideMouser.hit())
		{
			mousers[0] = m_bandingGuideMouser;
			return true;
		}
		return false;
	}
}
