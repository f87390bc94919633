/*
 * Stands in for the dialog-based message handler by printing to standard output; no method waits
 * for user input. Each callback forwards its text to print, which writes only the title, message
 * and details, so help text is accepted but never shown. confirm answers false and confirmOrCancel
 * answers 0 without prompting.
 */
package oracle.dbtools.raptor.utils;

import java.awt.Component;

/**
 * Basic MessageHandler implementation for calling classes not intended to run in ide environment
 */
public class BasicMessageHandler implements IMessageHandler {
    private static IMessageHandler handler = null;

    public static void setHandler(IMessageHandler my_handler) {
        BasicMessageHandler.handler = my_handler;
    }

    /**
     * General Confirmation Message question
     */
    public boolean confirm(Component parent, String msg, String title, String help, String details) {
        // only called to prompt for ok. return ok=false
        print(msg, title, help, details);
        return false;
    }

    public int confirmOrCancel(Component parent, String msg, String title, String help) {
        print(msg, title, help, null);
        // Answers 0 without prompting, because there is no user to choose between the options.
        return 0;
    }


    public void information(Component parent, String msg, String title, String help, String details) {
        print(msg, title, help, details);
    }

    public void error(Component parent, String msg, String title, String help, String details) {
        print(msg, title, help, details);

    }

    public void critical(Component parent, String msg, String title, String help, String details) {
        print(msg, title, help, details);
    }

    /**
     * Writes each non-null part on its own line in the fixed order title, message, details; null
     * parts are skipped, so a call with all three null prints nothing.
     */
    private void print(String msg, String title, String help, String details) {
        if(title != null ) {
            System.out.println(title);
        }
        if(msg != null ) {
            System.out.println(msg);
        }
        if(details != null ) {
            System.out.println(details);
        }
    }

}
