package com.f1j.calc;

import com.f1j.util.Group;
import com.f1j.util.GroupLocal;
import com.f1j.util.Locale;
import com.f1j.util.StringToken;
import com.f1j.util.WeightTable;
import com.f1j.util.WeightTableBase;

import java.util.Hashtable;

/**
 * The names of the registered functions as the parser of one group and UI locale finds them:
 * the built-in functions under their localized names (the US name for internal locales and
 * functions without a resource id) and the add-ins under their own names. Both lists are sorted
 * by the parse weights of the names, with the functions kept parallel to them. A list is rebuilt
 * when functions were registered after it was made (Func.s_nSerialNumber).
 */
public class FuncLists
{
	public Func[] m_builtInFuncs;
	public StringToken[] m_builtInNames;
	public Func[] m_addInFuncs;
	public StringToken[] m_addInNames;
	/**
	 * The value of Func.s_nSerialNumber when the lists were made.
	 */
	public int m_nSerialNumber = -1;
	int m_lcid;

	/**
	 * Per group, a table of the lists by UI locale.
	 */
	private static final GroupLocal s_groupLists = new GroupLocal() {
		protected Object initialValue(Group group) {
			return new Hashtable();
		}
	};

	FuncLists(int lcid)
	{
		m_lcid = lcid;
	}

	public static FuncLists getFuncLists(Group group)
	{
		return getFuncLists(group, group.getUILocale());
	}

	/**
	 * The lists of group for the UI locale lcid, made or refreshed as needed.
	 */
	public static FuncLists getFuncLists(Group group, int lcid)
	{
		Hashtable lists = (Hashtable) s_groupLists.get(group);
		FuncLists fl;
		synchronized (lists)
		{
			Integer key = new Integer(lcid);
			fl = (FuncLists) lists.get(key);
			if (fl == null)
			{
				fl = new FuncLists(lcid);
				lists.put(key, fl);
			}
		}
		if (fl.m_nSerialNumber < Func.s_nSerialNumber)
			fl.refresh(group, true, true);
		return fl;
	}

	/**
	 * Rebuilds the built-in list (bBuiltIns) and the add-in list (bAddIns) from the registered
	 * functions.
	 */
	public synchronized void refresh(Group group, boolean bBuiltIns, boolean bAddIns)
	{
		WeightTableBase wt = WeightTable.getWeightTable(group);
		Resources rsc = null;
		if (bBuiltIns && !Locale.isAnyInternalLocale(m_lcid))
			rsc = Resources.getResources(group, m_lcid);
		int nSerialNumber;
		Func first;
		Func firstAddIn;
		synchronized (Func.s_lists)
		{
			nSerialNumber = Func.s_nSerialNumber;
			first = Func.s_lists.m_first;
			firstAddIn = Func.s_lists.m_firstAddIn;
		}
		if (bBuiltIns || m_builtInFuncs == null)
		{
			int n = count(first);
			Func[] funcs = new Func[n];
			StringToken[] names = new StringToken[n];
			int i = 0;
			for (Func func = first; func != null && i < n; func = func.m_next)
			{
				String name = null;
				if (rsc != null && func.m_nIDLocal >= 0)
					name = rsc.getString(func.m_nIDLocal);
				// A function without a localized text keeps its US name.
				if (name == null || name.length() == 0)
					name = new String(func.m_nameUS);
				if (name.length() == 0)
					continue;
				funcs[i] = func;
				names[i++] = new StringToken(wt, name);
			}
			sort(names, funcs, i);
			m_builtInFuncs = trim(funcs, i);
			m_builtInNames = trim(names, i);
		}
		if (bAddIns || m_addInFuncs == null)
		{
			// An add-in without a name cannot be found by name; it is left out.
			int n = count(firstAddIn);
			Func[] funcs = new Func[n];
			StringToken[] names = new StringToken[n];
			int i = 0;
			for (Func func = firstAddIn; func != null && i < n; func = func.m_next)
			{
				if (func.m_nameUS.length == 0)
					continue;
				funcs[i] = func;
				names[i++] = new StringToken(wt, new String(func.m_nameUS));
			}
			sort(names, funcs, i);
			m_addInFuncs = trim(funcs, i);
			m_addInNames = trim(names, i);
		}
		m_nSerialNumber = nSerialNumber;
	}

	private static Func[] trim(Func[] funcs, int n)
	{
		if (n == funcs.length)
			return funcs;
		Func[] result = new Func[n];
		System.arraycopy(funcs, 0, result, 0, n);
		return result;
	}

	private static StringToken[] trim(StringToken[] names, int n)
	{
		if (n == names.length)
			return names;
		StringToken[] result = new StringToken[n];
		System.arraycopy(names, 0, result, 0, n);
		return result;
	}

	private static int count(Func first)
	{
		int n = 0;
		for (Func func = first; func != null; func = func.m_next)
			n++;
		return n;
	}

	/**
	 * Compares two names weight by weight; a name that is the start of the other sorts first.
	 */
	private static int compare(StringToken a, StringToken b)
	{
		int n = Math.min(a.m_weights.length, b.m_weights.length);
		for (int i = 0; i < n; i++)
		{
			if (a.m_weights[i] != b.m_weights[i])
				return a.m_weights[i] < b.m_weights[i] ? -1 : 1;
		}
		return a.m_weights.length - b.m_weights.length;
	}

	/**
	 * Insertion sort of the first n names, moving the functions along.
	 */
	private static void sort(StringToken[] names, Func[] funcs, int n)
	{
		for (int i = 1; i < n; i++)
		{
			StringToken name = names[i];
			Func func = funcs[i];
			int j = i;
			for (; j > 0 && compare(names[j - 1], name) > 0; j--)
			{
				names[j] = names[j - 1];
				funcs[j] = funcs[j - 1];
			}
			names[j] = name;
			funcs[j] = func;
		}
	}
}
