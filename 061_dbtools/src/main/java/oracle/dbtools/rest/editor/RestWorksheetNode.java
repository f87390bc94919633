/*
 * Worksheet node over a URL whose short label is the RESTFUL_EDITOR resource string and which
 * always reports itself as not dirty.
 */
package oracle.dbtools.rest.editor;

import java.net.URL;

import oracle.dbtools.rest.RestArb;
import oracle.dbtools.worksheet.extension.WorksheetNode;

public class RestWorksheetNode extends WorksheetNode{
    public RestWorksheetNode(URL url) {
        super(url);
    }

    public String getShortLabel(){
        return RestArb.getString("RESTFUL_EDITOR");
    }
    
    public boolean isDirty(){
        return false;
    }
}
