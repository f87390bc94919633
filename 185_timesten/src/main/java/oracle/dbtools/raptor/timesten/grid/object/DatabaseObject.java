/*
 * Keeps the client-side view of one grid database: its elements, distribution map, overall status,
 * connections and load readiness, each refreshed from command output. updateDBStatus rebuilds the
 * element list and distribution map from a JSON status report. searchRemovedElements supplies the
 * host.instance names that updateDBStatus must leave out, so it has to run first for removals to
 * take effect. Connection data comes either from GV$datastore text matched by a regex or from
 * tabular dbStatus output cut at header underline positions, and both paths fill the same
 * per-element map and flat list. tryToLoadStart queries load readiness on a background task and
 * then issues a start or load command, or shows why it cannot.
 */
package oracle.dbtools.raptor.timesten.grid.object;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.json.JsonArray;
import javax.json.JsonObject;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.topology.TopologyElement;
import oracle.ide.Ide;

public class DatabaseObject {

    /**
     * Built with the grid's K property. updateDBStatus clears and refills it, and getElementByID
     * searches only its elements.
     */
    private DistributionMap currentDistMap;
        
    /**
     * Every element from the last dbStatus parse, minus removed ones; cleared at the start of each
     * updateDBStatus call.
     */
    private List<Element> elements;
    
    /**
     * host.instance names of removed or evicted elements, filled by searchRemovedElements and
     * checked by updateDBStatus.
     */
    private List<String> elementsRemoved;
    
    /**
     * Connections grouped per element. Each refresh first puts an empty list for every known
     * element, so a lookup for an idle element returns an empty list rather than null.
     */
    private Map<Element, List<ElementConnection>> elementConnectionDetails;

    /**
     * Flat list holding the same connection objects as the per-element map, sorted by connection
     * type after every refresh.
     */
    private List<ElementConnection> allElementConnectionDetails;
    
    /**
     * Becomes true only when an updateDBStatus parse reaches its end; the private setter is never
     * called with false.
     */
    private boolean statusAvailable;
    
    private LoadReadiness loadReadiness = LoadReadiness.UNKNOWN;
    
    /**
     * Localized replica set labels from the last readiness query that answered "Not Loadable";
     * empty otherwise.
     */
    private List<String> notLoadableRSs;
    
    private DBDefObject dbdef;

    private GridObject currentGrid;
    
    private String name;
    
    private Logger _logger = Logger.getLogger(DatabaseObject.class.getName());
    
    /**
     * Total connection count, set by dbStatus parsing or updateConnectionCount. Zero makes
     * getConnections fall back to the list size.
     */
    private int connections;

    /**
     * Count of connections whose type isAppConnection accepts.
     */
    private int appConnections;
    
    private DBStatus dbStatus;
    
    /**
     * Connection name whose GV$datastore rows are dropped while parsing.
     */
    public static final String SQL_DEV_CONN_NAME ="SQLDEV_SEL_GVDATASTORE";

    
    /**
     * Matches one GV$datastore row written as eight comma-separated fields in angle brackets:
     * datastore path, PID, context, connection type, SHM id, connection name, connection id and
     * element id. Groups 2, 7 and 8 are the numeric fields, which are trimmed and parsed as ints.
     */
    private static final String ROWRXP = "<(.*),([0-9|\\s]+),(.*),(.*),(.*),(.*),([0-9\\s]+),([0-9\\s]+)>";
    
    public boolean isStatusAvailable() {
        return statusAvailable;
    }

    private void setStatusAvailable(boolean statusAvailable) {
        this.statusAvailable = statusAvailable;
    }

    /**
     * statusAvailable stays false and DBStatus stays unknown until the first successful
     * updateDBStatus.
     */
    public DatabaseObject(GridObject grid, DBDefObject dbros, String nname) {
        this.name = nname;
        this.currentDistMap = new DistributionMap(grid.getProperties().getK());
        this.elementConnectionDetails = new HashMap<>();
        this.allElementConnectionDetails = new ArrayList<ElementConnection>();
        this.elements = new ArrayList<Element>();
        this.elementsRemoved = new ArrayList<String>();
        this.currentGrid = grid;
        this.dbdef = dbros;
        this.statusAvailable = false;
        this.dbStatus= new DBStatus();
        this.notLoadableRSs =new ArrayList<>();
    }

    
    public String getName() {
        return name;
    }

    
    public void setName(String name) {
        this.name = name;
    }


    public DBStatus getDBStatus() {
        return dbStatus;
    }

    
    public List<Element> getAllElements() {
        return elements;
    }
    
    /**
     * Builds a new set on every call by casting the distribution map's topology elements back to
     * Element, so changing the returned set does not change the map.
     */
    public Set<Element> getElementInDistMap() {
        Set<Element> elementSet= new HashSet<>();
        for (TopologyElement el : currentDistMap.getElementsInTopology()) {
            elementSet.add((Element)el);
        }
        return elementSet;
    }
    
    public DistributionMap getDistributionMap() {
        return currentDistMap;
    }

    public void setDBDef(DBDefObject dbros) {
        this.dbdef = dbros;
    }
    
    public DBDefObject getDBDef() {
        return dbdef;
    }
    
    /**
     * Prefers the stored counter and counts the collected list only when the counter is zero. For
     * example, a counter of 0 with 5 parsed rows gives 5, and a counter of 12 gives 12.
     */
    public int getConnections() {
        if (connections != 0) return connections;
        return (allElementConnectionDetails != null) ? allElementConnectionDetails.size() : connections;
    }

    public int getAppConnections() {
        return appConnections;
    }

    /**
     * Uses the raw counters rather than getConnections. For example, 10 total and 7 application
     * connections give 3.
     */
    public int getSystemConnections() {
        return connections - appConnections;
    }

    /**
     * Empties both connection collections and zeroes both counters, so getConnections reports 0
     * until the next refresh.
     */
    public void resetConnectionDetails() {
        allElementConnectionDetails.clear();
        elementConnectionDetails.clear();
        connections = 0;
        appConnections = 0;
    }
    
    /**
     * Accepts either a wrapper with a "databases" array, in which case only its first entry is
     * read, or the database object itself.
     */
    public void updateDBStatus(JsonObject jsonObject) {
        try {
            JsonArray jsonArray = jsonObject.getJsonArray("databases");
            
            JsonObject databaseObject;
            if (jsonArray == null) {
                databaseObject = jsonObject;
            } else {
                databaseObject = jsonArray.getValuesAs(JsonObject.class).get(0);
                
            }
            
            // The element list and distribution map are emptied before parsing. An exception
            // partway through therefore leaves only the elements built so far, and statusAvailable
            // keeps its old value.
            this.elements.clear();
            this.currentDistMap.clear();
            this.getElementInDistMap().clear();

            //Set DB ros guid
            this.getDBDef().setGUID(databaseObject.getString("dbdefGuid"));
            
            //Set Instances property and elements
            for (JsonObject objectInstance : databaseObject.getJsonArray("instances").getValuesAs(JsonObject.class)) {
                // Instances are resolved against the grid's existing host and instance objects;
                // entries whose host or instance is unknown are skipped, not created.
                HostObject host = currentGrid.getHost(objectInstance.getString("hostName"));
                
                //If no host object was retrieved there is not much that can be done it is probably an inconsistent dbros
                if (host == null) {
                    continue;
                }
                InstanceObject instance = currentGrid.getInstance(host, objectInstance.getString("instanceName"));
                if (instance == null) {
                    continue;
                }
                //Set in instance the property  -in membership-
                instance.setInMembership(objectInstance.getBoolean("inMembership"));

                // Get the element instance data in the jsonObject and set it onto an JsonObject
                JsonObject instanceJSONElement = objectInstance.getJsonArray("elements").getValuesAs(JsonObject.class).get(0);
                
                Element element = new Element();

                // These fields are optional. A missing or unparseable value is logged at INFO
                // level, fields set before the failure keep their values, and parsing of the
                // remaining fields continues.
                try {
                    element.setLastChangeStart(Common.DBSTATUSDATEFORMAT.parse(instanceJSONElement.getString("lastChangeStart")));
                    element.setLastChangeEnd(Common.DBSTATUSDATEFORMAT.parse(instanceJSONElement.getString("lastChangeEnd")));
                    element.setLastChangeCode(instanceJSONElement.getString("lastChangeCode"));
                } catch (Exception e) {
                    _logger.log(Level.INFO, "Last change start/end/code, not available in dbStatus.");
                }
                
                element.setReplicaSet(instanceJSONElement.getInt("syncReplicaSet"));
                element.setInstance(instance);
                // Flags arrive as strings; anything other than a case-insensitive "Y" becomes
                // false.
                element.setAddInNextDistMap(instanceJSONElement.getString("addInNextDistMap").equalsIgnoreCase("Y") ? true : false);
                element.setRemoveInNextDistMap(instanceJSONElement.getString("removeInNextDistMap").equalsIgnoreCase("Y") ? true : false);
                //If is non-durable replica set is 0. If non-durable, set the element as not-in current distribution map

                if (element.getReplicaSet() <= 0) {
                    element.setInCurrentDistMap(false);
                } else {
                    element.setInCurrentDistMap(instanceJSONElement.getString("inCurDistMap").equalsIgnoreCase("Y") ? true : false);
                }
                element.setInPreviousDistMap(instanceJSONElement.getString("inPrevDistMap").equalsIgnoreCase("Y") ? true : false);
                element.setId(instanceJSONElement.getInt("elementNumber"));                   
                try {
                    // An instance outside the membership is shown as Down whatever state the
                    // report carries. A missing state field yields the localized unknown text.
                    if (instance.inMembership()) {
                        element.setState(instanceJSONElement.getString("state"));
                    } else {
                        element.setState("Down");
                    }
                } catch (Exception e) {
                    element.setState(Messages.getString("TimesTen.common.unknown"));
                }
                try {
                    // A missing change message becomes an empty string, so later display code sees
                    // no null from this path.
                    element.setMessage(instanceJSONElement.getString("lastChangeMsg"));
                } catch (Exception e) {
                    element.setMessage("");
                }
                // Only elements whose instance full name is absent from elementsRemoved are added,
                // and they go into both the distribution map and the element list together.
                if (!this.elementsRemoved.contains(element.getInstance().getFullName())) {
                    this.currentDistMap.save(element);
                    this.getAllElements().add(element);
                }
            }
            
            //Update database object status
            JsonObject overall = databaseObject.getJsonObject("overall");
            
            // The overall counters and summary lines go to DBStatus. A missing key throws and is
            // caught below.
            JsonArray summaryArray = overall.getJsonArray("summary");
            dbStatus.update(overall, summaryArray);
            
            //Set that the status is got from internal grid data structures
            this.setStatusAvailable(true);
        
        } catch (Exception e) {
            // Any failure, including a missing key or an empty "databases" array, is logged as
            // SEVERE and not rethrown to the caller.
            String message = MessageFormat.format(Messages.getString("TimesTenGrid.updateObjFailed"), e.getMessage());
            _logger.log(Level.SEVERE, message);
        }
    }

    /**
     * Reads the rows under rs."-1" and records host.instance for every row whose isRemoved or
     * isEvicted value is exactly "Y".
     */
    public void searchRemovedElements(JsonObject jsonObj) {
        try {
            JsonObject jsonrs = jsonObj.getJsonObject("rs");

            // A missing rs object is turned into an exception so that it reaches the log. The
            // previous removed list is then kept, because clearing happens only after this check.
            if (jsonrs == null) {
                throw new Exception();
            }
            
            this.elementsRemoved.clear();
            
            for (JsonObject rsrow : jsonrs.getJsonArray("-1").getValuesAs(JsonObject.class)) {
                if (rsrow.getString("isRemoved").equals("Y") || rsrow.getString("isEvicted").equals("Y")) {
                    elementsRemoved.add(rsrow.getString("hostName") + "." + rsrow.getString("instanceName"));
                }
            }
        } catch (Exception e) {
            String message = MessageFormat.format(Messages.getString("TimesTenGrid.updateObjFailed"), e.getMessage());
            _logger.log(Level.SEVERE, message);
        }
    }
    
    public List<ElementConnection> getElementsConnections() {
        return allElementConnectionDetails;
    }
    
    /**
     * The element is looked up in the distribution map by id. An unknown id gives a null key, for
     * which the map returns null.
     */
    public List<ElementConnection> getElementsConnectionsByID(int id) {
        return elementConnectionDetails.get(getElementByID(id));
    }
    
    
    public List<ElementConnection> getElementsConnections(Element element) {
    	return this.elementConnectionDetails.get(element);
    }
    
    /**
     * Compares each element's toString case-insensitively with the given text and returns the
     * first match or null. The dbStatus parser passes host.instance.
     */
    public Element getElementByInstanceName(String instanceName) {
        for (Element element : this.elements) {
            if (element.toString().equalsIgnoreCase(instanceName)) {
                return element;
            }
        }
        return null;
    }
    
    public LoadReadiness getLoadReadiness() {
        return this.loadReadiness;
    }
    
  /**
   * Rebuilds connection details from GV$datastore text. Unlike the dbStatus path, it leaves the
   * connections and appConnections counters untouched.
   */
  public void updateConnectionDetailsWithQuery(String output) {
    if (output == null) {
      oracle.dbtools.util.Logger.severe(DatabaseObject.class, "Cannot parse GV$datastore output");
      return;
    }

    elementConnectionDetails.clear();
    allElementConnectionDetails.clear();
    for (Element element : elements) {
      elementConnectionDetails.put(element, new ArrayList<>());
    }
    Matcher m = Pattern.compile(ROWRXP).matcher(output);
    // Captures the text after the last slash or backslash of the datastore path. For example,
    // "/grid/db/sales" gives "sales".
    Pattern p = Pattern.compile(".*[\\/\\\\](.*)");
    Matcher m2;
    while (m.find()) {
      ElementConnection detail = new ElementConnection();

      detail.setDatastore(m.group(1).trim());
      detail.setPID(Integer.parseInt(m.group(2).trim()));
      detail.setCtx(m.group(3).trim());
      detail.setContype(m.group(4).trim());
      detail.setSHMID(m.group(5).trim());
      detail.setConnectionName(m.group(6).trim());
      detail.setConnId(Integer.parseInt(m.group(7).trim()));
      int id = Integer.parseInt(m.group(8).trim());
      m2 = p.matcher(detail.getDatastore());
      // Rows for other databases, and rows whose path has no separator, are dropped.
      if (m2.matches() && m2.group(1).equals(this.name)) {
        if (detail.getConnectionName().equalsIgnoreCase(SQL_DEV_CONN_NAME)) {
          //Connections from SQL Developer are to be ignored
          continue;
        }
        // The element id is resolved through the distribution map only. An id not found there is
        // logged and the row is dropped.
        Element element = getElementByID(id);
        if (element == null) {
          oracle.dbtools.util.Logger.severe(DatabaseObject.class, "Element not found in internal database object:" + id);
        } else {
          detail.setElement(element);
          if (!elementConnectionDetails.containsKey(element)) {
            elementConnectionDetails.put(element, new ArrayList<ElementConnection>());
          }
          elementConnectionDetails.get(element).add(detail);
          allElementConnectionDetails.add(detail);
        }
      }
    }
    // Sorts by connection type, ignoring case. List.sort is stable, so rows with equal types keep
    // their parsing order.
    Comparator<ElementConnection> comp = new Comparator<ElementConnection>() {
      @Override
      public int compare(ElementConnection o1, ElementConnection o2) {
        return o1.getContype().compareToIgnoreCase(o2.getContype());
      }
    };
    allElementConnectionDetails.sort(comp);
    for (Element element : elementConnectionDetails.keySet()) {
      elementConnectionDetails.get(element).sort(comp);
    }
  }

  /**
   * Both outputs are required. If either is null, nothing is cleared and the previous details and
   * counters remain.
   */
  public void updateConnectionDetailsWithDBStatus(String commandOutput, String proxyOutput) {
    if (commandOutput == null) {
      oracle.dbtools.util.Logger.severe(DatabaseObject.class, "Cannot parse dbStatus -connections output");
      return;
    }

    if (proxyOutput == null) {
      oracle.dbtools.util.Logger.severe(DatabaseObject.class, "Cannot parse dbStatus -connections -proxy output");
      return;
    }

    elementConnectionDetails.clear();
    allElementConnectionDetails.clear();
    for (Element element : elements) {
      elementConnectionDetails.put(element, new ArrayList<>());
    }

    // The counters restart at zero because processDBStatusConnectionsOutput increments them for
    // each accepted row of both passes.
    connections = 0;
    appConnections = 0;

    // Columns 0 to 5 are host, instance, connection id, name, PID and type. C/S rows also carry
    // client host, address and PID in columns 6 to 8. Proxy rows are dropped in this pass, so they
    // are counted only from the second output.
    processDBStatusConnectionsOutput(commandOutput, columns -> {
      ElementConnection detail = new ElementConnection();

      detail.setHost(columns.get(0));
      detail.setInstance(columns.get(1));
      // -1 is passed as the fallback for the numeric columns.
      detail.setConnId(Common.getIntegerFromString(columns.get(2), -1));
      detail.setConnectionName(columns.get(3));
      detail.setPID(Common.getIntegerFromString(columns.get(4), -1));
      detail.setContype(columns.get(5));
      if ("C/S".equals(detail.getContype())) {
        detail.setClientHost(columns.get(6));
        detail.setClientAddress(columns.get(7));
        detail.setClientPID(Common.getIntegerFromString(columns.get(8), -1));
      }

      //Proxy connections are not returned
      if ("Proxy".equals(detail.getContype())) {
        return null;
      }

      return detail;
    });

    // This pass keeps only Proxy rows and reads proxy host, instance, PID and connection id from
    // columns 6 to 9. Every other row returns null and is skipped, so nothing from the first pass
    // is counted twice.
    processDBStatusConnectionsOutput(proxyOutput, columns -> {
      ElementConnection detail = new ElementConnection();

      detail.setHost(columns.get(0));
      detail.setInstance(columns.get(1));
      detail.setConnId(Common.getIntegerFromString(columns.get(2), -1));
      detail.setConnectionName(columns.get(3));
      detail.setPID(Common.getIntegerFromString(columns.get(4), -1));
      detail.setContype(columns.get(5));

      //Return only proxy connections
      if ("Proxy".equals(detail.getContype())) {
        detail.setProxyHost(columns.get(6));
        detail.setProxyInstance(columns.get(7));
        detail.setProxyPID(Common.getIntegerFromString(columns.get(8), -1));
        detail.setProxyConnID(Common.getIntegerFromString(columns.get(9), -1));

        return detail;
      }

      return null;
    });

    // The same type ordering as the query path, applied after both passes have been merged into
    // the shared lists.
    Comparator<ElementConnection> comp = new Comparator<ElementConnection>() {
      @Override
      public int compare(ElementConnection o1, ElementConnection o2) {
        return o1.getContype().compareToIgnoreCase(o2.getContype());
      }
    };
    allElementConnectionDetails.sort(comp);
    for (Element element : elementConnectionDetails.keySet()) {
      elementConnectionDetails.get(element).sort(comp);
    }
  }

  /**
   * Walks the output line by line, tracking the current database section and column layout, and
   * hands each data row's columns to rowHandler. Accepted rows are attached to their element,
   * added to both collections and counted.
   */
  private void processDBStatusConnectionsOutput(String commandOutput, Function<List<String>, ElementConnection> rowHandler) {
    Matcher m;
    Pattern p = Pattern.compile("^Database (.*):$");
    List<Integer> headerPoints = null;
    int skipLines = 0;
    String currentDB = null;
    String line;

    try (Scanner scanner = new Scanner(commandOutput)) {
      while (scanner.hasNextLine()) {
        line = scanner.nextLine();
        // Blank lines are ignored and do not use up a pending skip.
        if (line.isEmpty()) {
          continue;
        }
        // skipLines is set only after a database heading, so exactly the next non-empty line, its
        // underline, is discarded.
        if (skipLines != 0) {
          skipLines = 0;
          continue;
        }

        //Check if the database is this object's database
        m = p.matcher(line);
        // A heading such as "Database sales:" sets currentDB to "sales". Rows belong to it until
        // the next heading.
        if (m.matches()) {
          currentDB = m.group(1);

          //Skip underline lines
          skipLines = 1;
          continue;
        }

        //If the line starts with an underline is a header line
        if (line.charAt(0) == '-') {
          headerPoints = getColumnStartingPoints(line);
          continue;
        }

        // rowHandler runs for every data row, including rows of other databases. Its result is
        // kept only when it is non-null and currentDB equals this object's name.
        List<String> columns = getColumnValues(headerPoints, line);
        ElementConnection connection = rowHandler.apply(columns);
        if (connection == null || !currentDB.equals(name)) {
          continue;
        }

        // Connections are matched to elements by the host.instance text, not by element id.
        Element element = getElementByInstanceName(connection.getHost() + "." + connection.getInstance());
        if (element == null) {
          oracle.dbtools.util.Logger.severe(DatabaseObject.class,
                  "Instance not found in internal database object:" + connection.getInstance());
          continue;
        }
        connection.setElement(element);
        if (!elementConnectionDetails.containsKey(element)) {
          elementConnectionDetails.put(element, new ArrayList<>());
        }
        // The total is incremented for every accepted row; the application count only for types
        // that isAppConnection accepts.
        if (connection.isAppConnection()) {
          appConnections++;
        }
        connections++;
        elementConnectionDetails.get(element).add(connection);
        allElementConnectionDetails.add(connection);
      }
    }
  }

  /**
   * Cuts the line at each start offset: a column runs to the next offset, the last one to the end
   * of the line, and each value is trimmed. With offsets 0, 5 and 10, the line "abcd efg  hi"
   * yields "abcd", "efg" and "hi". A line shorter than an offset makes substring throw.
   */
  private List<String> getColumnValues(List<Integer> headerPoints, String line) {
    List<String> columns = new ArrayList<>();
    for (int i = 0; i < headerPoints.size(); i++) {
      String value;
      if (i == headerPoints.size() - 1) {
        value = line.substring(headerPoints.get(i));
      } else {
        value = line.substring(headerPoints.get(i), headerPoints.get(i + 1));
      }
      columns.add(value.trim());
    }
    return columns;
  }

  /**
   * Records the index of each dash that follows a space. previous starts as a space, so a dash at
   * index 0 counts. "---- ---  -----" gives 0, 5 and 10.
   */
  private List<Integer> getColumnStartingPoints(String line) {
    List<Integer> columnPoints = new ArrayList<>();
    char previous = ' ';
    for (int i = 0; i < line.length(); i++) {
      char current = line.charAt(i);
      if (previous == ' ' && current == '-') {
        columnPoints.add(i);
      }
      previous = current;
    }
    return columnPoints;
  }

  /**
   * Index 0 is the total and index 1 the application count. A non-zero total then takes precedence
   * in getConnections over the size of the parsed list.
   */
  public void updateConnectionCount(int[] connectionCount) {
    if (connectionCount == null) {
      oracle.dbtools.util.Logger.severe(DatabaseObject.class, "Cannot parse GV$datastore output");
      return;
    }

    connections = connectionCount[0];
    appConnections = connectionCount[1];
  }
  
  /**
   * Searches only elements in the distribution map, not the full element list, and builds a new
   * set on each call.
   */
  public Element getElementByID(int id) {
        for (Element element : this.getElementInDistMap()) {
            if (element.getId() == id) {
                return element;
            }
        }
        return null;
    }
  
  /**
   * Runs the readiness command for this database name. "Loadable", "Not Loadable" and "Loaded" map
   * case-insensitively to YES, NO and ALREADY_LOADED; any other text maps to UNKNOWN.
   */
  public void updateLoadReadiness() throws GridCommandException {
      GridCommand command = GridCommand.DB_LOAD_READINESS;
      command.prepareCommand(this.name);
      
      JsonObject responseObject = this.currentGrid.getExecutor().executeCommandGetJson(command, true);
      
      // The list is cleared before the response is checked. A null response, or one without "Load
      // Readiness", leaves loadReadiness at its previous value with an empty list.
      this.notLoadableRSs.clear();
      if(responseObject != null && responseObject.containsKey("Load Readiness")) {
          String loadReadiness = responseObject.getString("Load Readiness").trim();
          if(loadReadiness.equalsIgnoreCase("Loadable")) {
              this.loadReadiness = LoadReadiness.YES;
          } else if(loadReadiness.equalsIgnoreCase("Not Loadable")) {
              this.loadReadiness = LoadReadiness.NO;
              // For NO, collects each replica set whose State is "Not loadable", formatted with
              // its rs value.
              JsonArray replicaSetArray = responseObject.getJsonArray("Replica Sets");
              for(int i = 0; i < replicaSetArray.size(); i++) {
                  JsonObject replicaJson = replicaSetArray.getJsonObject(i);
                  if(replicaJson.getString("State").trim().equalsIgnoreCase("Not loadable")) {
                      this.notLoadableRSs.add(MessageFormat.format(Messages.getString("TimesTenGrid.DBReplicaSet"), replicaJson.getString("rs")));
                  }
              }
          } else if(loadReadiness.equalsIgnoreCase("Loaded")) {
              this.loadReadiness = LoadReadiness.ALREADY_LOADED;
          } else {
              this.loadReadiness = LoadReadiness.UNKNOWN;
          }
      }
      
  }
  
  /**
   * start true issues the Perl start command, and false issues the load command. The readiness
   * query and the decision run inside one non-cancellable, non-pausable task shown in the IDE
   * status bar.
   */
  public void tryToLoadStart(boolean start) {
      RaptorTask<Void> raptorTask = new RaptorTask<Void>(Messages.getString("TimesTenGrid.timesTenGrid"), true, IRaptorTaskRunMode.IDE_STATUSBAR) { //$NON-NLS-1$
          @Override
          protected Void doWork() throws TaskException {
              try {
                  updateLoadReadiness();
                  Runnable doWhenEnds = new Runnable() {
                      @Override
                      public void run() {
                          LoadReadiness loadReadiness = getLoadReadiness();
                          
                          // ALREADY_LOADED blocks only a load, and NO blocks both while listing
                          // the failing replica sets. UNKNOWN and YES proceed. For example, start
                          // true with ALREADY_LOADED issues the start command, and start false
                          // with UNKNOWN issues the load.
                          if(loadReadiness == LoadReadiness.ALREADY_LOADED && !start) {
                              Common.displayErrorMsg(Ide.getMainWindow(),
                                      MessageFormat.format(Messages.getString("TimesTenGrid.databaseAlreadyLoaded"), name));
                          } else if (loadReadiness == LoadReadiness.NO) {
                              Common.displayErrorMsg(Ide.getMainWindow(),
                                      MessageFormat.format(Messages.getString("TimesTenGrid.dbCantBeLoadedRS"), name, String.join(", ", notLoadableRSs)));
                          } else if(start) {
                              GridCommand command = GridCommand.PERL_START_DATABASE;
                              command.prepareCommand(name);
                              // The Runnable passed along only shows an information notice that
                              // the start command was issued.
                              currentGrid.executePerlCommandOnRaptorTask(MessageFormat.format(Messages.getString("TimesTenGrid.startingDBCommand"), name), command, new Runnable() {
                                  @Override
                                  public void run() {
                                      Common.displayInfoMsg(null,
                                              MessageFormat.format(Messages.getString("TimesTenGrid.startDBStarted"), name), 
                                              Messages.getString("TimesTenGrid.commandIssued"));                                            
                                  }
                              });
                          } else { 
                              GridCommand command = GridCommand.LOAD_DATABASE;
                              command.prepareCommand(name);
                              // The Runnable shows a notice that the load was issued; the trailing
                              // false is passed to the grid's command runner.
                              currentGrid.executeCommandOnRaptorTask(MessageFormat.format(Messages.getString("TimesTenGrid.loadingDBCommand"), name), command, new Runnable() {
                                  @Override
                                  public void run() {
                                      Common.displayInfoMsg(null,
                                              MessageFormat.format(Messages.getString("TimesTenGrid.loadDBStarted"), name),
                                              Messages.getString("TimesTenGrid.commandIssued"));                                            
                                  }
                              }, false);
                          }
                      }
                  };
                  // The Runnable is invoked directly inside doWork, so the decision and any
                  // dialogs follow the readiness query in the same task.
                  doWhenEnds.run();
              } catch (GridCommandException e) {
                  Common.displayErrorMsg(null, e.getMessage());
                  _logger.severe(e.getMessage());
              }
              return null;
          }
      };
      raptorTask.setCancellable(false);
      raptorTask.setPausable(false);
      raptorTask.setMessage(MessageFormat.format(Messages.getString("TimesTenGrid.gettingLoadReadiness"), name));
      RaptorTaskManager.getInstance().addTask(raptorTask);
  }
  
  /**
   * Returns true when no element's instance reports status available, including when the element
   * list is empty.
   */
  public boolean isAllInstanceStatusUnknown() {
      for(Element element : this.getAllElements()) {
          if(element.getInstance().isStatusAvailable()) {
              return false;
          }
      }
      return true;
  }
    
    /**
     * One connection row from either parser. GV$datastore fills the datastore, ctx and SHMID
     * fields, while dbStatus fills host and instance. Client and proxy details sit in holders
     * created on first use.
     */
    public static class ElementConnection {
        private String datastore;
        private int PID;
        private String ctx;
        private String contype;
        private String SHMID;
        private String connectionName;
        private int connId;
        private Element element;
        private String host;
        private String instance;
        private ClientConnectionInfo clientConnInfo;
        private ProxyConnectionInfo proxyConnInfo;

        public String getDatastore() {
            return datastore;
        }

        public void setDatastore(String datastore) {
            this.datastore = datastore;
        }

        public int getPID() {
            return PID;
        }

        public void setPID(int pID) {
            PID = pID;
        }

        public String getCtx() {
            return ctx;
        }

        public void setCtx(String ctx) {
            this.ctx = ctx;
        }

        public String getContype() {
            return contype;
        }

        public void setContype(String contype) {
            this.contype = contype;
        }

        public String getSHMID() {
            return SHMID;
        }

        public void setSHMID(String sHMID) {
            SHMID = sHMID;
        }

        public String getConnectionName() {
            return connectionName;
        }

        public void setConnectionName(String connectionName) {
            this.connectionName = connectionName;
        }

        public int getConnId() {
            return connId;
        }

        public void setConnId(int connId) {
            this.connId = connId;
        }

        public Element getElement() {
            return this.element;
        }

        public void setElement(Element el) {
            this.element = el;
        }

        public boolean isAppConnection() {
          return isAppConnection(this.contype);
        }

        /**
         * Application types are exactly application, server, Direct and C/S, compared
         * case-sensitively. Proxy and any other type count as system connections.
         */
        public static boolean isAppConnection(String contype) {
            return contype.equals("application") || contype.equals("server") || contype.equals("Direct")
                    || contype.equals("C/S");
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getInstance() {
            return instance;
        }

        public void setInstance(String instance) {
            this.instance = instance;
        }

        /**
         * Created by the first client setter call. Until then the client getters return null or
         * -1.
         */
        private void initClientInfo() {
            if (clientConnInfo == null) {
                clientConnInfo = new ClientConnectionInfo();
            }
        }

        public String getClientHost() {
            return (clientConnInfo == null) ? null : clientConnInfo.clientHost;
        }

        public void setClientHost(String clientHost) {
            initClientInfo();
            clientConnInfo.clientHost = clientHost;
        }

        public String getClientAddress() {
            return (clientConnInfo == null) ? null : clientConnInfo.clientAddress;
        }

        public void setClientAddress(String clientAddress) {
            initClientInfo();
            clientConnInfo.clientAddress = clientAddress;
        }

        public int getClientPID() {
            return (clientConnInfo == null) ? -1 : clientConnInfo.clientPID;
        }

        public void setClientPID(int clientPID) {
            initClientInfo();
            clientConnInfo.clientPID = clientPID;
        }

        /**
         * Created by the first proxy setter call. Until then the proxy getters return null or -1.
         */
        private void initProxyInfo() {
            if (proxyConnInfo == null) {
                proxyConnInfo = new ProxyConnectionInfo();
            }
        }

        public String getProxyHost() {
            return (proxyConnInfo == null) ? null : proxyConnInfo.proxyHost;
        }

        public void setProxyHost(String proxyHost) {
            initProxyInfo();
            proxyConnInfo.proxyHost = proxyHost;
        }

        public String getProxyInstance() {
            return (proxyConnInfo == null) ? null : proxyConnInfo.proxyInstance;
        }

        public void setProxyInstance(String proxyInstance) {
            initProxyInfo();
            proxyConnInfo.proxyInstance = proxyInstance;
        }

        public int getProxyPID() {
            return (proxyConnInfo == null) ? -1 : proxyConnInfo.proxyPID;
        }

        public void setProxyPID(int proxyPID) {
            initProxyInfo();
            proxyConnInfo.proxyPID = proxyPID;
        }

        public int getProxyConnID() {
            return (proxyConnInfo == null) ? -1 : proxyConnInfo.proxyConnID;
        }

        public void setProxyConnID(int proxyConnID) {
            initProxyInfo();
            proxyConnInfo.proxyConnID = proxyConnID;
        }

        private class ClientConnectionInfo {

            private String clientHost;
            private String clientAddress;
            private int clientPID;
        }

        private class ProxyConnectionInfo {

            private String proxyHost;
            private String proxyInstance;
            private int proxyPID;
            private int proxyConnID;
        }
    }
    
    /**
     * Each constant carries a localized label that toString returns, so the value can be shown as
     * is.
     */
    public enum LoadReadiness {
        YES(Messages.getString("TimesTen.common.yes")),
        NO(Messages.getString("TimesTen.common.no")),
        ALREADY_LOADED(Messages.getString("TimesTenGrid.DBAlreadyLoaded")),
        UNKNOWN(Messages.getString("TimesTen.common.unknown"));
        
        String message;
        LoadReadiness(String message) {
            this.message = message;
        }
        
        @Override
        public String toString() {
            return this.message;
        }
        
    }
    
    /**
     * Instance counts and a summary for the whole database. It starts as unknown with the
     * localized unknown summary until update runs.
     */
    public class DBStatus {
        
        private int nInstances;
        private int nDown;
        private int nCreated;
        private int nCreateFailed;
        private int nInstancesOpened;
        private int nInstancesLoaded;
        private int nCreating;
        private int nLoading;
        private String summary;
        private boolean nonExistent;
        private boolean unknown;

        public DBStatus() {
            this.setUnknown(true);
        }
        
        public int getNInstances() {
            return nInstances;
        }

        public int getNDown() {
            return nDown;
        }

        public int getNCreated() {
            return nCreated;
        }

        public int getNCreateFailed() {
            return nCreateFailed;
        }

        public int getNInstancesOpened() {
            return nInstancesOpened;
        }

        public int getNInstancesLoaded() {
            return nInstancesLoaded;
        }
        
        public int getNCreating() {
            return nCreating;
        }
        
        public int getNLoading() {
            return nLoading;
        }
        
        public String getSummary() {
            return summary;
        }
        
        /**
         * Joins the summary values with ", " after removing double quotes from each JSON value's
         * text; for example, ["Open","Loaded"] becomes "Open, Loaded". unknown is cleared before
         * the counters are read, so a missing counter key throws and leaves some counters from the
         * previous update.
         */
        void update(JsonObject overall, JsonArray summaryArray) {
          StringBuilder sb = new StringBuilder();
          for (int i = 0; i < summaryArray.size(); i++) {
            sb.append(summaryArray.get(i).toString().replaceAll("\"", ""));
            if (i < summaryArray.size() - 1) {
              sb.append(", ");
            }
          }
          this.summary = sb.toString();
          unknown = false;
          nInstances = overall.getInt("nInstances");
          nDown = overall.getInt("nDown");
          nCreated = overall.getInt("nCreated");
          nCreateFailed = overall.getInt("nCreateFailed");
          nInstancesOpened = overall.getInt("nInstancesOpened");
          nInstancesLoaded = overall.getInt("nInstancesLoaded");
          nCreating = overall.getInt("nCreating");
          nLoading = overall.getInt("nLoading");
        }
        
        /**
         * Needs at least one instance, all of them loaded. 4 of 4 gives true, 0 of 0 gives false,
         * and 2 of 4 is partially loaded instead.
         */
        public boolean isLoaded() {
            return ((nInstances > 0) && (nInstances == nInstancesLoaded));
        }
        
        public boolean isPartiallyLoaded() {
            return ((nInstancesLoaded > 0) && (nInstancesLoaded < nInstances));
        }
        
        public boolean isLoading() {
            return (nLoading > 0);
        }
        
        /**
         * Same rule on opened counts. 3 of 3 is open, while 1 of 3 is partially open.
         */
        public boolean isOpen() {
            return ((nInstances > 0) && (nInstances == nInstancesOpened));
        }
        
        public boolean isPartiallyOpen() {
            return ((nInstancesOpened > 0) && (nInstancesOpened < nInstances));
        }

        public void setNonExistent(boolean nonExistent) {
            this.nonExistent = nonExistent;
        }

        public boolean isNonExistent() {
            return nonExistent;
        }
        
        /**
         * Setting true replaces the summary with the localized unknown text. Setting false leaves
         * the summary unchanged.
         */
        public void setUnknown(boolean unknown) {
            this.unknown = unknown;
            if (unknown) {
                this.summary = Messages.getString("TimesTen.common.unknown");
            }

        }

        public boolean isUnknown() {
            return unknown;
        }

        
    }
}
