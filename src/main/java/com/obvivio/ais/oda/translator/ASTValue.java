package com.obvivio.ais.oda.translator;

/**
 * value tree node
 */
public class ASTValue extends  SimpleNode {
	public String name;
	
	/**
	 * constructor
	 */
	public ASTValue(int id) {
		super(id);
	}
	
	/**
	 * wrap parse constructor
	 */
    public ASTValue(QBETranslator p, int id) {
        super(p, id);
      }
    
	
	/**
	 * Set name
	 * @param n literal string
	 */
    public void setName(String n) {
    	this.name = n;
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
    	// Emitted verbatim, unquoted, after a space; a null name prints " null".
    	return " " + name;
    }
}
