package com.f1j.swing.engine.chart;

import com.f1j.chart.XMLWriter;
import com.f1j.paint.ImageMapElement;
import com.f1j.util.F1Exception;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Describes the elements of a Canvas as XML: the model of each chart (0), the layout of the
 * elements with the hot spots of the charts in layout units (1), or the image map of the charts
 * in device units (2).
 */
class XMLDescriptionWriter {
    /**
     * Any type other than kLayout or kImageMap writes the model.
     */
    static final short kModel = 0;
    static final short kLayout = 1;
    static final short kImageMap = 2;

    private final Canvas m_canvas;
    private final short m_sType;
    /**
     * Lives only during write, for the helpers' createElement and importNode calls, and is cleared
     * in finally.
     */
    private Document m_doc;

    XMLDescriptionWriter(Canvas canvas, short sType) {
        m_canvas = canvas;
        m_sType = sType;
    }

    public void write(OutputStream stream) throws F1Exception {
        try {
            m_doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = m_doc.createElement(m_sType == kImageMap ? "imagemap" : m_sType == kLayout ? "layout" : "model");
            m_doc.appendChild(root);

            for (int ii = 0, size = m_canvas.getElementCount(); ii < size; ii++) {
                Canvas.Element element = m_canvas.getElement(ii);
                boolean bChart = element instanceof Canvas.ChartElement;

                if (m_sType == kImageMap) {
                    // only charts have hot spots
                    if (bChart)
                        root.appendChild(writeImageMap(((Canvas.ChartElement) element).getImageMap(false)));
                    // Elements other than charts add nothing to an image map.
                    continue;
                }

                Element node = m_doc.createElement(bChart ? "chart" : "svg");
                // The index is the element's position in the canvas, counting both charts and
                // other elements.
                node.setAttribute("index", String.valueOf(ii));
                root.appendChild(node);

                if (m_sType == kLayout) {
                    node.setAttribute("x", String.valueOf(element.getLayoutX()));
                    node.setAttribute("y", String.valueOf(element.getLayoutY()));
                    node.setAttribute("width", String.valueOf(element.getLayoutWidth()));
                    node.setAttribute("height", String.valueOf(element.getLayoutHeight()));
                    if (bChart)
                        node.appendChild(writeImageMap(((Canvas.ChartElement) element).getImageMap(true)));
                } else if (bChart) {
                    JChart jChart = ((Canvas.ChartElement) element).getJChart();
                    // A chart element with no JChart stays an empty node.
                    if (jChart != null)
                        node.appendChild(writeChartModel(jChart));
                }
            }

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(m_doc), new StreamResult(stream));
        } catch (F1Exception e) {
            // F1Exceptions pass through as they are; every other failure is wrapped by
            // throwF1Exception.
            throw e;
        } catch (Exception e) {
            F1Exception.throwF1Exception(e);
        } finally {
            m_doc = null;
        }
    }

    /** The chart's own XML document, taken under the element of the chart. */
    private Node writeChartModel(JChart jChart) throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        // The lock is held only while the chart is written; parsing happens after it is released.
        jChart.getLock();
        try {
            new XMLWriter(jChart.getChartModel().getChart()).write(os);
        } finally {
            jChart.releaseLock();
        }

        Document chartDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(os.toByteArray()));
        // importNode is needed because the element belongs to another document. The copy is deep.
        return m_doc.importNode(chartDoc.getDocumentElement(), true);
    }

    /** One element of an image map with its attributes, coordinates, custom nodes and children. */
    private Element writeImageMap(ImageMapElement map) {
        // A map with no type is named "map".
        String name = map.getType() != null ? map.getType().getName() : "map";
        Element node = m_doc.createElement(name);

        // A negative index means none.
        if (map.getIndexAttribute() >= 0)
            node.setAttribute("index", String.valueOf(map.getIndexAttribute()));
        if (map.getNameAttribute() != null)
            node.setAttribute("name", map.getNameAttribute());
        if (map.getValueAttribute() != null)
            node.setAttribute("value", map.getValueAttribute());

        int nCoords = map.getCoordinateCount();
        if (nCoords > 0) {
            // a rectangle is its two corners, a polygon its points, as in an HTML area
            node.setAttribute("shape", map.isRect() ? "rect" : "poly");
            StringBuffer coords = new StringBuffer();
            for (int i = 0; i < nCoords; i++) {
                if (i > 0)
                    coords.append(',');
                // Points (0,0) and (10,5) give "0,0,10,5".
                coords.append(map.getX(i)).append(',').append(map.getY(i));
            }
            node.setAttribute("coords", coords.toString());
        }

        for (int i = 0; i < map.getNamedCoordinateCount(); i++) {
            ImageMapElement.Coordinates c = map.getNamedCoordinates(i);
            if (c.m_name != null) {
                // A named point n gives the attributes nX and nY. Points with no name are skipped.
                node.setAttribute(c.m_name + "X", String.valueOf(c.m_x));
                node.setAttribute(c.m_name + "Y", String.valueOf(c.m_y));
            }
        }

        for (int i = 0; i < map.getCustomNodeCount(); i++) {
            Object custom = map.getCustomNode(i);
            // Custom nodes that are not DOM nodes are skipped.
            if (custom instanceof Node)
                node.appendChild(m_doc.importNode((Node) custom, true));
        }

        for (int i = 0; i < map.getChildCount(); i++) {
            ImageMapElement child = map.getChild(i);
            // Unsupported children are skipped together with their whole subtree.
            if (child.isXMLSupported())
                node.appendChild(writeImageMap(child));
        }
        return node;
    }
}
