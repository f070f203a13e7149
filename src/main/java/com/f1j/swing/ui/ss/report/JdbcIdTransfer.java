package com.f1j.swing.ui.ss.report;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

/**
 * Carries the identifiers of query columns dragged within the query editor.
 */
class JdbcIdTransfer implements Transferable
{
	/** The identifiers of the dragged columns, in order. */
	static class JdbcIdVector extends Vector
	{
		JdbcIdVector()
		{
		}

		/** The identifier at a position. */
		com.f1j.data.jdbc.Identifier getIdentifier(int i)
		{
			// Every element is expected to be an Identifier; any other element makes the cast
			// fail.
			return (com.f1j.data.jdbc.Identifier) elementAt(i);
		}
	}

	/** The flavor of dragged column identifiers; it exists only within this program. */
	static final DataFlavor kJdbcIdFlavor = new DataFlavor(JdbcIdVector.class, "JDBC identifiers");

	private final JdbcIdVector m_ids;

	JdbcIdTransfer(JdbcIdVector ids)
	{
		m_ids = ids;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] {kJdbcIdFlavor};
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return kJdbcIdFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		// Hands over the same vector given to the constructor, with no copy made.
		return m_ids;
	}
}
