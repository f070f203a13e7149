package com.f1j.data.handler;

import com.f1j.data.query.DatabaseQueryGroup;
import com.f1j.data.query.QueryField;
import com.f1j.data.query.QueryFieldImpl;
import com.f1j.data.query.QueryGroup;
import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.QueryMetaDataImpl;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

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
        factory.setExpandEntityReferences(false);
        Document doc = factory.newDocumentBuilder().parse(rsml);
        NodeList list = doc.getElementsByTagName("metadata");
        if (list.getLength() == 0) {
            throw new F1Exception((short) 61);
        }
        ArrayList fields = new ArrayList();
        ArrayList groups = new ArrayList();
        collect((Element) list.item(0), fields, groups, -1);
        return new QueryMetaDataImpl((QueryField[]) fields.toArray(new QueryField[fields.size()]),
                (QueryGroup[]) groups.toArray(new QueryGroup[groups.size()]));
    }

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
                int index = groups.size();
                String key = e.getAttribute("field");
                groups.add(new DatabaseQueryGroup(e.getAttribute("name"), null, key, key, false, fields.size()));
                collect(e, fields, groups, index);
            } else if ("row".equals(tag)) {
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
        return 1024;
    }
}
