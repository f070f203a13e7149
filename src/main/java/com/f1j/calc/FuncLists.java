package com.f1j.calc;

import com.f1j.util.Group;
import com.f1j.util.GroupLocal;
import com.f1j.util.Locale;
import com.f1j.util.StringToken;

/**
 * The function names of a group in one UI locale, as the parser looks them up: the built-in
 * functions under their localized names and the add-ins under their upper-case US names, each
 * list sorted by the names' collation weights with the functions kept parallel. The lists are
 * made again when functions have registered since (Func.s_nSerialNumber).
 */
public class FuncLists
{
	Func[] m_builtInFuncs = new Func[0];
	StringToken[] m_builtInNames = new StringToken[0];
	Func[] m_addInFuncs = new Func[0];
	StringToken[] m_addInNames = new StringToken[0];
	/**
	 * The registration serial number the lists were made at.
	 */
	int m_nSerialNumber = -1;
	final int m_lcid;

	/**
	 * The lists of each group, by UI locale.
	 */
	private static final GroupLocal s_lists = new GroupLocal() {
		protected Object initialValue(Group group) {
			return new java.util.HashMap();
		}
	};

	private FuncLists(int lcid) {
		m_lcid = lcid;
	}

	public static FuncLists getFuncLists(Group group) {
		return getFuncLists(group, group.getUILocale());
	}

	/**
	 * The lists of group for UI locale lcid, made or brought up to date as needed.
	 */
	public static FuncLists getFuncLists(Group group, int lcid) {
		java.util.HashMap map = (java.util.HashMap) s_lists.get(group);
		FuncLists lists;
		// Only the lookup in the group's map is locked; refresh locks the lists object itself.
		synchronized (map) {
			Integer key = new Integer(lcid);
			lists = (FuncLists) map.get(key);
			if (lists == null) {
				lists = new FuncLists(lcid);
				map.put(key, lists);
			}
		}
		// Lists stamped before the latest registration are rebuilt. The check runs outside the map
		// lock, so two callers may both refresh.
		if (lists.m_nSerialNumber < Func.s_nSerialNumber)
			lists.refresh(group, true, true);
		return lists;
	}

	/**
	 * Makes the built-in and/or add-in lists again from the registered functions.
	 */
	synchronized void refresh(Group group, boolean bBuiltIns, boolean bAddIns) {
		Func first;
		Func firstAddIn;
		int nSerialNumber;
		// The heads and the serial are read together under Func.s_lists. The lists are then
		// stamped with the serial matching the functions they hold, and a later registration makes
		// them stale again.
		synchronized (Func.s_lists) {
			first = Func.s_lists.m_first;
			firstAddIn = Func.s_lists.m_firstAddIn;
			nSerialNumber = Func.s_nSerialNumber;
		}
		if (bBuiltIns) {
			// Internal locales use the US names. So does a function with no local ID (m_nIDLocal <
			// 0) or with an empty localized string.
			Resources rsc = Locale.isAnyInternalLocale(m_lcid) ? null : Resources.getResources(group, m_lcid);
			java.util.ArrayList funcs = new java.util.ArrayList();
			java.util.ArrayList names = new java.util.ArrayList();
			for (Func func = first; func != null; func = func.m_next) {
				String name = rsc == null || func.m_nIDLocal < 0 ? new String(func.m_nameUS) : rsc.getString(func.m_nIDLocal);
				if (name == null || name.length() == 0)
					name = new String(func.m_nameUS);
				funcs.add(func);
				names.add(new StringToken(group, name));
			}
			Object[] sorted = sort(funcs, names);
			m_builtInFuncs = (Func[]) sorted[0];
			m_builtInNames = (StringToken[]) sorted[1];
		}
		if (bAddIns) {
			java.util.ArrayList funcs = new java.util.ArrayList();
			java.util.ArrayList names = new java.util.ArrayList();
			for (Func func = firstAddIn; func != null; func = func.m_next) {
				funcs.add(func);
				// Add-ins are matched by their upper-case US name in every locale.
				names.add(new StringToken(group, new String(func.m_nameUS).toUpperCase()));
			}
			Object[] sorted = sort(funcs, names);
			m_addInFuncs = (Func[]) sorted[0];
			m_addInNames = (StringToken[]) sorted[1];
		}
		m_nSerialNumber = nSerialNumber;
	}

	/**
	 * Sorts names by their weights, keeping funcs parallel; gives the two arrays.
	 */
	private static Object[] sort(java.util.ArrayList funcs, java.util.ArrayList names) {
		// Sorting indexes keeps the functions parallel to the names. Arrays.sort on objects is
		// stable, so equal names keep registration order.
		Integer[] order = new Integer[names.size()];
		for (int i = 0; i < order.length; i++)
			order[i] = new Integer(i);
		final java.util.ArrayList nameList = names;
		java.util.Arrays.sort(order, new java.util.Comparator() {
			public int compare(Object a, Object b) {
				short[] wa = ((StringToken) nameList.get(((Integer) a).intValue())).m_weights;
				short[] wb = ((StringToken) nameList.get(((Integer) b).intValue())).m_weights;
				for (int i = 0; i < wa.length && i < wb.length; i++)
					if (wa[i] != wb[i])
						return wa[i] < wb[i] ? -1 : 1;
				// When one name's weights are a prefix of the other's, the shorter name sorts
				// first.
				return wa.length - wb.length;
			}
		});
		Func[] sortedFuncs = new Func[order.length];
		StringToken[] sortedNames = new StringToken[order.length];
		for (int i = 0; i < order.length; i++) {
			sortedFuncs[i] = (Func) funcs.get(order[i].intValue());
			sortedNames[i] = (StringToken) names.get(order[i].intValue());
		}
		return new Object[] { sortedFuncs, sortedNames };
	}
}
