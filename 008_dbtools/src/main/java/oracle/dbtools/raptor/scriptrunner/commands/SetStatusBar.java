/*
 * Runs the set status and set statusbar commands against the console's StatusBarService, which
 * each method fetches from the context property "script.runner.jline". handleEvent splits the
 * original SQL on whitespace. Token 1 must name the status bar, and token 2 picks on, off, add,
 * remove or default; any other word starts a list of components to show. IllegalArgumentException
 * from the service is reported as a "Statusbar: " line, and every path returns true. handleShow
 * prints the state and component lists. getStoreCommand rebuilds set commands that reproduce the
 * current configuration.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.console.StatusBarComponent;
import oracle.dbtools.raptor.console.StatusBarService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;

/**
 * SetStatusBar class configures the status bar, e.g.
 * <code>set statusbar on</code>. <br>
 */
public class SetStatusBar extends CommandListener implements IShowCommand, IStoreCommand {

    public SetStatusBar() {
    }

    @Override
    public boolean handleEvent(Connection conn,
                               ScriptRunnerContext ctx,
                               ISQLCommand cmd) {
    
        ConsoleService consoleService = (ConsoleService)ctx.getProperty("script.runner.jline");
        StatusBarService statusBarService = consoleService.getStatusBarService();
        String[] parts = cmd.getSQLOrig().split("\\s+");
        // A one-token command does nothing and still returns true.
        if (parts.length >= 2) {
            String commandName = parts[1].toLowerCase();
            if (!("status".equals(commandName) || "statusbar".equals(commandName))) {
                String token = parts[1];
                // Unknown set names are echoed cut to 10 characters; for example, "statusbarx1" is
                // reported as "statusbarx".
                if (token.length() < 10) {
                    ctx.write(ScriptRunnerDbArb.format("SQLPLUS_UNKNOWN_SET_COMMAND",new Object[]{token}) + "\n");
                } else {
                    ctx.write(ScriptRunnerDbArb.format("SQLPLUS_UNKNOWN_SET_COMMAND",new Object[]{token.substring(0, 10)}) + "\n");
                }  
                return true;
            }
            boolean unrecognized = false;
            if (parts.length >= 3) {
                try {
                    // The keyword is matched case-insensitively. on and off accept exactly three
                    // tokens, so "set statusbar on now" is unrecognized.
                    switch (parts[2].toLowerCase()) {
                        case "on":
                            if (parts.length == 3) {
                                // set statusbar on
                                statusBarService.setEnabled(true);
                            } else {
                                unrecognized = true;
                            }
                            break;
                        case "off":
                            if (parts.length == 3) {
                                // set statusbar off
                                statusBarService.setEnabled(false);
                            } else {
                                unrecognized = true;
                            }
                            break;
                        case "add":
                            // set statusbar add [ all | component ... ]
                            if (parts.length == 4) {
                                // "all" is special only as the single name; in a longer list it is
                                // passed on like any other name.
                                String componentName = parts[3].toLowerCase();
                                if ("all".equals(componentName)) {
                                    statusBarService.addAllComponents();
                                } else {
                                    statusBarService.addComponent(componentName);
                                }
                            } else if (parts.length > 4) {
                                // Names are lowercased for add and remove, but not for default or
                                // the plain component list.
                                List<String> componentNames = new ArrayList<>();
                                for (int p = 3; p < parts.length; p++) {
                                    componentNames.add(parts[p].toLowerCase());
                                }
                                statusBarService.addComponents(componentNames);
                            } else {
                                unrecognized = true;
                            }
                            break;
                        case "remove":
                            // set statusbar remove component ...
                            if (parts.length == 4) {
                                // remove has no "all" form; with no name after it, the command is
                                // unrecognized.
                                String componentName = parts[3].toLowerCase();
                                statusBarService.removeComponent(componentName);
                            } else if (parts.length > 4) {
                                List<String> componentNames = new ArrayList<>();
                                for (int p = 3; p < parts.length; p++) {
                                    componentNames.add(parts[p].toLowerCase());
                                }
                                statusBarService.removeComponents(componentNames);
                            } else {
                                unrecognized = true;
                            }
                            break;
                        case "default":
                            // set statusbar default [ component ... ]
                            if (parts.length == 3) {
                                // set statusbar default
                                statusBarService.setToDefault();
                                statusBarService.setEnabled(true);
                            } else {
                                // The names become both the default set and the current set.
                                List<String> componentNames = new ArrayList<>();
                                for (int p = 3; p < parts.length; p++) {
                                    componentNames.add(parts[p]);
                                }
                                statusBarService.setDefaultComponents(componentNames);
                                // The enabled flag is read before setComponents and written back
                                // after it, so this form keeps the on/off state from before the
                                // command.
                                boolean wasEnabled = statusBarService.isEnabled();
                                statusBarService.setComponents(componentNames);
                                statusBarService.setEnabled(wasEnabled);
                            }
                            break;
                        default:
                            // set statusbar component ...
                            List<String> componentNames = new ArrayList<>();
                            for (int p = 2; p < parts.length; p++) {
                                componentNames.add(parts[p]);
                            }
                            statusBarService.setComponents(componentNames);
                            break;
                    }
                } catch ( IllegalArgumentException ex ) {
                    // Any IllegalArgumentException from the service inside the switch, such as a
                    // rejected name, is shown with its message instead of propagating.
                    ctx.write("Statusbar: " + ex.getMessage() + "\n");
                    return true;
                }
            } else {
                // "set statusbar" with no further token falls here.
                unrecognized = true;
            }
            if (unrecognized) {
                ctx.write("Statusbar: unrecognized command\n");
                return true;
            }
        }  
        return true;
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
        // The same two names that handleEvent accepts as the set target.
        return new String[]{"status", "statusbar"};
    }
    
    @Override
    public boolean handleShow(Connection conn,
                               ScriptRunnerContext ctx,
                               ISQLCommand cmd) {
        ConsoleService consoleService = (ConsoleService)ctx.getProperty("script.runner.jline");
        StatusBarService statusBarService = consoleService.getStatusBarService();
        // Used components are listed with uppercased names padded to 22 columns plus a
        // description; available components are labelled "Unused"; default components show names
        // only.
        ctx.write("STATUS BAR: " + (statusBarService.isEnabled() ? "on" : "off") + "\n");
        ctx.write("Used components:\n");
        for (StatusBarComponent component : statusBarService.getUsedComponents()) {
            ctx.write(String.format("\t%1$-22s %2$s\n", component.getName().toUpperCase(), component.getDescription()));
        }
        ctx.write("Unused components:\n");
        for (StatusBarComponent component : statusBarService.getAvailableComponents()) {
            ctx.write(String.format("\t%1$-22s %2$s\n", component.getName().toUpperCase(), component.getDescription()));
        }
        ctx.write("Default components:\n");
        for (StatusBarComponent component : statusBarService.getDefaultComponents()) {
            ctx.write(String.format("\t%1$-22s\n", component.getName().toUpperCase()));
        }
        return true;
    }

    @Override
    public boolean needsDatabase() {
        return false;
    }

    @Override
    public boolean inShowAll() {
        // Included when all show settings are listed.
        return true;
    }

    @Override
    public String getStoreCommand(ScriptRunnerContext ctx) {
        ConsoleService consoleService = (ConsoleService)ctx.getProperty("script.runner.jline");
        StatusBarService statusBarService = consoleService.getStatusBarService();
        StringBuilder sb = new StringBuilder();
        // Emits up to three lines, in order: the current components, the default components, and
        // "off". Example: with used [a, b], default [c] and the bar disabled, the result is "set
        // statusbar a b\nset statusbar default c\nset statusbar off\n".
        if (!statusBarService.getUsedComponents().isEmpty()) {
            // set statusbar
            sb.append("set statusbar");
            for (StatusBarComponent component : statusBarService.getUsedComponents()) {
                sb.append(' ').append(component.getName());
            }
            sb.append('\n');
        }
        
        if (!statusBarService.getDefaultComponents().isEmpty()) {
            // set statusbar default
            sb.append("set statusbar default");
            for (StatusBarComponent component : statusBarService.getDefaultComponents()) {
                sb.append(' ').append(component.getName());
            }
            sb.append('\n');
        }
        
        // "off" is written only when the bar is disabled and has components; with no components,
        // an empty string can result.
        if (!statusBarService.isEnabled() && !statusBarService.getUsedComponents().isEmpty()) {
            // set statusbar off
            sb.append("set statusbar").append(" off\n");
        }
        return sb.toString();
    }
}
