/*
 * Parses one "key: value" piece of a filter into a trimmed key and a value object. Only a value
 * written as {ObjectId('...')} yields an object, an ObjectId; any other value yields null.
 */
package oracle.dbtools.thirdparty.mongodb.jdbc;

import org.bson.types.ObjectId;

public class Criterion {

    String _criterion = null;

    String key = null;
    Object value = null;

    public Object getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Criterion(String criterion){
        _criterion = criterion;
        // Only the text before the first colon and the text between the first and second colons
        // are used. A piece with no colon makes entry[1] throw ArrayIndexOutOfBoundsException.
        String[] entry = criterion.split(":");
        key = entry[0].trim();
        value = processValue(entry[1]);

    }

    private Object processValue(String s_value) {
        Object retval = null;
        s_value = s_value.trim();
        if (s_value.startsWith("{")){
            s_value = s_value.substring(1, s_value.length() - 1);
            if (s_value.startsWith("ObjectId(")){
                // For {ObjectId('h')} the outer braces are cut first. The slice then starts two
                // past "(" and ends one before the last ")", skipping the quotes so only h reaches
                // ObjectId.
                s_value = s_value.substring(s_value.indexOf("(") + 2, s_value.lastIndexOf(")") - 1);
                retval = new ObjectId(s_value);
            }
        }

        return retval;
    }

}
