/*
 * Turns the migrated metadata of one connection into Oracle SQL scripts. Each piece of DDL goes
 * through a BaseGeneration writer, picked from the file-output preference: one file, one file per
 * object type, or one file per object. runGenerate drives a fixed sequence: count the filtered
 * schemas, emit user entries while caching each enabled, non-empty schema, then emit each schema's
 * sequences, tables, indexes, synonyms and roles. After that come a generation-order pass over
 * translated objects and a second per-schema pass for foreign keys, triggers, views, procedures,
 * functions and view recompiles. Text comes from a StringTemplate group loaded by name, or from
 * stored native SQL rendered through its blindDump template. Later steps read state left by
 * earlier ones: the schema cache, the index-organized-table choice for the current table and the
 * view recompile list.
 */
package oracle.dbtools.migration.generate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdConstraintDetail;
import oracle.dbtools.metadata.persistence.MdGroup;
import oracle.dbtools.metadata.persistence.MdIndexDetail;
import oracle.dbtools.metadata.persistence.MdIndexe;
import oracle.dbtools.metadata.persistence.MdPackage;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdSequence;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdSynonym;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.MgvAllCatalogsRec;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.TranslationContext;
import oracle.dbtools.migration.core.Cancelable;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.parser.ParserFactoryProvider;
import oracle.dbtools.migration.parser.internalapi.ITranslationAll;
import oracle.dbtools.migration.persistence.MigrGenerationOrder;
import oracle.dbtools.migration.translation.api.exceptions.TranslationException;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.logging.ClickableLogInfo;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;

import org.antlr.stringtemplate.CommonGroupLoader;
import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.AngleBracketTemplateLexer;

/**
 * Drives one generation job through shared instance fields. As a Cancelable it exposes
 * signalCancel, which sets a flag that the iterating loops poll between objects. A cancelled run
 * stops at an object boundary, and runGenerate's finally block still closes out the master and
 * schema files.
 */
public class GenerateWorker implements Cancelable
{
  
  /**
   * Supplies both the repository connection used by the raw SQL queries in this class and the
   * manager passed to every retrieveExistingInstance lookup and save.
   */
  private PersistenceManager m_persistenceManager = null;
  /**
   * Identifies the migrated connection whose catalogs, schemas, generation order and plugin are
   * read. getIOTMode and generateClobToBlob also resolve the migration plugin from it.
   */
  private DBObjectId m_connectionId = null;
  private String m_outputDir;
  private GenerationOutputStream m_masterDumpStream = null;
  private File m_masterFile = null;
  /**
   * When true, generateSequences and generateIndividualTable remove the first "-- " from the
   * rendered DropSequence or DropTable text, so the commented drop becomes a live statement.
   */
  private boolean _genDropStmts;
  
  
  /**
   * Generate SQL for a given connection ID
   * @param pm PersistentManager
   * @param connId connection ID of the project
   * @param masterOutputStream Stream to write the stub file.
   * @param templateName Template to use.
   * @param filters A list of object filters to apply to the results.
   */
  public GenerateWorker(PersistenceManager pm, DBObjectId connId,
     GenerationOutputStream masterOutputStream, String templateName, 
     MigrationObjectFilterList filters, boolean genDropStmts)
  {
    // Save these so we can access them in methods that are called by the 
    // constructor and the method can be overloaded.
      
    setPersistenceManager(pm);
    // The utility is bound to the same manager as the worker, so utility queries and direct
    // lookups see one repository.
    setPersistenceUtility(PersistenceUtility.getInstance(pm));
    setConnectionId(connId);
    setOutputMainMasterStream(masterOutputStream);
    // Must run before setTemplateName below, because StringTemplateGroup.loadGroup resolves the
    // group name through the loader registered here.
    loadTemplates();
    setAudience(new GenerateAudience());
    setTemplateName(templateName);
    setFilters(filters);
    // Builds m_dependencies, which generateIndividualTable and generateIndividualPersistableObject
    // consult by object id to decide whether to append grant text.
    loadDependencies(pm);
    _genDropStmts = genDropStmts;
    // Creates the writer last, after the connection id and persistence manager are set.
    // setOutputDir, setProjectName and runGenerate all dereference it, so they are only usable
    // after construction.
    getBaseGenerationObject(); 
  }
  
    /**
     * Prepares the cross-schema dependency lookup keyed by object id. The query text joins
     * dependency rows to derived objects whose parent and child sit in different schemas, with the
     * grantee taken from the parent's schema name.
     */
    private void loadDependencies(PersistenceManager manager) {
        String sql = "select distinct "
                + " a1.objid, a1.objname,a2.schemaName grantee "
                + " from md_migr_dependency d,md_derivatives d1, md_derivatives d2,mgv_All_details a1, mgv_all_details a2 "
                + " where d1.src_id = d.child_id and d2.src_id = d.parent_id and d1.derivative_reason IS NULL and d1.original_identifier IS NOT NULL "
                + "and d2.derivative_reason IS NULL and d2.original_identifier IS NOT NULL "
                + "and a1.objid = d1.derived_id and a2.objid = d2.derived_id and d.child_object_type IN ('MD_TABLES','MD_VIEWS','MD_STORED_PROGRAMS') "
                + "and d.parent_object_type IN ('MD_VIEWS','MD_STORED_PROGRAMS') " + "and a1.schemaid <> a2.schemaid";
        // A fresh map on every call. Keys are raw long ids (DBObjectId.getId()), and values are
        // grant text written verbatim by generateObjectGrants.
        m_dependencies = new HashMap<Long,String>();
        ResultSet rs = null;
        PreparedStatement stmt = null;
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException innore) {
            }
        }
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException innore) {
            }
        }
    }
  
  /**
   * Generate SQL for a given connection ID
   * @param pm PersistentManager
   * @param connId connection ID of the project
   * @param masterOutputStream Stream to write the stub file.
   * @param filters A list of rules for selecting objects (e.g. table names).
   */
  public GenerateWorker(PersistenceManager pm, DBObjectId connId,
     GenerationOutputStream masterOutputStream,
     MigrationObjectFilterList filters, boolean genDropStmts)
  {
    // Delegates with the "10g" template group name, the same value as DEFAULT_TEMPLATE_NAME.
    this(pm, connId, masterOutputStream, "10g",  filters, genDropStmts);
    
  }
  
  /**
   * Generate SQL for a given connection ID
   * @param pm PersistentManager
   * @param connId connection ID of the project
   * @param masterOutputStream Stream to write the stub file.
   */
  public GenerateWorker(PersistenceManager pm, DBObjectId connId,
      GenerationOutputStream masterOutputStream, MigrationObjectFilterList filters)
  {
    // Same as the filter-taking constructor but with drop statements left commented out.
    this(pm, connId, masterOutputStream, "10g", filters,false);
  }
  
  /**
   * This method does the following
   *  - Tells Stringtemplate where to look for templates
   */
  private void loadTemplates() {
    // Registers a classpath-relative loader, so a group name such as "10g" is looked up under this
    // templates package. The registration is static to StringTemplateGroup and is repeated by each
    // new worker.
    StringTemplateGroup.registerGroupLoader(
       new CommonGroupLoader("oracle/dbtools/migration/generate/templates",null));
    // Makes every loaded group use angle-bracket delimiters, so template attributes are written as
    // <name>, not $name$.
    StringTemplateGroup.registerDefaultLexer(AngleBracketTemplateLexer.class);
  }
  
  
  /**
   * Generate SQL
   * @return true - no errors false - errors
   */
  public boolean runGenerate(boolean m_attemptLeastPrivilege) throws GenerateException
  {
    
    // Runs the whole job. It returns false if a PersistenceException or NoSuchObjectException
    // reaches this level or the run is cancelled. A GenerateException propagates to the caller
    // after the finally block has run.
    try
    {
      // Opens the log session keyed by the connection id before any event or log record of this
      // run.
      MigrationLogUtil.startMigrationLogSession(getConnectionId());

      GenerateEvent finishedEvent =
        new GenerateEvent(4, "", 
                          MigrationAddinArb.getString("BEGIN_GENERATE"));
      fireEventListeners(finishedEvent);
      // Stored before findSchemaCount and generateCreateUsers, because they and later steps all
      // test the pair (m_numSchema == 1 && m_attemptLeastPrivilege) to detect single-schema mode.
      this.m_attemptLeastPrivilege = m_attemptLeastPrivilege;
      /* First the users are generated so that every schema has a user name.
       * Then we connect as each schema and generate the sql objects for it.
       */
      m_numSchema = findSchemaCount();
      
      // The main master file is opened before generateCreateUsers and generateSchema add entries
      // to it. The finally block ends it, whatever happens.
      getGenerator().startWritingMainMasterFile();
      
      // Fills m_schemaCache with every enabled schema that has objects. getAllSchemaNames reads
      // that cache, and the second pass in generateSchema iterates it, so this call must come
      // first.
      generateCreateUsers();
      // Runs only after the cache above is populated; the schema-name list it can draw on through
      // getAllSchemaNames is complete at this point.
      getGenerator().setAllSchemaNames();
      getGenerator().startGeneration();
      generateSchema();
      // A cancel seen here returns false without firing the id-5 event. The finally block still
      // writes and closes the generated files.
      if(shouldCancel())
        return false;
      // The same event object is reused with its id changed to 5 and fired again.
      finishedEvent.setEventId(5);
      fireEventListeners(finishedEvent);
      
    }
    catch(PersistenceException pe)
    {
      // A repository failure is logged at SEVERE with a clickable link, and an id-6 event carrying
      // the localized message reaches listeners. Generation then stops with false.
      GenerateEvent finishedEvent =
        new GenerateEvent(6, "", pe.getLocalizedMessage());
      s_log.log(Level.SEVERE, Messages.getString("GenerateWorker.5"),
                new Object[] {
                  pe.getLocalizedMessage(),
                  finishedEvent.getEventSource(),
                  new ClickableLogInfo(finishedEvent.getEventSource(),
                    Messages.getString("GenerateWorker.6")) });
      fireEventListeners(finishedEvent);
      return false;
    }
    catch(NoSuchObjectException nse)
    {
      // Handled the same way as the persistence failure above, with its own message keys.
      GenerateEvent finishedEvent =
        new GenerateEvent(6, "",
                          nse.getLocalizedMessage());
      s_log.log(Level.SEVERE, Messages.getString("GenerateWorker.8"),
                new Object[] {
                nse.getLocalizedMessage(),
                finishedEvent.getEventSource(),
                new ClickableLogInfo(finishedEvent.getEventSource(),
                  Messages.getString("GenerateWorker.9")) });
      fireEventListeners(finishedEvent);
      return false;
    }
    finally
    {
      // Runs on success, failure and cancel alike. The cache is released first, then the schema
      // master, the drop-objects file and the main master are finished before generation ends.
      getPersistenceManager().releaseCache();
      getGenerator().writeSchemaMasterFile();
      getGenerator().writeDropObjectsInSchemaFile();
      getGenerator().endWritingMainMasterFile();
      getGenerator().endGeneration();
    }
    
    return true;
    

  }

  /**
   * Counts the schemas under the connection after filters. A count of 1 together with
   * m_attemptLeastPrivilege switches off user, connect and role output in several methods.
   */
  public int findSchemaCount() throws PersistenceException
  {
    return getPersistenceUtility().getSchemaCountForConnectionId(getConnectionId(), m_filters);
  }

  /**
   * First pass over catalogs and schemas. It emits user entries and, more importantly for later
   * steps, caches every enabled schema that has objects. On cancel both iterators are closed and
   * an id-3 event is fired.
   */
  protected void generateCreateUsers() throws PersistenceException, NoSuchObjectException, GenerateException
  {
    CloseableIterator catalogs = m_persistenceUtility.getCatalogsForConnectionId(getConnectionId(), m_filters);
    // if only one schema was chosen then no users are created
    // check first if only 1 schema to process then don't create
    // the create users and connect statements.
    // check if at least Emulation schema is to be created.

    boolean createUsers = ((m_numSchema == 1) && m_attemptLeastPrivilege) ? false : true;
    // Ensures the Emulation user entry and its recompile flag are handled at most once, even when
    // there are several catalogs.
    boolean createEmulationUsers = false;
    
    while(catalogs.hasNext())
    {
      MgvAllCatalogsRec cRec = (MgvAllCatalogsRec)catalogs.next();
      
      // Schemas are fetched per catalog with the same filters as findSchemaCount, so the count and
      // this loop agree.
      CloseableIterator schemas = m_persistenceUtility.getSchemasforCatalogId(cRec.getCatalogId(), m_filters);
        
      // Users are created unless in single-schema least-privilege mode. The Emulation entry is
      // added only when the whole emulation package is generated into its own schema.
      if(createUsers && (!createEmulationUsers))
      {
        if(TranslationContext.getGenerateEntireEmulationPkg())
        {
          // Generate users and privs if createuser pref is chosen
          if(MigrationAddin.getMigrationConfig().getCreateUser())
            getGenerator().generateUserEntryInMainMaster("Emulation");
         
          createEmulationUsers = true;
          // Emulation never has views to recompile, so its flag is cleared here.
          getGenerator().setRecompileViewsFlag("Emulation",false);          
        }
      }
           
      MdSchema schema = null;
      
      while(schemas.hasNext())
      {
              
        // On cancel, the schema and catalog iterators are both closed here.
        if(shouldCancel())
        {
          // Close the current iterator and break
          schemas.close();
          catalogs.close();
          fireEventListeners(new GenerateEvent(3, null, null));
          return;
        }
        schema = (MdSchema)schemas.next();
        
        try {
          // Disabled schemas are skipped. Any exception from the check, checked or not, ends the
          // run as a GenerateException.
          if(!m_persistenceUtility.isDBObjectEnabled(schema.getKey().getId()))
            continue;
        } catch (Exception e1) {
          throw new GenerateException(e1);
        }
        // Schemas whose object count is 1 or less are skipped and never cached, so neither
        // generateSchema's second pass nor findParentSchema's cache sees them.
        if(!doSchemaContainObjects(schema))
          continue;
          
        // Keyed by the schema's DBObjectId. findParentSchema uses this cache before falling back
        // to a repository lookup.
        m_schemaCache.put(schema.getKey(), schema);
          
        GenerateEvent event = new GenerateEvent(1, 
                                                MigrationAddinArb.getString("MD_USER"),
                                                schema.getName());
        
        try
        {
          fireEventListeners(event);
          // Name of the form CREATE_USER_<schema>.sql, e.g. CREATE_USER_HR.sql for schema HR.
          String outputFileName = "CREATE_USER_" + schema.getName() + ".sql";
          
            StringTemplate st = null;

          if(createUsers)
          {
              // The 12c target preference selects the CreateUser12c template; otherwise CreateUser
              // is used. Both receive the schema and the migration config.
              if (MigrationAddin.getMigrationConfig().getTarget12c())
              {
                  st = getTemplateGroup().getInstanceOf("CreateUser12c");
              }
              else
              {
                  st = getTemplateGroup().getInstanceOf("CreateUser");
              }
              st.setAttribute("mdschema", schema);
              st.setAttribute("genoptions", MigrationAddin.getMigrationConfig());                

              String createUserSql =st.toString();
              st.reset();

              // A master entry is written only when the create-user preference is on, even though
              // the template is rendered either way.
              if(MigrationAddin.getMigrationConfig().getCreateUser())
                getGenerator().generateUserEntryInMainMaster(schema.getName());
              
              // Generate grant create role if needed
              // get groups to see if we have any roles
              CloseableIterator cgroups = null;
              try
              {
                cgroups = m_persistenceUtility.getGroupsForSchemaId(schema.getKey(), m_filters);
                // Checks only whether the schema has at least one group; the groups themselves are
                // not read here.
                if(cgroups.hasNext())
                {
                  st = getTemplateGroup().getInstanceOf("GrantCreateRole");
                  st.setAttribute("mdschema", schema);
                  st.setAttribute("genoptions", MigrationAddin.getMigrationConfig());
                  
                  createUserSql = st.toString();
                  st.reset();
                }
              }
              finally
              {
                // Closed in finally so the group iterator is released even if template rendering
                // throws.
                if(cgroups != null)
                  cgroups.close();
              }
            }
                      
        } 
        finally
        {
          // In finally, so listeners always get the id-2 event for a schema whose id-1 event was
          // fired, even when rendering failed.
          event.setEventId(2);
          fireEventListeners(event);
        }
      }
        
      // The schema iterator is closed per catalog. The catalog iterator is closed once after the
      // outer loop.
      schemas.close();

    }
    
    catalogs.close();
  }

  public File getMasterFile() {
    return m_masterFile;
  }


  /**
   * Second stage. For each cached-eligible schema it writes the emulation schema (once), the
   * schema's own objects and a master entry. Then it writes translated objects in generation
   * order, then a per-schema pass for objects that depend on tables and programs already
   * generated.
   */
  protected void generateSchema() throws PersistenceException, NoSuchObjectException, GenerateException
  {
      CloseableIterator catalogs = m_persistenceUtility.getCatalogsForConnectionId(getConnectionId(), m_filters);
      // Makes generateEmulationSchema run only with the first qualifying schema, so the Emulation
      // package or synonym is written once per run.
      boolean emulationSchemaInitialized = false;
      // generate comment stub for emulation so it always appears first in master file
      getGenerator().generateMasterEntryInMainMaster("Emulation");
      
      while(catalogs.hasNext())
      {
        MgvAllCatalogsRec cRec = (MgvAllCatalogsRec)catalogs.next();
        
        CloseableIterator schemas = m_persistenceUtility.getSchemasforCatalogId(cRec.getCatalogId(), m_filters);
        
        while(schemas.hasNext())
        {
          if(shouldCancel())
          {
            // Close the current iterator and break
            schemas.close();
            catalogs.close();
            fireEventListeners(new GenerateEvent(3, null, null));
            return;
          }
          MdSchema schema = (MdSchema)schemas.next();
                  
          // The same enabled and non-empty tests as generateCreateUsers, so both passes act on the
          // same set of schemas.
          if(!m_persistenceUtility.isDBObjectEnabled(schema.getKey().getId()) || !doSchemaContainObjects(schema))
            continue;
          
          MdPackage packageh = getPersistenceUtility().getEmulationPackageForSchema(schema.getKey());
          // Only when the entire emulation package is generated into its own schema. Otherwise
          // each schema gets its package or synonym through generateSynonyms.
          if(TranslationContext.getGenerateEntireEmulationPkg())
            if(!emulationSchemaInitialized)
            {
              generateEmulationSchema(schema);
              emulationSchemaInitialized=true;
            }
          
          // Writes sequences, tables, indexes, synonyms and roles for the schema, each subject to
          // its object-type preference.
          generateIndividualSchema(schema);
          getGenerator().generateMasterEntryInMainMaster(schema.getName());
          
        }
        
        schemas.close();

      }

      // The generation-order pass runs only if some schema was cached by generateCreateUsers.
      if(m_schemaCache.size() > 0)
      {
        generateTranslatedObjects();
      }
  
      // For each schema generate the objects that depend on the objects generated above.
      for(MdSchema schema : m_schemaCache.values())
      {
        // Iterates m_schemaCache in Hashtable order, which Java leaves unspecified. A connect
        // string precedes each schema's dependent objects so they run as that schema.
        generateConnect(schema);
        // Generate role members
        // no roles are created when doing 1 schema migration 
        if((m_numSchema == 1) && m_attemptLeastPrivilege)
          ;
        else
        	generateRoleMembers(schema);

          // Foreign keys are written here, after every schema's tables have been generated in the
          // loop above, so a referenced table in another schema has already been emitted.
          if (MigrationAddin.getMigrationConfig().getGenObjectTypeTables())
              generateForeignKeyConstraints(schema);
          
          if (MigrationAddin.getMigrationConfig().getGenObjectTypeTriggers())
              generateTriggers(schema);
          
          // Generate views
          if (MigrationAddin.getMigrationConfig().getGenObjectTypeViews())
              generateViews(schema);
          
          // Generate procedures
          if (MigrationAddin.getMigrationConfig().getGenObjectTypeProcedures()) {
              // The procedures path calls generateClobToBlob itself, in nested mode, inside the
              // procedures type file.
              generateUntranslatedStoredProcedures(schema);
          }else{
              // With procedures disabled, the helper procedure may still be needed. Non-nested
              // mode makes it open and close its own procedures type file.
              generateClobToBlob(schema,false); 
          }

          if (MigrationAddin.getMigrationConfig().getGenObjectTypeFunctions())
              generateUntranslatedStoredFunctions(schema);
          
          // Runs last, after views and programs, so every view recorded in the recompile list by
          // generateIndividualView is recompiled after the objects it may depend on exist.
          if (MigrationAddin.getMigrationConfig().getGenObjectTypeViews())
        generateRecompileViews(schema);
      }
      
    // Generate the post sql statements after all the schemas are generated
    getGenerator().generatePostEntryInMainMaster();
    
    // On cancel inside the loop, the catalogs are closed there instead.
    catalogs.close();
  }
  
  /**
   * Writes the Emulation connect string (unless in least-privilege mode) with listener events
   * around it, then the emulation package or synonym.
   */
  private void generateEmulationSchema(MdSchema schema) throws GenerateException, PersistenceException
  {
    String schemaName = schema.getName();
    // Under the entire-package option the name is always "Emulation", whatever schema was passed
    // in.
    if(TranslationContext.getGenerateEntireEmulationPkg())
      schemaName="Emulation";
    
    String temp = schemaName;
    
    GenerateEvent event = new GenerateEvent(1, MigrationAddinArb.getString("MD_SCHEMAS"), temp);
    getAudience().fireListeners(event);
    
    // In least-privilege mode everything runs under one connection, so no connect string is
    // written.
    if(!m_attemptLeastPrivilege)
    {
      StringTemplate st = getTemplateGroup().getInstanceOf("createConnectStringConnection");
      st.setAttribute("schemaName", temp);
      
      String outputString = st.toString();
      getGenerator().processFileWriting(outputString, BaseGeneration.GenerationType.SINGLE);
    }
    event.setEventId(2);
    getAudience().fireListeners(event);
    
    generateEmulationPackage(schema);
  }
  
  /**
   * Builds a UDT table from the source schema's user-defined data types, with one column per
   * distinct type name, and writes it as a table object. Nothing is written when there are no
   * types.
   */
  private void generateUDTTable(MdSchema schema)
  {
      DBObjectId connId = getConnectionId();
      DBUtil util = DBUtil.getInstance(getPersistenceManager().getConn());
      // The source schema id is the smallest schemaid of the connection's source, found by mapping
      // the derived connection id back through md_derivatives.
      String schemaId = "select min(schemaid) from mgv_all_schema_details where connid=";
      schemaId += "" + util.executeOracleReturnOneCol("select src_id from  md_derivatives  where derived_id = "+connId.getId(), null);
      // Each row becomes "name definition". A bare char or varchar definition gains a length, e.g.
      // type CODE with definition varchar gives "CODE varchar(1)".
      String udtString = "select data_type_name ||' ' || " +
                         "  CASE definition " +
                         " WHEN 'char' THEN 'char(1)' " +
                         " WHEN 'varchar' THEN 'varchar(1)' " +
                         " ELSE definition END UDT " +
                 " FROM md_user_defined_data_Types where schema_id_fk = "+util.executeOracleReturnOneCol(schemaId, null);;
      List udts = util.executeReturnList(udtString,null);
      StringBuffer tableSQL = new StringBuffer();
      tableSQL.append("CREATE TABLE UDT (");
      boolean found = false;
      
      // Tracks type names already used, because a table cannot have two columns with the same
      // name.
      HashSet<String> currentUDT=new HashSet<String>();
      
      for(Object o :udts)
      {
         Map m = (Map) o;
         Object value = m.get("UDT");
         // A space is appended so indexOf always finds one. "CODE varchar(1)" yields the key
         // "CODE", and a later row for CODE is dropped.
         String tempValue = value.toString()+" ";
         if(currentUDT.add(tempValue.substring(0,tempValue.indexOf(" "))))
         {
        	 found = true;
        	 tableSQL.append(value.toString() + ",");
         }
      }
      if (found)
          {
              String tempName = "UDT";
              getGenerator().startFileWriting(schema.getName(), "tables", tempName,
                    BaseGeneration.GenerationType.OBJECT);
              getGenerator().generatePromptDropObjectsInSchema(schema.getName());
              getGenerator().generateDropObjectsInSchema(schema.getName(), "TABLE", tempName);
              // Removes the trailing comma left by the loop, e.g. "CREATE TABLE UDT (A int,B int,"
              // becomes "CREATE TABLE UDT (A int,B int)".
              tableSQL.deleteCharAt(tableSQL.length() - 1);
              tableSQL.append(")");
              String udtTableSQL = tableSQL.toString();
              // The column list is written in source syntax, so it is passed through the T-SQL
              // parser to get Oracle DDL.
              ITranslationAll trsLater = (ITranslationAll) ParserFactoryProvider.getInstance().getParser("oracle.dbtools.migration.parser.tsql.TSQLParserMain");
              getGenerator().processFileWriting("--UDT DEFINITION\n", BaseGeneration.GenerationType.OBJECT);
              try
              {
                  // Any " BLOB" in the translated text becomes " RAW(8)".
                  String translatedUDTsql = trsLater.translate(udtTableSQL).replaceAll(" BLOB"," RAW(8)");
                  getGenerator().processFileWriting(translatedUDTsql, BaseGeneration.GenerationType.OBJECT);
              }
              catch(TranslationException exception)
              {
                  // If translation fails, the untranslated CREATE TABLE is written as is.
                  String translatedUDTsql = udtTableSQL;
                  getGenerator().processFileWriting(translatedUDTsql, BaseGeneration.GenerationType.OBJECT);
              }
              getGenerator().processFileWriting(getGenerator().generateGrantAllRoleToObjects(tempName,
                    schema.getName()), BaseGeneration.GenerationType.OBJECT);
              String obTypeSql = getGenerator().generateObjectsInObjectTypes(schema.getName(), "tables", tempName);
              getGenerator().processFileWriting(obTypeSql, BaseGeneration.GenerationType.OBJECTTYPE);
              getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECT);
          }
      
  }
  
  /**
   * Writes the schema's foreign keys into a "foreignkeys" type file. Each FK gets its own object
   * file through generateIndividualForeignKeyConstraint, and a master entry is added only if at
   * least one was written.
   */
  protected void generateForeignKeyConstraints(MdSchema schema) throws GenerateException
  {
    CloseableIterator fkconstraints = null;
    MdTable table = null;
      
    boolean okToWrite = getGenerator().startFileWriting(schema.getName(), "foreignkeys", null, BaseGeneration.GenerationType.OBJECTTYPE);
    if(!okToWrite)
    {              
      // When the type file reports not ready, the start prompt and connect string are written with
      // the generation type opposite to the writer's mode: OBJECT in OBJECTTYPE mode and
      // OBJECTTYPE in OBJECT mode. In SINGLE mode nothing is written here.
      if(getGenerator().getGenerationType() == BaseGeneration.GenerationType.OBJECTTYPE)
      {
        getGenerator().processFileWriting(getGenerator().generateStartPromptInObjectTypes(schema.getName(), "foreignkeys"), BaseGeneration.GenerationType.OBJECT );
        getGenerator().processFileWriting(getGenerator().generateConnectString(schema.getName()), BaseGeneration.GenerationType.OBJECT);
      }
      else if(getGenerator().getGenerationType() == BaseGeneration.GenerationType.OBJECT)
      {
        getGenerator().processFileWriting(getGenerator().generateStartPromptInObjectTypes(schema.getName(), "foreignkeys"), BaseGeneration.GenerationType.OBJECTTYPE);
        getGenerator().processFileWriting(getGenerator().generateConnectString(schema.getName()), BaseGeneration.GenerationType.OBJECTTYPE  );
      }
    }
    
    try
    {
      // A failure to list the constraints is logged, and the method returns at once, writing no
      // end prompt and no master entry.
      fkconstraints = getPersistenceUtility().getForeignKeyConstraintsForSchemaId(schema.getKey());
    } catch (PersistenceException e1) {
      s_log.log(Level.SEVERE, "Generate.FOREIGNKEYCONSTRAINT", new Object[] {e1.getLocalizedMessage(), schema.getName()});
      return;
    }
    
    try {
    while(fkconstraints.hasNext())
    {
      MdConstraint constraint = (MdConstraint)fkconstraints.next();
      try
      {
        table =
          MdTable.retrieveExistingInstance(getPersistenceManager(), constraint.getTableId());
        try
            {
              // A constraint is skipped when either it or its owning table is disabled.
              if(!m_persistenceUtility.isDBObjectEnabled(table.getKey().getId()) ||
                  !m_persistenceUtility.isDBObjectEnabled(constraint.getKey().getId()))
                continue;
                  }
                  catch (PersistenceException e) {
                      throw new GenerateException(e);
                  }
          
          // okToWrite is set once any foreign key is written.
          if(generateIndividualForeignKeyConstraint(table, constraint))
            okToWrite = true;
          String sqlInObjectTypesFile =  getGenerator().generateObjectsInObjectTypes(schema.getName(), "foreignkeys", constraint.getName());
        
      }
      catch(NoSuchObjectException e)
      {
        s_log.log(Level.SEVERE, "Generate.FOREIGNKEYCONSTRAINT", 
                  new Object[] {
                    e.getLocalizedMessage(),
                    constraint.getName(),
                    new ClickableLogInfo(constraint,
                      Messages.getString("GenerateWorker.23")) });
      }
      catch (PersistenceException e) {
          s_log.log(Level.SEVERE, "Generate.FOREIGNKEYCONSTRAINT", 
                    new Object[] {
                      e.getLocalizedMessage(),
                      constraint.getName(),
                      new ClickableLogInfo(constraint,
                        Messages.getString("GenerateWorker.25")) });
      }
    }
    } finally {
      // The iterator is always closed, including after a GenerateException from the enabled check.
      fkconstraints.close();
    }
    
    // Mirrors the routing of the start prompt: disconnect and end prompt go to the opposite type,
    // and that file is ended with okToWrite.
    if(getGenerator().getGenerationType() == BaseGeneration.GenerationType.OBJECTTYPE)
    {
      getGenerator().processFileWriting(getTemplateGroup().getInstanceOf("disconnect").toString(), BaseGeneration.GenerationType.OBJECT);
      getGenerator().processFileWriting(getGenerator().generateEndPromptInObjectTypes(schema.getName(), "foreignkeys"), BaseGeneration.GenerationType.OBJECT);
      getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECT, okToWrite);
    }
    else if(getGenerator().getGenerationType() == BaseGeneration.GenerationType.OBJECT)
    {
      getGenerator().processFileWriting(getTemplateGroup().getInstanceOf("disconnect").toString(), BaseGeneration.GenerationType.OBJECTTYPE);
      getGenerator().processFileWriting(getGenerator().generateEndPromptInObjectTypes(schema.getName(), "foreignkeys"), BaseGeneration.GenerationType.OBJECTTYPE);
      getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECTTYPE, okToWrite);
    }
    
    // The master entry is written only when some FK was written, or the type file was ready at the
    // start.
    if(okToWrite)
      getGenerator().generateForignKeyEntryInMainMaster(schema.getName());
  }
  
  /**
   * Writes one schema's first-pass objects in a fixed order: connect, sequences, tables, indexes,
   * synonyms, roles. Tables precede indexes because generateIndividualTableIndexes skips the index
   * chosen as the index-organized key by the table step.
   */
  protected void generateIndividualSchema(MdSchema schema) throws PersistenceException, GenerateException
  {
    // if only one schema was chosen and emulation is to be generated into Emulation
    // don't generate anything but synonyms and execute grant utils package.

    boolean writeSchemaScripts = ((m_numSchema == 1) && m_attemptLeastPrivilege) ? false : true;
 
    // The template instance is created up front but rendered only when schema scripts are written.
    StringTemplate st = getTemplateGroup().getInstanceOf("createConnectStringConnection");
    GenerateEvent event = new GenerateEvent(1, MigrationAddinArb.getString("MD_SCHEMAS"), schema.getName());
    // The schema master gets the connection and the drop-objects prompt even in single-schema
    // mode.
    getGenerator().generateConnectionInSchemaMaster(schema.getName());
    getGenerator().generatePromptDropObjectsInSchema(schema.getName());
    getAudience().fireListeners(event);
    
    if(writeSchemaScripts)
    {
      st.setAttribute("schemaName", schema.getName());
      String outputString = st.toString();
      // The rendered connect string is stored on the schema and saved to the repository below,
      // only in the same non-single-schema case.
      schema.setNativeSql(outputString);
      getGenerator().processFileWriting(outputString, BaseGeneration.GenerationType.SINGLE);
    }
    event.setEventId(2);
    getAudience().fireListeners(event);
    if (writeSchemaScripts)
    {
      schema.save(getPersistenceManager());
    }
    // Sequences are skipped both when the preference is off and when m_tablesOnly is set.
    if (MigrationAddin.getMigrationConfig().getGenObjectTypeSequences()) { if (!m_tablesOnly) {
      generateSequences(schema);
    } }
    if (MigrationAddin.getMigrationConfig().getGenObjectTypeTables())
      generateAllTables(schema);
    if (MigrationAddin.getMigrationConfig().getGenObjectTypeIndexes())
      generateIndexes(schema);
    if (MigrationAddin.getMigrationConfig().getGenObjectTypeSynonyms())
        generateSynonyms(schema);
    
    // Roles need both full output (not tables-only) and a separate user per schema.
    if(!m_tablesOnly&&writeSchemaScripts)
      generateRoles(schema);
  }
  /**
   * Creates a subdirectory named after the schema under the output directory and records its path
   * by schema name. It also makes that name current for getCurrentSchemaDumpDirectory.
   */
  private void createDirectory(String schemaName)
  {
      File schemaDir =
      new File(getOutputDir(), schemaName);
      schemaDir.mkdir();
      if (m_SchemaDumpHashTable == null){
          m_SchemaDumpHashTable = new Hashtable<String, String>();
      }
      String myString = schemaDir.toString();
      m_SchemaDumpHashTable.put(schemaName, myString);
      setCurrentSchemaDumpDirectory(schemaName);
 }
  private void setCurrentSchemaDumpDirectory(String name)
  {
      m_currentSchemaDumpDir = name;
 }

  private String getCurrentSchemaDumpDirectory()
  {
      return m_currentSchemaDumpDir;
 }
  
  /**
   * Writes the schema's emulation-package synonym, then each source synonym whose target has a
   * derived name, each into its own object file. The "synonyms" type file and master entry are
   * finished only if something was written.
   */
  protected void generateSynonyms(MdSchema schema) throws GenerateException
  {
    // Finds synonyms of the source schema that this derived schema came from. The bind parameter
    // is the derived schema id.
    String sql = "select name, synonym_for_id, native_key from md_synonyms where schema_id_fk = (select src_id from md_derivatives where derived_id = ? and src_type = 'MD_SCHEMAS')";
    // Maps a source object id to its new (derived) identifier. It is used twice per row: once for
    // the synonym's target and once for native_key.
    String refSql = "select new_identifier from md_derivatives where src_id = ?";
    Connection sourceConn = getPersistenceManager().getConn();
      PreparedStatement ps = null;
      PreparedStatement rps = null;
      ResultSet rs = null;
    boolean okToWrite = getGenerator().startFileWriting(schema.getName(), "synonyms", null, BaseGeneration.GenerationType.OBJECTTYPE);
    if(!okToWrite)
      getGenerator().processFileWriting(getGenerator().generateStartPromptInObjectTypes(schema.getName(), "synonyms"), BaseGeneration.GenerationType.OBJECTTYPE);
      

    try
    {
      // When the schema has an emulation package, a synonym for it is written first and counts as
      // a written record.
      MdPackage packageh = getPersistenceUtility().getEmulationPackageForSchema(schema.getKey());
      
      if(packageh != null)
      {
          String tempName = packageh.getName();
          getGenerator()
              .startFileWriting(schema.getName(), "synonyms", tempName,
                                BaseGeneration.GenerationType.OBJECT);
        
              getGenerator().processFileWriting(getGenerator().createSynonymOnUtilsPkg(tempName, schema.getName()), BaseGeneration.GenerationType.OBJECT);
          getGenerator().processFileWriting("\n", BaseGeneration.GenerationType.OBJECT);
          getGenerator().generateDropObjectsInSchema(schema.getName(), "SYNONYM", tempName);
          getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECT);
          String sqlInObjectTypesFile = getGenerator().generateObjectsInObjectTypes(schema.getName(), 
                                            "synonyms", tempName);
          getGenerator().processFileWriting(sqlInObjectTypesFile,                   
                                   BaseGeneration.GenerationType.OBJECTTYPE);
          // Makes the type file and master entry get finished even if no source synonyms follow.
          okToWrite = true;
      }
      
    } catch (PersistenceException e)
    {
    	MigrationLogUtil.logThrowable(e.getLocalizedMessage(), Messages.getString("GenerateWorker.162"), e);
        throw new GenerateException(e);
    } catch (NoSuchObjectException e)
    {
    	MigrationLogUtil.logThrowable(e.getLocalizedMessage(), Messages.getString("GenerateWorker.163"), e);
        throw new GenerateException(e);
    }
    
    try {
      ps = sourceConn.prepareStatement(sql);
      ps.setLong(1, schema.getKey().getId());

      rs = ps.executeQuery();
      
        while (rs.next()) {
          String name = rs.getString(1);
          String refName = null;
          String schemaName = null;
          // synonym_for_id is the source id of the target object, whose derived name becomes
          // refName.
          long longVal = rs.getLong(2);
          // native_key is read as a string and parsed to a long, so it must hold a numeric string.
          // Its derived identifier is used as the qualifying schema name.
          long refLongNumber = new Long(rs.getString(3));
          rps = sourceConn.prepareStatement(refSql);
          rps.setLong(1, longVal);
          ResultSet refRs = rps.executeQuery();
          if (refRs.next()) {
              refName = refRs.getString(1);
          }
          // A new statement is prepared for the second lookup. Each statement is closed after its
          // lookup.
          rps.close();
          rps = sourceConn.prepareStatement(refSql);
          rps.setLong(1, refLongNumber);
          refRs = rps.executeQuery();
          if (refRs.next()) {
              schemaName = refRs.getString(1);
          }
          rps.close();
          // Rows whose target has no derived identifier are skipped, writing no file.
          if (refName != null) {
              // With both names found, the target is schema-qualified, e.g. name SYN1, schema HR,
              // target EMP gives refObj "HR.EMP". Otherwise refObj is just "EMP".
              if (schemaName != null) {
                  String tempName = name;
                  getGenerator().startFileWriting(schema.getName(),
                                                  "synonyms",
                                                  tempName, BaseGeneration.GenerationType.OBJECT);
                  StringTemplate st =
                      getTemplateGroup().getInstanceOf("createSynonym");
                  st.setAttribute("name", tempName);
                  st.setAttribute("refObj", schemaName + "." + refName);
                  String outputString = st.toString();

                  getGenerator().processFileWriting(outputString,
                                          BaseGeneration.GenerationType.OBJECT);
                  getGenerator().processFileWriting("\n", BaseGeneration.GenerationType.OBJECT);


              } else {
                 
                  
                  String tempName = name;;
                  getGenerator().startFileWriting(schema.getName(),
                                                  "synonyms",
                                                  tempName, BaseGeneration.GenerationType.OBJECT);
                  StringTemplate st =
                      getTemplateGroup().getInstanceOf("createSynonym");
                  st.setAttribute("name", tempName);
                  st.setAttribute("refObj", refName);
                  String outputString = st.toString();

                  getGenerator().processFileWriting(outputString,
                                              BaseGeneration.GenerationType.OBJECT);
                  getGenerator().processFileWriting("\n", BaseGeneration.GenerationType.OBJECT);
                  

              }
              // Marks the type file as used and registers the synonym in the drop-objects list
              // before its grant line and file close.
              okToWrite = true;
              getGenerator().generateDropObjectsInSchema(schema.getName(), "SYNONYM",
                                                         name);
              getGenerator().processFileWriting(getGenerator().generateGrantAllRoleToObjects(name,
                                          schema.getName()), BaseGeneration.GenerationType.OBJECT);
              getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECT);
              String sqlInObjectTypesFile =  getGenerator().generateObjectsInObjectTypes(schema.getName(), "synonyms", name);
              getGenerator().processFileWriting(sqlInObjectTypesFile,  BaseGeneration.GenerationType.OBJECTTYPE);
          }
      }
    } catch (SQLException e) {
      throw new GenerateException(e);
    } finally {
      try {
        // Closes the query resources. rps is normally already closed per row, and a close failure
        // here is ignored.
        if (rs != null) rs.close();
        if (ps != null) ps.close();
        if (rps != null) rps.close();
      } catch (SQLException e) {
      }
    }
    // Only when something was written is the type registered in the schema master and the type
    // file ended.
    if(okToWrite)
    {
      getGenerator().generateObjectTypesInSchemaMaster(schema.getName(), "synonyms");
      getGenerator().processFileWriting(getGenerator().generateEndPromptInObjectTypes(schema.getName(), "synonyms"), BaseGeneration.GenerationType.OBJECTTYPE);
      getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECTTYPE, okToWrite);
    }
  }

  /**
   * Generate boxed converted objects.
   */
  protected void generateTranslatedObjects() throws PersistenceException
  {
    // Second pass in md_migr_generation_order order. Each record is loaded as a persistable
    // object, its owning schema is found, and a connect string is emitted whenever the schema
    // changes.
    MigrGenerationOrderIterator gorderIter = null;
    MdSchema currentSchema = null;
    
    try
    {
      // The way this works is that MigrGenerationOrderIterator does the hard
      // work of reading from md_migr_generation_order in the order specified
      // by the table.  We then take each bit of information from the record
      // and turn it into an instance of an object that corresponds to the
      // object type.  From here, we pass it off to a method that generates
      // the actual SQL.
      gorderIter = new MigrGenerationOrderIterator(getPersistenceManager(), m_connectionId);
      
      while(gorderIter.hasNext())
      {
        MigrGenerationOrder order = gorderIter.next();
        try
        {
          PersistableObject persobj =
            getPersistenceUtility().loadPersistableObject(order.getObjectId(), order.getObjectType());

          // Constraints are left out of this pass. The second per-schema pass in generateSchema
          // covers foreign keys, and tables cover the rest.
          if(persobj.getObjectType().equals("MD_CONSTRAINTS"))
          {
            continue;
          }
          // Objects whose schema cannot be resolved are skipped without a message at this level;
          // findParentSchema has already logged.
          MdSchema schema = findParentSchema(persobj);
          if(schema == null) {
            continue;
          }
          // Only write out connect information if it's changed.  This is important
          // when we are splitting by schema.
          if(currentSchema == null ||
             (!schema.getKey().equals(currentSchema.getKey()))
            )
          {
            generateConnect(schema);
            currentSchema = schema;
          }
          
          try
          {
            // Per-object failures are logged at FINE and the loop carries on, so one bad object
            // does not stop the pass.
            generateIndividualPersistableObject(persobj, currentSchema);
          }
          catch(IOException ioe)
          {
            s_log.log(Level.FINE, "Generate.EXCEPTION",
                                  new Object[] {
                                    ioe.getLocalizedMessage(),
                                    persobj.getObjectName(),
                                    new ClickableLogInfo(persobj,
                                      Messages.getString("GenerateWorker.29")) });
            
          }
          catch(GenerateException ge)
          {
            s_log.log(Level.FINE, "Generation.EXCEPTION",
                      new Object[] {
                                    ge.getLocalizedMessage(),
                                    persobj.getObjectName(),
                                    new ClickableLogInfo(persobj,
                                      Messages.getString("GenerateWorker.31")) });
          }
        }
        catch(NoSuchObjectException nse)
        {
          s_log.log(Level.FINE, "Generate.FAILEDTORETRIEVEOBJECT", 
                                new Object[] {
                                  nse.getLocalizedMessage(),
                                  order.getObjectName(),
                                  new ClickableLogInfo(order, 
                                      Messages.getString("GenerateWorker.33")) });
        }
      }      
    }
    finally
    {
      // Closed in finally, also when a PersistenceException escapes the loop.
      if(gorderIter != null) gorderIter.close();
    }
      


  }
  
  /**
   * Writes a connect string for the schema through the SINGLE path, except in single-schema
   * least-privilege mode where everything runs under one login.
   */
  private void generateConnect(MdSchema schema) {
     // only write connection information if more than one schema selected

      if(!((m_numSchema == 1) && m_attemptLeastPrivilege))
      {
         // not running in singleschema mode
         StringTemplate st = getTemplateGroup().getInstanceOf("createConnectStringConnection");
         st.setAttribute("schemaName", schema.getName());
         String outputString = st.toString();
         getGenerator().processFileWriting(outputString, BaseGeneration.GenerationType.SINGLE);
      }         
  }

  /**
   * Dispatches one generation-order object to its writer by type and preference, inside the
   * matching type file. It then appends dependency grants and ends the type file when one was
   * opened.
   */
  protected void generateIndividualPersistableObject(PersistableObject persobj, MdSchema schema) throws IOException, PersistenceException, NoSuchObjectException, GenerateException 
  {
    String sTypeText = persobj.getObjectType();
    String fileCreated = null;
    boolean wroteARecord = false;
    String tempSchemaName = schema.getName();
 
    // Handle procedures
    if (MigrationAddin.getMigrationConfig().getGenObjectTypeProcedures() && sTypeText.equals("MD_STORED_PROGRAMS")
        && ((MdStoredProgram)persobj).getProgramtype().equals("PROCEDURE"))
    {
      // fileCreated records which type file was started, so endFileWriting below knows to end it.
      fileCreated = "procedures";
      startFileWriting(schema.getName(), "procedures");
      wroteARecord = generateIndividualStoredProcedure((MdStoredProgram)persobj);
    }
    // Handle functions   
    if (MigrationAddin.getMigrationConfig().getGenObjectTypeFunctions() && sTypeText.equals("MD_STORED_PROGRAMS"))
    {
      // A stored program that is not a function falls through here with no further branch. The
      // else-if chain below is skipped whenever the function preference is on and the object is a
      // stored program.
      if (((MdStoredProgram)persobj).getProgramtype().equals("FUNCTION"))
      {
        fileCreated = "functions";
        startFileWriting(schema.getName(), "functions");
        wroteARecord = generateIndividualStoredFunction((MdStoredProgram)persobj);
      }
    }
    // Handle triggers (non-translated ones) 
    else if (MigrationAddin.getMigrationConfig().getGenObjectTypeTriggers() && sTypeText.equals("MD_TRIGGERS"))
    {
      fileCreated = "triggers";
      startFileWriting(schema.getName(), "triggers");
      wroteARecord = generateIndividualTrigger((MdTrigger)persobj, schema);
    }
    // Handle constraints that could not be handled in the first pass
    else if (MigrationAddin.getMigrationConfig().getGenObjectTypeTables() && sTypeText.equals("MD_CONSTRAINTS"))
    {
      // Constraint types other than foreign key, check and unique map to a null type name.
      // fileCreated stays null, so no end is written.
      startFileWriting(schema.getName(), findConstraintType((MdConstraint)persobj));
      wroteARecord = generateIndividualConstraint((MdConstraint)persobj);
    }
    // Handle views that could not be translated
    else if (MigrationAddin.getMigrationConfig().getGenObjectTypeViews() && sTypeText.equals("MD_VIEWS"))
    {
      fileCreated = "views";
      startFileWriting(schema.getName(), "views");
      wroteARecord = generateIndividualView((MdView)persobj, schema);
    }
    else if(sTypeText.equals("MD_PACKAGES"))
    {
    }
      
      // Grant text is added only for objects whose id is a key of m_dependencies.
      if(m_dependencies.containsKey(persobj.getKey().getId()))
          generateObjectGrants(persobj);
  endFileWriting(schema.getName(), fileCreated,wroteARecord);
  }
  
  /**
   * Opens the schema's type file for typeName. When the generator returns false, the type's start
   * prompt is written instead.
   */
  private void startFileWriting(String schemaName, String typeName)
  {
    boolean okToWrite;

    okToWrite = false;
    if(!getGenerator().startFileWriting(schemaName, typeName, null, BaseGeneration.GenerationType.OBJECTTYPE))
      getGenerator().processFileWriting(getGenerator().generateStartPromptInObjectTypes(schemaName, typeName), BaseGeneration.GenerationType.OBJECTTYPE);
  }
  
  /**
   * Ends the type file only when the caller actually started one, passing whether a record was
   * written.
   */
  private void endFileWriting(String schemaName, String typeName, boolean wroteARecord) 
  {
    if (typeName!=null)
      getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECTTYPE, wroteARecord);
  }

  /**
   * Maps a constraint type to its type-file name. "FOREIGN KEY" gives "foreignkeys", "CHECK" gives
   * "checkconstraints", "UNIQUE" gives "uniqueconstraints", and any other value gives null.
   */
  private String findConstraintType(MdConstraint persobj)
  {
    if(persobj.getConstraintType().equals("FOREIGN KEY"))
      return "foreignkeys";
    else if(persobj.getConstraintType().equals("CHECK"))
      return "checkconstraints";
    else if(persobj.getConstraintType().equals("UNIQUE"))
      return "uniqueconstraints";

    return null;
  }

  /**
   * Resolves the owning schema of a stored program, trigger, constraint, view, package or table.
   * It tries the worker's cache first, then the repository. Other types, or failed lookups
   * (logged), give null.
   */
  private MdSchema findParentSchema(PersistableObject persobj)
  {
    DBObjectId parentid = null;
    MdSchema schema = null;
    String sTypeText = persobj.getObjectType();
    
    if(sTypeText.equals("MD_STORED_PROGRAMS"))
    {
      parentid = ((MdStoredProgram)persobj).getSchemaId();
    }
    else if(sTypeText.equals("MD_TRIGGERS"))
    {
      parentid = findParentSchemaId((MdTrigger)persobj);
    }
    else if(sTypeText.equals("MD_CONSTRAINTS"))
    {
      parentid = findParentSchemaId((MdConstraint)persobj);
    }
    else if(sTypeText.equals("MD_VIEWS"))
    {
      parentid = ((MdView)persobj).getSchemaId();
    }
    else if(sTypeText.equals("MD_PACKAGES"))
    {
      parentid = ((MdPackage)persobj).getSchemaId();
    }
    else if(sTypeText.equals("MD_TABLES"))
    {
      parentid = ((MdTable)persobj).getSchemaId();
    }
    
    if(parentid != null)
    {
      // The cache only holds schemas accepted by generateCreateUsers, so other schemas cost a
      // repository lookup each time.
      schema = m_schemaCache.get(parentid);
      if(schema == null)
      {
        try
        {
          schema = MdSchema.retrieveExistingInstance(getPersistenceManager(), parentid);
        }
        catch(NoSuchObjectException nse)
        {
          MigrationLogUtil.logThrowable(nse.getLocalizedMessage(), Messages.getString("GenerateWorker.38"), nse);
        }
        catch(PersistenceException pe)
        {
          MigrationLogUtil.logThrowable(pe.getLocalizedMessage(), Messages.getString("GenerateWorker.39"), pe);
        }
      }
    }
    return schema;
  }

  /**
   * A trigger's schema is that of its table when the trigger-on flag is "T", and of its view for
   * any other flag value. Lookup failures are logged and give null.
   */
  private DBObjectId findParentSchemaId(MdTrigger trigger)
  {
    try
    {
      if(trigger.getTriggerOnFlag().equals("T"))
        return MdTable.retrieveExistingInstance(getPersistenceManager(), trigger.getTableOrViewId()).getSchemaId();
      else
        return MdView.retrieveExistingInstance(getPersistenceManager(), trigger.getTableOrViewId()).getSchemaId();
    }
    catch(PersistenceException pe)
    {
      MigrationLogUtil.logThrowable(pe.getLocalizedMessage(), Messages.getString("GenerateWorker.40"), pe);
    }
    catch(NoSuchObjectException nse)
    {
      MigrationLogUtil.logThrowable(nse.getLocalizedMessage(), Messages.getString("GenerateWorker.41"), nse);
    }
    
    return null;
  }

  /**
   * A constraint's schema is its table's schema. Lookup failures are logged and give null.
   */
  private DBObjectId findParentSchemaId(MdConstraint constraint)
  {
    try
    {
      return MdTable.retrieveExistingInstance(getPersistenceManager(), constraint.getTableId()).getSchemaId();
    }
    catch(PersistenceException pe)
    {
      MigrationLogUtil.logThrowable(pe.getLocalizedMessage(), Messages.getString("GenerateWorker.42"), pe);
    }
    catch(NoSuchObjectException nse)
    {
      MigrationLogUtil.logThrowable(nse.getLocalizedMessage(), Messages.getString("GenerateWorker.43"), nse);
      
    }
    return null;
  }
  /**
   * Emits ALTER VIEW ... COMPILE for each recorded view of this schema. It tells the generator,
   * per schema, whether any view needs recompiling.
   */
  protected void generateRecompileViews(MdSchema schema)
  {
    // Get the list of views that need recompilation
    boolean foundView = false;
    
    
    List list = getListForRecompile();
    Iterator it = list.iterator();
    while(it.hasNext())
    {
      String cur = (String)it.next();
      // The dot is part of the prefix so schema HR matches "HR.V1" but not "HRX.V1".
      if(cur.startsWith(schema.getName() + "."))
      {
        // Takes the text after the first dot, e.g. "HR.V1" gives "V1" and the line "ALTER VIEW V1
        // COMPILE;".
        String view = cur.substring(cur.indexOf('.') + 1);
        String fullText = "ALTER VIEW " + view + " COMPILE;\n";
        StringTemplate blindDump = getTemplateGroup().getInstanceOf("blindDump");
        blindDump.reset();
        blindDump.setAttribute("text", fullText);
        // The view is also handed to the generator so it can list recompiles in its own files.
        getGenerator().storeRecompileViews(schema.getName(), view);
        getGenerator().processFileWriting(blindDump.toString(), BaseGeneration.GenerationType.SINGLE);
        foundView = true;
      }
    }
    
    // Set for every schema, true only if at least one view matched.
    getGenerator().setRecompileViewsFlag(schema.getName(), foundView);
  }
  
/**
 * Writes the CLOBTOBLOB helper procedure for schemas that need it. It returns true only when the
 * procedure was written. When nested is true, the caller already holds the "procedures" type file
 * open and finishes it; when false, this method opens and ends it.
 */
protected boolean generateClobToBlob(MdSchema schema, Boolean nested) throws PersistenceException, GenerateException {
    boolean wroteARecord = false;
    String outputString = ""; 
    String schemaName = schema.getName();
    // Lower-cased so the object file and grant use "clobtoblob_sqldeveloper".
    String name = "CLOBTOBLOB_SQLDEVELOPER".toLowerCase();
    GenerateEvent event = null;
    MigrationPlugin plugin = null;
    try {
        // The plugin is found from the connection's metadata. A missing connection or plugin error
        // leaves it null, which suppresses generation.
        MdConnection conn = MdConnection.retrieveExistingInstance(this.getPersistenceManager(), this.m_connectionId);
        plugin = MigrationUtils.getPluginForConnection(conn);
    } catch (MigrationPluginException ex) {
        plugin = null;
    } catch (NoSuchObjectException ex) {
        plugin = null;
    }
    // Generated only when a plugin is found, it reports CLOB-to-BLOB use, and the preference is
    // on.
    if (!(plugin == null || !plugin.usesClobToBlob() ||!MigrationAddin.getMigrationConfig().getGenerateClobToBlob()))
    {  
      // Further limited to schemas the utility reports as having a BLOB.
      if (m_persistenceUtility.getHaveIaBlob(schema)){
          
            int pieceSize = 500;
            // In 32k mode each piece is 4000 characters instead of 500, which also sizes the piece
            // variable.
            if(MigrationAddin.getConfigurationData().get32kChars()) pieceSize=4000;
            // The procedure validates the table and both column names, empties the BLOB column,
            // then reads each row's CLOB as hex text in pieces. Each piece is appended through
            // HEXTORAW, so 500 hex characters add 250 bytes. Finally the CLOB column is dropped.
            String st = 
                "CREATE OR REPLACE PROCEDURE CLOBTOBLOB_sqldeveloper \n" +
                "  ( \n" +
                "    tableNameL      VARCHAR2 , \n" +
                "    clobColumnNameL VARCHAR2, \n" +
                "    blobColumnNameL VARCHAR2 ) \n" +
                "AS \n" +
                "  tableName      VARCHAR2 ( 500 ) := '';--to_UPPER(tableNameL); \n" +
                "  clobColumnName VARCHAR2 ( 500 ) := '';--to_UPPER(clobColumNameL); \n" +
                "  blobColumnName VARCHAR2 ( 500 ) := '';--to_UPPER(blobColumnNameL); \n" +
                "  tmpString      VARCHAR2 ( 500 ) := ''; \n" +
                "  errorOut       BOOLEAN          := false; \n" +
                "  inputLength    NUMBER; -- size of input CLOB \n" +
                "  offSet         NUMBER := 1; \n" +
                "  pieceMaxSize   NUMBER := "+pieceSize+";          -- the max size of each peice large for 12c\n" +                
                "  piece          VARCHAR2 ( "+pieceSize+" CHAR ) ; -- these pieces will make up the entire CLOB \n" +
                "  currentPlace   NUMBER := 1;            -- this is where were up to in the CLOB \n" +
                "  blobLoc BLOB;                          -- blob locator in the table \n" +
                "  clobLoc CLOB;                          -- clob locator pointsthis is the value from the dat file \n" +
                "  myquery VARCHAR2 ( 2000 ) ; \n" +
                "  -- THIS HAS TO BE CHANGED FOR SPECIFIC CUSTOMER TABLE \n" +
                "  -- AND COLUMN NAMES \n" +
                "  --CURSOR cur; \n" +
                "TYPE cur_typ \n" +
                "IS \n" +
                "  REF \n" +
                "  CURSOR; \n" +
                "    cur cur_typ; \n" +
                "    --cur_rec cur%ROWTYPE; \n" +
                "  BEGIN \n" +
                "    tableName      := UPPER ( tableNameL ) ; \n" +
                "    clobColumnName := UPPER ( clobColumnNameL ) ; \n" +
                "    blobColumnName := UPPER ( blobColumnNameL ) ; \n" +
                "    BEGIN \n" +
                "      EXECUTE immediate 'select table_name from user_tables where table_name = :1 ' INTO tmpString USING tableName; \n" +
                "      IF ( tmpString != tableName ) THEN \n" +
                "        errorOut     := true; \n" +
                "      ELSE \n" +
                "        BEGIN \n" +
                "          EXECUTE immediate 'select COLUMN_NAME from user_tab_columns where table_name = :1 and COLUMN_NAME = :2 ' INTO tmpString USING tableName, clobColumnName; \n" +
                "          IF ( tmpString != clobColumnName ) THEN \n" +
                "            errorOut     := true; \n" +
                "          ELSE \n" +
                "            EXECUTE immediate 'select COLUMN_NAME from user_tab_columns where table_name = :1 and COLUMN_NAME = :2 ' INTO tmpString USING tableName, blobColumnName; \n" +
                "            IF ( tmpString != blobColumnName ) THEN \n" +
                "              errorOut     := true; \n" +
                "            END IF; \n" +
                "          END IF; \n" +
                "        END; \n" +
                "      END IF; \n" +
                "    EXCEPTION \n" +
                "    WHEN OTHERS THEN \n" +
                "      errorOut := true; \n" +
                "    END; \n" +
                "    IF ( errorOut = true ) THEN \n" +
                "      raise_application_error ( -20001, 'Invalid parameters' ) ; \n" +
                "    END IF; \n" +
                "    EXECUTE immediate 'update ' || tableName || ' set ' || blobColumnName || '= empty_blob() ' ; \n" +
                "    myquery := 'SELECT '||clobColumnName||' clob_column , '||blobColumnName||' blob_column FROM ' || tableName || ' FOR UPDATE'; \n" +
                "    OPEN cur FOR myquery;-- using clobColumName, blobColumnName ; \n" +
                "    FETCH cur \n" +
                "       INTO clobLoc, \n" +
                "      blobLoc ; \n" +
                "   \n" +
                "  WHILE cur%FOUND \n" +
                "  LOOP \n" +
                "    --RETRIVE THE clobLoc and blobLoc \n" +
                "    --clobLoc := cur_rec.clob_column; \n" +
                "    --blobLoc := cur_rec.blob_column; \n" +
                "    currentPlace := 1; -- reset evertime \n" +
                "    -- find the lenght of the clob \n" +
                "    inputLength := DBMS_LOB.getLength ( clobLoc ) ; \n" +
                "    -- loop through each peice \n" +
                "    LOOP \n" +
                "      IF (inputLength > 1) /* if originally zero length, could have a chr(0) character */ \n" +
                "      THEN \n" +
                "        -- get the next piece and add it to the clob \n" +
                "        piece := DBMS_LOB.subStr ( clobLoc,pieceMaxSize,currentPlace ) ; \n" +
                "        -- append this piece to the BLOB \n" +
                "        DBMS_LOB.WRITEAPPEND ( blobLoc, LENGTH ( piece ) /2, HEXTORAW ( piece ) ) ; \n" +
                "      END IF; \n" +
                "      currentPlace := currentPlace                     + pieceMaxSize ; \n" +
                "      EXIT \n" +
                "    WHEN inputLength < currentplace; \n" +
                "    END LOOP; \n" +
                "    FETCH cur \n" +
                "       INTO clobLoc, \n" +
                "      blobLoc ; \n" +
                "  END LOOP; \n" +
                "  EXECUTE immediate 'alter table ' || tableName || ' drop column ' || clobColumnName; \n" +
                "  --unnecessary after ddl \n" +
                "  COMMIT; \n" +
                "END CLOBtoBLOB_sqldeveloper;";
           
       
           boolean okToWrite = false;
           wroteARecord = false;
           // In non-nested mode the type file is opened here; a false return writes its start
           // prompt.
           if (!nested){
         okToWrite = getGenerator().startFileWriting(schemaName, "procedures", null, BaseGeneration.GenerationType.OBJECTTYPE);
         if(!okToWrite)
           getGenerator().processFileWriting(getGenerator().generateStartPromptInObjectTypes(schemaName, "procedures"), BaseGeneration.GenerationType.OBJECTTYPE);
           }      
      event = new GenerateEvent(1, 
                                MigrationAddinArb.getString("MD_STORED_PROGRAMS"), "");
      
      // The procedure always gets its own object file, in either mode.
      getGenerator().startFileWriting(schemaName, "procedures", name, BaseGeneration.GenerationType.OBJECT);
      getAudience().fireListeners(event);

      StringTemplate blindDump = getTemplateGroup().getInstanceOf("blindDump");
      blindDump.setAttribute("text", st);
      outputString = blindDump.toString();
      getGenerator().processFileWriting(outputString, BaseGeneration.GenerationType.OBJECT);
      blindDump.reset();
      // A lone "/" after the body makes SQL*Plus run the CREATE PROCEDURE.
      blindDump.setAttribute("text", "/\n");
      outputString = blindDump.toString();
      getGenerator().processFileWriting(outputString, BaseGeneration.GenerationType.OBJECT);
      blindDump.reset();
          
      blindDump.reset();
      String sqlInObjectTypesFile = getGenerator().generateGrantAllRoleToObjects(name, schemaName);
      getGenerator().processFileWriting(sqlInObjectTypesFile, BaseGeneration.GenerationType.OBJECT);              
      getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECT);      
      
      event.setEventId(2);
      getAudience().fireListeners(event);
      // Its line in the procedures type file is written in both modes.
      String sqlInObjectTypesFile1 = getGenerator().generateObjectsInObjectTypes(schemaName, "procedures", name);
      getGenerator().processFileWriting(sqlInObjectTypesFile1,  BaseGeneration.GenerationType.OBJECTTYPE);
      // Only the non-nested call registers the type in the schema master and ends the type file.
      // The nested caller does this itself.
      if (!nested){
      getGenerator().generateObjectTypesInSchemaMaster(schemaName, "procedures");

          getGenerator().processFileWriting(getGenerator().generateEndPromptInObjectTypes(schemaName, "procedures"),
                  BaseGeneration.GenerationType.OBJECTTYPE);

      getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECTTYPE, okToWrite);
      }
      wroteARecord=true;
  }
    }
    return wroteARecord;  
}
  /**
   * Writes the emulation package for a schema, or, failing that, the emulation synonym, into the
   * "Emulation" schema files. Persistence, lookup and I/O failures are logged and rethrown as
   * GenerateException.
   */
  protected void generateEmulationPackage(MdSchema tableSchema) throws PersistenceException, GenerateException
  {

      Boolean wroteARecord=false;
      try
      {
          String schemaName = "Emulation";
           getGenerator().generateConnectionInSchemaMaster(schemaName);
          
          MdPackage packageh = getPersistenceUtility().getEmulationPackageForSchema(tableSchema.getKey());
          MdSynonym synonym = null;
          boolean okToWrite = false;
          // With the entire-package option the package is written only while the counter is 0,
          // i.e. once per run. Without it, each schema that has a package gets it written.
          if (packageh!=null&&(m_counterForEmulationPkg==0||!TranslationContext.getGenerateEntireEmulationPkg())){
              getGenerator().startFileWriting(schemaName, "packages", null, BaseGeneration.GenerationType.OBJECTTYPE);
              getGenerator().processFileWriting(getGenerator().generateStartPromptInObjectTypes(schemaName, "packages"), BaseGeneration.GenerationType.OBJECTTYPE);
              
            
              getGenerator().startFileWriting(schemaName, "packages", packageh.getName(), BaseGeneration.GenerationType.OBJECT);
              // Incremented as soon as the package is written, so later schemas take the synonym
              // branch.
              ++m_counterForEmulationPkg;
              GenerateEvent event = new GenerateEvent(1, MigrationAddinArb.getString("MD_PACKAGE"), "");
              getAudience().fireListeners(event);
              
              StringTemplate st = getTemplateGroup().getInstanceOf("blindDump");
              // The header and body are written as separate blocks, each followed by a "/" line so
              // both CREATE statements run.
              st.setAttribute("text", ConvertUtils.getClobAsString(packageh.getPackageHeader()));
              
              getGenerator().processFileWriting(st.toString(), BaseGeneration.GenerationType.OBJECT);
              
              st.reset();
              st.setAttribute("text", "/\n");
              getGenerator().processFileWriting(st.toString(), BaseGeneration.GenerationType.OBJECT);
              st.reset();
              st.setAttribute("text", ConvertUtils.getClobAsString(packageh.getNativeSql()));
              getGenerator().processFileWriting(st.toString(), BaseGeneration.GenerationType.OBJECT);
              st.reset();
              
              st.setAttribute("text", "/\n");
              getGenerator().processFileWriting(st.toString(), BaseGeneration.GenerationType.OBJECT);

              event.setEventId(2);
              getAudience().fireListeners(event);             
              okToWrite = true;
              
              if(TranslationContext.getGenerateEntireEmulationPkg())
              {
                  StringTemplate utilpkgst = getTemplateGroup().getInstanceOf("blindDump");
                  utilpkgst.setAttribute("text", "create or replace synonym " +
                    packageh.getComments() + " for  Emulation."+packageh.getComments().trim()+";\n/");
                  utilpkgst.reset();
                  String grantString = "grant execute on " + packageh.getComments() + " to public;\n/ \n";
              }
              // Grants go to all roles for the table schema, and execute rights on the package go
              // to all schemas.
              getGenerator().processFileWriting(getGenerator().generateGrantAllRoleToObjects(packageh.getName(), tableSchema.getName()), BaseGeneration.GenerationType.OBJECT);                
              getGenerator().processFileWriting(getGenerator().generateGrantExecuteOnUtilsPkgToAllSchemas(packageh.getName()), BaseGeneration.GenerationType.OBJECT);                
              getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECT);
              
              String sqlInObjectTypesFile = getGenerator().generateObjectsInObjectTypes(schemaName, "packages", packageh.getName());
              getGenerator().processFileWriting(sqlInObjectTypesFile, BaseGeneration.GenerationType.OBJECTTYPE);
              getGenerator().processFileWriting(getGenerator().generateEndPromptInObjectTypes(schemaName, "packages"), BaseGeneration.GenerationType.OBJECTTYPE);
              getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECTTYPE, okToWrite);
              if(okToWrite)
                  getGenerator().generateObjectTypesInSchemaMaster(schemaName, "packages");
              
          }
          else
          {
          // Reached when there is no package, or when the shared package was already written. The
          // synonym's text comes from its MIGRATIONEMULATION property.
          synonym =
              getPersistenceUtility().getEmulationSynonymForSchema(tableSchema.getKey());
          if(synonym != null)
          {
              getGenerator().startFileWriting(schemaName, "synonyms", null, BaseGeneration.GenerationType.OBJECTTYPE);
              getGenerator().processFileWriting(getGenerator().generateStartPromptInObjectTypes(schemaName, "synonyms"), BaseGeneration.GenerationType.OBJECTTYPE);
              
            
              getGenerator().startFileWriting(schemaName, "synonyms", synonym.getName(), BaseGeneration.GenerationType.OBJECT);
              GenerateEvent event = new GenerateEvent(1, MigrationAddinArb.getString("MD_SYNONYM"), synonym.getName());
              
              StringTemplate st = getTemplateGroup().getInstanceOf("blindDump");
              st.setAttribute("text", synonym.getProperty("MIGRATIONEMULATION"));
              getGenerator().processFileWriting(st.toString(), BaseGeneration.GenerationType.OBJECT);
              
              st.reset();
              wroteARecord=true;
              getGenerator().processFileWriting(getGenerator().generateGrantAllRoleToObjects(synonym.getName(), tableSchema.getName()), BaseGeneration.GenerationType.OBJECT);                
              getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECT);
              
              String sqlInObjectTypesFile = getGenerator().generateObjectsInObjectTypes(schemaName, "synonyms", synonym.getName());
              getGenerator().processFileWriting(sqlInObjectTypesFile,  BaseGeneration.GenerationType.OBJECTTYPE);
              getGenerator().processFileWriting(getGenerator().generateEndPromptInObjectTypes(schemaName, "synonyms"), BaseGeneration.GenerationType.OBJECTTYPE);
              getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECTTYPE, wroteARecord);
          }
          // The schema master gets the synonyms type only when a synonym was written.
          if(wroteARecord)
          getGenerator().generateObjectTypesInSchemaMaster(schemaName, "synonyms");
          }

      }
      catch (PersistenceException e)
      {
      	MigrationLogUtil.logThrowable(e.getLocalizedMessage(), Messages.getString("GenerateWorker.162"), e);
          throw new GenerateException(e);
      } catch(NoSuchObjectException nse)
      {
      	MigrationLogUtil.logThrowable(nse.getLocalizedMessage(), Messages.getString("GenerateWorker.163"), nse);
          throw new GenerateException(nse);
      } catch(IOException ioe)
      {
      	MigrationLogUtil.logThrowable(ioe.getLocalizedMessage(), Messages.getString("GenerateWorker.164"), ioe);
          throw new GenerateException(ioe);
      }
  }
  /**
   * Writes each filtered sequence of the schema into its own object file, as a drop followed by a
   * create. It records the type and drop entries only if at least one sequence was written.
   */
  protected void generateSequences(MdSchema schema) throws GenerateException
  {
    CloseableIterator itr = null;
    
    boolean okToWrite = getGenerator().startFileWriting(schema.getName(), "sequences", null, BaseGeneration.GenerationType.OBJECTTYPE);
    if(!okToWrite)
      getGenerator().processFileWriting(getGenerator().generateStartPromptInObjectTypes(schema.getName(), "sequences"), BaseGeneration.GenerationType.OBJECTTYPE);
    
    try
    {
      itr = m_persistenceUtility.getSequencesForSchemaId(schema.getKey(), m_filters);
      
      while(itr.hasNext())
      {
        if(shouldCancel())
        {
          // Close the current iterator and break
          itr.close();
          return;
        }
        
        MdSequence sequence = (MdSequence)itr.next();
        String tempName = sequence.getName();
        getGenerator().startFileWriting(schema.getName(), "sequences", tempName, BaseGeneration.GenerationType.OBJECT);
        
        GenerateEvent event =
          new GenerateEvent(1, 
                            MigrationAddinArb.getString("MD_SEQUENCE"),
                            sequence.getName());
        getAudience().fireListeners(event);
        
        StringTemplate st = null;
        String outputString = null;
        
        // DropSequence is rendered first. As the removal of the first "-- " shows, it can come out
        // commented.
        st = getTemplateGroup().getInstanceOf("DropSequence");
        st.setAttribute("mdsequence", sequence);
        
        outputString = st.toString();
        
        if(_genDropStmts)
        {
          // e.g. "-- DROP SEQUENCE S1;" becomes "DROP SEQUENCE S1;". Only the first "-- " is
          // removed.
          outputString = outputString.replaceFirst("-- ", "");
        }
        getGenerator().processFileWriting(outputString, BaseGeneration.GenerationType.OBJECT);
        getGenerator().processFileWriting("\n", BaseGeneration.GenerationType.OBJECT);
        
        st = getTemplateGroup().getInstanceOf("CreateSequence");
        st.setAttribute("mdsequence", sequence);
        st.setAttribute("genoptions", MigrationAddin.getMigrationConfig());
        
        outputString = st.toString();
        
        getGenerator().processFileWriting(outputString, BaseGeneration.GenerationType.OBJECT);
                
        event.setEventId(2);
        getAudience().fireListeners(event);
        st.reset();
        getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECT);
        okToWrite = true;
        String sqlInObjectTypesFile =  getGenerator().generateObjectsInObjectTypes(schema.getName(), "sequences", sequence.getName());
        getGenerator().processFileWriting(sqlInObjectTypesFile,  BaseGeneration.GenerationType.OBJECTTYPE);
        // Added to the schema's drop-objects list after the sequence's type-file line.
        getGenerator().generateDropObjectsInSchema(schema.getName(), "sequence", sequence.getName());
      }
      // Reached only without cancel. A cancel returns earlier with the type file left open.
      getGenerator().processFileWriting(getGenerator().generateEndPromptInObjectTypes(schema.getName(), "sequences"), BaseGeneration.GenerationType.OBJECTTYPE);
      getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECTTYPE, okToWrite);
      if(okToWrite)
        getGenerator().generateObjectTypesInSchemaMaster(schema.getName(), "sequences");
    }
    catch(PersistenceException pe)
    {
      throw new GenerateException(pe);
    }
    finally
    {
      if(itr != null)
        itr.close();
    }
  }
  
  /**
   * Walks the schema's filtered groups and handles those flagged "R", firing listener events for
   * each. Any persistence failure becomes a GenerateException, and the iterator is closed in
   * finally.
   */
  protected void generateRoles(MdSchema schema) throws GenerateException
  {
    CloseableIterator itr = null;
    
    try
    {
      itr = m_persistenceUtility.getGroupsForSchemaId(schema.getKey(), m_filters);
      
      while(itr.hasNext())
      {
        if(shouldCancel())
        {
          // Close the current iterator and break
          itr.close();
          return;
        }
        
        MdGroup group = (MdGroup)itr.next();
        
        if(group.getGroupFlag() != null && group.getGroupFlag().equals("R"))
        {
          GenerateEvent event =
            new GenerateEvent(1, 
                              MigrationAddinArb.getString("MD_GROUP"),
                              group.getGroupName());
          getAudience().fireListeners(event);
          
          StringTemplate st = null;
          
          st = getTemplateGroup().getInstanceOf("CreateGroup");
          st.setAttribute("mdgroup", group);
          st.setAttribute("genoptions", MigrationAddin.getMigrationConfig());
                    
          event.setEventId(2);
          getAudience().fireListeners(event);       
          st.reset();
        }
      }
    }
    catch(PersistenceException pe)
    {
      throw new GenerateException(pe);
    }
    finally
    {
      if(itr != null)
        itr.close();
    }
  }
  
  /**
   * For each role ("R") group of the schema, handles the schemas that are members of it, then the
   * groups granted into it. The schema master lists "roles" only when a role-to-role grant was
   * handled.
   */
  protected void generateRoleMembers(MdSchema schema) throws GenerateException
  {
    CloseableIterator itr = null;
    CloseableIterator itr2 = null;
    CloseableIterator itr3 = null;
    boolean wroteARecord = false;
    
    try
    {
      itr = m_persistenceUtility.getGroupsForSchemaId(schema.getKey(), m_filters);
      
      while(itr.hasNext())
      {
        if(shouldCancel())
        {
          // Close the current iterator and break
          itr.close();
          return;
        }
        
        MdGroup group = (MdGroup)itr.next();
        
        if(group.getGroupFlag() != null && group.getGroupFlag().equals("R"))
        {
          // We need to generate schemas into which this role is granted.
          
          itr2 = new SchemasFromGroupIterator(getPersistenceManager(), group.getKey(), m_filters);
          // Iterates member schemas of the role. The iterator is closed right after, and again in
          // finally if still set.
          while(itr2.hasNext())
          {
            MdSchema fromSchema = (MdSchema)itr2.next();
            GenerateEvent event =
              new GenerateEvent(1, 
                                MigrationAddinArb.getString("MD_GROUP_MEMBERS"),
                                fromSchema.getName());
            getAudience().fireListeners(event);
            
            StringTemplate st = null;
            
            st = getTemplateGroup().getInstanceOf("GrantRole");
            st.setAttribute("mdgroup", group);
            st.setAttribute("mdschema", fromSchema);
            
            event.setEventId(2);
            getAudience().fireListeners(event);           
            st.reset();
          }
          
          if(itr2 != null)
            itr2.close();
          
          // Now generate granted roles into this one
          
          itr3 = new GroupsFromGroupIterator(getPersistenceManager(), group.getKey(), m_filters);
          // Iterates groups related to the role. Only this loop sets wroteARecord.
          while(itr3.hasNext())
          {
            MdGroup gotGroup = (MdGroup)itr3.next();
            GenerateEvent event =
              new GenerateEvent(1, 
                                MigrationAddinArb.getString("MD_GROUP_MEMBERS"),
                                gotGroup.getGroupName());
            getAudience().fireListeners(event);
            
            StringTemplate st = null;
            
            st = getTemplateGroup().getInstanceOf("GrantRoleToRole");
            st.setAttribute("mdgroup", group);
            st.setAttribute("mdgroupto", gotGroup);
            
            wroteARecord = true;
            
            event.setEventId(2);
            getAudience().fireListeners(event);           
            st.reset();
          }
          
          if(itr3 != null)
            itr3.close();        
        }
      }
    }
    catch(PersistenceException pe)
    {
      throw new GenerateException(pe);
    }
    finally
    {
      if(itr != null)
        itr.close();
      if(itr2 != null)
        itr2.close();
      if(itr3 != null)
        itr3.close();
    }
    if(wroteARecord)
    getGenerator().generateObjectTypesInSchemaMaster(schema.getName(), "roles");
  }
  
  /**
   * Writes untranslated triggers for the schema. okToWrite is set once any trigger is written.
   */
  protected void generateTriggers(MdSchema schema) throws GenerateException
  {
    // Untranslated triggers for the schema, filtered by m_filters.
    UntranslatedTriggersIterator itr = null;
      
    boolean okToWrite = getGenerator().startFileWriting(schema.getName(), "triggers", null, BaseGeneration.GenerationType.OBJECTTYPE);
    if(!okToWrite)
      getGenerator().processFileWriting(getGenerator().generateStartPromptInObjectTypes(schema.getName(), "triggers"), BaseGeneration.GenerationType.OBJECTTYPE);
    
    try
    {
      itr = new UntranslatedTriggersIterator(getPersistenceManager(), schema.getKey(),m_filters);
      
      while(itr.hasNext())
      {
        if(shouldCancel())
        {
          // Close the current iterator and break
          itr.close();
          return;
        }
        
        // A trigger counts as written when generateIndividualTrigger returns true, which includes
        // untranslated ones kept because failed objects are generated.
        if(generateIndividualTrigger(itr.next(), schema))
          okToWrite = true;
      }
    }
    catch(PersistenceException pe)
    {
      throw new GenerateException(pe);
    }
    catch(IOException ioe)
    {
      throw new GenerateException(ioe);
    }
    finally
    {
      if(itr != null)
        itr.close();
    }
    // Skipped on cancel, which returns from inside the try.
    getGenerator().processFileWriting(getGenerator().generateEndPromptInObjectTypes(schema.getName(), "triggers"), BaseGeneration.GenerationType.OBJECTTYPE);
    getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECTTYPE, okToWrite);
    if(okToWrite)
      getGenerator().generateObjectTypesInSchemaMaster(schema.getName(), "triggers");
  }
  
  /**
   * Writes one trigger's native SQL and "/" into its own object file, after the trigger and its
   * table or view pass the enabled check. It returns false when disabled, or when not converted
   * and failed objects are not generated.
   */
  protected boolean generateIndividualTrigger(MdTrigger trigger, MdSchema schemaParent) throws IOException, GenerateException
  {
    StringTemplate blindDump = null;
    String nativeSql = null;

    try
    {
      if(m_persistenceUtility.isDBObjectEnabled(trigger.getKey().getId()) &&
        m_persistenceUtility.isDBObjectEnabled(trigger.getTableOrViewId().getId()))
        ;
      else
        return false;
    }
    catch (Exception e1) {
        throw new GenerateException(e1);
    }
    
    String tempName = trigger.getTriggerName();
    getGenerator().startFileWriting(schemaParent.getName(), "triggers", tempName, BaseGeneration.GenerationType.OBJECT);
  
    // The drop entry is registered before the language check, so even a skipped untranslated
    // trigger appears in the drop list.
    getGenerator().generateDropObjectsInSchema(schemaParent.getName(), "TRIGGER", trigger.getTriggerName());
    
    // Any language other than OracleSQL is not written. The object file opened above is ended
    // empty, and true is returned only when failed objects are generated.
    if(!trigger.getLanguage().equals("OracleSQL"))
    {
      getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECT);
      if(!MigrationAddin.getMigrationConfig().getGenerateFailedObjects())
      {
      s_log.log(Level.WARNING, "Generate.TRIGGERNOTCONVERTED", new Object[] { trigger.getTriggerName(),
                                                                              trigger.getLanguage(),
                                                                              new ClickableLogInfo(trigger, "Generate") });
        return false;
      }
      return true;
    }
    GenerateEvent event = 
      new GenerateEvent(1, 
                        MigrationAddinArb.getString("MD_TRIGGERS"),
                        trigger.getTriggerName());
    getAudience().fireListeners(event);

    blindDump = getTemplateGroup().getInstanceOf("blindDump");
    nativeSql = ConvertUtils.getClobAsString(trigger.getNativeSql());
    blindDump.setAttribute("text", nativeSql);
    String outputString = blindDump.toString();

    getGenerator().processFileWriting(outputString, BaseGeneration.GenerationType.OBJECT);
    blindDump.reset();
    // A "/" line terminates the trigger body so SQL*Plus runs it.
    blindDump.setAttribute("text", "/\n");
    outputString = blindDump.toString();
    getGenerator().processFileWriting(outputString, BaseGeneration.GenerationType.OBJECT);
    blindDump.reset();
    
    
    event.setEventId(2);
    getAudience().fireListeners(event);
    
    
    getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECT);
    String sqlInObjectTypesFile = getGenerator().generateObjectsInObjectTypes(schemaParent.getName(),"triggers", trigger.getTriggerName());
    getGenerator().processFileWriting(sqlInObjectTypesFile, BaseGeneration.GenerationType.OBJECTTYPE);
    return true;
  }
  
  /**
   * Writes every untranslated view of the schema. The type file is finished only when the loop
   * ends without cancel.
   */
  protected void generateViews(MdSchema schema) throws PersistenceException,GenerateException
  {
    UntranslatedViewsIterator itr = null;
    boolean wroteARecord = false;
      
    boolean okToWrite = getGenerator().startFileWriting(schema.getName(), "views", null, BaseGeneration.GenerationType.OBJECTTYPE);
    if(!okToWrite)
      getGenerator().processFileWriting(getGenerator().generateStartPromptInObjectTypes(schema.getName(), "views"), BaseGeneration.GenerationType.OBJECTTYPE);
    
    try
    {
      // The filter list is not passed here, unlike the other iterators, so all untranslated views
      // of the schema are considered.
      itr = new UntranslatedViewsIterator(getPersistenceManager(), schema.getKey(),null);
      
      while(itr.hasNext())
      {
        if(shouldCancel())
        {
          // Close the current iterator and break
          itr.close();
          return;
        }
        
        MdView nextView = itr.next();
        
        try
        {
          // wroteARecord holds only the latest view's result. okToWrite accumulates it.
          wroteARecord = generateIndividualView(nextView, schema);
          if(wroteARecord)
            okToWrite=true;          
        }
        catch(IOException ioe)
        {
          // I/O and lookup failures for a single view stop the whole method.
          throw new GenerateException(ioe);
        }
        catch(NoSuchObjectException nse)
        {
          throw new GenerateException(nse);
        }
      }
    }
    finally
    {
      if(itr != null)
        itr.close();
    }
    getGenerator().processFileWriting(getGenerator().generateEndPromptInObjectTypes(schema.getName(), "views"), BaseGeneration.GenerationType.OBJECTTYPE);
    getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECTTYPE, okToWrite);
    if(okToWrite)
      getGenerator().generateObjectTypesInSchemaMaster(schema.getName(), "views");
  }
  
  /**
   * Writes one view's native SQL into its own object file, ending it with ";", followed by the
   * all-roles grant. It returns false when the view is disabled, or when not converted and failed
   * objects are not generated.
   */
  protected boolean generateIndividualView(MdView view, MdSchema parentSchema) throws IOException, PersistenceException, NoSuchObjectException 
  {    
    // A non-OracleSQL view continues to generation when the failed-objects preference is on.
    if(!view.getLanguage().equals("OracleSQL"))
    {
      if(!MigrationAddin.getMigrationConfig().getGenerateFailedObjects())
      {
      s_log.log(Level.WARNING, "Generate.VIEWNOTCONVERTED", new Object[] { view.getViewName(),
                                                                           view.getLanguage(),
                                                                           new ClickableLogInfo(view, Messages.getString("GenerateWorker.184")) });
        return false;
      }
    }
    
    if(!m_persistenceUtility.isDBObjectEnabled(view.getKey().getId()))
      return false;
    
    getGenerator().startFileWriting(parentSchema.getName(), 
                                    "views", view.getViewName(), BaseGeneration.GenerationType.OBJECT);
    
      getGenerator().generateDropObjectsInSchema(parentSchema.getName(), "VIEW", view.getViewName());
      
      int fileType = MigrationAddin.getMigrationConfig().getFileOutputOption();
      String dir = getOutputDir();
      
      // Non-null, non-materialized view text adds "SCHEMA.VIEW" to the recompile list, which
      // generateRecompileViews reads later.
      String clobViewText = ConvertUtils.getClobAsString(view.getNativeSql());

      // Remember non-materialized views so they can be recompiled later
      if(clobViewText != null && clobViewText.indexOf("MATERIALIZED VIEW") == -1)
      {
        List list = getListForRecompile();
        list.add(parentSchema.getName() + "." + view.getViewName());
      }
      GenerateEvent event = 
        new GenerateEvent(1, 
                          MigrationAddinArb.getString("MD_VIEWS"),
                          view.getViewName());
      getAudience().fireListeners(event);

      StringTemplate blindDump = getTemplateGroup().getInstanceOf("blindDump");
      blindDump.setAttribute("text", clobViewText);
    String stText =blindDump.toString();
    // A missing terminator is added after trimming, e.g. "select * from t\n" becomes "select *
    // from t;".
    if (stText!=null){
        stText =stText.trim();
        if(!stText.endsWith(";"))
                stText+=";";
    }
      getGenerator().processFileWriting(stText, BaseGeneration.GenerationType.OBJECT);
      blindDump.reset();


      blindDump.setAttribute("text", "\n");
      stText =blindDump.toString();
      getGenerator().processFileWriting(stText, BaseGeneration.GenerationType.OBJECT);

      event.setEventId(2);
      getAudience().fireListeners(event);


      String sqlInObjectTypesFile = getGenerator().generateGrantAllRoleToObjects(view.getViewName(), parentSchema.getName());
      getGenerator().processFileWriting(sqlInObjectTypesFile, BaseGeneration.GenerationType.OBJECT);              


     getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECT);
     String sqlInObjectTypesFile1 = getGenerator().generateObjectsInObjectTypes(parentSchema.getName(),"views", view.getViewName());
     getGenerator().processFileWriting(sqlInObjectTypesFile1, BaseGeneration.GenerationType.OBJECTTYPE);
  
      return true;
  }

  /**
   * Lazily creates the shared recompile list. Entries are "schema.view" strings added by
   * generateIndividualView.
   */
  private List<String> getListForRecompile()
  {
    if(m_viewsListForRecompile == null)
      m_viewsListForRecompile = new ArrayList<String>();
    
    return m_viewsListForRecompile;
  }
  
  /**
   * Writes the helper CLOBTOBLOB procedure in nested mode, then each untranslated procedure, into
   * the schema's procedures type file.
   */
  protected void generateUntranslatedStoredProcedures(MdSchema schema) throws PersistenceException,GenerateException
  {
    UntranslatedStoredProgramsIterator itr = null;
      String schemaName =schema.getName();
    boolean okToWrite = getGenerator().startFileWriting(schema.getName(), "procedures", null, BaseGeneration.GenerationType.OBJECTTYPE);
    if(!okToWrite)
      getGenerator().processFileWriting(getGenerator().generateStartPromptInObjectTypes(schema.getName(), "procedures"), BaseGeneration.GenerationType.OBJECTTYPE );

    try
    {
        // The helper counts as a written record, so the type file is kept even with no other
        // procedure.
        if (generateClobToBlob(schema,true))
              okToWrite=true;
    
        itr = new UntranslatedStoredProgramsIterator(getPersistenceManager(), schema.getKey(), m_filters);
        
        while(itr.hasNext())
        {
          if(shouldCancel())
          {
            // Close the current iterator and break
            itr.close();
            return;
          }
        
        try
        {
          MdStoredProgram program = itr.next();
          // A program is kept when either its object type or its program type is "PROCEDURE".
          if(!program.getObjectType().equals("PROCEDURE") && !program.getProgramtype().equals("PROCEDURE"))
            continue;
          
          if(generateIndividualStoredProcedure(program))
            okToWrite = true;
        }
        catch(IOException ioe)
        {
           throw new GenerateException(ioe);
        }
      }
    }
    finally
    {
      if(itr != null)
        itr.close();
    }

    getGenerator().processFileWriting(getGenerator().generateEndPromptInObjectTypes(schema.getName(), "procedures"), BaseGeneration.GenerationType.OBJECTTYPE);
    getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECTTYPE, okToWrite);
    if(okToWrite)
      getGenerator().generateObjectTypesInSchemaMaster(schema.getName(), "procedures");
  

  }
  
  /**
   * Same flow as the procedure writer, for programs typed "FUNCTION", with no helper procedure.
   */
  protected void generateUntranslatedStoredFunctions(MdSchema schema) throws PersistenceException,GenerateException
  {
    UntranslatedStoredProgramsIterator itr = null;
      String schemaName = schema.getName();
      boolean okToWrite = getGenerator().startFileWriting(schema.getName(), "functions", null, BaseGeneration.GenerationType.OBJECTTYPE);
    if(!okToWrite)
      getGenerator().processFileWriting(getGenerator().generateStartPromptInObjectTypes(schema.getName(), "functions"), BaseGeneration.GenerationType.OBJECTTYPE);
    
    try
    {
      itr = new UntranslatedStoredProgramsIterator(getPersistenceManager(), schema.getKey(), m_filters);
      
      while(itr.hasNext())
      {
        if(shouldCancel())
        {
          // Close the current iterator and break
          itr.close();
          return;
        }
        
        try
        {
          MdStoredProgram program = itr.next();
          // A program is kept when either its object type or its program type is "FUNCTION".
          if(!program.getObjectType().equals("FUNCTION")&& !program.getProgramtype().equals("FUNCTION"))
            continue;
          if(generateIndividualStoredFunction(program))
            okToWrite = true;
          
        }
        catch(IOException ioe)
        {
          throw new GenerateException(ioe);
        }
      }
    }
    finally
    {
      if(itr != null)
        itr.close();
    }
    
    getGenerator().processFileWriting(getGenerator().generateEndPromptInObjectTypes(schema.getName(), "functions" ), BaseGeneration.GenerationType.OBJECTTYPE);
    getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECTTYPE, okToWrite);
    if(okToWrite)
      getGenerator().generateObjectTypesInSchemaMaster(schema.getName(), "functions" );
    
  }
  
  /**
   * Writes one procedure's native SQL, a "/" line and the all-roles grant into its own object
   * file. It returns false when skipped; a failed enabled check is rethrown as IOException.
   */
  protected boolean generateIndividualStoredProcedure(MdStoredProgram program) throws IOException
  {
    if(!program.getLanguage().equals("OracleSQL"))
    {
      if(!MigrationAddin.getMigrationConfig().getGenerateFailedObjects())
      {
        s_log.log(Level.WARNING, "Generate.PROCNOTCONVERTED", new Object[] { program.getName(),
                                                                             program.getLanguage(),
                                                                             new ClickableLogInfo(program, Messages.getString("GenerateWorker.190")) });
        return false;
      }
    }
    
    try
    {
      if(m_persistenceUtility.isDBObjectEnabled(program.getKey().getId()))
        ;
      else
        return false;
    }
    catch (Exception e1) {
        throw new IOException(e1);
    }
    
      // The schema name comes from a repository lookup on the program's schema id. On failure it
      // is null.
      String schemaName = getSchemaNameFromDBObjectId(program.getSchemaId());
      getGenerator().startFileWriting(schemaName, "procedures", program.getName(), BaseGeneration.GenerationType.OBJECT);
             
      getGenerator().generateDropObjectsInSchema(schemaName, "PROCEDURE", program.getName());
      
    GenerateEvent event = 
      new GenerateEvent(1, 
                        MigrationAddinArb.getString("MD_STORED_PROGRAMS"),
                        program.getName());
    
    getAudience().fireListeners(event);    
    StringTemplate blindDump = getTemplateGroup().getInstanceOf("blindDump");
    blindDump.setAttribute("text", ConvertUtils.getClobAsString(program.getNativeSql()));    
    getGenerator().processFileWriting(blindDump.toString(), BaseGeneration.GenerationType.OBJECT );
    blindDump.reset();
    // The terminator is written without a newline, unlike the "/\n" used for triggers and
    // packages.
    blindDump.setAttribute("text", "/");
    getGenerator().processFileWriting(blindDump.toString(), BaseGeneration.GenerationType.OBJECT );
      
    event.setEventId(2);
    getAudience().fireListeners(event);
    
    String sqlInObjectTypesFile =     getGenerator().generateGrantAllRoleToObjects(program.getName(), schemaName);
    getGenerator().processFileWriting(sqlInObjectTypesFile, BaseGeneration.GenerationType.OBJECT );              
    getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECT);        
    String sqlInObjectTypesFile1 = getGenerator().generateObjectsInObjectTypes(schemaName,"procedures", program.getName());
    getGenerator().processFileWriting(sqlInObjectTypesFile1, BaseGeneration.GenerationType.OBJECTTYPE);
 
    return true;
  }
  
  /**
   * Same steps as generateIndividualStoredProcedure, but into the "functions" files and drop list.
   */
  protected boolean generateIndividualStoredFunction(MdStoredProgram program) throws IOException
  {
    if(!program.getLanguage().equals("OracleSQL"))
    {
      if(!MigrationAddin.getMigrationConfig().getGenerateFailedObjects())
      {
        s_log.log(Level.WARNING, "Generate.PROCNOTCONVERTED", new Object[] { program.getName(),
                                                                             program.getLanguage(),
                                                                             new ClickableLogInfo(program, Messages.getString("GenerateWorker.190")) });
        return false;
      }    }
    
    try
    {
      if(m_persistenceUtility.isDBObjectEnabled(program.getKey().getId()))
        ;
      else
        return false;
    }
    catch (Exception e1) {
        throw new IOException(e1);
    }
    
    String schemaName = getSchemaNameFromDBObjectId(program.getSchemaId());
    getGenerator().startFileWriting(schemaName, "functions", program.getName(), BaseGeneration.GenerationType.OBJECT);
    
      getGenerator().generateDropObjectsInSchema(schemaName, "FUNCTION", program.getName());

      
      GenerateEvent event = 
        new GenerateEvent(1, 
                          MigrationAddinArb.getString("MD_STORED_PROGRAMS"),
                          program.getName());
      
      getAudience().fireListeners(event);
      
      StringTemplate blindDump = getTemplateGroup().getInstanceOf("blindDump");
      blindDump.setAttribute("text", ConvertUtils.getClobAsString(program.getNativeSql()));

      getGenerator().processFileWriting(blindDump.toString(), BaseGeneration.GenerationType.OBJECT );
      blindDump.reset();
      blindDump.setAttribute("text", "/");
      getGenerator().processFileWriting(blindDump.toString(), BaseGeneration.GenerationType.OBJECT );      
      
      event.setEventId(2);
      getAudience().fireListeners(event);
      String sqlInObjectTypesFile =   getGenerator().generateGrantAllRoleToObjects(program.getName(), schemaName);
      getGenerator().processFileWriting(sqlInObjectTypesFile, BaseGeneration.GenerationType.OBJECT );              
      getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECT);
      String sqlInObjectTypesFile1 = getGenerator().generateObjectsInObjectTypes(schemaName, "functions" , program.getName());
      getGenerator().processFileWriting(sqlInObjectTypesFile1, BaseGeneration.GenerationType.OBJECTTYPE);
    
    return true;
  }

  
  
  /**
   * Writes the UDT table first, then each enabled table of the schema, each in its own object
   * file. The "tables" type file and master entry are finished only if at least one table was
   * written.
   */
  protected void generateAllTables(MdSchema schema) throws PersistenceException,GenerateException
  {
    CloseableIterator itr = m_persistenceUtility.getTablesForSchemaId(schema.getKey(), m_filters);
    
    // Generate all tables
      boolean okToWrite = getGenerator().startFileWriting(schema.getName(), "tables", null, BaseGeneration.GenerationType.OBJECTTYPE);
      if(!okToWrite)
          getGenerator().processFileWriting(getGenerator().generateStartPromptInObjectTypes(schema.getName(),
                                                                                            "tables"),
                                            BaseGeneration.GenerationType.OBJECTTYPE);
      try{
          // Any failure while building the UDT table is only logged at WARNING, so table
          // generation continues.
          generateUDTTable(schema);
      }catch(Exception e){
          s_log.log(Level.WARNING, "UDT Not generated Correctly");
      }
      try
      {
          while (itr.hasNext())
          {
              if (shouldCancel()) {
                  // Close the current iterator and break
                  itr.close();
                  return;
              }
              MdTable table = (MdTable)itr.next();
              if(m_persistenceUtility.isDBObjectEnabled(table.getKey().getId()))
                  ;
              else
                  continue;
              GenerateEvent event =
                  new GenerateEvent(1, MigrationAddinArb.getString("MD_TABLES"),
                                    table.getTableName());
              fireEventListeners(event);
              // Writes the drop, the create (plain or index-organized), comments, defaults and
              // constraints for one table.
              this.generateIndividualTable(schema, table);
              event.setEventId(2);
              // Set after each table that passes the enabled check, even if its create text was
              // written only partly.
              okToWrite = true;
              fireEventListeners(event);
              String sqlInObjectTypesFile = getGenerator().generateObjectsInObjectTypes(schema.getName(),
                                                                                        "tables",
                                                                                        table.getTableName());
                  getGenerator().processFileWriting(sqlInObjectTypesFile, BaseGeneration.GenerationType.OBJECTTYPE);
          }
          getGenerator().processFileWriting(getGenerator().generateEndPromptInObjectTypes(schema.getName(),
                                                                                          "tables"),
                                            BaseGeneration.GenerationType.OBJECTTYPE);
          getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECTTYPE, okToWrite);
          
      } catch (FileNotFoundException e) {
          throw new GenerateException(e);
      } catch (UnsupportedEncodingException e) {
          throw new GenerateException(e);
      } finally {
          if (itr != null) {
              itr.close();
          }
      }
      if (okToWrite)
          getGenerator().generateObjectTypesInSchemaMaster(schema.getName(),
                                                           "tables");
  
  }

  /**
   * Picks the writer from the file-output preference and sets its generation type to match. A
   * value matching none of the three cases sets no writer.
   */
  private void getBaseGenerationObject()
  {
    
    int fileOptMode = MigrationAddin.getMigrationConfig().getFileOutputOption();
    
    switch(fileOptMode)
    {
      case MigrationConfig.FILE_OUTPUT_SINGLE:
      {
        setGenerator(new SingleFileSqlGeneration(this));
        getGenerator().setGenerationType(BaseGeneration.GenerationType.SINGLE);
        break;
      }
      case MigrationConfig.FILE_OUTPUT_PER_OBJECTTYPE:
      {
        setGenerator(new FilesPerObjectTypeSqlGeneration(this));
        getGenerator().setGenerationType(BaseGeneration.GenerationType.OBJECTTYPE);
        break;
      }
      case MigrationConfig.FILE_OUTPUT_PER_OBJECT:
      {
        setGenerator(new FilesPerObjectSqlGeneration(this));
        getGenerator().setGenerationType(BaseGeneration.GenerationType.OBJECT);
        break;
        
      }
 
    }
   
  }
  /**
   * The unique constraint chosen as the index-organized key of the table currently being
   * generated.
   */
  private MdConstraint m_IOTTableConstraint = null;
  /**
   * The primary key chosen as the index-organized key of the current table.
   */
  private MdConstraint m_IOTPrimaryKey = null;

 
  /**
   * The three IOT key fields are exclusive. Setting one to non-null clears the other two, and null
   * only clears this field, so the setters do not recurse endlessly.
   */
  private void setIOTTableConstraint(MdConstraint con)
    {
    m_IOTTableConstraint = con;
    if(con != null)
      {
        setIOTIndex(null);
        setIOTPrimaryKey(null);
    }
  }

    /**
     * NONE disables index-organized tables, PRIMARY uses only a clustered primary key, and
     * CLUSTERED_NO_PRIMARY uses a clustered unique constraint or index when the table has no
     * primary key.
     */
    private enum IOTMode {
        NONE,CLUSTERED_NO_PRIMARY,PRIMARY;
    }
    
  /**
   * Null until getIOTMode first resolves it, then reused for every table.
   */
  private IOTMode cacheIOTMode = null;
  /**
   * To prevent querying of DB for every table check mode only once.
   *
   * @return value for IOT
   */
    private synchronized IOTMode getIOTMode() {
    // Preference value 0 gives NONE, 1 gives CLUSTERED_NO_PRIMARY and 2 gives PRIMARY. Any other
    // value leaves the cache null unless the plugin check below forces NONE.
    if (cacheIOTMode == null)
    {
        int mode = MigrationConfig.getInstance(Preferences.getPreferences()).getIOTOption();
        if (mode == 0) {
            cacheIOTMode = IOTMode.NONE;
        } else if (mode ==1) {
            cacheIOTMode = IOTMode.CLUSTERED_NO_PRIMARY;
        } else if (mode == 2) {
            cacheIOTMode = IOTMode.PRIMARY;
        }
        // If plugin does not support CLOB/BLOB (C2B) no IOT should be created by default.
        MigrationPlugin plugin = null;
        try {
            MdConnection conn = MdConnection.retrieveExistingInstance(this.getPersistenceManager(), this.m_connectionId);
            plugin = MigrationUtils.getPluginForConnection(conn);
        } catch (MigrationPluginException ex) {
            plugin = null;
        } catch (NoSuchObjectException ex) {
            plugin = null;
        } catch (PersistenceException e) {
          MigrationLogUtil.logThrowable(e.getLocalizedMessage(), Messages.getString("GenerateWorker.39"), e);
      }
        // A missing plugin, or one without CLOB-to-BLOB use, forces NONE whatever the preference
        // says.
        if (!(plugin == null || !plugin.usesClobToBlob())) {
            // plugin supports CLOB/BLOB conversion, keep the configured mode
        } else {
            cacheIOTMode = IOTMode.NONE;
        }
    }
    return cacheIOTMode;
  }

  private MdConstraint getIOTTableConstraint()
  {
    return m_IOTTableConstraint;
  }

  private MdConstraint getIOTPrimaryKey()
    {
    return m_IOTPrimaryKey;
  }
    
  private void setIOTPrimaryKey(MdConstraint constraint)
    {
    m_IOTPrimaryKey = constraint;
      if(constraint != null)
        {
        setIOTTableConstraint(null);
        setIOTIndex(null);
      }
  }
  
    /**
     * The unique index chosen as the index-organized key of the current table.
     */
    private MdIndexe m_IOTIndex = null;
  private String m_projectName;

    private void setIOTIndex(MdIndexe index)
    {
    m_IOTIndex = index;
      if(index != null)
        {
          setIOTTableConstraint(null);
          setIOTPrimaryKey(null);
          }
    }
  
    private MdIndexe getIOTIndex()
    {
      return m_IOTIndex;
  }

    /**
     * Reports whether the table has any constraint of type "PK" after filters.
     */
    boolean primaryKeyExists(MdTable table, ArrayList<MdColumn> columns) throws PersistenceException
    {
        boolean primaryKeyFound = false;
        CloseableIterator constraints =
            m_persistenceUtility.getConstraintsForTableId(table.getKey(), m_filters);
        try
        {
            while(constraints.hasNext())
            {
                MdConstraint constraint = (MdConstraint)constraints.next();
                if(constraint.getConstraintType() != null)
                {
                    if(constraint.getConstraintType().equals("PK"))
                    {
                        primaryKeyFound = true;
                        break;
                    }
                }
            }
        }
        finally
        {
            constraints.close();
        }

        return primaryKeyFound;
    }

    /**
     * Decides whether a table flagged IS_INDEX_ORGANIZED_TABLE = "Y" can stay index-organized,
     * using a rough row-size estimate and type limits. Unflagged tables always give false. It also
     * clears the chosen constraint and index.
     */
    private boolean indexOrganizedTableColumnCheck(MdTable table,
                                                   ArrayList<MdColumn> columns) throws PersistenceException
  {
      boolean valuesAlright = false;
      // A table marked as index organized stays one unless a column is too
      // large, is a LONG, or the estimated row size exceeds the limit.
      boolean setClobAndBlob = false;

      // 32k mode adds type-specific length checks that can reject a table.
      boolean is32k = MigrationAddin.getConfigurationData().get32kChars();
      setIOTTableConstraint(null);
      setIOTIndex(null);

      String isOrganized = table.getProperty("IS_INDEX_ORGANIZED_TABLE");

      if(isOrganized != null && isOrganized.equals("Y"))
        valuesAlright = true;
      else
        setClobAndBlob = true;

      // Go through all of the fields in the table and estimate the
      // length of the rows by using the limits of each column.

      if(valuesAlright == true)
      {
        int size = 0;

        for(MdColumn curcol: columns)
        {
          if(curcol.getColumnType().toLowerCase().startsWith("varchar2") ||
             curcol.getColumnType().toLowerCase().startsWith("char") ||
             curcol.getColumnType().toLowerCase().startsWith("nvarchar") ||
             curcol.getColumnType().toLowerCase().startsWith("nchar") )
          {
            // Character columns add one point per 100 of precision, so VARCHAR2(1000) adds 10,
            // plus the 10 every column adds.
            if(curcol.getPrecision() != null)
              size += (curcol.getPrecision().intValue() / 100);
            // In 32k mode a character column with a null precision is not checked against these
            // limits.
            if(is32k && curcol.getPrecision() != null && (curcol.getPrecision().intValue() > 4000 ||
                  (curcol.getColumnType().toLowerCase().startsWith("nchar") && curcol.getPrecision().intValue() > 1000) ||
                  (curcol.getColumnType().toLowerCase().startsWith("nvarchar") && curcol.getPrecision().intValue() > 2000) ||
                  (curcol.getColumnType().toLowerCase().startsWith("char")  && curcol.getPrecision().intValue() > 2000)) )
              {
                setClobAndBlob = true;
                break;
              }
          }
          // lob
          if(curcol.getColumnType().toLowerCase().equals("blob") ||
             curcol.getColumnType().toLowerCase().equals("clob")    )
          {
            // CLOB or BLOB columns add 40 points, plus the 10 every column adds.
            size += 40;
          }

          size += 10;
          // In 32k mode a RAW wider than 2000 rejects the table.
          if(is32k && (curcol.getColumnType().toLowerCase().startsWith("raw") && curcol.getPrecision().intValue() > 2000))
            {
              setClobAndBlob = true;
              break;
            }
          // Any type starting with "long" rejects the table.
          if(curcol.getColumnType().toLowerCase().startsWith("long"))
            {
              setClobAndBlob = true;
              break;
            }
        }

        // e.g. VARCHAR2(4000) = 50, CLOB = 50 and six NUMBER columns = 60 make 160, which is
        // accepted. Anything above 400 is rejected.
        if(size > 400)
          setClobAndBlob = true;
      }

    return !setClobAndBlob;
  }
  
    /**
     * Looks for a clustered UNIQUE constraint whose columns pass the IOT key check. It returns its
     * column names and records it as the IOT constraint, or returns an empty list when none
     * qualifies.
     */
    private ArrayList<String> indexOrganizedTableGetUniqueConstraintClustered(MdTable table, ArrayList<MdColumn> columns) throws PersistenceException
  {
      ArrayList<String> primarykeycolumns = new ArrayList<String>();
      ArrayList<MdColumn> pkcolumns = new ArrayList<MdColumn>();

      CloseableIterator constraints =
          m_persistenceUtility.getConstraintsForTableId(table.getKey(), m_filters);
    try{
      while(constraints.hasNext()){
          MdConstraint constraint = (MdConstraint)constraints.next();
          if(constraint.getConstraintType() != null)
            {
            if(constraint.getConstraintType().equals("UNIQUE"))
              {
                  MdConstraint pkConstraint = constraint;
              boolean isClustered = false;
              String propertyValue =
                  constraint.getProperty("IS_CLUSTERED_INDEX");

              if(propertyValue != null && propertyValue.equals("Y"))
                  isClustered = true;

              // A unique constraint without IS_CLUSTERED_INDEX = "Y" is ignored.
              if(isClustered == false)
                continue;

                  CloseableIterator details =
                      m_persistenceUtility.getConstraintDetails(constraint.getKey());

                  try
                  {
                      while(details.hasNext())
                      {
                          if(shouldCancel())
                          {
                              // Close the current iterator and break
                              details.close();
                              break;
                          }

                          MdConstraintDetail curDetail =
                              (MdConstraintDetail)details.next();

                          // Detail rows are matched to the table's columns by key. A detail with
                          // no matching column adds nothing.
                          for(MdColumn column: columns)
                          {
                              if(column.getKey().equals(curDetail.getColumnId()))
                              {
                                  pkcolumns.add(column);
                                  primarykeycolumns.add(column.getColumnName());
                                  break;
                              }
                          }

                          // This is checked after every detail row. Once the key is invalid, the
                          // lists are cleared and the remaining rows are skipped.
                          if(validateColumnsForIOT(pkcolumns, false) == false)
                          {
                              pkcolumns = new ArrayList<MdColumn>();
                              primarykeycolumns = new ArrayList<String>();
                              break;
                          }

                          // Recorded as the IOT constraint after each accepted detail row, so the
                          // choice reflects the latest valid state.
                          if(pkcolumns.size() != 0)
                              setIOTTableConstraint(pkConstraint);
                      }
                  }
                  finally
                  {
                      details.close();
                  }
                  // The first constraint that yields any columns wins, and the search stops.
                  if(pkcolumns.size() != 0)
                      return primarykeycolumns;

              }
          }
      }
    }
    finally
    {
      constraints.close();
    }

      return primarykeycolumns;
  }
  
    /**
     * Finds the table's clustered primary key whose columns pass the IOT key check. It records it
     * as the IOT primary key and returns its column names; otherwise it returns an empty list.
     */
    ArrayList<String> indexOrganizedTableGetPrimaryKeyClustered(MdTable table,
                                                                ArrayList<MdColumn> columns) throws PersistenceException
  {
    
      ArrayList<String> primarykeycolumns = new ArrayList<String>();

      ArrayList<MdColumn> pkcolumns = new ArrayList<MdColumn>();
    boolean before = false;
    CloseableIterator constraints =
        m_persistenceUtility.getConstraintsForTableId(table.getKey(), m_filters);
    try
    {
        while(constraints.hasNext())
      {
        if(shouldCancel())
        {
          // Close the current iterator and break
            constraints.close();
            return primarykeycolumns;
        }

          MdConstraint constraint = (MdConstraint)constraints.next();
          boolean isClustered = false;

          // A constraint with a null type is treated as not a PK.
          if("PK".equals(constraint.getConstraintType()))
        {
            String propertyValue =
          constraint.getProperty("IS_CLUSTERED_INDEX");

              if(propertyValue != null && propertyValue.equals("Y"))
              isClustered = true;
            else
              {
                  // A primary key that is not clustered ends the search at once with an empty
                  // list.
                  return primarykeycolumns;
              }
        }

        // Just bail if we've already found the pk
        if(before == true)
          {
            // Once a primary key has been accepted, the next constraint returns the accepted
            // columns.
            return primarykeycolumns;
          }

        if("PK".equals(constraint.getConstraintType()))
          {
          CloseableIterator details =
            m_persistenceUtility.getConstraintDetails(constraint.getKey());

          try
          {
            boolean badColumn = false;

          while(details.hasNext())
            {
              if(shouldCancel())
              {
                // Close the current iterator and break
              details.close();
              break;
              }

            MdConstraintDetail curDetail =
              (MdConstraintDetail)details.next();

            for(MdColumn curcol: columns)
              {
                if(curcol.getKey().equals(curDetail.getColumnId()))
                  {
                    primarykeycolumns.add(curcol.getColumnName());
                    pkcolumns.add(curcol);
                  break;
                  }
                }
              }

          // Checked once after all detail rows, with primary-key rules, so nullable columns are
          // allowed.
          if(badColumn == false)
            badColumn = !validateColumnsForIOT(pkcolumns, true);

          if(badColumn == true)
            {
            pkcolumns = new ArrayList<MdColumn>();
            primarykeycolumns = new ArrayList<String>();
          }
          else
            {
              // The before flag makes the next loop iteration return this result.
              setIOTPrimaryKey(constraint);
              before = true;
            }
          }
          finally
          {
              details.close();
            }
          }
        }
      }
    finally
    {
        constraints.close();
      }


    return primarykeycolumns;
    }
    
    /**
     * Finds a clustered unique index whose columns pass the IOT key check. It records it as the
     * IOT index and returns its column names, or an empty list.
     */
    ArrayList<String> indexOrganizedTableGetUniqeIndexClustered(MdTable table,
                                                               ArrayList<MdColumn> columns) throws PersistenceException
    {
        ArrayList<String> primarykeycolumns = new ArrayList<String>();
        ArrayList<MdColumn> pkcolumns = new ArrayList<MdColumn>();
        CloseableIterator indexes = null;
        boolean before = false;

        indexes = m_persistenceUtility.getIndexesForTableId(table.getKey(), m_filters);

        try
      {
          while(indexes.hasNext())
        {
              if(shouldCancel())
        {
                // Close the current iterator and break
                indexes.close();
                return primarykeycolumns;
        }

              MdIndexe index = (MdIndexe)indexes.next();
              boolean isClustered = false;

              // A unique index that is not clustered is skipped. Non-unique indexes go on to the
              // before check.
              if(index.getIndexType().equals("UNIQUE"))
              {
                  String propertyValue =
                      index.getProperty("IS_CLUSTERED_INDEX");

                  if(propertyValue != null && propertyValue.equals("Y"))
                  isClustered = true;
                  else
                    continue;
                }

              // Just bail if we've already found the pk
              if(before == true)
                  return primarykeycolumns;

              // Column details are read only for unique indexes.
              if(index.getIndexType().equals("UNIQUE"))
                {
                  CloseableIterator details =
                      m_persistenceUtility.getIndexDetails(index.getKey());

                  try
                  {
                      boolean badColumn = false;

                      while(details.hasNext())
                      {
                          if(shouldCancel())
                        {
                              // Close the current iterator and break
                              details.close();
                              break;
                          }

                          MdIndexDetail curDetail =
                              (MdIndexDetail)details.next();

                          for(MdColumn curcol: columns)
                          {

                              if(curcol.getKey().equals(curDetail.getColumnId()))
                              {
                                  primarykeycolumns.add(curcol.getColumnName());
                                  pkcolumns.add(curcol);
                                  break;
                                }
                            }
                        }

                      // Checked after all detail rows with non-primary-key rules, so a nullable
                      // column rejects the index.
                      if(badColumn == false)
                          badColumn = !validateColumnsForIOT(pkcolumns, false);

                    if(badColumn == true)
                      {
                          pkcolumns = new ArrayList<MdColumn>();
                          primarykeycolumns = new ArrayList<String>();
                      }
                    else
          {
                          // Recording the index clears any recorded constraint or primary key.
                          setIOTIndex(index);
                          before = true;
                      }
                  }
                  finally
                  {
                      details.close();
                        }
                    }
                }
            }
        finally
        {
            indexes.close();
              }

    return primarykeycolumns;
    }
    
    /**
     * Checks key columns for an index-organized table. CLOB, BLOB and NCLOB always fail; nullable
     * "Y" columns fail unless isPrimaryKey is true; more than 10 columns fails.
     */
    boolean validateColumnsForIOT(ArrayList<MdColumn> columns, boolean isPrimaryKey)
    {
        boolean isOK = true;

        for(MdColumn curColumn: columns)
      {
        String type = curColumn.getColumnType().toLowerCase();

            // e.g. a unique key on (ID NUMBER, NOTE VARCHAR2 nullable "Y") fails, while the same
            // columns as a primary key pass.
            if((!isPrimaryKey && curColumn.getNullable() != null && !isPrimaryKey &&
                curColumn.getNullable().equals("Y")) ||
       type.equals("clob") || type.equals("blob") ||
       type.equals("nclob"))
      {
        isOK = false;
      }
          }

    if(columns.size() > 10)
          isOK = false;

    return isOK;
    }
    
  
  /**
   * Writes one table's object file: drop, create (plain or index-organized), table comment,
   * defaults, and, unless tables-only, column comments, key constraints and grants. It saves the
   * CREATE text on the table.
   */
  protected void generateIndividualTable(MdSchema schema, MdTable table) throws PersistenceException, FileNotFoundException, UnsupportedEncodingException
  {
      boolean wroteARecord = true;
    String tableSql = null;
    String constraintName = null;
    
    // Columns are read first, because the IOT checks and the templates all need the full list.
    CloseableIterator columnItr = m_persistenceUtility.getColumnsForTableId(table.getKey());
    ArrayList<MdColumn> columnsList = new ArrayList<MdColumn>();
    getGenerator().startFileWriting(schema.getName(), "tables", table.getTableName(), BaseGeneration.GenerationType.OBJECT);
    getGenerator().generateDropObjectsInSchema(schema.getName(), "TABLE", table.getTableName());
    try
    {
      // Iterate through columns
      while(columnItr.hasNext())
      {
        if(shouldCancel())
        {
          // Close the current iterator and break
          columnItr.close();
          // On cancel the object file opened above is left without an end.
          return;
        }
        
        MdColumn nextCol = (MdColumn)columnItr.next();
        columnsList.add(nextCol);
      }
    }
    finally
    {
      columnItr.close();
    }
    
    StringTemplate st = null;
    String outputString = null;
    st = getTemplateGroup().getInstanceOf("DropTable");
    st = getTemplateGroup().getInstanceOf("DropTable");
    st.setAttribute("mdtable", table);
    
    outputString = st.toString();
    
    if(_genDropStmts)
    {
      outputString = outputString.replaceFirst("-- ", "");
    }
    getGenerator().processFileWriting(outputString, BaseGeneration.GenerationType.OBJECT);
    getGenerator().processFileWriting("\n", BaseGeneration.GenerationType.OBJECT);
    // The IOT choice from the previous table is cleared so it cannot leak into this one.
    setIOTTableConstraint(null);
    setIOTIndex(null);
    setIOTPrimaryKey(null);
    // Column checks run only when IOT mode is not NONE. A table that fails them is created as a
    // normal table.
    boolean isIot = (getIOTMode() != IOTMode.NONE)?indexOrganizedTableColumnCheck(table, columnsList):false;
    ArrayList<String> colList_pk_oracle = new ArrayList<String>();
    
    if(isIot && (getIOTMode() != IOTMode.NONE))
      {
         // In PRIMARY mode only a clustered primary key is tried.
         if (getIOTMode() == IOTMode.PRIMARY)
             colList_pk_oracle = indexOrganizedTableGetPrimaryKeyClustered(table,columnsList);
        if (getIOTMode() != IOTMode.PRIMARY){
          // In CLUSTERED_NO_PRIMARY mode a clustered unique constraint, then a clustered unique
          // index, are tried, only when the table has no primary key.
          if (colList_pk_oracle.size() == 0&&!primaryKeyExists(table,columnsList))
        {
            if (colList_pk_oracle.size() == 0)
                colList_pk_oracle = indexOrganizedTableGetUniqueConstraintClustered(table, columnsList);
            if (colList_pk_oracle.size() == 0)
                colList_pk_oracle = indexOrganizedTableGetUniqeIndexClustered(table, columnsList);
        }
      }
    }
    
    // No key columns means a normal CREATE TABLE, with all IOT choices cleared so later constraint
    // and index steps emit everything.
    if(colList_pk_oracle.size() == 0)
    {
      // Create table SQL
      st = getTemplateGroup().getInstanceOf("CreateTable");
      
      st.setAttribute("mdtable", table);
      
      st.setAttribute("colList", columnsList);

      st.setAttribute("genoptions", MigrationAddin.getMigrationConfig());
      
      setIOTTableConstraint(null);
      setIOTIndex(null);
      setIOTPrimaryKey(null);
      
    }
    else
      {
        // The constraint name shown in the IOT template comes from whichever key was recorded:
        // primary key, else unique constraint, else unique index.
        if(getIOTPrimaryKey() != null)
          constraintName = getIOTPrimaryKey().getName();
        else if(getIOTTableConstraint() != null)
          constraintName = getIOTTableConstraint().getName();
        else
          constraintName = getIOTIndex().getIndexName();

        st = getTemplateGroup().getInstanceOf("CreateTableIndexOrganizedTable");

        st.setAttribute("mdtable", table);
        st.setAttribute("colList", columnsList);
        st.setAttribute("genoptions", MigrationAddin.getMigrationConfig());
        st.setAttribute("constraint_name", constraintName);
        st.setAttribute("collist_pk", colList_pk_oracle);
      }
    tableSql = st.toString();
    // For an index-organized table this writes a "<name> was clustered" comment. A normal table
    // has a null name, and nothing is written.
    String commentText =wasClustered(constraintName, null, true);

    
    getGenerator().processFileWriting(tableSql, BaseGeneration.GenerationType.OBJECT);
    getGenerator().processFileWriting("", BaseGeneration.GenerationType.OBJECT);
    
    
    // Add any table comments
    if(table.getComments() != null && table.getComments().length() > 0)
    {
      st = getTemplateGroup().getInstanceOf("TableComment");
      st.setAttribute("tableName", table.getTableName());
      st.setAttribute("comment", removeSingleQuotes(table.getComments()));
      String commentSql = st.toString();
      getGenerator().processFileWriting(commentSql, BaseGeneration.GenerationType.OBJECT);
      getGenerator().processFileWriting("", BaseGeneration.GenerationType.OBJECT);
    }
    
    // tableSql still holds the CREATE text, which is what gets saved.
    table.setNativeSql(tableSql);
    // The table is saved with the CREATE text set just above.
    table.save(getPersistenceManager());

    // Generate default values
    generateTableDefaultValues(table, columnsList);
    
    // Generate column comments, primary key, check and unique constraints
    
    if(!m_tablesOnly)
    {
      // Column comments follow the defaults written just above.
      generateColumnComments(table, columnsList);
      // Runs while the IOT choice is still set, so the primary key or unique constraint embedded
      // in the CREATE is skipped there.
      generateTableConstraints(table, columnsList);
      st.reset();
      if(m_dependencies.containsKey(table.getKey().getId()))
          generateObjectGrants(table);
      getGenerator().processFileWriting("", BaseGeneration.GenerationType.OBJECT);
    }
    // The all-roles grant is written last in the object file, whether or not tables-only is set.
    String sqlInObjectTypesFile = getGenerator().generateGrantAllRoleToObjects(table.getTableName(), schema.getName());
    getGenerator().processFileWriting(sqlInObjectTypesFile, BaseGeneration.GenerationType.OBJECT);  
    getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECT);
  }
  
  /**
   * For each enabled table of the schema, loads its columns and writes its indexes. The "indexes"
   * type file is finished only if the loop ends without cancel.
   */
  protected void generateIndexes(MdSchema parentSchema) throws GenerateException
  {
      CloseableIterator tobeItr = null;
      boolean okToWrite = getGenerator().startFileWriting(parentSchema.getName(), "indexes", null, BaseGeneration.GenerationType.OBJECTTYPE);
      if(!okToWrite)
          getGenerator().processFileWriting(getGenerator().generateStartPromptInObjectTypes(parentSchema.getName(),
                                                                                            "indexes"),
                                            BaseGeneration.GenerationType.OBJECTTYPE);
      
      try
      {
          // Indexes are found per table, not per schema, so the table's column list can resolve
          // index columns.
          tobeItr = m_persistenceUtility.getTablesForSchemaId(parentSchema.getKey(), m_filters);
          
        while(tobeItr.hasNext())
        {
          if(shouldCancel())
          {
            // Close the current iterator and break
            tobeItr.close();
            return;
          }
          MdTable table = (MdTable)tobeItr.next();
          try
          {
            if(m_persistenceUtility.isDBObjectEnabled(table.getKey().getId()))
              ;
            else
              continue;
          }
          catch (Exception e) {
              throw new GenerateException(e);
          }
          
          GenerateEvent event =
            new GenerateEvent(1, MigrationAddinArb.getString("MD_TABLES"),
                              table.getTableName());
          fireEventListeners(event);
          
          ArrayList<MdColumn> columnsList = new ArrayList<MdColumn>();
          // Gather column information
          CloseableIterator columnItr = m_persistenceUtility.getColumnsForTableId(table.getKey());
          try
            {
              // Iterate through columns
              while(columnItr.hasNext())
              {
                if(shouldCancel())
                {
                  // Close the columns and itr iterators and break
                  columnItr.close();
                  return;
                }
                
                MdColumn nextCol = (MdColumn)columnItr.next();
                columnsList.add(nextCol);
              }
            }
            finally
            {
              columnItr.close();
            }
          
          
          // An index counts as written only if generateIndividualTableIndexes wrote at least one
          // for this table.
          if(generateIndividualTableIndexes(parentSchema, table, columnsList))
          {
            okToWrite = true;
          }
          fireEventListeners(event);
          
        }   
      }
      catch(PersistenceException pe)
      {
          throw new GenerateException(pe);
      }
      finally
      {
          if(tobeItr != null)
          {
              tobeItr.close();
          }
      }
      getGenerator().processFileWriting(getGenerator().generateEndPromptInObjectTypes(parentSchema.getName(), "indexes"), BaseGeneration.GenerationType.OBJECTTYPE);
      getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECTTYPE, okToWrite);
      if(okToWrite)
      getGenerator().generateObjectTypesInSchemaMaster(parentSchema.getName(), "indexes");
  }
  
  /**
   * Writes the grant text stored in m_dependencies for the object's id. Callers check containsKey
   * first.
   */
  private void generateObjectGrants(PersistableObject object)
  {
      DBObjectId id = object.getKey();
      String grantString = m_dependencies.get(id.getId());
      getGenerator().processFileWriting(grantString+"\n", BaseGeneration.GenerationType.OBJECT);
      
  }
  /**
   * Writes a ColumnComment statement for each column with a non-empty comment, doubling single
   * quotes in the text.
   */
  private void generateColumnComments(MdTable table, ArrayList<MdColumn> columnsList)
  {
    // Iterate through columns looking for comments
    for(MdColumn nextCol: columnsList)
    {
      String colComment = nextCol.getComments();
      
      if(colComment != null && colComment.length() > 0)
      {
        StringTemplate st = getTemplateGroup().getInstanceOf("ColumnComment");
        st.setAttribute("tableName", table.getTableName());
        st.setAttribute("columnName", nextCol.getObjectName());
        st.setAttribute("comment", removeSingleQuotes(colComment));
        String colComments = st.toString();
        getGenerator().processFileWriting(colComments, BaseGeneration.GenerationType.OBJECT);
        getGenerator().processFileWriting("", BaseGeneration.GenerationType.OBJECT);
      }
    }
  }

  /**
   * Writes an ALTER TABLE default for each column with a non-empty default value, choosing the
   * date/time template for literal DATE or TIMESTAMP defaults.
   */
  private void generateTableDefaultValues(MdTable table, ArrayList<MdColumn> columnsList)
  {
    // Iterate through columns looking for default values
    for(MdColumn nextCol: columnsList)
    {
      String defvalue = nextCol.getDefaultValue();
      
      if(defvalue != null && defvalue.length() > 0)
      {
        StringTemplate definit = null;
        
        // A DATE or TIMESTAMP default that does not start with a known function name uses the
        // date/time template with the column type, e.g. '2001-01-01'. A default such as SYSDATE
        // takes the plain template.
        if((nextCol.getColumnType().equals("DATE") || nextCol.getColumnType().equals("TIMESTAMP")) &&
           (!defvalue.startsWith("SYSDATE") && !defvalue.startsWith("SYSTIMESTAMP") &&
            !defvalue.startsWith("SYS_EXTRACT_UTC") && !defvalue.startsWith("CURRENT_DATE") &&
            !defvalue.startsWith("CURRENT_TIMESTAMP") && !defvalue.startsWith("LOCALTIMESTAMP")))
        {
          definit = getTemplateGroup().getInstanceOf("alterTableForDefaultDateTimeValue");
          
          definit.setAttribute("columnType", nextCol.getColumnType());
        }
        else
          definit = getTemplateGroup().getInstanceOf("alterTableForDefaultValue");
        
        definit.setAttribute("tableName", table.getTableName());
        definit.setAttribute("columnName", nextCol.getObjectName());
        definit.setAttribute("defaultValue", defvalue);
        String defvaluesql = definit.toString();
        getGenerator().processFileWriting(defvaluesql, BaseGeneration.GenerationType.OBJECT);
      }
    }
  }
  
  /**
   * Doubles each single quote so the text fits in a SQL literal, e.g. "it's" becomes "it''s". Text
   * without quotes is returned unchanged.
   */
  private String removeSingleQuotes(String origstr)
  {
    String updatedData = origstr;
    if(updatedData.indexOf("'") == -1)
      return updatedData;
 
    return updatedData.replace("'", "''");

  }
  
  
  
  /**
   * Writes the table's enabled primary key, check and unique constraints into the table's object
   * file. Constraints with no type are logged at WARNING and skipped.
   */
  protected void generateTableConstraints(MdTable table, ArrayList<MdColumn> columnsList) throws PersistenceException
  {
    // Iterate through constraints to create PKs.
    CloseableIterator constrItr = m_persistenceUtility.getConstraintsForTableId(table.getKey(), m_filters);
      
    try
    {
      while(constrItr.hasNext())
      {
        if(shouldCancel())
        {
          // Close the current iterator and break
          constrItr.close();
          return;
        }
          
        MdConstraint nextConstraint = (MdConstraint)constrItr.next();
        if(m_persistenceUtility.isDBObjectEnabled(nextConstraint.getKey().getId()))
          ;
        else
          continue;
        
            
        if(nextConstraint.getConstraintType() == null)
        {
          // Write out a message
            s_log.log(Level.WARNING, "Generate.NOCONSTRAINTTYPE", new Object[] {
                                                                              Messages.getString("GenerateWorker.221"),
                                                                              nextConstraint.getName(),
                                                                              new ClickableLogInfo(nextConstraint,
                                                                                Messages.getString("GenerateWorker.222")) });
            continue;
        }

          if(nextConstraint.getConstraintType().equals("PK"))
          {
            generateIndividualPrimaryKeyConstraint(table, nextConstraint, columnsList);
          }
        // Generate check and unique constraints
          else if(nextConstraint.getConstraintType().equals("CHECK")||nextConstraint.getConstraintType().equals("UNIQUE"))
        {
            // forTranslated is false here, and foreign keys are left to the second pass.
            generateIndividualConstraint(nextConstraint, table,false);
          }
      }
    }
    finally
    {
      constrItr.close();
    }
  }
  
  /**
   * Writes the primary key as an ALTER statement. The IOT primary key is skipped and marked
   * instead, and the generated text is saved on the constraint.
   */
  protected void generateIndividualPrimaryKeyConstraint(MdTable table, MdConstraint constraint, ArrayList<MdColumn> columnList) throws PersistenceException
  {
    // The constraint was already handled by the IOT create code.

    if(getIOTPrimaryKey() != null &&
       getIOTPrimaryKey().getKey().equals(constraint.getKey()))
      {
      // The IOT key gets DO_NOT_ENABLE_DISABLE = "Y" once, saved under this connection, and
      // nothing is written for it.
      if(constraint.getProperty("DO_NOT_ENABLE_DISABLE") == null)
        {
          constraint.addProperty("DO_NOT_ENABLE_DISABLE", "Y", getConnectionId());
          constraint.save(getPersistenceManager());
      }
      return;
  }
    
    CloseableIterator details =
      m_persistenceUtility.getConstraintDetails(constraint.getKey());
    ArrayList<MdColumn> curCol = new ArrayList<MdColumn>();
    StringTemplate st = null;
    
    try
    {
      // Generate SQL calls to set primary keys
      st = getTemplateGroup().getInstanceOf("CreatePrimaryKey");
      st.setAttribute("mdtable", table);
      st.setAttribute("mdconstraint", constraint);
      
      while(details.hasNext())
      {
          if(shouldCancel())
          {
              // Close the current iterator and break
              details.close();
              break;
          }

          MdConstraintDetail curDetail =
              (MdConstraintDetail)details.next();

          // Columns are matched by key to preserve detail order. Details with no matching column
          // are dropped.
          for(MdColumn column: columnList)
          {
              if(column.getKey().equals(curDetail.getColumnId()))
              {
                  curCol.add(column);
                  break;
              }
          }
      }
    }
    finally
    {
      details.close();
    }
    st.setAttribute("collist", curCol);
    String constrSql = st.toString();
    getGenerator().processFileWriting(constrSql, BaseGeneration.GenerationType.OBJECT);
   // Writes a "was clustered" comment whenever the constraint has any IS_CLUSTERED_INDEX value,
   // "N" included.
   String commentText =wasClustered(constraint.getName(),constraint.getProperty("IS_CLUSTERED_INDEX"),false);

    // The written ALTER text is stored on the constraint and saved to the repository.
    constraint.setConstraintText(constrSql);
 
      constraint.save(getPersistenceManager());
  }
  
  /**
   * Writes each enabled index of the table except the IOT index, each in its own object file, and
   * saves its SQL. It returns true if any index was written, and false on cancel.
   */
  protected boolean generateIndividualTableIndexes(MdSchema tableSchema, MdTable table, ArrayList<MdColumn> columnsList) throws PersistenceException
  {
    CloseableIterator indexItr = m_persistenceUtility.getIndexesForTableId(table.getKey(), m_filters);
    CloseableIterator indexDetailItr = null;
    ArrayList<String> columnsList2 = null;
    StringTemplate st = null;
    boolean wroteARecord = false;
    
    try
    {
      while(indexItr.hasNext())
      {
        if(shouldCancel())
        {
          // Close the current iterator and break
          indexItr.close();
          return false;
        }
        
        MdIndexe nextIndex = (MdIndexe)indexItr.next();
        if(m_persistenceUtility.isDBObjectEnabled(nextIndex.getKey().getId()))
          ;
        else
          continue;
        
          // The index already used as the IOT key is marked DO_NOT_ENABLE_DISABLE once and
          // skipped.
          if(getIOTIndex() != null &&
        getIOTIndex().getKey().equals(nextIndex.getKey()))
        {
      			if(nextIndex.getProperty("DO_NOT_ENABLE_DISABLE") == null)
                    {
                        nextIndex.addProperty("DO_NOT_ENABLE_DISABLE", "Y", getConnectionId());
                        nextIndex.save(getPersistenceManager());
        }
                    continue;
      }
        
      getGenerator().startFileWriting(tableSchema.getName(), "indexes", nextIndex.getIndexName(), BaseGeneration.GenerationType.OBJECT);
      
      // Iterate through all details for the current index
        indexDetailItr = m_persistenceUtility.getIndexDetails(nextIndex.getKey());
        columnsList2 = new ArrayList<String>();
      try
      {
        // UNIQUE gets CreateUniqueIndex; any other type gets CreateIndex.
        if(nextIndex.getIndexType().equals("UNIQUE"))
          {
          // Create unique index
            st = getTemplateGroup().getInstanceOf("CreateUniqueIndex");
          }
          else
          {
          // Create a normal index
            st = getTemplateGroup().getInstanceOf("CreateIndex");
          }
          MdTable indexTable =table;
          
        st.setAttribute("mdtable", indexTable);
        st.setAttribute("mdindex", nextIndex);
        st.setAttribute("genoptions", MigrationAddin.getMigrationConfig());
        st.setAttribute("extindextype", nextIndex.getProperty("EXTENDEDINDEXTYPE"));
          
          while(indexDetailItr.hasNext())
        {
          if(shouldCancel())
          {
            indexDetailItr.close();
            break;
          }
            MdIndexDetail nextDetail =
              (MdIndexDetail)indexDetailItr.next();

          for(MdColumn column: columnsList)
          {
                if(column.getKey().equals(nextDetail.getColumnId()))
              {
                    String isDescending =
                        nextDetail.getProperty("IS_INDEXDETAIL_DESCENDING");

                    // Descending details get " DESC", e.g. columns A (descending) and B give ["A
                    // DESC", "B"].
                    if(isDescending != null && isDescending.equals("Y"))
                    columnsList2.add(column.getColumnName() + " DESC");
                  else
                    columnsList2.add(column.getColumnName());
                  break;
                }
            }
        }
      }
      finally
      {
          indexDetailItr.close();
      }
        st.setAttribute("collist", columnsList2);
        String ooutputString = st.toString();
      getGenerator().processFileWriting(ooutputString, BaseGeneration.GenerationType.OBJECT);
        // A "was clustered" comment is written when the index has any IS_CLUSTERED_INDEX value.
        String commentText =wasClustered(nextIndex.getIndexName(),nextIndex.getProperty("IS_CLUSTERED_INDEX"),false);
        nextIndex.setNativeSql(ooutputString);
        
      nextIndex.save(getPersistenceManager());
        
      getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECT);
        // The drop entry is added after the object file has ended.
        getGenerator().generateDropObjectsInSchema(tableSchema.getName(), "index", nextIndex.getIndexName());
          wroteARecord=true;
          String sqlInObjectTypesFile1 = getGenerator().generateObjectsInObjectTypes(tableSchema.getName(), "indexes", nextIndex.getIndexName());
          getGenerator().processFileWriting(sqlInObjectTypesFile1, BaseGeneration.GenerationType.OBJECTTYPE);
      }
    }
    finally
    {
      indexItr.close();
    }
    
      return wroteARecord;
  }

  /**
   * Dispatches a constraint by type. Foreign key and check results are returned directly, unique
   * sets the result, and any other type returns false. Lookup and persistence failures are logged
   * at SEVERE and give false.
   */
  protected boolean generateIndividualConstraint(MdConstraint persobj, MdTable table, boolean forTranslated)
  {
    String sExcpMsg = null;
      boolean wroteARecord = false;

      try
    {
      if(persobj.getConstraintType().equals("FOREIGN KEY"))
      {
          return generateIndividualForeignKeyConstraint(table, persobj);
      }
        else if(persobj.getConstraintType().equals("CHECK"))
        {
            return generateCheckConstraint(table, persobj, forTranslated);
        }
        else if(persobj.getConstraintType().equals("UNIQUE"))
        {
            wroteARecord = generateUniqueConstraint(table, persobj);
        }
    }
    catch(NoSuchObjectException nse)
    {
      sExcpMsg = nse.getLocalizedMessage();
    }
    catch(PersistenceException pe)
    {
      sExcpMsg = pe.getLocalizedMessage();
    }
    
    if(sExcpMsg != null)
    {
      s_log.log(Level.SEVERE, "Generate.GENERATECONSTRAINTFAILED", new Object[] { sExcpMsg, persobj.getName(), new ClickableLogInfo(persobj, Messages.getString("GenerateWorker.235")) });
    }
    return wroteARecord;
  }
  
    /**
     * Loads the constraint's table, then dispatches with forTranslated false. A missing table
     * propagates as NoSuchObjectException.
     */
    protected boolean generateIndividualConstraint(MdConstraint persobj) throws PersistenceException,
                                                                              NoSuchObjectException,
                                                                              GenerateException
    {
	    MdTable table = MdTable.retrieveExistingInstance(getPersistenceManager(), persobj.getTableId());
	    return generateIndividualConstraint(persobj, table, false);
  }
  
    /**
     * Writes a check constraint using its condition text. It returns false only when the
     * constraint is not OracleSQL and failed objects are not generated; otherwise it returns true.
     * appendSpecial is passed through by callers.
     */
    protected boolean generateCheckConstraint(MdTable table, MdConstraint persobj,
                                            boolean appendSpecial) throws PersistenceException
  {
    StringTemplate st = null;
    String condition = null;

    if(!persobj.getLanguage().equals("OracleSQL"))
      {
      if(!MigrationAddin.getMigrationConfig().getGenerateFailedObjects())
        {
        s_log.log(Level.WARNING, "Generate.CONSTRAINTNOTCONVERTED", new Object[] { persobj.getName(),
                                                                               persobj.getLanguage(),
                                                                               new ClickableLogInfo(persobj, Messages.getString("GenerateWorker.237")) });
                return false;
    }
      }
    
    // Find the condition of the check constraint
    condition = MigrationUtils.findCheckConstraintCondition(persobj, getPersistenceManager());
    // The condition comes from MigrationUtils, using the constraint and the repository.
    st = getTemplateGroup().getInstanceOf("CreateCheckConstraint");
    st.setAttribute("mdconstraint", persobj);
    st.setAttribute("mdtable", table);
    st.setAttribute("condition", condition);
    
    GenerateEvent event = 
      new GenerateEvent(1, 
                        MigrationAddinArb.getString("MD_CONSTRAINTS"),
                        persobj.getName());
    getAudience().fireListeners(event);
    
    String stText2 = st.toString();
    // Line breaks become CRLF, e.g. "a\nb" becomes "a\r\nb".
    stText2 = stText2.replaceAll("\n","\r\n");
    getGenerator().processFileWriting(stText2, BaseGeneration.GenerationType.OBJECT);

    
    event.setEventId(2);
    getAudience().fireListeners(event);
    return true;
  }
  
    /**
     * Writes one foreign key into its own object file, splitting detail columns into referencing
     * and referenced lists. It saves the text on the constraint and adds the FK to the type file.
     */
    protected boolean generateIndividualForeignKeyConstraint(MdTable table, MdConstraint constraint) throws PersistenceException,
                                                                                                         NoSuchObjectException
    {
      ArrayList<MdColumn> fkcolumns = new ArrayList<MdColumn>();
      ArrayList<MdColumn> pkcolumns = new ArrayList<MdColumn>();
      CloseableIterator details = null;
      
      // The referenced table is loaded first. If it is missing, NoSuchObjectException ends the
      // call before any file is opened.
      MdTable refTable =MdTable.retrieveExistingInstance(getPersistenceManager(), constraint.getReftableId());
      details = m_persistenceUtility.getConstraintDetails(constraint.getKey());
      String schemaName = getSchemaNameFromDBObjectId(table.getSchemaId());
      boolean wroteARecord=false;
      // The object file is opened before columns are read, so every return path must end it.
      boolean okToWrite = getGenerator().startFileWriting(schemaName,"foreignkeys" , constraint.getName(), BaseGeneration.GenerationType.OBJECT );

      try
      {
          while(details.hasNext())
        {
          if(shouldCancel())
          {
            // Close the current iterator and break
            details.close();
            fireEventListeners(new GenerateEvent(3, null, null));
            break;
          }
            MdConstraintDetail curDetail =
                (MdConstraintDetail)details.next();
            MdColumn column =MdColumn.retrieveExistingInstance(getPersistenceManager(), curDetail.getColumnId());

          // Ref flag "N" marks a column of the referencing table. Any other flag marks a
          // referenced column. Order follows the detail rows.
          if(curDetail.getRefFlag().equals("N"))
              fkcolumns.add(column);
          else
              pkcolumns.add(column);
        }
        StringTemplate st2 = null;
          // A non-null delete clause selects the template that includes it.
          if(constraint.getDeleteClause()!=null){
              st2 = getTemplateGroup().getInstanceOf("CreateForeignKeyWithDeleteClause");
              st2.setAttribute("delClause",constraint.getDeleteClause());
          }else{
              st2 = getTemplateGroup().getInstanceOf("CreateForeignKey");
          }

          st2.setAttribute("mdconstraint", constraint);
          st2.setAttribute("mdtable", table);
          // A referenced table in another schema is qualified with that schema's name. If the
          // schema cannot be found, the file opened above is closed and nothing is written.
          if(table.getSchemaId().equals(refTable.getSchemaId()))
            st2.setAttribute("reftablename", refTable.getTableName());
          else
            {
              MdSchema tempSchema = findParentSchema(refTable);
          if(tempSchema == null)
            {
              s_log.log(Level.FINE, "Generate.CANTLOCATEREFSCHEMA", new Object[] { "CAN NOT FIND SCHEMA",
                                                                                 constraint.getName(),
                                                                                 new ClickableLogInfo(constraint, Messages.getString("GenerateWorker.252")) });
                  getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECT);
                  return wroteARecord;
            }
          else
            {
              st2.setAttribute("reftablename", tempSchema.getName() + "." + refTable.getTableName());
        }
          }
          
          st2.setAttribute("collist", fkcolumns);
          st2.setAttribute("refcols", pkcolumns);

        // Set before rendering, so the caller counts the FK as written once its reference is
        // resolved.
        wroteARecord = true;
	  
        GenerateEvent event = 
	  new GenerateEvent(1, 
                                  MigrationAddinArb.getString("MD_CONSTRAINTS"),
	                            constraint.getName());
        getAudience().fireListeners(event);
        
	        String frgnString = st2.toString();
	       
                   getGenerator().processFileWriting(frgnString, BaseGeneration.GenerationType.OBJECT);
        
	  event.setEventId(2);
        getAudience().fireListeners(event);
        
        // The rendered text is saved on the constraint before the object file is ended.
        constraint.setConstraintText(frgnString);
        
          constraint.save(getPersistenceManager());

          getGenerator().endFileWriting(BaseGeneration.GenerationType.OBJECT);
          
      }
      finally
      {
        details.close();
      }
      // The type-file line is written even when the cancel check broke out of the detail loop.
      String sqlInObjectTypesFile =   getGenerator().generateObjectsInObjectTypes(schemaName,"foreignkeys", constraint.getName());
      getGenerator().processFileWriting(sqlInObjectTypesFile, BaseGeneration.GenerationType.OBJECTTYPE);
      return wroteARecord;
  }
  
  private HashMap<String, ArrayList<MdColumn>> m_addPkOnFk = new HashMap<String, ArrayList<MdColumn>>();
  /**
   * Maps "fkTable.firstColumn" to "pkTable.firstColumn" for foreign keys already seen by
   * isDuplicateForeignKeysExists.
   */
  private HashMap<String, String> m_deleteDuplicateFk = new HashMap<String, String>();

    /**
     * Returns false and records the pair on the first sight of the referencing table and first
     * column, and true afterwards. Both column lists must be non-empty, since element 0 is read.
     */
    private boolean isDuplicateForeignKeysExists(MdTable fkTable, MdTable pkTable,
                                                 ArrayList<MdColumn> fkcols,
                                                 ArrayList<MdColumn> pkcols)
    {
        // e.g. ORDERS with first column CUST_ID gives the key "ORDERS.CUST_ID". Any later FK
        // starting on that column counts as a duplicate, whatever it references.
        String manyColName = fkTable.getObjectName() + "." + fkcols.get(0).getColumnName();

        String oneColName = pkTable.getObjectName() + "." + pkcols.get(0).getColumnName();

        if(m_deleteDuplicateFk.get(manyColName) == null)
        {
            m_deleteDuplicateFk.put(manyColName, oneColName);
            return false;
        }

            return true;
  }
  
    
    /**
     * Writes a unique constraint, with its columns in detail order, and saves the text on the
     * constraint. It returns false only for the IOT constraint, which is marked
     * DO_NOT_ENABLE_DISABLE once instead.
     */
    protected boolean generateUniqueConstraint(MdTable table, MdConstraint constraint) throws PersistenceException, NoSuchObjectException
    {
      StringTemplate st = null;
    ArrayList<MdColumn> columnsList = new ArrayList<MdColumn>();
	if(getIOTTableConstraint() != null &&
	   getIOTTableConstraint().getKey().equals(constraint.getKey()))
	{
	  if(constraint.getProperty("DO_NOT_ENABLE_DISABLE") == null)
	    {
	      constraint.addProperty("DO_NOT_ENABLE_DISABLE", "Y", getConnectionId());
	      constraint.save(getPersistenceManager());
	}
	  return false;
      }
      
      // Generate name and column list
      
      CloseableIterator details = m_persistenceUtility.getConstraintDetails(constraint.getKey());
      
      try
    {
        while(details.hasNext())
      {
        if(shouldCancel())
        {
          // Close the current iterator and break
          details.close();
          fireEventListeners(new GenerateEvent(3, null, null));
          break;
        }
          MdConstraintDetail curDetail =
              (MdConstraintDetail)details.next();
          // Each detail's column is loaded from the repository, not matched from the table's list.
          MdColumn column =MdColumn.retrieveExistingInstance(getPersistenceManager(), curDetail.getColumnId());

          columnsList.add(column);
      }
      
      st = getTemplateGroup().getInstanceOf("CreateUniqueConstraint");
      st.setAttribute("mdconstraint", constraint);
      st.setAttribute("mdtable", table);
      st.setAttribute("collist", columnsList);
      
      GenerateEvent event = 
        new GenerateEvent(1, 
                          MigrationAddinArb.getString("MD_CONSTRAINTS"),
                          constraint.getName());
      getAudience().fireListeners(event);

      String uniqueText = st.toString();
      getGenerator().processFileWriting(uniqueText, BaseGeneration.GenerationType.OBJECT);
    // Any IS_CLUSTERED_INDEX value on the constraint produces a "was clustered" comment.
    String commentText =wasClustered(constraint.getName(),constraint.getProperty("IS_CLUSTERED_INDEX"),false);
 
      event.setEventId(2);
      getAudience().fireListeners(event);
        
      constraint.setConstraintText(uniqueText);
      constraint.save(getPersistenceManager());
      }
      finally
      {
        details.close();
      }
      return true;
    }

  /**
   * Writes and returns a "<name> was clustered" Comment when pk is true or a property value is
   * given. It returns "" for a null or empty name, and when pk is false and the property is null.
   */
  private String wasClustered(String constraint, String property, boolean pk){
      String clusteredString = "";
  	if(constraint==null||constraint.equals("")) return clusteredString;
	  if (pk||property!=null){
		        
          StringTemplate st = getTemplateGroup().getInstanceOf("Comment");
      st.setAttribute("txt", constraint+" was clustered");
          st.setAttribute("genoptions", MigrationAddin.getMigrationConfig());          
      
          clusteredString = st.toString();
      getGenerator().processFileWriting(clusteredString, BaseGeneration.GenerationType.OBJECT);
      st.reset();

      }
      
      return clusteredString;
  }
  
  /**
   * Treats a schema as having objects when more than one row of mgv_all_details carries its id. A
   * count of 0 or 1 means no.
   */
  private boolean doSchemaContainObjects(MdSchema schema) {
    Connection sourceConn = getPersistenceManager().getConn();

      String countSql = "select count(*) from mgv_all_details where schemaid ="+schema.getKey();
  
    DBUtil util = DBUtil.getInstance(sourceConn);

    String countResult = util.executeOracleReturnOneCol(countSql, null);
    // The single-column result is parsed as an int. A non-numeric result throws
    // NumberFormatException.
    int ct = Integer.valueOf(countResult);

    if(ct > 1) {
    return true;
    }
    return false;
  }
  protected DBObjectId getConnectionId()
  {
    return m_connectionId;
  }

  protected void setConnectionId(DBObjectId id)
  {
    this.m_connectionId = id;
  }

  protected PersistenceManager getPersistenceManager()
  {
    return m_persistenceManager;
  }

  protected void setPersistenceManager(PersistenceManager pm)
  {
    this.m_persistenceManager = pm;
  }
  
  /**
   * Opens master.sql in the output directory, creating the directory if needed, with the IDE
   * encoding when one is set. A missing file or unknown encoding gives null.
   */
  protected GenerationOutputStream createOldGenOutputStream()
  {
    GenerationOutputStream output = null;
    
    try
    {
      String dir = getOutputDir();
      File f = new File(dir);
      if(!f.exists())
        f.mkdirs();
      
      // e.g. output directory /out gives /out/master.sql.
      String path = dir + File.separator + "master";
      File masterFile = new File(path + ".sql");
      
      output = null;
      String encoding = Ide.getEnvironOptions().getEncoding();
      
      if(encoding == null)
        output = new SimpleGenerationOutputStream(new PrintStream(masterFile));
      else
        output = new SimpleGenerationOutputStream(new PrintStream(masterFile, encoding));
    }
    catch (FileNotFoundException e)
    {
      output = null;
    } catch (UnsupportedEncodingException e)
    {
      output = null;
    }
    
    return output;
  }
  protected void setOutputMainMasterStream(GenerationOutputStream masterStream)
  {
    this.m_mainMasterOutputStream = masterStream;
  }
  
  protected GenerationOutputStream getOutputMainMasterStream()
  {
    return(m_mainMasterOutputStream);
  }
  
  
  protected StringTemplateGroup getTemplateGroup()
  {
    return m_templateGroup;
  }

  protected void setTemplateGroup(StringTemplateGroup templateGroup)
  {
    m_templateGroup = templateGroup;
  }
  
  protected PersistenceUtility getPersistenceUtility()
  {
    return m_persistenceUtility;
  }
  protected void setPersistenceUtility(PersistenceUtility persistenceUtility)
  {
    m_persistenceUtility = persistenceUtility;
  }

  protected GenerateAudience getAudience()
  {
    return m_audience;
  }
  
  protected void setAudience(GenerateAudience audience)
  {
    m_audience = audience;
  }
  
  public void addEventListener(GenerateEventListener listener)
  {
    getAudience().addListener(listener);
  }

  /**
   * May be called from another thread. The volatile field makes the change visible to the loops
   * polling shouldCancel.
   */
  @Override
  public void signalCancel()
  {
    m_shouldCancel = true;
  }
  
  protected boolean shouldCancel()
  {
    return m_shouldCancel;
  }
  
  private void fireEventListeners(GenerateEvent event)
  {
    getAudience().fireListeners(event);
  }

  public String getTemplateName()
  {
    return m_templateName;
  }

  /**
   * Loads the named group through the registered loader. The context class loader is set to this
   * class's loader first, so the templates package is found from this plugin's classpath.
   */
  public void setTemplateName(String templateName)
  {
    m_templateName = templateName;
    Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
    setTemplateGroup(StringTemplateGroup.loadGroup(templateName));
  }

  protected void setFilters(MigrationObjectFilterList filters)
  {
    m_filters = filters;
  }
  
  // Instance variables
  
  private StringTemplateGroup m_templateGroup = null;
  private GenerationOutputStream m_mainMasterOutputStream = null;
  private PersistenceUtility m_persistenceUtility = null;
  private GenerateAudience m_audience = null;
  /**
   * Volatile because signalCancel and the generation loops can run on different threads.
   */
  private volatile boolean m_shouldCancel = false;
  private String m_templateName = null;
  private static final String DEFAULT_TEMPLATE_NAME = "10g";

  private MigrationObjectFilterList m_filters = null;
  private static final SimpleDateFormat S_DATEFORMAT =
    new SimpleDateFormat("yyyyMMddHHmmss");

  // Views (as schema.view) that need to be recompiled.
  private ArrayList<String> m_viewsListForRecompile = null;
  private static Logger s_log =
    Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
  /**
   * When true, generation skips sequences, roles, column comments, constraints and grants, and
   * writes tables, indexes and synonyms.
   */
  private boolean m_tablesOnly = false;
  
  /**
   * Schemas accepted by generateCreateUsers, keyed by schema id. It drives generateSchema's second
   * pass, findParentSchema and getAllSchemaNames.
   */
  private Hashtable<DBObjectId, MdSchema> m_schemaCache =
    new Hashtable<DBObjectId, MdSchema> ();
   
    /**
     * Filtered schema count from findSchemaCount. With m_attemptLeastPrivilege, a value of 1
     * selects single-schema mode.
     */
    private int m_numSchema;
    private boolean m_attemptLeastPrivilege;
    private String m_currentSchemaDumpDir;
    private Hashtable<String,String> m_SchemaDumpHashTable = null;
    /**
     * Object id to grant text. It is rebuilt as empty by loadDependencies and read by
     * generateIndividualTable, generateIndividualPersistableObject and generateObjectGrants.
     */
    private HashMap<Long, String> m_dependencies = null;

    
    /**
     * Counts emulation packages written. generateEmulationPackage writes the shared package only
     * while it is 0.
     */
    private int m_counterForEmulationPkg = 0;
  /**
   * Created by getBaseGenerationObject during construction. Every write goes through it.
   */
  private BaseGeneration m_baseGeneration;
    
  // Methods
   
    public void setOutputDir(String outputDir) {
        // The directory is handed to the writer. m_outputDir, returned by getOutputDir, is not
        // changed here.
        m_baseGeneration.setBaseDirectory(outputDir);
    }
    
    public void setProjectName(String projectName){
        // Characters removed from the project name.
        final String[] specials = {".","@","`","!","\"","%","&","-","+","=","{","}","[","]",";",":","<",">","?","~","/","*","^","(",")","#","$","|","'",",","\\",};
        if(projectName!=null&&projectName.trim().length()>0){
            // Names longer than 30 characters after trimming are cut to their first 29 characters
            // before special characters are removed.
            if(projectName.trim().length()>30)projectName=projectName.trim().substring(0,29);
            projectName = projectName.trim();
            // Each listed character is removed, e.g. "my.project-01" becomes "myproject01". A null
            // or blank name is passed on unchanged.
            for(int i=0;i<specials.length;i++)
                if(projectName.contains(specials[i]))projectName = projectName.replace(specials[i], "");
        }
        m_projectName = projectName;
        m_baseGeneration.setProjectName(m_projectName);
    }

  /**
   * Returns the project name.
   * @return - String
   */
    public String getProjectName() {
        return m_projectName;
    }
   

    public String getOutputDir() {
        return m_outputDir;
    }
    
    public BaseGeneration getGenerator() {
        return m_baseGeneration;
    }

    public void setGenerator(BaseGeneration m_baseGeneration) {
        this.m_baseGeneration = m_baseGeneration;
    }
  
    /**
     * Builds a new list of the cached schema names in Hashtable iteration order. It is empty until
     * generateCreateUsers has run.
     */
    public ArrayList<String> getAllSchemaNames() {
        ArrayList<String> schemaList = new ArrayList<String>();
        for (MdSchema schema : m_schemaCache.values()) {
            schemaList.add(schema.getName());
        }
        return schemaList;
    } 
    
    /**
     * Returns the name of the schema with this id, or null when it cannot be loaded.
     */
    private String getSchemaNameFromDBObjectId(DBObjectId id) {
        try {
            MdSchema schema = MdSchema.retrieveExistingInstance(getPersistenceManager(), id);
            return schema.getName();
        } catch (PersistenceException e) {
        } catch (NoSuchObjectException e) {
        }
    return null;
  }
  
    public void isOnlineGenerationMode(boolean isOnlineGenerationMode){
    this.m_isOnlineGenerationMode = isOnlineGenerationMode;
 }
    public boolean getOnlineGenerationMode(){
    return this.m_isOnlineGenerationMode;
  }
  
    public void setOnlineGenerationFile(File onlineGenerationFile){
      this.m_onlineGenerationFile = onlineGenerationFile;
  }
    public File getOnlineGenerationFile(){
      return this.m_onlineGenerationFile;
  }

    /**
     * Passes straight to the writer's editMainMasterFile, so it needs the writer created by the
     * constructor.
     */
    public void editMainMasterFile() throws Exception{
        m_baseGeneration.editMainMasterFile();
    }

    private boolean m_isOnlineGenerationMode = false;
    private File m_onlineGenerationFile;
}
