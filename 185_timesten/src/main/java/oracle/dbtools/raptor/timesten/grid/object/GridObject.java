/*
 * Holds the in-memory model of one TimesTen grid and keeps it in step with commands run through a
 * GridCommandExecutor. setGridComponents parses an exported JSON model into physical groups,
 * sites, configuration texts, hosts, database definitions and repositories, and mirrors each into
 * the navigator tree through the shared GridNodeManager. Later calls refresh parts of that model
 * from further command output, among them updateDatabasesStatus, updateMgmInstancesModel and the
 * connection updaters. A companion GridObject built by setCurrentModel holds the other model
 * version, and diff compares two grids, flags each component as applied or edited and updates the
 * tree icons. Long-running commands are queued as RaptorTask jobs or SwingWorkers, with Swing
 * updates routed to the event dispatch thread.
 */
package oracle.dbtools.raptor.timesten.grid.object;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonValue;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.CustomProgressMonitor;
import oracle.dbtools.raptor.timesten.grid.ExportImportPanel;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.GridCommandExecutor;
import oracle.dbtools.raptor.timesten.grid.database.DBDefAttributesUtil;
import oracle.dbtools.raptor.timesten.grid.editors.TTBaseEditor;
import oracle.dbtools.raptor.timesten.grid.navigator.GridNodeManager;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.topology.Topology;
import oracle.ide.Ide;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.javatools.data.HashStructure;

public class GridObject extends TTGridObject {

    /**
     * Keys under which toHashStructure stores the working-host connection settings; SAVEPWD_KEY
     * decides whether PWD_KEY carries the password text or null.
     */
    public static final String GRIDNAME_KEY = "gridname";
    public static final String HOST_KEY = "host";
    public static final String INSTANCEHOME_KEY = "instancehome";
    public static final String OS_KEY = "os";
    public static final String TTENV_KEY = "ttenv";
    public static final String TMPDIR_KEY = "tmpdir";
    public static final String FILESEPARATOR_KEY = "fileseparator";
    public static final String INSTANCEADMIN_KEY = "instanceadmin";
    public static final String SAVEPWD_KEY = "savepwd";
    public static final String PWD_KEY = "pwd";
    public static final String KEYFILE_KEY = "keyfile";
    /**
     * Which model version, LATEST or CURRENT, this grid shows; it picks the export command in
     * getSynchronizedWithModel and refreshGridModels and the label text built in setName.
     */
    private ModelVersion showingVersion;
    private List<DatabaseObject> databases;
    private List<DBDefObject> dbdefList;
    private List<HostObject> hosts;
    private List<SiteObject> sites;
    private List<PhysicalGroupObject> physicalGroups;
    private List<DataSpaceGroupObject> dataSpaceGroups;
    private List<RepositoryObject> repositories;
    private ConfigObject membershipConfig;
    private ConfigObject instanceConfig;
    private ConfigObject sqlNet;
    private ConfigObject tnsNames;
    /**
     * Companion grid holding the other model version, created lazily by setCurrentModel;
     * refreshGridModels dereferences it, so setCurrentModel must have run first.
     */
    private GridObject gridCurrentModel;
    /**
     * Owns the navigator nodes for this grid; setGridComponents clears and rebuilds them from the
     * lists above, so nodes and lists change together.
     */
    private GridNodeManager gridNodeMgr;
    private GridProperties gridProperties;
    private GridCommandExecutor executor;
    private DBDefAttributesUtil attributesUtil;
    private String shortName;
    private boolean savePassword;
    /**
     * populated becomes true near the end of setGridComponents and is reset by disconnect;
     * populating is cleared there too but is only set from outside through setPopulating.
     */
    private boolean populated;
    private boolean populating;
    /**
     * True once updateDatabasesStatus has run against a non-empty database list; disconnect resets
     * it.
     */
    private boolean hasDBStatus;

    private static final Logger logger = Logger.getLogger(GridObject.class.getName());

    public GridCommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(GridCommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * Delegates with useSetName true, so the name goes through setName and may get a host suffix
     * if another grid already uses it.
     */
    public GridObject(String name, GridCommandExecutor executor) {
        this(name, executor, true);

    }

    public GridObject(String name, GridCommandExecutor executor, boolean useSetName) {
        this.executor = executor;
        this.showingVersion = ModelVersion.LATEST;
        initialize();
        if (useSetName) {
            setName(name);
        } else {
            this.name = name;
            this.shortName = name.substring(name.indexOf("@") + 1);
            this.gridNodeMgr.setGridName(name);
        }
    }

    /**
     * Creates the companion grid on the first call, named after this grid plus "_current", then
     * reloads it from the given JSON on every call without saving it to storage.
     */
    public void setCurrentModel(JsonObject currentModel) {
        if (gridCurrentModel == null) {
            gridCurrentModel = new GridObject(getName() + "_current", executor);
        }
        gridCurrentModel.setGridComponents(currentModel, false);
    }

    public GridObject getGridCurrentModel() {
        return gridCurrentModel;
    }

    /**
     * Sets every collection to an empty list and every flag to false so a fresh grid reads as
     * unpopulated; membership and instance configurations start with empty text while SQLNet and
     * TNS names start with null content until setGridComponents fills them.
     */
    private void initialize() {
        this.gridProperties = new GridProperties();
        this.databases = new ArrayList<DatabaseObject>();
        this.hosts = new ArrayList<HostObject>();
        this.sites = new ArrayList<SiteObject>();
        this.physicalGroups = new ArrayList<PhysicalGroupObject>();
        this.repositories = new ArrayList<RepositoryObject>();
        this.dataSpaceGroups = new ArrayList<DataSpaceGroupObject>();
        this.attributesUtil = new DBDefAttributesUtil();
        this.membershipConfig = new ConfigObject(ExportImportPanel.ExportImportObject.MEMBERSHIP_CONFIGURATION, "");
        this.instanceConfig = new ConfigObject(ExportImportPanel.ExportImportObject.INSTANCE_CONFIGURATION, "");
        this.sqlNet = new ConfigObject(ExportImportPanel.ExportImportObject.SQLNET, null);
        this.tnsNames = new ConfigObject(ExportImportPanel.ExportImportObject.TNS_NAMES, null);
        this.dbdefList = new ArrayList<DBDefObject>();
        this.populated = false;
        this.hasDBStatus = false;
        this.savePassword = false;
        this.gridNodeMgr = new GridNodeManager(name);
    }

    public boolean isPopulating() {
        return populating;
    }

    public void setPopulating(boolean populating) {
        this.populating = populating;
    }

    public boolean isPopulated() {
        return populated;
    }

    public boolean hasDBStatus() {
        return hasDBStatus;
    }

    public boolean getSavePassword() {
        return savePassword;
    }

    public void setSavePassword(boolean savePassword) {
        this.savePassword = savePassword;
    }

    public String getShortName() {
        return this.shortName;
    }

    public GridProperties getProperties() {
        return this.gridProperties;
    }

    public List<DatabaseObject> getDatabases() {
        return this.databases;
    }

    /**
     * Keeps only databases whose status is available, in list order; the result is a new list, so
     * adding to or removing from it does not change the grid.
     */
    public List<DatabaseObject> getCreatedDatabases() {
        List<DatabaseObject> resp = new ArrayList<DatabaseObject>();
        for (DatabaseObject db : this.databases) {
            if (db.isStatusAvailable()) {
                resp.add(db);
            }
        }
        return resp;
    }

    public List<DBDefObject> getDBDefs() {
        return this.dbdefList;
    }

    public List<HostObject> getHosts() {
        return this.hosts;
    }

    /**
     * Adds up the data-instance counts of every host; two hosts with 2 and 3 data instances give
     * 5.
     */
    public int getNumberOfDataInstances() {
        int res = 0;
        for (HostObject host : this.hosts) {
            res = res + host.getDataInstances().size();
        }
        return res;
    }

    /**
     * Management instances are counted per host as all instances minus data instances; a host with
     * 4 instances of which 3 are data adds 1.
     */
    public int getNumberOfMgmtInstances() {
        int res = 0;
        for (HostObject host : this.hosts) {
            res = res + (host.getInstances().size() - host.getDataInstances().size());
        }
        return res;
    }

    public List<SiteObject> getSites() {
        return this.sites;
    }

    public List<PhysicalGroupObject> getPhysicalGroups() {
        return this.physicalGroups;
    }

    public List<RepositoryObject> getRrepositories() {
        return this.repositories;
    }

    public List<DataSpaceGroupObject> getDataSpaceGroups() {
        return this.dataSpaceGroups;
    }

    public ConfigObject getMembershipConfiguration() {
        return this.membershipConfig;
    }

    public ConfigObject getInstanceConfiguration() {
        return this.instanceConfig;
    }

    public ConfigObject getSQLNet() {
        return this.sqlNet;
    }

    public ConfigObject getTNSNames() {
        return this.tnsNames;
    }

    public GridNodeManager getGridNode() {
        return this.gridNodeMgr;
    }

    /**
     * Name lookups for physical groups, repositories, sites and data space groups ignore case and
     * return the first match or null; the host and instance lookups below compare names exactly.
     */
    public PhysicalGroupObject getPhysicalGroup(String name) {
        for (PhysicalGroupObject group : this.physicalGroups) {
            if (group.getName().equalsIgnoreCase(name)) {
                return group;
            }
        }
        return null;
    }

    public RepositoryObject getRepository(String name) {
        for (RepositoryObject repo : this.repositories) {
            if (repo.getName().equalsIgnoreCase(name)) {
                return repo;
            }
        }
        return null;
    }

    public SiteObject getSite(String name) {
        for (SiteObject site : this.sites) {
            if (site.getName().equalsIgnoreCase(name)) {
                return site;
            }
        }
        return null;
    }

    public DataSpaceGroupObject getDSG(String name) {
        for (DataSpaceGroupObject dsg : this.dataSpaceGroups) {
            if (dsg.getName().equalsIgnoreCase(name)) {
                return dsg;
            }
        }
        return null;
    }

    public void addSite(SiteObject so) {
        this.sites.add(so);
    }

    public void addDataSpaceGroup(DataSpaceGroupObject dsg) {
        this.dataSpaceGroups.add(dsg);
    }

    /**
     * Exact, case-sensitive match, unlike the physical group, database and dbdef lookups.
     */
    public boolean existHost(String name) {
        for (HostObject ho : this.hosts) {
            if (ho.getName().equals(name)) return true;
        }
        return false;
    }

    public HostObject getHost(String name) {
        for (HostObject ho : this.hosts) {
            if (ho.getName().equals(name)) return ho;
        }
        return null;
    }

    /**
     * Returns only instances flagged as applied to the current model and skips management
     * instances; getAllDataInstanceNames applies no such flag.
     */
    public List<InstanceObject> getAllDataInstances() {
        List<InstanceObject> res = new ArrayList<InstanceObject>();
        for (HostObject host : this.getHosts()) {
            for (InstanceObject anInstance : host.getInstances()) {
                if (anInstance.isAppliedToCurrent() && !anInstance.isMgmtInstance()) {
                    res.add(anInstance);
                }
            }
        }
        return res;
    }

    public List<InstanceObject> getAllMgmtInstances() {
        List<InstanceObject> res = new ArrayList<InstanceObject>();
        for (HostObject host : this.getHosts()) {
            for (InstanceObject anInstance : host.getInstances()) {
                if (anInstance.isAppliedToCurrent() && anInstance.isMgmtInstance()) {
                    res.add(anInstance);
                }
            }
        }
        return res;
    }

    /**
     * Unlike getAllMgmtInstances, ignores the applied-to-current flag, so management instances
     * that exist only in the latest model are included.
     */
    public List<InstanceObject> getAllMgmtInstancesInLatest() {
        List<InstanceObject> res = new ArrayList<InstanceObject>();
        for (HostObject host : this.getHosts()) {
            for (InstanceObject anInstance : host.getInstances()) {
                if (anInstance.isMgmtInstance()) {
                    res.add(anInstance);
                }
            }
        }
        return res;
    }

    public InstanceObject getInstance(HostObject host, String name) {
        for (InstanceObject instance : host.getInstances()) {
            if (instance.getName().equals(name)) return instance;
        }
        return null;
    }

    /**
     * The host must exist: getHost returns null for an unknown name and the loop would then fail
     * with a NullPointerException.
     */
    public InstanceObject getInstance(String hostName, String instanceName) {
        for (InstanceObject instance : getHost(hostName).getInstances()) {
            if (instance.getName().equals(instanceName)) return instance;
        }
        return null;
    }

    /**
     * Splits "host.instance" at the last dot, so "h1.inst1" gives host "h1" and instance "inst1",
     * while "a.b.inst" gives host "a.b". The text must contain a dot and name an existing host.
     */
    public InstanceObject getInstance(String hostInstanceNames) {
        String hostName = hostInstanceNames.substring(0, hostInstanceNames.lastIndexOf("."));
        String instanceName = hostInstanceNames.substring(hostInstanceNames.lastIndexOf(".") + 1);
        for (InstanceObject instance : getHost(hostName).getInstances()) {
            if (instance.getName().equals(instanceName)) return instance;
        }
        return null;
    }

    public DatabaseObject getDatabase(String name) {
        for (DatabaseObject db : this.databases) {
            if (db.getName().equalsIgnoreCase(name)) {
                return db;
            }
        }
        return null;
    }

    /**
     * Calls equalsIgnoreCase on the argument, so name must not be null.
     */
    public DBDefObject getDBDef(String name) {
        for (DBDefObject dbdef : this.dbdefList) {
            if (name.equalsIgnoreCase(dbdef.getName())) return dbdef;
        }
        return null;
    }

    /**
     * Probes "host1", "host2" and so on, once per existing host, and returns the first unused
     * name; if every probe is taken the next number is returned. Hosts host1 and host2 make both
     * probes hit and leave count at 3, giving "host3"; hosts "a" and "b" return "host1" on the
     * first probe; with no hosts the loop does not run and "host1" is returned.
     */
    public String getAvailableHostName() {
        int count = 1;
        List<String> names = new ArrayList<String>();
        String hostName = "";
        for (HostObject host : hosts) {
            names.add(host.getName());
        }
        for (int i = 0; i < names.size(); i++) {
            hostName = "host" + count++;
            if (!names.contains(hostName)) {
                return hostName;
            }
        }
        return "host" + count;
    }

    /**
     * If the root node already holds a different grid under this name, name gets "@" plus the
     * working host's name and instance name so the two differ. shortName and the shell node labels
     * keep the plain name, while the grid node label adds the localized model-version text.
     */
    @Override
    public void setName(String name) {
        GridObject gobject = TTGridRootNode.getInstance().getGrid(name);
        if (gobject != null && gobject != this) {
            this.name = name + "@" + executor.getWorkingHost().getHostName() + "."
                + executor.getWorkingHost().getInstanceName();
        } else {
            this.name = name;
        }
        this.gridNodeMgr.setGridName(
            this.name + " " + MessageFormat.format(Messages.getString("TimesTenGrid.modelVer"),
                (this.showingVersion == ModelVersion.LATEST ? Messages.getString("TimesTenGrid.latest")
                    : Messages.getString("TimestenTable.current"))));
        this.shortName = name;
        gridNodeMgr.getShellNode().setLongLabel(name);
        gridNodeMgr.getShellNode().setShortLabel(name);
    }

    public ModelVersion getShowingVersion() {
        return showingVersion;
    }

    public void setShowingVersion(ModelVersion showingVersion) {
        this.showingVersion = showingVersion;
    }

    /**
     * Rebuilds the whole model from an exported JSON document in a fixed order. Properties come
     * first because k drives loadAttributes, physical groups come before hosts because
     * setHostModel resolves them, and hosts come before setName because matching the working
     * host's IP sets the host name setName may append. Any exception, including one from the final
     * repository command, is rethrown as a JsonException with the original message.
     */
    public void setGridComponents(JsonObject gridModel, boolean saveToStorage)
        throws JsonException {
        try {
            gridProperties.setGridProperties(gridModel);
            this.GUID = gridProperties.getGuid();
            int k = getProperties().getK();
            attributesUtil.loadAttributes(k);

            // Drops all navigator children so the add*Node calls below rebuild the tree from the
            // new model only.
            gridNodeMgr.clear();

            JsonArray pgs = gridModel.getJsonArray("physicalGroups");
            physicalGroups.clear();
            for (JsonObject jo : pgs.getValuesAs(JsonObject.class)) {
                PhysicalGroupObject pgo = new PhysicalGroupObject(jo.getString("name"));
                physicalGroups.add(pgo);
                gridNodeMgr.addPhysicalGroupNode(pgo);
            }

            JsonArray jsites = gridModel.getJsonArray("sites");
            sites.clear();
            for (JsonObject jo : jsites.getValuesAs(JsonObject.class)) {
                addSite(new SiteObject(jo.getString("name")));
            }

            // Each configuration text is optional: a missing key yields null from getJsonArray and
            // an empty array gives empty text, while any other failure is logged and also leaves
            // empty text.
            try {
                JsonArray jArr = gridModel.getJsonArray("membershipConfig");
                this.membershipConfig.setContent(jArr == null || jArr.size() <= 0 ? "" : getStringFromJsonArray(jArr));
            } catch (Exception e) {
                logger.log(Level.INFO, "No membership configuration found: " + e.getMessage());
                this.membershipConfig.setContent("");
            }

            try {
                JsonArray jArr = gridModel.getJsonArray("instanceConfig");
                this.instanceConfig.setContent(jArr == null || jArr.size() <= 0 ? "" : getStringFromJsonArray(jArr));
            } catch (Exception e) {
                logger.log(Level.INFO, "No instance configuration found: " + e.getMessage());
                this.instanceConfig.setContent("");
            }

            try {
                JsonArray jArr = gridModel.getJsonArray("SQLNet");
                this.sqlNet.setContent(jArr == null || jArr.size() <= 0 ? "" : getStringFromJsonArray(jArr));
            } catch (Exception e) {
                logger.log(Level.INFO, "No SQLNet found: " + e.getMessage());
                this.sqlNet.setContent("");
            }

            try {
                JsonArray jArr = gridModel.getJsonArray("TNSNames");
                this.tnsNames.setContent(jArr == null || jArr.size() <= 0 ? "" : getStringFromJsonArray(jArr));
            } catch (Exception e) {
                logger.log(Level.INFO, "No TNSNames found: " + e.getMessage());
                this.tnsNames.setContent("");
            }

            // Config nodes are added only after all four texts are set, so they see the new
            // content.
            gridNodeMgr.addConfigNodes(this);

            JsonArray jdsgs = gridModel.getJsonArray("dataSpaceGroups");
            dataSpaceGroups.clear();

            for (JsonObject jo : jdsgs.getValuesAs(JsonObject.class)) {
                addDataSpaceGroup(new DataSpaceGroupObject(jo.getString("name")));
            }

            JsonArray jhosts = gridModel.getJsonArray("hosts");
            hosts.clear();
            // Address of the host the executor is connected through, used below to find which
            // model host it is.
            String wip = executor.getWorkingHost().getIPaddress();
            for (JsonObject jHost : jhosts.getValuesAs(JsonObject.class)) {
                HostObject nHost = new HostObject();
                nHost.setHostModel(jHost, getPhysicalGroups());
                hosts.add(nHost);
                gridNodeMgr.addHostNode(nHost);
            }

            // Both sides are resolved to numeric addresses so a host name and an IP for the same
            // machine compare equal; hosts whose external address does not resolve are skipped,
            // and when several hosts match, the last one wins.
            InetAddress ipWorking = null;
            try {
                ipWorking = InetAddress.getByName(wip);
            } catch (UnknownHostException unknHost) {
                logger.log(Level.INFO, unknHost.getMessage());
            }

            InetAddress ipHost = null;
            for (HostObject host : hosts) {
                try {
                    ipHost = InetAddress.getByName(host.getExternalAddress());
                } catch (UnknownHostException e) {
                    logger.log(Level.INFO, e.getMessage());
                    continue;
                }
                if (ipWorking.getHostAddress().equalsIgnoreCase(ipHost.getHostAddress())) {
                    executor.getWorkingHost().setHostName(host.getName());
                }
            }

            // Runs after the working host has its model name, so a duplicate grid name gets a
            // suffix built from it.
            setName(gridModel.getString("gridName"));

            JsonArray jdbdefs = gridModel.getJsonArray("dbdefs");
            this.databases.clear();
            this.dbdefList.clear();

            // TTGRIDADMIN entries are skipped; every other dbdef gets both a DBDefObject and a
            // DatabaseObject wrapping it, so databases and dbdefList stay the same length and
            // order.
            for (JsonObject jo : jdbdefs.getValuesAs(JsonObject.class)) {
                String dbdefName = jo.getString("name");
                if (dbdefName == null || dbdefName.equalsIgnoreCase("TTGRIDADMIN")) {
                    continue;
                }
                DBDefObject dbdefo = new DBDefObject(this, null);
                dbdefo.setName(dbdefName);
                dbdefo.setDBDefModel(jo);
                dbdefList.add(dbdefo);
                DatabaseObject dbo = new DatabaseObject(this, dbdefo, dbdefName);
                this.databases.add(dbo);
                gridNodeMgr.addDatabaseNode(dbdefo);
            }
            // The flags are set after storage and suggestions are written but before the
            // repository command, so they are already true if getRepositoryData throws.
            if (saveToStorage) {
                TTGridRootNode.getStorage().saveGrid(this);
            }
            updateSuggestions();
            this.populated = true;
            this.populating = false;
            getRepositoryData();
        } catch (Exception e) {
            if (e instanceof JsonException) {
                throw (JsonException) e;
            }
            throw new JsonException(e.getMessage());
        }
    }

    /**
     * Replaces the repository list from the "repositories" array of a REPOSITORY_LIST result; each
     * element must be a JSON object or the cast fails.
     */
    public void setRepositoriesInfo(JsonObject jsonObject) {
        this.repositories.clear();
        for (Iterator iterator = jsonObject.getJsonArray("repositories").iterator(); iterator.hasNext(); ) {
            JsonValue value = (JsonValue) iterator.next();
            JsonObject jRepo = (JsonObject) value;
            RepositoryObject repo = new RepositoryObject(jRepo);
            repositories.add(repo);
            gridNodeMgr.addRepositoryNode(repo);
        }
    }

    /**
     * Lets each physical group, host, installation, instance and repository record its values as
     * input suggestions, then saves the grid's admin group under the "adminGroup" key that
     * getAdminGroupSuggestions reads back.
     */
    private void updateSuggestions() {
        for (PhysicalGroupObject phg : getPhysicalGroups()) {
            phg.updateSuggestions();
        }
        for (HostObject host : getHosts()) {
            host.updateSuggestions();
            for (InstallationObject installation : host.getInstallations()) {
                installation.updateSuggestions();
            }
            for (InstanceObject anInstance : host.getInstances()) {
                anInstance.updateSuggestions();
            }
        }
        for (RepositoryObject repo : getRrepositories()) {
            repo.updateSuggestions();
        }
        TTGridRootNode.getStorage().saveSuggestion("adminGroup", getProperties().getAdminGroup());
    }

    public static List<String> getAdminGroupSuggestions() {
        return TTGridRootNode.getStorage().getSuggestion("adminGroup");
    }

    /**
     * Joins the array's strings with a newline after each one, including the last: ["a", "b"]
     * becomes "a\nb\n". Every element must be a JSON string.
     */
    private String getStringFromJsonArray(JsonArray jArray) {
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < jArray.size(); i++) {
            strBuilder.append(jArray.getString(i));
            strBuilder.append("\n");
        }
        return strBuilder.toString();
    }

    /**
     * Looks up each JSON host by its exact name and updates only the first model host whose name
     * also matches hostName ignoring case; returns false if none does.
     */
    public boolean updateHostModel(JsonObject jsonObject, String hostName) {
        boolean updated = false;
        JsonArray jHosts = jsonObject.getJsonArray("hosts");
        for (JsonObject jo : jHosts.getValuesAs(JsonObject.class)) {
            HostObject host = getHost(jo.getString("name"));
            if (host != null && host.getName().equalsIgnoreCase(hostName)) {
                host.setHostModel(jo, getPhysicalGroups());
                updated = true;
                break;
            }
        }
        return updated;
    }

    /**
     * Sets each management instance's role from its ttRepStateGet value: ACTIVE and STANDBY map
     * directly, and IDLE maps to ACTIVE only when the array holds a single instance. Any other
     * state becomes DOWN when the instance is the one named in the "standby" object, stays
     * unchanged when a different instance is named there, and becomes UNKNOWN when there is no
     * such object. Returns true if at least one listed instance was found in the model.
     */
    public boolean updateMgmInstancesModel(JsonObject jsonObject) {
        boolean updated = false;
        JsonArray jmgmArray = jsonObject.getJsonArray("instances");
        JsonObject standby =jsonObject.getJsonObject("STANDBY".toLowerCase()); //examineMgmt has lower case key

        for (JsonObject jMgInstane : jmgmArray.getValuesAs(JsonObject.class)) {
            HostObject mgHost = getHost(jMgInstane.getString("host"));
            InstanceObject instance = mgHost == null ? null : getInstance(mgHost, jMgInstane.getString("instance"));
            String repState="";
            // A missing or non-string ttRepStateGet leaves repState empty, which falls through to
            // the standby checks.
            try{
            repState=jMgInstane.getString("ttRepStateGet");    
            }catch (Exception ex){
                //do nothing
            }

            // Instances reported by the command but absent from the model are logged and skipped
            // and do not count towards the result.
            if (instance == null) {
                logger.warning("Management instance from ttGridAdmin mgmtExamine not found in SQLDeveloper grid model" +
                               jMgInstane.getString("host") + "." + jMgInstane.getString("instance"));
                continue;
            }
            if (repState.equals("ACTIVE")){
                instance.setType(InstanceObject.ManagementInstanceRole.ACTIVE);
            }else if (repState.equals("STANDBY")){
                instance.setType(InstanceObject.ManagementInstanceRole.STANDBY);
            }else if (repState.equals("IDLE") && jmgmArray.size() == 1){//only one management instance, an idle one is treated as active
                instance.setType(InstanceObject.ManagementInstanceRole.ACTIVE);
            }else{ 
                if(standby!=null){
                    String hostAndInstance = jMgInstane.getString("host") + "." + jMgInstane.getString("instance");
                    String StandbyHostAndInstance = standby.getString("host") + "." + standby.getString("instance");
                    
                    if(hostAndInstance.equals(StandbyHostAndInstance)){//this instance is the reported standby
                        instance.setType(InstanceObject.ManagementInstanceRole.DOWN);
                    }
                 }else{
                     instance.setType(InstanceObject.ManagementInstanceRole.UNKNOWN);
                 }
              }
            // Replication agent status is only set when there are several management instances;
            // without a repStarted key it becomes DOWN.
            if (jmgmArray.size() > 1) {
                if(jMgInstane.containsKey("repStarted")){
                instance.setRepAgentStatus(jMgInstane.getBoolean("repStarted") ? Common.RepAgentStatus.UP :
                                Common.RepAgentStatus.DOWN);
                }else{
                    instance.setRepAgentStatus(Common.RepAgentStatus.DOWN);
                }
            }
            updated = true;
        }
        return updated;
    }

    /**
     * Applies the first dbdefs entry whose name equals name, ignoring case, to that database's
     * definition; TTGRIDADMIN entries are always skipped.
     */
    public boolean updateDatabase(JsonObject jsonObject, String name) {
        boolean updated = false;
        try {
            JsonArray jDatabases = jsonObject.getJsonArray("dbdefs");
            for (JsonObject jDatabase : jDatabases.getValuesAs(JsonObject.class)) {
                String dbName = jDatabase.getString("name");
                if (dbName != null && dbName.equalsIgnoreCase("TTGRIDADMIN")) {
                    continue;
                }
                if (dbName != null && !dbName.equalsIgnoreCase(name)) {
                    continue;
                }
                // When name is not among the databases, findDB returns null. The resulting
                // exception is caught below and logged, and updated stays false.
                findDB(name).getDBDef().setDBDefModel(jDatabase);
                updated = true;
                break;
            }
        } catch (Exception e) {
            GridObject.logger.severe("There was an error while updating the database" + name + ":model[" +
                                     jsonObject.toString() + "]");
        }
        return updated;
    }

    /**
     * Same case-insensitive search as getDatabase, but name is the receiver of equalsIgnoreCase,
     * so a null name throws.
     */
    private DatabaseObject findDB(String name) {
        for (DatabaseObject db : this.databases) {
            if (name.equalsIgnoreCase(db.getName())) return db;
        }
        return null;
    }

    public DBDefAttributesUtil getAttributesUtil() {
        return this.attributesUtil;
    }

    /**
     * Returns the full names of all non-management instances, whether or not they are applied to
     * the current model.
     */
    public List<String> getAllDataInstanceNames() {
        List<String> res = new ArrayList<String>();
        for (HostObject host : hosts) {
            for (InstanceObject anInstance : host.getInstances()) {
                if (!anInstance.isMgmtInstance()) {
                    res.add(anInstance.getFullName());
                }
            }
        }
        return res;
    }

    /**
     * Queues a status-bar task that runs DB_STATUS for one database, updates it, refreshes
     * connection counts for all databases and then runs onSucces on the task's thread. A command
     * failure is logged unless isDBNotExistError recognises it, in which case that method has
     * already shown its dialog; the task returns true either way.
     */
    public void updateDatabasesConnectionCountOnRaptorTask(final DatabaseObject db, final Runnable onSucces) {
        RaptorTask<Boolean> task = new RaptorTask<Boolean>(Messages.getString("TimesTenGrid.timesTenGrid"), true,
                                                           IRaptorTaskRunMode.IDE_STATUSBAR) {

            @Override
            protected Boolean doWork() throws TaskException {
                try {
                    // prepareCommand is called on the command object itself just before it is
                    // handed to the executor, so the database name is in place when it runs.
                    GridCommand statusCmd = GridCommand.DB_STATUS;
                    statusCmd.prepareCommand(db.getName());
                    JsonObject json = executor.executeCommandGetJson(statusCmd, true);
                    db.updateDBStatus(json);
                    updateDatabasesConnections(true);
                    if (onSucces != null) {
                        onSucces.run();
                    }
                } catch (GridCommandException e) {
                    if (!isDBNotExistError(e.getMessage(), db.getName())) {
                        logger.log(Level.INFO, e.getMessage());
                    }
                }
                return true;

            }

        };
        task.setCancellable(false);
        task.setPausable(false);
        task.setMessage(MessageFormat.format(Messages.getString("TimesTenGrid.updateDBInfoTask"), db.getName()));
        RaptorTaskManager.getInstance().addTask(task);
    }

    /**
     * Grids at or above the given release string use the db-status commands, and only when some
     * database has available status; older grids use the datastore query. countConnectionsOnly has
     * effect only on the query path.
     */
    public void updateDatabasesConnections(boolean countConnectionsOnly) throws GridCommandException {
        if (Common.gridVersionGreaterThanOrEqual(this, "18.1.1.3.0")) {
            if (!getCreatedDatabases().isEmpty())
                updateDatabasesConnectionsWithDbStatus();
        } else {
            updateDatabasesConnectionsWithQuery(countConnectionsOnly);
        }
    }

    /**
     * Runs one datastore query through an instance that hosts every database, against a loaded
     * database or else a partially loaded one, and passes the output to all databases. With no
     * such database all connection details are reset; with no instance shared by all databases
     * each database is queried on its own. A GridCommandException from getConnectionInfo
     * propagates to the caller here.
     */
    private void updateDatabasesConnectionsWithQuery(boolean countConnectionsOnly) throws GridCommandException {
        DatabaseObject loadedDB = getOneLoadedDB();
        if (loadedDB == null) {
            loadedDB = getOnePartiallyLoadedDB();
        }
        if (loadedDB != null) {
            List<InstanceObject> distInstances = getDistributedInstances();
            if (distInstances.isEmpty()) {
                logger.warning("There are no instances distributed on all databases.");
                updateConnectionDataPerDBWithQuery(countConnectionsOnly);
                return;
            }
            GridCommandExecutor.ExecOutput out = null;
            // Instances are tried in order until one exits with code 0; a nonzero exit moves on to
            // the next.
            for (InstanceObject anInstance : distInstances) {
                GridCommandExecutor.ExecOutput outTry =
                    getExecutor().getConnectionInfo(anInstance.getFullName(), Common.UPDATE_CONN_TIMEOUT,
                                                    loadedDB.getName(), "SQLDEV_SEL_GVDATASTORE",
                                                    countConnectionsOnly);
                if (outTry.getExitCode() == 0) {
                    out = outTry;
                    break;
                }
            }
            if (out == null) {
                logger.warning("No instance completed datastore_status query successfuly.");
                return;
            }

            // In count mode each database receives its own entry of the parsed map, which is null
            // when the output does not mention it. The database the query ran against has its
            // application count lowered by one, so {5, 3} becomes {5, 2}; a zero count is left as
            // is and logged.
            if (countConnectionsOnly) {
                Map<String, int[]> countMap = getConnectionCountMap(out.getOutput());
                for (DatabaseObject anotherDB : getDatabases()) {
                    int[] connectionCount = countMap.get(anotherDB.getName());

                    if (anotherDB.getName().equalsIgnoreCase(loadedDB.getName())) {
                        if (connectionCount != null) {
                            if (connectionCount[1] > 0) {
                                connectionCount[1]--;
                            } else {
                                logger.warning("Application connection count <" + connectionCount[1] +
                                               "> is less than the minum expected count of 1");
                            }
                        } else {
                            logger.warning("Cannot get connection count from database " + anotherDB.getName());
                        }
                    }
                    anotherDB.updateConnectionCount(connectionCount);
                }
            } else {
                for (DatabaseObject anotherDB : getDatabases()) {
                    anotherDB.updateConnectionDetailsWithQuery(out.getOutput());
                }
            }
        } else {
            logger.warning("There are no databases that can be used for fetching connection data");
            for (DatabaseObject anotherDB : getDatabases()) {
                anotherDB.resetConnectionDetails();
            }
        }
    }

    /**
     * Runs the two db-status connection commands once and lets each database pick its own rows out
     * of both outputs.
     */
    private void updateDatabasesConnectionsWithDbStatus() throws GridCommandException {
        String connections = getExecutor().executeCommandGetString(GridCommand.DB_STATUS_CONNECTIONS, false);
        String connectionsProxy = getExecutor().executeCommandGetString(GridCommand.DB_STATUS_CONNECTIONS_PROXY, false);

        for (DatabaseObject anotherDB : getDatabases()) {
            anotherDB.updateConnectionDetailsWithDBStatus(connections, connectionsProxy);
        }
    }

    /**
     * Used when no instance hosts every database: each database with a loaded or partially loaded
     * status is queried through the instances of its own distribution map, and failing instances
     * are logged and skipped. A database for which no instance succeeds is logged and left
     * unchanged.
     */
    private void updateConnectionDataPerDBWithQuery(boolean countConnectionsOnly) throws GridCommandException {
        for (DatabaseObject anotherDB : databases) {
            if (anotherDB.isStatusAvailable() &&
                (anotherDB.getDBStatus().isLoaded() || anotherDB.getDBStatus().isPartiallyLoaded())) {
                GridCommandExecutor.ExecOutput out = null;
                for (Element dbInstance : anotherDB.getElementInDistMap()) {
                    try {
                        GridCommandExecutor.ExecOutput outTry =
                            getExecutor().getConnectionInfo(dbInstance.getInstance().getFullName(),
                                                            Common.UPDATE_CONN_TIMEOUT, anotherDB.getName(),
                                                            "SQLDEV_SEL_GVDATASTORE", countConnectionsOnly);
                        if (outTry.getExitCode() == 0) {
                            out = outTry;
                            break;
                        }
                    } catch (GridCommandException e) {
                        logger.warning(e.getMessage());
                        continue;
                    }
                }
                if (out == null) {
                    GridObject.logger.severe("No instance completed 'datastore_status' query successfuly for database " +
                                             anotherDB.getName());
                    continue;
                }
                // Same count adjustment as the shared-instance path, applied to this database
                // only.
                if (countConnectionsOnly) {
                    Map<String, int[]> countMap = getConnectionCountMap(out.getOutput());
                    int[] connectionCount = countMap.get(anotherDB.getName());
                    if (connectionCount != null) {
                        if (connectionCount[1] > 0) {
                            connectionCount[1]--;
                        } else {
                            logger.warning("Application connection count <" + connectionCount[1] +
                                           "> is less than the minum expected count of 1");
                        }
                    } else {
                        logger.warning("Cannot get connection count from database " + anotherDB.getName());
                    }
                    anotherDB.updateConnectionCount(connectionCount);
                } else {
                    anotherDB.updateConnectionDetailsWithQuery(out.getOutput());
                }
            }

        }
    }

    /**
     * Counts, for each applied data instance, how many databases list it in their distribution
     * map, and keeps those listed by every database. With two databases, an instance in both maps
     * counts 2 and is kept, one in a single map counts 1 and is dropped. Map entries for instances
     * outside the applied list are ignored.
     */
    private List<InstanceObject> getDistributedInstances() {
        List<InstanceObject> dataInstances = getAllDataInstances();
        int[] count = new int[dataInstances.size()];
        List<InstanceObject> distributedInstances = new ArrayList<InstanceObject>();
        for (DatabaseObject db : databases) {
            for (Element dbInstance : db.getElementInDistMap()) {
                int i = dataInstances.indexOf(dbInstance.getInstance());
                if (i >= 0) {
                    count[i]++;
                }
            }
        }
        for (int i = 0; i < dataInstances.size(); i++) {
            if (count[i] == databases.size()) {
                distributedInstances.add(dataInstances.get(i));
            }
        }
        return distributedInstances;
    }

    /**
     * Returns the first database in list order whose status is available and loaded;
     * getOnePartiallyLoadedDB does the same for partially loaded ones.
     */
    private DatabaseObject getOneLoadedDB() {
        for (DatabaseObject db : getDatabases()) {
            if (db.isStatusAvailable() && db.getDBStatus().isLoaded()) {
                return db;
            }
        }
        return null;
    }

    private DatabaseObject getOnePartiallyLoadedDB() {
        for (DatabaseObject db : getDatabases()) {
            if (db.isStatusAvailable() && db.getDBStatus().isPartiallyLoaded()) {
                return db;
            }
        }
        return null;
    }

    /**
     * Parses GV$datastore output into a map from database name to {all connections, application
     * connections}; null output is logged and yields null. Each match stays within one line
     * because . does not cross line breaks; "<Application,/tt/db1,3>" gives type "Application",
     * name "db1" (text after the last slash or backslash) and count 3. Rows for the same name are
     * summed, so an application row of 3 and another row of 2 for db1 give {5, 3}.
     */
    public static Map<String, int[]> getConnectionCountMap(String gvDatstore) {
        Map<String, int[]> connectionCountMap = null;
        if (gvDatstore == null) {
            GridObject.logger.severe("Cannot parse GV$datastore output");
            return connectionCountMap;
        }
        connectionCountMap = new HashMap<String, int[]>();

        Pattern pattern = Pattern.compile("<(.*),.*[\\/\\\\](.*),([0-9\\s]+)>");
        Matcher matcher = pattern.matcher(gvDatstore);

        while (matcher.find()) {
            String connectionType = matcher.group(1).trim();
            String dbName = matcher.group(2).trim();
            int connectionCount = Integer.parseInt(matcher.group(3).trim());
            // Index 0 counts every connection; index 1 counts only types that isAppConnection
            // accepts.
            int[] connectionTypeCount = new int[2];
            if (DatabaseObject.ElementConnection.isAppConnection(connectionType)) {
                connectionTypeCount[1] = connectionCount;
            }
            connectionTypeCount[0] = connectionCount;
            // When a name repeats, merge adds the two pairs element by element.
            connectionCountMap.merge(dbName, connectionTypeCount,
                                     (a, b) -> new int[] { a[0] + b[0], a[1] + b[1] });
        }
        return connectionCountMap;
    }


    public void updateDatabasesStatus() throws GridCommandException,JsonException {
        updateDatabasesStatus(null);
    }

    /**
     * With a null database, asks for the status of all databases and marks any model database
     * missing from the reply as non-existent; with one database, only that one is refreshed and
     * nothing is marked. Reply entries with unknown names are ignored, and an empty database list
     * returns before any command runs, leaving hasDBStatus as it was.
     */
    public void updateDatabasesStatus(DatabaseObject database) throws GridCommandException,JsonException {
        if (databases.isEmpty()) {
            return;
        }
        Set<DatabaseObject> dbExist = new HashSet<DatabaseObject>();
        GridCommand command;
        if (database == null) {
            command = GridCommand.DBS_STATUS;
        } else {
            command = GridCommand.DB_STATUS;
            command.prepareCommand(database.getName());
        }
        JsonObject json = executor.executeCommandGetJson(command, true);
        JsonArray jDatabases = json.getJsonArray("databases");
        for (JsonObject jDatabase : jDatabases.getValuesAs(JsonObject.class)) {
            DatabaseObject db = findDB(jDatabase.getString("name"));
            if (db != null) {
                db.updateDBStatus(jDatabase);
                dbExist.add(db);
            }
        }
        if (database == null) {
            for (DatabaseObject db : getDatabases()) {
                if (!dbExist.contains(db)) {
                    db.getDBStatus().setNonExistent(true);
                }
            }
        }
        hasDBStatus = true;
    }

    /**
     * Captures the working host's connection settings under the *_KEY constants; the password is
     * written only when savePassword is set and null otherwise. The stored grid name is name,
     * which may carry the suffix setName adds.
     */
    public HashStructure toHashStructure() {
        HashStructure s = HashStructure.newInstance();
        s.putString(GRIDNAME_KEY, name);
        s.putString(HOST_KEY, executor.getWorkingHost().getIPaddress());
        s.putString(INSTANCEHOME_KEY, executor.getWorkingHost().getInstanceHome());
        s.putString(TTENV_KEY, executor.getWorkingHost().getSystemInfo().getTTEnvPath());
        s.putString(OS_KEY, executor.getWorkingHost().getSystemInfo().getOSName());
        s.putString(TMPDIR_KEY, executor.getWorkingHost().getSystemInfo().getTmpDir());
        s.putString(FILESEPARATOR_KEY, executor.getWorkingHost().getSystemInfo().getFileSeparator());
        s.putString(INSTANCEADMIN_KEY, executor.getWorkingHost().getInstanceAdmin());
        s.putBoolean(SAVEPWD_KEY, savePassword);
        if (!savePassword)
            s.putString(PWD_KEY, null);
        else
            s.putString(PWD_KEY, new String(executor.getWorkingHost().getPwd()));
        s.putString(KEYFILE_KEY, executor.getWorkingHost().getKeyFile());
        return s;
    }

    /**
     * Exports whichever model version this grid shows, LATEST or CURRENT.
     */
    public JsonObject getSynchronizedWithModel(Boolean includeDetail) throws GridCommandException {
        GridCommand cmd =
            (showingVersion == ModelVersion.LATEST ? GridCommand.EXPORT_MODEL : GridCommand.EXPORT_CURRENTMODEL);
        JsonObject json = executor.executeCommandGetJson(cmd, includeDetail, null);
        return json;
    }

    /**
     * Model versions a grid can show; LATEST selects EXPORT_MODEL and CURRENT selects
     * EXPORT_CURRENTMODEL throughout this class.
     */
    public enum ModelVersion {
        LATEST,
        CURRENT
    }

    /**
     * Grid-level properties parsed from the exported model; k feeds loadAttributes and
     * getHostTopology, version selects the version-1 branches of diff, and the fields read by
     * setOtherProperties stay unset until it is called.
     */
    public class GridProperties {
        String guid;
        String lastModified;
        String applied;
        String membership;
        int version;
        int k;
        boolean otherProperties;
        String created;

        int adminUID;
        String adminGroup;
        int adminGID;
        int retainDays;
        int retainVersions;
        String majorRelease;
        String createdRelease;


        public boolean hasOtherProperties() {
            return otherProperties;
        }

        /**
         * Reads the remaining properties; otherProperties becomes true only after every key has
         * been read, so a missing key leaves the flag false, keeps any fields already assigned,
         * and is rethrown as JsonException.
         */
        public void setOtherProperties(JsonObject jsonProperties) throws JsonException {
            try {
                created = jsonProperties.getString("created");
                adminUID = jsonProperties.getInt("adminUID");
                adminGID = jsonProperties.getInt("adminGID");
                retainDays = jsonProperties.getInt("retainDays");
                retainVersions = jsonProperties.getInt("retainVersions");
                adminGroup = jsonProperties.getString("adminGroup");
                majorRelease = jsonProperties.getString("majorRelease");
                createdRelease = jsonProperties.getString("createdRelease");
                otherProperties = true;
            } catch (Exception e) {
                throw new JsonException(e.getMessage());
            }
        }

        /**
         * gridGuid, whenCreated, applied, version, k and membership must all be present or a
         * JsonException is thrown. whenApplied is read only when applied is true; otherwise
         * applied keeps its previous value, which stays null on a fresh grid.
         */
        public void setGridProperties(JsonObject jProperties) throws JsonException {
            try {
                guid = jProperties.getString("gridGuid");
                lastModified = jProperties.getString("whenCreated");
                if (jProperties.getBoolean("applied")) {
                    applied = jProperties.getString("whenApplied");
                }
                version = jProperties.getInt("version");
                k = jProperties.getInt("k");
                membership = jProperties.getString("membership");
            } catch (Exception e) {
                throw new JsonException(e.getMessage());
            }
        }

        public String getGuid() {
            return guid;
        }


        public String getLastModifiedStr() {
            return lastModified;
        }
        
        public String getCreatedStr() {
            return created;
        }

        public String getAppliedStr() {
            return applied;
        }

        public int getVersion() {
            return version;
        }

        public int getK() {
            return k;
        }

        public void setK(int value) {
            k = value;
        }

        public String getMembership() {
            return membership;
        }
        
        public int getAdminUID() {
            return adminUID;
        }
        
        public String getAdminGroup() {
            return adminGroup;
        }

        public int getAdminGID() {
            return adminGID;
        }
        
        public int getRetainDays() {
            return retainDays;
        }

        public int getRetainVersions() {
            return retainVersions;
        }
        
        public String getMajorRelease() {
            return majorRelease;
        }
        
        public String getCreatedRelease() {
            return createdRelease;
        }
    }

    /**
     * Queues a status-bar task that runs cmd and, on success, runs successUpdate on the task
     * thread, or through invokeAndWait when inEDT is true and the task is not on the event
     * dispatch thread, so the task waits for it. A failure of cmd is shown in an error dialog and
     * logged, and successUpdate is then skipped.
     */
    public void executeCommandOnRaptorTask(final String message, final GridCommand cmd, final Runnable successUpdate,
                                           final boolean inEDT) {
        RaptorTask<Void> task = new RaptorTask<Void>(Messages.getString("TimesTenGrid.timesTenGrid"), true,
                                                     IRaptorTaskRunMode.IDE_STATUSBAR) {

            @Override
            protected Void doWork() throws TaskException {
                try {
                    getExecutor().executeCommandGetString(cmd, true);
                    if (successUpdate != null) {
                        if (SwingUtilities.isEventDispatchThread() || !inEDT) {
                            successUpdate.run();
                        } else {
                            try {
                                SwingUtilities.invokeAndWait(successUpdate);
                            } catch (InvocationTargetException | InterruptedException e1) {
                                logger.log(Level.INFO, e1.getMessage());
                            }
                        }
                    }
                } catch (GridCommandException e) {
                    if (GridCommand.CREATE_DATABASE == cmd) {
                        Common.displayErrorMsg(null, e.getMessage());
                        logger.severe(e.getMessage());
                    } else {
                        Common.displayErrorMsg(null, e.getMessage());
                        logger.severe(e.getMessage());
                    }
                }
                return null;
            }
        };
        task.setCancellable(false);
        task.setPausable(false);
        task.setMessage(message);
        RaptorTaskManager.getInstance().addTask(task);
    }

    /**
     * Like executeCommandOnRaptorTask but uses executeSimpleCommand and always runs successUpdate
     * on the task thread.
     */
    public void executeSimpleCommandOnRaptorTask(final String message, final GridCommand cmd,
                                                 final Runnable successUpdate) {
        RaptorTask<Void> task = new RaptorTask<Void>(Messages.getString("TimesTenGrid.timesTenGrid"), true,
                                                     IRaptorTaskRunMode.IDE_STATUSBAR) {

            @Override
            protected Void doWork() throws TaskException {
                try {
                    getExecutor().executeSimpleCommand(cmd);
                    if (successUpdate != null) {
                        successUpdate.run();
                    }
                } catch (GridCommandException e) {
                    Common.displayErrorMsg(null, e.getMessage());
                    logger.severe(e.getMessage());
                }
                return null;
            }
        };
        task.setCancellable(false);
        task.setPausable(false);
        task.setMessage(message);
        RaptorTaskManager.getInstance().addTask(task);
    }

    /**
     * Runs cmd as a Perl script command without an output stream; a failure of
     * PERL_CREATE_DATABASE_FROM_DBDEF shows a fixed localized message instead of the raw error,
     * which is still logged.
     */
    public void executePerlCommandOnRaptorTask(final String message, final GridCommand cmd,
                                               final Runnable successUpdate) {
        RaptorTask<Void> task = new RaptorTask<Void>(Messages.getString("TimesTenGrid.timesTenGrid"), true,
                                                     IRaptorTaskRunMode.IDE_STATUSBAR) {

            @Override
            protected Void doWork() throws TaskException {
                try {
                    getExecutor().executePerlScriptCommand(cmd, null);
                    if (successUpdate != null) {
                        successUpdate.run();
                    }
                } catch (GridCommandException e) {
                    if (GridCommand.PERL_CREATE_DATABASE_FROM_DBDEF == cmd) {
                        Common.displayErrorMsg(null, Messages.getString("TimesTenGrid.DBCreateError"));
                        logger.severe(e.getMessage());
                    } else {
                        Common.displayErrorMsg(null, e.getMessage());
                        logger.severe(e.getMessage());
                    }

                }
                return null;
            }
        };
        task.setCancellable(false);
        task.setPausable(false);
        task.setMessage(message);
        RaptorTaskManager.getInstance().addTask(task);
    }

    /**
     * Runs a Perl command on a SwingWorker bound to a non-cancellable progress monitor that stays
     * open after finishing. Script output is streamed as "message" events one line at a time, then
     * successMessage or failedMessage is fired, and progress is set to 100 at the end in both
     * cases.
     */
    public void executePerlOnSwingWorker(String title, String label, final GridCommand cmd,
                                         final String successMessage, final String failedMessage) {
        final CustomProgressMonitor _progressMonitor =
            new CustomProgressMonitor(Ide.getMainWindow(), title, label, null);
        _progressMonitor.setCancellable(false);
        _progressMonitor.setCloseOnFinish(false);
        _progressMonitor.setGridCommandExecutor(getExecutor());
        SwingWorker worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                _progressMonitor.start();

                try {
                    getExecutor().executePerlScriptCommand(cmd, new OutputStream() {

                        // Buffers the current output line; it is only touched inside
                        // invokeAndWait, so all reads and writes happen on the event dispatch
                        // thread.
                        private StringBuffer perlOutput = new StringBuffer();

                        @Override
                        public void write(int c) throws IOException {
                            try {
                                SwingUtilities.invokeAndWait(() -> {
                                    if ((char) c == '\n') {
                                        firePropertyChange("message", null,
                                                           perlOutput.substring(0, perlOutput.length()));
                                        perlOutput.setLength(0);
                                    } else {
                                        perlOutput.append(Character.toString((char) c));
                                    }
                                });
                            } catch (InvocationTargetException | InterruptedException e) {
                                GridObject.logger.log(Level.SEVERE, e.getMessage());
                                firePropertyChange("message", null, failedMessage);
                            }
                        }
                    });
                    firePropertyChange("message", null, successMessage);
                } catch (GridCommandException e) {
                    GridObject.logger.log(Level.SEVERE, e.getMessage());
                    firePropertyChange("message", null, failedMessage);
                }
                this.firePropertyChange("progress", null, 100);
                return null;
            }
        };
        worker.addPropertyChangeListener(_progressMonitor);
        _progressMonitor.setSwingWorker(worker);
        worker.execute();
    }

    /**
     * Queues a status-bar task refreshing one database's status; failures that isDBNotExistError
     * does not recognise are shown and logged, and successUpdate runs on the task thread only when
     * the refresh succeeds.
     */
    public void updateDBStatusOnRaptorTask(final DatabaseObject db, final Runnable successUpdate) {
        RaptorTask<Void> task = new RaptorTask<Void>(Messages.getString("TimesTenGrid.timesTenGrid"), true,
                                                     IRaptorTaskRunMode.IDE_STATUSBAR) {

            @Override
            protected Void doWork() throws TaskException {
                try {
                    updateDatabasesStatus(db);
                    if (successUpdate != null) {
                        successUpdate.run();
                    }
                } catch (GridCommandException | JsonException e) {
                    if (!isDBNotExistError(e.getMessage(), db.getName())) {
                        Common.displayErrorMsg(Ide.getMainWindow(), e.getMessage());
                        logger.severe(e.getMessage());
                    }
                }
                return null;

            }

        };
        task.setCancellable(false);
        task.setPausable(false);
        task.setMessage(Messages.getString("TimesTenGrid.updateDBStatus"));
        RaptorTaskManager.getInstance().addTask(task);

    }

    /**
     * Fetches full connection details for all databases, with countConnectionsOnly false, under a
     * progress monitor; db only names the dialog. On failure the message is posted, the worker
     * cancels itself and rethrows. done runs on the event dispatch thread and runs onSuccessAction
     * only when the monitor reports neither cancellation nor failure.
     */
    public void updateDBConnectionsOnSwingWorker(DatabaseObject db, final Runnable onSuccessAction) {
        final CustomProgressMonitor _progressMonitor =
            new CustomProgressMonitor(Ide.getMainWindow(),
                                      MessageFormat.format(Messages.getString("TimesTenGrid.updateDBInfoTask"),
                                                           db.getName()),
                                      Messages.getString("TimesTen.common.pleaseWait"), null);
        SwingWorker worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                _progressMonitor.start();
                try {
                    updateDatabasesConnections(false);
                } catch (GridCommandException e) {
                    firePropertyChange("message", null, e.getMessage());
                    logger.severe(e.getMessage());
                    cancel(true);
                    throw e;
                }
                this.firePropertyChange("progress", null, 100);
                return null;
            }

            @Override
            protected void done() {
                _progressMonitor.finish();
                if (!_progressMonitor.isCancelled() && _progressMonitor.successfulExecution()) {
                    _progressMonitor.close();
                    _progressMonitor.updateMessage(Messages.getString("TimesTenGrid.taskComplete"));
                    if (onSuccessAction != null) {
                        onSuccessAction.run();
                    }

                } else {
                    _progressMonitor.updateMessage(Messages.getString("TimesTenGrid.taskCancelled"));
                }
            }
        };
        worker.addPropertyChangeListener(_progressMonitor);
        _progressMonitor.setSwingWorker(worker);
        worker.execute();
    }
    
    /**
     * An instance is the working one when its host's external address and its home equal the
     * working host's IP address and instance home, ignoring case.
     */
    public boolean isWorkingInstance(InstanceObject instance){
        return this.getExecutor().getWorkingHost().getIPaddress().equalsIgnoreCase(instance.getHost().getExternalAddress()) &&
            this.getExecutor().getWorkingHost().getInstanceHome().equalsIgnoreCase(instance.getHome());
    }

    public DifferenceObject diff(GridObject gridToBeDiff) {
        return diff(gridToBeDiff, false);

    }

    /**
     * Compares this grid, as base, with gridToBeDiff, recording edits, removals and additions in a
     * new DifferenceObject and setting the applied and edited flags on both grids' components.
     * Configuration texts are compared ignoring case. After the comparison gridToBeDiff's nodes
     * are refreshed and both grid icons show whether any difference was found.
     */
    public DifferenceObject diff(GridObject gridToBeDiff, boolean diffWithCurrentModel) {
        GridObject baseGrid = this;
        DifferenceObject diffResult = new DifferenceObject();

        if (baseGrid.getMembershipConfiguration().getContent().equalsIgnoreCase(gridToBeDiff.getMembershipConfiguration().getContent())) {
            gridToBeDiff.getMembershipConfiguration().setEditedInLatest(false);
            baseGrid.getMembershipConfiguration().setEditedInLatest(false);
        } else {
            diffResult.gridObjectEdited(gridToBeDiff.getMembershipConfiguration(), baseGrid.getMembershipConfiguration());
        }
        // In this branch the flags are set on both grids, but nothing is added to diffResult.
        if ((gridToBeDiff.getProperties().getVersion() == 1) && (baseGrid.getProperties().getVersion() == 1)) {
            //Grid version is 1 -> the other configurations count as edited only when not empty
            if (gridToBeDiff.getInstanceConfiguration().getContent().isEmpty()) {
                gridToBeDiff.getInstanceConfiguration().setEditedInLatest(false);
                baseGrid.getInstanceConfiguration().setEditedInLatest(false);
            } else {
                gridToBeDiff.getInstanceConfiguration().setEditedInLatest(true);
                baseGrid.getInstanceConfiguration().setEditedInLatest(true);
            }
            if (gridToBeDiff.getSQLNet().getContent().isEmpty()) {
                gridToBeDiff.getSQLNet().setEditedInLatest(false);
                baseGrid.getSQLNet().setEditedInLatest(false);
            } else {
                gridToBeDiff.getSQLNet().setEditedInLatest(true);
                baseGrid.getSQLNet().setEditedInLatest(true);
            }
            if (gridToBeDiff.getTNSNames().getContent().isEmpty()) {
                gridToBeDiff.getTNSNames().setEditedInLatest(false);
                baseGrid.getTNSNames().setEditedInLatest(false);
            } else {
                gridToBeDiff.getTNSNames().setEditedInLatest(true);
                baseGrid.getTNSNames().setEditedInLatest(true);
            }
        } else {
            if (baseGrid.getInstanceConfiguration().getContent().equalsIgnoreCase(gridToBeDiff.getInstanceConfiguration().getContent())) {
                gridToBeDiff.getInstanceConfiguration().setEditedInLatest(false);
                baseGrid.getInstanceConfiguration().setEditedInLatest(false);
            } else {
                diffResult.gridObjectEdited(gridToBeDiff.getInstanceConfiguration(), baseGrid.getInstanceConfiguration());
            }
            if (baseGrid.getSQLNet().getContent().equalsIgnoreCase(gridToBeDiff.getSQLNet().getContent())) {
                gridToBeDiff.getSQLNet().setEditedInLatest(false);
                baseGrid.getSQLNet().setEditedInLatest(false);
            } else {
                diffResult.gridObjectEdited(gridToBeDiff.getSQLNet(), baseGrid.getSQLNet());
            }
            if (baseGrid.getTNSNames().getContent().equalsIgnoreCase(gridToBeDiff.getTNSNames().getContent())) {
                gridToBeDiff.getTNSNames().setEditedInLatest(false);
                baseGrid.getTNSNames().setEditedInLatest(false);
            } else {
                diffResult.gridObjectEdited(gridToBeDiff.getTNSNames(), baseGrid.getTNSNames());
            }
        }

        // The grid being diffed gets its items added to diffResult, while the base grid is passed
        // null so only its flags are set; every physical group of gridToBeDiff is reported as
        // added.
        if ((gridToBeDiff.getProperties().getVersion() == 1) && (baseGrid.getProperties().getVersion() == 1)) {
            //Grid version is 1 -> first level differences
            hostDiffVer1(diffResult, gridToBeDiff);
            hostDiffVer1(null, baseGrid);
            setDBDefDiffVersion1(diffResult, gridToBeDiff);
            setDBDefDiffVersion1(null, baseGrid);
            for (PhysicalGroupObject aGroup : baseGrid.getPhysicalGroups()) {
                aGroup.setAppliedToCurrent(false);
                aGroup.setEditedInLatest(false);
            }
            for (PhysicalGroupObject aGroup : gridToBeDiff.getPhysicalGroups()) {
                aGroup.setAppliedToCurrent(false);
                aGroup.setEditedInLatest(false);
                diffResult.gridObjectAdded(aGroup);
            }
        } else {
            // Hosts are matched by exact name: a host in both grids is diffed by HostObject.diff,
            // and a host only in the base is reported removed together with its installations and
            // instances.
            for (HostObject hostCur : baseGrid.getHosts()) {
                HostObject hostLast = gridToBeDiff.getHost(hostCur.getName());
                if (hostLast != null) {
                    hostCur.diff(diffResult, hostLast);
                } else {
                    //host only in baseGrid, it will be removed
                    diffResult.gridObjectRemoved(hostCur);
                    for (InstallationObject aInstallationCur : hostCur.getInstallations()) {
                        diffResult.gridObjectRemoved(aInstallationCur);
                    }
                    for (InstanceObject aInstanceCur : hostCur.getInstances()) {
                        diffResult.gridObjectRemoved(aInstanceCur);
                    }
                }
            }

            for (HostObject hostLast : gridToBeDiff.getHosts()) {
                if (baseGrid.getHost(hostLast.getName()) == null) {
                    //host only in grid to be diffed, it will be added
                    diffResult.gridObjectAdded(hostLast);
                    for (InstallationObject aInstallationLast : hostLast.getInstallations()) {
                        diffResult.gridObjectAdded(aInstallationLast);
                    }
                    for (InstanceObject aInstanceLast : hostLast.getInstances()) {
                        diffResult.gridObjectAdded(aInstanceLast);
                    }
                }
            }
            // DBDefs and physical groups are matched by name ignoring case with the same removed
            // and added handling; a removed or added dbdef brings its connectables along.
            for (DBDefObject dbdefCur : baseGrid.getDBDefs()) {
                DBDefObject dbdefLast = gridToBeDiff.getDBDef(dbdefCur.getName());
                if (dbdefLast != null) {
                    dbdefCur.diff(diffResult, dbdefLast);
                } else {
                    diffResult.gridObjectRemoved(dbdefCur);
                    for (ConnectableObject aConObjCur : dbdefCur.getConnectables()) {
                        diffResult.gridObjectRemoved(aConObjCur);
                    }
                }
            }

            for (DBDefObject dbdefLast : gridToBeDiff.getDBDefs()) {
                if (baseGrid.getDBDef(dbdefLast.getName()) == null) {
                    diffResult.gridObjectAdded(dbdefLast);
                    for (ConnectableObject aConObjLast : dbdefLast.getConnectables()) {
                        diffResult.gridObjectAdded(aConObjLast);
                    }
                }
            }

            for (PhysicalGroupObject aGroup : baseGrid.getPhysicalGroups()) {
                PhysicalGroupObject aGroupTobBeDiff = gridToBeDiff.getPhysicalGroup(aGroup.getName());
                if (aGroupTobBeDiff != null) {
                    aGroup.diff(diffResult, aGroupTobBeDiff);
                } else {
                    diffResult.gridObjectRemoved(aGroup);
                }
            }
            for (PhysicalGroupObject bGroup : gridToBeDiff.getPhysicalGroups()) {
                if (baseGrid.getPhysicalGroup(bGroup.getName()) == null) {
                    diffResult.gridObjectAdded(bGroup);
                }
            }
        }

        // The node refresh runs for gridToBeDiff only, after all flags are set, so its tree shows
        // the new state.
        for (HostObject host : gridToBeDiff.getHosts()) {
            gridToBeDiff.getGridNode().refreshHostNode(host);
        }
        for (DBDefObject dbDef : gridToBeDiff.getDBDefs()) {
            gridToBeDiff.getGridNode().refreshDBDefNode(dbDef);
        }
        for (PhysicalGroupObject phgrObj : gridToBeDiff.getPhysicalGroups()) {
            gridToBeDiff.getGridNode().refreshPhysicalGroupNode(phgrObj, gridToBeDiff.getHosts());
        }
        gridToBeDiff.getGridNode().refreshConfigNodes(gridToBeDiff);

        // Both icons get the same value: true when diffResult reports no differences.
        if (getGridNode() != null) {
            getGridNode().updateIcon(!diffResult.areDifferences());
        }
        if (gridToBeDiff.getGridNode() != null) {
            gridToBeDiff.getGridNode().updateIcon(!diffResult.areDifferences());
        }
        return diffResult;
    }

    /**
     * Builds a topology sized by k and saves every host that is not management-only, in host
     * order.
     */
    public Topology getHostTopology() {
        Topology hostLatestTopology = new Topology(getProperties().getK());

        for (HostObject host : getHosts()) {
            if (host.isMgmtHostOnly()) {
                //management-only hosts are left out of the topology
                continue;
            }
            hostLatestTopology.save(host);
        }
        return hostLatestTopology;
    }

    /**
     * Version-1 flagging for one grid. On a management host, management instances with a GUID and
     * the installation of the last such instance are marked applied, and every other instance and
     * installation is marked not applied; on any other host the host and all its parts are marked
     * not applied. Each not-applied item is added to do1 when do1 is non-null.
     */
    private void hostDiffVer1(DifferenceObject do1, GridObject go1) {
        //Grid version is 1 -> first level differences
        for (HostObject hostCur : go1.getHosts()) {
            if (hostCur.isMgmtHost()) {
                hostCur.setAppliedToCurrent(true);
                hostCur.setEditedInLatest(false);
                InstallationObject mgmtInst = null;
                for (InstanceObject aInstanceCur : hostCur.getInstances()) {
                    if (aInstanceCur.isMgmtInstance() && aInstanceCur.getGUID() != null) {
                        aInstanceCur.setAppliedToCurrent(true);
                        aInstanceCur.setEditedInLatest(false);
                        mgmtInst = aInstanceCur.getInstallation();
                    } else {
                        aInstanceCur.setAppliedToCurrent(false);
                        aInstanceCur.setEditedInLatest(false);
                        //instance will be added in last grid
                        if (do1 != null) do1.gridObjectAdded(aInstanceCur);
                    }
                }
                for (InstallationObject aInstallationCur : hostCur.getInstallations()) {
                    if (aInstallationCur == mgmtInst) {
                        //Installation is used current grid
                        aInstallationCur.setAppliedToCurrent(true);
                        aInstallationCur.setEditedInLatest(false);
                    } else {
                        //Installation will be added at last grid
                        aInstallationCur.setAppliedToCurrent(false);
                        aInstallationCur.setEditedInLatest(false);
                        if (do1 != null) do1.gridObjectAdded(aInstallationCur);
                    }
                }
            } else {
                //all instances of host will be added as at last grid
                hostCur.setAppliedToCurrent(false);
                hostCur.setEditedInLatest(false);
                if (do1 != null) do1.gridObjectAdded(hostCur);
                for (InstanceObject aInstanceCur : hostCur.getInstances()) {
                    aInstanceCur.setAppliedToCurrent(false);
                    aInstanceCur.setEditedInLatest(false);
                    if (do1 != null) do1.gridObjectAdded(aInstanceCur);
                }
                for (InstallationObject aInstallationCur : hostCur.getInstallations()) {
                    aInstallationCur.setAppliedToCurrent(false);
                    aInstallationCur.setEditedInLatest(false);
                    if (do1 != null) do1.gridObjectAdded(aInstallationCur);
                }
            }
        }
    }
    
    /**
     * Version-1 flagging for dbdefs: TTGRIDADMIN is marked applied, and inside it the TTGRIDADMIN
     * connectable is marked applied and edited while the other connectables are added. Every other
     * dbdef and all its connectables are marked not applied and added to do1 when do1 is non-null.
     */
    private void setDBDefDiffVersion1(DifferenceObject do1, GridObject go1) {
        //Grid version is 1 -> first level differences
        for (DBDefObject dbdefCur : go1.getDBDefs()) {
            if (dbdefCur.getName().equalsIgnoreCase("TTGRIDADMIN")) {
                dbdefCur.setAppliedToCurrent(true);
                dbdefCur.setEditedInLatest(false);
                for (ConnectableObject aConObjCur : dbdefCur.getConnectables()) {
                    if (aConObjCur.getName().equalsIgnoreCase("TTGRIDADMIN")) {
                        aConObjCur.setAppliedToCurrent(true);
                        aConObjCur.setEditedInLatest(true);
                    } else {
                        aConObjCur.setAppliedToCurrent(false);
                        aConObjCur.setEditedInLatest(false);
                        if (do1 != null) do1.gridObjectAdded(aConObjCur);
                    }
                }
            } else {
                dbdefCur.setAppliedToCurrent(false);
                dbdefCur.setEditedInLatest(false);
                if (do1 != null) do1.gridObjectAdded(dbdefCur);
                for (ConnectableObject aConObjCur : dbdefCur.getConnectables()) {
                    aConObjCur.setAppliedToCurrent(false);
                    aConObjCur.setEditedInLatest(false);
                    if (do1 != null) do1.gridObjectAdded(aConObjCur);
                }
            }
        }
    }

    @Override
    public String getObjectType() {
        return Messages.getString("TimesTenGrid.GridObjectName");
    }

    public void removeDatabase(final DBDefObject dbObj) {
        this.databases.remove(dbObj);
        this.gridNodeMgr.removeDatabaseNode(dbObj);
    }

    /**
     * Closes the SSH session, drops the password unless it is saved, and clears populated and
     * hasDBStatus so the grid has to be reloaded. The tree collapse, icon, label and editor
     * closing touch Swing, so they run directly on the event dispatch thread or are queued there
     * with invokeLater.
     */
    public void disconnect() {
        this.getExecutor().disconnectSSHSession();
        if (!savePassword)
            this.getExecutor().getWorkingHost().setPwd(null);
        this.populated = false;
        this.hasDBStatus = false;

        if (SwingUtilities.isEventDispatchThread()) {
            this.gridNodeMgr.getCustomTree().collapsePath(TTGridRootNode.getInstance().getGridPath());
            this.gridNodeMgr.updateIcon(true);
            this.gridNodeMgr.setGridName(name);
            closeEditors();
        } else {
            SwingUtilities.invokeLater(() -> {
                this.gridNodeMgr.getCustomTree().collapsePath(TTGridRootNode.getInstance().getGridPath());
                this.gridNodeMgr.updateIcon(true);
                this.gridNodeMgr.setGridName(name);
                closeEditors();
            });

        }

    }

    /**
     * Closes every TTBaseEditor whose context property gridName equals this grid's name; off the
     * event dispatch thread each close waits in invokeAndWait.
     */
    public void closeEditors() {
        for (Editor editor : EditorManager.getEditorManager().getAllEditors()) {
            if (editor instanceof TTBaseEditor) {
                if (editor.getContext().getProperty("gridName")
                    .equals(this.getName())) {
                    final List<TTBaseEditor> selEd = Arrays.asList((TTBaseEditor) editor);

                    if (!SwingUtilities.isEventDispatchThread()) {
                        try {
                            SwingUtilities.invokeAndWait(() -> {
                                EditorManager.getEditorManager().closeEditors(selEd);
                            });
                        } catch (InvocationTargetException | InterruptedException e) {
                            Logger.getLogger(GridObject.class.getName()).log(Level.SEVERE, e.getMessage());
                        }
                    } else {
                        EditorManager.getEditorManager().closeEditors(selEd);
                    }
                }
            }
        }
    }

    /**
     * Returns the first applied management instance in the STANDBY role, or null.
     */
    public InstanceObject getMgmtStandby() {
        for (InstanceObject mgmtInstance : getAllMgmtInstances()) {
            if (mgmtInstance.getType() == InstanceObject.ManagementInstanceRole.STANDBY)
                return mgmtInstance;
        }
        return null;
    }
    
    /**
     * Returns the first applied management instance whose role is not ACTIVE, such as STANDBY,
     * DOWN or UNKNOWN, or null when all are active.
     */
    public InstanceObject getNoActiveMgmt() {
        for (InstanceObject mgmtInstance : getAllMgmtInstances()) {
            if (mgmtInstance.getType() != InstanceObject.ManagementInstanceRole.ACTIVE)
                return mgmtInstance;
        }
        return null;
    }

    /**
     * Reloads this grid from the version it shows and the companion from the other version;
     * gridCurrentModel must have been created by setCurrentModel first, and neither reload writes
     * to storage.
     */
    public void refreshGridModels() throws GridCommandException {
        GridCommand cmd = this.showingVersion == ModelVersion.LATEST ? GridCommand.EXPORT_MODEL : GridCommand.EXPORT_CURRENTMODEL;
        GridCommand cmdCurr = this.showingVersion == ModelVersion.LATEST ? GridCommand.EXPORT_CURRENTMODEL : GridCommand.EXPORT_MODEL;
        
        this.setGridComponents(executor.executeCommandGetJson(cmd, true), false);
        this.gridCurrentModel.setGridComponents(executor.executeCommandGetJson(cmdCurr, true), false);
    }

    /**
     * Fetches the repository list and replaces repositories; setGridComponents calls it as its
     * last step.
     */
    public void getRepositoryData() throws GridCommandException {
        GridCommand cmd = GridCommand.REPOSITORY_LIST;
        this.setRepositoriesInfo(executor.executeCommandGetJson(cmd, false));
    }

    /**
     * Treats the text from the first '{' to the end as JSON; if it parses and its status field
     * equals 2, an information dialog about the uncreated database is shown and true is returned.
     * No brace, a parse failure or a missing status field each give false.
     */
    private boolean isDBNotExistError(String errString, String dbName) {
        if (errString.indexOf('{') >= 0) {
            String json = errString.substring(errString.indexOf('{'), errString.length());
            try {
                JsonObject obj = Json.createReader(new StringReader(json)).readObject();
                Integer status = obj.getInt("status");
                if (status != null && status.intValue() == 2) {
                    Common.displayInfoMsg(Ide.getMainWindow(), MessageFormat
                            .format(Messages.getString("TimesTenGrid.dbNotCreated"), dbName),
                                          Messages.getString("TimesTenGrid.dbNotCreatedTitle"));
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }
}
