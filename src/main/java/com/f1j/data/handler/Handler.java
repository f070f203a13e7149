package com.f1j.data.handler;

import com.f1j.data.query.DataQuery;
import com.f1j.data.query.TextSource;
import com.f1j.ss.BookImpl;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Group;
import com.f1j.util.Obj;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * How the data a query reads is turned into results. The handler types index the handlers a
 * query has: 0 database rows, 1 rows of a plug-in, 2 delimited text, 3 XML, 4 text in fixed
 * positions and 5 RSML.
 */
public class Handler extends Obj {
    /**
     * These numbers are also the indexes of the array createHandlers returns.
     */
    public static final int kDatabase = 0;
    public static final int kRows = 1;
    public static final int kDelimitedText = 2;
    public static final int kXML = 3;
    public static final int kPositionalText = 4;
    public static final int kRSML = 5;

    private int m_type;
    private int m_codePage;

    protected Handler(int type) {
        m_type = type;
    }

    protected Handler(Handler src, CopyInfo info) {
        super(src, info);
        // The code page is not copied here; copy() sets it.
        m_type = src.m_type;
    }

    public void copy(Const src, CopyInfo info) {
        Handler h = (Handler) src;
        m_type = h.m_type;
        m_codePage = h.m_codePage;
    }

    public static boolean isValidType(int type) {
        // Types 0 to 5 only.
        return type >= kDatabase && type <= kRSML;
    }

    /**
     * Makes one handler of each type, indexed by type, for a query (or a source, with a null
     * query).
     */
    public static Handler[] createHandlers(Group group, BookImpl book, DataQuery query) {
        // The order has to match the type constants: element i has type i.
        return new Handler[] {
            new Handler(kDatabase),
            new Handler(kRows),
            new DelimitedText(),
            new Handler(kXML),
            new PositionalText(),
            new RSML()
        };
    }

    public int getType() {
        return m_type;
    }

    /** The code page text is read with; 0 means the platform's default. */
    public int getCodePage() {
        return m_codePage;
    }

    public void setCodePage(int codePage) {
        m_codePage = codePage;
    }

    /**
     * The charset of a code page: 1200 and 1201 are UTF-16 little and big endian, 65001 (stored as
     * the short -535) is UTF-8, others are the Windows code page of that number when there is one.
     */
    public static Charset getCharset(int codePage) {
        switch (codePage) {
        case 0:
            return Charset.defaultCharset();
        case 1200:
            return Charset.forName("UTF-16LE");
        case 1201:
            return Charset.forName("UTF-16BE");
        case 65001:
        // 65001 cut to a short is 65001 - 65536 = -535.
        case -535:
            return Charset.forName("UTF-8");
        default:
            // The names are tried in turn; 1252 tries "windows-1252" first.
            String[] names = {"windows-" + codePage, "Cp" + codePage, "x-windows-" + codePage};
            for (int i = 0; i < names.length; i++) {
                try {
                    if (Charset.isSupported(names[i])) {
                        return Charset.forName(names[i]);
                    }
                } catch (IllegalArgumentException e) {
                    // try the next name
                }
            }
            // An unknown code page falls back to the platform default without an error.
            return Charset.defaultCharset();
        }
    }

    /**
     * Reads a stream into a text source, decoded with this handler's code page; XML and RSML are
     * read as UTF-8 when no code page is set. With bClose the stream is closed after reading.
     */
    public TextSource getTextSource(InputStream stream, boolean bClose) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            // Reads until the end of the stream, when read returns -1.
            for (int n; (n = stream.read(buf)) > 0;) {
                bytes.write(buf, 0, n);
            }
        } finally {
            // With bClose the stream is closed even when reading throws.
            if (bClose) {
                stream.close();
            }
        }
        // Code page 0 means UTF-8 for XML and RSML, and the platform default for the other types.
        Charset charset = m_codePage == 0 && (m_type == kXML || m_type == kRSML)
                ? Charset.forName("UTF-8") : getCharset(m_codePage);
        // The whole stream is held in memory. Bytes invalid in the charset are replaced, not
        // reported.
        return new CharsTextSource(new String(bytes.toByteArray(), charset).toCharArray());
    }

    /**
     * Text held as an array of chars.
     */
    static class CharsTextSource implements TextSource {
        private char[] m_chars;

        CharsTextSource(char[] chars) {
            m_chars = chars;
        }

        public Reader getReader() {
            // After close this reader gives empty text.
            return new CharArrayReader(m_chars == null ? new char[0] : m_chars);
        }

        public char[] getChars() {
            return m_chars;
        }

        public void close() {
            m_chars = null;
        }
    }
}
