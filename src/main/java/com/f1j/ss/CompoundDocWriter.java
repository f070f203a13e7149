package com.f1j.ss;

import com.f1j.io.ole.CompoundDoc;
import com.f1j.io.Constants;
import com.f1j.io.Storage;
import com.f1j.io.Stream;

import java.io.IOException;

/**
 * Writes a book as an Excel 97 workbook: the "Workbook" stream of a new OLE compound document.
 */
class CompoundDocWriter implements Constants
{
	private final BookImpl		m_book;
	private final Stream		m_stream;
	private final WriteParams	m_params;
	private Storage				m_storage;

	CompoundDocWriter(BookImpl book, Stream stream, WriteParams params)
	{
		m_book = book;
		m_stream = stream;
		m_params = params;
	}

	/**
	 * Writes the book; false when data was lost on the way.
	 */
	boolean write() throws Exception
	{
		// The storage is kept in a field so close releases it even when write throws.
		m_storage = CompoundDoc.createStorage(m_stream, STGM_READWRITE | STGM_SHARE_EXCLUSIVE);
		// the storage's streams are made without STGM_CREATE, which it does not support
		Stream workbook = m_storage.createStream(CompoundDocReader.kWorkbookStream,
			STGM_READWRITE | STGM_SHARE_EXCLUSIVE);
		boolean bOK;
		try
		{
			BifBookWriter writer = new BifBookWriter(m_book, m_storage, workbook, false, (short) 11,
				false, false, m_params);
			try
			{
				writer.writeExcel((short) 11);
				// Lost data still leaves a written file; only the answer is false.
				bOK = !writer.lostData();
			}
			finally
			{
				writer.releaseStream();
			}
		}
		finally
		{
			// The stream is released even when the writer throws, and the flush is then skipped.
			workbook.release();
		}
		// The storage is flushed only after a write that did not throw.
		m_storage.flush();
		return bOK;
	}

	void close() throws IOException
	{
		if (m_storage != null)
		{
			m_storage.release();
			m_storage = null;
		}
	}
}
