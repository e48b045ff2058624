/*
 * Splits a string on one delimiter character and yields the substrings between delimiters in
 * order. advance() finds the end of the next token in advance, so hasMoreElements() only reads a
 * flag. For example, "a,,b" with ',' yields "a", "", "b"; "a," yields only "a"; an empty string
 * yields nothing.
 */
package app.util;

import java.util.Enumeration;

public class TokenEnumeration implements Enumeration 
{
    String s;
    char c;
    boolean hasToken;
    int end = 0;
    int start = 0;
    
    public TokenEnumeration(String s, char c) 
    {
        this.s = s; this.c = c;
        // Finds the first token now, so hasMoreElements() is correct before any nextElement()
        // call.
        advance();
    }
    
    private void advance() 
    {
            int i = start;
            int l = s.length();
            if (i >= l)
                    hasToken = false;
            else {
                 while (i<l) {
                        if (c == s.charAt(i++)) {
                                // end is the delimiter index, so substring(start, end) excludes
                                // the delimiter and start moves past it.
                                end = i-1;
                                hasToken = true;
                                return;
                        }
                 }
                 end = l;
                 hasToken = true;
            }
    }

    public boolean hasMoreElements() {
            return hasToken;
    }

    public Object nextElement() {
            // Returns null when no token is left, instead of throwing NoSuchElementException.
            if (hasToken) {
                    String str = s.substring(start, end);
                    start = end+1;
                    advance();
                    return str;
            }
            else
                    return null;
    }
    
    public String nextToken() {
            return (String)nextElement();
    }
}
