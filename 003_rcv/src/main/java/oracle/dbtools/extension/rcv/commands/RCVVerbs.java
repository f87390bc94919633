/*
 * Names the first word of each command, directly under the RCV root.
 */
package oracle.dbtools.extension.rcv.commands;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

public enum RCVVerbs implements Id {
    ADD, BACKUP, CONFIGURE, DISABLE, ENABLE, FETCH, INIT, REMOVE, RUN, SHOW, UPDATE;
}
