package com.obvivio.ais.oda.translator;

/**
 * base of the parse tree nodes
 */
public class SimpleNode implements Node {
  /**
   * A node's children are nodes of this class; dump casts each child to SimpleNode.
   */
  protected Node parent;
  protected Node[] children;
  protected int id;
  protected QBETranslator parser;

  /**
   * constructor
   */
  public SimpleNode(int i) {
    id = i;
  }

  /**
   * wrap parser constructor
   */
  public SimpleNode(QBETranslator p, int i) {
    this(i);
    parser = p;
  }

  public void jjtOpen() {
  }

  public void jjtClose() {
  }

  public void jjtSetParent(Node n) {
    parent = n;
  }

  public Node jjtGetParent() {
    return parent;
  }

  /**
   * The array grows to exactly i + 1 slots. Slots skipped by adding out of order stay null, and
   * dump passes over them.
   */
  public void jjtAddChild(Node n, int i) {
    if (children == null) {
      children = new Node[i + 1];
    } else if (i >= children.length) {
      Node c[] = new Node[i + 1];
      System.arraycopy(children, 0, c, 0, children.length);
      children = c;
    }
    children[i] = n;
  }

  public Node jjtGetChild(int i) {
    return children[i];
  }

  public int jjtGetNumChildren() {
    // Counts array slots, so null slots left by out-of-order adds are included.
    return (children == null) ? 0 : children.length;
  }

  /**
   * The node's name in the tree constants.
   */
  public String toString() {
    // id indexes jjtNodeName; an id outside that table throws ArrayIndexOutOfBoundsException.
    return QBETranslatorTreeConstants.jjtNodeName[id];
  }

  /**
   * The text of this node in front of its children; the column name is passed down to it.
   */
  public String toString(String name) {
    return name + toString();
  }

  /**
   * Appends text to the output of the parser that built this node; a node built without a parser
   * writes to standard output.
   */
  protected void Write(String s) {
    if (parser != null) {
      parser.write(s);
    } else {
      System.out.print(s);
    }
  }

  /**
   * output string: this node's text, then the children's
   */
  public void dump(String name) {
    // Writes this node's text before its children's (preorder) and passes the same column name to
    // every descendant.
    Write(toString(name));
    if (children != null) {
      for (int i = 0; i < children.length; ++i) {
        SimpleNode n = (SimpleNode) children[i];
        if (n != null) {
          n.dump(name);
        }
      }
    }
  }
}
