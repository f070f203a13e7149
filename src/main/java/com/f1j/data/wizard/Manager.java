package com.f1j.data.wizard;

import com.f1j.data.DataRangeGenerator;
import com.f1j.data.Resources;
import com.f1j.data.wizard.layout.AlignLeft;
import com.f1j.data.wizard.layout.AlignRight;
import com.f1j.data.wizard.layout.Outline;
import com.f1j.data.wizard.layout.Simple;
import com.f1j.data.wizard.layout.Stepped;
import com.f1j.util.Group;
import com.f1j.util.RscBase;

/**
 * The layouts and styles a data range generator can build its range with, and the ones selected.
 * Both are known by their names, in the order the wizard lists them; the first of each is
 * selected until another is.
 */
public class Manager {
	private final DataRangeGenerator.Generate m_generator;
	private final Layout[] m_layouts;
	private final Style[] m_styles;
	private int m_selectedLayout = 0;
	private int m_selectedStyle = 0;

	public Manager(DataRangeGenerator.Generate gen, Group group) {
		m_generator = gen;
		m_layouts = createLayouts(group);
		m_styles = createStyles(group);
	}

	private static Layout[] createLayouts(Group group) {
		RscBase rsc = Resources.getResources(group);
		return new Layout[] {
			new Simple(rsc, group),
			new Stepped(rsc, group),
			new com.f1j.data.wizard.layout.Layout(rsc, group, Resources.rscLayoutBlock, Resources.imgLayoutBlock),
			new Outline(rsc, group),
			new AlignLeft(rsc, group),
			new AlignRight(rsc, group)
		};
	}

	private static Style[] createStyles(Group group) {
		RscBase rsc = Resources.getResources(group);
		return new Style[] { new Style(rsc, group, Resources.rscStylePlain, Resources.imgStylePlain) };
	}

	private static String[] namesOf(LayoutStyleBase[] items) {
		String[] names = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			names[i] = items[i].getName();
		}
		return names;
	}

	private static Object[] picturesOf(LayoutStyleBase[] items) {
		Object[] pictures = new Object[items.length];
		for (int i = 0; i < items.length; i++) {
			pictures[i] = items[i].getPicture();
		}
		return pictures;
	}

	private static LayoutStyleBase[] asBase(Layout[] layouts) {
		LayoutStyleBase[] items = new LayoutStyleBase[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			items[i] = (LayoutStyleBase) layouts[i];
		}
		return items;
	}

	/** The names of the layouts in the UI language of the group. */
	public static String[] getLayoutNames(Group group) {
		return namesOf(asBase(createLayouts(group)));
	}

	/** The pictures of the layouts, by position (null where there is none). */
	public static Object[] getLayoutIcons(Group group) {
		return picturesOf(asBase(createLayouts(group)));
	}

	/** The names of the styles in the UI language of the group. */
	public static String[] getStyleNames(Group group) {
		return namesOf(createStyles(group));
	}

	/** The pictures of the styles, by position (null where there is none). */
	public static Object[] getStyleIcons(Group group) {
		return picturesOf(createStyles(group));
	}

	public String[] getLayoutNames() {
		return namesOf(asBase(m_layouts));
	}

	public String[] getStyleNames() {
		return namesOf(m_styles);
	}

	/** Selects the first layout of the name; an unknown name leaves the selection as it is. */
	public void setSelectedLayout(String name) {
		int i = indexOf(getLayoutNames(), name);
		if (i >= 0) {
			m_selectedLayout = i;
		}
	}

	/** Selects the first style of the name; an unknown name leaves the selection as it is. */
	public void setSelectedStyle(String name) {
		int i = indexOf(getStyleNames(), name);
		if (i >= 0) {
			m_selectedStyle = i;
		}
	}

	private static int indexOf(String[] names, String name) {
		if (name != null) {
			for (int i = 0; i < names.length; i++) {
				if (name.equals(names[i])) {
					return i;
				}
			}
		}
		return -1;
	}

	public String getSelectedLayoutName() {
		return m_layouts[m_selectedLayout].getName();
	}

	public String getSelectedStyleName() {
		return m_styles[m_selectedStyle].getName();
	}

	/**
	 * The selected layout, set to write through this manager's generator; the field names it
	 * caches are read again, as the fields may have changed since it was last used.
	 */
	public Layout getSelectedLayout() {
		Layout layout = m_layouts[m_selectedLayout];
		layout.initialize(m_generator);
		return layout;
	}

	public Style getSelectedStyle() {
		return m_styles[m_selectedStyle];
	}
}
