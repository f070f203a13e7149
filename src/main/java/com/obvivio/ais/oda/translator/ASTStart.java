package com.obvivio.ais.oda.translator;

/**
 * start tree node
 */
public class ASTStart extends SimpleNode {
	/**
	 * underline name
	 */
	public String name;
	
	/**
	 * constructor
	 */
	public ASTStart(int id) {
		super(id);
	}
	
	/**
	 * wrap parse constructor
	 */
	public ASTStart(QBETranslator p, int id) {
		super(p, id);
	}
	
	/**
	 * overridden to literal string 
	 */
    public String toString(String name) {
        return "";
    }
    
	/**
	 * output string
	 */
    public void dump(String name) {
    	// Always writes "", then each child receives the name with an added leading space, e.g. "
    	// ColumnName".
    	this.Write(this.toString(name));
        if (this.children != null) {
            for (int i = 0; i < this.children.length; ++i) {
                SimpleNode n = (SimpleNode) children[i];
                if (n != null) {
                	n.dump(" " + name);
                }
            }
        }
        return;
    }
	
}
