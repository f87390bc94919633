/*
 * Packages each cart object's data and control files into a zip output, then hands the zip to a
 * DeployPdbAPI that deploys it to a destination connection and schema. exportDataList walks the
 * extract objects of one list type. For each object it writes a CSV data entry (database-object
 * sources only), a JSON control entry built by getControl with an ImportGenDbmsCloud generator,
 * and the object's script of type 113. start creates the DeployPdbAPI, starts the deploy and
 * records a BUILD operation. Unless the task was cancelled, finish relies on that same instance to
 * restart the deploy, update the operation's metadata and execute the deploy. The zip handler,
 * formatter and current file names are instance fields overwritten for each object, so one
 * object's entries must be finished before the next object begins.
 */
package oracle.dbtools.dbcart;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.writers.ImportGenDbmsCloud;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.deployment.DbmsCloudResources;
import oracle.dbtools.raptor.export.ExportAPI;
import oracle.dbtools.raptor.extract.DeployPdbAPI;
import oracle.dbtools.raptor.extract.ExtractResources;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.extract.models.ExtractScript;
import oracle.dbtools.raptor.format.CSVFormatter;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerRunner;
import oracle.dbtools.raptor.ui.dialogs.MessageDetailsDialog;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.ZipOutputHandler;
import oracle.ide.util.IdeUtil;

/**
 * Builds the deploy files of a database cart and deploys them to a cloud database.
 *
 */
public class DbCartDeployPdbCloud extends ExportAPI {
    /**
     * Load method: automatic.
     */
    public static final int METHOD_AUTO = 0;
    /**
     * Load method: cloud load.
     */
    public static final int METHOD_CLOUD_LOAD = 1;
    /**
     * Load method: insert.
     */
    public static final int METHOD_INSERT = 2;
    public static final int INSERT_LIMIT = 10000;

    private int _loadMethodDeploy;
    /**
     * Passed to startDeploy, and written as targetStorageLocation in each control JSON only when
     * it is non-null.
     */
    private String _cloudLocation; // Target cloud storage location
    /**
     * Used as targetCredential, and as the data file credential for database-object and local-file
     * sources; cloud-file sources carry their own credential instead.
     */
    private String _credential; // cloud credential name
    /**
     * Builds the DeployPdbAPI, the navigator URLs for the viewer and the destination tables, the
     * task connection name and the targetConnection display name.
     */
    private String _destConnName;
    private String _destSchema;
    /**
     * Built in exportDataList from the export's own data format; getControl gives it to
     * database-object sources as their import data format.
     */
    private ImportDataFormat _dboImportDataFormat;

    /**
     * Taken from the gen output stream at the start of exportDataList; every data entry and
     * control entry is opened and closed through it.
     */
    private ZipOutputHandler _zipper;
    private String _cartName;
    /**
     * Set to the data file's name with its extension replaced by ".ctl"; the control JSON is
     * written under this name.
     */
    private String _controlFileName;
    /**
     * Current file name of the gen output stream right after startObject; it becomes dataFileName
     * in the control JSON for database-object sources.
     */
    private String _dataFileName;
    private String _zipFilePath;

    /**
     * A new formatter is created for each object. Its end closes the zip entry only when at least
     * one row was written since start.
     */
    private CSVFormatter _pdbFormatter;
    /**
     * Prefix of the count query in getRelativeSize, to which the qualified, quoted table name and
     * the where clause are appended.
     */
    public static final String countRows1 = "select count(*) from ";
    public static final String countRows2 = " where rownum < INSERT_LIMIT";
    /**
     * Created in start. The cancel and failure hooks check it for null; finish and getControl's
     * callers do not.
     */
    private DeployPdbAPI _deployPdbAPI;

    @Override
    protected boolean isDeployPdbCloud() {
        return true;
    }

    /**
     * Stored as given, without checking it against the METHOD_ constants.
     */
    public void setLoadMethod(int loadMethod) {
        this._loadMethodDeploy = loadMethod;
    }

    public void setCloudLocation(String cloudLocation) {
        this._cloudLocation = cloudLocation;
    }

    public void setCredential(String credential) {
        this._credential = credential;
    }

    public void setDestConn(String destConn) {
        this._destConnName = destConn;
    }

    public void setDestSchemaName(String destSchemaName) {
        this._destSchema = destSchemaName;
    }

    /**
     * start passes this path to startDeploy and uses its bare file name as the name of the BUILD
     * operation.
     */
    public void setZipFilePath(String zipFilePath) {
        this._zipFilePath = zipFilePath;
    }

    /**
     * Appears in the viewer URL, in startDeploy and in getTaskConnectionName; the last calls
     * toString on it, so it must not be null.
     */
    public void setCartName(String cartName) {
        this._cartName = cartName;
    }

    @Override
    protected String getELoggerName() {
        return DbCartAddinArb.getString("DEPLOY_CLOUD_TOOL");
    }


    /**
     * In the IDE, a viewer for the cart's deploy node is opened and set as the monitor; headless
     * runs have no monitor. If startDeploy returns EXIT_SEVERE, the error and the deploy log go to
     * a dialog, or to the export logger when headless, and the deploy is marked failed. If instead
     * the BUILD metadata insert fails, the same report is made and the API's exit code is returned
     * without calling finish. Otherwise the DeployPdbAPI's finish runs and its exit code is
     * returned.
     */
    @Override
    protected ExitCode start() {
        ExitCode rc = ExitCode.EXIT_SUCCESS;
        _deployPdbAPI = new DeployPdbAPI(_destConnName, getELogger());
        // The inner URL addresses the "sd_deploy" node of the destination schema; the outer call
        // adds the cart name beneath it.
        URL viewUrl = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", _destConnName, null, _destSchema, "sd_deploy"), _cartName);
        AsynchronousViewerRunner viewer;
        if (!IdeUtil.isHeadless()) {
            viewer= new AsynchronousViewerRunner(viewUrl, true);
            _deployPdbAPI.setMonitor(viewer);
        }
            
        // The initial EXIT_SUCCESS is always replaced here; the target format supplies the
        // location test information.
        rc = _deployPdbAPI.startDeploy(_cartName, _zipFilePath, _destSchema, _cloudLocation, _credential, getTargetFormat().getLocationTestInfo());

        if (rc != ExitCode.EXIT_SEVERE) {
            // The operation is inserted with the literal 1 and kind "BUILD"; finish later updates
            // that same pair.
            if (!_deployPdbAPI.insertDeployOperationMeta(1, new File(_zipFilePath).getName(), "BUILD")) {
                // The message carries the startDeploy code, which is not severe on this path,
                // while the value returned is the API's current exit code.
                String errMsg = DbmsCloudResources.getString("DBMS_CLOUD_INSTALL_ERROR") + "\n" + rc.getShortMessage() + "\n" + rc.getMessage();
                if (!IdeUtil.isHeadless()) {
                    MessageDetailsDialog messageDetailsDialog = new MessageDetailsDialog();
                    messageDetailsDialog.showErrorDialog(errMsg, _deployPdbAPI.getLogAsText());
                } else {
                    getELogger().logError(errMsg);
                    getELogger().log(_deployPdbAPI.getLogAsText());
                }

                return (_deployPdbAPI.getExitCode());
            }

        } else {
            String errMsg = DbmsCloudResources.getString("DBMS_CLOUD_INSTALL_ERROR") + "\n" + rc.getShortMessage() + "\n" + rc.getMessage();
            if (!IdeUtil.isHeadless()) {
                MessageDetailsDialog messageDetailsDialog = new MessageDetailsDialog();
                messageDetailsDialog.showErrorDialog(errMsg, _deployPdbAPI.getLogAsText());
            } else {
                getELogger().logError(errMsg);
                getELogger().log(_deployPdbAPI.getLogAsText());
            }

            if (_deployPdbAPI != null) _deployPdbAPI.failed();
            return rc;
        }

        _deployPdbAPI.finish();

        return (_deployPdbAPI.getExitCode());

    }


    /**
     * The destination connection name and the cart name are joined with no separator; for example
     * "PROD" and "CART1" give "PRODCART1".
     */
    @Override
    public String getTaskConnectionName() {
        return this._destConnName + this._cartName.toString();
    }

    /**
     * A cancelled task returns EXIT_ERROR and leaves the deploy untouched. Otherwise a failed
     * restartDeploy is only reported, and the steps go on: the metadata update and then
     * executeDeploy. The code returned comes from executeDeploy, so a restart failure does not by
     * itself change the result.
     */
    @Override
    protected ExitCode finish() {
        ExitCode rc = ExitCode.EXIT_ERROR;

        // if the job is cancelled, the deploy is not executed
        if (isCancel() == false) {
        
            rc = _deployPdbAPI.restartDeploy();

            if (rc != ExitCode.EXIT_SUCCESS) {
                String errMsg = DbmsCloudResources.getString("DBMS_CLOUD_CONNECTION_ERROR") + "\n" + rc.getShortMessage() + "\n" + rc.getMessage();
                if (!IdeUtil.isHeadless()) {
                    MessageDetailsDialog messageDetailsDialog = new MessageDetailsDialog();
                    messageDetailsDialog.showErrorDialog(errMsg, _deployPdbAPI.getLogAsText());
                } else {
                    getELogger().logError(errMsg);
                    getELogger().log(_deployPdbAPI.getLogAsText());
                }
            }


            // This task's progress updater is handed to the deploy before executeDeploy runs.
            _deployPdbAPI.setProgressUpdater(this.getProgressUpdater());
            try {
                // The export log is finished before its name is written into the BUILD operation's
                // metadata.
                getELogger().finished();
                // The status text comes from the resource key "DBMS_CLOUD_DEPLOY_" followed by the
                // deploy exit code; for example, a code of 2 reads the key DBMS_CLOUD_DEPLOY_2.
                _deployPdbAPI.updateDeployOperationMeta(1, "BUILD",
                        DbmsCloudResources.getString("DBMS_CLOUD_DEPLOY_" + _deployPdbAPI.getDeployExitCode()), getELogger().getLogName(), null, null);
            } catch (Exception e) {
                // A failure here is logged only; executeDeploy still runs.
                Logger.warn(ExportAPI.class, e);
                eLogException(e);
            }
            rc = _deployPdbAPI.executeDeploy();

            _deployPdbAPI.finish();

        }
        return rc;
    }

    @Override
    protected void taskCancelledProcess() {
        if (_deployPdbAPI != null) _deployPdbAPI.cancelled();
    }

    @Override
    protected void taskFailedProcess() {
        if (_deployPdbAPI != null) _deployPdbAPI.failed();
    }


    /**
     * Generate the DDL of an object.<br>
     * For data file objects of output type 2 the create table statement comes from the DBMS_CLOUD import generator.
     * @param object
     * @param type output type
     * @return ddl
     */
    @Override
    protected String getDDL(ExtractObject object, int type) {
        // Only output type 2 for data-file objects takes this path. External-table data files get
        // an empty DDL, and every other combination is handled by the base class.
        if (type == 2 && object.isTypeDataFile()) {
            if (object.isTypeDataFileExternalTable()) {
                return "";
            }
            ImportProperties importProperties = object.getImportProperties();
            importProperties.put(ImportKeys.IS_SOURCE_DBO, false);
            importProperties.put(ImportKeys.IS_EXISTING_TABLE, true);
            // The generator is built with the source-not-object and existing-table flags just set,
            // and is started before the create-table text is read from it.
            ImportGenDbmsCloud importGen = new ImportGenDbmsCloud(importProperties);
            importGen.start(true);
            return importGen.getCreateTableStatementWithComments(object.getTableName()).trim();
        } else {
            return super.getDDL(object, type);
        }
    }

    @Override
    protected void exportDataList(int type) {
        _zipper = getGenOutputStream().getZipper();

        // A headerless CSV format that copies the delimiter, enclosures and record terminator of
        // the export data format and uses the IDE encoding. Control files describe database-object
        // data with it.
        _dboImportDataFormat = new ImportDataFormat(BaseDataFormat.CART, BaseDataFormat.CSV);
        _dboImportDataFormat.setDelimiter(getDataFormat().getDelimiter());
        _dboImportDataFormat.setEnclosureLeft(getDataFormat().getEnclosureLeft());
        _dboImportDataFormat.setEnclosureRight(getDataFormat().getEnclosureRight());
        _dboImportDataFormat.setRecordTerminator(getDataFormat().getRecordTerminator());
        _dboImportDataFormat.setEncoding(IdeUtil.getIdeEncoding());
        _dboImportDataFormat.isHeader(false);
        List<ExtractObject> list = getListModel().getList(type);
        for (ExtractObject object : list) {
            try {
                taskProgress(ExtractResources.getString("OPERATION_BUILD") + " " + ExtractListModel.getListTypeName(type) + " " + object.getTableName());
                // The cancel check comes after the progress message. Cancelling skips the
                // remaining objects, but the finishExport after the loop still runs.
                if (isCancel()) {
                    break;
                }
                DBObject dbObject = object.getDBObject();
                String tableName = object.getExternalTableName();

                //  Write data file;
                String objectType = object.isTypeDataFile() ? "TABLE" : dbObject.getObjectType();
                // When a script of type 112 exists, its type and path place the data entry;
                // otherwise startObject names it from the table name and kind alone.
                ExtractScript dataScript = object.getScript(112);
                getTargetFormat().setDataFormatExtension("csv");
                if (dataScript == null) {
                    getGenOutputStream().startObject(tableName, "DATA_" + objectType);
                } else {
                    getGenOutputStream().startObject(tableName, "DATA_" + objectType, dataScript.getType(), dataScript.getPath());
                }
                // Read straight after startObject so it names this object's entry; the control
                // file name is derived from the same value.
                _dataFileName = getGenOutputStream().getCurrentFileName();
                _controlFileName = getControlFileName();

                _pdbFormatter = new CSVFormatter() {
                    boolean rowWritten = false;

                    @Override
                    public void start() throws IOException {
                        super.start();
                        rowWritten = false;
                    }

                    @Override
                    public void endRow() throws IOException {
                        super.endRow();
                        rowWritten = true;
                    }

                    @Override
                    public void end() throws IOException {
                        super.end();
                        if (!rowWritten) return;
                        _zipper.closeEntry();
                    }
                };
                // Data is written only for database objects with a non-empty select. Other objects
                // get only the control entry and the type 113 script.
                if (object.isTypeDBO() && !object.isEmptySelect()) {
                    doDataFile(object);
                }
                // A control entry is written for every object. If getControl fails, the entry
                // holds an empty string.
                _zipper.openEntry(_controlFileName);
                write(getControl(object));
                _zipper.closeEntry();
                exportScript(object, 113);
            } catch (Exception e) {
                Logger.warn(ExportAPI.class, e);
                eLogException(e);
            }
        }
        // Closes the last object's formatter, only when the list had entries and a formatter was
        // created.
        if (list.size() > 0 && _pdbFormatter != null) _pdbFormatter.finishExport();
    }

    /**
     * CSVFormatter to create the export file to be used or added as part of a cart export.
     * @param object
     * @throws Exception
     */
    public void doDataFile(ExtractObject object) throws Exception {
        taskProgress();
        try {
            taskProgress();
            object.getDBObject();
            object.getExternalTableName();
            // Binds the formatter to this object before any rows are written through it.
            initDataExport(object, _pdbFormatter);
            if (!object.isEmptySelect()) {
                writeDataUsingFormatter(object);
                // After the rows are written, the data entry is closed here as well as, for
                // written rows, by the formatter's end.
                _zipper.closeEntry();
            }
            _pdbFormatter.finishExport();
        } catch (IOException e) {
            Logger.warn(ExportAPI.class, e);
            eLogException(e);
        }
    }

    /**
     * Create the control JSON to be imported by the <br>
     * DBMS_CLOUD process
     * @param object
     * @return Control file, or an empty string on error
     */
    protected String getControl(ExtractObject object) {
        DbCartDeployJson json = null;
        ImportProperties importProperties;
        ImportGenDbmsCloud startedGen = null;
        try {
            //get target table name
            DBObject dbObject = object.getDBObject();
            String whereClause = object.getFinalWhere();
            setProg(DbCartAddinArb.getString("EXTRACT_PROGRESS") + " " + object.getExternalTableName());

            // Exactly one source flag becomes true. Database objects are DBO sources; otherwise
            // IS_SOURCE_OSS chooses between a cloud file and a local file.
            Boolean isSourceDbo = false;
            Boolean isSourceCloudFile = false;
            Boolean isSourceLocalFile = false;
            // Database objects start from fresh properties named after the object. Data files
            // reuse the object's own import properties under the external table name.
            if (object.isTypeDBO()) {
                importProperties = new ImportProperties();
                importProperties.put(ImportKeys.IS_SOURCE_DBO, true);
                importProperties.put(ImportKeys.TABLE_NAME, dbObject.getObjectName());
                isSourceDbo = true;
            } else {
                importProperties = object.getImportProperties();
                importProperties.put(ImportKeys.IS_SOURCE_DBO, false);
                importProperties.put(ImportKeys.TABLE_NAME, object.getExternalTableName());
                isSourceCloudFile = importProperties.getValueBoolean(ImportKeys.IS_SOURCE_OSS);
                isSourceLocalFile = !isSourceCloudFile;
            }
            // The puts that follow go into the same properties object handed to the generator, and
            // its start runs only after all of them.
            ImportGenDbmsCloud importGen = new ImportGenDbmsCloud(importProperties);
            importProperties.put(ImportKeys.CONNECTION_NAME, _destConnName);
            importProperties.put(ImportKeys.OBJECT_SCHEMA, _destSchema);
            importProperties.put(ImportKeys.IS_EXISTING_TABLE, true);
            GenericTable genericTable = null;
            if (isSourceDbo) {
                // Columns of a database object are read from its source connection. A data-file
                // table is only given a name, and its fields come from the load file further down.
                genericTable = new GenericTable(Connections.getInstance().getConnection(dbObject.getConnectionName()), dbObject.getSchemaName(), dbObject.getObjectName());
            } else {
                genericTable = new GenericTable();
                genericTable.setTableName((String) importProperties.get(ImportKeys.TABLE_NAME));
            }
            // Describes the destination table as the external table name in the destination schema
            // on the destination connection.
            URL destConnUrl = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", _destConnName, null, _destSchema, "TABLE"), object.getExternalTableName());
            DBObject destDbObject = new DBObject(destConnUrl);
            importProperties.put(ImportKeys.DBOBJECT, destDbObject);
            // Forced true after the source flags were read, so the generator treats every source
            // as a file in cloud storage.
            importProperties.put(ImportKeys.IS_SOURCE_OSS, true);
            if (object.isTypeDBO()) {
                importProperties.put(ImportKeys.IMPORT_DATA_FORMAT, _dboImportDataFormat);
                importProperties.put(ImportKeys.MISSING_FIELDS, 0);
            }
            // Validation is switched off and the staging table is kept for every control file.
            importProperties.put(ImportKeys.USE_VALIDATE, false);
            importProperties.put(ImportKeys.USE_VALIDATE_LIMIT, false);
            importProperties.put(ImportKeys.VALIDATE_LIMIT, 0);
            importProperties.put(ImportKeys.DROP_STAGING_TABLE, false);
            // The user's copy-log, copy-bad and drop choices are saved before being cleared for
            // the generator, so the JSON still carries them.
            Boolean isCopyLog = importProperties.getValueBoolean(ImportKeys.IS_COPY_LOG);
            Boolean isCopyBad = importProperties.getValueBoolean(ImportKeys.IS_COPY_BAD);
            Boolean isDropBadLog = importProperties.getValueBoolean(ImportKeys.IS_DROP_BAD_AND_LOG);
            importProperties.put(ImportKeys.IS_COPY_LOG, false);
            importProperties.put(ImportKeys.IS_COPY_BAD, false);
            importProperties.put(ImportKeys.IS_DROP_BAD_AND_LOG, false);

            importGen.start(true);
            // Set only after start succeeds, so finally closes a connection clone only for a
            // generator that was started.
            startedGen = importGen;

            //create JSON
            json = new DbCartDeployJson();
            json.start();
            json.addString("isSourceDBO", isSourceDbo.toString());
            json.addString("isSourceCloudFile", isSourceCloudFile.toString());
            json.addString("isSourceLocalFile", isSourceLocalFile.toString());
            // Source
            if (isSourceDbo) {
                // A database-object source points at this object's data entry and uses the cart
                // credential.
                json.addString("dataFileName", isSourceDbo ? _dataFileName : ((LoadFile) importProperties.get(ImportKeys.LOAD_FILE)).getName());
                json.addString("dataFileCredential", _credential);
            } else {
                if (isSourceLocalFile) {
                    LoadFile loadFile = (LoadFile) importProperties.get(ImportKeys.LOAD_FILE);
                    json.addString("dataFileName", loadFile.getShortName());
                    json.addString("dataFilePath", loadFile.getName().replace("\\", "\\\\"));
                    json.addString("dataFileCredential", _credential);
                } else {
                    // Cloud files keep their own storage path and credential, and nothing is
                    // uploaded for them.
                    json.addString("dataFilePath", (String) importProperties.get(ImportKeys.OSS_PATH));
                    json.addString("dataFileCredential", (String) importProperties.get(ImportKeys.OSS_CREDENTIAL));
                }
            }

            // Target
            if (_cloudLocation != null) json.addString("targetStorageLocation", _cloudLocation);
            if (_credential != null) json.addString("targetCredential", _credential);
            json.addString("targetConnection", Connections.getDisplayName(_destConnName));
            json.addString("targetSchema", _destSchema);

            // Actions
            Boolean actionUpload = isSourceDbo || isSourceLocalFile;
            json.addString("actionUploadPutData", actionUpload.toString());
            int loadMethod = importProperties.getValueInteger(ImportKeys.LOAD_METHOD);
            // An unset load method, given as -1, is treated as 5, which means copy. Method 2 adds
            // the external table and validate actions, method 0 adds insert, and any other value
            // adds no action key.
            if (loadMethod == -1) {
                loadMethod = 5;
            }
            if (loadMethod == 5) {
                json.addString("actionCopyData", Boolean.TRUE.toString());
            } else if (loadMethod == 2) {
                json.addString("actionExternalTable", Boolean.TRUE.toString());
                json.addString("actionValidateData", Boolean.TRUE.toString());
                json.addString("TargetColumns", importGen.getColumnsAsString());
                // Because validation was switched off above, these values are "false" and "0".
                json.addString("isValidateLimit", importProperties.getValueBoolean(ImportKeys.USE_VALIDATE_LIMIT).toString());
                json.addString("validateLimit", importProperties.getValueInteger(ImportKeys.VALIDATE_LIMIT).toString());
            } else if (loadMethod == 0) {
                json.addString("actionInsert", Boolean.TRUE.toString());
            }
            json.addString("dataFields", importGen.getFields(" ", false, true));
            json.addString("dataCloudFormat", importGen.getFormat());
            json.addString("targetTable", (String) importProperties.get(ImportKeys.TABLE_NAME));
            json.addString("actionDropData", actionUpload.toString());
            json.addString("actionCopyLog", isCopyLog.toString());
            json.addString("actionCopyBad", isCopyBad.toString());
            json.addString("actionDropBadAndLog", isDropBadLog.toString());

            // Display for installation only
            json.addString("dataFileFormat", ((ImportDataFormat) importProperties.get(ImportKeys.IMPORT_DATA_FORMAT)).getFormat());
            String sep = "";
            String fields = "";
            // Builds a comma-joined name list; for example, columns ID and NAME give "ID,NAME".
            if (isSourceDbo) {
                for (Column column : genericTable.getColumns()) {
                    fields += sep + column.getName();
                    sep = ",";
                }
            } else {
                for (LoadField field : (List<LoadField>) (List) ((LoadFile) importProperties.get(ImportKeys.LOAD_FILE)).getFields()) {
                    fields += sep + field.getName();
                    sep = ",";
                }
            }
            json.addObject("displayFileFormat", getDataFormatForBad((ImportDataFormat) importProperties.get(ImportKeys.IMPORT_DATA_FORMAT), fields));
            return json.end();
        } catch (Exception e) {
            Logger.warn(ExportAPI.class, e);
            eLogException(e);
        } finally {
            if (startedGen != null) startedGen.closeConnClone();
        }

        return "";
    }

    /**
     * Double quotes in the enclosures are escaped for JSON, so an enclosure of " is written as \".
     * The delimiter, encoding and terminator are written as they are.
     */
    private String getDataFormatForBad(ImportDataFormat importDataFormat, String fields) {
        DbCartDeployJson json = new DbCartDeployJson();
        json.start();
        json.addString("fmtFields", fields);
        json.addString("dataFileFormat", importDataFormat.getFormat());
        json.addString("fmtDelimiter", importDataFormat.getDelimiter());
        json.addString("fmtEnclosureLeft", importDataFormat.getEnclosureLeft().replace("\"", "\\\""));
        json.addString("fmtEnclosureRight", importDataFormat.getEnclosureRight().replace("\"", "\\\""));
        json.addString("fmtEncoding", importDataFormat.getEncoding());
        json.addString("fmtTerminator", importDataFormat.getRecordTerminator());
        return json.end();
    }

    /**
     * Replaces the text after the last dot with "ctl"; for example, "EMP.csv" gives "EMP.ctl". A
     * name without a dot just gets ".ctl" appended, and a null name gives "".
     */
    private String getControlFileName() {
        String fileName = getGenOutputStream().getCurrentFileName();
        if (fileName == null) return "";
        int pos = fileName.lastIndexOf(".");
        if (pos != -1) fileName = fileName.substring(0, pos);
        return fileName + ".ctl";
    }

    /**
     * Counts the rows of the object that match the where clause.
     * @param object the input object
     * @param whereClause the where clause
     * @return the count or zero.
     */
    public int getRelativeSize(DBObject object, String whereClause) {
        // try and get a count of the rows or return 0
        String schemaName = object.getSchemaName();
        // A null or empty schema leaves the table unqualified; otherwise the schema is
        // double-quoted and followed by a dot.
        if (schemaName == null) schemaName = "";
        else if (schemaName.isEmpty() == false) {
            schemaName = DBUtil.addDoubleQuote(schemaName) + '.';
        }
        // For schema HR, object EMP and clause W, the query is the count prefix, quoted HR, a dot,
        // quoted EMP, a space and then W. The caller must supply W with its own where keyword, or
        // pass an empty string.
        String query = countRows1 + schemaName + DBUtil.addDoubleQuote(object.getObjectName()) + " " + whereClause;
        Connection conn = object.getConnection();
        String outS = "0";
        boolean locked = false;
        try {
            // The query runs only when the connection lock is taken; otherwise the count stays
            // "0". The unlock in finally runs only when the lock was taken.
            locked = Connections.getInstance().lock(conn);
            if (locked) {
                outS = DBUtil.getInstance(conn).executeReturnOneCol(query, Collections.emptyMap());
            }
        } finally {
            if (conn != null && locked) {
                Connections.getInstance().unlock(conn);
            }
        }
        // A null result counts as zero. Any other text must parse as an integer, or
        // Integer.valueOf throws NumberFormatException.
        return outS != null ? Integer.valueOf(outS) : 0;
    }

}
