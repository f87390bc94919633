/*
 * Prints command-line usage to the injected stdout Appendable. With no command names it lists
 * every documented command that the dependency registry reports, with wrapped descriptions. With
 * names it prints, for each one, the syntax line, description, options and arguments. Command
 * metadata comes from the @Command annotation on each registered provider class. All text is
 * resolved through CommandMessages or the annotation's translatable text.
 */
package oracle.dbtools.cmdline;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.app.Version;
import oracle.dbtools.common.di.Dependencies;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Argument;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

@Command(name = "help",
description=@TranslatableText(
		type=CommandMessages.class
		,id="HELP"
        ),
arguments = {@Argument(name = "command", type = String[].class
    ,description=@TranslatableText(
        	    type=CommandMessages.class
    	       ,id="HELP_COMMAND")
    ) }
)
@Provides
public class Help implements CommandProvider {

	private final File war;
    private final Appendable console;
	private final Dependencies dependencies;


	@Inject
	Help(@Named("war") File war,@Named("stdout") Appendable console,Dependencies dependencies) {
		this.war= war;
		this.console=console;
		this.dependencies=dependencies;
	}

	@Override
	public void execute(Map<String, Object> values) throws Exception {
		// The archive's file name is what appears after "java -jar" in every example line.
		String jarName = war.getName();
		Appendable out=console;
		String[] commands=(String[])values.get("command");
		// A missing or empty argument prints the overview. Otherwise each name is handled in
		// order, and names that match no command print nothing.
		if(NullOrEmpty.nullOrEmpty(commands)) {
			usage(out,jarName);
		} else {
			for(String command:commands){
				usage(out,jarName, command);
			}
		}
	}

	
	/*
	 * use annotation to get list of commands
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Map<String,Command> commands() {
		// The SORTED builder makes the overview list commands alphabetically by name. Providers
		// whose annotation is not documented are left out.
		Iterable<Class<?>> providers=dependencies.providers(CommandProvider.class);
		Maps.Builder<String,Command> b= Maps.builder().kind(Maps.Kind.SORTED);
		for(Class<?> provider : providers)
		{
			Command command=provider.getAnnotation(Command.class);
			if (command.documented()){
				b.add(command.name(), command);
			}
		}
		Map<String,Command> all=(Map) b.build();
		return all;
	}

	protected void usage(Appendable out, String jarName) throws IOException {
		out.append("java -jar ");
		out.append(jarName);
		out.append(" <"); 
		out.append("COMMAND");
		out.append(">");
		out.append(" ["); 
		out.append(CommandMessages.getString("OPTIONS"));
		out.append("]");
		out.append(" ["); 
		out.append(CommandMessages.getString("ARGUMENTS"));
		out.append("]");
		out.append("\n\n");
		out.append(CommandMessages.getString("COMMANDLIST")+":\n\n");
		Map<String,Command> commands=commands();
		for(String name: commands.keySet()){
			 Command command=commands.get(name);
			 // The name is prefixed with 15 spaces and left-padded to 33 characters. For example,
			 // "help" becomes 19 characters plus 14 spaces of padding, so descriptions start at
			 // column 33, matching the continuation indent in displayFormattedLine. Longer names
			 // are not truncated and push the description right.
			 out.append(String.format("%1$-33s", "               "+command.name()));

			 displayFormattedLine(out,text(command.description()),30);
			 out.append("\n");
		}	
		displaySplitLine(out,CommandMessages.getString("INSTRUCTIONSCOMMANDS"));
		// Prints a literal example of asking for one command's help.
		out.append("\n java -jar "+jarName+" help configdir\n\n" );
		displaySplitLine(out,CommandMessages.format("INSTRUCTIONSTANDALONE",Version.INSTANCE.getProductName()));
		out.append("\n" );
		
	}
	private String text(TranslatableText text) {
		// Builds the translated string from the annotation's message class, id and arguments.
		return new TranslatableMessage(text.type(),text.id(),null,text.arguments()).toString(); 
		
	}
	private void usage(Appendable out,String jarName,String name) throws IOException {
		Map<String,Command> commands=commands();
		// The command map is rebuilt on every call. Lookup is an exact match on the annotation
		// name.
		Command command=commands.get(name);
		if(command!=null) {
			out.append("\n");
			out.append("java -jar ");
			out.append(jarName);
			out.append(" ");
			out.append(name);
			
			Option[] options=command.options();
			Argument[] arguments=command.arguments();
			
			// For the install command this prints " [--parameterFile] [--preserveParamFile]
			// [--logDir]", followed by " <installtype>" from the next block.
			if(!NullOrEmpty.nullOrEmpty(options)){
				for(Option option: options){	
					out.append(" [--");
					out.append(option.name());
					out.append("]");
				}
			} 
			if(!NullOrEmpty.nullOrEmpty(arguments)) {
				for(Argument argument: arguments){
					out.append(" <");
					out.append(argument.name());
					out.append(">");
				}
			}		
			
			out.append("\n\n");
			
			
			String description=text(command.description());
			displaySplitLine(out,description);
			out.append("\n");
			
			if(!NullOrEmpty.nullOrEmpty(options)) {
				 // Each option and argument gets a 33-character label column followed by its
				 // description, wrapped at 30 characters.
				 out.append(CommandMessages.getString("OPTIONS") + ":\n");
				 for(Option option: options){	
					 displayOption(out, option);
					 displayFormattedLine(out, text(option.description()), 30);	
					 out.append("\n");
				}
			}
			
			if(!NullOrEmpty.nullOrEmpty(arguments)) {
				out.append(CommandMessages.getString("ARGUMENTS") + ":" + "\n");
				for(Argument argument: arguments){
					 displayArgument(out,argument);
					 displayFormattedLine(out,text(argument.description()),30);
					 out.append("\n");
				}
			}
			
		}
	}
	protected void displayArgument(Appendable out,Argument arg) throws IOException {
			StringBuilder text = new StringBuilder();
			text.append("           <");
			text.append(arg.name());
			text.append(">");
			
			Class<?> arrayType=arg.type();
			// An array-typed argument takes several values and is marked with "*". For example,
			// this command's own argument shows as <command>*.
			if(arrayType.isArray()){
				text.append("*");
			}
			out.append(String.format("%1$-33s", text.toString()));	
	}
	
	protected void displayOption(Appendable out,Option opt) throws IOException {

		StringBuilder text = new StringBuilder();
		text.append("           [--");
		text.append(opt.name() );
		text.append("]");
		out.append(String.format("%1$-33s", text.toString()));		
		
	}
	private static void displayFormattedLine(Appendable out,String line,int width) throws IOException {
		// Example: a 40-character description whose last space within the first 30 characters is
		// at index 25 prints characters 0–24, then a 33-space indent, then recurses on the text
		// from index 26.
		if(line.length()>width){
			// This wraps at the last space within the width, and each continuation line is
			// indented 33 spaces to match the name column. If there is no space in the first width
			// characters, the line is broken at the width.
			int lastSpace=line.substring(0,width).lastIndexOf(' ');
			out.append(line.substring(0,lastSpace<0?width:lastSpace)+"\n");
			out.append("                                 ");
			displayFormattedLine(out,line.substring(lastSpace<0?width:lastSpace+1),width); 
			 
		} else {
			out.append(line+"\n");
           
		}
	}
	private static void displaySplitLine(Appendable out,String line) throws IOException {
		// Lines are split at 75 columns with no indent, at the last space before column 75, or at
		// column 75 when there is none.
		if(line.length()>75){
			// Example: a 100-character line with its last space before column 75 at index 70
			// prints 70 characters, then continues with the 29 characters after that space.
			int lastSpace=line.substring(0,75).lastIndexOf(' ');
			out.append(line.substring(0,lastSpace<0?75:lastSpace)+"\n");
			displaySplitLine(out,line.substring(lastSpace<0?75:lastSpace+1));
		} else {
			out.append(line+"\n");
		}
	}
}
