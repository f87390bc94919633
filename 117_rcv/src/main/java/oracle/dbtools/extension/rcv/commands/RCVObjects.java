/*
 * Lists the object ids that RCVGrammar places under each verb. The verb and object together pick a
 * node's options and help entry.
 */
package oracle.dbtools.extension.rcv.commands;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

/**
 * RCV command objects enumeration.
 */
public enum RCVObjects implements Id {
  AUTHENTICATION,
  BACKUP,
  BACKUP_CONFIG,
  CACHE,
  CHECKS,
  DATABASE,
  LOG,
  PROTECTED_DATABASE,
  PROTECTION_POLICY,
  REALTIME_REDO,
  RECOVERY_SERVICE_SUBNET,
  RESTORE_RANGE,
  RMAN,
  RMAN_ENV,
  SCHEDULE,
  SYSBACKUP_USER,
  TASK,
  ZRCV_CONFIG;
}
