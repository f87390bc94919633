/*
 * Holds a constructor that takes a resource handler and keeps nothing from it.
 */
package oracle.dbtools.rest.editor;

import oracle.dbtools.rest.model.RestResourceHandler;

public class RestTestHandlerDialog {

    public RestTestHandlerDialog(RestResourceHandler rh){
    }
    
}
