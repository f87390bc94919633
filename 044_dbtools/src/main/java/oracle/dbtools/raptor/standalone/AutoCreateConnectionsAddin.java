/*
 * Reads an optional connections source URL and passphrase from the IDE command-line arguments
 * while the add-in initializes, and imports connections from that URL once the main window opens.
 * initialize calls parseCommandLine first, which fills mSource and mKey. The listener registered
 * afterwards reads those fields later, so parsing has to happen before registration. Import
 * failures are logged as severe messages, including the cause's message when there is one, and are
 * not rethrown.
 */
package oracle.dbtools.raptor.standalone;

import java.net.URL;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.RaptorExtrasResources;
import oracle.dbtools.raptor.connections.impexp.AutoImport;
import oracle.dbtools.util.Logger;
import oracle.ide.Addin;
import oracle.ide.Ide;
import oracle.ide.IdeAdapter;
import oracle.ide.IdeEvent;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.util.CommandParser;

/**
 * Auto creates connections from an xml URL provided via command line.
 */
public class AutoCreateConnectionsAddin implements Addin {
    /**
     * Argument names are compared with the text before the first '=', so an argument is recognised
     * only in the name=value form, e.g. -connections=file.xml.
     */
    private static final String CONNECTIONS_ARG = "-connections";
    private static final String CONNECTIONS_KEY_ARG = "-connections_key";
        
    /**
     * Stays null when no usable -connections argument was given or its conversion failed, and then
     * initialize registers no listener.
     */
    private URL mSource;
    /**
     * Optional passphrase for the importer; while it is null, setKey is never called.
     */
    private String mKey;
    
    @Override
    public void initialize() {
        parseCommandLine();
        if ( mSource != null ) {
            // The import is deferred to mainWindowOpened rather than run inside initialize.
            Ide.addIdeListener(new IdeAdapter(){
                @Override
                public void mainWindowOpened(IdeEvent e) {
                    try {
                        Logger.info(AutoCreateConnectionsAddin.class, 
                                    RaptorExtrasResources.format("AUTOIMP_START_MSG", 
                                        URLFileSystem.getPlatformPathName(mSource)));
                        AutoImport ai = AutoImport.createImporter(mSource);
                        if ( mKey != null ) {
                            ai.setKey(mKey);
                        }
                        ai.doImport();
                        Logger.info(AutoCreateConnectionsAddin.class, 
                                    RaptorExtrasResources.getString("AUTOIMP_SUCCESS_MSG"));
                    } catch ( AutoImport.ImportException ie ) {
                        Logger.severe(AutoCreateConnectionsAddin.class, 
                                RaptorExtrasResources.getString("AUTOIMP_FAILED_MSG"));
                        Logger.severe(AutoCreateConnectionsAddin.class, ie.getLocalizedMessage());
                        if ( ie.getCause() != null ) {
                            Logger.severe(AutoCreateConnectionsAddin.class, 
                                          ie.getCause().getLocalizedMessage());
                        }
                    }
                }
            });
        }
    }
    
    //  Parse the command line looking for the -connections=<URL> argument and
    //  optional -connections_key=<PASSPHRASE> argument. If -connections=<URL> exists
    //  then try and convert it to a URL.
    private void parseCommandLine() {
        String[] args = Ide.getIdeArgs().getArgs();
        for ( String arg : args ) {
            if ( arg != null ) {
                // Splitting at the first '=' keeps any later '=' inside the value, e.g.
                // -connections_key=a=b gives the value a=b. The check ind > 0 skips arguments with
                // no '=' or with '=' as their first character.
                int ind = arg.indexOf('=');
                if ( ind > 0 ) {
                    String name = arg.substring(0, ind);
                    String val = arg.substring(ind+1);
                    if ( CONNECTIONS_ARG.equals(name) ) {
                        // Empty values are ignored, so -connections= leaves mSource as it was. A
                        // repeated argument overwrites the earlier value, so the last one that
                        // converts wins.
                        if ( ModelUtil.hasLength(val) ) {
                            // The IDE command parser's converter turns the text into a URL. Any
                            // conversion failure is logged and leaves mSource unchanged.
                            CommandParser.Converter conv = (new CommandParser()).getConverter(URL.class);
                            try {
                                mSource = (URL)conv.convert(val, URL.class);
                            } catch ( Exception e ) {
                                Logger.severe(AutoCreateConnectionsAddin.class, e);
                            }
                        }
                    } else if ( CONNECTIONS_KEY_ARG.equals(name) ) {
                        if ( ModelUtil.hasLength(val) ) {
                            mKey = val;
                        }
                    }
                }
            }
        }
    }
}
