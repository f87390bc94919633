/*
 * Mutable record for one verb of a command, filled in through public fields, linked back to its
 * owning OSCommand and carrying its parameters in list order.
 */
package oracle.dbtools.os.model;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.os.Types;
import oracle.dbtools.os.model.parameters.OSParameter;

public class Verb {

    public Types type;
    public String name;
    public String exec;
    public String stream;
    public String postExec;
    public boolean loggable;
    public OSCommand parent;
    public List<OSParameter> parameters = new ArrayList<>();

    public boolean isLoggable() {
        return loggable;
    }

}
