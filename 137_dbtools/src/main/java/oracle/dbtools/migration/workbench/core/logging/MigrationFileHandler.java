/*
 * File handler that writes migration log records as XML to MigrationLog.xml in the given
 * directory. Its formatter strips the method, millis, sequence and thread lines from each record
 * and the logger.dtd line from the header. It also nests the child records of a grouped record
 * inside the parent's record element.
 */
package oracle.dbtools.migration.workbench.core.logging;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.XMLFormatter;

/**
 * Custom handler that logs migration messages to an XML file.
 */
public final class MigrationFileHandler extends FileHandler
{

    /**
     * About 50 MB; with a file count of 1, the single file is started over once it passes this
     * limit.
     */
    private static final int MAX_LOG_FILE_SIZE = 50000000;

    private static String MIGRATION_ERROR_LOG_FILE =
        "MigrationLog.xml";

    public MigrationFileHandler(String logFileDir) throws IOException
    {

        // Append is false, so each new handler overwrites any existing log file.
        super(logFileDir + File.separator + MIGRATION_ERROR_LOG_FILE,
            MAX_LOG_FILE_SIZE, 1, false);

        this.setFormatter(new XMLFormatter()
        {
            @Override
            public String format(LogRecord record)
            {
                // Supress some content from being displayed in the log file.
                String formatedString =
                    super.format(record).replaceAll(".*<(" +
                    "(method)|(millis)|(sequence)|(thread)" + ")>.*[" +
                    System.getProperty("line.separator") + "]", "");
                List list = MigrationLogUtil.searchParameterByType(record.getParameters(), LogInfo.class);
                // Exactly one LogInfo parameter marks a grouped record. Its closing tag is
                // removed, each child is formatted by this same method (so nested groups nest
                // again), and then the tag is added back.
                if(list.size() == 1){
                    formatedString = formatedString.replace("</record>", "");
                    StringBuffer buffer = new StringBuffer(formatedString);
                    List<LogRecord> childRecords = ((LogInfo)list.get(0)).getChildRecords();
                    for (Iterator<LogRecord> iter = childRecords.iterator(); iter.hasNext();)
                    {
                        LogRecord childRecord = iter.next();
                        buffer.append(this.format(childRecord));
                    }
                    buffer.append("</record>"+ System.getProperty("line.separator"));
                    formatedString = buffer.toString();
                }
                return formatedString;
            }

            @Override
            // Suppress some content from being displayed in the log file.
            public String getHead(Handler h)
            {
                // Drops the header line that refers to logger.dtd.
                return super.getHead(h).replaceAll(".*(logger\\.dtd).*[" +
                    System.getProperty("line.separator") + "]", "");
            }

        });

    }

}
