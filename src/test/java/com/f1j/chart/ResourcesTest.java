package com.f1j.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

/**
 * The merged resource ids of the chart: every rsc constant names its own slot of the name
 * table, so an id and its name never drift apart.
 */
public class ResourcesTest
{
	@Test
	public void idsMatchNameTable() throws Exception
	{
		int nIds = 0;
		for (Field f : Resources.class.getDeclaredFields())
		{
			int mod = f.getModifiers();
			if (!f.getName().startsWith("rsc") || f.getType() != int.class || !Modifier.isStatic(mod))
				continue;
			// An id is 0x40000000 plus its slot; for example, 0x40000002 names slot 2.
			int index = f.getInt(null) - 0x40000000;
			assertTrue(f.getName(), index >= 0 && index < Resources.s_baseRscNames.length);
			assertEquals(f.getName(), Resources.s_baseRscNames[index]);
			nIds++;
		}
		// Each constant must hit the slot holding its own name, so equal counts mean every slot
		// has exactly one constant.
		assertEquals(Resources.s_baseRscNames.length, nIds);
	}
}
