package com.f1j.data.query;

import com.f1j.ss.BookImpl;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Finds the parameters in a query's SQL. A named parameter is ':' followed by a name, outside
 * string literals and quoted identifiers; '?' is a positional parameter of the older files. A
 * string literal holding only a parameter, with '%' before and/or after it (as in LIKE
 * '%:name%'), uses the parameter's value with the '%' added.
 * <p>
 * resolveParameters turns every parameter into a '?' of a PreparedStatement and records, in
 * order, which parameter each '?' takes, so that values are always bound, never put into the SQL.
 * </p>
 */
public class ParameterParser {
    /**
     * These are the kinds of Piece that split produces.
     */
    private static final int kText = 0;
    private static final int kNamed = 1;
    private static final int kPositional = 2;
    private static final int kLiteral = 3;

    /** A piece of the SQL. */
    private static class Piece {
        final int m_kind;
        final String m_text;
        /** For a named parameter or a parameter literal, the name. */
        final String m_name;
        final boolean m_bPrepend;
        final boolean m_bAppend;

        Piece(int kind, String text, String name, boolean bPrepend, boolean bAppend) {
            m_kind = kind;
            m_text = text;
            m_name = name;
            m_bPrepend = bPrepend;
            m_bAppend = bAppend;
        }
    }

    private final BookImpl m_book;
    private final DatabaseQueryParamCollection m_parameters;
    private final Vector m_parameterMap;

    public ParameterParser(BookImpl book) {
        this(book, null, null);
    }

    public ParameterParser(BookImpl book, DatabaseQueryParamCollection parameters, Vector parameterMap) {
        m_book = book;
        m_parameters = parameters;
        m_parameterMap = parameterMap;
    }

    private static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_';
    }

    private static boolean isNamePart(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /** Whether the word is a parameter reference: ':' and a name. */
    public static boolean isParameter(String word) {
        return word != null && word.length() > 1 && word.charAt(0) == ':' && isNameStart(word.charAt(1));
    }

    /** Whether the name can name a parameter: a letter or '_' followed by letters, digits or '_'. */
    public static boolean isValidName(Group group, String name) {
        if (name == null || name.length() == 0 || !isNameStart(name.charAt(0))) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            if (!isNamePart(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static int readName(String sql, int start) {
        int end = start;
        while (end < sql.length() && isNamePart(sql.charAt(end))) {
            end++;
        }
        return end;
    }

    /** Splits the SQL into text, parameters and parameter literals. */
    private static List split(String sql) {
        List pieces = new ArrayList();
        StringBuffer text = new StringBuffer();
        int n = sql.length();
        int i = 0;
        while (i < n) {
            char c = sql.charAt(i);
            // Inside quotes a doubled quote is escaped, as in 'it''s'. An unclosed quote runs to
            // the end of the SQL.
            if (c == '\'' || c == '"') {
                int end = i + 1;
                while (end < n) {
                    if (sql.charAt(end) == c) {
                        if (end + 1 < n && sql.charAt(end + 1) == c) {
                            end += 2;
                            continue;
                        }
                        break;
                    }
                    end++;
                }
                // The closing quote is included; for an unclosed quote, end is clamped to n.
                end = Math.min(end + 1, n);
                String literal = sql.substring(i, end);
                // Only single-quoted strings can be parameter literals; double-quoted identifiers
                // always stay text.
                Piece p = c == '\'' ? parameterLiteral(literal) : null;
                if (p != null) {
                    flush(pieces, text);
                    pieces.add(p);
                } else {
                    text.append(literal);
                }
                i = end;
            } else if (c == ':' && i + 1 < n && isNameStart(sql.charAt(i + 1))
                    && (i == 0 || (sql.charAt(i - 1) != ':' && !isNamePart(sql.charAt(i - 1))))) {
                // ':' starts a name only when it does not follow ':' or a name character, so
                // '::int' and 'a:b' stay text.
                int end = readName(sql, i + 1);
                flush(pieces, text);
                pieces.add(new Piece(kNamed, sql.substring(i, end), sql.substring(i + 1, end), false, false));
                i = end;
            } else if (c == '?') {
                flush(pieces, text);
                // Every '?' outside quotes is positional, each one its own piece.
                pieces.add(new Piece(kPositional, "?", null, false, false));
                i++;
            } else {
                text.append(c);
                i++;
            }
        }
        flush(pieces, text);
        return pieces;
    }

    /** A literal such as '%:name%', or null when the literal is plain text. */
    private static Piece parameterLiteral(String literal) {
        // The literal needs both quotes and at least one character between them; an unclosed
        // literal is plain text.
        if (literal.length() < 3 || literal.charAt(literal.length() - 1) != '\'') {
            return null;
        }
        String body = literal.substring(1, literal.length() - 1);
        boolean prepend = body.startsWith("%");
        // The length check stops "'%'" from counting its one '%' as both prepend and append.
        boolean append = body.endsWith("%") && body.length() > 1;
        String inner = body.substring(prepend ? 1 : 0, body.length() - (append ? 1 : 0));
        // The whole inner text must be the name. For example '%:a b%' is text, and '%:ab%' gives
        // name "ab", prepend, append.
        if (isParameter(inner) && readName(inner, 1) == inner.length()) {
            return new Piece(kLiteral, literal, inner.substring(1), prepend, append);
        }
        return null;
    }

    private static void flush(List pieces, StringBuffer text) {
        if (text.length() > 0) {
            pieces.add(new Piece(kText, text.toString(), null, false, false));
            text.setLength(0);
        }
    }

    public boolean hasParameters(String sql) {
        if (sql == null) {
            return false;
        }
        List pieces = split(sql);
        for (int i = 0; i < pieces.size(); i++) {
            if (((Piece) pieces.get(i)).m_kind != kText) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces each parameter of the query's collection by '?' and records its ParameterWrapper in
     * the parameter map, in the order of the '?'. Names the collection does not have stay as they
     * are.
     */
    public String resolveParameters(String sql) {
        StringBuffer sb = new StringBuffer();
        List pieces = split(sql);
        int positional = 0;
        for (int i = 0; i < pieces.size(); i++) {
            Piece p = (Piece) pieces.get(i);
            DatabaseQueryParameter param = null;
            switch (p.m_kind) {
            case kNamed:
            case kLiteral:
                param = findParameter(p.m_name);
                break;
            case kPositional:
                // The position counts only '?' pieces, in order.
                param = m_parameters.getParameter(positional++);
                break;
            default:
                break;
            }
            if (param != null) {
                sb.append('?');
                // Each map entry lines up with the '?' just written. The map is appended to and
                // never cleared; this needs the three-argument constructor.
                m_parameterMap.add(new ParameterWrapper(param, p.m_bPrepend, p.m_bAppend));
            } else {
                sb.append(p.m_text);
            }
        }
        return sb.toString();
    }

    /** The collection's parameter of the name, also when it is kept under its position. */
    private DatabaseQueryParameter findParameter(String name) {
        DatabaseQueryParameter param = m_parameters.getNamedParameter(name);
        // When the collection has no named parameter by this name, its parameters are searched by
        // name.
        DatabaseQueryParameter[] all = param == null ? m_parameters.get() : null;
        for (int i = 0; all != null && i < all.length; i++) {
            if (name.equals(all[i].getName())) {
                return all[i];
            }
        }
        return param;
    }

    /**
     * Adds a ParameterInfo for each parameter name of the SQL (once a name) to the list; returns
     * how many were added.
     */
    public int extractRawParameters(String sql, List parameters) {
        if (sql == null) {
            return 0;
        }
        int added = 0;
        List pieces = split(sql);
        List names = new ArrayList();
        for (int i = 0; i < pieces.size(); i++) {
            Piece p = (Piece) pieces.get(i);
            if ((p.m_kind == kNamed || p.m_kind == kLiteral) && !names.contains(p.m_name)) {
                names.add(p.m_name);
                // A name used several times, as :a and '%:a%', is added once, as an input of CHAR
                // type with an empty value.
                parameters.add(new ParameterInfo(0x25, p.m_name, ParameterInfo.kSQLTypeOffset + java.sql.Types.CHAR, ""));
                added++;
            }
        }
        return added;
    }

    /**
     * Names each '?' of the SQL (with the book's next unnamed parameter name), adds a ParameterInfo
     * for every parameter to the list, and, for a query, adds the parameters to its collection.
     * Returns the SQL with ':name' in place of each '?'.
     */
    public String extractConvertParameters(String sql, List parameters, JdbcQuery query) {
        if (sql == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        List pieces = split(sql);
        List names = new ArrayList();
        for (int i = 0; i < pieces.size(); i++) {
            Piece p = (Piece) pieces.get(i);
            String name = p.m_name;
            if (p.m_kind == kPositional) {
                // Each '?' gets a new name, so two '?' become two parameters.
                name = m_book.getReportParameterCollection(false).getNextUnnamedParameter();
                sb.append(':').append(name);
            } else {
                sb.append(p.m_text);
            }
            if (p.m_kind != kText && !names.contains(name)) {
                names.add(name);
                ParameterInfo info = new ParameterInfo(0x25, name, ParameterInfo.kSQLTypeOffset + java.sql.Types.CHAR, "");
                parameters.add(info);
                if (query != null) {
                    try {
                        // The index is the parameter's order of first use in the SQL.
                        query.getParameterCollection().addInputParameter(names.size() - 1, info.getFlags(),
                                info.getType(), info.getValue(), name);
                    } catch (F1Exception e) {
                        // a parameter that cannot be added stays only in the SQL
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Replaces the '?' parameters of older files by the names of the collection's parameters at
     * their positions, making those parameters named.
     */
    public String convertOldParameters(String sql, DatabaseQueryParamCollection parameters) {
        StringBuffer sb = new StringBuffer();
        List pieces = split(sql);
        int positional = 0;
        for (int i = 0; i < pieces.size(); i++) {
            Piece p = (Piece) pieces.get(i);
            if (p.m_kind == kPositional) {
                DatabaseQueryParameter param = parameters.getParameter(positional++);
                if (param != null) {
                    // The collection's parameter is changed in place. A '?' with no parameter at
                    // its position stays '?'.
                    param.convertToNamed();
                    sb.append(':').append(param.getName());
                    continue;
                }
            }
            sb.append(p.m_text);
        }
        return sb.toString();
    }
}
