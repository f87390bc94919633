package oracle.dbtools.migration.command_line;

/** A command of the migration command line. */
public interface MigrationCmdInterface {
    void execute() throws CMDLineError;
}
