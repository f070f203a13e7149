package com.f1j.data.adapter;

import com.f1j.data.DataRangeImpl;
import com.f1j.data.XML2DataRange;
import com.f1j.data.query.DomListener;
import com.f1j.data.query.DomSource;
import com.f1j.data.query.TextListener;
import com.f1j.data.query.TextSource;
import com.f1j.ss.report.xml.XML2ReportRange;
import com.f1j.util.Array;
import com.f1j.util.F1Exception;

import java.io.IOException;
import java.io.Reader;

import org.w3c.dom.Document;

/**
 * Fills a data range from DRML, received as text (parsed first, and validated when the book's
 * XML options ask for it) or as a DOM.
 */
public class DrmlProcessor extends XMLRangeAdapter {
    private TextListener m_textListener;
    private DomListener m_domListener;

    public DrmlProcessor(DataRangeImpl range) throws F1Exception {
        super(range);
    }

    public TextListener getTextListener() {
        if (m_textListener == null) {
            m_textListener = new TextListener() {
                public void onText(TextSource source) throws F1Exception {
                    // Passed on to the private onText, which parses and fills the range.
                    DrmlProcessor.this.onText(source);
                }
            };
        }
        return m_textListener;
    }

    public DomListener getDomListener() {
        if (m_domListener == null) {
            m_domListener = new DomListener() {
                public void onDom(DomSource source) {
                    try {
                        process(source.getDom());
                    } catch (F1Exception e) {
                        // a DOM the range cannot take is reported to the caller, as on the text path
                        throw new RuntimeException(e);
                    }
                }
            };
        }
        return m_domListener;
    }

    private void onText(TextSource source) throws F1Exception {
        // Without an XML engine, the refresh fails before the text is read.
        if (m_xmlEngine == null) {
            throw new F1Exception((short) 58);
        }
        Reader reader = source.getReader();
        Document doc;
        try {
            // Parsed with the book's XML options, so validation follows them.
            doc = m_xmlEngine.parseToDoc(this, getXMLOptions(), null, reader, true);
        } catch (F1Exception e) {
            // An F1Exception passes through unchanged; any other failure is wrapped.
            throw e;
        } catch (Exception e) {
            throw new F1Exception((short) 61, e);
        } finally {
            try {
                // The reader is closed whether the parse succeeded or not.
                reader.close();
            } catch (IOException e) {
                // nothing was written
            }
        }
        // Errors the engine reports fail the refresh even when a document was built, and the range
        // is left untouched.
        if (m_xmlEngine.haveErrors()) {
            throw new F1Exception((short) 61);
        }
        process(doc);
    }

    /** Fills the range from a DRML document; report ranges read the report parts of DRML too. */
    public void process(Document doc) throws F1Exception {
        DataRangeImpl range = (DataRangeImpl) m_range;
        // A new builder for each document. Report ranges get XML2ReportRange.
        XML2DataRange builder = range.isReportRange() ? new XML2ReportRange() : new XML2DataRange();
        // The builder fills a list of ranges, so this range goes in as its only element.
        Array ranges = new Array(DataRangeImpl.class);
        ranges.add(range);
        builder.refresh(doc, ranges);
    }
}
