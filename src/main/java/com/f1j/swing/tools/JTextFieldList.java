/*
 * Editable combo box whose recent entries persist in f1j.dialog.properties, in a .f1j folder under
 * the user's home. Each list name has one property holding its entries joined by semicolons. load
 * fills the list from that property, and save writes the current text followed by the other
 * entries. setText and each action move the chosen text to index 0, so the list runs from most
 * recent to oldest. File errors are ignored without any message.
 */
package com.f1j.swing.tools;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JComboBox;

/**
 * Combo box with persistent list
 */
public class JTextFieldList extends JComboBox implements ActionListener
{

	public JTextFieldList(String strName)
	{
		init(strName, 0);
	}

	public JTextFieldList(String strName, int nColumns)
	{
		init(strName, nColumns);
	}

	private String getPropDir()
	{
		return System.getProperty("user.home") +
			System.getProperty("file.separator") + ".f1j";

	}

	private void init(String strName, int nColumns)
	{
		m_strName = strName;
		m_iColumns = nColumns;
		setEditable(true);
	}

	public void load()
	{
		FileInputStream fis = null;
		try {
			// Any failure, including a missing file on first use, ends loading quietly and leaves
			// the list as it stood.
			fis = new FileInputStream(new File(getPropDir(), m_strFileName));

			Properties prop = new Properties();
			prop.load(fis);
			fis.close();
			fis = null;

			String strVal = prop.getProperty(m_strName);
			if(strVal != null) {
				StringTokenizer st = new StringTokenizer(strVal, ";");
				int cTokens = st.countTokens();
				if(cTokens > 0) {
					// The first token is added and then passed to setText, which finds it, keeps
					// it at index 0 and puts it in the editor.
					String strFile = st.nextToken();
					addItem(strFile);
					setText(strFile);
					for(int i = 1; i < cTokens; i++)
						addItem(st.nextToken());
				}
			}
		}
		catch(Exception e) {}

		if(fis != null) {
			try {
				fis.close();
			}
			catch(Exception e) {}
		}		
	}

	public void	save()
	{
		String strFirst;
		strFirst = (String) this.getEditor().getItem();
		// Nothing is written when the editor text is null or empty.
		if(strFirst != null && strFirst.length() >= 1){
			FileInputStream fis = null;
			FileOutputStream fos = null;

			try {
				File fp = new File(getPropDir());
				if(fp == null)
					return;

				if(!fp.exists()) {
					fp.mkdir();
                }

				fp = new File(getPropDir(), m_strFileName);
				if(fp == null)
					return;

				Properties prop = new Properties();
				// Existing properties are loaded first, so lists saved under other names survive
				// the rewrite.
				if (fp.exists()){
					fis = new FileInputStream(fp);
					prop.load(fis);
					fis.close();
					fis = null;
				}

				// the current text first, then up to 10 list entries, separated by ';'
				String strRscName = strFirst;
				// Only the first 10 items are scanned, and the current text is skipped among them.
				// For example, text b with items a, b, c is saved as b;a;c.
				int iMinSize = Math.min(getItemCount(), 10);
				for(int i = 0; i < iMinSize; i++) {
					String strTemp = (String) getItemAt(i);
					if(!strTemp.equals(strFirst)) {
						strRscName += ";" +strTemp;
					}
				}
				// Replaces only this list's property. Every other entry in the file is written
				// back as it was loaded.
				prop.put(m_strName, strRscName);

				fos = new FileOutputStream(fp);
				prop.save(fos, null);

			}
			catch(Exception e) {
			}

			if(fis != null) {
				try {
					fis.close();
				}
				catch(Exception e) {
				}
			}
			if(fos != null) {
				try {
					fos.close();
				}
				catch(Exception e) {
				}
			}
		}
	}

	private int find(String str)
	{
		// Returns the index of the first item equal to str, or -1. Items are cast to String.
		for(int  i = 0; i<this.getItemCount(); i++){
			String strTemp = (String)this.getItemAt(i);
			if(str.equals(strTemp)){
				return i;
			}
		}
		return -1;

	}

	public void setText(String strFile)
	{
		this.getEditor().setItem(strFile);
		// Null or empty text only updates the editor and leaves the list unchanged.
		if(strFile != null && strFile.length() >0){
			int iIndex = find(strFile);
			if(iIndex < 0){
				this.insertItemAt(strFile, 0);
			}
			else if(iIndex > 0){
				// Moving an existing entry to index 0 keeps the list free of duplicates and puts
				// the newest entry first.
				this.removeItemAt(iIndex);
				this.insertItemAt(strFile, 0);
			}
			if(getSelectedIndex() != 0) {
				this.setSelectedIndex(0);
			}
		}
		
	}

	public String getText()
	{
		String strFile;
		strFile = (String) this.getEditor().getItem();
		return strFile;
	}

	public void	setItems(String[] strFiles)
	{
		this.removeAllItems();
		if(strFiles != null && strFiles.length > 0) {
			for(int i = 0; i <  strFiles.length; i++){
				this.addItem(strFiles[i]);
			}
			if(getSelectedIndex() != 0) {
				this.setSelectedIndex(0);
			}
		}
	}

	public Dimension	getPreferredSize()
	{
		Dimension dim = super.getPreferredSize();
		if(m_iColumns > 0) {
			// Width becomes the column count times the width of 'm', plus the height. For example,
			// 20 columns, an 'm' 8 pixels wide and a height of 22 give 182. With 0 columns,
			// Swing's width is kept.
			dim.width = m_iColumns * ((this.getFontMetrics(this.getFont())).charWidth('m')) + dim.height;
		}
		return dim;
	}

	public void actionPerformed(ActionEvent evt)
	{
		String strSelElem;
		// The superclass handles the action first. The editor text is then inserted or moved to
		// index 0, the same way setText does it.
		super.actionPerformed(evt);
		strSelElem = getText();
		if(strSelElem != null && strSelElem.length() > 0){
			int iIndex = find(strSelElem);
			if(iIndex < 0){
				this.insertItemAt(strSelElem, 0);
			}
			else if(iIndex > 0){
				this.removeItemAt(iIndex);
				this.insertItemAt(strSelElem, 0);
			}
			if(getSelectedIndex() != 0) {
				this.setSelectedIndex(0);
			}
		}
	}

	private String m_strName = null;
	private int m_iColumns = 0;
	/**
	 * Shared by all instances. Each list is told apart only by m_strName.
	 */
	private static final String m_strFileName = "f1j.dialog.properties";
}
