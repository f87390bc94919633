package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;

/**
 * The source of a database object that can be run (a PL/SQL unit): the runner starts its runs
 * through the starter factory registered for this type.
 */
public class RunnableSourceNode extends DatabaseSourceNode {
    public RunnableSourceNode() {
    }

    public RunnableSourceNode(URL url) {
        super(url);
    }
}
