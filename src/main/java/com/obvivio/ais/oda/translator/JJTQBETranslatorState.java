package com.obvivio.ais.oda.translator;

import java.util.Stack;

class JJTQBETranslatorState {
  private Stack nodes;
  private Stack marks;

  /**
   * sp tracks nodes.size() so that arity can be computed without calling into the Stack.
   */
  private int sp;        // number of nodes on stack
  /**
   * mk is the stack height at which the innermost open scope began; earlier marks sit on the marks
   * stack.
   */
  private int mk;        // current mark
  private boolean node_created;

  JJTQBETranslatorState() {
    nodes = new Stack<Object>();
    marks = new Stack<Object>();
    sp = 0;
    mk = 0;
  }

  /* Determines whether the current node was actually closed and
     pushed.  This should only be called in the final user action of a
     node scope.  */
  boolean nodeCreated() {
    return node_created;
  }

  /* Call this to reinitialize the node stack.  It is called
     automatically by the parser's ReInit() method. */
  void reset() {
    nodes.removeAllElements();
    marks.removeAllElements();
    sp = 0;
    mk = 0;
  }

  /* Returns the root node of the AST.  It only makes sense to call
     this after a successful parse. */
  Node rootNode() {
    // The root is the bottom element; an empty stack throws.
    return (Node)nodes.elementAt(0);
  }

  /* Pushes a node on to the stack. */
  void pushNode(Node n) {
    nodes.push(n);
    ++sp;
  }

  /* Returns the node on the top of the stack, and remove it from the
     stack.  */
  Node popNode() {
    // Popping below the current mark means the enclosing scope was consumed, so the previous mark
    // is restored.
    if (--sp < mk) {
      mk = ((Integer)marks.pop()).intValue();
    }
    return (Node)nodes.pop();
  }

  /* Returns the node currently on the top of the stack. */
  Node peekNode() {
    return (Node)nodes.peek();
  }

  /* Returns the number of children on the stack in the current node
     scope. */
  int nodeArity() {
    // Counts the nodes pushed since the innermost scope opened.
    return sp - mk;
  }


  void clearNodeScope(Node n) {
    // Discards the scope's children, then restores the outer mark.
    while (sp > mk) {
      popNode();
    }
    mk = ((Integer)marks.pop()).intValue();
  }


  void openNodeScope(Node n) {
    // Saves the outer mark so that closing the scope can restore it.
    marks.push(new Integer(mk));
    mk = sp;
    n.jjtOpen();
  }


  /* A definite node is constructed from a specified number of
     children.  That number of nodes are popped from the stack and
     made the children of the definite node.  Then the definite node
     is pushed on to the stack. */
  void closeNodeScope(Node n, int num) {
    // The mark is restored before popping, so children counted by num may reach below this scope.
    mk = ((Integer)marks.pop()).intValue();
    while (num-->0) {
      Node c = popNode();
      c.jjtSetParent(n);
      // Children are popped in reverse, so indexing by the decremented count keeps source order.
      n.jjtAddChild(c, num);
    }
    n.jjtClose();
    pushNode(n);
    node_created = true;
  }


  /* A conditional node is constructed if its condition is true.  All
     the nodes that have been pushed since the node was opened are
     made children of the conditional node, which is then pushed
     on to the stack.  If the condition is false the node is not
     constructed and they are left on the stack. */
  void closeNodeScope(Node n, boolean condition) {
    if (condition) {
      // Arity is read before the mark is restored, since it depends on mk.
      int a = nodeArity();
      mk = ((Integer)marks.pop()).intValue();
      while (a-- > 0) {
        Node c = popNode();
        c.jjtSetParent(n);
        n.jjtAddChild(c, a);
      }
      n.jjtClose();
      pushNode(n);
      node_created = true;
    } else {
      // The children stay on the stack and become part of the enclosing scope.
      mk = ((Integer)marks.pop()).intValue();
      node_created = false;
    }
  }
}
