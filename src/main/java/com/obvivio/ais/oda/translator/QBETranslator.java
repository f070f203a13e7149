package com.obvivio.ais.oda.translator;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Parses a query-by-example (QBE) expression into a tree and translates it to an SQL condition.
 * <p>
 * Syntax: conditions joined with "&amp;" (and) and "|" (or), grouped with parentheses. A condition
 * is a value (equal to; for strings a prefix match), "=" value, "&gt;", "&gt;=", "&lt;", "&lt;="
 * or "&lt;&gt;" (also "!=") followed by a value, "!" value (not equal; for strings not a prefix
 * match), value "-" value (a range), "null" or "!null". How values are read depends on the data
 * type: 0 string ('quoted' text is matched as it is, other text is an expression), 1 date
 * (yyyy-mm-dd or m/d/yyyy, with an optional time), 2 double, 3 integer, 4 currency, 5 boolean.
 * </p>
 */
public class QBETranslator implements QBETranslatorTreeConstants, QBETranslatorConstants {
  /**
   * Holds the nodes that are open while parsing. Each condition takes the nodes made since it was
   * opened as its children.
   */
  protected JJTQBETranslatorState jjtree = new JJTQBETranslatorState();

  /** The token before the next one to read. */
  public Token token;

  private final String m_text;
  private int m_dataType;
  private final StringBuffer m_out = new StringBuffer();

  /**
   * wrap reader constructor
   */
  public QBETranslator(Reader stream) {
    // The whole input is read at once; tokenize works on this text.
    m_text = readAll(stream);
  }

  private static String readAll(Reader stream) {
    StringBuffer sb = new StringBuffer();
    char[] buf = new char[256];
    try {
      // read answers -1 at the end of the stream, which ends the loop.
      for (int n; (n = stream.read(buf)) > 0;) {
        sb.append(buf, 0, n);
      }
    } catch (IOException e) {
      // what was read so far is parsed
    }
    return sb.toString();
  }

  /**
   * Translates a QBE expression on a column to an SQL condition.
   */
  public static String QBEToSQL(String columnName, int dataType, String qbeExpression) throws ParseException {
    // Null is parsed as empty text. Empty text fails with a ParseException, because a condition
    // needs a value.
    QBETranslator p = new QBETranslator(new StringReader(qbeExpression == null ? "" : qbeExpression));
    // Must come before Start, because tokenize reads the values by this type.
    p.SetDataType(dataType);
    ASTStart root = p.Start();
    root.dump(columnName);
    return p.getOutput();
  }

  /** The data type values are read as (see the class comment). */
  public void SetDataType(int dataType) {
    m_dataType = dataType;
  }

  public int GetDataType() {
    return m_dataType;
  }

  void write(String s) {
    m_out.append(s);
  }

  /** The text the nodes have written. */
  public String getOutput() {
    return m_out.toString();
  }

  // ------------------------------------------------------------------ grammar

  /**
   * Start ::= Or EOF
   */
  public ASTStart Start() throws ParseException {
    // All tokens are made before parsing starts.
    tokenize();
    ASTStart jjtn000 = new ASTStart(this, JJTSTART);
    jjtree.openNodeScope(jjtn000);
    try {
      Or();
      jj_consume_token(EOF);
      jjtree.closeNodeScope(jjtn000, true);
      return jjtn000;
    } catch (ParseException e) {
      // On failure the partly built nodes are dropped before the exception is passed on.
      jjtree.clearNodeScope(jjtn000);
      throw e;
    }
  }

  /**
   * Or ::= And ( "|" And )*
   */
  private void Or() throws ParseException {
    ASTOr jjtn000 = new ASTOr(this, JJTOR);
    jjtree.openNodeScope(jjtn000);
    int count = 1;
    And();
    while (peek() == OR) {
      jj_consume_token(OR);
      And();
      count++;
    }
    // With a single operand no Or node is made and the operand stays as it is; "a|b" makes one Or
    // node with two children.
    jjtree.closeNodeScope(jjtn000, count > 1);
  }

  /**
   * And ::= Unary ( "&" Unary )*
   */
  private void And() throws ParseException {
    ASTAnd jjtn000 = new ASTAnd(this, JJTAND);
    jjtree.openNodeScope(jjtn000);
    int count = 1;
    Unary();
    while (peek() == AND) {
      jj_consume_token(AND);
      Unary();
      count++;
    }
    // Same rule as Or: an And node is made only for two or more operands.
    jjtree.closeNodeScope(jjtn000, count > 1);
  }

  /**
   * Unary ::= "(" Or ")" | Condition
   */
  private void Unary() throws ParseException {
    if (peek() == LPAREN) {
      jj_consume_token(LPAREN);
      Or();
      jj_consume_token(RPAREN);
    } else {
      Condition();
    }
  }

  private void Condition() throws ParseException {
    SimpleNode n;
    switch (peek()) {
    case NULL:
      n = open(new ASTNULLCondition(this, JJTNULLCONDITION));
      Null();
      break;
    case NOT:
      // "!" before "null" makes a NULL condition marked by a NOT leaf; before anything else it
      // makes a NOT condition.
      jj_consume_token(NOT);
      if (peek() == NULL) {
        n = open(new ASTNULLCondition(this, JJTNULLCONDITION));
        leaf(new ASTNOT(this, JJTNOT));
        Null();
      } else {
        n = open(new ASTNOTCondition(this, JJTNOTCONDITION));
        Value();
      }
      break;
    case GT:
      jj_consume_token(GT);
      n = open(new ASTGTCondition(this, JJTGTCONDITION));
      Value();
      break;
    case GE:
      jj_consume_token(GE);
      n = open(new ASTGECondition(this, JJTGECONDITION));
      Value();
      break;
    case LT:
      jj_consume_token(LT);
      n = open(new ASTLTCondition(this, JJTLTCONDITION));
      Value();
      break;
    case LE:
      jj_consume_token(LE);
      n = open(new ASTLECondition(this, JJTLECONDITION));
      Value();
      break;
    case NOTEQ:
      jj_consume_token(NOTEQ);
      n = open(new ASTNOTEQCondition(this, JJTNOTEQCONDITION));
      Value();
      break;
    case EQ:
      jj_consume_token(EQ);
      n = open(new ASTEQCondition(this, JJTEQCONDITION));
      // The ASTEQ leaf marks an explicit "="; a bare value below makes the same condition without
      // it.
      leaf(new ASTEQ(this, JJTEQ));
      Value();
      break;
    default:
      // A value followed by "-" is a range, so "1-5" for integers reads INTEGER, RANGE, INTEGER.
      if (peek2() == RANGE) {
        n = open(new ASTRANGECondition(this, JJTRANGECONDITION));
        Value();
        jj_consume_token(RANGE);
        Value();
      } else {
        n = open(new ASTEQCondition(this, JJTEQCONDITION));
        Value();
      }
      break;
    }
    jjtree.closeNodeScope(n, true);
  }

  private void Null() throws ParseException {
    jj_consume_token(NULL);
    leaf(new ASTNULL(this, JJTNULL));
  }

  private void Value() throws ParseException {
    switch (peek()) {
    case LiteralString: {
      ASTLiteralString n = new ASTLiteralString(this, JJTLITERALSTRING);
      n.setName(jj_consume_token(LiteralString).image);
      leaf(n);
      break;
    }
    case ExpressionString: {
      ASTExpressionString n = new ASTExpressionString(this, JJTEXPRESSIONSTRING);
      n.setName(jj_consume_token(ExpressionString).image);
      leaf(n);
      break;
    }
    case INTEGER:
    case DOUBLE:
    case CURRENCY:
    case BOOLEAN:
    case SQL_DATE_TIME:
    case QBE_DATE_TIME:
    case SQL_DATE: {
      ASTValue n = new ASTValue(this, JJTVALUE);
      // The token image already holds the normalised value: digits without "$" or ",", TRUE or
      // FALSE, or the TIMESTAMP literal.
      n.setName(jj_consume_token(peek()).image);
      leaf(n);
      break;
    }
    default:
      // The kind named here only shapes the message: it is the value kind the data type would
      // read.
      throw generateParseException(new int[] {m_dataType == 0 ? ExpressionString : valueKind()});
    }
  }

  private SimpleNode open(SimpleNode n) {
    jjtree.openNodeScope(n);
    return n;
  }

  private void leaf(SimpleNode n) {
    jjtree.openNodeScope(n);
    jjtree.closeNodeScope(n, true);
  }

  // ------------------------------------------------------------------ tokens

  private int peek() {
    // token is the last consumed token. The chain always ends in an EOF token, so next exists
    // until EOF is consumed.
    return token.next.kind;
  }

  private int peek2() {
    // The EOF token has no next, so looking past it answers EOF.
    return token.next.kind == EOF ? EOF : token.next.next.kind;
  }

  private Token jj_consume_token(int kind) throws ParseException {
    if (token.next.kind != kind) {
      throw generateParseException(new int[] {kind});
    }
    token = token.next;
    return token;
  }

  private ParseException generateParseException(int[] expected) {
    return new ParseException(token, new int[][] {expected}, tokenImage);
  }

  private int valueKind() {
    switch (m_dataType) {
    case 1:
      return SQL_DATE_TIME;
    case 2:
      return DOUBLE;
    case 3:
      return INTEGER;
    case 4:
      return CURRENCY;
    case 5:
      return BOOLEAN;
    default:
      return ExpressionString;
    }
  }

  private int m_pos;
  private final ArrayList m_tokens = new ArrayList();

  /**
   * Splits the text into tokens, reading values as the data type asks; the tokens are chained
   * behind token.
   */
  private void tokenize() throws ParseException {
    m_pos = 0;
    m_tokens.clear();
    // An empty head token; the real tokens are chained behind it after the loop.
    token = new Token();
    while (true) {
      skipSpace();
      if (m_pos >= m_text.length()) {
        // An EOF token always ends the chain, empty text included.
        add(EOF, "", m_pos, m_pos);
        break;
      }
      int start = m_pos;
      char c = m_text.charAt(m_pos);
      int last = m_tokens.isEmpty() ? -1 : ((Token) m_tokens.get(m_tokens.size() - 1)).kind;
      // After a value, "null" or ")" only an operator may follow. Then "-" is a range; elsewhere
      // it starts a value such as "-5", and "=", "<", ">" and "!" are operators.
      boolean valueStart = !isValueKind(last) && last != RPAREN;
      if (c == '(') {
        m_pos++;
        add(LPAREN, "(", start, m_pos);
      } else if (c == ')') {
        m_pos++;
        add(RPAREN, ")", start, m_pos);
      } else if (c == '&') {
        m_pos++;
        add(AND, "&", start, m_pos);
      } else if (c == '|') {
        m_pos++;
        add(OR, "|", start, m_pos);
      } else if (valueStart && c == '=') {
        m_pos++;
        add(EQ, "=", start, m_pos);
      } else if (valueStart && c == '>') {
        m_pos++;
        if (m_pos < m_text.length() && m_text.charAt(m_pos) == '=') {
          m_pos++;
          add(GE, ">=", start, m_pos);
        } else {
          add(GT, ">", start, m_pos);
        }
      } else if (valueStart && c == '<') {
        m_pos++;
        if (m_pos < m_text.length() && m_text.charAt(m_pos) == '=') {
          m_pos++;
          add(LE, "<=", start, m_pos);
        } else if (m_pos < m_text.length() && m_text.charAt(m_pos) == '>') {
          m_pos++;
          add(NOTEQ, "<>", start, m_pos);
        } else {
          add(LT, "<", start, m_pos);
        }
      } else if (valueStart && c == '!') {
        m_pos++;
        if (m_pos < m_text.length() && m_text.charAt(m_pos) == '=') {
          m_pos++;
          add(NOTEQ, "!=", start, m_pos);
        } else {
          add(NOT, "!", start, m_pos);
        }
      } else if (!valueStart && c == '-') {
        m_pos++;
        add(RANGE, "-", start, m_pos);
      } else if (valueStart && isWord("null")) {
        m_pos += 4;
        add(NULL, "null", start, m_pos);
      } else if (valueStart) {
        readValue(start);
      } else {
        // Any other character after a value, such as a letter after a number, is a lexical error.
        throw lexicalError(start);
      }
    }
    Token prev = token;
    for (int i = 0; i < m_tokens.size(); i++) {
      prev.next = (Token) m_tokens.get(i);
      prev = prev.next;
    }
  }

  private static boolean isValueKind(int kind) {
    // NULL counts as a value, so "null" may be followed by "&", "|" or ")".
    return kind == LiteralString || kind == ExpressionString || kind == INTEGER || kind == DOUBLE
        || kind == CURRENCY || kind == BOOLEAN || kind == SQL_DATE_TIME || kind == QBE_DATE_TIME
        || kind == SQL_DATE || kind == NULL;
  }

  private void skipSpace() {
    while (m_pos < m_text.length() && Character.isWhitespace(m_text.charAt(m_pos))) {
      m_pos++;
    }
  }

  /** Whether the text at the position is the word, ignoring case, not followed by a letter. */
  private boolean isWord(String word) {
    int end = m_pos + word.length();
    // "yes" matches "YES" but not "yesterday"; a following digit also stops the match.
    return m_text.regionMatches(true, m_pos, word, 0, word.length())
        && (end >= m_text.length() || !Character.isLetterOrDigit(m_text.charAt(end)));
  }

  private void add(int kind, String image, int begin, int end) {
    Token t = Token.newToken(kind);
    t.image = image;
    t.beginLine = 1;
    t.endLine = 1;
    // Columns count from 1 and endColumn is the last character, so "(" at index 0 spans columns 1
    // to 1.
    t.beginColumn = begin + 1;
    t.endColumn = end;
    m_tokens.add(t);
  }

  private ParseException lexicalError(int pos) {
    return new ParseException("Lexical error at line 1, column " + (pos + 1) + ".  Encountered: \""
        + m_text.charAt(pos) + "\"");
  }

  private void readValue(int start) throws ParseException {
    switch (m_dataType) {
    case 0:
      readString(start);
      break;
    case 1:
      readDate(start);
      break;
    case 2:
      readNumber(start, DOUBLE, false);
      break;
    case 3:
      readNumber(start, INTEGER, false);
      break;
    case 4:
      readNumber(start, CURRENCY, true);
      break;
    case 5:
      readBoolean(start);
      break;
    // Unknown data type codes are read as strings.
    default:
      readString(start);
      break;
    }
  }

  /**
   * A quoted string runs to the next quote not escaped with a backslash and keeps its quotes; any
   * other text runs to the next "&amp;", "|", "(" or ")" and loses its trailing blanks.
   */
  private void readString(int start) throws ParseException {
    if (m_text.charAt(m_pos) == '\'') {
      m_pos++;
      while (m_pos < m_text.length() && m_text.charAt(m_pos) != '\'') {
        // A backslash skips the next character, so \' does not end the string. The backslashes
        // stay in the image.
        m_pos += m_text.charAt(m_pos) == '\\' ? 2 : 1;
      }
      // An unterminated quote is a ParseException.
      if (m_pos >= m_text.length()) {
        throw new ParseException("Lexical error at line 1, column " + (m_text.length() + 1)
            + ".  Encountered: <EOF> after : \"" + m_text.substring(start) + "\"");
      }
      m_pos++;
      add(LiteralString, m_text.substring(start, m_pos), start, m_pos);
      return;
    }
    // Unquoted text also takes blanks, "-", "!" and "=" in the middle. Only "&", "|", "(", ")" and
    // the end stop it, and a backslash lets one of those belong to the text.
    while (m_pos < m_text.length() && "&|()".indexOf(m_text.charAt(m_pos)) < 0) {
      m_pos += m_text.charAt(m_pos) == '\\' ? 2 : 1;
    }
    // A trailing backslash steps one past the end.
    if (m_pos > m_text.length()) {
      m_pos = m_text.length();
    }
    // Leading blanks were skipped before this, and trim drops the trailing ones.
    add(ExpressionString, m_text.substring(start, m_pos).trim(), start, m_pos);
  }

  /**
   * Numbers may start with a sign; currency may also have a "$" and thousands separators, which
   * are dropped from the value.
   */
  private void readNumber(int start, int kind, boolean currency) throws ParseException {
    StringBuffer sb = new StringBuffer();
    // A "+" is dropped and a "-" kept; as currency, "-$1,234.50" gives "-1234.50".
    if (m_pos < m_text.length() && (m_text.charAt(m_pos) == '-' || m_text.charAt(m_pos) == '+')) {
      if (m_text.charAt(m_pos) == '-') {
        sb.append('-');
      }
      m_pos++;
    }
    if (currency && m_pos < m_text.length() && m_text.charAt(m_pos) == '$') {
      m_pos++;
    }
    int digits = 0;
    while (m_pos < m_text.length()) {
      char c = m_text.charAt(m_pos);
      if (Character.isDigit(c)) {
        sb.append(c);
        digits++;
      } else if (c == ',' && currency) {
        // thousands separator
      } else {
        break;
      }
      m_pos++;
    }
    // Integers take no fraction, so a "." after one is left for the next token.
    if (kind != INTEGER && m_pos < m_text.length() && m_text.charAt(m_pos) == '.') {
      sb.append('.');
      m_pos++;
      while (m_pos < m_text.length() && Character.isDigit(m_text.charAt(m_pos))) {
        sb.append(m_text.charAt(m_pos++));
        digits++;
      }
    }
    // The exponent needs a digit before it and digits of its own: "1.5e-3" gives "1.5E-3", while
    // in "2e" the "e" is left unread.
    if (kind == DOUBLE && digits > 0 && m_pos < m_text.length()
        && Character.toLowerCase(m_text.charAt(m_pos)) == 'e') {
      int save = m_pos;
      StringBuffer exp = new StringBuffer("E");
      m_pos++;
      if (m_pos < m_text.length() && (m_text.charAt(m_pos) == '-' || m_text.charAt(m_pos) == '+')) {
        exp.append(m_text.charAt(m_pos++));
      }
      int expDigits = 0;
      while (m_pos < m_text.length() && Character.isDigit(m_text.charAt(m_pos))) {
        exp.append(m_text.charAt(m_pos++));
        expDigits++;
      }
      if (expDigits > 0) {
        sb.append(exp);
      } else {
        m_pos = save;
      }
    }
    // A sign or "$" without digits, or a lone ".", is a lexical error.
    if (digits == 0) {
      throw lexicalError(start);
    }
    add(kind, sb.toString(), start, m_pos);
  }

  private void readBoolean(int start) throws ParseException {
    String[] trueWords = {"true", "yes", "1"};
    String[] falseWords = {"false", "no", "0"};
    // The words are tried in pairs, in order. The image is TRUE or FALSE whatever the spelling.
    for (int i = 0; i < trueWords.length; i++) {
      if (isWord(trueWords[i])) {
        m_pos += trueWords[i].length();
        add(BOOLEAN, "TRUE", start, m_pos);
        return;
      }
      if (isWord(falseWords[i])) {
        m_pos += falseWords[i].length();
        add(BOOLEAN, "FALSE", start, m_pos);
        return;
      }
    }
    throw lexicalError(start);
  }

  /**
   * Reads yyyy-mm-dd or m/d/yyyy, optionally followed by a time h:mm[:ss] with an optional AM or
   * PM; the value becomes TIMESTAMP 'yyyy-MM-dd HH:mm:ss'.
   */
  private void readDate(int start) throws ParseException {
    int end = m_pos;
    while (end < m_text.length() && Character.isDigit(m_text.charAt(end))) {
      end++;
    }
    // yyyy-mm-dd has exactly two dashes; m/d/yyyy has slashes, so a dash after it is a range
    boolean sql = end - m_pos == 4 && end < m_text.length() && m_text.charAt(end) == '-';
    char separator = sql ? '-' : '/';
    int separators = 0;
    // Only two separators are taken, so a further "-" after yyyy-mm-dd is left to be a range.
    while (end < m_text.length() && separators < 2 && m_text.charAt(end) == separator) {
      separators++;
      end++;
      while (end < m_text.length() && Character.isDigit(m_text.charAt(end))) {
        end++;
      }
    }
    String date = m_text.substring(m_pos, end);
    // The slash form is always QBE_DATE_TIME; yyyy-mm-dd becomes SQL_DATE_TIME only when a time
    // follows.
    int kind = sql ? SQL_DATE : QBE_DATE_TIME;
    String time = null;
    int timeEnd = end;
    int p = end;
    // Only spaces, not tabs, may stand between the date and the time.
    while (p < m_text.length() && m_text.charAt(p) == ' ') {
      p++;
    }
    int q = p;
    while (q < m_text.length() && (Character.isDigit(m_text.charAt(q)) || m_text.charAt(q) == ':')) {
      q++;
    }
    // A time needs a ':' after at least one digit. Digits without one are not a time and stay
    // unread.
    if (q > p && m_text.substring(p, q).indexOf(':') > 0) {
      time = m_text.substring(p, q);
      timeEnd = q;
      int r = q;
      while (r < m_text.length() && m_text.charAt(r) == ' ') {
        r++;
      }
      // AM or PM counts only when no letter follows it.
      if (r + 1 < m_text.length()
          && (m_text.regionMatches(true, r, "AM", 0, 2) || m_text.regionMatches(true, r, "PM", 0, 2))
          && (r + 2 >= m_text.length() || !Character.isLetter(m_text.charAt(r + 2)))) {
        time = time + " " + m_text.substring(r, r + 2).toUpperCase(Locale.US);
        timeEnd = r + 2;
      }
      if (sql) {
        kind = SQL_DATE_TIME;
      }
    }
    Date value = parseDate(date, time, sql);
    if (value == null) {
      throw lexicalError(start);
    }
    // The position moves past the date and any time. Spaces not followed by a time are left for
    // skipSpace.
    m_pos = timeEnd;
    // In the pattern, '' is a quote, so the image reads TIMESTAMP with the quoted value; a date
    // alone gets the time 00:00:00.
    SimpleDateFormat out = new SimpleDateFormat("'TIMESTAMP '''yyyy-MM-dd HH:mm:ss''", Locale.US);
    add(kind, out.format(value), start, m_pos);
  }

  private static Date parseDate(String date, String time, boolean sql) {
    String pattern = sql ? "yyyy-MM-dd" : "M/d/yyyy";
    String text = date;
    if (time != null) {
      boolean ampm = time.endsWith("AM") || time.endsWith("PM");
      int colons = 0;
      for (int i = 0; i < time.length(); i++) {
        if (time.charAt(i) == ':') {
          colons++;
        }
      }
      // One colon means hours and minutes; two add seconds. With AM or PM the hours are 1 to 12
      // (h), otherwise 0 to 23 (H).
      pattern += colons > 1 ? (ampm ? " h:mm:ss a" : " H:mm:ss") : (ampm ? " h:mm a" : " H:mm");
      text += " " + time;
    }
    SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
    // Not lenient: a month of 13 or a day of 32 fails instead of rolling over.
    f.setLenient(false);
    ParsePosition pos = new ParsePosition(0);
    Date d = f.parse(text, pos);
    // The whole text must be used; anything left over gives null, and the caller reports a lexical
    // error.
    return d != null && pos.getIndex() == text.length() ? d : null;
  }
}
