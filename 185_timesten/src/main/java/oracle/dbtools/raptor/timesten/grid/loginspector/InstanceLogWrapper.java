package oracle.dbtools.raptor.timesten.grid.loginspector;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.OptionalInt;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;

/**
 * Holds one instance's log file and the entries matching the shared filter, collected newest first
 * by reading the file backwards from its end.
 */
public class InstanceLogWrapper  {
    
    private InstanceObject instance;
    private List<TTLogEntry> logMessages;
    private List<DateLineMsg> dateLines;
    private File logFile;
    private boolean logLoaded;
    private long   logLineCount;
    private int filtrVersionUsed;
    private LogFilter filter;
    /**
     * Lines above this number have not been read yet; 0 means the start of the file was reached
     * and nothing more can be fetched.
     */
    private long lastLineRead; // last line read, decreasing as entries are read backwards. Start off = 0;
    private String lastKnownDate;
    
    public InstanceLogWrapper(InstanceObject instance) {
        this.instance = instance;
        logLoaded     = false;
        lastKnownDate = "";
        filtrVersionUsed =0;
        logMessages   = new ArrayList<TTLogEntry>();
        filter        = LogFilter.getFilterObjectInstance();
        lastLineRead  = 0;
    }

    public boolean isLogLoaded() {
        return logLoaded;
    }

    public void setLogLoaded(boolean logLoaded) {
        this.logLoaded = logLoaded;
    }

    public InstanceObject getInstance() {
        return instance;
    }

    public List<TTLogEntry> getLogMessages() {
        return logMessages;
    }

    public void setLogMessages(ArrayList<TTLogEntry> logMessages) {
        this.logMessages = logMessages;
    }

    public File getLogFile() {
        if ( logFile == null ) {
            // The file is created lazily as an empty temp file; a null result from a failed
            // creation is cached and retried on the next call.
            logFile = createTempLogFile();
        }
        return logFile;
    }

    public void setLogFile(File logFile) {
        this.logFile = logFile;
    }

    public int getNextEntryIndexContaining(String regex, int currentEntry)  {
        // Stream functions interace
        Pattern p = Pattern.compile(".*"+regex+".*");
        int i;
        OptionalInt idx;
        // Starts after currentEntry, so a repeated search moves on. indexOf returns the first
        // equal element, so duplicate entries map to the earlier index.
        idx = logMessages.stream().skip(Math.max(0, currentEntry+1)).filter(
                (TTLogEntry m) -> p.matcher(m.getMessage()).matches())
                .mapToInt((m) -> logMessages.indexOf(m)).findFirst();
        if (idx.isPresent()) {
            i = idx.getAsInt();
        }
        else {
            i = -1;
        }
        return i;
    }
    
    /** Remember that currentEntry is a zero based index
     * 
     * @param regex
     * @param currentEntry
     * @param Limit
     * @return 
     */
    public int getNextEntryIndexContaining(String regex, int currentEntry, int Limit)  {
        // Stream functions interace
        Pattern p = Pattern.compile(".*"+regex+".*");
        int i;
        OptionalInt idx;
        // Unlike the two-argument form, this one starts at currentEntry itself and looks at no
        // more than Limit entries.
        idx = logMessages.stream().skip(Math.max(0, currentEntry)).limit(Limit).filter(
                (TTLogEntry m) -> p.matcher(m.getMessage()).matches())
                .mapToInt((m) -> logMessages.indexOf(m)).findFirst();
        if (idx.isPresent()) {
            i = idx.getAsInt();
        }
        else {
            i = -1;
        }

        return i;
    }
    
    /**
     * Reads the date marker lines and the most recent log entries.
     */
    public void parseFirstLines() {
        // only logged; the messages are re-read regardless
        if (filtrVersionUsed == filter.getFilterVersion() ) {
            logger.info("Filtered messages up to date. No need to recompute");
        } 

        logMessages.clear();        
        // start parsing from the very end of the file backwards
        try (Stream<String> lines = Files.lines(Paths.get(getLogFile().getCanonicalPath()))) {
            // Both the total and the read cursor start at the line count, e.g. 5000 lines means
            // the first batch ends at line 5000. If counting fails, lastLineRead keeps its old
            // value.
            logLineCount = lastLineRead = lines.count();
        } catch (IOException ex) {
            logger.severe("Error while counting lines from "+getInstance().getFullName());
            logger.severe(ex.getMessage());
        }
        try ( LineNumberReader lnr = new LineNumberReader(Files.newBufferedReader(Paths.get(getLogFile().getCanonicalPath()))) ) {
            dateLines = lnr.lines().filter( (line) -> {
                // For messages in this line or following this line, 
                //    the date is either:
                //    - a date we can read        e.g: "<< Date :     Tue Mar  1 00:00:04 2016>>"
                //    - or lastLine date plus 1 e.g: "<< Date :     Tue Mar  1 00:00:05 2016>>"
                return    ( TT_STARTED_ON_PATTERN.matcher(line).find()
                            || MIDNIGHT_MSG_PATTERN.matcher(line).find() )
                            ;
            }).map( (line)-> {
                // getLineNumber() is read while the stream is being consumed, so it is the number
                // of the line just read (1-based).
                DateLineMsg dateLine =  new DateLineMsg(lnr.getLineNumber(), line);
                return dateLine;
            }).collect(Collectors.toList());
        } catch (IOException ex) {
            logger.severe("Error while reading dates from "+getInstance().getFullName());
            logger.severe(ex.getMessage());
            dateLines = new ArrayList<>();
        }
        // now set the right dates for these thing
        
        lastKnownDate = "";
        // Order matters: each midnight marker takes the day after the previous date line, so
        // dateLines must stay in file order. If reading failed, dateLines is empty here.
        for (DateLineMsg date:dateLines) {
            lastKnownDate = date.setDate(lastKnownDate);
        }
        
        readPreviousMessages(InstanceLogTablePanel.MAX_INITIAL_LINES_TO_SHOW);
    }
    
    
    /**
     * Reads the log file backwards in batches until curentSwingCall more entries matching
     * the filter have been collected or the beginning of the file is reached.
     * With a clear filter a batch is curentSwingCall lines, otherwise ten times as many.
     * 
     * @param curentSwingCall number of additional matching entries wanted
     * @return true if enough matching entries were collected
     */
    synchronized public boolean readPreviousMessages(long curentSwingCall) {
        if ( lastLineRead == 0 ) {
            logger.info("No more lines to read from log file "+instance.getFullName());
            return false;            
        }
        
        logger.info("Attempting to fetch "+curentSwingCall+" more lines from log file "+instance.getFullName());
        
        int nmbEntries = logMessages.size();
        
        // -------------------
        // now try to fit to MAX
        // -------------------
        long batch;
        
        // The target is measured from the size on entry, so each call adds up to curentSwingCall
        // entries to those already held.
        while( logMessages.size() < nmbEntries+curentSwingCall) {
            batch = curentSwingCall;
            List<TTLogEntry> retreived = new ArrayList<>();
            long maxLineNo  = lastLineRead;
            
            if(filter.isFilterClear()) {
                lastLineRead -= batch;
            }
            else {
                lastLineRead -= (batch*10);
            }
            // This clamp keeps skip() from getting a negative value near the top of the file.
            lastLineRead = Math.max(0,lastLineRead);

            try ( LineNumberReader lnr = new LineNumberReader(Files.newBufferedReader(Paths.get(getLogFile().getCanonicalPath()))) ) {
                retreived = lnr.lines()
                        .skip(lastLineRead)
                        .limit(maxLineNo-lastLineRead )
                        .map( (line) -> {
                            TTLogEntry rec = new TTLogEntry(lnr.getLineNumber(), line);
                            return rec;
                         })
                        .collect(Collectors.toList());
            } catch (IOException ex) {
                logger.severe("Error while reading  from "+getInstance().getFullName());
                logger.severe(ex.getMessage());
                lastLineRead = maxLineNo;
                break;
            }
            // Reversal keeps logMessages ordered newest first across batches.
            Collections.reverse(retreived);
        
            for (TTLogEntry entry:retreived) {
                // set the date
                entry.setDate(dateLines);
                if ( filter.messageMatchesAllCriteria(entry) ) {
                    logMessages.add(entry);
                }
                if (logMessages.size() >= nmbEntries+curentSwingCall) {
                    // Once enough entries are collected, the cursor is moved back to just above
                    // the last accepted entry. Lines of this batch older than it are read again on
                    // the next call rather than being lost.
                    lastLineRead = Math.max(0,logMessages.get(logMessages.size()-1).getLineNo()-1);
                    break;
                }
            }
            if ( lastLineRead <= 0 ) {
                // we went to the beginning of the file but we could not collect enough messages
                //   just set the value to 0 then
                lastLineRead = 0;
                break;
            }
        }
        
        filtrVersionUsed = filter.getFilterVersion();
        return logMessages.size() >= nmbEntries+curentSwingCall;
    }

    /**
     * Each call creates its own single-thread executor, which shuts itself down after running the
     * callback. The callback runs on that worker thread.
     */
    synchronized public void readPreviousMessagesOnNewThread(long batch, Runnable callable) {
        ExecutorService ex = Executors.newSingleThreadExecutor();
        ex.submit(()->{
            try {
                readPreviousMessages(batch);
                callable.run();
            } finally {
                ex.shutdown();
            }
        });
    }
    /**
     * Read all the previous messages matching the criterion.
     */
    synchronized public void readAllPreviousMessages(Runnable callable) {
        // Asking for lastLineRead entries can only be met when every remaining line matches, so in
        // practice this reads back to line 0.
        readPreviousMessagesOnNewThread(lastLineRead, callable);
    }    
    // ------------
    
    private File createTempLogFile() {
        File originalLogFile = null;
        try {
            // deleteOnExit removes the file only when the JVM terminates normally.
            originalLogFile = File.createTempFile(instance.getFullName()+"ttmesg", ".log");  
            originalLogFile.deleteOnExit();                
        } catch (IOException ex) {
            Logger.getLogger(InstanceLogWrapper.class.getName()).log(Level.SEVERE,
                "While creating temporary file for instance "+instance.getFullName()+":"+ex.getMessage());
        }
        return originalLogFile;
    }
    
    // ------------
    protected static class DateLineMsg {
        private int lineNo;
        private String line;
        private String date;
        public DateLineMsg(int nr, String line) {
            lineNo = nr;
            this.line = line;
            Matcher dateM = TT_STARTED_ON_PATTERN.matcher(line);
            if (dateM.find()) {
                this.date = dateM.group(1);
            }   
        }
        public int getLineNo() {
            return lineNo;
        }
        public String getDate() {
            return date;
        }
        /**
         * Only a midnight marker line advances the date, to lastDate plus one day (e.g.
         * "2016-02-29" gives "2016-03-01"). Other lines keep the date found by the constructor, or
         * null. An unparsable lastDate, such as the initial "", leaves date unchanged.
         */
        public String setDate(String lastDate) {
            Matcher dateM = MIDNIGHT_MSG_PATTERN.matcher(line);
            if (dateM.find()) {
                try {
                    Date ld = SDF_DATE_ONLY.parse(lastDate);
                    Calendar c = Calendar.getInstance();
                    c.setTime(ld);
                    c.add(Calendar.DATE, 1);
                    ld = c.getTime();
                    this.date = SDF_DATE_ONLY.format(ld);
                } catch (ParseException ex) {
                    logger.severe("Error while parsing date:"+lastDate);
                }
            }
            return date;
        }
        public String getLine() {
            return line;
        }
    }

    // ------------ static variable/methods
    


    private static final Pattern TT_MSG_PATTERN = Pattern.compile(
             "^(\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d) ([A-Z ][a-z ]*):([ A-Z]+):\\s*(\\d+):\\s*(.*)");
     
    private static final Pattern TT_STARTED_ON_PATTERN = Pattern.compile("started\\s+on\\s+(\\d\\d\\d\\d-\\d\\d-\\d\\d)");
    private static final Pattern MIDNIGHT_MSG_PATTERN = Pattern.compile("<< Date :.+00:0\\d:\\d\\d.+>>");
    /**
     * SimpleDateFormat is not thread-safe. This shared instance is used from setDate, which
     * parseFirstLines calls without synchronization.
     */
    private static final SimpleDateFormat SDF_DATE_ONLY = new SimpleDateFormat("yyyy-MM-dd");
    private static final Logger logger = java.util.logging.Logger.getLogger(InstanceLogWrapper.class.getName());
}
