/*
 * Holds configuration key names for the command file, log directory, logging switch and related
 * settings.
 */
package oracle.dbtools.os;

public interface OSConstants {
    String OS_CMD_FILE="os.cmds";
    String OS_LOG_LOC="os.logs";
    String OS_LOG="os.logging";
    String CLI_PATH="cli.properties";
    String OS_PROTECTED="os.protected";
}
