package com.f1j.mvc;

import com.f1j.util.CopyInfo;

/**
 * The controller of a TabView.
 */
public abstract class TabController extends Controller
{
	protected TabController(TabView view)
	{
		super(view);
	}

	protected TabController(TabController src, CopyInfo info)
	{
		super(src, info);
	}

	public TabView getTabView()
	{
		return (TabView) getView();
	}
}
