package com.obvivio.ais.oda.translator;

/**
 * equal tree node
 */
public class ASTEQCondition extends SimpleNode implements QBETranslatorTreeConstants {
	/**
	 * constructor
	 */
	public ASTEQCondition(int id) {
		super(id);
	}
	
	/**
	 * wrap parse constructor
	 */
	public ASTEQCondition(QBETranslator p, int id) {
		super(p, id);
	}
	
	/**
	 * overridden to literal string 
	 */
	public String toString(String name) {
    	return name + " ="; 
    }
	
	public void dump(String name) {
        if (this.children != null) {
            // data type 0 is string
            if (parser.GetDataType() != 0) {
            	super.dump(name);
            } else {
            	SimpleNode n;
                
                n = (SimpleNode) this.children[0];
                // With two children the second one holds the value, so it replaces the first.
                if (this.children.length > 1) {
                	n = (SimpleNode) this.children[1];
                }
                
                if (n.id == QBETranslatorTreeConstants.JJTLITERALSTRING) {
	              	this.Write(name + " =");
	              	n.dump(name);
                } else if (n.id == QBETranslatorTreeConstants.JJTEXPRESSIONSTRING) {
	               	// A lone expression becomes a prefix match with LIKE. When another child is
	               	// present, plain "=" is kept.
	               	if (this.children.length == 1) {
	               		((ASTExpressionString) n).setExportMatch();
	               		this.Write(name + " LIKE");
	               	} else {
	               		this.Write(name + " =");
	               	}
	               	n.dump(name);
                } 
            }
        }
        return;
    }	
}
