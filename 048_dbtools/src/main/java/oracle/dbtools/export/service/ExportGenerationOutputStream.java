/*
 * Routes generated DDL script text and data rows into one of several output layouts chosen by a
 * TargetFormat: a single file, an in-memory string, one file per object, one file per object type,
 * a folder per type, or entries in a zip archive. A caller calls startPreamble first. For each
 * object it then calls startObject, which closes or flushes the current output and opens the next
 * file or zip entry, followed by println calls that write into whatever writer or entry is
 * current. It ends with finished. The instance shares state across these calls: the current writer
 * or zipper, the current and previous object types, and the list of created files, which finished
 * turns into a controlling script that runs the generated .sql files. getFileName builds each file
 * name from the save-as base, a per-type folder name and a type suffix, then makes the name
 * unique.
 */
package oracle.dbtools.export.service;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.export.ExportResources;
import oracle.dbtools.importer.writers.IGenerationOutputStream;
import oracle.dbtools.raptor.format.ResultsFormatter;
import oracle.dbtools.util.Service;
import oracle.dbtools.util.ZipOutputHandler;

/**
 * Handles the creation of DDL scripts in zip, single-file, directory structure or default naming convention. Also
 * supports return type as a String.
 */
public class ExportGenerationOutputStream implements IGenerationOutputStream
{
    /**
     * Layout settings; in compressed mode startPreamble overwrites its save-as with the zip's
     * parent directory, so later reads of getSaveAs see that directory.
     */
    private TargetFormat m_targetFormat;
    /**
     * Used by closeCurrentStream and flushCurrentStream whenever the previous object type is data,
     * so it must be set through setFormatter before a data object's output is flushed or closed.
     */
    private ResultsFormatter m_formatter;
    /**
     * Running total of countLines over every non-null println.
     */
    private long m_linesWritten = 0;
    /**
     * Writer for the current file, or a StringWriter for string output; stays null in compressed
     * mode and is nulled by closeCurrentStream.
     */
    private Writer m_currentWriter;
    /**
     * Raw file stream under m_bout and m_currentWriter; replaced by each file open.
     */
    private OutputStream m_fout;
    /**
     * Buffered stream wrapping m_fout, exposed by getOutputStream.
     */
    private OutputStream m_bout;
    /**
     * Created only by startPreamble when the output is compressed.
     */
    private ZipOutputHandler m_zipper;
    /**
     * Starts empty, so the first startObject with any non-empty type counts as a new type.
     */
    private String m_currentObjectType = "";
    /**
     * Type of the output being closed or flushed, which decides whether the formatter or the
     * writer handles it.
     */
    private String m_lastObjectType = "";
    /**
     * Created by startPreamble, which must run before open, writeScript or addToControllingFile
     * adds to it.
     */
    private ArrayList<String> m_createdFiles;
    /**
     * Path of the file or entry now being written; closeCurrentStream uses it to delete an empty
     * file.
     */
    private String m_currentFileName;
    private String m_controllingScriptName;
    private String m_controllingHeader;
    /**
     * Set by finished when any created file ends in ".sql".
     */
    private boolean m_isControllingFileExecutable = false;
    /**
     * Captured once in the constructor; null means the platform default charset.
     */
    private String m_encoding;

    /**
     * With the check in println, a flush happens on the 21st write, then the tracker restarts at
     * 0, so it happens again on the 42nd, and so on.
     */
    protected final int FLUSH_EVERY_N_WRITE = 20;
    protected int m_writeTracker = 0;

    public ExportGenerationOutputStream(TargetFormat targetFormat)
    {
        // The encoding is read here only, so setTargetFormat later does not change m_encoding.
        m_targetFormat = targetFormat;
        m_encoding = targetFormat.getEncoding();
    }

    public void setControllingFileHeader(String hdrLines)
    {
        // Printed at the top of the disk controlling file and passed to the zipper for the zip
        // controlling file.
        m_controllingHeader = hdrLines;
    }

    // @see
    // oracle.dbtools.importer.writers.IGenerationOutputStream#startPreamble(java.lang.String)
    @Override
    public void startPreamble(String name) throws FileNotFoundException, UnsupportedEncodingException
    {
        // A fresh list per preamble, so files from an earlier run are not listed in this run's
        // controlling file.
        m_createdFiles = new ArrayList<String>();

        if (m_targetFormat.isCompressed())
        {
            m_zipper = new ZipOutputHandler();
            m_zipper.setEncoding(m_targetFormat.getEncoding());
            String zipName = m_targetFormat.getSaveAs();
            // The parent directory is taken from the zip path before save-as is overwritten with
            // it.
            File zipFile = new File(zipName);
            String zipDir = zipFile.getParent();
            m_zipper.openZip(zipName);

            // We will be creating separate entries, the base directory becomes the zip's parent directory
            m_targetFormat.setSaveAs(zipDir);

            // A single file inside a zip is one entry named after the controlling base name,
            // opened now and fed by every later println.
            if (m_targetFormat.isSingleFile())
                open(m_targetFormat.getControllingBaseName());
            else
            {
                // With several entries, only the controlling script name is recorded; startObject
                // opens the entries.
                m_controllingScriptName = m_targetFormat.getControllingBaseName();
                m_targetFormat.setControllingBaseName(m_controllingScriptName);
            }
        }
        else if (m_targetFormat.isSingleFile() || m_targetFormat.isStringType() || m_targetFormat.isCompressed())
            open(m_targetFormat.getSaveAs());
        else
        {
            // Per-object disk layouts record the given name as the controlling script base and
            // leave opening files to startObject.
            m_controllingScriptName = name;
            m_targetFormat.setControllingBaseName(m_controllingScriptName);
        }
    }

    // @see
    // oracle.dbtools.importer.writers.IGenerationOutputStream#endPreamble()
    @Override
    public void endPreamble()
    {
    }

    // @see
    // oracle.dbtools.importer.writers.IGenerationOutputStream#startObject(java.lang.String,
    // java.lang.String)
    @Override
    public void startObject(String objectName, String objectType)
    {
        // Same as the four-argument form with no extra script attached.
        startObject(objectName, objectType, null, null);
    }

    /**
     * Switches output to the next object; when scriptType and scriptPath are given, the script at
     * scriptPath is either copied to its own file or entry or inlined into the current output by
     * writeScript.
     */
    public void startObject(String objectName, String objectType,
            String scriptType, String scriptPath)
    {
        // For example, TABLE followed by TABLE gives false, and TABLE followed by INDEX gives
        // true.
        boolean newObjectType = !m_currentObjectType.equals(objectType);
        // Saved before the update so a close or flush in this call acts on the previous object's
        // output type.
        m_lastObjectType = m_currentObjectType;
        m_currentObjectType = objectType;

        try
        {
            if (m_targetFormat.isCompressed())
            {
                // A new entry is needed for every object in the per-object and per-folder layouts,
                // on each type change in the per-type layout, and for every data object in the
                // per-type layout, since each data object gets its own file.
                if (m_targetFormat.isMultipleFiles()
                        || (m_targetFormat.isTypeFiles() && newObjectType)
                        || (m_targetFormat.isTypeFiles() && isTypeData(objectType))
                        || m_targetFormat.isSeparateDirs())
                {
                    // New file, make sure previous file is closed
                    closeCurrentStream();

                    // Get the name of the file
                    m_currentFileName = getFileName(Service.cleanScriptFileName(objectName), objectType);
                    // Outside the per-type layout, writeScript takes its copy branch, so the
                    // script becomes its own entry ahead of the object's entry.
                    if (!m_targetFormat.isTypeFiles() && scriptType != null)
                        writeScript(objectName, scriptType, scriptPath);

                    // Opened directly on the zipper rather than through open, so this entry is not
                    // added to m_createdFiles.
                    m_zipper.openEntry(m_currentFileName);

                    // For type files the script is written after the new
                    // entry is opened
                    if (m_targetFormat.isTypeFiles() && scriptType != null)
                        writeScript(objectName, scriptType, scriptPath);
                }
                else
                {
                    // We only have one file - make sure we dont have a hanging
                    // buffer
                    flushCurrentStream();

                    // Here writeScript inlines the script into the open entry, except INITIAL or
                    // FINAL in the per-type layout, which become separate entries.
                    if (scriptType != null)
                        writeScript(objectName, scriptType, scriptPath);
                }
            }
            else
            {
                // Need to create a new objectType entry in the current stream
                if (m_targetFormat.isMultipleFiles() || m_targetFormat.isSeparateDirs())
                {
                    // New file, make sure previous file is closed
                    closeCurrentStream();

                    // Get the name of the file
                    m_currentFileName = getFileName(Service.cleanScriptFileName(objectName), objectType);

                    // The type folder is created only when the type changes; mkdir makes just the
                    // last level, and its failure or an existing folder is ignored.
                    if (m_targetFormat.isSeparateDirs()
                            && newObjectType)
                    {
                        File f = new File(m_currentFileName).getParentFile();
                        try
                        {
                            f.mkdir();
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    // In these layouts writeScript copies the script to its own file, so it is
                    // done before the object's file is opened.
                    if (scriptType != null)
                        writeScript(objectName, scriptType, scriptPath);

                    open(m_currentFileName);
                }
                else if ((m_targetFormat.isTypeFiles() && newObjectType) || (m_targetFormat.isTypeFiles() && isTypeData(objectType)))
                {
                    closeCurrentStream();

                    // Get the name of the file
                    m_currentFileName = getFileName(Service.cleanScriptFileName(objectName), objectType);

                    open(m_currentFileName);

                    if (scriptType != null)
                        writeScript(objectName, scriptType, scriptPath);
                }
                else
                {
                    // For single-file output the current name becomes save-as; in the per-type
                    // layout with an unchanged type, the open type file keeps its name.
                    if (!m_targetFormat.isTypeFiles())
                        m_currentFileName = m_targetFormat.getSaveAs();
                    flushCurrentStream();

                    if (scriptType != null)
                        writeScript(objectName, scriptType, scriptPath);
                }
            }
        }
        catch (FileNotFoundException e)
        {
            // Failures are logged with the first stack frame as the message and not rethrown, so
            // the caller moves on to the next object.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        catch (IOException e)
        {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }

    // @see
    // oracle.dbtools.importer.writers.IGenerationOutputStream#endObject()
    @Override
    public void endObject()
    {
    }

    // @see
    // oracle.dbtools.importer.writers.IGenerationOutputStream#println(java.lang.String)
    @Override
    public void println(String toPrint)
    {
        // Checked only when assertions are enabled; otherwise a missing writer surfaces when write
        // is called.
        assert m_currentWriter != null || m_zipper != null;
        // Computed before the null check; countLines gives 0 for null.
        int numLines = countLines(toPrint);

        try
        {
            if (toPrint != null)
            {
                // Compressed text goes into the zip entry now open.
                if (m_targetFormat.isCompressed())
                    m_zipper.writeEntryText(toPrint);
                else
                {
                    // for file outputs write everything out as one string
                    m_currentWriter.write(toPrint);
                }

                // Only flush every FLUSH_EVERY_N_WRITE writes
                if (m_writeTracker < FLUSH_EVERY_N_WRITE)
                    m_writeTracker++;
                else
                {
                    if (m_targetFormat.isCompressed())
                        m_zipper.flush();
                    else
                        m_currentWriter.flush();

                    // Reset the flush every tracker
                    m_writeTracker = 0;
                }

                // For example, "a\nb" adds 2 to the total.
                m_linesWritten += numLines;
            }
        }
        catch (IOException e)
        {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }

    /**
     * Either copies the script file to a file or zip entry of its own and returns, or inlines its
     * text into the current output between dashed comment banners.
     */
    public void writeScript(String objectName, String type, String path)
    {
        // A separate copy is made only when output is neither one file nor a string, and in the
        // per-type layout only for INITIAL and FINAL scripts.
        if (!m_targetFormat.isSingleFile() && !m_targetFormat.isStringType()
                && (!m_targetFormat.isTypeFiles() || type.equals("INITIAL") || type.equals("FINAL")))
        {
            // For example, in the per-object layout with save-as "out", object "EMP" and type
            // "BEFORE_CREATE", getFileName yields "out/EMP_BEFORE_CREATE.sql", or
            // "out/EMP_BEFORE_CREATE_1.sql" if that file already exists.
            String fileName = getFileName(objectName, type);

            if (m_targetFormat.isCompressed())
            {
                // A zip copy is not added to m_createdFiles.
                writeFileEntry(path, fileName);
            }
            else
            {
                // Disk copies are recorded so finished can list them in the controlling script.
                Service.copy(path, null, fileName, m_encoding);
                m_createdFiles.add(fileName);
            }

            return;
        }

        // Fetch the input stream and send within the lead-out comment
        InputStreamReader reader = null;

        try
        {
            FileInputStream fin = new FileInputStream(path);
            BufferedInputStream bin = new BufferedInputStream(fin);

            // The script is decoded with the target encoding, falling back to the platform default
            // when none is set.
            if (m_encoding == null)
                reader = new InputStreamReader(bin);
            else
                reader = new InputStreamReader(bin, m_encoding);

            // Provide a lead out header line
            String msg = ExportResources.format("START_SCRIPT", type, path);

            if (m_targetFormat.isCompressed())
            {
                m_zipper.writeEntryText("--------------------------------------------------------\n");                
                m_zipper.writeEntryText("-- " + msg + "\n");
                m_zipper.writeEntryText("--------------------------------------------------------\n");
                m_zipper.writeEntryCharStream(reader);
            }
            else
            {
                // The leading newline keeps the banner off the end of the previous text.
                m_currentWriter.write("\n");
                m_currentWriter.write("--------------------------------------------------------\n");                
                m_currentWriter.write("-- " + msg + "\n");
                m_currentWriter.write("--------------------------------------------------------\n");

                // Write the contents of the reader to the current file
                int len = 0;
                // Copies 1024 characters at a time; read returns -1 at the end of the input, which
                // ends the loop.
                char[] buf = new char[1024];

                while ((len = reader.read(buf, 0, 1024)) > 0)
                    m_currentWriter.write(buf, 0, len);

                // Write a trailing newline
                m_currentWriter.write("\n");
            }
        }
        catch (IOException e)
        {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        finally
        {
            try
            {
                // Closing the reader also closes the buffered and file streams beneath it.
                reader.close();
            }
            catch (Exception e)
            {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
        }
    }

    /**
     * Method is used when a file path for a specific object needs to be copied into the zip as an entry
     * @param path - location of the source file
     * @param fileName - name of the zip entry
     */
    public void writeFileEntry(String path, String fileName)
    {
        try
        {
            // Needs the zipper, so it applies only after a compressed startPreamble.
            m_zipper.writeFileEntry(path, fileName, true);
        }
        catch (IOException e)
        {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }

    /**
     * Method is used when a URL source is provided for writing multiple files.
     * @param url - uses a URL format for the fully qualified location
     */
    public void writeFileEntry(URL url)
    {
        try
        {
            // Needs the zipper, so it applies only after a compressed startPreamble.
            m_zipper.writeFileEntry(url);
        }
        catch (IOException e)
        {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }

    // @see
    // oracle.dbtools.importer.writers.IGenerationOutputStream#finished()
    @Override
    public void finished()
    {
        // Makes the final close treat the last output by its own type, so a data stream is closed
        // through the formatter.
        m_lastObjectType = m_currentObjectType;

        // The StringWriter is left open so toString still returns the collected text.
        if (m_targetFormat.isStringType())
        {
            // Nothing to close for string output
        }
        else
        {
            closeCurrentStream();

            if (m_targetFormat.isCompressed())
            {
                try
                {
                    // Create and or update the controlling file with new files
                    if (!m_targetFormat.isSingleFile() && m_targetFormat.isGenScript())
                    {
                        // The zip controlling file must be added before closeZip; its executable
                        // flag comes from the target format, not m_isControllingFileExecutable.
                        m_zipper.addSQLControllingFile(m_targetFormat.getControllingFile(), m_controllingHeader,
                                m_targetFormat.isExcutableControlFile());
                    }

                    m_zipper.closeZip();
                }
                catch (IOException e)
                {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                }
            }
            else if (!m_targetFormat.isCompressed() && m_targetFormat.isGenScript())
            {
                // If we only wrote one file then no need to create
                // a controlling file
                if (m_createdFiles == null || m_createdFiles.size() <= 1)
                    return;

                // A disk controlling file is built only for layouts that write several files.
                if (m_targetFormat.isMultipleFiles() || m_targetFormat.isSeparateDirs() || m_targetFormat.isTypeFiles())
                {
                    // Build the controlling file
                    try
                    {
                        // Check if control file is executable
                        for (String s : m_createdFiles)
                        {
                            // For example, [EMP_DATA.csv, DEPT_DATA.csv] has no .sql file, so no
                            // controlling file is written.
                            if (s.endsWith(".sql")) {
                                m_isControllingFileExecutable = true;
                            }
                        }

                        if (m_isControllingFileExecutable)
                        {
                            // open appends the controlling file's path to the end of
                            // m_createdFiles; the next removal drops it so the script does not
                            // call itself.
                            open(m_targetFormat.getControllingFile());
                            // Produce Header
                            println(m_controllingHeader);

                            // Process created file list, leaving out the
                            // controlling file itself; non-SQL files are
                            // commented out
                            m_createdFiles.remove(m_createdFiles.size() - 1);
                            for (String s : m_createdFiles)
                            {
                                File f = new File(s);
                                // Empty files are skipped; closeCurrentStream deletes zero-byte
                                // files, and File.length gives 0 for a missing file.
                                if (f.length() > 0)
                                {
                                    // For example, "out/EMP.sql" becomes "@out/EMP.sql", while
                                    // "out/EMP_DATA.csv" becomes "--@out/EMP_DATA.csv".
                                    if (s.endsWith(".sql")) {
                                        println("@" + s + "\n");
                                        m_isControllingFileExecutable = true;
                                    }
                                    else {
                                        println("--@" + s + "\n");
                                    }
                                }
                            }
                            // CONTROL is not a data type, so closeCurrentStream flushes and closes
                            // the writer instead of calling the formatter.
                            m_lastObjectType = "CONTROL";
                            closeCurrentStream();
                        }
                    }
                    catch (FileNotFoundException e)
                    {
                        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                    }
                }
            }
        }
    }

    public boolean isControlFileExecutable() {
        // True only after finished has built a disk controlling file.
        return m_isControllingFileExecutable;
    }

    private void closeCurrentStream()
    {
        try
        {
            // If compressed we dont close until completly done
            if (!m_targetFormat.isCompressed() && m_currentWriter != null)
            {
                // For now we only stream data, everything else was buffered
                // until the entire object was read
                if (isTypeData(m_lastObjectType) && m_formatter.isStreamHandler())
                    m_formatter.closeStream();
                else
                {
                    m_currentWriter.flush();
                    m_currentWriter.close();

                    // If we created a zero byte file then delete the file
                    if (m_currentFileName != null)
                    {
                        // A zero-length file is deleted so it does not enter the controlling
                        // script.
                        File f = new File(m_currentFileName);
                        if (f.length() == 0)
                            f.delete();
                    }
                }

                m_writeTracker = 0;
                // Cleared so the next println needs an open or startObject first.
                m_currentWriter = null;
            }
        }
        catch (IOException e)
        {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }

    private void flushCurrentStream()
    {
        try
        {
            // If compressed we dont close until completly done
            if (!m_targetFormat.isCompressed() && m_currentWriter != null)
            {
                // For now we only stream data, everything else was buffered
                // until the entire object was read
                if (isTypeData(m_lastObjectType) && m_formatter.isStreamHandler())
                    m_formatter.flushStream();
                else
                    m_currentWriter.flush();

                m_writeTracker = 0;
            }
        }
        catch (IOException e)
        {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }

    /**
     * Counts newline characters plus one; for example, "a\n" gives 2, "abc" gives 1, and null or
     * "" gives 0.
     */
    private static int countLines(String toCheck)
    {
        if (toCheck == null || toCheck.length() == 0)
            return 0;
        int count = 1;
        for (int i = 0; i < toCheck.length(); i++)
            if (toCheck.charAt(i) == '\n')
                ++count;
        return count;
    }

    private void open(String fileName) throws FileNotFoundException, UnsupportedEncodingException
    {
        if (m_targetFormat.isCompressed())
        {
            try
            {
                // Each open starts a new zip entry and records its name.
                m_zipper.openEntry(fileName);
                m_createdFiles.add(fileName.toString());
            }
            catch (IOException e)
            {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
        }
        else if (m_targetFormat.isStringType())
            m_currentWriter = new StringWriter();
        else
        {
            // FileOutputStream creates or truncates the file at this path.
            m_fout = new FileOutputStream(new File(fileName));
            m_bout = new BufferedOutputStream(m_fout);

            if (m_encoding == null)
                m_currentWriter = new OutputStreamWriter(m_bout);
            else
                m_currentWriter = new OutputStreamWriter(m_bout, m_encoding);

            m_createdFiles.add(fileName.toString());
        }
    }

    /**
     * The name joins the list used for the disk controlling script; startPreamble must have
     * created the list.
     */
    public void addToControllingFile(String fileName)
    {
        m_createdFiles.add(fileName);
    }

    public Writer getWriter()
    {
        // Null in compressed mode and after closeCurrentStream.
        return m_currentWriter;
    }

    public OutputStream getOutputStream()
    {
        // The buffered byte stream under the current file writer; the writer keeps its own buffer,
        // so flush it first to keep output in order.
        return m_bout;
    }

    public ZipOutputHandler getZipper()
    {
        return m_zipper;
    }

    @Override
    public String toString()
    {
        // Returns the collected text only for string output, and null otherwise.
        if (m_currentWriter == null || !(m_currentWriter instanceof StringWriter))
            return null;

        return m_currentWriter.toString();
    }

    public TargetFormat getTargetFormat()
    {
        return m_targetFormat;
    }

    /**
     * Does not re-read the encoding; m_encoding keeps its constructor value.
     */
    protected void setTargetFormat(TargetFormat targetFormat)
    {
        m_targetFormat = targetFormat;
    }

    public void setFormatter(ResultsFormatter formatter)
    {
        m_formatter = formatter;
    }

    //try to work out the name of the file that would have been opened
    public String getFileNameToOpen() {
        // The order is: save-as for one file, then the controlling file if one was built, then the
        // lone .sql among the created files. For example, [a.sql, b.csv] gives a.sql, while
        // [a.sql, b.sql] or a list with no .sql file gives null.
        if (m_targetFormat.isSingleFile()) {
            return m_targetFormat.getSaveAs();
        } else if (isControlFileExecutable()){
            return m_targetFormat.getControllingFile();
        } else if (m_createdFiles!=null && m_createdFiles.size()>0) {
            String singleSqlFile=null;
            for (String s:m_createdFiles) {
                if (s.endsWith(".sql")) {
                    if (singleSqlFile!=null) {
                        return null;
                    } else {
                        singleSqlFile = s;
                    }
                }
            }
            return singleSqlFile;
        } else {
            return null;
        }
    }
    
    /**
     * Builds a path from the save-as base (empty in a zip), a folder or object name and a type
     * suffix, then adds an extension and makes the result unique.
     */
    private String getFileName(String objectName, String objectType)
    {
        // Convert non-ASCII characters in the name
        if (m_targetFormat.isCompressed())
        {
            objectName = Service.convertNonAsciiFileName(objectName);

            // Replace a leading '-' with an "X_" prefix
            objectName = objectName.startsWith("-") ? "X_" + objectName.substring(1) : objectName;
        }

        // Zip entry names are relative, while disk names start from the save-as location.
        String fileName = m_targetFormat.isCompressed() ? "" : m_targetFormat.getSaveAs();

        if (m_targetFormat.isSingleFile() || m_targetFormat.isStringType())
            return fileName;

        String typeID = "";

        // Suffix rules: for example, "DATA" gives "_DATA", "CONSTRAINT" gives "_CONSTRAINT", and
        // "TABLE" gives no suffix.
        if (isTypeData(objectType))
            typeID = "_" + objectType;
        else if (objectType.equals("CONSTRAINT"))
            typeID = "_CONSTRAINT";
        else if (objectType.equals("REFCONSTRAINT"))
            typeID = "_REFCONSTRAINT";
        else if (isTypeScript(objectType))
            typeID = "_" + objectType;

        // The separator is dropped when the base already ends with it, and in a zip without
        // separate folders, so entries sit at the archive root.
        String sepChar = Character.valueOf(File.separatorChar).toString();

        if (fileName.endsWith(sepChar) ||
                (m_targetFormat.isCompressed() && !m_targetFormat.isSeparateDirs()))
            sepChar = "";

        // Per object: with save-as "out" and object "EMP", "TABLE" gives "out/EMP" and
        // "CONSTRAINT" gives "out/EMP_CONSTRAINT"; INITIAL and FINAL scripts take the object name
        // alone.
        if (m_targetFormat.isMultipleFiles())
        {
            if (isTypeProcessScript(objectType))
                fileName += sepChar + objectName;
            else
                fileName += sepChar + objectName + typeID;
        }
        else if (m_targetFormat.isTypeFiles())
        {
            // Per type: data objects and scripts keep their own names, and every other type shares
            // one file named by its folder name from FOLDER_NAME_MAP.
            if (isTypeData(objectType))
                fileName += sepChar + objectName + typeID;
            else if (isTypeScript(objectType))
                fileName += sepChar + objectName;
            else
                fileName += sepChar + getFolderNameForType(objectType);
        }
        else
        {
            if (!m_targetFormat.isCompressed())
            {
                // Folder per type: folder, then object name; only BEFORE and AFTER scripts also
                // get their type suffix.
                if (isTypeObjectScript(objectType))
                    fileName += sepChar + getFolderNameForType(objectType) + sepChar + objectName + typeID;
                else
                    fileName += sepChar + getFolderNameForType(objectType) + sepChar + objectName;
            }
            else
            {
                // Inside a zip the path starts at the folder name, with no save-as prefix.
                if (isTypeObjectScript(objectType))
                    fileName = getFolderNameForType(objectType) + sepChar + objectName + typeID;
                else
                    fileName = getFolderNameForType(objectType) + sepChar + objectName;
            }
        }

        // The extension is appended and clashes are resolved by the zipper for entries, or by
        // checking the disk for files.
        fileName = m_targetFormat.isCompressed() ? m_zipper.getUniqueEntryName(fileName, getExtension(objectType)) : getUniqueFileName(fileName,
                getExtension(objectType));

        return fileName;
    }

    private boolean isTypeData(String type) {
        // "DATABASE LINK" also starts with "DATA", so it is excluded explicitly.
        return (type.startsWith("DATA")) && !type.equals("DATABASE LINK");
    }

    private boolean isTypeScript(String type) {
        return type.startsWith("INITIAL")
                || type.startsWith("FINAL")
                || type.startsWith("BEFORE") 
                || type.startsWith("AFTER");
    }

    private boolean isTypeObjectScript(String type) {
        return type.startsWith("BEFORE")
                || type.startsWith("AFTER");
    }

    private boolean isTypeProcessScript(String type) {
        return type.startsWith("INITIAL")
                || type.startsWith("FINAL");
    }

    // Examines the filesystem until a unique name is found
    private String getUniqueFileName(String candidateFileName, String extension)
    {
        // For example, "out/EMP" with ".sql" tries out/EMP.sql, then out/EMP_1.sql, out/EMP_2.sql
        // and so on; only existing regular files count as taken.
        String fileName = candidateFileName + extension;

        File candidateFile = new File(fileName);
        int suffix = 0;

        while (candidateFile.isFile())
        {
            fileName = candidateFileName + "_" + (++suffix) + extension;
            candidateFile = new File(fileName);
        }

        return fileName;
    }

    public String getCurrentFileName()
    {
        return m_currentFileName;
    }

    private String getExtension(String objectType)
    {
        // Data files take the target format's data extension; every other type gets ".sql".
        return (!isTypeData(objectType)) ? ".sql" : "." + m_targetFormat.getDataFormatExtension();
    }

    private String getFolderNameForType(String type)
    {
        // Exact match by linear search; an unlisted type such as "JOB" becomes its own folder
        // name.
        for (TypeToFolderNameTuple tuple : FOLDER_NAME_MAP)
        {
            if (tuple.getType().equals(type))
                return tuple.getFolderName();
        }

        return type;
    }

    /**
     * Maps object types to folder names from resources; the BEFORE, AFTER, INITIAL and FINAL
     * script types share one folder.
     */
    private static final TypeToFolderNameTuple[] FOLDER_NAME_MAP = {
            new TypeToFolderNameTuple("DROP", ExportResources
                    .getString("DROP_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("VIEW", ExportResources
                    .getString("VIEW_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("TYPE", ExportResources
                    .getString("TYPE_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("TRIGGER", ExportResources
                    .getString("TRIGGER_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("TABLE", ExportResources
                    .getString("TABLE_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("SEQUENCE",
                    ExportResources.getString("SEQUENCE_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("PROCEDURE",
                    ExportResources.getString("PROCEDURE_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("PACKAGE BODY",
                    ExportResources.getString("PACKBODY_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("PACKAGE",
                    ExportResources.getString("PACKSPEC_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("MATERIALIZED VIEW",
                    ExportResources.getString("MATVIEW_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("INDEX", ExportResources
                    .getString("INDEX_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("FUNCTION",
                    ExportResources.getString("FUNCTION_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("DATABASE LINK",
                    ExportResources.getString("DBLINK_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("SYNONYM",
                    ExportResources.getString("SYNONYM_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("MATERIALIZED VIEW LOG",
                    ExportResources.getString("MATVIEWLOG_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("DIRECTORY",
                    ExportResources.getString("DIRECTORY_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("QUEUE",
                    ExportResources.getString("QUEUE_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("QUEUE TABLE",
                    ExportResources.getString("QUEUETABLE_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("CONSTRAINT",
                    ExportResources.getString("CONSTRAINT_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("REFCONSTRAINT",
                    ExportResources.getString("REFCONSTRAINT_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("BEFORE_CREATE",
                    ExportResources.getString("SCRIPT_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("AFTER_CREATE",
                    ExportResources.getString("SCRIPT_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("BEFORE_LOAD",
                    ExportResources.getString("SCRIPT_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("AFTER_LOAD",
                    ExportResources.getString("SCRIPT_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("INITIAL",
                    ExportResources.getString("SCRIPT_FOLDER")), //$NON-NLS-1$
            new TypeToFolderNameTuple("FINAL",
                    ExportResources.getString("SCRIPT_FOLDER")) //$NON-NLS-1$
    };

    /**
     * Immutable-by-use pair of an object type and its folder name, set once in the constructor.
     */
    private static class TypeToFolderNameTuple
    {
        private String m_type;
        private String m_folderName;

        public TypeToFolderNameTuple(String type, String folderName)
        {
            setType(type);
            setFolderName(folderName);
        }

        public String getFolderName()
        {
            return m_folderName;
        }

        public String getType()
        {
            return m_type;
        }

        protected void setFolderName(String folderName)
        {
            m_folderName = folderName;
        }

        protected void setType(String type)
        {
            m_type = type;
        }
    }

    /**
     * Does nothing; streams and the zip are released in finished.
     */
    public void close()
    {
    }
}
