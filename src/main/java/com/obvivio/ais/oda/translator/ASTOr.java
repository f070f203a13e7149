package com.obvivio.ais.oda.translator;

/**
 * or tree node
 */
public class ASTOr extends SimpleNode {
	/**
	 * constructor
	 */
	public ASTOr(int id) {
		super(id);
	}
	
	/**
	 * wrap parse construc
	 */
	public ASTOr(QBETranslator p, int id) {
		super(p, id);
	}
	
	/**
	 * overridden to literal string
	 */
	public String toString(String name) {
    	return " OR"; 
    }
    
    public void dump(String name) {
        // Same layout as AND, joined with " OR", e.g. " ( a OR b )".
        if (this.children != null) {
            this.Write(" (");
            for (int i = 0; i < this.children.length; ++i) {
                SimpleNode n = (SimpleNode) children[i];
                if (n != null) {
                	n.dump(name);
                    if (this.children.length > i+1) {
                    	this.Write(this.toString(name));
                    }
                }
            }
            this.Write(" )");
        }
        return;
    }	
	
}
