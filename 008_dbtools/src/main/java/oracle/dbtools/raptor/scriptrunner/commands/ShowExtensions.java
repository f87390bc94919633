/*
 * Lists installed SQLcl extensions for show extensions. Services come from the single-command and
 * multi-command iterators of SQLCLServices and are merged into one list, single-command services
 * first. Each service with a non-null extension name becomes one padded row under a fixed header.
 * Identical rows are written once. handleEvent always returns false, so output comes only through
 * handleShow, and the command is left out of show all.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.Set;

import oracle.dbtools.extension.MultiCommandSQLCLService;
import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.extension.SQLCLServices;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;

/**
 * ShowExtensions class writes out information about active extensions.
 */
public class ShowExtensions extends CommandListener implements IShowCommand {
  
    /**
     * Each prefix of EXTENSIONS down to EXT is accepted as a show name.
     */
    private final static String[] EXTENTIONS = {"EXTENSIONS","EXTENSION","EXTENSIO","EXTENSI","EXTENS","EXTEN","EXTE","EXT" }; //$NON-NLS-N$
  
    public ShowExtensions() {
    }

    @Override
    public boolean handleEvent(Connection conn,
                               ScriptRunnerContext ctx,
                               ISQLCommand cmd) {
        return false;   
    }

    @Override
    public void beginEvent(Connection conn,
                           ScriptRunnerContext ctx,
                           ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn,
                         ScriptRunnerContext ctx,
                         ISQLCommand cmd) {
    }
    
    @Override
    public String[] getShowAliases() {
        return EXTENTIONS; //$NON-NLS-N$
    }
    
    private void doShowExtensions(Connection conn,
                                 ScriptRunnerContext ctx,
                                 ISQLCommand cmd){
        
        // A null context produces no output.
        if(ctx==null)
            return;
        
        String header = "\n"+
                        "SQLcl Extensions\n" +
                        "----------------------------------------------------------------------------------------------------------------\n" +
                        "Name                    Version      Description\n" +
                        "----------------------------------------------------------------------------------------------------------------\n";
        Iterator<SQLCLService> services = SQLCLServices.getInstance().getIterator();
        Iterator<MultiCommandSQLCLService> multiservices = SQLCLServices.getInstance().getMultiIterator();
        
        ArrayList<SQLCLService> allServices = new ArrayList<SQLCLService>();
        while (services.hasNext()) {
            allServices.add(services.next());
        }
        while (multiservices.hasNext()) {
            allServices.add((SQLCLService) multiservices.next());
        }
        
        // The header depends only on some service existing, so services that all have null names
        // give a header with no rows.
        if(!allServices.isEmpty())
            ctx.write(header);
        

        String lineFormat = "{0} {1} {2}\n";
        ArrayList<String> feedback = new ArrayList<String>();
        
        Iterator<SQLCLService> serviceIterator = allServices.iterator();

        while ( serviceIterator.hasNext() ) {
            SQLCLService service = serviceIterator.next();
            if ( service.getExtensionName() != null ) {
                // The name is padded to 23 characters and the version to 12, and one space
                // separates each field, which lines the values up under the Name, Version and
                // Description headings. Longer values are not truncated and push later columns
                // right.
                String next = MessageFormat.format(lineFormat, padRight(service.getExtensionName(),23),
                                     padRight(service.getExtensionVersion(),12),
                                     service.getExtensionDescription());
                // Identical rows are skipped here, so the set below removes no further duplicates;
                // it keeps the discovery order.
                if ( !feedback.contains(next.toString()) )
                    feedback.add(next);
            }
        }
        if ( feedback.size() > 0 ) {
            // drop duplicate lines before printing
            Set<String> set = new LinkedHashSet<String>(feedback);
            feedback.clear();
            feedback.addAll(set);
            // Rows are written in discovery order.
            for ( String line : feedback ) {
                ctx.write(line);
            }
        }
  }
  
  public String padRight(String value, int width) { 
      // With the %s conversion, a null value prints as "null", padded to the width like any other
      // text.
      return String.format("%-" + width + "s", value); 
  } 
    
    @Override
    public boolean handleShow(Connection conn,
                               ScriptRunnerContext ctx,
                               ISQLCommand cmd){
        doShowExtensions(conn,ctx,cmd);
        // Always true, including when nothing was written because the context was null.
        return true;
    }

    @Override
    public boolean needsDatabase(){
        return false;
    }

    @Override
    public boolean inShowAll() {
        return false;
    }
}
