/*
 * Builds an rcv command line from a subcommand plus its options and flags, then checks that line
 * by parsing it. A caller creates an RCVCommand with a SubCommand, chains addOption and addFlag,
 * and then calls build. build turns the command into text with toString and hands that text to a
 * parser made from RCVGrammar. The parser is static, so every instance shares the one created on
 * the first build.
 */
package oracle.dbtools.extension.rcv.commands;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;

/**
 * Encapsulate the rcv command with its options and flags
 */
public class RCVCommand {

    /**
     * The verb and object pair to run; its text comes right after the rcv keyword in the built
     * line.
     */
    private SubCommand subCommand;
    /**
     * Switches that take no value; because this is a set, adding the same flag twice keeps a
     * single copy.
     */
    private Set<RCVOptions.Options> flags;
    /**
     * Option name mapped to its value; a second addOption with the same name replaces the earlier
     * value, and an option whose value is null is left out of the text.
     */
    private HashMap<RCVOptions.Options, String> options;
    /**
     * Created on the first build and reused by every later command, so it keeps the environment of
     * that first context.
     */
    private static Parser parser;

    public SubCommand getSubCommand() {
        return subCommand;
    }

    /**
     * the list of possible rcv subcommands
     */
    public enum SubCommand implements Id {
        ADD_DATABASE(RCVVerbs.ADD + " " + RCVObjects.DATABASE),
        ADD_PROTECTION_POLICY(RCVVerbs.ADD + " " + RCVObjects.PROTECTION_POLICY),
        ADD_REALTIME_REDO(RCVVerbs.ADD + " " + RCVObjects.REALTIME_REDO),
        ADD_RECOVERY_SERVICE_SUBNET(RCVVerbs.ADD + " " + RCVObjects.RECOVERY_SERVICE_SUBNET),
        ADD_SCHEDULE(RCVVerbs.ADD + " " + RCVObjects.SCHEDULE),
        ADD_SYSBACKUP_USER(RCVVerbs.ADD + " " + RCVObjects.SYSBACKUP_USER),

        BACKUP_DATABASE(RCVVerbs.BACKUP + " " + RCVObjects.DATABASE),

        CONFIGURE_AUTHENTICATION(RCVVerbs.CONFIGURE + " " + RCVObjects.AUTHENTICATION),
        CONFIGURE_LOG(RCVVerbs.CONFIGURE + " " + RCVObjects.LOG),
        CONFIGURE_DATABASE(RCVVerbs.CONFIGURE + " " + RCVObjects.DATABASE),
        CONFIGURE_PROTECTION_POLICY(RCVVerbs.CONFIGURE + " " + RCVObjects.PROTECTION_POLICY),
        CONFIGURE_RECOVERY_SERVICE_SUBNET(RCVVerbs.CONFIGURE + " " + RCVObjects.RECOVERY_SERVICE_SUBNET),
        CONFIGURE_RMAN(RCVVerbs.CONFIGURE + " " + RCVObjects.RMAN),
        CONFIGURE_RMAN_ENV(RCVVerbs.CONFIGURE + " " + RCVObjects.RMAN_ENV),
        CONFIGURE_SCHEDULE(RCVVerbs.CONFIGURE + " " + RCVObjects.SCHEDULE),

        FETCH_TASK(RCVVerbs.FETCH + " " + RCVObjects.TASK),
        FETCH_CONFIG(RCVVerbs.FETCH + " " + RCVObjects.ZRCV_CONFIG),

        IMPORT_DATABASE(RCVVerbs.IMPORT + " " + RCVObjects.DATABASE),

        REMOVE_DATABASE(RCVVerbs.REMOVE + " " + RCVObjects.DATABASE),
        REMOVE_LOG(RCVVerbs.REMOVE + " " + RCVObjects.LOG),
        REMOVE_PROTECTION_POLICY(RCVVerbs.REMOVE + " " + RCVObjects.PROTECTION_POLICY),
        REMOVE_REALTIME_REDO(RCVVerbs.REMOVE + " " + RCVObjects.REALTIME_REDO),
        REMOVE_RECOVERY_SERVICE_SUBNET(RCVVerbs.REMOVE + " " + RCVObjects.RECOVERY_SERVICE_SUBNET),
        REMOVE_SCHEDULE(RCVVerbs.REMOVE + " " + RCVObjects.SCHEDULE),

        RUN_CHECKS(RCVVerbs.RUN + " " + RCVObjects.CHECKS),

        SHOW_AUTHENTICATION(RCVVerbs.SHOW + " " + RCVObjects.AUTHENTICATION),
        SHOW_CHECKS(RCVVerbs.SHOW + " " + RCVObjects.CHECKS),
        SHOW_DATABASE(RCVVerbs.SHOW + " " + RCVObjects.DATABASE),
        SHOW_PROTECTION_POLICY(RCVVerbs.SHOW + " " + RCVObjects.PROTECTION_POLICY),
        SHOW_RECOVERY_SERVICE_SUBNET(RCVVerbs.SHOW + " " + RCVObjects.RECOVERY_SERVICE_SUBNET),
        SHOW_RESTORE_RANGE(RCVVerbs.SHOW + " " + RCVObjects.RESTORE_RANGE),
        SHOW_RMAN(RCVVerbs.SHOW + " " + RCVObjects.RMAN),
        SHOW_SCHEDULE(RCVVerbs.SHOW + " " + RCVObjects.SCHEDULE);

        private final String[] strings;

        SubCommand(String... strings) {
            this.strings = strings;
        }

        @Override
        public String toString() {
            return strings[0];
        }

        /**
         * Compares the text, ignoring case, against each constant's strings in declaration order
         * and returns the first match. For example, the text of SHOW_DATABASE in any mix of case
         * returns SHOW_DATABASE; text that matches no constant throws IllegalArgumentException.
         */
        public static SubCommand fromString(String string) {
            for (SubCommand s : SubCommand.values()) {
                for (String name : s.strings) {
                    if (name.equalsIgnoreCase(string)) {
                        return s;
                    }
                }
            }
            throw new IllegalArgumentException("Invalid rcv command: " + string);
        }

    }

    public RCVCommand(SubCommand subCommand) {
        this.subCommand = subCommand;
        this.flags = new HashSet<>();
        this.options = new HashMap<>();
    }

    public RCVCommand addOption(RCVOptions.Options name, String value) {
        this.options.put(name, value);
        return this;
    }

    public RCVCommand addFlag(RCVOptions.Options flag) {
        this.flags.add(flag);
        return this;
    }

    @Override
    public String toString() {
        // The line is rcv, then the subcommand, then each option with a non-null value, then each
        // flag; options and flags follow the hash iteration order, not the order in which they
        // were added.
        StringBuilder rcvCommand = new StringBuilder(String.format("%s %s", RCVGrammar.Base.RCV, subCommand.toString()));
        for (RCVOptions.Options optionName: options.keySet()) {
            if (options.get(optionName) != null) {
                // With option X set to "v" this appends " -X \"v\"": the value is quoted (a quote in
                // it doubled), so a value with spaces reaches the parser as one token.
                rcvCommand.append(String.format(" -%s \"%s\"", optionName, options.get(optionName).replace("\"", "\"\"")));    
            }        
        }
        // A flag carries no value, so it becomes just " -NAME".
        for (RCVOptions.Options optionName: flags) {
            rcvCommand.append(" -");
            rcvCommand.append(optionName);
        }
        return rcvCommand.toString();
    }
    
    /**
     * parse the rcv command
     * @return a ParsedCommand if rcvCommand is valid, throw an exception otherwise
     */
    public ParsedCommand build(ScriptRunnerContext ctx) {
        String rcvCommand  = toString();
        // Lazily built on the first call, so later calls skip rebuilding the grammar.
        if (parser == null) {
            parser = new Parser(RCVGrammar.createType(), ctx.getEnvironment());
        }
        Optional<ParsedCommand> command = parser.parse(rcvCommand, ctx::writeln);
        // The parser reports its own errors through ctx.writeln; an empty result then becomes an
        // IllegalArgumentException that carries the command text.
        if (command.isEmpty()) {
            throw new IllegalArgumentException("Invalid rcv command " + rcvCommand);
        }
        return command.get();
    }
}
