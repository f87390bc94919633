/*
 * Names the objects a verb acts on; RCVGrammar places them one level below each verb.
 */
package oracle.dbtools.extension.rcv.commands;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

public enum RCVObjects implements Id {
    AUTHENTICATION, BACKUP, BACKUP_CONFIG, CACHE, CHECKS, LOG, PROTECTED_DATABASE, PROTECTION_POLICY, REALTIME_REDO, RECOVERY_SERVICE_SUBNET, TASK, ZRCV_CONFIG;
}
