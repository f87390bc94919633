/*
 * Static helpers for the migration workbench. One group resolves connections, plugins and
 * check-constraint text from IDE selections and repository metadata, walking schema to catalog to
 * connection through the persistence manager. Another packs migration object filters into Oracle
 * MIGR_FILTER structs inside a MIGR_FILTER_SET array, and one sends the long-identifier preference
 * to a target database. The Oracle DATE formatter is cached in a static field after its first
 * successful lookup and stays there until resetDateFormatter clears it.
 */
package oracle.dbtools.migration.core.util;

import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.ClobHelper;
import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdConstraintDetail;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.DataTypeSpecification;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.net.MigrationURLFormatHelper;
import oracle.dbtools.migration.workbench.core.navigator.nodes.CatalogFolderNode;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.raptor.navigator.impl.DatabaseElement;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OracleNLSProvider;
import oracle.dbtools.raptor.report.navigatorV2.ReportXMLUtil;
import oracle.dbtools.raptor.report.navigatorV2.RootNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.config.Preferences;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.Element;
import oracle.ide.model.UpdateMessage;
import oracle.jdbc.OracleCallableStatement;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

/**
 * Abstract with only a private constructor, so it is never instantiated and every member is used
 * statically.
 */
public abstract class MigrationUtils {

	// private constructor to prevent instantiation
	private MigrationUtils() {

	}

    /**
     * Strips one quote character from each end, but only when the value both starts and ends with
     * it; otherwise the value is returned unchanged. A lone "'" passes both checks but is shorter
     * than two characters, so it becomes "". A null value throws NullPointerException.
     */
    private static String removeQuotes(String value, char quote) {
        String quoteString = ""+quote;
        if(value.startsWith(quoteString) && value.endsWith(quoteString)){
            return (value.length() < 2 ? "" : value.substring(1, value.length() -1));
        }
        return value;
    }

	/**
	 * Example: "'abc'" gives "abc", while "'abc" is returned as it is.
	 */
	public static String removeSingleQuotes(String value) {
        return removeQuotes(value, '\'');
    }

    /**
     * Shared formatter cache; null means no format has been loaded yet or the last lookup failed.
     */
    private static Format s_oraDATEFormat = null;

    /**
     * The text follows the repository connection's Oracle DATE format when one could be loaded,
     * and the JVM default otherwise.
     */
    public static String formatNLSDate(Date date)
    {
      return getDateFormat().format(date);
    }

    /**
     * Returns the cached formatter if there is one. Otherwise, when a persistence manager exists,
     * it asks the NLS provider for that connection's Oracle DATE format; the cast assumes an
     * OracleNLSProvider. A ParseException leaves the cache null.
     */
    private static Format getDateFormat() {
        if (s_oraDATEFormat != null) {
            return s_oraDATEFormat;        
        }
       PersistenceManager pm = MigrationAddin.getPersistenceManager();
       
       if (pm != null) {
           Connection con = pm.getConn();
           try {
               s_oraDATEFormat= ((OracleNLSProvider)NLSProvider.getProvider(con)).getOraDATEFormat();
           } catch (ParseException e) {
               s_oraDATEFormat=null;
           }
       }
       // The DateFormat.getInstance fallback is not stored, so the next call tries the connection
       // lookup again.
       return (s_oraDATEFormat == null? DateFormat.getInstance():s_oraDATEFormat);
    }
    /**
     * The next formatNLSDate call then reads the format from the current connection again.
     */
    public static void resetDateFormatter() {
        s_oraDATEFormat=null;
    }
    
    /**
     * Parses report definition XML from the URL into the report navigator's root node, loading
     * classes through the root node's class loader. It then fires a structure-changed update so
     * that listeners see the new reports.
     */
    public static void addReports(URL reportsURL) {
        ReportXMLUtil rxu = new ReportXMLUtil();
        InputStream is = null;
        try {
            RootNode rn = RootNode.getInstance();
            is = reportsURL.openStream();
            rxu.parseXML((DefaultContainer)rn, new InputStreamReader(is), true, RootNode.class.getClassLoader());
            UpdateMessage.fireStructureChanged(rn);
        } catch (IOException e) {
            // I/O failures are only logged, with the top stack frame as the message; nothing is
            // rethrown.
            Logger lg = Logger.getLogger(MigrationUtils.class.getName());
            lg.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }
    
    public static DataTypeSpecification getDataTypeSpecifcation(MdColumn mdc) {
        return new DataTypeSpecification(
                mdc.getColumnType(), 
                mdc.getPrecision(), 
                mdc.getScale());
    }
    
    /**
     * Given a MdConstraint in the CheckConstraint category, find the constraint 
     * condition.
     * @param constraint A check constraint
     * @return the check condition,
     * @throws PersistenceException 
     */
    public static String findCheckConstraintCondition(MdConstraint constraint, PersistenceManager pm) 
    throws PersistenceException {
        ClobHelper ch = constraint.getConstraintText();
        CloseableIterator<MdConstraintDetail> i = null;
        String result = null;
        try {
            result=ConvertUtils.getClobAsString(ch);
            // The constraint's own text wins. Only when that text is null or blank is the first
            // constraint-detail row used, and any later rows are ignored.
            if (result==null || result.trim().length()==0) {
                i=PersistenceUtility.getInstance(pm).getConstraintDetails(constraint.getKey());
                if (i.hasNext()) {
                    MdConstraintDetail cd = i.next();
                    ch=cd.getConstraintText();
                    result=ConvertUtils.getClobAsString(ch);    
                }
            }
            return result;    
        }
        catch (IOException e) {
        }
        finally  {
            // The iterator is opened only on the fallback path, so it may be null here. Closing it
            // in finally also covers the IOException path.
            if (i != null) {
                i.close();    
            }
        } 
       // Reached only when reading a CLOB throws IOException; that exception is swallowed and
       // reported as a null condition.
       return null;
    }
    
    /**
     * Builds one MIGR_FILTER object with attributes in a fixed order: filter type, object type, id
     * list, name list, where clause. Only the slot that matches the filter type is filled. For
     * example, a where-clause filter becomes [type, objectType, null, null, clause]. This order
     * must match the database type's attribute order.
     */
    private static STRUCT MigrationObjectFilterAsSTRUCT(MigrationObjectFilter mof, Connection conn) throws SQLException {
        Object[] objectTypeAttributes = new Object[] { 
                mof.getFilterType(),
                mof.getObjectType(),
                null,
                null,
                null };
        if (mof.getFilterType() == MigrationObjectFilter.FILTERTYPE_NAMELIST) {
            objectTypeAttributes[3] = mof.getObjectNames();
        } else if (mof.getFilterType() == MigrationObjectFilter.FILTERTYPE_WHERECLAUSE) {
            objectTypeAttributes[4] = mof.getWhereClause();
        } else if (mof.getFilterType() == MigrationObjectFilter.FILTERTYPE_OBJECTIDLIST) {
            // Object-id filters send only the numeric ids, unwrapped from each DBObjectId into a
            // Long array of the same length.
            DBObjectId[] ids = mof.getObjectIds();
            Long[] lids = new Long[ids.length];
            for (int i=0; i<ids.length; i++) {
                lids[i] = ids[i].getId();
            }
            objectTypeAttributes[2] = lids;
        }
        // The descriptor is created from conn by type name, so the MIGR_FILTER type must be
        // visible to that connection.
        StructDescriptor mofDescr = StructDescriptor.createDescriptor("MIGR_FILTER", conn);
        STRUCT s = new STRUCT(mofDescr, conn, objectTypeAttributes);
        return s;
    }
    
    /**
     * A null filter list maps to a null ARRAY, and an empty list gives an empty collection. Each
     * filter becomes a struct in the same order, and all of them are wrapped in a MIGR_FILTER_SET
     * built on the same connection.
     */
    public static ARRAY migrationFilterListAsARRAY(MigrationObjectFilterList mofl, Connection conn) throws SQLException {
        if (mofl==null) {
            return null;
        }
        MigrationObjectFilter[] mofs = mofl.getFilters();
        Object[] structs = new Object[mofs.length]; 
        for (int i=0; i<mofs.length; i++) {
            structs[i] = MigrationObjectFilterAsSTRUCT(mofs[i], conn);
        }
        ArrayDescriptor migrFilterList = ArrayDescriptor.createDescriptor("MIGR_FILTER_SET", conn);
        ARRAY result = new ARRAY(migrFilterList, conn, structs);
        return result;
        
    }
    
    /**
     * Uppercases the first non-whitespace character after any whitespace and lowercases all other
     * characters; null and empty strings come back unchanged. Example: "hELLO  wORLD" gives "Hello
     * World", and "3RD" gives "3rd" because the digit takes the capital position.
     */
    public static String initCap(String x) {
        if (x==null || x.length()==0) {
            return x;
        }
        boolean wsPrecedes = true;
        char[] chars = x.toCharArray();
        for (int i=0; i<chars.length; i++) {
            if (chars[i]==' ' || Character.isWhitespace(chars[i])) {
                wsPrecedes=true;
            } else if (wsPrecedes) {
                chars[i]=Character.toUpperCase(chars[i]);
                wsPrecedes=false;
            } else {
                chars[i]=Character.toLowerCase(chars[i]);
            }
        }
        
        return new String(chars);
    }
    
    /**
     * Throws MigrationPluginException when the connection has no PLUGIN_ID, naming the connection
     * key, or when no plugin is registered under that id. The message is carried in the cause
     * Throwable.
     */
    public static MigrationPlugin getPluginForConnection(MdConnection conn) throws MigrationPluginException {
        String cid = getPluginIdForConnection(conn);
        if (cid==null) {
            throw new MigrationPluginException(
                    new Throwable(MessageFormat.format(
                            Messages.getString("MigrationUtils.3"), //$NON-NLS-1$
                            conn.getKey().toString())));
        }
        MigrationPlugin plugin = MigrationAddin.findPlugin(cid);
        if (plugin==null) {
            throw new MigrationPluginException(new Throwable(cid + Messages.getString("MigrationUtils.4"))); //$NON-NLS-1$
        }
        return plugin;
    }
    
    public static String getPluginIdForConnection(MdConnection conn) {
        String result = conn.getProperty("PLUGIN_ID");
        return result;
    }
    /**
     * Extract an MdConnection from a Context from the object browser.
     * @param c
     * @return MdConnection if found null otherwise.
     */
    public static MdConnection getMdConnection(Context c) {
        // Gathers one connection per selected element, or takes one from the DBObject under
        // ObjectAction.DBOBJECT when nothing is selected, but only the first entry is returned.
        // Entries can be null for elements that are not catalog folders, so a null first entry
        // gives null even if a later element would resolve.
        ArrayList<MdConnection> mdcs = new ArrayList<MdConnection>();
        Element[] eles = c.getSelection();
        if ( eles == null || eles.length == 0 ){     
            DBObject dbo = (DBObject)c.getProperty("ObjectAction.DBOBJECT");           
            if (dbo!=null){
                mdcs.add(getConnforDBObject(dbo));
            }
        }else{
            for (int i=0; i<eles.length; i++) {
                mdcs.add(getConnforElement(eles[i]));
            }    
        }
        
        if (mdcs.size() >0) {
            return mdcs.get(0);
        } else {
            return null;
        }
    }

    /**
     * A migration connection node holds its connection directly. For a database element, the URL
     * encodes a schema id, which is resolved to schema, then catalog, then connection through
     * three repository lookups. Lookup failures are logged and leave the result null, as does any
     * other element type.
     */
    public static MdConnection getConnforDBObject(DBObject dbo) {
        MdConnection conn = null;
        if (dbo.getElement() instanceof MigrationConnectionNode) {
            MigrationConnectionNode n = (MigrationConnectionNode) dbo
                    .getElement();
            conn = n.getMdConnection();
        } else if (dbo.getElement() instanceof DatabaseElement) {
            DatabaseElement dbe = (DatabaseElement) dbo.getElement();
            URL dbURL = dbe.getURL();
            DBObjectId schemaId = MigrationURLFormatHelper.getSchemaId(dbURL);
            MdSchema schema;
            MdCatalog cat;
            try {
                schema = MdSchema.retrieveExistingInstance(
                        MigrationAddin.getPersistenceManager(), schemaId);
                cat = MdCatalog.retrieveExistingInstance(
                        MigrationAddin.getPersistenceManager(), schema
                                .getCatalogId());
                conn = MdConnection.retrieveExistingInstance(
                        MigrationAddin.getPersistenceManager(), cat
                                .getConnectionId());
            } catch (PersistenceException e) {
                Logger lg = Logger.getLogger(MigrationUtils.class.getName());
                lg.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } catch (NoSuchObjectException e) {
                Logger lg = Logger.getLogger(MigrationUtils.class.getName());
                lg.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
        }
        return conn;
    }

    public static MdConnection getConnforElement(Element ele) {
        MdConnection mdc = null;
        // Only catalog folder nodes carry a connection; every other element yields null.
        if (ele instanceof CatalogFolderNode) {
            CatalogFolderNode cfn = (CatalogFolderNode) ele;
            mdc = cfn.getMdConnection();
        }
        return mdc;
    }
    
    /**
     * True only when the flag is exactly "Y"; a null catalog, a null flag, "y" or any other value
     * gives false.
     */
    public static boolean catalogIsDummy(MdCatalog mdcat) {
    	if (mdcat == null) {
    		return false;
    	}
    	
    	String c = mdcat.getDummyFlag();
    	
    	if (c == null) {
    		return false;
    	}
    	
    	if (c.equals("Y")) {
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Case-insensitive mapping: procedures and functions share MD_STORED_PROGRAMS, views and
     * triggers each get their own group, and any other type gives null. A null argument throws
     * NullPointerException.
     */
    public static String mapSDToSDMWType(String srcSDType) {
        
        if(srcSDType.equalsIgnoreCase("MD_PROCEDURE") || srcSDType.equalsIgnoreCase("MD_FUNCTION")) {
            return("MD_STORED_PROGRAMS");
        } else if (srcSDType.equalsIgnoreCase("MD_VIEW")) {
            return("MD_VIEWS");
        } else if (srcSDType.equalsIgnoreCase("MD_TRIGGER")) {
            return("MD_TRIGGERS");
        } else {
            return(null);
        }
        
    }
    
    /**
     * Convert AWT font to a CSS string.
     * <br/>Doesn't do color 
     * @param f
     * @return
     */
    public static String fontToCSSString(Font f) {
        // Example: a bold italic 12-point font of family Serif gives "font: bold italic 12pt
        // Serif". Bold always comes before italic, and the size and family are always present.
        StringBuffer css = new StringBuffer();
        css.append("font:");
        if (f.isBold()) css.append(" bold");
        if (f.isItalic()) css.append(" italic");
        css.append(" "+f.getSize()+"pt");
        css.append(" "+f.getFamily());
        return css.toString();
    }

	/**
	 * Sends the 128-byte identifier preference to the target database as 1 or 0. Failures,
	 * including a missing procedure, are only logged under the given logger name. The statement is
	 * closed even if execute throws.
	 */
	public static void setOracleDatabaseLongIdentifier(Connection targetConn, String logger) {
        try {
        	// A null connection makes the call a no-op, and nothing is logged.
        	if (targetConn != null) {
        		final boolean lid = MigrationConfig.getInstance(Preferences.getPreferences()).isOracle128ByteIdentifier();
				// The cast needs an Oracle JDBC connection. A ClassCastException, like any SQL
				// error, falls to the outer catch and is only logged.
				OracleCallableStatement stmt = (OracleCallableStatement) targetConn.prepareCall(
					"{call MIGRATION_TRANSFORMER.SET_ORACLE_LONG_IDENTIFIER(?)}");
				try {
					stmt.setInt(1, lid?1:0);
					stmt.execute();
				} finally {
					stmt.close();
				}
        	}
        } catch (Exception e) {
        	Logger lg = Logger.getLogger(logger);
            lg.log(Level.WARNING,
                    e.getStackTrace()[0].toString(), e);
        }
	}
	
	/**
	 * Reads the preference on every call, so a changed setting takes effect at once: 128 when long
	 * identifiers are enabled, otherwise 30.
	 */
	public static int getMaxOracleIdentifierLength() {
		final boolean lid = MigrationConfig.getInstance(Preferences.getPreferences()).isOracle128ByteIdentifier();
		return lid?128:30;
	}
}
