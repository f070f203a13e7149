package com.obvivio.ais.oda.translator;

/**
 * literal string part of start node
 */
public class ASTLiteralString extends SimpleNode {	
	public String name;
	
	/**
	 * constructor
	 */
	public ASTLiteralString(int id) {
		super(id);
	}
	
	/**
	 * wrap parse constructor
	 */
	public ASTLiteralString(QBETranslator p, int id) {
		super(p, id);
	}
	
	/**
	 * Set string
	 * @param n input string
	 */
	public void setName(String n) {
		StringBuffer buf = new StringBuffer();
		if (n != null) {
			buf.append(n);
			// A backslash escapes the character after it: deleting it shifts the next character to
			// i, and the loop then skips past it.
			for (int i=0; i<buf.length(); i++) {
				if (buf.charAt(i) == '\\') {
					buf.deleteCharAt(i);
				}
			}
		}
    	this.name = new String(buf.toString());
    }
    
	/**
	 * overridden to literal string 
	 */
    public String toString(String name) {
        return this.toString();
    }
    
	/**
	 * overridden to literal string 
	 */
    public String toString() {
    	// The leading space separates the value from the preceding operator. The name keeps its
    	// enclosing quotes; a quote inside them is doubled, as in an expression string.
    	return " '" + name.substring(1, name.length() - 1).replace("'", "''") + "'";
    }
    
}
