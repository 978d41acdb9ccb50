package com.uu.json;

/**
 * <pre>
 * The <code>JSONString</code> interface allows a <code>toJSONString()</code>
 * method so that a class can change the behavior of
 * <code>JSONObject.toString()</code>.
 *
 * The <code>JSONString</code> interface requires a <code>toJSONString</code>
 * method, which can represent a class in JSON text. The returned
 * text should be a valid JSON expression.
 *
 */
public interface JSONString {
    /**
     * The <code>toJSONString</code> method allows a class to produce its own JSON
     * text.
     */
    String toJSONString();
}
