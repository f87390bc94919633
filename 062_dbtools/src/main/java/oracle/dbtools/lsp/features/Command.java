/*
 * Describes a client command by its title, command identifier and up to two string arguments, and
 * serializes it to JSON. The title and the arguments are escaped with Util.sugarcoatText, while
 * the command identifier is inserted raw.
 */
package oracle.dbtools.lsp.features;

import oracle.dbtools.lsp.Jsonable;
import oracle.dbtools.parser.json.Util;

public class Command implements Jsonable {

    public String title;
    String command;
    String argument1 = null;
    String argument2 = null;

    public Command(String title, String command) {
        this.title = title;
        this.command = command;
    }

    public Command(String title, String command, String argument) {
        this.title = title;
        this.command = command;
        this.argument1 = argument;
    }

    public Command(String title, String command, String argument1, String argument2) {
        this.title = title;
        this.command = command;
        this.argument1 = argument1;
        this.argument2 = argument2;
    }

    /**
     * The number of arguments follows from the null fields: with no argument1 there is no
     * arguments key, with argument1 alone there is one element, and with both there are two. If
     * argument2 is set while argument1 is null, no arguments are written.
     */
    public String toJson() {
        String sugarcoatedTitle = Util.sugarcoatText(title);
        if (argument1 == null) {
            return "{ \"title\": \"" + sugarcoatedTitle + "\", \"command\": \"" + command + "\" }";
        } else if (argument2 == null) {
            return "{ \"title\": \"" + sugarcoatedTitle + "\", \"command\": \"" + command + "\" , \"arguments\": [\"" + Util.sugarcoatText(argument1) + "\"] }";
        } else {
            return "{ \"title\": \"" + sugarcoatedTitle + "\", \"command\": \"" + command + "\" , \"arguments\": [\"" + Util.sugarcoatText(argument1) + "\", \"" + Util.sugarcoatText(argument2) + "\"] }";
        }
    }
}
