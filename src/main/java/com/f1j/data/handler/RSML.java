package com.f1j.data.handler;

import com.f1j.data.query.CachedRow;
import com.f1j.data.query.DatabaseQueryGroup;
import com.f1j.data.query.FieldValue;
import com.f1j.data.query.NilRowSource;
import com.f1j.data.query.QueryField;
import com.f1j.data.query.QueryFieldImpl;
import com.f1j.data.query.QueryGroup;
import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.QueryMetaDataImpl;
import com.f1j.data.query.Row;
import com.f1j.data.query.RowSource;
import com.f1j.data.query.TextSource;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A handler of RSML: the XML the range generators write, with a metadata element describing the
 * groups and fields and a data element holding the rows.
 */
public class RSML extends Handler {
    private String m_filePath;

    public RSML() {
        super(kRSML);
    }

    protected RSML(RSML src, CopyInfo info) {
        super(src, info);
    }

    public void copy(Const src, CopyInfo info) {
        super.copy(src, info);
        m_filePath = ((RSML) src).m_filePath;
    }

    /** The path of an RSML file to read instead of the query's own results. */
    public String getFilePath() {
        return m_filePath;
    }

    public void setFilePath(String path) {
        m_filePath = path;
    }

    /**
     * Reads the metadata element of an RSML document: every field element under it, in document
     * order, is a field; a group element's own field is the field the group is keyed on.
     */
    public QueryMetaData getMetaData(InputStream rsml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Entity references are not expanded, and no external entity or external DTD is loaded, so
        // the document is read from its own text only.
        factory.setExpandEntityReferences(false);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = factory.newDocumentBuilder().parse(rsml);
        NodeList list = doc.getElementsByTagName("metadata");
        // A document without a metadata element is rejected. When there are several, only the
        // first is read.
        if (list.getLength() == 0) {
            throw new F1Exception((short) 61);
        }
        ArrayList fields = new ArrayList();
        ArrayList groups = new ArrayList();
        // -1 as the group index puts the top-level fields in no group.
        collect((Element) list.item(0), fields, groups, -1);
        return new QueryMetaDataImpl((QueryField[]) fields.toArray(new QueryField[fields.size()]),
                (QueryGroup[]) groups.toArray(new QueryGroup[groups.size()]));
    }

    /**
     * The rows of an RSML document: a row element of the data gives a row of the keys of the
     * groups around it followed by its own fields, in the order getMetaData gives the fields.
     */
    public static RowSource getRowSource(TextSource text) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = factory.newDocumentBuilder().parse(new InputSource(text.getReader()));
        NodeList list = doc.getElementsByTagName("metadata");
        NodeList data = doc.getElementsByTagName("data");
        if (list.getLength() == 0 || data.getLength() == 0) {
            throw new F1Exception((short) 61);
        }
        ArrayList fields = new ArrayList();
        // Groups are collected only to number the fields' group indexes. The row source's metadata
        // lists fields and no groups.
        collect((Element) list.item(0), fields, new ArrayList(), -1);
        QueryMetaData md = new QueryMetaDataImpl((QueryField[]) fields.toArray(new QueryField[fields.size()]),
                new QueryGroup[0]);
        ArrayList rows = new ArrayList();
        collectRows((Element) data.item(0), new ArrayList(), md, rows);
        final Iterator it = rows.iterator();
        // The rows are all parsed before this returns. getRow is null before the first next() and
        // after next() has returned false.
        return new NilRowSource(md) {
            private Row m_row;

            public boolean next() {
                m_row = it.hasNext() ? (Row) it.next() : null;
                return m_row != null;
            }

            public Row getRow() {
                return m_row;
            }

            public FieldValue getFieldValue(int index) throws F1Exception {
                return m_row.getFieldValue(index);
            }
        };
    }

    private static void collectRows(Element parent, ArrayList values, QueryMetaData md, ArrayList rows) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Text, comment and other non-element nodes get an empty tag and are skipped.
            // getLocalName is null for nodes built without namespaces, so the node name is used
            // then.
            String tag = n instanceof Element ? (n.getLocalName() != null ? n.getLocalName() : n.getNodeName()) : "";
            // values holds the field texts of the enclosing groups. Trimming back to this size
            // after a group or row keeps them from leaking into the following siblings.
            int size = values.size();
            if ("field".equals(tag)) {
                values.add(n.getTextContent());
            } else if ("group".equals(tag)) {
                collectRows((Element) n, values, md, rows);
                values.subList(size, values.size()).clear();
            } else if ("row".equals(tag)) {
                // A null rows list means only the row's own field children are appended to values.
                collectRows((Element) n, values, md, null);
                CachedRow.Factory factory = CachedRow.createFactory(md);
                // A row's values are its group keys, outermost first, then its own fields. For
                // example, a group key "A" and a row with "1" and "2" fill fields 0, 1 and 2.
                // Values beyond the field count are dropped, and missing trailing fields are left
                // unset.
                for (int i = 0; i < values.size() && i < md.getFieldCount(); i++) {
                    setValue(factory, i, md.getFieldType(i), (String) values.get(i));
                }
                rows.add(factory.getRow());
                values.subList(size, values.size()).clear();
            }
        }
    }

    /** A field's text by its type; doubles may be written base-32 encoded (13 digits and '='). */
    private static void setValue(CachedRow.Factory factory, int index, int type, String text) {
        // Empty text is null for every type except 1024, whose fields keep the empty string.
        if (text.length() == 0 && type != 1024) {
            factory.setNull(index);
        } else if (type == 256) {
            // Only "true" or "1", compared case-sensitively, give true; any other text gives
            // false.
            factory.setBoolean(index, "true".equals(text) || "1".equals(text));
        } else if (type == 32 && text.length() == 14 && text.charAt(13) == '=') {
            // 'A'..'Z' give 0..25 and '2'..'7' give 26..31. Thirteen 5-bit digits make 65 bits, so
            // the top bit of the first digit is shifted out of the long.
            long bits = 0;
            for (int i = 0; i < 13; i++) {
                char c = text.charAt(i);
                bits = (bits << 5) | (c >= 'A' ? c - 'A' : c - '2' + 26);
            }
            factory.setDouble(index, Double.longBitsToDouble(bits));
        } else if (type == 32 || type == 255) {
            // Text that is not a number throws NumberFormatException out of getRowSource.
            factory.setDouble(index, Double.parseDouble(text.trim()));
        } else {
            factory.setString(index, text);
        }
    }

    /**
     * Each field is given the index of the innermost group around it, or -1 when there is none.
     */
    private static void collect(Element parent, ArrayList fields, ArrayList groups, int groupIndex) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            String tag = e.getLocalName() != null ? e.getLocalName() : e.getTagName();
            if ("field".equals(tag)) {
                String name = e.getAttribute("name");
                fields.add(new QueryFieldImpl(name, name, getType(e.getAttribute("type")), groupIndex));
            } else if ("group".equals(tag)) {
                // The index is taken before the group is added, so the fields nested inside it get
                // this group's index. fields.size() records the position of the group's first
                // field.
                int index = groups.size();
                String key = e.getAttribute("field");
                groups.add(new DatabaseQueryGroup(e.getAttribute("name"), null, key, key, false, fields.size()));
                collect(e, fields, groups, index);
            } else if ("row".equals(tag)) {
                // A row's own fields belong to no group, even when the row sits inside a group.
                collect(e, fields, groups, -1);
            }
        }
    }

    /** The internal data type of an RSML type name. */
    private static int getType(String typeName) {
        if ("boolean".equals(typeName)) {
            return 256;
        } else if ("double".equals(typeName)) {
            return 32;
        } else if ("number".equals(typeName)) {
            return 255;
        }
        // Unknown names, and a missing type attribute (which getAttribute gives as ""), map to
        // 1024.
        return 1024;
    }
}
