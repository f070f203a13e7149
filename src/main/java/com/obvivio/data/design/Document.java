package com.obvivio.data.design;

import org.w3c.dom.Element;

/**
 * A DOM document (all its methods act on the wrapped document) with helpers to make the simple
 * elements of ODA design XML: an element holding only a text value.
 */
public class Document implements org.w3c.dom.Document {
	private final org.w3c.dom.Document m_doc;

	public Document(final org.w3c.dom.Document doc) {
		m_doc = doc instanceof Document ? ((Document) doc).m_doc : doc;
	}

	/** The wrapped document. */
	public org.w3c.dom.Document getDocument() {
		return m_doc;
	}

	/** An element with the given name whose only child is the text of the value (none for null). */
	public Element createElement(final String name, final String value) {
		final Element e = m_doc.createElement(name);
		if (value != null)
			e.appendChild(m_doc.createTextNode(value));
		return e;
	}

	public Element createElement(final String name, final int value) {
		return createElement(name, String.valueOf(value));
	}

	public org.w3c.dom.Node adoptNode(org.w3c.dom.Node p0) throws org.w3c.dom.DOMException {
		return m_doc.adoptNode(p0);
	}

	public org.w3c.dom.Node appendChild(org.w3c.dom.Node p0) throws org.w3c.dom.DOMException {
		return m_doc.appendChild(p0);
	}

	public org.w3c.dom.Node cloneNode(boolean p0) {
		return m_doc.cloneNode(p0);
	}

	public short compareDocumentPosition(org.w3c.dom.Node p0) throws org.w3c.dom.DOMException {
		return m_doc.compareDocumentPosition(p0);
	}

	public org.w3c.dom.Attr createAttributeNS(String p0, String p1) throws org.w3c.dom.DOMException {
		return m_doc.createAttributeNS(p0, p1);
	}

	public org.w3c.dom.Attr createAttribute(String p0) throws org.w3c.dom.DOMException {
		return m_doc.createAttribute(p0);
	}

	public org.w3c.dom.CDATASection createCDATASection(String p0) throws org.w3c.dom.DOMException {
		return m_doc.createCDATASection(p0);
	}

	public org.w3c.dom.Comment createComment(String p0) {
		return m_doc.createComment(p0);
	}

	public org.w3c.dom.DocumentFragment createDocumentFragment() {
		return m_doc.createDocumentFragment();
	}

	public org.w3c.dom.Element createElementNS(String p0, String p1) throws org.w3c.dom.DOMException {
		return m_doc.createElementNS(p0, p1);
	}

	public org.w3c.dom.Element createElement(String p0) throws org.w3c.dom.DOMException {
		return m_doc.createElement(p0);
	}

	public org.w3c.dom.EntityReference createEntityReference(String p0) throws org.w3c.dom.DOMException {
		return m_doc.createEntityReference(p0);
	}

	public org.w3c.dom.ProcessingInstruction createProcessingInstruction(String p0, String p1) throws org.w3c.dom.DOMException {
		return m_doc.createProcessingInstruction(p0, p1);
	}

	public org.w3c.dom.Text createTextNode(String p0) {
		return m_doc.createTextNode(p0);
	}

	public org.w3c.dom.NamedNodeMap getAttributes() {
		return m_doc.getAttributes();
	}

	public String getBaseURI() {
		return m_doc.getBaseURI();
	}

	public org.w3c.dom.NodeList getChildNodes() {
		return m_doc.getChildNodes();
	}

	public org.w3c.dom.DocumentType getDoctype() {
		return m_doc.getDoctype();
	}

	public org.w3c.dom.Element getDocumentElement() {
		return m_doc.getDocumentElement();
	}

	public String getDocumentURI() {
		return m_doc.getDocumentURI();
	}

	public org.w3c.dom.DOMConfiguration getDomConfig() {
		return m_doc.getDomConfig();
	}

	public org.w3c.dom.Element getElementById(String p0) {
		return m_doc.getElementById(p0);
	}

	public org.w3c.dom.NodeList getElementsByTagNameNS(String p0, String p1) {
		return m_doc.getElementsByTagNameNS(p0, p1);
	}

	public org.w3c.dom.NodeList getElementsByTagName(String p0) {
		return m_doc.getElementsByTagName(p0);
	}

	public Object getFeature(String p0, String p1) {
		return m_doc.getFeature(p0, p1);
	}

	public org.w3c.dom.Node getFirstChild() {
		return m_doc.getFirstChild();
	}

	public org.w3c.dom.DOMImplementation getImplementation() {
		return m_doc.getImplementation();
	}

	public String getInputEncoding() {
		return m_doc.getInputEncoding();
	}

	public org.w3c.dom.Node getLastChild() {
		return m_doc.getLastChild();
	}

	public String getLocalName() {
		return m_doc.getLocalName();
	}

	public String getNamespaceURI() {
		return m_doc.getNamespaceURI();
	}

	public org.w3c.dom.Node getNextSibling() {
		return m_doc.getNextSibling();
	}

	public String getNodeName() {
		return m_doc.getNodeName();
	}

	public short getNodeType() {
		return m_doc.getNodeType();
	}

	public String getNodeValue() throws org.w3c.dom.DOMException {
		return m_doc.getNodeValue();
	}

	public org.w3c.dom.Document getOwnerDocument() {
		return m_doc.getOwnerDocument();
	}

	public org.w3c.dom.Node getParentNode() {
		return m_doc.getParentNode();
	}

	public String getPrefix() {
		return m_doc.getPrefix();
	}

	public org.w3c.dom.Node getPreviousSibling() {
		return m_doc.getPreviousSibling();
	}

	public boolean getStrictErrorChecking() {
		return m_doc.getStrictErrorChecking();
	}

	public String getTextContent() throws org.w3c.dom.DOMException {
		return m_doc.getTextContent();
	}

	public Object getUserData(String p0) {
		return m_doc.getUserData(p0);
	}

	public String getXmlEncoding() {
		return m_doc.getXmlEncoding();
	}

	public boolean getXmlStandalone() {
		return m_doc.getXmlStandalone();
	}

	public String getXmlVersion() {
		return m_doc.getXmlVersion();
	}

	public boolean hasAttributes() {
		return m_doc.hasAttributes();
	}

	public boolean hasChildNodes() {
		return m_doc.hasChildNodes();
	}

	public org.w3c.dom.Node importNode(org.w3c.dom.Node p0, boolean p1) throws org.w3c.dom.DOMException {
		return m_doc.importNode(p0, p1);
	}

	public org.w3c.dom.Node insertBefore(org.w3c.dom.Node p0, org.w3c.dom.Node p1) throws org.w3c.dom.DOMException {
		return m_doc.insertBefore(p0, p1);
	}

	public boolean isDefaultNamespace(String p0) {
		return m_doc.isDefaultNamespace(p0);
	}

	public boolean isEqualNode(org.w3c.dom.Node p0) {
		return m_doc.isEqualNode(p0);
	}

	public boolean isSameNode(org.w3c.dom.Node p0) {
		return m_doc.isSameNode(p0);
	}

	public boolean isSupported(String p0, String p1) {
		return m_doc.isSupported(p0, p1);
	}

	public String lookupNamespaceURI(String p0) {
		return m_doc.lookupNamespaceURI(p0);
	}

	public String lookupPrefix(String p0) {
		return m_doc.lookupPrefix(p0);
	}

	public void normalizeDocument() {
		m_doc.normalizeDocument();
	}

	public void normalize() {
		m_doc.normalize();
	}

	public org.w3c.dom.Node removeChild(org.w3c.dom.Node p0) throws org.w3c.dom.DOMException {
		return m_doc.removeChild(p0);
	}

	public org.w3c.dom.Node renameNode(org.w3c.dom.Node p0, String p1, String p2) throws org.w3c.dom.DOMException {
		return m_doc.renameNode(p0, p1, p2);
	}

	public org.w3c.dom.Node replaceChild(org.w3c.dom.Node p0, org.w3c.dom.Node p1) throws org.w3c.dom.DOMException {
		return m_doc.replaceChild(p0, p1);
	}

	public void setDocumentURI(String p0) {
		m_doc.setDocumentURI(p0);
	}

	public void setNodeValue(String p0) throws org.w3c.dom.DOMException {
		m_doc.setNodeValue(p0);
	}

	public void setPrefix(String p0) throws org.w3c.dom.DOMException {
		m_doc.setPrefix(p0);
	}

	public void setStrictErrorChecking(boolean p0) {
		m_doc.setStrictErrorChecking(p0);
	}

	public void setTextContent(String p0) throws org.w3c.dom.DOMException {
		m_doc.setTextContent(p0);
	}

	public Object setUserData(String p0, Object p1, org.w3c.dom.UserDataHandler p2) {
		return m_doc.setUserData(p0, p1, p2);
	}

	public void setXmlStandalone(boolean p0) throws org.w3c.dom.DOMException {
		m_doc.setXmlStandalone(p0);
	}

	public void setXmlVersion(String p0) throws org.w3c.dom.DOMException {
		m_doc.setXmlVersion(p0);
	}
}
