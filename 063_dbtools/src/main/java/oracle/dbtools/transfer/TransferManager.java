package oracle.dbtools.transfer;

import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.transfer.file.FileSet;
import oracle.dbtools.transfer.location.Location;
import oracle.dbtools.transfer.task.TransferTask;

/**
 * Main entry point class used as a facade to all the classes necessary to instantiate transfer tasks.<br>
 */
public class TransferManager
{
	/**
	 * Singleton; use INSTANCE.
	 */
	private TransferManager(){}
	public static TransferManager INSTANCE=new TransferManager();
	/**
	 * Initializes a transfer task.
	 * @param name name of the task.
	 * @param mode run mode of the task.
	 * @param fileSet files to be transferred.
	 * @param targetLocation location the files are transferred to.
	 * @param targetDir target directory under the target location.
	 */
	public TransferTask createTransferTask(String name, IRaptorTaskRunMode mode, FileSet fileSet, Location targetLocation, String targetDir)
	{
		TransferTask task = new TransferTask(name, mode, fileSet, targetLocation, targetDir);
		return task;
	}
	
	/**
	 * Logger named after this package, so handlers added here also receive records from loggers in
	 * its subpackages.
	 */
	Logger logger = Logger.getLogger(this.getClass().getPackage().getName());
	private StreamHandler packageHandler;
	/**
     * Sets this package's own log output stream.<br>
     * e.g. setPackageLogStream(java.lang.System.out, false);
     * @param out         the output stream
     * @param useParentHandlers   if equal to true, handlers of the parent loggers will also be called.
	 */
	public void setPackageLogStream(OutputStream out, boolean useParentHandlers)
	{
		// Set default log format.
		System.setProperty("java.util.logging.SimpleFormatter.format",
				"%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS %4$-6s %2$s %5$s%6$s%n");
		
		// Configure an own handler for this package.
		StreamHandler handler = new StreamHandler(out, new SimpleFormatter(){
			public synchronized String format(LogRecord record)
			{
				// Prefixes every line with the logging thread, since transfers may log from
				// several threads at once.
				return Thread.currentThread().toString() + " "  + super.format(record);
			}
		})
		{
			@Override
			public synchronized void publish(LogRecord record)
			{
				super.publish(record);
				// StreamHandler buffers output; flushing after each record makes lines appear
				// immediately.
				flush();
			}
		};
		// Replaces the handler added by a previous call. It is flushed rather than closed,
		// since closing would also close its stream (possibly System.out or System.err).
		if (packageHandler != null) {
			packageHandler.flush();
			logger.removeHandler(packageHandler);
		}
		packageHandler = handler;
		logger.addHandler(handler);
		logger.setUseParentHandlers(useParentHandlers);
		String msg = (out == System.out ? "System.out" : out == System.err ? "System.err" : out+"");
		oracle.dbtools.util.Logger.info(getClass(), msg + ", useParentHandlers="+useParentHandlers);
	}

	public void setPackageLogLevel(Level newLevel)
	{
		oracle.dbtools.util.Logger.info(getClass(), newLevel+"");
		logger.setLevel(newLevel);
	}
}
