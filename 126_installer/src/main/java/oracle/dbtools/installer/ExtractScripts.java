/*
 * Implements the undocumented "ords-scripts" command, which copies every entry whose name starts
 * with "scripts/" out of the injected war archive into a target directory. execute logs a
 * deprecation notice, takes the target from the "scriptdir" option or else prompts for it, and
 * then calls extractScriptFolderFiles. That method streams the archive once and uses
 * isScriptsFolder as its filter. Entry names keep their "scripts/" prefix, so the files land under
 * the target's own scripts subfolder.
 */
package oracle.dbtools.installer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

/**
 * Extracts the SQL scripts from ORDS.war
 * 
 */
@Command(name = "ords-scripts", description = @TranslatableText(id = "EXTRACTSCRIPTS_DESC", type=InstallerMessages.class), documented=false,
options =
{@Option(name = "scriptdir", description = @TranslatableText(id = "SCRIPTDIR_DESC", type=InstallerMessages.class))}
)
@Provides
public class ExtractScripts implements CommandProvider {
    
    // Size of the chunk each file is copied in, so no entry is ever read into memory whole.
    private static final int MAX_BUFFER_SIZE = 4096;
    private static final String DEFAULT_DIR = "ords_scripts";
    // Matched case-sensitively against entry names after backslashes become slashes; entries
    // outside this prefix are skipped.
    private static final String SCRIPTS_DIR = "scripts/";
 
    @Inject
	public ExtractScripts(@Named("war") final File war) {
    	super();
    	this.war = war;
    }

    @Override
    public void execute(final Map<String, Object> values) throws Exception {
        // Null when the option is absent, which the nullOrEmpty check below treats like an empty
        // value and answers with a prompt.
        String scriptDir = (String)values.get("scriptdir");
        Console console = Console.console();
        String deprecateMsg = InstallerMessages.getString("DEPRECATED_ORDS_SCRIPTS");
               
        // With no interactive console, the notice goes to the info log instead.
        if ( console != null) {
            LOG.console(deprecateMsg);
        } else {
            LOG.info(deprecateMsg);
        }
        if (NullOrEmpty.nullOrEmpty(scriptDir)) {
            // For example, a war at /opt/ords/ords.war gives /opt/ords/ords_scripts/ as the
            // suggested default.
            String defaultPath = 
            (this.war.getParent() + File.separator + DEFAULT_DIR + File.separator);
            Prompt scriptPathPrompt = Prompt.prompt(InstallerMessages.PROMPT_SCRIPTS_PATH, defaultPath);
            scriptDir = scriptPathPrompt.prompt(console);
        }
        
        // A relative answer resolves against the process working directory.
        File scriptFile = new File(scriptDir);
        try {
            extractScriptFolderFiles(scriptFile);
        }catch (Exception e){
            // Logged before rethrowing so the reason is recorded even when the caller reports the
            // failure some other way.
            LOG.info(e.getLocalizedMessage());
            throw e;
        }
        // The trailing separator only shapes the completion message.
        String pathMsg = scriptFile.getAbsolutePath() + File.separator;
        if (console != null) {
            LOG.console(InstallerMessages.format("COMPLETED_EXTRACT_SCRIPTS", pathMsg));
        } else {
            LOG.info(InstallerMessages.format("COMPLETED_EXTRACT_SCRIPTS", pathMsg));
        }
    }
    
    /*
     * Extracts scripts as is from ORDS.war
     */
    private void extractScriptFolderFiles(File destDirFile) throws IOException {
        // create output directory if it doesn't exist      
        if(!destDirFile.exists()) {
              // Creation failure is reported as an IOException, which execute logs and passes on
              // to the caller.
              if ( !destDirFile.mkdirs() ) {
                  throw new IOException(InstallerMessages.format("ERRORSCRIPTDIR", destDirFile.getPath() ));
              }
        }
        // Slashes are normalised here so the joined output paths use one separator style.
        final String parentPath = destDirFile.getPath().replace('\\', '/');
        
        ZipInputStream zis = null;
        BufferedOutputStream bos = null;
        String path = null;
        try {
            zis = new ZipInputStream(new FileInputStream(this.war));
            ZipEntry entry = null;

            // read files and copy
            while ((entry = zis.getNextEntry()) != null) {
                if (isScriptsFolder(entry.getName())) {
                    String name = entry.getName().replace('\\', '/');
                    // For example, /tmp/out with entry scripts/install/a.sql gives
                    // /tmp/out/scripts/install/a.sql.
                    path = parentPath + "/" + name;
                    File file = new File(path);
                    // Some archives mark directories only by a trailing slash, so both signs are
                    // checked.
                    if ( entry.isDirectory() || name.endsWith("/")) {
                        // create dir
                        file.mkdirs();
                    } else {
                        // create output dir
                        file.getParentFile().mkdirs();
                        try {
                            // A new stream is opened for each file, and the finally block closes
                            // it even if a write fails.
                            bos = new BufferedOutputStream(new FileOutputStream(file));
                            byte[] buffer = new byte[MAX_BUFFER_SIZE];
                            int bytesRead;
                            // On a ZipInputStream, read returns only the current entry's bytes and
                            // gives -1 at that entry's end.
                            while ( (bytesRead = zis.read(buffer)) != -1) {
                                bos.write(buffer, 0, bytesRead);
                            }
                        } finally {
                            if (bos != null) {
                                bos.close();
                            }
                        }
                    }
                    // Only matched entries are closed here; getNextEntry skips the rest of any
                    // other entry by itself.
                    zis.closeEntry();
                }
            }// end while
        } finally {
            if (zis != null) {
                // Closing the zip stream also closes the FileInputStream it wraps.
                zis.close();
            }
        }
    }
    
    /*
     * Find scripts
     */
    private boolean isScriptsFolder(final String entry) {
        String name = entry.replace("\\", "/");
        return name.startsWith(SCRIPTS_DIR);
    }
 
	private static final Log LOG = Log.get(ExtractScripts.class);

    // This is the archive that is read, and its parent folder is the base for the default target.
    private final File war;
}
