package oracle.dbtools.lsp.commands;

import java.io.OutputStream;

import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.Jsonable;
import oracle.dbtools.lsp.features.Command;
import oracle.dbtools.lsp.features.Range;
import oracle.dbtools.parser.ParseNode;

/**
 * Base for lenses attached to a parse node; ordering is node position, then command JSON, then
 * argument, so lenses with the same node and title but different arguments stay distinct.
 */
public abstract class CodeLens implements Jsonable, Comparable<CodeLens> {
	
	protected BackgroundParser parser;
	
	/** code lens spans this range */
	public ParseNode node;
	/** command that code lens executes */
	protected Command command = null;
	/** distinguish double code lens with different arguments */
	protected String argument = "empty";
	
	public Range getRange() {
		return parser.nodeRange(node);
	}

	public CodeLens(ParseNode node, String title, BackgroundParser parser) {
		this.node = node;
		// getStackTrace() only works for the bottom of code lenses' constructor chain
		String cmd = Thread.currentThread().getStackTrace()[2].getClassName(); 
		// lens text + executeCommand implementation
		command = new Command(title, "arbori.oneLinerCommand", 
				 "`" + cmd + "` `" + node.interval() + "`");
		// we keep a backpointer to see text
		this.parser = parser;
	}
	
	/** To create code lenses with distinct ranges (and including range source) */
	public CodeLens(ParseNode node, String title, String argument, BackgroundParser parser) {
		this.node = node;
		// getStackTrace() only works for the bottom of code lenses' constructor chain
		String cmd = Thread.currentThread().getStackTrace()[2].getClassName(); 
		// lens text + executeCommand implementation
		command = new Command(title, "arbori.oneLinerCommand", 
					   "`" + cmd + "` `" + node.interval() + "`" + " `" + argument +"`");
		// we keep a backpointer to see text
		this.parser = parser;
		// Kept so find and compareTo can tell apart lenses with equal node and title.
		this.argument = argument;
	}
	
	@Override
	public String toJson() {
		return "{ \"range\": " + getRange().toJson() + ", \"command\": " + command.toJson() + " }";		
	}

	/** Interprets command and arguments. */
	public abstract Object executeCommand(OutputStream send);
	
	/**
	 * Returns the index-th lens counting only those whose node ends past token 0; lenses with to
	 * below 1 are skipped. Example: nodes ending at 0, 3, 5 and index 1 give the third lens.
	 * Throws AssertionError when fewer qualify.
	 */
	public static CodeLens rangedCommandAt(CodeLens[] codeLens, int index) {
		int trueIndex = 0;
		for (int i = 0; i < codeLens.length; i++) {
			if (codeLens[i].node.to >= 1) {
				if (trueIndex == index) {
					return codeLens[i];
				}
				trueIndex++;
			}
		}
		throw new AssertionError("VT: index out of bounds");
	}
	
	/**
	 * Looks up the lens by its exact class name, node interval and argument, as encoded in the
	 * command string; throws AssertionError when none matches.
	 */
	public static CodeLens find(CodeLens[] codeLens, String classname, String interval, String argument) {
		for (int i = 0; i < codeLens.length; i++) {
			if (classname.equals(codeLens[i].getClass().getName()) &&
				interval.equals(codeLens[i].node.interval()) &&
				argument.equals(codeLens[i].argument) 
					) {
					return codeLens[i];
			}			
		}
		throw new AssertionError("VT: index out of bounds");
	}

	@Override
	public int compareTo(CodeLens o) {
		int posDiff = node.compareTo(o.node);
		if (posDiff != 0) return posDiff;
		int cmdDiff = command.toJson().compareTo(o.command.toJson());
		if (cmdDiff != 0) return cmdDiff;
		return argument.compareTo(o.argument);
	}
	
}
