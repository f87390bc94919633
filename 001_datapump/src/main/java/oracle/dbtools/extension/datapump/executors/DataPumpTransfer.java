/*
 * Copies Data Pump dump files between cloud object storage and a database directory, in either
 * direction, and logs each step through the model's tool logger. Both transfer methods read the
 * "dumpfile" and "dumpuri" lists from the model's arguments and pair them by position. Before each
 * copy they store the current URL under "cloud_url", then ask CSCommon for the storage locations.
 * transferToCloud first asks the database which file names the job actually used, then expands the
 * substitution variables in the configured names and URIs against that list. When a log flush
 * fails, the model is marked invalid and the transfer methods return false.
 */
package oracle.dbtools.extension.datapump.executors;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.extension.datapump.DataPumpQuery;
import oracle.dbtools.extension.datapump.DataPumpResources;
import oracle.dbtools.extension.datapump.common.DataPumpArguments;
import oracle.dbtools.extension.datapump.common.DataPumpModel;
import oracle.dbtools.extension.datapump.exceptions.ProcessFailedException;
import oracle.dbtools.http.CloudStorageUrl;
import oracle.dbtools.net.commands.CSCommon;
import oracle.dbtools.transfer.location.Location;

public class DataPumpTransfer {
  private static final String NL = "\n"; // sqlcl, no \r\n
  
  /**
   * Supplies the connection, the argument map, the tool logger and the validity flag that the
   * result reports.
   */
  private DataPumpModel _model;

  /**
   * Arguments unpacked for convenience.
   */
  private DataPumpArguments _args;

  /**
   * The arguments are not read here; each transfer method loads them when it runs.
   */
  public DataPumpTransfer(final DataPumpModel model) {
    _model = model;
  }
  
  /*
   * Transfer from cloud storage into the database directory.
   */
  public boolean transferFromCloud() throws ProcessFailedException {

    if (_model.isVerbose() || _model.isDebug()) {
      _model.getToolLogger().logProcessStart(DataPumpResources.getString("DP_TRANS"));
      if (!_model.ToolLoggerFlushLog()) {
        _model.isValid(false);
        return false;
      }
      
    }
    int i = 0;
    boolean copyFailed = false;
    _args = _model.getArgs();
    // The n-th file name is copied from the n-th URI. The index advances only after a successful
    // copy, because any failure leaves the loop by exception or by return.
    List<String> fileNames = (List<String>) _args.get("dumpfile");
    List<String> uris = (List<String>) _args.get("dumpuri");

    try {
      for (String fileName: fileNames) {
        
        // The target is the directory argument joined to the file name with "/".
        String tgt =  _args.get("dumpdirectory") + "/" + fileName;
        String src =  uris.get(i);
        
          // The transfer message is logged for every file, whatever the verbosity, and is flushed
          // at once.
          _model.getToolLogger().log(DataPumpResources.format("DPTRANS_TRANSFER", src, tgt));
          if (!_model.ToolLoggerFlushLog()) {
            _model.isValid(false);
            return false;
          }
          
        try {
          CloudStorageUrl csFinalUrl= new CloudStorageUrl(src);
          // getOciLocation is given the whole argument map, which now carries this file's URL.
          _args.put("cloud_url", csFinalUrl);
          final Location srcLocation = CSCommon.getOciLocation(_args);
          Location tgtLocation = CSCommon.getDbDirectoryLocation(_model.getConn());
        
          srcLocation.connect();
          try {
            try (InputStream is =
                new BufferedInputStream(srcLocation.asInputStream(null, 0, 0))) {
              tgtLocation.connect();
              tgtLocation.copy(is, tgt);
                _model.getToolLogger().log(DataPumpResources.format("DPTRANS_COPIED", tgt, src) + NL);
            }
            i++;
          } catch (IOException e) {
            _model.getToolLogger().log(DataPumpResources.format("DPTRANS_COPY_FAILED", tgt, src) + NL);
            if (!_model.ToolLoggerFlushLog()) {
              _model.isValid(false);
              return false;
            }
            throw new ProcessFailedException(e, DataPumpResources.getString("DP_TRANS"));
          }
        }
        catch(IOException e) {
          _model.getToolLogger().log(DataPumpResources.format("DPTRANS_COPY_FAILED", tgt, src) + NL);
          if (!_model.ToolLoggerFlushLog()) {
            _model.isValid(false);
            return false;
          }
          throw new ProcessFailedException(e, DataPumpResources.getString("DP_TRANS"));        
        }
      }
    } finally {
      if (_model.isVerbose() || _model.isDebug()) {
        _model.getToolLogger().logProcessEnd();
      }
      if (!_model.ToolLoggerFlushLog()) {
        _model.isValid(false);
        return false;
      }
    }
    return _model.isValid();
  }

  /*
   * Transfer from the database directory to cloud storage.
   */
  public boolean transferToCloud() throws ProcessFailedException {

    // Unlike transferFromCloud, no flush follows the start message, so a logger failure is first
    // noticed at the first file.
    if (_model.isVerbose() || _model.isDebug()) {
      _model.getToolLogger().logProcessStart(DataPumpResources.getString("DP_TRANS"));
    }
    int i = 0;
    int copied = 0;
    boolean copyFailed = false;
    _args = _model.getArgs();
    List<String> origFileNames = (List<String>) _args.get("dumpfile");
    List<String> origUris =  (List<String>) _args.get("dumpuri");
    List<String> usedFileNames = null;
    try {
      // The used names are needed before expansion; an SQL failure aborts the transfer.
      usedFileNames = readUsedFileNames();
    }catch (SQLException e) {
      throw new ProcessFailedException(e, DataPumpResources.getString("DP_TRANS"));
    }

    // Names and URIs are expanded against the same used list so that they stay aligned by index.
    // For example, exp%U.dmp with used names exp01.dmp and exp02.dmp yields two entries in each
    // list.
    List<String> fileNames = substituteVariablesInFilenames(
        origFileNames, usedFileNames);
    List<String> uris = substituteVariablesInFilenames(
        origUris, usedFileNames);
        
    for (String fileName: fileNames) {
      String src =  _args.get("dumpdirectory") + "/" + fileName;
      Path srcPath= new File(src).toPath();
      // More expanded files than URIs marks the model invalid and stops the transfer.
      if (i >= uris.size()) {
        _model.isValid(false);
        throw new ProcessFailedException(
            new IOException(DataPumpResources.getString("DPTRANS_COPY_ERROR") + NL),
            DataPumpResources.getString("DP_TRANS"));
      }
      String tgt =  uris.get(i);
      
        _model.getToolLogger().log(DataPumpResources.format("DPTRANS_TRANSFER", src, tgt));
        if (!_model.ToolLoggerFlushLog()) {
          _model.isValid(false);
          return false;
        }
      try {
        CloudStorageUrl csFinalUrl= new CloudStorageUrl(tgt);
        _args.put("cloud_url", csFinalUrl);
        Location tgtLocation = CSCommon.getOciLocation(_model.getArgs());
        Location srcLocation = CSCommon.getDbDirectoryLocation(_model.getConn());

        try {
          try (InputStream is =
              new BufferedInputStream(srcLocation.asInputStream(srcPath, -1, -1))) {
            // A null location skips the copy without counting it as copied or as failed.
            if (tgtLocation != null) {
              
              tgtLocation.connect();
              
              tgtLocation.copy(is, null);
              copied++;

                _model.getToolLogger().log(
                  DataPumpResources.format("DPTRANS_COPIED", tgt, src) + NL); 
                if (!_model.ToolLoggerFlushLog()) {
                  _model.isValid(false);
                  return false;
                }
                
                
            }
          }
        } catch (IOException se) {
          // Move onto next file.
          copyFailed = true;
          _model.getToolLogger().log(DataPumpResources.format("DPTRANS_COPY_FAILED", src, tgt) + NL);
          if (!_model.ToolLoggerFlushLog()) {
            _model.isValid(false);
            return false;
          }
        }
      } catch (IOException se) {
        // Move onto next file.
        copyFailed = true;
        _model.getToolLogger().log(DataPumpResources.format("DPTRANS_COPY_FAILED", src, tgt) + NL);
        if (!_model.ToolLoggerFlushLog()) {
          _model.isValid(false);
          return false;
        }
      }
      // Unlike transferFromCloud, the URI index advances for every file, whether or not it was
      // copied.
      i++;
    }
    
    // Need to determine if any copies have succeeded.

    try {
        // Failure is reported only when no file was copied, so a partial failure still returns
        // the model's validity.
        if (copyFailed && copied < 1) {
          _model.isValid(false);
          throw new IOException(DataPumpResources.getString("DPTRANS_COPY_ERROR") + NL);
        }
      } catch (IOException e) {
        throw new ProcessFailedException(e, DataPumpResources.getString("DP_TRANS"));
      } finally {

        // Runs even when the check above throws, so the process end is still logged.
        if (_model.isVerbose() || _model.isDebug()) {
          _model.getToolLogger().logProcessEnd();

        }
        if (!_model.ToolLoggerFlushLog()) {
          _model.isValid(false);
          return false;
          }
      }
    


    return _model.isValid();
  }
  

  /**
   * Logs only when debug mode is on.
   */
  private void doDebug(String msg) {
    if (_model.isDebug()) {
    	_model.getToolLogger().log(msg);
    }
  }
  
  /**
   * <p>Substitute the variables in the filenames.</p>
   * <p>Substitution variable %U = [01-99], %L = [01-]</p>
   * <p>The %U and %L substitution variables can be combined.</p>
   * %d, %m, %y and %t (either case) are replaced with date parts.
   * @param fileNames A list of file names, possibly with substitution variables.
   * @param usedFileNames A list of existing file names that are currently used to export data.
   */
  private List<String> substituteVariablesInFilenames(List<String> fileNames, List<String> usedFileNames) {
    // Each name is tried with the numbers 01, 02 and so on in turn. A candidate is kept when it
    // ends with a used file name, and the first candidate without a match stops that name. The
    // limit is unbounded for %L, 99 for %U, and one pass otherwise. For example, with used names
    // exp01.dmp and exp02.dmp, "exp%U.dmp" keeps exp01.dmp and exp02.dmp and stops at exp03.dmp. A
    // name with no match at all is dropped.
    List<String> result = new ArrayList<>();
    for (String fileName: fileNames) {
      int maxIterations = 1;
      
      if (fileName.contains("%L") || fileName.contains("%l")) {
        maxIterations = Integer.MAX_VALUE;
      } else if (fileName.contains("%U") || fileName.contains("%u")) {
        maxIterations = 99;
      }

      for (int i = 1; i <= maxIterations; i++) {
        String name = fileName;
        // The number is at least two digits, so 7 becomes "07" and 100 becomes "100".
        String num = String.format("%02d", i);
        // replaceAll takes a regular expression, but these tokens hold no special characters, so
        // they match literally.
        name = name.replaceAll("%U", num).replaceAll("%u", num);
        name = name.replaceAll("%L", num).replaceAll("%l", num);
        LocalDate now = LocalDate.now();
        String day = String.format("%02d", now.getDayOfMonth());
        name = name.replaceAll("%D", day).replaceAll("%d", day);
        String month  = String.format("%02d", now.getMonthValue());
        name = name.replaceAll("%M", month).replaceAll("%m", month);
        String year  = String.format("%04d", now.getYear());
        name = name.replaceAll("%Y", year).replaceAll("%y", year);
        // %T becomes the year, month and day run together with no separators.
        String time = year+month+day;
        name = name.replaceAll("%T", time).replaceAll("%t", time);
        boolean found = false;
        // The loop does not stop at a match, so a candidate that ends with two used names is added
        // twice. endsWith is case-sensitive.
        for (String usedFileName: usedFileNames) {
          if (name.endsWith(usedFileName)) {
            result.add(name);
            found = true;
          }
        }
        if (!found) {
          break;
        }
        
      }
    }
    return result;
  }

  private List<String> readUsedFileNames() throws SQLException {
    List<String> result = new ArrayList<>();
    
    Connection conn = _model.getConn();
    // A null job name becomes empty. Single quotes are doubled so that the name stays inside an
    // SQL string literal.
    String jobName = _args.getString("jobname");

    String query = 
        DataPumpQuery.getQuery("datapumpUsedFileNames", _model.getConn());
    if (null != query) {
      query = query.replace("<JOBNAME>", 
          jobName == null ? "" : jobName.replace("'", "''"));
    }

    boolean amILocked = false;
    try {
      // The query runs only while the connection lock is held. If the lock is not obtained, the
      // list stays empty and transferToCloud then has no files to copy.
      amILocked = LockManager.lock(conn);
      if (amILocked) {
        DBUtil dbUtil = DBUtil.getInstance(_model.getConn());
        List<List<?>> rtn = dbUtil.executeReturnListofList(query, null);
        // First row is skipped.
        for (int i=1; i < rtn.size(); i++) {
          result.add((String)rtn.get(i).get(0));
        }
        // DBUtil records an SQL error instead of throwing it, so it is checked here after the rows
        // are read.
        SQLException e = dbUtil.getLastException();
        if (e != null) {
          throw e;
        }
      }
    }
    catch (SQLException e) {
      // A SQL error is logged and then passed on to the caller.
      doDebugDisplay(e.getLocalizedMessage());
      throw e;
    }
    finally {
      // The lock is released only if it was taken, and errors from unlock are ignored so they
      // cannot hide the result.
      try {
        if (amILocked)
          LockManager.unlock(conn);
      }
      catch (Exception f) {}
    
      // Here a failed flush only marks the model invalid; the names are still returned.
      if (!_model.ToolLoggerFlushLog()) {
        _model.isValid(false);
      }
    }
    return result;

  }
  
 
  /**
   * Logs in every mode, not only in debug, wrapped in the informational message format.
   */
  private void doDebugDisplay(String msg) {
    _model.getToolLogger().log(
        DataPumpResources.format("DPEXEC_INFORMATIONAL_MESSAGE", msg));
  }

  
}
