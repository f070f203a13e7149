/*
 * Holds a compiled formula as a singly linked chain of tokens starting at m_firstToken, together
 * with a flag word and a cached hash. getRange, getName and get3dSheet answer only for a formula
 * made of one token, and they switch on that token's base code. The flags are the OR of each
 * token's formula flags, except the top three bits, which getFlags keeps when it recomputes the
 * rest. Equality and hashing both walk the chain, and the engine's m_formulas collection relies on
 * them, so setArrayRange takes the formula out before changing its range. Cloning and copying
 * rebuild the chain one token at a time.
 */
package com.f1j.calc;

import com.f1j.ss.CalcFormula;
import com.f1j.ss.CalcIdentifier;
import com.f1j.ss.CalcIdentifierSource;
import com.f1j.ss.CopyInfo;
import com.f1j.ss.DefinedName;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.util.Const;
import com.f1j.util.Mutable;

public class Formula extends Base implements CalcFormula {

  public Token m_firstToken;
  public int m_iFlags;
  public Formula m_next;
  public int m_iHash;
  static final int kAlwaysCalc = 1;
  static final int kPositional = 2;
  static final int kSubtotal = 4;
  static final int kArrayFormula = 8;
  static final int kAbsoluteRefs = 16;
  static final int kRelativeRefs = 32;
  static final int kAbsolute3dRefs = 64;
  static final int kRelative3dRefs = 128;
  static final int kNameRefs = 256;
  /**
   * The sum of the five reference flags: 16 + 32 + 64 + 128 + 256.
   */
  static final int kRefs = 496;
  static final int kOptimizeOrder = 8192;
  static final int kVariableOrder = 16384;
  static final int kHyperlink = 32768;
  static final int kVirtualRefs = 65536;
  static final int kQueryFields = 131072;
  static final int kNoSharedFormulas = 262144;
  static final int kHasResolvedTokens = 0x80000000;
  static final int kResolvable = 0x40000000;
  static final int kTemplateFormula = 0x20000000;
  /**
   * Equals 0xE0000000, which covers kHasResolvedTokens, kResolvable and kTemplateFormula together.
   */
  static final int kPersistentFlags = -536870912;

  /**
   * Returns this for a null copy. Within one engine it also returns this when no token asks to be
   * copied. Otherwise it clones the chain and returns whatever the destination book's engine
   * getFormula gives back for the clone. It assumes the formula has at least one token.
   */
  public CalcFormula clone(CopyInfo copyinfo) {
    if (copyinfo.isNullCopyInfo()) {
      return this;
    }
    if (!copyinfo.isCopyBetweenCalcEngines()) {
      // within the same engine a copy is only needed if some token asks for one
      Token token;
      for (token = m_firstToken; !token.needsCopyWithinGroup(copyinfo); token = token.m_next) {
        if (token.m_next == null) {
          return this;
        }
      }

    }
    CalcEngine calcengine = (CalcEngine) copyinfo.getDstBook().getCalcEngine();
    return calcengine.getFormula(cloneFormula(copyinfo));
  }

  public boolean equals(Const other) {
    return equals((Formula) other);
  }

  /**
   * Returns false when there are no tokens, when there are several, or when the single token has
   * any other base code. On entry tarea holds the origin, and on success it holds the result.
   */
  public boolean getRange(TArea tarea) {
    if (m_firstToken == null) {
      return false;
    }
    if (m_firstToken.m_next != null) {
      return false;
    }
    // relative parts are offset from the given area and wrapped to the sheet bounds
    switch (m_firstToken.getBaseToken()) {
    case 36: 
    case 58: 
      // For these codes only row1 and col1 are used, and each sets both ends. A relative row
      // offset of 2 moves rows 5..7 to 7..9. Rows wrap modulo 2^30, so an offset of 0x3fffffff
      // from row 5 gives (5 + 0x3fffffff) & 0x3fffffff = 4.
      if (m_firstToken.isRow1Relative()) {
        int i = m_firstToken.getRow1();
        tarea.setRow1(tarea.getRow1() + i & 0x3fffffff);
        tarea.setRow2(tarea.getRow2() + i & 0x3fffffff);
      } else {
        tarea.setRow1(m_firstToken.getRow1());
        tarea.setRow2(m_firstToken.getRow1());
      }
      if (m_firstToken.isCol1Relative()) {
        int j = m_firstToken.getCol1();
        tarea.setCol1((short) (tarea.getCol1() + j) & 0x7fff);
        tarea.setCol2((short) (tarea.getCol2() + j) & 0x7fff);
      } else {
        tarea.setCol1(m_firstToken.getCol1());
        tarea.setCol2(m_firstToken.getCol1());
      }
      return true;

    case 37: 
    case 59: 
      // For these codes each of the four bounds has its own relative flag and its own value.
      if (m_firstToken.isRow1Relative()) {
        tarea.setRow1(tarea.getRow1() + m_firstToken.getRow1() & 0x3fffffff);
      } else {
        tarea.setRow1(m_firstToken.getRow1());
      }
      if (m_firstToken.isCol1Relative()) {
        tarea.setCol1((short) (tarea.getCol1() + m_firstToken.getCol1()) & 0x7fff);
      } else {
        tarea.setCol1(m_firstToken.getCol1());
      }
      if (m_firstToken.isRow2Relative()) {
        tarea.setRow2(tarea.getRow2() + m_firstToken.getRow2() & 0x3fffffff);
      } else {
        tarea.setRow2(m_firstToken.getRow2());
      }
      if (m_firstToken.isCol2Relative()) {
        tarea.setCol2((short) (tarea.getCol2() + m_firstToken.getCol2()) & 0x7fff);
      } else {
        tarea.setCol2(m_firstToken.getCol2());
      }
      return true;
    }
    return false;
  }

  /**
   * Only a lone token of one of the two name codes yields a name. The casts rely on that base
   * code.
   */
  public DefinedName getName() {
    if (m_firstToken == null) {
      return null;
    }
    if (m_firstToken.m_next != null) {
      return null;
    }
    switch (m_firstToken.getBaseToken()) {
    case 35: 
      return ((TokenName) m_firstToken).m_definedName;

    case 57: 
      return ((TokenName3d) m_firstToken).m_definedName;

    default:
      return null;
    }
  }

  public SheetImpl get3dSheet() {
    if (m_firstToken == null) {
      return null;
    }
    if (m_firstToken.m_next != null) {
      return null;
    }
    switch (m_firstToken.getBaseToken()) {
      case 57: 
      case 58: 
      case 59: 
        // When the referenced workbook's m_book is null, control falls through to default and
        // returns null.
        ExternSheet externsheet = m_firstToken.getExternSheet();
        if (externsheet.m_supBook.m_book != null) {
          return externsheet.m_supBook.m_book.getSheetImpl(externsheet.m_iSupSheet1);
        }
      default:
        return null;
    }
  }

  /**
   * A stored hash of 0 means the hash has not been computed. Each token's hashCode(this) is then
   * called in chain order. A formula whose hash works out to 0 repeats this walk on every call. A
   * first token is required.
   */
  public int hashCode() {
    if (m_iHash == 0) {
      Token token = m_firstToken;
      do {
        token.hashCode(this);
      } while ((token = token.m_next) != null);
    }
    return m_iHash;
  }

  /**
   * Folds values with multiplier 43. Starting from 0, adding 1 and then 2 gives 1 * 43 + 2 = 45.
   */
  public final void addHash(int i) {
    m_iHash = m_iHash * 43 + i;
  }

  public final boolean hasSubtotal() {
    return (m_iFlags & 4) != 0;
  }

  public final boolean isAlwaysCalc() {
    return (m_iFlags & 1) != 0;
  }

  public final boolean isNoSharedFormulas() {
    return (m_iFlags & 262144) != 0;
  }

  public final boolean isPositional() {
    return (m_iFlags & 2) != 0;
  }

  public final boolean isArrayFormula() {
    return (m_iFlags & 8) != 0;
  }

  public final boolean isConstant() {
    // 497 is kRefs plus kAlwaysCalc, so a formula counts as constant only when it has no reference
    // flag and no always-calc flag.
    return (m_iFlags & 497) == 0;
  }

  public final boolean isHyperlink() {
    return (m_iFlags & kHyperlink) != 0;
  }

  public void setArrayRange(com.f1j.ss.CalcEngine calcengine, int row1, int col1, int row2, int col2) {
    // The first token must be a TokenArrayStart, or the cast throws.
    TokenArrayStart tokenarraystart = (TokenArrayStart) m_firstToken;
    // the formula is keyed by its hash, so take it out while the range changes
    boolean removed = ((CalcEngine) calcengine).m_formulas.remove(this);
    tokenarraystart.m_iRow1 = row1;
    tokenarraystart.m_iCol1 = (short) col1;
    tokenarraystart.m_iRow2 = row2;
    tokenarraystart.m_iCol2 = (short) col2;
    // Cleared so that hashCode recomputes from the new bounds before m_formulas.get(this) runs.
    // That call happens only if the formula was in the collection before.
    m_iHash = 0;
    if (removed) {
      ((CalcEngine) calcengine).m_formulas.get(this);
    }
  }

  /**
   * Walks every token. For a virtual reference that has a name but no grouping, it finds the
   * parent identifier at (i, j), obtains a shared grouping and SharedVRef through makeNew, and
   * marks the reference used.
   */
  public void markUsedDataExtensions(com.f1j.ss.CalcEngine calcengine, CalcIdentifierSource calcidentifiersource, int i, int j) {
    for (Token token = m_firstToken; token != null; token = token.m_next) {
      switch (token.getBaseToken()) {
      case 2464: 
        SharedVRef vref = ((TokenVRef) token).m_vref;
        SharedIdentifier name = vref.m_name;
        if (vref.m_grouping == null && name != null) {
          CalcIdentifier calcidentifier = calcidentifiersource.findParent(i, j, name.m_objs[calcidentifiersource.getLegacyNewIndex()]);
          SharedIdentifier grouping = new SharedIdentifier(calcidentifier.getUnparsedToken());
          CalcEngine engine = (CalcEngine) calcengine;
          SharedIdentifier sharedidentifier = (SharedIdentifier) engine.m_sharedGroupings.makeNew(grouping);
          // When makeNew returns the object just built, that object's index is flagged unused and
          // the engine's shared groupings are invalidated.
          if (grouping == sharedidentifier) {
            grouping.setUnusedIndexFlag();
            engine.invalidateSharedGroupings();
          }
          SharedVRef sharedvref = new SharedVRef(sharedidentifier, name, engine);
          vref = (SharedVRef) engine.m_sharedVRefs.makeNew(sharedvref);
          if (sharedvref == vref) {
            sharedvref.setUnusedIndexFlag();
          }
        }
        vref.setUsed();
        break;

      case 2688: 
        token.setUsed();
        break;
      }
    }

  }

  public void setUsed() {
    // Does nothing unless the unused-index flag is set. Otherwise it marks the formula and every
    // token used.
    if (!isUnusedIndexFlag()) {
      return;
    }
    super.setUsed();
    for (Token token = m_firstToken; token != null; token = token.m_next) {
      token.setUsed();
    }

  }

  public String toString() {
    return super.toString();
  }

  public Mutable newInstance(com.f1j.util.CopyInfo copyinfo) {
    return new Formula();
  }

  Formula cloneFormula(CopyInfo copyinfo) {
    Formula formula = new Formula();
    formula.copy(this, copyinfo);
    return formula;
  }

  public void copy(Const other, com.f1j.util.CopyInfo copyinfo) {
    // Clones the source chain in order. Each new copy is offered to every copy made so far through
    // replaceToken, which takes time quadratic in the token count. The source must have a first
    // token.
    Formula formula = (Formula) other;
    CopyInfo ssCopyInfo = (CopyInfo) copyinfo;
    Token token = formula.m_firstToken;
    m_firstToken = token.clone(ssCopyInfo);
    Token tail = m_firstToken;
    while ((token = token.m_next) != null) {
      Token tokenCopy = token.clone(ssCopyInfo);
      // let already copied tokens point to the new copy
      for (Token copied = m_firstToken; copied != null; copied = copied.m_next) {
        copied.replaceToken(token, tokenCopy);
      }
      tail.m_next = tokenCopy;
      tail = tokenCopy;
    }

    setFlags(formula.m_iFlags);
  }

  protected int setFlags(int i) {
    // 0xdfffffff clears only the kTemplateFormula bit, 0x20000000.
    return m_iFlags = i & 0xdfffffff;
  }

  void set(Token token, boolean flag) {
    // Installs a new chain, then recomputes the non-persistent flags from it.
    m_firstToken = token;
    getFlags();
  }

  final boolean equals(Formula formula) {
    // Flags and hashes are compared first as a cheap reject. After that, the chains must match
    // token by token and have the same length.
    if (m_iFlags == formula.m_iFlags && hashCode() == formula.hashCode()) {
      Token otherToken = formula.m_firstToken;
      for (Token token = m_firstToken; token != null; token = token.m_next) {
        if (otherToken == null || !token.equals(otherToken)) {
          return false;
        }
        otherToken = otherToken.m_next;
      }

      if (otherToken != null) {
        return false;
      }
      return true;
    } else {
      return false;
    }
  }

  public final int getArrayRow1() {
    // The bounds come from the first token, so these getters assume an array formula.
    return m_firstToken.getRow1();
  }

  public final int getArrayRow2() {
    return m_firstToken.getRow2();
  }

  public final int getArrayCol1() {
    return m_firstToken.getCol1();
  }

  public final int getArrayCol2() {
    return m_firstToken.getCol2();
  }

  static final int getFlags(Token token) {
    int i;
    // ORs together the formula flags of every token. An empty chain gives 0.
    for (i = 0; token != null; token = token.m_next) {
      i |= token.getFormulaFlags();
    }

    return i;
  }

  void getFlags() {
    // keep the persistent flags, recompute the rest from the tokens
    m_iFlags &= 0xe0000000;
    m_iFlags |= getFlags(m_firstToken);
  }

  public CalcFormula getResolvableInstance(CopyInfo copyinfo) {
    return this;
  }

  public Formula fixupDataExtensions(CalcEngine calcengine) {
    // Returns this unless kVirtualRefs or kQueryFields is set (mask 0x30000). Otherwise it stores
    // this formula and a token cursor on the engine, and the tokens may replace m_fixupFormula
    // during the walk. Any replacement is returned through the engine's getFormula.
    if ((m_iFlags & 0x30000) == 0) {
      return this;
    }
    calcengine.checkEverything();
    calcengine.m_fixupFormula = this;
    calcengine.m_bFixupReadOnly = true;
    calcengine.m_fixupToken = m_firstToken;
    for (; calcengine.m_fixupToken != null; calcengine.m_fixupToken = calcengine.m_fixupToken.m_next) {
      calcengine.m_fixupToken.fixupDataExtensions(calcengine);
    }

    if (calcengine.m_fixupFormula == this) {
      return this;
    }
    return calcengine.getFormula(calcengine.m_fixupFormula);
  }

  public void checkHit() {
    m_bHit = false;
    // Stops at the first token whose isHit is true and leaves m_bHit true. It is false when no
    // token is hit or the chain is empty.
    for (Token token = m_firstToken; token != null && !(m_bHit = token.isHit()); token = token.m_next) {
      ;
    }
  }
}
