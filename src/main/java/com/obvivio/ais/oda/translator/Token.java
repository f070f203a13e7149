package com.obvivio.ais.oda.translator;

/**
 * token of the translator syntax
 */
public class Token {
  /** The kind of the token, one of the QBETranslatorConstants token kinds. */
  public int kind;

  /** Position of the first and the last character of the token. */
  public int beginLine, beginColumn, endLine, endColumn;

  /** The text of the token (for values, the text the translation uses). */
  public String image;

  /** The next token, or null. */
  public Token next;

  /** Special tokens (none in this syntax) that came before this token. */
  public Token specialToken;

  /**
   * Null until image is set.
   */
  public String toString() {
    return image;
  }

  /**
   * Sets only the kind; image, positions and next stay null or zero for the caller to fill in.
   */
  public static final Token newToken(int ofKind) {
    Token t = new Token();
    t.kind = ofKind;
    return t;
  }
}
