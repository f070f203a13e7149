package com.f1j.ss.report;

import com.f1j.paint.Rect;

/**
 * The mouser of the banding guide: a press on a shape of the guide selects its group; a right
 * press or a double click is reported to the listeners in the banding guide context.
 */
public class BandingGuideMouser extends com.f1j.mvc.Mouser
{
	private final Controller m_controller;
	private BandingGuideSelection m_hit;

	BandingGuideMouser(Controller controller)
	{
		super(controller, (short) 0, false);
		m_controller = controller;
	}

	/**
	 * Whether the selected group is shown highlighted; turned off while a menu or dialog works
	 * on it.
	 */
	public void setHighlightEnabled(boolean enabled)
	{
		View view = m_controller.getRRView();
		if (view != null)
			view.setHighlightEnabled(enabled);
	}

	public boolean hit()
	{
		View view = m_controller.getRRView();
		// down and dblClk act on the item found here, so they do nothing when no item was hit.
		m_hit = view == null ? null : view.select(getX(), getY());
		return m_hit != null;
	}

	public boolean down()
	{
		View view = m_controller.getRRView();
		if (m_hit == null || view == null)
			return false;
		// The group is selected before any event fires, so listeners see the group that was
		// pressed.
		view.setBandingGuideSelection(m_hit);
		// Button 3 is the right button; a left press only selects.
		if (getButton() == 3)
			fire(com.f1j.ui.UIEvent.eActionRBtnDown);
		return true;
	}

	public boolean dblClk()
	{
		View view = m_controller.getRRView();
		if (m_hit == null || view == null)
			return false;
		view.setBandingGuideSelection(m_hit);
		// Unlike down, the result is whether a listener took the event.
		return fire(com.f1j.ui.UIEvent.eActionDblClick);
	}

	private boolean fire(com.f1j.ui.UIEvent.EAction action)
	{
		com.f1j.mvc.Adapter adapter = getAdapter();
		View view = m_controller.getRRView();
		if (adapter == null || view == null)
			return false;
		// A zero-size rectangle at the pointer.
		Rect bounds = new Rect(getX(), getY(), getX(), getY());
		return adapter.fireUIEvent(new UIEvent(view.getSSView(), action, UIEvent.eContextBandingGuide, -1, -1, bounds));
	}
}
