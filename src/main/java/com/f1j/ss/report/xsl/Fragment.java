package com.f1j.ss.report.xsl;

import com.f1j.ss.report.Band;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

/**
 * A piece of the generated stylesheet built for one band. Subclasses call build first, which
 * makes the empty fragment they then fill.
 */
public abstract class Fragment {
	/** The document the fragment belongs to. */
	protected Document m_document;

	/** The fragment being built. */
	protected DocumentFragment m_docFragment;

	/** The band the fragment is built for. */
	protected Band m_band;

	/**
	 * Each call replaces the document, band and fragment, so the object holds only the fragment
	 * built last.
	 */
	public DocumentFragment build(Document doc, Band band) {
		m_document = doc;
		m_band = band;
		m_docFragment = doc.createDocumentFragment();
		return m_docFragment;
	}
}
