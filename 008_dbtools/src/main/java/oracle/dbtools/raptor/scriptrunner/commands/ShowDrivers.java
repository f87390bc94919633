/*
 * Lists each JDBC driver that DriverManager reports, writing one message line per driver with its
 * class name and its major and minor version. The class serves both as a statement handler and as
 * a SHOW option, and handleEvent delegates to handleShow.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.text.MessageFormat;
import java.util.Enumeration;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry;

/**
 * SHOW DRIVERS: the JDBC drivers loaded in the program, with their versions. Registered by the
 * initializer for the DRIVERS statement kind; the SHOW option registers itself when the class is
 * loaded.
 */
public class ShowDrivers extends CommandListener implements IShowCommand {

    private static final String[] DRIVERS = { "DRIVERS", "DRIVER" }; //$NON-NLS-1$ //$NON-NLS-2$

    static {
        // Runs once, when the class is loaded, and adds the class to the SHOW options.
        ShowRegistry.register(ShowDrivers.class);
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        return handleShow(conn, ctx, cmd);
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        Enumeration<Driver> drivers = DriverManager.getDrivers();
        while (drivers.hasMoreElements()) {
            Driver driver = drivers.nextElement();
            // The versions are passed as strings, so MessageFormat inserts them as text instead of
            // formatting them as numbers.
            ctx.write(MessageFormat.format(Messages.getString("ShowDrivers.1"), driver.getClass().getName(), //$NON-NLS-1$
                    Integer.toString(driver.getMajorVersion()), Integer.toString(driver.getMinorVersion())));
        }
        return true;
    }

    @Override
    public String[] getShowAliases() {
        return DRIVERS;
    }

    @Override
    public boolean needsDatabase() {
        // The listing uses only DriverManager and never touches conn or the context's connection.
        return false;
    }

    @Override
    public boolean inShowAll() {
        return false;
    }
}
