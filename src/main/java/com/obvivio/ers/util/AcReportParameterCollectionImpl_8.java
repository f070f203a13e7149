/*
 * Collects AcReportParameterImpl_8 objects by name and serializes them. write sends the version
 * constant's decimal text, then a MetaData document with no XML declaration. Inside
 * ReportParameters, ungrouped parameters are written directly, while grouped ones are gathered
 * under one Group element per distinct group name. findGroup tracks which groups were already
 * emitted during one toXml pass, and getGroupParameters pulls all members of a group at once. A
 * single equals helper treats null and empty group names alike throughout.
 */
package com.obvivio.ers.util;

import com.obvivio.util.OrderedMap;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class AcReportParameterCollectionImpl_8 implements AcReportParameterCollection_8 {
    /**
     * Iteration order of this map decides the order parameters and groups appear in the XML.
     */
    private final OrderedMap m_parameters = new OrderedMap();

    /**
     * Written as its decimal digits in UTF-8 text, not as raw binary bytes.
     */
    public static final long ROP_VERSION_ACTUATE7 = 4294901762L;

    private static final String TYPE = "Parameter";

    private static final int MAJOR_VERSION = 2;

    private static final int MINOR_VERSION = 0;

    public AcReportParameterCollectionImpl_8() {
    }

    /**
     * @see com.obvivio.ers.util.AcReportParameterCollection_8#addReportParameter(String, int)
     */
    public AcReportParameter_8 addReportParameter(final String name, final int type) {
        // Adding an existing name discards the old parameter. The returned object is the one
        // stored, so the caller sets its properties after adding.
        if (getReportParameter(name) != null) {
            m_parameters.remove(name);
        }

        final AcReportParameterImpl_8 p = new AcReportParameterImpl_8(name, type);

        m_parameters.put(name, p);

        return p;
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the catch path that would return
     * null is not reached in practice.
     */
    public static byte[] getActualVersionBytes() {
        byte[] actualVersionBytes = null;
        try {
            actualVersionBytes = Long.toString(ROP_VERSION_ACTUATE7).getBytes("UTF-8");
        } catch (final UnsupportedEncodingException e) {
        }
        return actualVersionBytes;
    }

    /**
     * @see com.obvivio.ers.util.AcReportParameterCollection_8#write(OutputStream)
     */
    public void write(final OutputStream out) throws TransformerException, ParserConfigurationException, IOException {
        // The version text is followed directly by the root element, with no separator, because
        // the XML declaration is omitted below.
        out.write(getActualVersionBytes());

        final Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

        final DOMSource source = new DOMSource(toXml());
        // Flushing the buffered wrapper also flushes out; it is not closed here, because the
        // caller owns out.
        final BufferedOutputStream bout = new BufferedOutputStream(out);
        final StreamResult result = new StreamResult(bout);

        transformer.transform(source, result);
        bout.flush();
    }

    private AcReportParameter_8 getReportParameter(final String name) {
        return (AcReportParameter_8) m_parameters.get(name);
    }

    /**
     * Null and empty strings count as equal: equals("", null) turns both into null and returns
     * true. equals("a", "") returns false, and equals("a", "a") compares by content.
     */
    public static final boolean equals(String s1, String s2) {
        if (s1 == s2) {
            return true;
        }

        if (s1 != null && s1.length() < 1) {
            s1 = null;
        }

        if (s2 != null && s2.length() < 1) {
            s2 = null;
        }

        if (s1 == s2) {
            return true;
        }

        if (s1 != null && s2 != null) {
            return s1.equals(s2);
        } else {
            return false;
        }
    }

    /**
     * Grows the result by one element per match, copying the array each time, so members keep map
     * order. Callers pass the group name of a parameter that has one.
     */
    private AcReportParameterImpl_8[] getGroupParameters(final String sGroupName) {
        AcReportParameterImpl_8[] parms = new AcReportParameterImpl_8[0];

        final Iterator itor = m_parameters.keySet().iterator();
        while (itor.hasNext()) {
            final AcReportParameterImpl_8 p = (AcReportParameterImpl_8) m_parameters.get(itor.next());

            if (equals(p.getGroupName(), sGroupName)) {
                final AcReportParameterImpl_8[] pa = new AcReportParameterImpl_8[parms.length + 1];
                System.arraycopy(parms, 0, pa, 0, parms.length);
                pa[parms.length] = p;
                parms = pa;
            }
        }

        return parms;
    }

    /**
     * Produces MetaData with Type="Parameter" and Version="2.0", wrapping a ReportParameters
     * element that holds the parameter fragments.
     */
    private Document toXml() throws ParserConfigurationException {
        final Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

        Element el = xml.createElement("MetaData");
        el.setAttribute("Type", TYPE);
        el.setAttribute("Version", MAJOR_VERSION + "." + MINOR_VERSION);
        xml.appendChild(el);

        final Element parametersRoot = xml.createElement("ReportParameters");
        el.appendChild(parametersRoot);

        final DocumentFragment frag = xml.createDocumentFragment();
        toXml(frag);
        parametersRoot.appendChild(frag);

        return xml;
    }

    /**
     * Has a side effect: an unseen group is recorded and false is returned, so the caller's first
     * sighting of a group emits it and later sightings return true.
     */
    private static boolean findGroup(final ArrayList groups, final String group) {
        final int size = groups.size();

        for (int k = 0; k < size; k++) {
            if (equals(group, (String) groups.get(k))) {
                return true;
            }
        }

        groups.add(group);
        return false;
    }

    /**
     * Each group is written once, at the position of its first member, with all of its members.
     * For example, A(g1), B, C(g1) yields Group g1 containing A and C, then B. C is skipped on its
     * own turn.
     */
    private void toXml(final DocumentFragment parent) {
        final ArrayList groups = new ArrayList();

        final int nParmCount = m_parameters.size();

        final Iterator itor = m_parameters.keySet().iterator();
        while (itor.hasNext()) {
            final AcReportParameterImpl_8 p = (AcReportParameterImpl_8) m_parameters.get(itor.next());

            if (p.hasGroup()) {
                // The groups list is local to this call, so repeated writes each start fresh.
                if (findGroup(groups, p.getGroupName())) {
                    continue;
                }

                final AcReportParameterImpl_8[] gp = getGroupParameters(p.getGroupName());
                final Element el = parent.getOwnerDocument().createElement("Group");
                el.setAttribute("Name", p.getGroupName());
                parent.appendChild(el);

                final DocumentFragment frag = parent.getOwnerDocument().createDocumentFragment();
                toXml(frag, gp);
                el.appendChild(frag);
            } else {
                final DocumentFragment frag = parent.getOwnerDocument().createDocumentFragment();
                p.toXml(frag);
                parent.appendChild(frag);
            }
        }
    }

    /**
     * An empty or null array adds nothing, leaving the Group element empty.
     */
    private void toXml(final DocumentFragment parent, final AcReportParameterImpl_8[] parameters) {
        if (parameters == null || parameters.length <= 0) {
            return;
        }

        final Document document = parent.getOwnerDocument();

        for (int k = 0; k < parameters.length; k++) {
            final DocumentFragment f = document.createDocumentFragment();
            parameters[k].toXml(f);
            parent.appendChild(f);
        }
    }

}
