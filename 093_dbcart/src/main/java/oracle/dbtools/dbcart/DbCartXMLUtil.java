/*
 * Reads a cart XML document into a list of ExtractObject rows. parseXML parses the stream with a
 * reused DOM parser and hands the document to processNode. processNode descends through the cart,
 * objects and connections wrappers and sends each dbobject and fileobject element to its handler.
 * Those handlers add rows to the shared _model list and attach nested script entries through
 * processScripts. The list keeps growing across calls and is what parseXML returns, and every
 * child loop stops early once _cancel is true.
 */
package oracle.dbtools.dbcart;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.config.IEnvironmentConfig;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.ddl.oracle.OracleApex;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.dbtools.util.Logger;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DbCartXMLUtil {
    /**
     * Rows collected by every add in this class. When a list is passed to the constructor, rows
     * are appended to that same list object, not to a copy.
     */
    protected List<ExtractObject> _model;
    Boolean _import = false;
    private DOMParser _parser;
    /**
     * Checked by each child-walking loop below; once true, the remaining sibling elements are
     * skipped and parseXML returns the rows built so far.
     */
    boolean _cancel = false;

    public DbCartXMLUtil() {
        _model = new ArrayList<ExtractObject>();
    }

    public DbCartXMLUtil(List<ExtractObject> model) {
        _model = model;
    }

    /**
     * Wraps the database object in a new row tagged with its source connection name and appends it
     * to _model; the caller sets the row's flags afterwards.
     */
    protected ExtractObject addRow(DBObject dbObject, String sourceConn) {
        ExtractObject newRow = new ExtractObject(dbObject, null);
        newRow.setSourceConnName(sourceConn);
        _model.add(newRow);
        return newRow;
    }

    /**
     * Maps the fileobject filetype to a row type: "2" gives type 2 and any other number gives type
     * 3, while a non-numeric string throws NumberFormatException. Unlike the int overload, this
     * one also appends the row to _model.
     */
    protected ExtractObject addScriptRow(String subType) {
        int type, itemType ;
        ExtractObject o;
        if (Integer.parseInt(subType)==2) {
            type = 2;
            itemType = 114;
            o = addScriptRow(type, itemType);
        } else {
            type = 3;
            itemType = 115;
            o = addScriptRow(type, itemType);
        }
        _model.add(o);
        return o;
    }

    /**
     * Builds a script row whose URL is the default directory of a TargetFormat(1, 4), turned into
     * a file URL, rather than any URL from the XML, and sets its type. It does not add the row to
     * _model, and any failure is logged and null is returned.
     */
    public ExtractObject addScriptRow(int type, int subType) {
        try {
            String filename = new TargetFormat(1, 4).getDefaultDirectory();
            java.net.URL scriptObjectUrl = new File(filename).toURI().toURL();
            ExtractObject o = new ExtractObject(scriptObjectUrl, null);
            o.setType(type);
            return o;
        } catch (Exception e) {
            Logger.warn(getClass(), e);
        }
        return null;
    }

    /**
     * One parser serves every parse on this instance: it is created on first use and reset before
     * later ones, so parses on the same instance must not overlap.
     */
    private DOMParser getParser() {
        if (_parser == null) {
            _parser = new DOMParser();
        } else {
            _parser.reset();
        }
        return _parser;
    }

    /**
     * Parse or walk failures, including a NumberFormatException from a bad filetype, are logged
     * and not thrown. The returned list then holds the rows added before the failure, plus any
     * rows from earlier calls.
     */
    public List<ExtractObject> parseXML(InputStream inputStream, boolean onlyDbObjects) {
        DOMParser parser = getParser();
        parser.setPreserveWhitespace(false);
        try {
            parser.parse(inputStream);
            XMLDocument xmldoc = parser.getDocument();
            processNode(xmldoc, onlyDbObjects);
        } catch (Exception ex) {
            Logger.warn(getClass(), ex);
        }
        return _model;
    }

    /**
     * Element names are matched ignoring case. Cart, objects and connections act only as
     * containers and are searched recursively, while text nodes and unrecognised elements are
     * skipped.
     */
    private void processNode(Node node, boolean onlyDbObjects) {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength() && !_cancel; i++) {
            if (children.item(i).getNodeName().equalsIgnoreCase("dbobject")) {
                processDbObject(children.item(i), onlyDbObjects);
            } else if (children.item(i).getNodeName().equalsIgnoreCase("fileobject")) {
                processFileObject(children.item(i), onlyDbObjects);
            } else if (children.item(i).getNodeName().equalsIgnoreCase("objects")) {
                processNode(children.item(i), onlyDbObjects);
            } else if (children.item(i).getNodeName().equalsIgnoreCase("connections")) {
                processNode(children.item(i), onlyDbObjects);
            } else if (children.item(i).getNodeName().equalsIgnoreCase("connection")) {
                processConnection(children.item(i), onlyDbObjects);
            } else if (children.item(i).getNodeName().equalsIgnoreCase("cart")) {
                processNode(children.item(i), onlyDbObjects);
            }
        }
    }

    private void processConnection(Node connNode, boolean onlyDbObjects) {
        if (connNode != null) {
            String connName = notNull(XMLHelper.getNodeValue(connNode, "displayname"));
            String realConnName = notNull(XMLHelper.getNodeValue(connNode, "connectionname"));
            String realConnUser = notNull(XMLHelper.getNodeValue(connNode, "connectionuser"));
        }
    }

    /**
     * Missing child fields become "" through notNull. The object's URL is built in two steps,
     * first the connection, schema and type level and then the object name under it, and the
     * result is wrapped in a DBObject.
     */
    public void processDbObject(Node dbObjectNode, boolean onlyDbObjects) {
        if (dbObjectNode != null) {
            // create a DB Object model from the nav URL
            String objectConn = notNull(XMLHelper.getNodeValue(dbObjectNode, "objectconnection"));
            String objectType = notNull(XMLHelper.getNodeValue(dbObjectNode, "objecttype"));
            String objectSchema = notNull(XMLHelper.getNodeValue(dbObjectNode, "objectschema"));
            String objectName = notNull(XMLHelper.getNodeValue(dbObjectNode, "objectname"));
            String appName = notNull(XMLHelper.getNodeValue(dbObjectNode, "applicationname"));
            String wsName = notNull(XMLHelper.getNodeValue(dbObjectNode, "workspacename"));
            String selectedOverride = notNullBoolean(XMLHelper.getNodeValue(dbObjectNode, "include")); 
            String extractMetadata = notNullBoolean(XMLHelper.getNodeValue(dbObjectNode, "meta"));
            String extractData = notNullBoolean(XMLHelper.getNodeValue(dbObjectNode, "data"));
            URL url = DBURLFormatHelper.getURL("sqldev.nav", objectConn, null, objectSchema, objectType);
            URL dbURL = DBURLFormatHelper.getURL(url, objectName);
            DBObject dbObject = new DBObject(dbURL);
            ExtractObject obj = addRow(dbObject, objectConn);
            // The include value drives pre-selection and meta drives metadata extraction, while
            // the single data value drives both the extract-data and selected-data flags.
            obj.isPreSelected(Boolean.valueOf(selectedOverride).booleanValue());
            obj.isExtractMetaData(Boolean.valueOf(extractMetadata).booleanValue());
            obj.isExtractData(Boolean.valueOf(extractData).booleanValue());
            obj.isSelectedData(Boolean.valueOf(extractData).booleanValue());
            obj.isExistsSource(true);
            Map dict = dbObject.getDictionary();
            // For APEX objects only, the dictionary gets the application and workspace names plus
            // the two ids OracleApex.getIds returns for them, the application's first and the
            // workspace's second.
            if (dict != null && dbObject.getObjectType().equals("APEX")) {
                dict.put("APPLICATION_NAME", appName);
                dict.put("WORKSPACE", wsName);
                OracleApex oa = new OracleApex();
                String[] ids = oa.getIds(dbObject, appName, wsName);
                dict.put("APPLICATION_ID", ids[0]);                
                dict.put("WORKSPACE_ID", ids[1]);
            }
            // A missing filter element gives an empty where clause, not null.
            obj.setWhere(notNull(XMLHelper.getNodeValue(dbObjectNode, "filter")));
            // handle the scripts if there are any
            NodeList children = dbObjectNode.getChildNodes();
            for (int i = 0; i < children.getLength() && !_cancel; i++) {
                if (children.item(i).getNodeName().equalsIgnoreCase("scripts")) {
                    processScripts(children.item(i), onlyDbObjects, obj);
                }
            }
        }
    }

    /**
     * Each script child is attached to eo with its decoded file path, encoding, execWhen and
     * includefile flag, and missing text fields become empty strings. A script with no fileurl
     * reaches getDecodedPath as "", whose URL parse fails, so its path stays "".
     */
    public void processScripts(Node scriptsNode, boolean onlyDbObjects, ExtractObject eo) {
    	NodeList children = scriptsNode.getChildNodes();
    	for (int i = 0; i < children.getLength() && !_cancel; i++) {
    		if (children.item(i).getNodeName().equalsIgnoreCase("script")) {
 	            String execWhen = notNull(XMLHelper.getNodeValue(children.item(i), "execWhen"));
 	            String fileUrl = getDecodedPath(notNull(XMLHelper.getNodeValue(children.item(i), "fileurl")));
 	            String selectedOverride = notNullBoolean(XMLHelper.getNodeValue(children.item(i), "includefile"));
	            String encoding = notNull(XMLHelper.getNodeValue(children.item(i), "encoding"));
    			eo.addScript(fileUrl, encoding, execWhen, Boolean.valueOf(selectedOverride).booleanValue());
    		}
    	}
    }

    /**
     * Filetype 4 is a data file handled by processDataFileObject, and other values become script
     * rows. A missing filetype becomes "", Integer.parseInt throws on it, and that ends the whole
     * parse in parseXML's catch.
     */
    public void processFileObject(Node fileObjectNode, boolean onlyDbObjects) {
        if (fileObjectNode != null) {
            String fileType = notNull(XMLHelper.getNodeValue(fileObjectNode, "filetype"));
            if (Integer.parseInt(fileType)==4) {
                processDataFileObject(fileObjectNode, onlyDbObjects);
            } else {
	            URL scriptObjectUrl = null;
	            try {
	                scriptObjectUrl = new URL(notNull(XMLHelper.getNodeValue(fileObjectNode, "fileurl")));
	            } catch (Exception e) {
	                Logger.warn(getClass(), e);
	            }
	            String selectedOverride = notNullBoolean(XMLHelper.getNodeValue(fileObjectNode, "includefile"));
	            // The script row is created even if the fileurl failed to parse. In that case
	            // scriptObjectUrl stays null, and the fallback script below is skipped.
	            ExtractObject eo = addScriptRow(fileType);
	            eo.isSelectedFile(Boolean.valueOf(selectedOverride).booleanValue());
	            eo.isPreSelected(Boolean.valueOf(selectedOverride).booleanValue());
	            NodeList children = fileObjectNode.getChildNodes();
	            for (int i = 0; i < children.getLength() && !_cancel; i++) {
	            	if (children.item(i).getNodeName().equalsIgnoreCase("scripts")) {
	            		processScripts(children.item(i), onlyDbObjects, eo);
	            	}
	            }
	            // Item type 114 goes with filetype 2 and 115 with all other filetypes, the same
	            // split addScriptRow(String) uses.
	            int itemType;
	            if (Integer.parseInt(fileType)==2) {
	                itemType = 114;
	            } else {
	                itemType = 115;
	            }
	            // The fileobject's own fileurl is added as a script, with an empty encoding, only
	            // when the nested scripts supplied none for this item type, so an explicit script
	            // entry takes precedence.
	            if (eo.getScript(itemType) == null && scriptObjectUrl != null) {
		            eo.addScript(scriptObjectUrl.getPath(), "", itemType, Boolean.valueOf(selectedOverride).booleanValue());
	            }
            }
        }
    }

	/**
	 * Builds a data file row straight from the fileurl and uses the stateurl, when present and
	 * non-empty, as its config URL. Either URL that fails to parse is logged and left null, and
	 * the row is still created. Unlike the other fields, objectname is not passed through notNull.
	 */
	public void processDataFileObject(Node fileObjectNode, boolean onlyDbObjects) {
		if (fileObjectNode != null) {
			String fileType = notNull(XMLHelper.getNodeValue(fileObjectNode, "filetype"));
			URL scriptObjectUrl = null;
			try {
				scriptObjectUrl = new URL(notNull(XMLHelper.getNodeValue(fileObjectNode, "fileurl")));
			} catch (Exception e) {
				Logger.warn(getClass(), e);
			}
			URL configObjectUrl = null;
			try {
				String url = XMLHelper.getNodeValue(fileObjectNode, "stateurl");
				if (url != null && !url.isEmpty()) {
					configObjectUrl = new URL(url);
				}
			} catch (Exception e) {
				Logger.warn(getClass(), e);
			}
			String objectName = XMLHelper.getNodeValue(fileObjectNode,
					"objectname");
			String selectedOverride = notNullBoolean(XMLHelper
					.getNodeValue(fileObjectNode, "include"));
			String extractMetadata = notNullBoolean(XMLHelper.getNodeValue(
					fileObjectNode, "meta"));
			String extractData = notNullBoolean(XMLHelper.getNodeValue(
					fileObjectNode, "data"));
			ExtractObject eo = new ExtractObject(scriptObjectUrl, null);
			// The row goes into _model before its fields are set, so the list holds it even if a
			// later setter throws.
			_model.add(eo);
			eo.setConfigUrl(configObjectUrl);
			eo.setTableName(objectName);
			eo.isPreSelected(Boolean.valueOf(selectedOverride).booleanValue());
			eo.isExtractMetaData(Boolean.valueOf(extractMetadata).booleanValue());
			eo.isExtractData(Boolean.valueOf(extractData).booleanValue());
			eo.isSelectedData(Boolean.valueOf(extractData).booleanValue());
			eo.isExistsSource(true);
			NodeList children = fileObjectNode.getChildNodes();
			for (int i = 0; i < children.getLength() && !_cancel; i++) {
				if (children.item(i).getNodeName().equalsIgnoreCase("scripts")) {
					processScripts(children.item(i), onlyDbObjects, eo);
				}
			}
		}
	}
    /**
     * Example: "file:/C:/my%20dir/a.sql" yields the path "/C:/my%20dir/a.sql", which decodes to
     * "/C:/my dir/a.sql" using the charset named by the ENV_ENCODING setting. URLDecoder also
     * turns each + into a space. If the string is not a URL or decoding fails, the warning is
     * logged and the input is returned unchanged.
     */
    public String getDecodedPath(String path) {
    	try {
    		// the URL's path taken before it is decoded: a decoded # or ? in a folder's name cut the path there
    		java.net.URL url = new java.net.URL(path);
    		return URLDecoder.decode(url.getPath(), IEnvironmentConfig.Storage.getInstance().getString(
    				"ENV_ENCODING"));
    	} catch (Exception ex) {
    		Logger.warn(getClass(), ex);
    		return path;
    	}
    }
	
    /**
     * Treats both null and the literal text "null" as absent and returns "" for them; any other
     * string, the empty one included, comes back as is.
     */
    public String notNull(String string) {
        if (string != null && !string.equals("null")) {
            return string;
        }
        return "";
    }
    /**
     * Only null, "null" and the exact lowercase "false" give "false". Everything else, such as
     * "False", "0" or "", gives "true", which the callers then pass to Boolean.valueOf.
     */
    public String notNullBoolean(String string) {
        if (string == null || string.equals("null") || string.equals("false")) {
            return "false";
        }
        return "true";
    }
    public void setImport(Boolean _import) {
        this._import = _import;
    }

}
