/*
 * Builds one JSON text in memory. The JSONWriter base appends to the StringWriter given in the
 * constructor as object, key, value and end calls arrive. toString returns that text only when the
 * writer's mode is 'd', meaning the text is complete. Before that it returns null.
 */
package com.uu.json;

/**
 * <pre>
 * JSONStringer provides a quick and convenient way of producing JSON text.
 * Example: 
 * JSONStringer mJSONStringer  = new JSONStringer();
 *		mJSONStringer.object();
 *		mJSONStringer.key("user").value("example_user");
 *		mJSONStringer.key("list").array().value(1).value(2).value(3).value(4).endArray();
 *		mJSONStringer.endObject();
 *		String json = mJSONStringer.toString();
 *
 */
public class JSONStringer extends JSONWriter {


    /**
     * Make a fresh JSONStringer. It can be used to build one JSON text.
     */
    public JSONStringer() {
        super(new StringWriter());
    }

    /**
     * Return the JSON text. This method is used to obtain the product of
     * the JSONStringer instance. It will return <code>null</code> if the
     * JSON text is not complete.
     * @return The JSON text.
     */
    @Override
    public String toString() {
        return this.mode == 'd' ? this.writer.toString() : null;
    }
}
