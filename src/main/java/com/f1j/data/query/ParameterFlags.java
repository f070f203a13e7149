package com.f1j.data.query;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

/**
 * This class is an immutable maintainer of the flags associated with a
 * {@link QueryParameterMetaData}.
 *
 */
public class ParameterFlags extends Obj {
    
    /**
     * Bits used: 1 input, 2 output, 4 named, 8 ad hoc true, 0x10 ad hoc false, 0x20 (?,?) style,
     * 0x40 nullable, 0x80 hidden, 256 literal, 512 return.
     */
    private final int m_flags;

    /**
     * m_flags is final, so the copy carries its value here. copy only calls the superclass.
     */
    protected ParameterFlags(ParameterFlags flags, CopyInfo info){        
        super(flags, info);
        m_flags = flags.m_flags;
    }
    
    /**
     * Creates a new instance of parameter flags.
     * 
     * @param flags flags to initiate the instance with.
     */
    public ParameterFlags(int flags) {
        m_flags = flags;
    }

    /**
     * Sets or unsets the flag, specified by the bit value specified, depending on the boolean value.
     * @param bitvalue the flag to change.
     * @param flag the value to set or unset the flag to.
     * @return a new instance of ParameterFlags with the flag set.
     */
    public ParameterFlags setFlag(int bitvalue, boolean flag){
        // The receiver is never changed; for example, 0x41 with (0x40, false) returns a new
        // instance holding 0x01.
        return flag ? setFlag(bitvalue) : unsetFlag(bitvalue);
    }

    /**
     * Sets the flag specified by the bit value.
     * @param bitvalue the flag to set.
     * @return a new instance of ParameterFlags with the flag set.
     */
    public ParameterFlags setFlag(int bitvalue){
        // Every bit in bitvalue is set; for example, 0x01 | 0x40 gives 0x41.
        return new ParameterFlags(m_flags | bitvalue);        
    }

    /**
     * Unsets the flag specified by the bit value.
     * @param bitvalue the flag to unset.
     * @return a new instance of ParameterFlags with the flag unset.
     */
    public ParameterFlags unsetFlag(int bitvalue){
        // Every bit in bitvalue is cleared; for example, 0x41 & ~0x40 gives 0x01.
        return new ParameterFlags(m_flags & ~bitvalue);        
    }

    /**
     * Checks to see if the flag specified is set.
     * @param bitvalue the flag to check.
     * @return true if the flag is set. false if not.
     */
    private boolean isTrue(int bitvalue){        
        // This is true if any bit of bitvalue is set, so a multi-bit mask tests "any", not "all".
        return (m_flags & bitvalue) != 0;
    }
    
    /**
     * Gets the integer representation of the current flags.  This is suitable for persisting the
     * current flags.
     * 
     * @return int representation of the current flags.
     */
    public int getFlags(){
        // The raw value includes bits that have no accessor here, so it can be persisted
        // unchanged.
        return m_flags;
    }
    
    /**
     * Checks to see if the parameter is a ad hoc parameter.
     * This parameter can be merged with other parameters as an ad hoc.
     * @return true if ad-Hoc false if some other type.
     */
    public boolean isAdHocParameter(){
        // This is true when either ad hoc bit (8 or 0x10) is set.
        return isAdHocTrueParameter() || isAdHocFalseParameter();
    }
    
    /**
     * Checks to see if the parameter is a ad-hoc parameter.
     * This parameter can be merged with other parameters as an ad-hoc.
     * Only true values of the ad-hoc will get used in building the query. 
     * @return true if ad-Hoc false if some other type.
     */
    public boolean isAdHocTrueParameter(){
        return (m_flags & 8) != 0;
    }

    /**
     * Checks to see if the parameter is a ad-hoc parameter.
     * This parameter can be merged with other parameters as an ad-hoc.
     * Only false values of the ad-hoc will get used in building the filter. 
     * @return true if ad-Hoc false if some other type.
     */
    public boolean isAdHocFalseParameter(){
        return (m_flags & 0x10) != 0;
    }
    
    /**
     * Checks is the parameter is nullable.
     * @return true is the parameter is nullable.
     */
    public boolean isNullable(){
        return (m_flags & 0x40) != 0;
    }
    
    /**
     * Checks is the parameter is hidden.
     * @return true is the parameter is hidden.
     */
    public boolean isHidden(){
        // Tests the same bit as isHiddenParameter.
        return (m_flags & 0x80) != 0;
    }
    
    /**
     * Checks is the parameter is an output parameter.
     * @return true is the parameter is an output parameter.
     */
    public boolean isOutputParameter(){
        return (m_flags & 2) != 0;
    }

    /**
     * Checks is the parameter is am input parameter.
     * @return true is the parameter is am input parameter.
     */
    public boolean isInputParameter(){
        return (m_flags & 1) != 0;
    }

    /**
     * Checks is the parameter is an named parameter type (param name).
     * @return true is the parameter is a named parameter.
     */
    public boolean isNamedParameter(){
        return (m_flags & 4) != 0;
    }
    
    /**
     * Checks is the parameter is a (?, ?) type of parameter.
     * @return true is the parameter is a (?,?) type of parameter.
     */
    public boolean is9xParameter(){
        return (m_flags & 0x20) != 0;
    }
    
    /**
     * Checks is the parameter is a literal parameter.
     * This are not modifiable (included) in the reports parameter list, 
     * simple substutions inof the SQL statement.
     * @return true is the parameter is a literal parameter.
     */
    public boolean isLiteralParameter(){
        return isTrue(256);
    }

    /**
     * Sets if the parameter is a literal type During the run of the query all occurances of the
     * parameter with the name specified will be replaced with the value in the parameter's 
     * underlying QueryValue.
     * @param literal sets if the param is a literal.
     * @return a new instance of ParameterFlags.
     */
    public ParameterFlags setLiteralParameter(boolean literal){
        return setFlag(256, literal);
    }

    /**
     * Checks is the parameter is a return parameter. This parameter are the return value
     * of the execution of a stored procedure. When filling in a these parameters 
     * you'll get record.
     * @return true is the parameter is a return parameter.
     */
    public boolean isReturnParameter(){
        return isTrue(512);
    }
    
    /**
     * Sets if the parameter is a return type.
     * @param rf true is the parameter is to be considerred a return parameter.
     * @return a new instance of ParameterFlags.
     */
    public ParameterFlags setReturnParameter(boolean rf){
        return setFlag(512, rf);
    }

    /**
     * Checks is the parameter is hidden.
     * @return true is the parameter is hidden.
     */
    public boolean isHiddenParameter(){
        return isTrue(128);
    }

    /**
     * Checks is the parameter is a required parameter: an input parameter that
     * is neither nullable nor ad hoc.
     * @return true if the parameter is required.
     */
    public boolean isRequired(){
        // For example, 0x01 is required, 0x41 is not (nullable), and 0x09 is not (ad hoc).
        return isInputParameter() && !isNullable() && !isAdHocParameter(); 
    }

    /* (non-Javadoc)
     * @see com.f1j.util.Obj#newInstance(com.f1j.util.CopyInfo)
     */
    public Mutable newInstance(CopyInfo info) {
        return new ParameterFlags(this, info);
    }

    /* (non-Javadoc)
     * @see com.f1j.util.Obj#copy(com.f1j.util.Const, com.f1j.util.CopyInfo)
     */
    public void copy(Const obj, CopyInfo info) {
        super.copy(obj, info);
    }

    
}
