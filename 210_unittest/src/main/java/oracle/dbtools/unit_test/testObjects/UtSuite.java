/*
 * Represents a unit-test suite stored in the repository database, loaded by id, built from an
 * imported XML element, or written out to an export. loadData reads the suite row and its ordered
 * items, then startups and teardowns, and each of these reads takes the repository connection
 * lock. The _saved*IdSet fields record which startup and teardown ids are stored so that save can
 * delete the ones removed since. save writes everything inside one savepoint and commits only if
 * every step succeeds. SuiteItem entries point at a test or a nested suite and lazily create and
 * cache that object.
 */
package oracle.dbtools.unit_test.testObjects;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.impexp.ExportContext;
import oracle.dbtools.unit_test.impexp.ImportContext;
import oracle.dbtools.unit_test.impexp.LoggerLevel;
import oracle.dbtools.unit_test.startup.IStartup;
import oracle.dbtools.unit_test.teardown.ITeardown;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.xml.parser.v2.XMLElement;

public class UtSuite
{
  
  /**
   * One entry of the suite's ordered item list, referring to a test (ut_id) or a nested suite
   * (ut_nsid), with flags for running that target's startup and teardown; it is an inner class so
   * getTestCaseCount can call the enclosing getSuiteImplsCount.
   */
  public class SuiteItem
  {
  /**
   * Used by loadData for repository rows; the caller has already turned the stored "Y" flags into
   * booleans.
   */
  public SuiteItem
  (
    String ut_id,
    String ut_nsid,
    boolean run_start,
    boolean run_teardown
  )
  {
    this.ut_id = ut_id;
    this.ut_nsid = ut_nsid;
    this.run_start = run_start;
    this.run_teardown = run_teardown;
  }
  
  /**
   * Builds an item from an imported suite_item or suite_test element; empty id attributes become
   * null so later code sees the reference as absent, and when both are empty the problem is only
   * logged and the item is still created.
   */
  SuiteItem(XMLElement xmlElement, ImportContext ctx)
  {
    ut_id = xmlElement.getAttribute("test_id");
    if (ut_id.equals(""))
      ut_id = null;
    ut_nsid = xmlElement.getAttribute("nested_suite_id");
    if (ut_nsid.equals(""))
      ut_nsid = null;
    if (ut_id == null && ut_nsid == null)
      ctx.log(LoggerLevel.SEVERE, "unexpected null value");
    String attrVal = xmlElement.getAttribute("run_start");
    // A missing attribute gives false; parseBoolean is true only for "true" in any case, so a
    // value such as "Y" also reads as false.
    run_start = (attrVal != null) ? Boolean.parseBoolean(attrVal) : false;
    attrVal = xmlElement.getAttribute("run_teardown");
    run_teardown = (attrVal != null) ? Boolean.parseBoolean(attrVal) : false;
  }
  
  /**
   * Writes one suite_item child; null ids are left out, which a later import turns back into null
   * through the empty-string checks, and the flags are always written as "true" or "false".
   */
  void exportFields(XMLElement parentElement, ExportContext ctx)
  {
    XMLElement ele = ctx.createExportedElement(parentElement, "suite_item");
    if (ut_id != null)
      ele.setAttribute("test_id", ut_id);
    if (ut_nsid != null)
      ele.setAttribute("nested_suite_id", ut_nsid);
    ele.setAttribute("run_start", Boolean.toString(run_start));
    ele.setAttribute("run_teardown", Boolean.toString(run_teardown));
  }
  
  public boolean runStartup()
  {
    return run_start;
  }
  public void setRunStartup(boolean run_start)
  {
    this.run_start = run_start;
  }
  public boolean runTeardown()
  {
    return run_teardown;
  }
  public void setRunTeardown(boolean run_teardown)
  {
    this.run_teardown = run_teardown;
    
  }
    public String getUtId()
    {
      return ut_id;
    }
    public String getUtNsid()
    {
      return ut_nsid;
    }
    
    /**
     * A cached UtTest for a different id is dropped so getTest rebuilds it; setting null also
     * drops it, because equals with null is false.
     */
    public void setUtId(String ut_id) {
        if(null != test) {
            if(!test.getId().equals(ut_id)) {
                test = null;
            }
        }
        this.ut_id = ut_id;
    }
     /**
      * Creates the UtTest from ut_id on first use and caches it; returns null when the item has no
      * test id.
      */
     public UtTest getTest() {
        if(null == test && null != ut_id) {
            test = new UtTest(ut_id);
        }
        return test;
    }

       /**
        * Same cache rule as setUtId, applied to the nested suite.
        */
       public void setUtNsid(String ut_nsid) {
        if(null != suite) {
            if(!suite.getSid().equals(ut_nsid)) {
                suite = null;
            }
        }
        this.ut_nsid = ut_nsid;
    }
    /**
     * The first call builds a UtSuite, whose constructor runs loadData and so queries the
     * repository.
     */
    public UtSuite getSuite() {
        if(null == suite && null != ut_nsid) {
            suite = new UtSuite(ut_nsid);
        }
        return suite;
    }
    /**
     * A test reference wins over a nested suite; null when the item has neither.
     */
    public String getName(){
      String name = null;
      UtTest test = getTest();
      if(test != null){
        name = test.getTestName();
      }else{
        UtSuite suite = getSuite();
        if(suite != null){
          name = suite.getSuiteName();
        }
      }
      return name;
    };
    /**
     * For a test item this is the size of its implementation list; for a nested suite item it
     * comes from a repository count query; an item with neither id gives 0.
     */
    public int getTestCaseCount(){
      int testCaseCount = 0;
        if(getTest() != null){
          testCaseCount = getTest().getImpls().size();
        }else if(ut_nsid != null){
          testCaseCount = getSuiteImplsCount(ut_nsid);
        }
      return testCaseCount;
    };
  /**
   * test id
   */
  private String ut_id;
  /**
   * nested suite id
   */
  private String ut_nsid;
  /**
   * run test or suite startup
   */
  private boolean run_start;
  /**
   * run test or suite teardown
   */
  private boolean run_teardown;
   /**
    * Caches filled by getTest and getSuite and cleared by setUtId and setUtNsid when the id
    * changes.
    */
   private UtTest test;
   private UtSuite suite; 
  }
  
     /**
      * Counts implementations for the given suite id with the GetSuiteImplsCount query under the
      * connection lock; errors are not raised and SQL exceptions are only logged, so a failure, an
      * empty result or a failed lock all return 0, and with several rows the last one wins.
      */
     private int getSuiteImplsCount(String implID) {
       int cnt = 0;
       ResultSet rset = null;
       HashMap bindMap = new HashMap();
       Connection conn = UtAddin.getRepositoryManager().getConnection();
       if (Connections.getInstance().lock(conn)) {
         try {
           DBUtil dbUtil = DBUtil.getInstance(conn);
           dbUtil.setRaiseError(false);
           String query = UtUtils.getQuery("GetSuiteImplsCount");
           bindMap.put("SID", implID);
           rset = dbUtil.executeOracleQuery(query, bindMap);
           if (rset != null) {
             while (rset.next()) {
               cnt = rset.getInt(1);
             }
             
             // Closed here on the normal path; the finally block closes it again to cover the
             // exception path.
             DBUtil.closeResultSet(rset);
           }
         } catch (SQLException e) {
           Logger.getLogger(UtUtils.class.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), 
                                                                    e);
         } finally {
           DBUtil.closeResultSet(rset);
           Connections.getInstance().unlock(conn);
         }
       }
       return cnt;
     }

     /**
      * Loads an existing suite; if the lock fails or no row matches, name and coverage keep their
      * defaults and the lists stay empty.
      */
     public UtSuite(String suiteSid)
     {
       _utSid = suiteSid;
       loadData();
     }

     /**
      * Import path: reads id and name, resolves a conflict with a stored suite, then builds
      * startups, teardowns and items from the nested elements; a missing id or name is logged but
      * construction goes on, and dirty stays false, so only save(true) writes an imported suite.
      */
     public UtSuite(ImportContext ctx)
     {
       XMLElement xmlElement = ctx.getImportedElement();
       _utSid = xmlElement.getAttribute("id");
       if (_utSid == null || _utSid.equals(""))
         ctx.log(LoggerLevel.SEVERE, "unexpected null value");
       _suiteName = xmlElement.getAttribute("name");
       if (_suiteName == null || _suiteName.equals(""))
         ctx.log(LoggerLevel.SEVERE, "unexpected null value");
       String existingSuiteId = UtUtils.existingSuiteID(_utSid, _suiteName);
       // When a matching stored suite exists, OVERWRITE deletes it before the new one is built,
       // SKIP returns early leaving coverage false and all lists empty, and any other option
       // continues with the stored suite left in place.
       if (existingSuiteId != null)
       {
         switch (ctx.conflictOption())
         {
         case OVERWRITE:
           UtUtils.deleteSuite(existingSuiteId, false);
           break;
         case SKIP:
           ctx.objectSkipped();
           return;
         }
       }
       String attrVal = xmlElement.getAttribute("coverage");
       _coverage = (attrVal != null) ? Boolean.parseBoolean(attrVal) : false;
       for (XMLElement ele : ctx.getNestedElements(xmlElement, "startup"))
       {
         // Each startup is created with this suite as its owner.
         UtStartup startup = new UtStartup(ele, null, this, ctx);
         _startups.add(startup);
       }
       for (XMLElement ele : ctx.getNestedElements(xmlElement, "teardown"))
       {
         UtTeardown teardown = new UtTeardown(ele, null, this, ctx);
         _teardowns.add(teardown);
       }
       for (XMLElement ele : ctx.getNestedElements(xmlElement, "suite_item"))
       {
         SuiteItem item = new SuiteItem(ele, ctx);
         _items.add(item);
       }
       // suite_test elements also become SuiteItems but are appended after all suite_item ones,
       // whatever their order in the document.
       for (XMLElement ele : ctx.getNestedElements(xmlElement, "suite_test"))
       {
         SuiteItem item = new SuiteItem(ele, ctx);
         _items.add(item);
       }
     }

     /**
      * Related tests, suites and library code are exported first through exportRelated, then the
      * suite element with its startups, teardowns and items.
      */
     public void export(ExportContext ctx)
     {
       exportRelated(ctx);
       XMLElement ele = ctx.createExportedElement("suite");
       ele.setAttribute("id", _utSid);
       ele.setAttribute("name", _suiteName);
       ele.setAttribute("coverage", Boolean.toString(_coverage));
       for (UtStartup startup : _startups)
         startup.exportFields(ele, ctx);
       for (UtTeardown teardown : _teardowns)
         teardown.exportFields(ele, ctx);
       // _sourceConName is set only through setSourceConName; neither loadData nor the import
       // constructor fills it.
       ele.setAttribute("source_conn_name", _sourceConName);
       for (SuiteItem item : _items)
         item.exportFields(ele, ctx);
     }

     /**
      * An item that carries both ids exports both the test and the nested suite.
      */
     private void exportRelated(ExportContext ctx)
     {
       for (UtStartup startup : _startups)
         startup.exportRelated(ctx);
       for (UtTeardown teardown : _teardowns)
         teardown.exportRelated(ctx);
       for (SuiteItem item : _items)
       {
         String id = item.getUtId();
         if (id != null)
           ctx.exportRelatedTest(id);
         id = item.getUtNsid();
         if (id != null)
           ctx.exportRelatedSuite(id);
       }
     }

     /**
      * Returns the live list; changing it directly does not set dirty, unlike setItems and
      * addItem.
      */
     public List<SuiteItem> getItems()
     {
       return _items;
     }

     public void setItems(List<SuiteItem> items)
     {
       _items = items;
       dirty = true;
     }

     public void addItem(SuiteItem item)
     {
       _items.add(item);
       dirty = true;
     }

     public boolean isDirty()
     {
       return dirty;
     }

     public String getSid()
     {
       return _utSid;
     }

     public String getSuiteName()
     {
       return _suiteName;
     }

     public void setSuiteName(String suiteName)
     {
       _suiteName = suiteName;
       dirty = true;
     }

     public boolean getCoverage()
     {
       return _coverage;
     }

     /**
      * Does not set dirty, so a coverage-only change is not written by save(false).
      */
     public void setCoverage(boolean coverage)
     {
       _coverage = coverage;
     }

     /**
      * Rebuilds the startup list from code hooks: a hook whose owner id matches an existing
      * startup id reuses that startup, others get a new UtStartup with index -1, hooks with null
      * XML are dropped, and a null list clears all startups. Startups left out are deleted by the
      * next save through _savedStartupIdSet. Dirty is not set.
      */
     public void setStartupCodeHooks(List<IStartup> iStartups)
     {
       List<UtStartup> newStartups = new ArrayList<UtStartup>();
       Map<String, UtStartup> startupMap = new HashMap<String, UtStartup>();
       for (UtStartup startup : _startups)
       {
         startupMap.put(startup.getStartupId(), startup);
       }
       if (iStartups != null)
       {
         for (IStartup iStartup : iStartups)
         {
           if (null != iStartup.getXml())
           {
             UtStartup ustartup = startupMap.get(iStartup.getOwnerId());
             if (ustartup == null)
               ustartup = new UtStartup(null, this, null, -1, null, null, true);
             ustartup.setStartupCodeHook(iStartup);
             newStartups.add(ustartup);
           }
         }
       }
       _startups = newStartups;
     }

     /**
      * Same rebuild as setStartupCodeHooks, for teardowns and _savedTeardownIdSet.
      */
     public void setTeardownCodeHooks(List<ITeardown> iTeardowns)
     {
       List<UtTeardown> newTeardowns = new ArrayList<UtTeardown>();
       Map<String, UtTeardown> teardownMap = new HashMap<String, UtTeardown>();
       for (UtTeardown teardown : _teardowns)
       {
         teardownMap.put(teardown.getTeardownId(), teardown);
       }
       if (iTeardowns != null)
       {
         for (ITeardown iTeardown : iTeardowns)
         {
           if (null != iTeardown.getXml())
           {
             UtTeardown uteardown = teardownMap.get(iTeardown.getOwnerId());
             if (uteardown == null)
               uteardown = new UtTeardown(null, this, null, -1, null, null, true);
             uteardown.setTeardownCodeHook(iTeardown);
             newTeardowns.add(uteardown);
           }
         }
       }
       _teardowns = newTeardowns;
     }

     public List<UtStartup> getStartups()
     {
       return _startups;
     }

     /**
      * One hook per startup, in list order.
      */
     public List<IStartup> getStartupCodeHooks()
     {
       List<IStartup> result = new ArrayList<IStartup>();
       for (UtStartup startup : _startups)
       {
         result.add(startup.getStartupCodeHook());
       }
       return result;
     }

     public List<UtTeardown> getTeardowns()
     {
       return _teardowns;
     }

     public List<ITeardown> getTeardownCodeHooks()
     {
       List<ITeardown> result = new ArrayList<ITeardown>();
       for (UtTeardown teardown : _teardowns)
       {
         result.add(teardown.getTeardownCodeHook());
       }
       return result;
     }

     public String getSourceConName()
     {
       return _sourceConName;
     }

     public void setSourceConName(String sourceConName)
     {
       _sourceConName = sourceConName;
       dirty = true;
     }

     /**
      * Appends one UtStartup per stored row; when LIB_STARTUP_ID is set the code comes from the
      * library columns and a UtLibraryRef is kept, otherwise the inline STARTUP text is used. Each
      * id goes into _savedStartupIdSet so save can detect removals. Errors are raised here, unlike
      * in loadData.
      */
     private void loadStartups()
     {
       ResultSet rset = null;
       HashMap bindMap = new HashMap();
       Connection conn = UtAddin.getRepositoryManager().getConnection();
       if (Connections.getInstance().lock(conn))
       {
         try
         {
           DBUtil dbUtil = DBUtil.getInstance(conn);
           dbUtil.setRaiseError(true);
           String query = UtUtils.getQuery("loadSuiteStartups");
           bindMap.put("UT_SID", _utSid);
           rset = dbUtil.executeOracleQuery(query, bindMap);
           if (rset != null)
           {
             while (rset.next())
             {
               UtLibraryRef libStartup = null;
               String startup = null;
               String startupId = rset.getString("STARTUP_ID");
               int indexNo = rset.getInt("INDEX_NO");
               String libStartupId = rset.getString("LIB_STARTUP_ID");
               if (libStartupId != null)
               {
                 String libStartupName = rset.getString("LIB_STARTUP_NAME");
                 libStartup = new UtLibraryRef(libStartupId, libStartupName);
                 startup = rset.getString("LIB_STARTUP");
               }
               else
               {
                 startup = rset.getString("STARTUP");
               }
               UtStartup utStartup = new UtStartup(null, this, startupId, indexNo, libStartup, startup, false);
               _startups.add(utStartup);
               _savedStartupIdSet.add(utStartup.getStartupId());
             }
           }
         }
         catch (SQLException e)
         {
           Logger.getLogger(UtUtils.class.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), 
                                                                    e);
         }
         finally
         {
           DBUtil.closeResultSet(rset);
           Connections.getInstance().unlock(conn);
         }
       }
     }

     /**
      * Teardown counterpart of loadStartups, filling _teardowns and _savedTeardownIdSet from the
      * library or inline teardown columns.
      */
     private void loadTeardowns()
     {
       ResultSet rset = null;
       HashMap bindMap = new HashMap();
       Connection conn = UtAddin.getRepositoryManager().getConnection();
       if (Connections.getInstance().lock(conn))
       {
         try
         {
           DBUtil dbUtil = DBUtil.getInstance(conn);
           dbUtil.setRaiseError(true);
           String query = UtUtils.getQuery("loadSuiteTeardowns");
           bindMap.put("UT_SID", _utSid);
           rset = dbUtil.executeOracleQuery(query, bindMap);
           if (rset != null)
           {
             while (rset.next())
             {
               UtLibraryRef libTeardown = null;
               String teardown = null;
               String teardownId = rset.getString("TEARDOWN_ID");
               int indexNo = rset.getInt("INDEX_NO");
               String libTeardownId = rset.getString("LIB_TEARDOWN_ID");
               if (libTeardownId != null)
               {
                 String libTeardownName = rset.getString("LIB_TEARDOWN_NAME");
                 libTeardown = new UtLibraryRef(libTeardownId, libTeardownName);
                 teardown = rset.getString("LIB_TEARDOWN");
               }
               else
               {
                 teardown = rset.getString("TEARDOWN");
               }
               UtTeardown utTeardown =
                 new UtTeardown(null, this, teardownId, indexNo, libTeardown, teardown, false);
               _teardowns.add(utTeardown);
               _savedTeardownIdSet.add(utTeardown.getTeardownId());
             }
           }
         }
         catch (SQLException e)
         {
           Logger.getLogger(UtUtils.class.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), 
                                                                    e);
         }
         finally
         {
           DBUtil.closeResultSet(rset);
           Connections.getInstance().unlock(conn);
         }
       }
     }

     /**
      * Reads the suite row (with several rows the last wins), then the items in the order the
      * query returns them, then startups and teardowns; a SQLException is caught without logging
      * and leaves whatever had been loaded so far.
      */
     private void loadData()
     {
       ResultSet rset = null;
       HashMap bindMap = new HashMap();
       Connection conn = UtAddin.getRepositoryManager().getConnection();
       if (Connections.getInstance().lock(conn))
       {
         try
         {
           DBUtil dbUtil = DBUtil.getInstance(conn);
           dbUtil.setRaiseError(false);
           String query = UtUtils.getQuery("suite");
           bindMap.put("ID", _utSid);
           rset = dbUtil.executeOracleQuery(query, bindMap);
           if (rset != null)
           {
             while (rset.next())
             {
               _suiteName = rset.getString("NAME");
               _coverage = rset.getBoolean("COVERAGE");
             }
             DBUtil.closeResultSet(rset);
           }
           // The bind map is reused, so it is cleared and ID bound again before the items query.
           bindMap.clear();
           bindMap.put("ID", _utSid);
           rset = dbUtil.executeOracleQuery(UtUtils.getQuery("suiteItems"), bindMap);
           if (rset != null)
           {
             while (rset.next())
             {
               // Only a stored "Y" sets a flag; any other value, including null, gives false.
               SuiteItem item =
                 new SuiteItem(rset.getString("UT_ID"), rset.getString("UT_NSID"), "Y".equals(rset.getString("RUN_START")), "Y".equals(rset.getString("RUN_TEAR")));
               _items.add(item);
             }
             DBUtil.closeResultSet(rset);
           }
           loadStartups();
           loadTeardowns();
         }
         catch (SQLException e)
         {
         }
         finally
         {
           DBUtil.closeResultSet(rset);
           Connections.getInstance().unlock(conn);
         }
       }
     }

     /**
      * Returns at once when useTrans is false and nothing marked the suite dirty; if the lock
      * fails it returns without writing. Otherwise it merges the suite row, saves startups and
      * teardowns, deletes removed ones, replaces all items, then commits; any failure rolls back
      * to the savepoint taken first.
      */
     public void save(boolean useTrans) throws ObjectUpdateException
     {
       if (!useTrans && !dirty)
         return;
       HashMap bindMap = new HashMap();
       Connection conn = UtAddin.getRepositoryManager().getConnection();
       if (Connections.getInstance().lock(conn))
       {
         Savepoint transpoint = null;
         try
         {
           DBUtil dbUtil = DBUtil.getInstance(conn);
           transpoint = conn.setSavepoint();
           String query = UtUtils.getQuery("mergeSuite");
           bindMap.put("UT_SID", _utSid);
           bindMap.put("NAME", _suiteName);
           bindMap.put("COVERAGE", (_coverage ? 1 : 0));
           dbUtil.setRaiseError(true);
           // A merge that touches no row counts as failure: the savepoint is rolled back and
           // ObjectUpdateException thrown.
           if (0 == dbUtil.executeUpdate(query, bindMap))
           {
             conn.rollback(transpoint);
             throw new ObjectUpdateException();
           }
           try
           {
             HashSet<String> newStartupIdSet = new HashSet<String>();
             for (int i = 0; i < _startups.size(); i++)
             {
               UtStartup startup = _startups.get(i);
               newStartupIdSet.add(startup.getStartupId());
               // Each startup is saved with its list position, so the list order becomes the
               // stored order.
               startup.save(i, useTrans);
             }
             // Example: stored ids {A, B} and current list [B, C] give newStartupIdSet {B, C}, so
             // only A is deleted and the saved set becomes {B, C}.
             for (String startupId : _savedStartupIdSet)
             {
               if (!newStartupIdSet.contains(startupId))
               {
                 dbUtil = DBUtil.getInstance(conn);
                 query = UtUtils.getQuery("deleteStartup");
                 // The map still holds the suite binds from the merge; only ID is added or
                 // replaced for each delete.
                 bindMap.put("ID", startupId);
                 dbUtil.setRaiseError(true);
                 if (0 == dbUtil.executeUpdate(query, bindMap))
                 {
                   throw new ObjectUpdateException();
                 }
               }
             }
             // Rebuilt only after every save and delete succeeded, so after a rollback the old set
             // still matches the database.
             _savedStartupIdSet = new HashSet<String>(_startups.size());
             for (int i = 0; i < _startups.size(); i++)
             {
               UtStartup startup = _startups.get(i);
               _savedStartupIdSet.add(startup.getStartupId());
             }
           }
           catch (ObjectUpdateException e)
           {
             conn.rollback(transpoint);
             throw e;
           }
           try
           {
             HashSet<String> newTeardownIdSet = new HashSet<String>();
             for (int i = 0; i < _teardowns.size(); i++)
             {
               UtTeardown teardown = _teardowns.get(i);
               newTeardownIdSet.add(teardown.getTeardownId());
               teardown.save(i, useTrans);
             }
             // Example: stored {X} and an empty teardown list delete X and leave the saved set
             // empty.
             for (String teardownId : _savedTeardownIdSet)
             {
               if (!newTeardownIdSet.contains(teardownId))
               {
                 dbUtil = DBUtil.getInstance(conn);
                 query = UtUtils.getQuery("deleteTeardown");
                 bindMap.put("ID", teardownId);
                 dbUtil.setRaiseError(true);
                 if (0 == dbUtil.executeUpdate(query, bindMap))
                 {
                   throw new ObjectUpdateException();
                 }
               }
             }
             _savedTeardownIdSet = new HashSet<String>(_teardowns.size());
             for (int i = 0; i < _teardowns.size(); i++)
             {
               UtTeardown teardown = _teardowns.get(i);
               _savedTeardownIdSet.add(teardown.getTeardownId());
             }
           }
           catch (ObjectUpdateException e)
           {
             conn.rollback(transpoint);
             throw e;
           }
           // Items are replaced wholesale: the delete has errors turned off and its count ignored,
           // so a suite with no stored items goes on, then each item is merged with SEQUENCE 0, 1,
           // 2… in list order, for example [T1, S2] gives 0 and 1.
           query = UtUtils.getQuery("deleteSuiteItems");
           bindMap.clear();
           bindMap.put("UT_SID", _utSid);
           dbUtil.setRaiseError(false);
           dbUtil.executeUpdate(query, bindMap);
           int seq = 0;
           for (SuiteItem item : _items)
           {
             query = UtUtils.getQuery("mergeSuiteItem");
             bindMap.clear();
             bindMap.put("UT_ID", item.getUtId());
             bindMap.put("UT_NSID", item.getUtNsid());
             bindMap.put("UT_SID", _utSid);
             bindMap.put("RUN_START", item.runStartup() ? YES : NO);
             bindMap.put("RUN_TEAR", item.runTeardown() ? YES : NO);
             bindMap.put("SEQUENCE", seq++);
             dbUtil.setRaiseError(true);
             if (0 == dbUtil.executeUpdate(query, bindMap))
             {
               conn.rollback(transpoint);
               throw new ObjectUpdateException();
             }
           }
           // Reached only after every statement succeeded; commit makes the whole transaction
           // permanent.
           dirty = false;
           conn.commit();
         }
         catch (SQLException e)
         {
           // The SQL failure is logged, the savepoint rolled back if one was taken (a rollback
           // failure is only logged), and the cause wrapped in ObjectUpdateException.
           Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
           if (transpoint != null)
           {
             try
             {
               conn.rollback(transpoint);
             }
             catch (SQLException e1)
             {
               Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);
             }
           }
           throw new ObjectUpdateException(e);
         }
         finally
         {
           Connections.getInstance().unlock(conn);
         }
       }
     }

      /**
     * suite id
     */
    private String _utSid;

    /**
     * suite name
     */
    private String _suiteName;

    /**
     * calculate code coverage
     */
    private boolean _coverage;
    /**
     * Order matters: each startup's index here is the position passed to its save.
     */
    private List<UtStartup> _startups = new ArrayList<UtStartup>();
    /**
     * Ids stored in the repository, filled by loadStartups and refreshed by save; compared with
     * the current list to find startups to delete.
     */
    private HashSet<String> _savedStartupIdSet = new HashSet<String>();
    private List<UtTeardown> _teardowns = new ArrayList<UtTeardown>();
    /**
     * Teardown counterpart of _savedStartupIdSet.
     */
    private HashSet<String> _savedTeardownIdSet = new HashSet<String>();
    private String _sourceConName;
    /**
     * Ordered items; the list order becomes SEQUENCE on save.
     */
    private List<SuiteItem> _items = new LinkedList<SuiteItem>();
    /**
     * Set by setSuiteName, setSourceConName, setItems and addItem, cleared after a successful
     * save; coverage and hook changes do not set it.
     */
    private boolean dirty = false;
    /**
     * Stored flag values, matching the "Y" check in loadData.
     */
    private static final String YES = "Y";
    private static final String NO = "N";
 
  }
