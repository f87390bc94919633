/*
 * Supplies ANSI text helpers to the info command, built with the jansi Ansi builder. Each helper
 * wraps its text in colour or underline codes and returns the escape string. Some helpers
 * (format(str), white, white_black, black_white) add no reset, so their styling carries into the
 * text that follows until ansireset or a resetting helper ends it.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import oracle.dbtools.raptor.newscriptrunner.commands.Info;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

import org.jline.jansi.Ansi;

@Restricted(level = Restricted.Level.NONE)
public class InfoCmd extends Info
{	
	
    public String format(String str)
    {
        return Ansi.ansi().format(str).toString();
    }
    
    public String format(String pattern, Object... args)
    {
        return Ansi.ansi().format(pattern, args).reset().toString();        
    }
    
    public String underline_format(String pattern, Object... args)
    {
        return Ansi.ansi().a(Ansi.Attribute.UNDERLINE).format(pattern, args).reset().toString();        
    }
    
    public String ansireset() {
    	return Ansi.ansi().reset().toString();
    }
    
    public String white(String str) {
    	return Ansi.ansi().fg(Ansi.Color.WHITE).format(str).toString();
    }
    
    public String white_black(String str) {
    	return Ansi.ansi().fg(Ansi.Color.WHITE).bg(Ansi.Color.BLACK).format(str).toString();
    }
    
    public String black_white(String str) {
    	// The background is set to white and the foreground to black, the reverse of white_black.
    	return Ansi.ansi().bg(Ansi.Color.WHITE).fg(Ansi.Color.BLACK).format(str).toString();
    }
    
    public String underline(String str) {
    	return Ansi.ansi().a(Ansi.Attribute.UNDERLINE).format(str).reset().toString();
    }
    
    public String format_reset(String str) {
    	return Ansi.ansi().format(str).reset().toString();
    }
}
