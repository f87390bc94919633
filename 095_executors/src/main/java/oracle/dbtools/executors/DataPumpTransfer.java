/*
 * Copies Data Pump dump files between a database directory and cloud object storage, in either
 * direction. Both transfer methods read the paired "dumpfile" and "dumpuri" lists from the model's
 * arguments and match them by position. For each file they store the URI as a CloudStorageUrl
 * under "cloud_url", build the cloud Location from those same arguments, and stream the bytes into
 * the other Location. Progress and failures go to the model's tool logger, which is flushed after
 * most messages; a failed flush marks the model invalid and returns false. Download stops at the
 * first failed file, while upload keeps going and fails only when nothing was copied.
 */
package oracle.dbtools.executors;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;

import oracle.dbtools.DataPumpResources;
import oracle.dbtools.commands.CSCommon;
import oracle.dbtools.common.DataPumpArguments;
import oracle.dbtools.common.DataPumpModel;
import oracle.dbtools.exceptions.ProcessFailedException;
import oracle.dbtools.http.CloudStorageUrl;
import oracle.dbtools.transfer.location.Location;

public class DataPumpTransfer {
	private static final String NL = "\n";
	/**
	 * Shared model that supplies the arguments, the connection, the logging flags and the validity
	 * flag that each transfer returns.
	 */
	private DataPumpModel _model;
	/**
	 * Argument map fetched from the model at the start of each transfer; the same map receives the
	 * "cloud_url" entry.
	 */
	private DataPumpArguments _args;


	public DataPumpTransfer(DataPumpModel model) {
		this._model = model;
	}

    /**
     * Downloads each URI in "dumpuri" into the dump directory, under the file name at the same
     * position in "dumpfile". Returns the model's validity flag, or false when a log flush fails.
     * A copy error is logged and then thrown as ProcessFailedException.
     */
    @SuppressWarnings("unchecked")
    public boolean transferFromCloud() throws ProcessFailedException {
        if (_model.isVerbose() || _model.isDebug()) {
            _model.getToolLogger().logProcessStart(DataPumpResources.getString("DP_TRANS"));
            if (!_model.ToolLoggerFlushLog()) {
                _model.isValid(false);
                return false;
            }
        }
        // Index into the URI list; it advances only after a successful copy, which keeps it
        // aligned because every failure leaves the loop by throwing.
        int i= 0;
        boolean copyFailed = false;
		_args = _model.getArgs();
		List<String> fileNames = (List<String>) _args.get("dumpfile");
		List<String> uris  = (List<String>) _args.get("dumpuri");
        try  {
            for (String fileName : fileNames) {
                // The target joins the directory argument and the file name, e.g. directory
                // "DATA_PUMP_DIR" and file "exp01.dmp" give "DATA_PUMP_DIR/exp01.dmp".
                String tgt = _args.get("dumpdirectory") + "/" + fileName;
                String src = uris.get(i);
                _model.getToolLogger().log(DataPumpResources.format("DPTRANS_TRANSFER", src, tgt ));
        		if (!_model.ToolLoggerFlushLog()) {
                    _model.isValid(false);
                    return false;
                }
				try {
                    CloudStorageUrl csFinalUrl = new CloudStorageUrl(src);
                    // Must be stored before getOciLocation is called, because that call receives
                    // this argument map.
                    _args.put("cloud_url", csFinalUrl);
                       Location srcLocation = CSCommon.getOciLocation(_args);
                       Location tgtLocation = CSCommon.getDbDirectoryLocation(_model.getConn());
                       srcLocation.connect();
                    try (InputStream is = new BufferedInputStream(srcLocation.asInputStream( null, 0, 0))) {
                        tgtLocation.connect();
                        tgtLocation.copy(is, tgt);
                        _model.getToolLogger().log(DataPumpResources.format("DPTRANS_COPIED", tgt, src )+"\n");
                        i++;
                    } catch (IOException e) {
                        _model.getToolLogger().log(DataPumpResources.format("DPTRANS_COPY_FAILED", tgt, src )+"\n");
                        if (!_model.ToolLoggerFlushLog()) {
                            _model.isValid(false);
                            return false;
                        } 
                        throw new ProcessFailedException(e, DataPumpResources.getString("DP_TRANS"));
                    }
			    } catch (IOException e) {
			        _model.getToolLogger().log(DataPumpResources.format("DPTRANS_COPY_FAILED", tgt, src )+"\n");
            	    if (!_model.ToolLoggerFlushLog()) {
		                _model.isValid(false);
		                return false;
            	    } 
			        throw new ProcessFailedException(e, DataPumpResources.getString("DP_TRANS"));
			    }
            }
        } finally {
            // Runs on success and on failure, so the process-end entry is written and flushed
            // either way.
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
     * Uploads each file named in "dumpfile" from the dump directory to the URI at the same
     * position in "dumpuri". Unlike the download, a failed file is logged and skipped, and the
     * loop goes on.
     */
    @SuppressWarnings("unchecked")
	public boolean transferToCloud() throws ProcessFailedException {

        if (_model.isVerbose() || _model.isDebug()) {
            _model.getToolLogger().logProcessStart(DataPumpResources.getString("DP_TRANS"));
        }

        int i= 0;
        // Counts successful uploads; together with copyFailed it decides the outcome after the
        // loop.
        int copied = 0;
        boolean copyFailed = false;
		_args = _model.getArgs();
		List<String> fileNames = (List<String>) _args.get("dumpfile");
		List<String> uris  = (List<String>) _args.get("dumpuri");
        for (String fileName : fileNames) {
            String src = _args.get("dumpdirectory") + "/" + fileName;
            Path srcPath = (new File(src)).toPath() ;
            String tgt = uris.get(i);
            _model.getToolLogger().log(DataPumpResources.format("DPTRANS_TRANSFER", src, tgt ));
        	if (!_model.ToolLoggerFlushLog()) {
                _model.isValid(false);
                return false;
            }
			try {
                CloudStorageUrl csFinalUrl = new CloudStorageUrl(tgt);
                _args.put("cloud_url", csFinalUrl);
                
                   Location tgtLocation = CSCommon.getOciLocation(_model.getArgs());
	               Location srcLocation = CSCommon.getDbDirectoryLocation(_model.getConn());
				try (InputStream is = new BufferedInputStream(srcLocation.asInputStream( srcPath, -1, -1))) {
					// When no cloud location is produced, the file is neither copied nor counted,
					// and no failure is recorded.
					if (tgtLocation != null) {
						tgtLocation.connect();
						tgtLocation.copy(is, null);
						copied++;
                        _model.getToolLogger().log(DataPumpResources.format("DPTRANS_COPIED", tgt, src ) + "\n");
                        if (!_model.ToolLoggerFlushLog()) {
                            _model.isValid(false);
                            return false;
                        }
					}
				} catch (IOException e) {
					copyFailed =true;
					_model.getToolLogger().log(DataPumpResources.format("DPTRANS_COPY_FAILED", src, tgt ) + "\n");
                    if (!_model.ToolLoggerFlushLog()) {
                        _model.isValid(false);
                        return false;
                    }
                }
            
             } catch (IOException e) {
                copyFailed =true;
		        _model.getToolLogger().log(DataPumpResources.format("DPTRANS_COPY_FAILED", src, tgt )+"\n");
        	    if (!_model.ToolLoggerFlushLog()) {
                    _model.isValid(false);
                    return false;
            	}
		     }
            // Advanced on every pass, success or failure, so each file stays paired with its own
            // URI.
            i++;
        }
        try {
            // Fails only when nothing was uploaded: with three files where two fail and one
            // copies, copied is 1 and the call returns normally; if all three fail, copied is 0
            // and ProcessFailedException is thrown.
            if (copyFailed && copied < 1) {
                _model.isValid(false);
			   throw new IOException( DataPumpResources.getString("DPTRANS_COPY_ERROR") + NL);
		    }
		} catch (IOException e) {
			throw new ProcessFailedException(e, DataPumpResources.getString("DP_TRANS"));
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

	/**
	 * Writes the message to the tool logger only in debug mode, without flushing it.
	 */
	private void doDebug (final String msg) {
		if (_model.isDebug()) {
       		_model.getToolLogger().log(msg);
		}

	}
	
}
