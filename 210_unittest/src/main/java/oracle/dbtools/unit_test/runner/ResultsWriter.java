/*
 * Writes unit-test run results into the repository through named SQL statements that getQuery
 * reads from an XML resource. Each merge method follows the same path: reuse the caller's id or
 * make a random UUID, lock the shared repository connection, fill a map of bind names, run the
 * statement, commit, and unlock in finally. A merge returns the new id only after its commit
 * succeeds, and callers pass those ids on: a test result id is the parent of implementation
 * results, and an implementation result id is the parent of argument and validation results. The
 * two add methods link existing result ids into a suite at a sequence number, and SQL failures are
 * caught and logged as warnings.
 */
package oracle.dbtools.unit_test.runner;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.testObjects.UtSuite;
import oracle.dbtools.unit_test.testObjects.UtTest;
import oracle.dbtools.unit_test.testObjects.UtTestImpl;

public class ResultsWriter {

    /**
     * Builds the resource and its parser on every call. It then looks up the statement for the key
     * through the repository connection and returns its SQL text; the keys used are the writer
     * method names, such as mergeTestResult and addTestToSuite.
     */
    public static String getQuery(String key)   {
        MetaResource qres;
        
        qres = new MetaResource(UtAddin.class.getClassLoader(), "/oracle/dbtools/unit_test/runner/UtRunnerSql.xml");
        QueryXMLSupport query_support = QueryXMLSupport.getQueryXMLSupport(qres);
        return query_support.getQuery(key, UtAddin.getRepositoryManager().getConnection()).getSql();
    }
    
    // Returns the written id, or the passed id when nothing was written
    public static String mergeTestResult(UtTest test, String utr_id, String owner, String connection, StatusObject statusObject)   {
        
        // A null id is replaced by a random UUID so the statement always gets a key; a non-null id
        // is passed through as given.
        String new_utr_id = utr_id;
        if (new_utr_id == null)   {
            new_utr_id = UUID.randomUUID().toString();
        }
        // Keys are the bind names of the named statement, and values are the data bound to them.
        HashMap data_map = new HashMap();

        //lock db connection
        Connection db_connection   = UtAddin.getRepositoryManager().getConnection();
        DBUtil     db_util         = null;
       
        
        // If the lock is refused, nothing is written and a warning is logged. The unlock in finally
        // runs only when this lock was taken.
        boolean locked = Connections.getInstance().lock(db_connection);
        if (!locked)   {
            Logger.getLogger(ResultsWriter.class.getName()).log(Level.WARNING, "Repository connection is locked; test result was not written");
        }
        if (locked == true)  {

            
            try {
                
                db_util = DBUtil.getInstance(db_connection); 
                db_util.setRaiseError(true);
                
                // The key must name a statement in UtRunnerSql.xml.
                String sql = getQuery("mergeTestResult");
                    
                data_map.put("UTR_ID", new_utr_id);
                data_map.put("UT_ID", test.getId());
                data_map.put("TEST_NAME", test.getTestName());
                data_map.put("STATUS", statusObject.getStatus());
                // The message is cut to the database's limit before binding; truncateMessage holds
                // the numbers.
                data_map.put("MESSAGE", truncateMessage(db_connection, statusObject.getMessage()));
                data_map.put("COVERAGE", statusObject.getCoverage());
                data_map.put("TEST_USER_NAME", owner);
                data_map.put("CONNECTION_NAME", connection);

                // If this or the commit throws an SQLException, control jumps to the handler and
                // skips the lines below, so utr_id keeps the caller's value.
                db_util.executeUpdate(sql, data_map);
                // The commit runs while the lock is still held, so no other writer that takes the
                // same lock can interleave with this transaction.
                db_connection.commit();
                // Reached only after a successful commit, so on any SQL failure the method returns
                // the caller's original id, which may be null.
                utr_id = new_utr_id;


            } catch (SQLException e)   {
                // The warning text is the top stack frame of the exception; the exception is
                // attached to the log record and is not rethrown.
                Logger.getLogger(ResultsWriter.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e); 

            } finally {
                // Runs on success and on SQL failure alike, so this method does not leave the
                // shared connection locked.
                Connections.getInstance().unlock(db_connection);
            }  
        }
        
        return utr_id;
    }
    
    
    /**
     * Records a suite result: overall status, message and coverage, plus optional startup and
     * teardown steps. Returns the written id, or the passed id when the lock is refused or the
     * write fails.
     */
    public static String mergeSuiteResult(UtSuite utSuite, String utsr_id, StatusObject statusObject, StatusObject startupObject, StatusObject teardownObject)   {
        
        String new_utsr_id = utsr_id;
        if (new_utsr_id == null)   {
            new_utsr_id = UUID.randomUUID().toString();
        }
        HashMap data_map = new HashMap();

        //lock db connection
        Connection db_connection   = UtAddin.getRepositoryManager().getConnection();
        DBUtil     db_util         = null;
       
        
        // When the lock is refused nothing is written, the else branch logs a warning, and the
        // caller's id is returned unchanged.
        if (Connections.getInstance().lock(db_connection) == true)  {

            
            try {
                
                db_util = DBUtil.getInstance(db_connection); 
                db_util.setRaiseError(true);
                
                String sql = getQuery("mergeSuiteResult");
                    
                data_map.put("UTSR_ID", new_utsr_id);
                data_map.put("UT_SID", utSuite.getSid());
                data_map.put("SUITE_NAME", utSuite.getSuiteName());
                data_map.put("STATUS", statusObject.getStatus());
                data_map.put("MESSAGE", truncateMessage(db_connection, statusObject.getMessage()));

                // A missing step still fills all five of its bind names with DBUtil.NULL_VALUE, so
                // the statement receives the same set of binds either way.
                if (startupObject != null)   {
                    data_map.put("STARTUP_STATUS", startupObject.getStatus());
                    data_map.put("STARTUP_MESSAGE", truncateMessage(db_connection, startupObject.getMessage()));
                    data_map.put("STARTUP_START_TIME", startupObject.getBeginTime());
                    data_map.put("STARTUP_END_TIME", startupObject.getEndTime());
                    data_map.put("STARTUP_DURATION", startupObject.getDuration());
                }  else   {
                    data_map.put("STARTUP_STATUS", DBUtil.NULL_VALUE);
                    data_map.put("STARTUP_MESSAGE", DBUtil.NULL_VALUE);
                    data_map.put("STARTUP_START_TIME", DBUtil.NULL_VALUE);
                    data_map.put("STARTUP_END_TIME", DBUtil.NULL_VALUE);
                    data_map.put("STARTUP_DURATION", DBUtil.NULL_VALUE);
                }
                
                // Teardown follows the same rule as startup: real values when the step is present,
                // NULL_VALUE for every column otherwise.
                if (teardownObject != null)   {
                    data_map.put("TEARDOWN_STATUS", teardownObject.getStatus());
                    data_map.put("TEARDOWN_MESSAGE", truncateMessage(db_connection, teardownObject.getMessage()));
                    data_map.put("TEARDOWN_START_TIME", teardownObject.getBeginTime());
                    data_map.put("TEARDOWN_END_TIME", teardownObject.getEndTime());
                    data_map.put("TEARDOWN_DURATION", teardownObject.getDuration());
                }  else   {
                    data_map.put("TEARDOWN_STATUS", DBUtil.NULL_VALUE);
                    data_map.put("TEARDOWN_MESSAGE", DBUtil.NULL_VALUE);
                    data_map.put("TEARDOWN_START_TIME", DBUtil.NULL_VALUE);
                    data_map.put("TEARDOWN_END_TIME", DBUtil.NULL_VALUE);
                    data_map.put("TEARDOWN_DURATION", DBUtil.NULL_VALUE);
                }

                data_map.put("COVERAGE", statusObject.getCoverage());
                
                db_util.executeUpdate(sql, data_map);
                db_connection.commit();
                // Set only after the commit; a refused lock or an SQL failure returns the caller's
                // utsr_id.
                utsr_id = new_utsr_id;


            } catch (SQLException e)   {
                Logger.getLogger(ResultsWriter.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e); 

            } finally {
                Connections.getInstance().unlock(db_connection);
            }  
        } else {
            Logger.getLogger(ResultsWriter.class.getName()).log(Level.WARNING, "Repository connection is locked; result was not written");
        }
        
        return utsr_id;

    }
    
    /**
     * Records one implementation run under a test result. utr_id names the parent row and is bound
     * as given, never generated here. Besides the main status and timings, the startup, operation
     * call and teardown steps are each optional and are bound as NULL_VALUE when absent.
     */
    public static String mergeTestImplResult(UtTestImpl utImpl, String utr_id, String utir_id, StatusObject statusObject, StatusObject startupObject, StatusObject opCallObject, StatusObject teardownObject)   {
        
        String new_utir_id = utir_id;
        if (new_utir_id == null)   {
            new_utir_id = UUID.randomUUID().toString();
        }
        HashMap data_map = new HashMap();

        //lock db connection
        Connection db_connection   = UtAddin.getRepositoryManager().getConnection();
        DBUtil     db_util         = null;
        
        
        if (Connections.getInstance().lock(db_connection) == true)  {

            
            try {
                
                db_util = DBUtil.getInstance(db_connection);
                db_util.setRaiseError(true);
                
                String sql = getQuery("mergeTestImplResult");
                    
                data_map.put("UTIR_ID", new_utir_id);
                data_map.put("UTI_ID", utImpl.getUtiId());
                data_map.put("UTR_ID", utr_id);
                data_map.put("IMPL_NAME", utImpl.getName());
                data_map.put("STATUS", statusObject.getStatus());
                data_map.put("MESSAGE", truncateMessage(db_connection, statusObject.getMessage()));
                // The times are the formatted strings from StatusObject and the duration is its
                // summed milliseconds; each is null if that side of the timer never ran.
                data_map.put("START_TIME", statusObject.getBeginTime());
                data_map.put("END_TIME", statusObject.getEndTime());
                data_map.put("DURATION", statusObject.getDuration());
                

                if (startupObject != null)   {
                    data_map.put("STARTUP_STATUS", startupObject.getStatus());
                    data_map.put("STARTUP_MESSAGE", truncateMessage(db_connection, startupObject.getMessage()));
                    data_map.put("STARTUP_START_TIME", startupObject.getBeginTime());
                    data_map.put("STARTUP_END_TIME", startupObject.getEndTime());
                    data_map.put("STARTUP_DURATION", startupObject.getDuration());
                }  else   {
                    data_map.put("STARTUP_STATUS", DBUtil.NULL_VALUE);
                    data_map.put("STARTUP_MESSAGE", DBUtil.NULL_VALUE);
                    data_map.put("STARTUP_START_TIME", DBUtil.NULL_VALUE);
                    data_map.put("STARTUP_END_TIME", DBUtil.NULL_VALUE);
                    data_map.put("STARTUP_DURATION", DBUtil.NULL_VALUE);
                }
                
                // The operation call step uses the same present-or-NULL_VALUE pattern as startup
                // and teardown.
                if (opCallObject != null)   {
                    data_map.put("OP_CALL_STATUS", opCallObject.getStatus());
                    data_map.put("OP_CALL_MESSAGE", truncateMessage(db_connection, opCallObject.getMessage()));
                    data_map.put("OP_CALL_START_TIME", opCallObject.getBeginTime());
                    data_map.put("OP_CALL_END_TIME", opCallObject.getEndTime());
                    data_map.put("OP_CALL_DURATION", opCallObject.getDuration());
                }  else   {
                    data_map.put("OP_CALL_STATUS", DBUtil.NULL_VALUE);
                    data_map.put("OP_CALL_MESSAGE", DBUtil.NULL_VALUE);
                    data_map.put("OP_CALL_START_TIME", DBUtil.NULL_VALUE);
                    data_map.put("OP_CALL_END_TIME", DBUtil.NULL_VALUE);
                    data_map.put("OP_CALL_DURATION", DBUtil.NULL_VALUE);
                }
                
                if (teardownObject != null)   {
                    data_map.put("TEARDOWN_STATUS", teardownObject.getStatus());
                    data_map.put("TEARDOWN_MESSAGE", truncateMessage(db_connection, teardownObject.getMessage()));
                    data_map.put("TEARDOWN_START_TIME", teardownObject.getBeginTime());
                    data_map.put("TEARDOWN_END_TIME", teardownObject.getEndTime());
                    data_map.put("TEARDOWN_DURATION", teardownObject.getDuration());
                }  else   {
                    data_map.put("TEARDOWN_STATUS", DBUtil.NULL_VALUE);
                    data_map.put("TEARDOWN_MESSAGE", DBUtil.NULL_VALUE);
                    data_map.put("TEARDOWN_START_TIME", DBUtil.NULL_VALUE);
                    data_map.put("TEARDOWN_END_TIME", DBUtil.NULL_VALUE);
                    data_map.put("TEARDOWN_DURATION", DBUtil.NULL_VALUE);
                }

                db_util.executeUpdate(sql, data_map);
                db_connection.commit();
                // Set only after the commit, so a caller that passes this id as the parent of
                // argument and validation results gets its original value back when the write
                // failed.
                utir_id = new_utir_id;


            } catch (SQLException e)   {
                Logger.getLogger(ResultsWriter.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e); 

            } finally {
                Connections.getInstance().unlock(db_connection);
            }  
        } else {
            Logger.getLogger(ResultsWriter.class.getName()).log(Level.WARNING, "Repository connection is locked; result was not written");
        }
        
        return utir_id;
    }
    
    /**
     * Records the outcome of one argument check of an implementation run; utir_id and uti_id tie
     * it to the implementation result and the implementation. Only utiar_id is generated when
     * null, and only status and a truncated message are written, with no timings.
     */
    public static String mergeTestImplArgResult(String utiar_id, String utir_id, String uti_id, String arg_id, String arg_name, StatusObject statusObject)   {
        
        String new_utiar_id = utiar_id;
        if (new_utiar_id == null)   {
            new_utiar_id = UUID.randomUUID().toString();
        }
        HashMap data_map = new HashMap();

        //lock db connection
        Connection db_connection   = UtAddin.getRepositoryManager().getConnection();
        DBUtil     db_util         = null;
        
        
        if (Connections.getInstance().lock(db_connection) == true)  {

            
            try {
                
                db_util = DBUtil.getInstance(db_connection); 
                db_util.setRaiseError(true);
                
                String sql = getQuery("mergeTestImplArgResult");
                    
                data_map.put("UTIAR_ID", new_utiar_id);
                data_map.put("UTIR_ID", utir_id);
                data_map.put("UTI_ID", uti_id);
                data_map.put("ARG_ID", arg_id);
                data_map.put("ARG_NAME", arg_name);
                data_map.put("STATUS", statusObject.getStatus());
                data_map.put("MESSAGE", truncateMessage(db_connection, statusObject.getMessage()));
                
                db_util.executeUpdate(sql, data_map);
                db_connection.commit();
                utiar_id = new_utiar_id;


            } catch (SQLException e)   {
                Logger.getLogger(ResultsWriter.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e); 

            } finally {
                Connections.getInstance().unlock(db_connection);
            }  
        } else {
            Logger.getLogger(ResultsWriter.class.getName()).log(Level.WARNING, "Repository connection is locked; result was not written");
        }
        
        return utiar_id;

    }
    
    /**
     * Records one validation of an implementation run, with the same linkage as
     * mergeTestImplArgResult plus the validation type and the begin, end and duration taken from
     * statusObject.
     */
    public static String mergeTestImplValResult(String utivr_id, String utir_id, String uti_id, String val_id, String val_type, StatusObject statusObject)   {
        
        String new_utivr_id = utivr_id;
        if (new_utivr_id == null)   {
            new_utivr_id = UUID.randomUUID().toString();
        }
        HashMap data_map = new HashMap();

        //lock db connection
        Connection db_connection   = UtAddin.getRepositoryManager().getConnection();
        DBUtil     db_util         = null;
        
        
        if (Connections.getInstance().lock(db_connection) == true)  {

            
            try {
                
                db_util = DBUtil.getInstance(db_connection); 
                db_util.setRaiseError(true);
                
                String sql = getQuery("mergeTestImplValResult");
                    
                data_map.put("UTIVR_ID", new_utivr_id);
                data_map.put("UTIR_ID", utir_id);
                data_map.put("UTI_ID", uti_id);
                data_map.put("VAL_ID", val_id);
                data_map.put("VAL_TYPE", val_type);
                data_map.put("STATUS", statusObject.getStatus());
                data_map.put("MESSAGE", truncateMessage(db_connection, statusObject.getMessage()));                                
                
                // The timings come from the same statusObject as the status, so the validation
                // must be timed on that object.
                data_map.put("VAL_START_TIME", statusObject.getBeginTime());
                data_map.put("VAL_END_TIME", statusObject.getEndTime());
                data_map.put("VAL_DURATION", statusObject.getDuration());
                
                db_util.executeUpdate(sql, data_map);
                db_connection.commit();
                utivr_id = new_utivr_id;


            } catch (SQLException e)   {
                Logger.getLogger(ResultsWriter.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e); 

            } finally {
                Connections.getInstance().unlock(db_connection);
            }  
        } else {
            Logger.getLogger(ResultsWriter.class.getName()).log(Level.WARNING, "Repository connection is locked; result was not written");
        }
        
        return utivr_id;

    }
    
    /**
     * Links an existing test result to a suite result at the given sequence. Nothing is returned:
     * SQL failures are logged, and a refused lock skips the write.
     */
    public static void addTestToSuite(String utsr_id, String utr_id, int sequence)  {
        
        // Both ids are required; a null id is logged as SEVERE and the method returns before
        // taking the lock.
        if (utsr_id == null || utr_id == null)   {
            Logger.getLogger(ResultsWriter.class.getName()).log(Level.SEVERE, "BAD DATA");
            return;
        }
        HashMap data_map = new HashMap();

        //lock db connection
        Connection db_connection   = UtAddin.getRepositoryManager().getConnection();
        DBUtil     db_util         = null;
       
        
        if (Connections.getInstance().lock(db_connection) == true)  {

            
            try {

                db_util = DBUtil.getInstance(db_connection); 
                db_util.setRaiseError(true);
                
                String sql = getQuery("addTestToSuite");
                    
                data_map.put("UTSR_ID", utsr_id);
                data_map.put("UTR_ID", utr_id);
                // The int sequence is autoboxed to Integer before it goes into the bind map.
                data_map.put("SEQUENCE", sequence);


                db_util.executeUpdate(sql, data_map);
                db_connection.commit();


            } catch (SQLException e)   {
                Logger.getLogger(ResultsWriter.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e); 

            } finally {
                Connections.getInstance().unlock(db_connection);
            }  
        }
   
    }
    
    /**
     * Same steps as addTestToSuite, linking the nested suite result utnsr_id under the suite
     * result utsr_id at the given sequence.
     */
    public static void addNestedSuiteToSuite(String utsr_id, String utnsr_id, int sequence)  {
        
        if (utsr_id == null || utnsr_id == null)   {
            Logger.getLogger(ResultsWriter.class.getName()).log(Level.SEVERE, "BAD DATA");
            return;
        }
        HashMap data_map = new HashMap();

        //lock db connection
        Connection db_connection   = UtAddin.getRepositoryManager().getConnection();
        DBUtil     db_util         = null;
       
        
        if (Connections.getInstance().lock(db_connection) == true)  {

            
            try {

                db_util = DBUtil.getInstance(db_connection); 
                db_util.setRaiseError(true);
                
                String sql = getQuery("addNestedSuiteToSuite");
                    
                data_map.put("UTSR_ID", utsr_id);
                data_map.put("UTNSR_ID", utnsr_id);
                data_map.put("SEQUENCE", sequence);


                db_util.executeUpdate(sql, data_map);
                db_connection.commit();


            } catch (SQLException e)   {
                Logger.getLogger(ResultsWriter.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e); 

            } finally {
                Connections.getInstance().unlock(db_connection);
            }  
        }
   
    }
    
    /**
     * Caps a message at the limit for the connected database version. Over the limit, it keeps the
     * first max_io - 4 characters and appends three dots, for max_io - 1 characters in all. For
     * example, a 2500-character message on a 10g or later database becomes 1996 characters plus
     * "..." for 1999 in all; on an older database it becomes 999.
     */
    private static String truncateMessage(Connection connection, String message)  {
        
        //Databases older than 10g only keep 1000 characters in the message
        int max_io = 2000;
        // The version is looked up for the given connection on each call; any version ordered
        // before DBUtil.ORACLE10g_VERSION lowers the cap to 1000.
        if (RaptorVersionTracker.getDbVersion(connection).compareTo(DBUtil.ORACLE10g_VERSION) < 0)   {
            max_io = 1000;
        }

        // Null and messages at or under the limit pass through unchanged, so a 2000-character
        // message on 10g is not cut.
        if (message != null && message.length() > max_io)   {
            message = message.substring(0, max_io - 4) + "..." ;
        }
        
        return message;
    }

}
