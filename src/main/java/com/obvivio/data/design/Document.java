package com.obvivio.data.design;

import org.w3c.dom.Element;

/**
 * A DOM document (all its methods act on the wrapped document) with helpers to make the simple
 * elements of ODA design XML: an element holding only a text value.
 */
public class Document implements org.w3c.dom.Document {
	/**
	 * Never a wrapper itself; the constructor unwraps, so calls reach the DOM document in one
	 * step.
	 */
	private final org.w3c.dom.Document m_doc;

	public Document(final org.w3c.dom.Document doc) {
		// Wrapping a wrapper takes its inner document, so getDocument always returns the plain DOM
		// document.
		m_doc = doc instanceof Document ? ((Document) doc).m_doc : doc;
	}

	/** The wrapped document. */
	public org.w3c.dom.Document getDocument() {
		return m_doc;
	}

	/** An element with the given name whose only child is the text of the value (none for null). */
	public Element createElement(final String name, final String value) {
		// A null value gives an empty element, not one holding the text "null".
		final Element e = m_doc.createElement(name);
		if (value != null)
			e.appendChild(m_doc.createTextNode(value));
		return e;
	}

	public Element createElement(final String name, final int value) {
		// The value is written in decimal, e.g. 3 as "3" and -12 as "-12".
		return createElement(name, String.valueOf(value));
	}

	/**
	 * Every method below only forwards to the wrapped document. Nodes it creates or returns belong
	 * to that document, not to this wrapper. A foreign node is removed from its old parent and
	 * moved here.
	 */
	public org.w3c.dom.Node adoptNode(org.w3c.dom.Node source) throws org.w3c.dom.DOMException {
		return m_doc.adoptNode(source);
	}

	public org.w3c.dom.Node appendChild(org.w3c.dom.Node newChild) throws org.w3c.dom.DOMException {
		// A document takes only one element child; per DOM, a second one throws
		// HIERARCHY_REQUEST_ERR.
		return m_doc.appendChild(newChild);
	}

	public org.w3c.dom.Node cloneNode(boolean deep) {
		return m_doc.cloneNode(deep);
	}

	public short compareDocumentPosition(org.w3c.dom.Node other) throws org.w3c.dom.DOMException {
		return m_doc.compareDocumentPosition(other);
	}

	public org.w3c.dom.Attr createAttributeNS(String namespaceURI, String qualifiedName) throws org.w3c.dom.DOMException {
		return m_doc.createAttributeNS(namespaceURI, qualifiedName);
	}

	public org.w3c.dom.Attr createAttribute(String name) throws org.w3c.dom.DOMException {
		return m_doc.createAttribute(name);
	}

	public org.w3c.dom.CDATASection createCDATASection(String data) throws org.w3c.dom.DOMException {
		return m_doc.createCDATASection(data);
	}

	public org.w3c.dom.Comment createComment(String data) {
		return m_doc.createComment(data);
	}

	public org.w3c.dom.DocumentFragment createDocumentFragment() {
		return m_doc.createDocumentFragment();
	}

	public org.w3c.dom.Element createElementNS(String namespaceURI, String qualifiedName) throws org.w3c.dom.DOMException {
		return m_doc.createElementNS(namespaceURI, qualifiedName);
	}

	public org.w3c.dom.Element createElement(String tagName) throws org.w3c.dom.DOMException {
		// With a single String argument this overload is chosen; it creates an element with no
		// text.
		return m_doc.createElement(tagName);
	}

	public org.w3c.dom.EntityReference createEntityReference(String name) throws org.w3c.dom.DOMException {
		return m_doc.createEntityReference(name);
	}

	public org.w3c.dom.ProcessingInstruction createProcessingInstruction(String target, String data) throws org.w3c.dom.DOMException {
		return m_doc.createProcessingInstruction(target, data);
	}

	public org.w3c.dom.Text createTextNode(String data) {
		return m_doc.createTextNode(data);
	}

	public org.w3c.dom.NamedNodeMap getAttributes() {
		// Per DOM, a document has no attributes, so this is null.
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

	public org.w3c.dom.Element getElementById(String elementId) {
		return m_doc.getElementById(elementId);
	}

	public org.w3c.dom.NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
		return m_doc.getElementsByTagNameNS(namespaceURI, localName);
	}

	public org.w3c.dom.NodeList getElementsByTagName(String tagname) {
		return m_doc.getElementsByTagName(tagname);
	}

	public Object getFeature(String feature, String version) {
		return m_doc.getFeature(feature, version);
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
		// Per DOM, a document has no owner document, so this is null.
		return m_doc.getOwnerDocument();
	}

	public org.w3c.dom.Node getParentNode() {
		// Per DOM, a document has no parent, so this is null.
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

	public Object getUserData(String key) {
		return m_doc.getUserData(key);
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

	public org.w3c.dom.Node importNode(org.w3c.dom.Node importedNode, boolean deep) throws org.w3c.dom.DOMException {
		// Copies the node into this document and leaves the source unchanged, unlike adoptNode.
		return m_doc.importNode(importedNode, deep);
	}

	public org.w3c.dom.Node insertBefore(org.w3c.dom.Node newChild, org.w3c.dom.Node refChild) throws org.w3c.dom.DOMException {
		return m_doc.insertBefore(newChild, refChild);
	}

	public boolean isDefaultNamespace(String namespaceURI) {
		return m_doc.isDefaultNamespace(namespaceURI);
	}

	public boolean isEqualNode(org.w3c.dom.Node arg) {
		return m_doc.isEqualNode(arg);
	}

	public boolean isSameNode(org.w3c.dom.Node other) {
		return m_doc.isSameNode(other);
	}

	public boolean isSupported(String feature, String version) {
		return m_doc.isSupported(feature, version);
	}

	public String lookupNamespaceURI(String prefix) {
		return m_doc.lookupNamespaceURI(prefix);
	}

	public String lookupPrefix(String namespaceURI) {
		return m_doc.lookupPrefix(namespaceURI);
	}

	public void normalizeDocument() {
		// Also applies the DOMConfiguration parameters; normalize only merges adjacent text nodes.
		m_doc.normalizeDocument();
	}

	public void normalize() {
		m_doc.normalize();
	}

	public org.w3c.dom.Node removeChild(org.w3c.dom.Node oldChild) throws org.w3c.dom.DOMException {
		return m_doc.removeChild(oldChild);
	}

	public org.w3c.dom.Node renameNode(org.w3c.dom.Node n, String namespaceURI, String qualifiedName) throws org.w3c.dom.DOMException {
		return m_doc.renameNode(n, namespaceURI, qualifiedName);
	}

	public org.w3c.dom.Node replaceChild(org.w3c.dom.Node newChild, org.w3c.dom.Node oldChild) throws org.w3c.dom.DOMException {
		return m_doc.replaceChild(newChild, oldChild);
	}

	public void setDocumentURI(String documentURI) {
		m_doc.setDocumentURI(documentURI);
	}

	public void setNodeValue(String nodeValue) throws org.w3c.dom.DOMException {
		m_doc.setNodeValue(nodeValue);
	}

	public void setPrefix(String prefix) throws org.w3c.dom.DOMException {
		m_doc.setPrefix(prefix);
	}

	public void setStrictErrorChecking(boolean strictErrorChecking) {
		m_doc.setStrictErrorChecking(strictErrorChecking);
	}

	public void setTextContent(String textContent) throws org.w3c.dom.DOMException {
		m_doc.setTextContent(textContent);
	}

	public Object setUserData(String key, Object data, org.w3c.dom.UserDataHandler handler) {
		// Stored on the wrapped document, so it is visible through getDocument as well.
		return m_doc.setUserData(key, data, handler);
	}

	public void setXmlStandalone(boolean xmlStandalone) throws org.w3c.dom.DOMException {
		m_doc.setXmlStandalone(xmlStandalone);
	}

	public void setXmlVersion(String xmlVersion) throws org.w3c.dom.DOMException {
		m_doc.setXmlVersion(xmlVersion);
	}
}
