/*
 * Copies the objects of a loaded cart to a named target connection without a UI. getConfig loads
 * the copy config, requires its DbCartConfig value to be "copy_tool", reads the drop and truncate
 * flags and the target connection name, and rejects a blank or unregistered connection. validate
 * reconciles the cart and refuses data file rows, then doCommand passes the flags, target and the
 * inherited _extractObjects list to DbCartCopy. Both validate and doCommand work on that shared
 * list, so it must already hold the cart (getCart loads it), or they see no rows.
 */
package oracle.dbtools.dbcart.headless;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.dbcart.DbCartAddinArb;
import oracle.dbtools.dbcart.config.DbCartUserCopyConfig;
import oracle.dbtools.raptor.databasecopy.DbCartCopy;
import oracle.dbtools.raptor.headless.HeadlessCore;
import oracle.dbtools.raptor.headless.InvalidCommandArgumentException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

/**
 * Copies the cart contents to a target connection
 * 
 */
public class DbCartCopyCommand extends DbCartCommand {

	/**
	 * Comes from DDL_DROP and drives both isReplaceDest and its inverse isNotReplaceDest in
	 * doCommand.
	 */
	private boolean _doReplaceDest;
	private boolean _truncData;
	private String _targetConnName;
	private char[] _connPwd;

	public DbCartCopyCommand(HeadlessCore headless) {
		super(DbCartCommand.Type.COPY, headless);
	}

	@Override
	public String getHelpKey() {
		return "HELP_STRING_CART_COPY";
	}
	
	@Override
	public void getConfig() throws InvalidCommandArgumentException {
		try {
			// init
			URL configImport = new File(super.getConfigXML()).toURI().toURL();
			this._config = new DbCartUserCopyConfig(DbCartUserCopyConfig.importFrom(configImport));

			// validate
			validateConfig(configImport, "copy_tool");

			// parms
			Boolean b = this._config.getBoolean("DDL_DROP");
			// getBoolean yields null when the key is absent, so a missing DDL_DROP or
			// DATA_TRUNCATE means false: keep target objects and do not truncate.
			this._doReplaceDest = b != null ? b.booleanValue() : false;
			b = this._config.getBoolean("DATA_TRUNCATE");
			this._truncData = b != null ? b.booleanValue() : false;
			this._targetConnName = this._config.getString("CONN_NAME");

			// target connection
			if ((this._targetConnName == null) || (this._targetConnName.length() == 0)) {
				throw new InvalidCommandArgumentException(DbCartAddinArb.getString("XML_CONN_ERROR_MESSAGE4"));
			}
			// The name must be registered in Connections; an unknown name fails here, before any
			// copy starts.
			if (Connections.getInstance().getConnection(this._targetConnName) == null) {
				throw new InvalidCommandArgumentException(DbCartAddinArb.format("XML_CONN_ERROR_MESSAGE3", this._targetConnName));
			}
		} catch (IOException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			throw new InvalidCommandArgumentException(DbCartAddinArb.format("UNABLE_TO_OPEN_FILE", super.getConfigXML())); 
		} catch (DBException e) {
			// A DBException from the connection lookup gets the same message as a blank connection
			// name.
			throw new InvalidCommandArgumentException(DbCartAddinArb.getString("XML_CONN_ERROR_MESSAGE4"));
		}
	}

	@Override
	public void validate() throws InvalidCommandArgumentException {
		// Besides reconciling existence, validateCart narrows _extractObjects with its list
		// filters, so the data file check and doCommand see only the filtered rows.
		super.validateCart();
		if (isAnyDataFileRows()){
			throw new InvalidCommandArgumentException(DbCartHeadlessResources.getString("NO_DATA_FILES"));
		}
	}
	
	@Override
	public Object doCommand() {
		DbCartCopy cartCopy = new DbCartCopy();
		cartCopy.isCopyDDL(isAnyDDLRows());
		cartCopy.isCopyData(isAnyDataRows());
		// Both flags come from one field, so they are always opposites.
		cartCopy.isNotReplaceDest(!_doReplaceDest);
		cartCopy.isReplaceDest(_doReplaceDest);
		cartCopy.isTruncateData(_truncData);
		cartCopy.setTargetConnection(_targetConnName);
		cartCopy.setExtractObjectList(_extractObjects);
		// Any non-empty log setting turns the logger on, whether it is "stderr" or a file path.
		cartCopy.isUseLogger(getLogFile() != null && getLogFile().length() > 0); // "stderr" v's ".logfile" 
		cartCopy.setDbCartCopyHeadless();
		// Results go through DbCartCopy; this command always returns null.
		return null;
	}

}
