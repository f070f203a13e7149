/*
 * Holds a text box shape's text as an MFText, which the constructor sets up with word and
 * character wrap, top-line adjustment and inter-line spacing 20. Copying through the SharedObj
 * hook takes the lock flag and text from the source. Reading order is translated between MFText
 * codes and property 139 of a PropertyContainer. The font helpers either mark run fonts as used or
 * replace them with fonts created by the book.
 */
package com.f1j.ss;

import com.f1j.drawing.ClientTextbox;
import com.f1j.drawing.PropertyContainer;
import com.f1j.paint.Font;
import com.f1j.paint.MFText;
import com.f1j.paint.MFTextRuns;
import com.f1j.util.Const;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;

public class ClientTextboxImpl extends SharedObj implements ClientTextbox, ShapeClient
{

	ClientTextboxImpl()
	{
		m_bLocked = true;
		m_txt.setText("");
		m_txt.setWordWrap(true);
		m_txt.setCharacterWrap(true);
		m_txt.setTopLineAdjustment(true);
		m_txt.getStyle().setInterLineSpacing(20);
	}

	protected ClientTextboxImpl(ClientTextboxImpl src, com.f1j.util.CopyInfo info)
	{
		super(src, info);
	}

	protected Mutable sharedNewInstance(com.f1j.util.CopyInfo info)
	{
		return new ClientTextboxImpl(this, info);
	}

	protected void sharedCopy(Const src, com.f1j.util.CopyInfo info)
	{
		ClientTextboxImpl dataSrc = (ClientTextboxImpl)src;
		m_bLocked = dataSrc.m_bLocked;
		m_txt.copy(dataSrc.m_txt, info);
		super.sharedCopy(src, info);
	}

	MFText m_txt = new MFText();
	boolean m_bLocked;
	int m_nEscherPos;

	public MFText getMFText()
	{
		return m_txt;
	}

	public String getText()
	{
		return m_txt.getText();
	}

	public void setText(String txt)
	{
		m_txt.setText(txt);
	}

	/**
	 * Maps text order 1→0, 2→1 and anything else→2. For example, text order 2 is stored as 1, and
	 * setReadingOrder turns 1 back into 2.
	 */
	public void getReadingOrder(PropertyContainer values) {
		int order;
		switch (m_txt.getReadingOrder()) {
			case 1:
				order = 0;
				break;
			case 2:
				order = 1;
				break;
			default:
				order = 2;
				break;
		}
		values.putInt((short) 139, order);
	}
	
	/**
	 * The reverse mapping: 0→1, 1→2, anything else→0, so a stored 2 becomes 0.
	 */
	public void setReadingOrder(PropertyContainer values) {
		int order;
		switch (values.getInt((short) 139)) {
			case 0:
				order = 1;
				break;
			case 1:
				order = 2;
				break;
			default:
				order = 0;
				break;
		}
		m_txt.setReadingOrder(order);
	}
	
	void setFontsAsUsed()
	{
		MFTextRuns runs = m_txt.getRuns();
		for (int i = 0, cnt = runs.getNumFonts(); i < cnt; i++)
			runs.getFont(i).setUsed();
	}

	/**
	 * Every run font is replaced by a new font the book builds from it.
	 */
	void makeAllFonts(BookImpl book)
	{
		MFTextRuns runs = m_txt.getRuns();
		for (int i = 0; i < runs.getNumFonts(); i++)
			runs.setFont(i, makeFont(book, runs.getFont(i)));
	}

	void setDefaultFont(BookImpl book)
	{
		m_txt.setFont(makeFont(book, book.getDefaultFont()));
	}

	private Font makeFont(BookImpl book, Font src)
	{
		return book.newFont(src);
	}

}
