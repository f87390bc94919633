/*
 * Writes the offline unload scripts for a Teradata database and routes each line of output to a
 * named writer. startDatabase adds mkdir lines and a BTEQ or FastExport launch line to the catalog
 * command script. It also opens unload_script.bteq and unload_script.fexp in the catalog folder
 * and writes the FastExport header from a StringTemplate. Between startTable and endTable, a
 * per-table .csv writer is registered as the DATA channel. println picks the writer from a
 * ":#:NAME:" tag at the front of the text, and the BTEQ writer is the default. Calls must run
 * startDatabase, then startTable/endTable pairs, then endDatabase, which writes the FastExport
 * tail and closes every writer.
 */
package oracle.dbtools.migration.workbench.plugin.teradata;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.core.util.RaptorGroupLoader;
import oracle.dbtools.migration.datamove.offline.Messages;
import oracle.dbtools.migration.datamove.offline.streams.Offline3rdPartyDMSAbstract;
import oracle.dbtools.migration.workbench.plugin.TeradataPreferencePanel;
import oracle.ide.Ide;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.StringTemplateGroupLoader;
import org.antlr.stringtemplate.language.AngleBracketTemplateLexer;

public class Teradata12Offline3rdPartyPrintStream extends Offline3rdPartyDMSAbstract {

    Logger m_logger = Logger.getLogger(this.getClass().getName());

    /**
     * Loaded on first use by getTemplateGroup and shared by the header written in startDatabase
     * and the tail written in endDatabase.
     */
    protected StringTemplateGroup m_templateGroup = null;

    protected String catalog;
    protected String schema;

    /**
     * Keyed by channel tag; println looks writers up here, and endDatabase closes every entry.
     */
    protected Map<String, PrintWriter> channels = new TreeMap<String, PrintWriter>();

    /**
     * Returns the live map, not a copy, so changes made by callers also change how println routes
     * output.
     */
    public Map<String, PrintWriter> getChannels() {
        return channels;
    }

    public Teradata12Offline3rdPartyPrintStream(String pCatalog, String pSchema) {
        super(pCatalog, pSchema);
        
    }

    @Override
    public void startDatabase(String pCatalog, String pSchema) {
        super.startDatabase(pCatalog, pSchema);

        System.out.println("startDatabase " + pCatalog + "." + pSchema);
        catalog = pCatalog;
        schema = pSchema;
        String bteqPath = getCatalogDir() + File.separator + "unload_script.bteq";

        super.startDatabase(pCatalog, pSchema);
        // The command script is written first so it makes the data and log folders before the
        // unload tool runs. It is the catalog's script that the base startDatabase opened.
        channels.put(CHANNEL_CMD_SCRIPT, catalogWriterWindows);
        // The CMD tag makes println strip the tag and pass "mkdir data" to the base println with
        // the command-script writer given here.
        println(channels.get(CHANNEL_CMD_SCRIPT), CHANNEL_CMD_SCRIPT + "mkdir data", true);
        println(channels.get(CHANNEL_CMD_SCRIPT), CHANNEL_CMD_SCRIPT + "mkdir log", true);
        // The preference picks which tool the command script starts; %1, %2 and %3 in the logon
        // string are left for the script's own arguments.
        if (TeradataPreferencePanel.isUseFExp()) {
            println(channels.get(CHANNEL_CMD_SCRIPT), CHANNEL_CMD_SCRIPT + "fexp  -i UTF8 -u UTF8 -c UTF16 -r \".logon %1/%2,%3 ;\" < unload_script.fexp", true);
        } else {
            println(channels.get(CHANNEL_CMD_SCRIPT), CHANNEL_CMD_SCRIPT + "bteq -e UTF8 -c UTF8 .logon %1/%2,%3 < unload_script.bteq", true);
        }
        // A null encoding falls back to the PrintWriter(String) constructor, which uses the
        // platform default charset.
        String encoding = Ide.getEnvironOptions().getEncoding();
        try {
            PrintWriter bteqScript = null;
            if (encoding == null) {
                bteqScript = new PrintWriter(bteqPath);
            } else {
                bteqScript = new PrintWriter(bteqPath, encoding);
            }
            // The BTEQ channel is only registered if the file opened; without it, println has no
            // default writer and untagged text goes to the base println.
            channels.put(CHANNEL_BTEQ_SCRIPT, bteqScript);

        } catch (FileNotFoundException e) {
            // Failures are logged, not thrown, so the FastExport script is still attempted.
            m_logger.log(Level.SEVERE, Messages.getString("Offline3rdPartyPrintStream.6"), new Object[] { bteqPath, e.getMessage() });
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        } catch (UnsupportedEncodingException e) {
            m_logger.log(Level.SEVERE, Messages.getString("Offline3rdPartyPrintStream.7"), new Object[] { bteqPath, e.getMessage() });
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        String fexpPath = getCatalogDir() + File.separator + "unload_script.fexp";

        try {
            PrintWriter fexpScript = null;
            if (encoding == null) {
                fexpScript = new PrintWriter(fexpPath);
            } else {
                fexpScript = new PrintWriter(fexpPath, encoding);
            }
            channels.put(CHANNEL_FEXP_SCRIPT, fexpScript);

            StringTemplate head = getTemplateGroup().getTemplateDefinition("FexpUnloadHead");
            // The definition is shared through the group, so reset clears attributes left from an
            // earlier database before logtable is set.
            head.reset();

            head.setAttribute("logtable", pSchema + ".LogTable");
            // The FEXP tag routes the header to the writer registered just above.
            println(fexpScript, CHANNEL_FEXP_SCRIPT + head.toString(), true);
        } catch (FileNotFoundException e) {
            m_logger.log(Level.SEVERE, Messages.getString("Offline3rdPartyPrintStream.6"), new Object[] { fexpPath, e.getMessage() });
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        } catch (UnsupportedEncodingException e) {
            m_logger.log(Level.SEVERE, Messages.getString("Offline3rdPartyPrintStream.7"), new Object[] { fexpPath, e.getMessage() });
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }

    }

    public final void startTableOld(String pTableName) {
        System.out.println("startTable called " + pTableName);
    }

    public final void endTableOld() {
        System.out.println("endTable called");
    }

    @Override
    public void startTable(String pTableName) {

        System.out.println("startTable " + pTableName);
        // If endTable was skipped for the previous table, its data writer is closed here, with any
        // error ignored, and removed, so at most one DATA writer is ever open.
        if (channels.containsKey(CHANNEL_TABLE_SCRIPT)) {
            PrintWriter tDataStream = channels.get(CHANNEL_TABLE_SCRIPT);
            if (tDataStream != null) {
                try {
                    tDataStream.flush();
                    tDataStream.close();
                } catch (Throwable e) {
                } finally {
                    channels.remove(CHANNEL_TABLE_SCRIPT);
                }
            }
        }
        try {

            // Spaces, backslashes, slashes and dollar signs become underscores; for example, "my
            // tab$1" is written to data/my_tab_1.csv under the schema folder.
            pTableName = pTableName.replaceAll(REPLACEALLSTRING, "_");

            String encoding = Ide.getEnvironOptions().getEncoding();

            PrintWriter tDataStream = null;
            File tData = new File(getSchemaDir(), "data");
            File fn = new File(tData, pTableName + ".csv");
            
            if(!tData.isDirectory())
            {
                tData.mkdirs();
            }
            if (encoding == null) {
                tDataStream = new PrintWriter(fn);
            } else {
                tDataStream = new PrintWriter(fn, encoding);
            }
            
            channels.put(CHANNEL_TABLE_SCRIPT, tDataStream);

        } catch (FileNotFoundException e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        } catch (UnsupportedEncodingException e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }

    @Override
    public void endTable() {

        PrintWriter tDataStream = channels.get(CHANNEL_TABLE_SCRIPT);

        System.out.println("endTeraTable");

        // Nothing to close if startTable failed to open the data file.
        if (tDataStream != null) {
            tDataStream.flush();
            tDataStream.close();
        }
        // The entry is removed even when no writer was opened, so the next startTable starts
        // without one.
        channels.remove(CHANNEL_TABLE_SCRIPT);
    }

    @Override
    public void endDatabase() {
        System.out.println("endDatabase");
        // The tail is written before the base endDatabase runs, so it goes into the FastExport
        // script while that script is still open.
        StringTemplate tail = getTemplateGroup().getTemplateDefinition("FexpUnloadTail");
        tail.reset();
        println(channels.get(CHANNEL_FEXP_SCRIPT), CHANNEL_FEXP_SCRIPT + tail.toString(), true);
        super.endDatabase();

        // clean up the channels
        Collection<PrintWriter> vals = channels.values();
        // Flushes and closes every writer, ignoring errors. The entries stay in the map, and the
        // next startDatabase replaces the CMD, BTEQ and FEXP entries.
        for (PrintWriter rw : vals) {
            if (rw != null) {
                try { rw.flush(); rw.close(); } catch (Exception e) {};
            }
        }
    }

    @Override
    public void finished() {
        System.out.println("finished");
        super.finished();
    }

    public static final String CHANNEL_PREFIX = ":#:";
    public static final String CHANNEL_SUFFIX = ":";
    /**
     * Tags have the form ":#:NAME:"; for example, CHANNEL_FEXP_SCRIPT is ":#:FEXP:".
     */
    public static final String CHANNEL_CMD_SCRIPT = CHANNEL_PREFIX + "SCRIPT" + CHANNEL_SUFFIX;
    public static final String CHANNEL_BTEQ_SCRIPT = CHANNEL_PREFIX + "BTEQ" + CHANNEL_SUFFIX;
    public static final String CHANNEL_FEXP_SCRIPT = CHANNEL_PREFIX + "FEXP" + CHANNEL_SUFFIX;
    public static final String CHANNEL_TABLE_SCRIPT = CHANNEL_PREFIX + "DATA" + CHANNEL_SUFFIX;
    /**
     * In regex terms this is the character class [ \\/$]: a space, a backslash, a slash or a
     * dollar sign.
     */
    public static final String REPLACEALLSTRING = "[ \\\\/$]";;

    @Override
    public void println(PrintWriter writer, String data, boolean eol) {
        // routes channel-prefixed output to the matching writer; the BTEQ script is the default
        PrintWriter proc = channels.get(CHANNEL_BTEQ_SCRIPT);
        String val = data;
        if (val != null) {

            // A tag needs the ":#:" prefix and a later ':'. For ":#:FEXP:.BEGIN", the head is
            // ":#:FEXP:" and ".BEGIN" is printed.
            if (val.startsWith(CHANNEL_PREFIX) && val.indexOf(CHANNEL_SUFFIX, CHANNEL_PREFIX.length()) > 0) {
                String head = val.substring(0, val.indexOf(CHANNEL_SUFFIX, CHANNEL_PREFIX.length()) + 1);
                // Command-script lines go to the writer the caller passed, not to a writer from
                // the map.
                if (head.equals(CHANNEL_CMD_SCRIPT)) {
                    super.println(writer, val.substring(val.indexOf(CHANNEL_SUFFIX, CHANNEL_PREFIX.length()) + 1), eol);
                    return;
                } else if (channels.containsKey(head)) {
                    proc = channels.get(head);
                    val = data.substring(val.indexOf(CHANNEL_SUFFIX, CHANNEL_PREFIX.length()) + 1);
                }
            } else {
                System.out.println("Non Channel Print");
            }
            // With no BTEQ writer, the original text is handed, tag and all, to the base println
            // with the caller's writer.
            if (proc == null) {
                super.println(writer, data, eol);
            } else {
                proc.println(val);
            }
        } else {
            proc.println(val);
        }

    }

    /**
     * Copies a classpath resource to outdirpath/newname, but only if that file does not exist yet.
     * It returns the target path either way, and null on an I/O failure. A missing resource is
     * only noticed when a copy is actually attempted.
     */
    public String writeFile(String outdirpath, String filename, String newname) {
        InputStream istr = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        File partial = null;
        try {
            istr = this.getClass().getResourceAsStream(filename);
            bis = new BufferedInputStream(istr);
            File newLocation = null;
            newLocation = new File(outdirpath + File.separator + newname);
            if(!newLocation.exists())
            {
                bos = new BufferedOutputStream(new FileOutputStream(newLocation));
                // partial marks a file that is still being written; it is cleared after the flush,
                // so finally deletes only copies that did not finish.
                partial = newLocation;
                byte[] buff = new byte[10000];
                int amt = bis.read(buff);
                while (amt > -1) {
                    bos.write(buff, 0, amt);
                    amt = bis.read(buff);
                }
                bos.flush();
                partial = null;
                bis.close();
            }
            return newLocation.getPath();
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {}
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {}
            if (partial != null) {
                partial.delete();
            }
        }
    }

    /**
     * Registers a group loader rooted at the templates package and the angle-bracket lexer as
     * statics of StringTemplateGroup, then loads OfflineCapturer. If the static lookup returns
     * null, it loads directly through the loader.
     */
    protected StringTemplateGroup getTemplateGroup() {
        if (m_templateGroup == null) {
            StringTemplateGroupLoader loader = new RaptorGroupLoader("oracle/dbtools/migration/workbench/plugin/teradata/templates", this.getClass().getClassLoader());
            StringTemplateGroup.registerGroupLoader(loader);
            StringTemplateGroup.registerDefaultLexer(AngleBracketTemplateLexer.class);
            m_templateGroup = StringTemplateGroup.loadGroup("OfflineCapturer");
            if (m_templateGroup == null) {
                if (loader != null) {
                    m_templateGroup = loader.loadGroup("OfflineCapturer");
                }
            }
        }
        return m_templateGroup;
    }

    /**
     * This and the other naming and delimiter overrides below return null, because file names are
     * built in startDatabase and startTable instead.
     */
    @Override
    public String getExtension() {
        return null;
    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public String getDataFileName(String schemaName, String tableName) {
        return null;
    }

    @Override
    public String getRowDelimiter() {
        return null;
    }

    @Override
    public String getFieldTerminator() {
        return null;
    }

    @Override
    public ArrayList<String> getColumnList() {
        return null;
    }

}
