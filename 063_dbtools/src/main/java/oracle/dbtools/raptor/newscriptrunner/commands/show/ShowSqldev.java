/*
 * Handles "show sqldev" by writing a fixed multi-line block of text art to the context output,
 * pausing for a second and a half, and then asking the console reader to clear the screen.
 * handleShow applies the same Oracle-connection gate as its sibling commands and then hands off to
 * the private routine, which always returns true. The command is left out of the full show
 * listing, so it runs only when asked for by name.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.console.IConsoleClearScreen;
import oracle.jdbc.OracleConnection;

public class ShowSqldev implements IShowCommand
{
    private static final String[] SHOWSQLDEV = { "sqldev" };

    @Override
    public String[] getShowAliases()
    {
        return SHOWSQLDEV;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
        if (ctx.getCurrentConnection() != null && !(ctx.getCurrentConnection() instanceof OracleConnection))
       {
            return false;
        }

       return doShowSqldev(conn, ctx, cmd);
    }

    @Override
    public boolean needsDatabase()
    {
        return false;
    }

    @Override
    public boolean inShowAll()
    {
        // Returning false keeps this command out of the output produced when every setting is
        // shown, so the text art and its screen clear never appear there.
        return false;
    }

    private boolean doShowSqldev(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
    {
    	// The text is one concatenated string written in a single call, and every row ends in a
    	// newline. It therefore reaches the output as one block before the pause starts.
    	ctx.write(".  .............$$$+====+++++++++$$$........................\n" + 
    			".  .... .?Z===========+++++++++++++??????$?.  ..............\n" + 
    			".....,?~~===========++++++++++++++???????????7=.............\n" + 
    			"...$~~~~===========+++++++++++++?????????????III$...........\n" + 
    			".=~~~~============+++++++++++++?????????????IIIIII$.........\n" + 
    			",~~~~===========+++++++++++++??????????????IIIIIIII+........\n" + 
    			"$~~============++++++++++++??????????????IIIIIIIIII$, ......\n" + 
    			"$============+++++++++++++??????????????IIIIIIIIIII$,.. ... \n" + 
    			"$===========++++++++++++??????????????IIIIIIIIIIII$$,.......\n" + 
    			"$~~$=====++++++++++++++??????????????IIIIIIIIIII$II$,.......\n" + 
    			"$~:::,$+=++++++++++++??????????????IIIIIIIIII$IIIII$,.......\n" + 
    			"$~:::,,,.,$++++++++??????????????IIIIIIII$IIIIIIIII$,.......\n" + 
    			"$~:::,,,... ..,,=$$7+???????????7$$7??IIIIIIIIIIIII$,.......\n" + 
    			"$~:::,,,... ..,,:::~~~~====+++++??????IIIIIIIIIIIII$,.. ....\n" + 
    			"$~:::,,,... ..,,:::~~~~====+++++??????IIIIIIIIIIIII$,.......\n" + 
    			"$~:::,,,... ..,,:::~~~~====+88?+??????IIIIIIIIIIIII$,.......\n" + 
    			"$7:::,,,... ..,,:::~~~~====+OII8I?????IIIIIIIIIIIII$,.......\n" + 
    			"$~Z::,,,... ..,,:::~~~~====+O?++?8Z???IIIIIIIIIII$I$,.......\n" + 
    			"$~::?.,,... ..,,:::~~~~====+8+=~~=+78IIIIIIIIII$III$,.......\n" + 
    			"$~:::,,.$.. ..,,:::~~~~===++8+~:,::~+I8$III$7IIIIII$,.......\n" + 
    			"$~:::,,,... =Z=,:::~~~~====+8+=:,,,:~=+I8O7IIIIIIII$,.......\n" + 
    			"$~:::,,,... ..,,:::~~~=~====8+=~::,::~=+?IO87IIIIII$,.......\n" + 
    			"$~:::,,,... ..,,:::~~~~====+8?=~~:::::~~=+?I$8$IIII$,.......\n" + 
    			"$~:::,,,... ..,,:::~~~~===++8?+=~:::~~~~==+?I7$8O7I$:.......\n" + 
    			"$=:::,,,... ..,,:::~~~~===++8I+=~~~~~~~===++??I7$OO$:.......\n" + 
    			"$~$::,,,... ..,,:::~~~~===++8I+==~~~=====++++??I77$Z8~......\n" + 
    			"$~::$,,,... ..,,:::~~~~===++8I?+=======++++????II77$$Z8I....\n" + 
    			"$~:::,,$I.....,,:::~~~~===++87?++===++++++???III777$$ZZOO8. \n" + 
    			"$~:::,,,....$$:,:::~~~~====+87?++++++++?????II777$$$$ZZO8I,.\n" + 
    			"$~:::,,,... ..,,::~~~~+I$$$$87??+++++????IIII777$$$ZZ8Z+. ..\n" + 
    			"$~:::,,,......,,:::~~~~====+87I???????IIII777$$$ZZZ8Z~......\n" + 
    			"$~:::,,,......,,:::~~~~====+87I?????IIII777$$$ZZO8O$: ......\n" + 
    			".~:::,,,... ..,,:::~~~~====+87IIIIIII7777$$$ZZ8OZ7I$, ......\n" + 
    			".::::,,,......,,:::~~~~====+8$7IIII777$$$ZZZ8O$III$:........\n" + 
    			"..,$:,,,... ..,,:::~~~~====+8$77777$$$$ZZZ8O7III$?,.........\n" + 
    			"....,=I.... ..,,:::~~~~====+8$77$$$$ZZZ88Z7III7=,...........\n" + 
    			"........~IZ...,,:::~~~~====+8$$$$ZZZO88$7$7+~,. ............\n" + 
    			"............,:~+$Z$~~~~===++8$ZZZOO8Z?=:,...................\n..............." + 
    			"   ....,,,,,,8ZZO8O+,  ......................\n" + 
    			"............................8O8$~...........................\n" + 
    			"............................II,.............................\n" + 
    			"................     .            . ..     .     . ..     . \n");
    	try {
    		// The 1500 ms pause holds the text on screen before the clear below removes it. sleep
    		// is a static method, so it pauses the calling thread, which is the one running the
    		// command.
    		Thread.currentThread().sleep(1500);

    		// With no console reader in the context, the clear is skipped and the text stays on
    		// screen after the pause.
    		if (ctx.getSQLPlusConsoleReader() != null) {
    			// If the reader does not implement the clear-screen interface, the
    			// ClassCastException goes to the catch below, as an interrupted sleep would, and
    			// the method still returns true.
    			IConsoleClearScreen c = (IConsoleClearScreen) ctx.getSQLPlusConsoleReader();
    			// The "top" argument is passed unchanged to the console's clear routine, which
    			// decides what it means.
    			c.doClearScreen("top");
    		}
    	} catch(Exception e) {}
        return true;
    }

}
