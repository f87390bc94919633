/**
 * Declares the {@code oracle.dbtools.extension.diff} module.
 *
 * <p>Open module so that implementation packages are accessible at runtime.
 *
 * <p>The {@code oracle.dbtools.extension.diff.DiffCommand} class implements
 * {@link oracle.dbtools.extension.SQLCLService} and is exposed as the extension provider.
 */
@SuppressWarnings("module")
open module oracle.dbtools.extension.diff {
    requires emapi;
    requires oracle.dbtools.extension.data;
    requires oracle.dbtools.extension.project;
    requires org.eclipse.jgit;
    requires oracle.dbtools.sqlcl;
    requires oracle.dbtools.common;
    requires oracle.dbtools.common.core;
    requires java.sql;
    requires com.oracle.database.jdbc;

    provides oracle.dbtools.extension.SQLCLService
        with oracle.dbtools.extension.diff.DiffCommand;
}
