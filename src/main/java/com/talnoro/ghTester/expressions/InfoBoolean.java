package com.talnoro.ghTester.expressions;

import java.util.ArrayList;
import java.util.List;

/** 
 * A boolean which can have extra information about what evaluated to its value 
 */

public class InfoBoolean
{
    /** 
     * The boolean result 
     */
    private Boolean m_result;
    
    /** 
     * Any extra information 
     */
    private ArrayList m_info;
    
    /** 
     * Construct an instance with the given result 
     */
    public InfoBoolean(boolean result)
    {
        // The info list always starts empty.
        setResult(result);
        m_info = new ArrayList();
    }
    
    /** 
     * Add extra information to display 
     */
    public void addInfo(String info)
    {
        m_info.add(info);
    }
    
    /** 
     * Return the extra information 
     */
    public List getInfo()
    {
        // Returns the live list, so additions through it appear in getInfoAsString.
        return m_info;
    }
    
    /** 
     * Return the boolean result 
     */
    public Boolean getResult()
    {
        return m_result;
    }
    
    /** 
     * Set the boolean result 
     */
    public void setResult(boolean result)
    {
        m_result = result ? Boolean.TRUE : Boolean.FALSE;
    }
    
    /** 
     * Return the info as a string 
     */
    public String getInfoAsString()
    {
        StringBuffer sb = new StringBuffer();
        for (int i=0; i < m_info.size(); i++)
        {
            // Entries must be Strings or the cast fails. Each entry is followed by a newline, e.g.
            // "a","b" gives "a\nb\n".
            sb.append((String)m_info.get(i));
            sb.append('\n');
        }
        return sb.toString();
    }
    
    /** 
     * @see Object#toString 
     */
    public String toString()
    {
        // e.g. true with info "x" gives "true\nx\n".
        return m_result.toString() + "\n" + getInfoAsString();
    }
}
