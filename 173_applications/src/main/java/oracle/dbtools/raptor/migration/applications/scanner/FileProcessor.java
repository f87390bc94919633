/*
 * Runs a scan over a whole application. The constructor loads the rules for the options' database
 * type and refuses to start without any. process() finds the files and hands each one to a new
 * FilePattern, along with the rule sets of its type plus the "any" sets, then gathers the paths
 * each backed up. Listeners get an application START event before the first file, the FilePattern
 * events, then a FINISH event after a restore script that moves each backup back over its file has
 * been written. Listeners must be added before processing, as addListener creates the list that
 * every FilePattern shares.
 */
package oracle.dbtools.raptor.migration.applications.scanner;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.migration.applications.AppScanArb;
import oracle.dbtools.raptor.migration.applications.addin.ProcessorException;
import oracle.dbtools.raptor.migration.applications.cmdline.ScannerDetails;
import oracle.dbtools.raptor.migration.applications.recognisers.AllFilesFilter;
import oracle.dbtools.raptor.migration.applications.recognisers.FileTypeRecognizerRegistry;
import oracle.dbtools.raptor.migration.applications.recognisers.SupportedExtentionFilter;
import oracle.dbtools.raptor.migration.applications.rules.Rules;
import oracle.dbtools.raptor.migration.applications.rules.RulesRegistry;
import oracle.dbtools.raptor.migration.applications.rules.parser.RuleSet;
import oracle.dbtools.raptor.migration.applications.utils.Utils;
import oracle.javatools.util.PlatformUtils;

public class FileProcessor
{
  private static Logger LOGGER = Logger.getLogger(FileProcessor.class.getName());
  
  /**
   * Logs at WARNING with the message followed by the top stack frame, as class, method and source
   * position.
   */
  protected static void log(Throwable t)
  {
    String logMessage = t.getMessage() + " - " + t.getStackTrace()[0].toString();
    LOGGER.log(Level.WARNING, logMessage, t);
  }
  
  private ScannerDetails options;
  /**
   * Rule sets keyed by source type, as Rules gives them for the database type; the "any" key holds
   * the sets that apply to every source.
   */
  private HashMap<String, ArrayList<RuleSet>> rules=null;
  
  private ArrayList<FilePattern> fPatterns=new ArrayList();
  private ArrayList<FileProcessorListener> m_listeners;
  /**
   * Backed-up paths from all FilePatterns; null until the first one, and it drives the restore
   * script.
   */
  private ArrayList<String> backedUpFiles;
  
  public void addListener(FileProcessorListener listener)
  {
      if (this.m_listeners == null) {
          this.m_listeners = new ArrayList();
      }
      this.m_listeners.add(listener);
  }
  
  public void removeListener(FileProcessorListener listener)
  {
      if (this.m_listeners.contains(listener)) {
          this.m_listeners.remove(listener);
      }
  }
  
  public void notifyListeners(FileProcessorEvent e)
  {
      for (int i = 0; i < this.m_listeners.size(); i++) {
          this.m_listeners.get(i).raiseEvent(e);
      }
  }
  
  public void notifyListeners(ArrayList<FileProcessorArtifactEvent> evs)
  {
      for (int i = 0; i < this.m_listeners.size(); i++) {
          this.m_listeners.get(i).raiseEvent(evs);
      }
  }
  
  public final ArrayList<FilePattern> getfPatterns()
  {
      return this.fPatterns;
  }
  
  /**
   * Throws ProcessorException when the type is "UNKNOWN", listing the known types joined by
   * commas, such as "a,b,c", or when no rule sets exist for the type.
   */
  public FileProcessor(ScannerDetails options) throws ProcessorException
  {
    this.options = options;
    RulesRegistry.getInstance().loadXML(options);
    
    if (this.options.getType()== "UNKNOWN")
    {
    	String dbTypes="";
    	String[] theDBTypes = Rules.getInstance().getDBTypes();
    	for(int i=0;i<theDBTypes.length;i++)
    	{
    		dbTypes+=theDBTypes[i];
    		if(i<theDBTypes.length - 1)
    			dbTypes+=",";
    	}
    	throw new ProcessorException(MessageFormat.format(AppScanArb.getString("CL_APPSCAN_UNKNOWN_DATABASE"), dbTypes));
    }
    this.rules = Rules.getInstance().getRules4Type(this.options.getType());
    if ((this.rules == null) || (this.rules.isEmpty())) {
        throw new ProcessorException(MessageFormat.format("There are no rules registered for {0}", new Object[] {this.options.getType() }));
    }
  }
  
  public void process(File currentFile) throws ProcessorException
  {
        File thefile = currentFile;
        if (currentFile != null)
        {
            if (this.options.isOutputSpecified()) {
                // With an output location, scanning and rewriting act on the file
                // Utils.createOutputFile returns, while the binary checks below look at the
                // original.
                thefile = Utils.createOutputFile(currentFile, this.options);
            }
          FilePattern fp = null;
          
          String fileType = FileTypeRecognizerRegistry.getType(thefile);
          // A file of a recognised type is always scanned; a generic "ANY" file is scanned only
          // when it is not binary. A binary "ANY" file gets an "ignore" event, and directories and
          // missing paths get nothing.
          if (((currentFile.isFile()) && (!fileType.equals("ANY"))) || 
            ((currentFile.isFile()) && (!Utils.isBinary(currentFile)) && (fileType.equals("ANY"))))
          {
            ArrayList<RuleSet> patterns = getRules4SourceType(fileType);
            
            fp = new FilePattern(thefile, patterns, this.m_listeners, this.options);
            fp.process();
          }
          else if ((currentFile.isFile()) && (Utils.isBinary(currentFile))) {
            notifyListeners(new FileProcessorFileEvent(thefile.getName(), "binary", "ignore", 
              Utils.getURI(thefile, this.options), fileType, "START", 0));
          }
          if ((fp != null) && (fp.getBackedUpFiles() != null))
          {
            if (this.backedUpFiles == null) {
                this.backedUpFiles = new ArrayList();
            }
            this.backedUpFiles.addAll(fp.getBackedUpFiles());
          }
        }
  }

/**
 * Returns the type's rule sets followed by the "any" sets. When the type has none, the shared
 * "any" list itself comes back, or null when neither exists, which FilePattern treats as nothing
 * to scan.
 */
private ArrayList<RuleSet> getRules4SourceType(String fileType)
{
    ArrayList<RuleSet> patterns = this.rules.get(fileType);
    
    ArrayList<RuleSet> anyPatterns = this.rules.get("ANY".toLowerCase());
    if (patterns != null)
    {
        if(anyPatterns != null) {
            // work on a copy so the shared rule list does not grow with every file
            patterns = new ArrayList<RuleSet>(patterns);
            for(RuleSet anyRuleSet : anyPatterns) {
                patterns.add(anyRuleSet);
            }
         }
    }
    else
    {
        patterns = anyPatterns;
    }
    return patterns;
}
  
  public void process(ArrayList<File> fileGroup)
  throws ProcessorException
  {
    // Files are processed in list order, and a ProcessorException stops the rest.
    Iterator filesIt = fileGroup.iterator();
    while (filesIt.hasNext())
    {
      File currentFile = (File)filesIt.next();
      process(currentFile);
    }
  }
  
  /**
   * Collects, recursively, the non-directories that the filter lets through. A non-directory
   * posDir is returned alone whatever the filter says, and a directory is only entered when the
   * filter also accepts it.
   */
  private ArrayList<File> buildFileList(File posDir, FileFilter filter)
  {
    ArrayList<File> files = new ArrayList();
    if (posDir.isDirectory())
    {
      File[] listOfFiles = posDir.listFiles(filter);
      // listFiles returns null when a directory cannot be read, and such a directory is then
      // skipped.
      for (File file : listOfFiles != null ? listOfFiles : new File[0]) {
        files.addAll(buildFileList(file, filter));
      }
    }
    else
    {
      files.add(posDir);
    }
    return files;
  }
  
  public void process()
  throws ProcessorException
  {
    process(findFiles());
    if (this.backedUpFiles != null)
    {
        // One line per backed-up path, such as mv "/src/a.c.backup" "/src/a.c" (move on Windows),
        // putting each original back over its changed file.
        boolean isWindows = PlatformUtils.isWindows();
        
        StringBuilder replace = new StringBuilder();
        for (String f : this.backedUpFiles)
        {
            if (isWindows) {
                // Paths go into the script quoted, so a path with spaces stays one argument.
                replace.append("move \"" + f + ".backup\" \"" + f + "\"\n");
            } else {
                replace.append("mv \"" + f + ".backup\" \"" + f + "\"\n");
            }
        }
        try
        {
            FileWriter writer = null;
            if (isWindows) {
                // The restore script is written to the current working directory, and write errors
                // are logged.
                writer = new FileWriter(new File("replace.bat"));
            } else {
                writer = new FileWriter(new File("replace.sh"));
            }
            try {
                writer.write(replace.toString());
            } finally {
                writer.close();
            }
        }
        catch (IOException localIOException) {
            LOGGER.log(Level.WARNING, localIOException.getMessage(), localIOException);
        }
    }
    // Sent whether or not any file was backed up.
    notifyListeners(new FileProcessorAppEvent(this.options.getApplicationName(), this.options.getApplicationDescription(), this.options.getDirURIPath(), this.options.getOutputDirURIPath(),
      this.options.isInPlace(), "FINISH", 0));
  }

/**
 * Gathers the files to scan and sends the START event. totalFiles counts every file under the
 * directory, whatever its extension, but only supported-extension files the ignore filter accepts
 * are scanned. Files from the explicit list are added as given and are not counted, so one found
 * both ways appears twice.
 */
private ArrayList<File> findFiles()
{
    ArrayList<File> files = new ArrayList();
    int totalFiles = 0;
    
    System.out.println("Finding files....");
    if ((this.options.isDirBased()) && (this.options.isDirSpecified()) && (this.options.getDir() != null))
    {
      File baseDir = new File(this.options.getDir());
      ArrayList<File> allFiles = buildFileList(baseDir, new AllFilesFilter());
      totalFiles = allFiles.size();
      
      ArrayList<File> appFiles = buildFileList(baseDir, new SupportedExtentionFilter());
      // the files whose names the ignore option's expressions match are left out of the scan
      java.io.FilenameFilter ignore = this.options.getIgnoreFilter();
      for (File file : appFiles) {
        // With no ignore filter, every supported file is kept.
        if (ignore == null || ignore.accept(file.getParentFile(), file.getName())) {
          files.add(file);
        }
      }
    }
    if (this.options.getfileList() != null)
    {
      Iterator<String> files_iter = java.util.Arrays.asList(this.options.getfileList()).iterator();
      while (files_iter.hasNext())
      {
        String theFilename = files_iter.next();
        files.add(new File(theFilename));
      }
    }
    FileProcessorAppEvent event = new FileProcessorAppEvent(this.options.getApplicationName(), this.options.getApplicationDescription(), 
      this.options.getDirURIPath(), this.options.getOutputDirURIPath(), this.options.isInPlace(), "START", totalFiles);
    if (this.options.isRepositorySpecified()) {
        event.setProjectId(this.options.getProjectId());
    }
    notifyListeners(event);
    return files;
  }
}
