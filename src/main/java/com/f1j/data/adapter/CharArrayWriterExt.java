package com.f1j.data.adapter;

import java.io.CharArrayWriter;

/**
 * A CharArrayWriter for XML text that can also give the text laid out one element a line.
 */
public class CharArrayWriterExt extends CharArrayWriter {

    public CharArrayWriterExt() {
    }

    /**
     * The XML written so far with a line break before each tag that directly follows another tag,
     * indented two spaces a level.
     */
    public char[] toPrettyByteArray() {
        // Room for a quarter more chars for line breaks and indents; 400 chars start with a
        // capacity of 500.
        StringBuffer sb = new StringBuffer(count + count / 4);
        int depth = 0;
        for (int i = 0; i < count; i++) {
            char c = buf[i];
            // A break goes only where a tag directly follows '>', so text content is never
            // changed. "<a><b>x</b></a>" becomes "<a>\n  <b>x</b>\n</a>".
            if (c == '<' && i > 0 && buf[i - 1] == '>') {
                boolean closing = i + 1 < count && buf[i + 1] == '/';
                if (closing) {
                    // A closing tag loses a level before it is indented, so it lines up with its
                    // opening tag. The depth never goes below 0.
                    depth = Math.max(0, depth - 1);
                }
                sb.append('\n');
                for (int d = 0; d < depth; d++) {
                    sb.append("  ");
                }
                if (!closing && !isSelfClosingOrDeclaration(i)) {
                    depth++;
                }
            } else if (c == '<' && (i == 0 || buf[i - 1] != '>')) {
                // Tags after text get no break but still change the depth.
                if (i + 1 < count && buf[i + 1] == '/') {
                    depth = Math.max(0, depth - 1);
                } else if (!isSelfClosingOrDeclaration(i)) {
                    depth++;
                }
            }
            sb.append(c);
        }
        char[] chars = new char[sb.length()];
        sb.getChars(0, chars.length, chars, 0);
        return chars;
    }

    /** Whether the tag starting at the index opens no element (&lt;x/&gt;, &lt;?...?&gt;, &lt;!...&gt;). */
    private boolean isSelfClosingOrDeclaration(int start) {
        // Declarations, processing instructions and comments open no element.
        if (start + 1 < count && (buf[start + 1] == '?' || buf[start + 1] == '!')) {
            return true;
        }
        for (int i = start + 1; i < count; i++) {
            if (buf[i] == '>') {
                return buf[i - 1] == '/';
            }
        }
        // A tag with no '>' after it counts as opening an element.
        return false;
    }
}
