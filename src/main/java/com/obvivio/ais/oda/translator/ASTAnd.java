package com.obvivio.ais.oda.translator;

/**
 * and tree node
 */
public class ASTAnd extends SimpleNode {
	/**
	 * constructor
	 */
	public ASTAnd(int id) {
		super(id);
	}
	
	/**
	 * wrap parser constructor
	 */
	public ASTAnd(QBETranslator p, int id) {
		super(p, id);
	}
	
	/**
	 * overridden to literal string 
	 */
	public String toString(String name) {
    	// Separator placed between sibling conditions by dump.
    	return " AND"; 
    }
    
	/**
	 * output string
	 */
    public void dump(String name) {
        // Children are wrapped in parentheses and joined with " AND", so two children give " ( a
        // AND b )". A null child writes nothing, but the separator still depends only on the
        // index.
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
