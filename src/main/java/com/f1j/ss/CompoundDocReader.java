package com.f1j.ss;

import com.f1j.io.ole.CompoundDoc;
import com.f1j.io.Constants;
import com.f1j.io.InputStream;
import com.f1j.io.Storage;
import com.f1j.io.Stream;
import com.f1j.util.F1Exception;

import java.io.IOException;

/**
 * Reads a book from an Excel 97 workbook: the "Workbook" stream of an OLE compound document. A
 * document holding only the "Book" stream of older Excel versions cannot be read.
 */
class CompoundDocReader implements Constants
{
	static final String kWorkbookStream = "Workbook";
	static final String kOldBookStream = "Book";

	private final BookImpl		m_book;
	private final InputStream	m_stream;
	private final ReadParams	m_params;
	private Storage				m_storage;
	private Stream				m_workbook;

	CompoundDocReader(BookImpl book, InputStream stream, ReadParams params)
	{
		m_book = book;
		m_stream = stream;
		m_params = params;
	}

	/**
	 * Reads the book and gives the file type read. A failed read leaves a new book behind.
	 */
	short read() throws Exception
	{
		// A Stream takes the Stream overload. Any other input stream takes the general one.
		m_storage = (m_stream instanceof Stream)
			? CompoundDoc.openStorage((Stream) m_stream, STGM_READ | STGM_SHARE_EXCLUSIVE)
			: CompoundDoc.openStorage(m_stream, STGM_READ | STGM_SHARE_EXCLUSIVE);

		try
		{
			m_workbook = m_storage.openStream(kWorkbookStream, STGM_READ | STGM_SHARE_EXCLUSIVE);
		}
		catch (IOException e)
		{
			boolean bOldBook = false;
			try
			{
				// The old stream is opened only to learn that it is there, and is released at
				// once.
				m_storage.openStream(kOldBookStream, STGM_READ | STGM_SHARE_EXCLUSIVE).release();
				bOldBook = true;
			}
			catch (IOException e2)
			{
				// neither stream: not a workbook
			}
			// A book in the old format gets its own error rather than the invalid-file error.
			if (bOldBook)
				throw new F1Exception((short) 12);
			throw new com.f1j.util.InvalidFileException(e);
		}

		// bFailed stays true until read returns, so any throw from the reader puts a new book
		// back.
		boolean bFailed = true;
		m_book.init(false);
		try
		{
			BifBookReader reader = new BifBookReader(m_book, m_workbook, false, (short) 11, m_params,
				m_storage);
			try
			{
				short fileType = reader.read();
				bFailed = false;
				return fileType;
			}
			finally
			{
				// The reader's stream is released whether or not read throws.
				reader.releaseStream();
			}
		}
		finally
		{
			if (bFailed)
				m_book.init(true);
		}
	}

	void close() throws IOException
	{
		// Each field is nulled after release, so a second close releases nothing twice. Neither
		// field is set when openStorage throws.
		if (m_workbook != null)
		{
			m_workbook.release();
			m_workbook = null;
		}
		if (m_storage != null)
		{
			m_storage.release();
			m_storage = null;
		}
	}
}
