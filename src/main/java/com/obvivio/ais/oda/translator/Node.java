package com.obvivio.ais.oda.translator;

/**
 * interface of the parse tree nodes
 */
public interface Node {

  /** Called after the node has been made the current node. */
  public void jjtOpen();

  /** Called after all the child nodes have been added. */
  public void jjtClose();

  /** Sets the parent of this node. */
  public void jjtSetParent(Node n);

  /**
   * The node last given to jjtSetParent.
   */
  public Node jjtGetParent();

  /** Adds a child node at index i. */
  public void jjtAddChild(Node n, int i);

  /** Returns child node i, numbered from 0, left to right. */
  public Node jjtGetChild(int i);

  /** Returns the number of children the node has. */
  public int jjtGetNumChildren();
}
