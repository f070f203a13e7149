package com.obvivio.ais.oda.translator;

/**
 * expression string tree node
 */
public class ASTExpressionString extends SimpleNode {
	public String name;
	public boolean exportMatch = false;
	
	/**
	 * constructor
	 */
	public ASTExpressionString(int id) {
		super(id);
	}
	
	/**
	 * wrap parse constructor
	 */
	public ASTExpressionString(QBETranslator p, int id) {
		super(p, id);
	}
	
	/**
	 * Set string
	 * @param n string
	 */
	public void setName(String n) {
		StringBuffer buf = new StringBuffer();
		// A null input leaves name as the empty string, never null.
		if (n != null) {
			buf.append(n);
			// Each backslash is dropped and the next character is then skipped, so "\\\\" keeps a
			// single backslash. Removing the index advance would strip every backslash.
			for (int i=0; i<buf.length(); i++) {
				if (buf.charAt(i) == '\\') {
					buf.deleteCharAt(i);
				}
			}
		}
    	this.name = new String(buf.toString());
    }
    
	/**
	 * Indicate export match
	 */
    public void setExportMatch() {
    	exportMatch = true;
    }
    
    /**
     * overridden to expression string 
     */
    public String toString(String name) {
        return this.toString();
    }
    
	/**
	 * overridden to expression string 
	 */
    public String toString() {
    	// An empty name returns "" with no leading space and no quotes.
    	if (this.name.length() == 0) {
    		return this.name;
    	} else if (this.name.charAt(0) == '\'') {
    		// A name in quotes is already a literal; a lone leading quote is part of the value.
    		boolean quoted = this.name.length() > 1 && this.name.charAt(this.name.length() - 1) == '\'';
    		return " '" + quoteBody(quoted ? this.name.substring(1, this.name.length() - 1) : this.name) + "'";
    	} else {
    		// Under a match, "ab" becomes " 'ab%'", while "ab%" is left unchanged.
    		if (exportMatch && this.name.charAt(this.name.length() - 1) != '%') {
    			//append %
    			return " '" + quoteBody(this.name) + "%'";
    		} else {
    			return " '" + quoteBody(this.name) + "'";
    		}
    	}
    }

    /**
     * Double every single quote, the SQL escape that QBEtoROP undoes
     */
    private static String quoteBody(String s) {
    	return s.replace("'", "''");
    }
	
}
