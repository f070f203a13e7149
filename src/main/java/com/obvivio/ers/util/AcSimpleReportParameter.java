/*
 * Holds one report parameter of a single type and writes it as a Simple XML element. The
 * convenience constructors turn a Java value into a boxed object and a type code and delegate to
 * the main constructor, which also uses that value as the actual value and creates the parameter's
 * selection list. Echo and alias may be set after construction; toXml then emits the attributes,
 * the default and actual values and the selection list, using formatValue to render values by
 * type.
 */
package com.obvivio.ers.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class AcSimpleReportParameter{
        protected final String m_strName;
        protected final Object m_defaultValue;
        /**
         * Always the same object as m_defaultValue, since both are final and set from one
         * argument.
         */
        protected final Object m_value;
        protected final boolean m_bRequired;
        protected final boolean m_bHidden;
        protected final int m_nType;
        /**
         * Created with this parameter as its owner; its XML is nested inside this parameter's
         * Simple element.
         */
        protected final AcReportParameterSelectionList m_valueList;
        /**
         * Read only for TYPE_DATE; true adds the time of day to the formatted value.
         */
        protected boolean m_bShowTime=true;
        protected boolean m_bEchoValue=true;
        /**
         * Written as an Alias attribute only when it is neither null nor empty.
         */
        protected String m_strAlias=null;
        
        /**
         * The value object must match kType: formatValue casts to Date for TYPE_DATE and to
         * Boolean for TYPE_BOOLEAN, so a mismatched object throws ClassCastException when the XML
         * is written.
         */
        AcSimpleReportParameter(String strName, Object defaultValueObject, int kType, boolean bRequired, boolean bHidden){
                m_strName = strName;
                m_bRequired = bRequired;
                m_bHidden = bHidden;
                m_nType = kType;
                m_defaultValue = defaultValueObject;
                m_value = m_defaultValue;
                m_valueList = new AcReportParameterSelectionList(this);
        }
        
        /**
         * bCurrencyType picks TYPE_CURRENCY over TYPE_DOUBLE; both store a Double and both render
         * through toString, so only the Type attribute differs.
         */
        AcSimpleReportParameter(String strName, double value, boolean bRequired, boolean bHidden, boolean bCurrencyType){
                this( strName, new Double( value ), bCurrencyType ? TYPE_CURRENCY : TYPE_DOUBLE, bRequired, bHidden );
        }       

        AcSimpleReportParameter(String strName, String value, boolean bRequired, boolean bHidden){
                this( strName, value, TYPE_STRING, bRequired, bHidden );
        }

        AcSimpleReportParameter(String strName, int nValue, boolean bRequired, boolean bHidden){
                this( strName, new Integer(nValue), TYPE_INT, bRequired, bHidden );
        }        

        AcSimpleReportParameter(String strName, boolean bValue, boolean bRequired, boolean bHidden){
                this( strName, bValue ? Boolean.TRUE : Boolean.FALSE, TYPE_BOOLEAN, bRequired, bHidden );
        }               
        
        /**
         * A null date is accepted; it yields no DefaultValue element and an empty ActualValue.
         */
        AcSimpleReportParameter(String strName, Date dateValue, boolean bRequired, boolean bHidden, boolean bShowTime){
                this( strName, dateValue, TYPE_DATE, bRequired, bHidden );
                m_bShowTime = bShowTime;
        }
        
        /**
         * Passing false makes toXml add EchoValue="false"; true, the initial value, writes
         * nothing.
         */
        public void setEchoValue( boolean bValue ){
                m_bEchoValue = bValue;
        }
        
        public void setAlias( String strAlias ){
                m_strAlias = strAlias;
        }        
        
        public AcReportParameterSelectionList getSelectionList(){
                return m_valueList;
        }


        /**
         * Type checking routines.           
         *
         */
        boolean isInteger(){
                return m_nType == TYPE_INT;
        }

        boolean isDouble(){
                return m_nType == TYPE_DOUBLE;
        }

        boolean isCurrency(){
                return m_nType == TYPE_CURRENCY;
        }

        boolean isDate(){
                return m_nType == TYPE_DATE;
        }

        boolean isBoolean(){
                return m_nType == TYPE_BOOLEAN;
        }

        boolean isString(){
                return m_nType == TYPE_STRING;
        }


        /**
         * Attributes are written only when they differ from their defaults, so an optional,
         * visible, echoed String parameter without alias carries just Name.
         */
        void toXml(DocumentFragment frag){
                Document doc;
                Element el_param_simple;
                Element el_param_default;
                doc = frag.getOwnerDocument();
                
                el_param_simple = doc.createElement("Simple");
                frag.appendChild(el_param_simple);

                el_param_simple.setAttribute("Name", m_strName);
                if ( m_strAlias != null && m_strAlias.length() > 0 ) {
                        el_param_simple.setAttribute("Alias", m_strAlias);
                }
                if (m_bRequired){
                        el_param_simple.setAttribute("Required", "true");
                }

                if(m_bHidden){
                        el_param_simple.setAttribute("Hidden", "true");
                }
                
                if ( !m_bEchoValue ) {
                        el_param_simple.setAttribute("EchoValue", "false");
                }

                // String is the implied type, so its Type attribute is left out.
                if ( m_nType != TYPE_STRING ) {
                        el_param_simple.setAttribute("Type", getTypeName() );
                }
                
                // Default value
                if ( m_defaultValue != null ) {
                        el_param_default = doc.createElement("DefaultValue");
                        el_param_default.appendChild(doc.createTextNode(formatValue(m_defaultValue)));
                        el_param_simple.appendChild(el_param_default);
                }

                // Actual Value
                el_param_default = doc.createElement("ActualValue");
                // ActualValue is written even when the value is null, as an empty text node,
                // whereas DefaultValue above is skipped for null.
                el_param_default.appendChild(doc.createTextNode(formatValue(m_value)));
                el_param_simple.appendChild(el_param_default);

                // Reassigning frag only switches to a new fragment for the selection list; the
                // caller's fragment already holds the Simple element.
                frag= doc.createDocumentFragment();
                m_valueList.toXml(frag);
                el_param_simple.appendChild(frag);
        }

        /**
         * Starts from toString, which serves integers, doubles, currency and strings, then
         * overrides it for dates and booleans; a null value gives an empty string.
         */
        String formatValue(Object value){
                String strValue = "";
                if ( value == null ){
                        return strValue;
                }               
                strValue = value.toString();
                switch( m_nType ){
                        case TYPE_DATE:
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                Date dateValue = (Date)value;
                                strValue = formatter.format(dateValue);
                                // With m_bShowTime the result takes the form yyyy-MM-ddTHH:mm:ss,
                                // without it just yyyy-MM-dd, both in the default time zone that
                                // SimpleDateFormat uses.
                                if ( m_bShowTime ) {
                                        formatter = new SimpleDateFormat("HH:mm:ss");
                                        strValue += "T" + formatter.format(dateValue);
                                }
                                break;
                        // Booleans are written as 1 or 0 rather than true or false.
                        case TYPE_BOOLEAN:
                                Boolean boolValue = (Boolean)value;
                                strValue = boolValue.booleanValue() ? "1" : "0";
                }
                return strValue;
        }

        /**
         * Any code not listed, including TYPE_STRING, falls back to String.
         */
        private String getTypeName(){
                String strTypeName = "String";
                switch (m_nType){
                case TYPE_INT:
                        strTypeName = "Integer";
                        break;

                case TYPE_DOUBLE:
                        strTypeName = "Double";
                        break;
                case TYPE_CURRENCY:
                        strTypeName = "Currency";
                        break;
                case TYPE_DATE:
                        strTypeName = "Date";
                        break;
                case TYPE_BOOLEAN:
                        strTypeName = "Boolean";
                        break;
                }
                return strTypeName;
        }
        

        /*
         * Constants for parameter types.
         */
        public static final int TYPE_DOUBLE = 1;
        /**
         * These codes run 1 to 6 and are numbered apart from the k codes in AcReportParameter_8:
         * TYPE_DOUBLE is 1 here while kDouble is 2 there, so a code cannot be passed from one set
         * to the other unconverted.
         */
        public static final int TYPE_STRING = 2;
        public static final int TYPE_CURRENCY = 3;
        public static final int TYPE_DATE = 4;
        public static final int TYPE_BOOLEAN = 5;
        public static final int TYPE_INT = 6;
}
