package com.f1j.swing.tools;

import com.f1j.swing.common.RscImageFactory;
import com.f1j.util.Debug;
import com.f1j.util.Group;
import com.f1j.util.RscBase;
import com.f1j.util.RscMenu;

import java.awt.SystemColor;
import java.awt.Window;

/**
 * Builds tool bars from tool bar resources. A tool bar resource is laid out as a menu: an item
 * becomes a button (a toggle button when it is a check or radio item), a separator a gap, and a
 * list of items supplied by the listener a combo box the listener fills.
 */
public class ToolBarResourceManager
{
	private final Group m_group;
	private final RscBase m_rscImpl;

	public ToolBarResourceManager(Group group, RscBase rscImpl)
	{
		m_group = group;
		m_rscImpl = rscImpl;
	}

	/** Creates the tool bar of the given resource. */
	public JToolBar createToolBar(CommandListener listener, int nID, boolean bDockable)
	{
		JToolBar toolBar = new JToolBar(listener, nID, bDockable);
		RscMenu rscMenu = m_rscImpl.getMenu(nID, 0);
		Debug.verify(rscMenu.init());
		// Reading stops at the end of the resource or at the first item of type 0. Types other
		// than 1, 3 and 4 add nothing.
		while (rscMenu.next() && rscMenu.m_eType != 0)
		{
			switch (rscMenu.m_eType)
			{
			case 4: // separator
				toolBar.addSeparator();
				break;

			case 1: // command button
				// The button is a toggle button when either of the two low flag bits is set.
				toolBar.addCommand(rscMenu.m_nID, rscMenu.m_strText,
						RscImageFactory.getImageIcon(m_rscImpl, rscMenu.m_nID, SystemColor.control),
						(rscMenu.m_nFlags & 3) != 0);
				break;

			case 3: // list supplied by the listener
				// The combo starts empty; the listener fills it under the item's ID.
				CommandComboBox combo = new CommandComboBox(listener, rscMenu.m_nID, true);
				combo.setToolTipText(rscMenu.m_strText);
				// Pinning the maximum to the preferred size keeps the tool bar from stretching the
				// combo.
				combo.setMaximumSize(combo.getPreferredSize());
				toolBar.add(combo);
				break;
			}
		}
		return toolBar;
	}

	/** Creates the tool bar of the given resource in a window that can be docked or floated. */
	public DockableToolbar createDockableToolbar(Window owner, DockingArea topArea,
			DockingArea bottomArea, CommandListener listener, int nID, ToolbarPlacement placement)
	{
		JToolBar toolBar = createToolBar(listener, nID, true);
		return new DockableToolbar(m_group, owner, topArea, bottomArea, listener, m_rscImpl,
				toolBar, placement);
	}
}
