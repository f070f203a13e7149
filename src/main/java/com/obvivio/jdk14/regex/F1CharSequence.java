/*
 * Defines a minimal character-sequence contract with length, indexed access, sub-ranges and string
 * conversion, plus a nested adapter that answers each call from a wrapped String.
 */
package com.obvivio.jdk14.regex;

public interface F1CharSequence
{

    public int length();
    public char charAt(int index);
    public F1CharSequence subSequence(int start, int end);
    public String toString();
    
    public static class StringWrapper implements F1CharSequence
    {
        StringWrapper(String strSource)
        {
            m_string = strSource;
        }
        
        public int length()
        {
            return m_string.length();
        }

        public char charAt(int index)
        {
            return m_string.charAt(index);
        }

        public F1CharSequence subSequence(int start, int end)
        {
            // The bounds follow String.substring, so end is exclusive: on "abcd", subSequence(1,
            // 3) wraps "bc", and a bad range throws IndexOutOfBoundsException.
            String strReturn = m_string.substring(start, end);
            return new StringWrapper(strReturn);
        }

        public String toString()
        {
            return m_string;
        }
        
        private final String m_string;
    }

}
