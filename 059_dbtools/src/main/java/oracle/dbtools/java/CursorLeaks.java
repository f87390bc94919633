/*
 * Walks a source tree, runs the rule program compiled from cursorLeaks.arbori over every .java
 * file, and prints the collected findings. The instance is passed to run as the callback object.
 * leaks receives a Parsed tree with a map of labelled nodes and records each match in the shared
 * cursors map. That map is printed sorted once the walk finishes.
 */
package oracle.dbtools.java;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.util.Service;

/** Apply architecture rules to find Cursor Leaks */
public class CursorLeaks extends JavaProgram
{ public static void main(String[] args) throws Exception
  { Program.debug=false;
		CursorLeaks p = new CursorLeaks();
		p.debug=false;
		Files
	  .walk(Paths.get("/EclipseWorkspace/raptor_trunk/"))
	  .forEach
	    ( filePath -> 
	      {  if 
	    	     ( Files.isRegularFile(filePath) 
	    	       &&
	    	       filePath.toString().endsWith(".java")
	    	     )
	    	    { System.out.println( filePath + "***********************************" );
	    	    	// A failing file only prints its message, so the walk goes on with the next
	    	    	// file.
	    	    	try { p.run(Service.readFile(filePath.toString()),p); }
	    	    	catch( Exception x ) { System.out.println(x.getMessage()); }
	    	    }
	    	  }
	    );	  
		StringBuilder b = new StringBuilder();
		// Shortens each key by dropping "package " and joining package and class with a dot.
		for( String cursor: p.cursors.keySet() )
		  b.append(cursor.replace("package ",""). replace(";  class ",".")+"   "+p.cursors.get(cursor)+"\n");
    System.out.println(b.toString());
  }
	
	/**
	 * Loads the rule script stored next to this class and compiles it in the superclass
	 * constructor.
	 */
	public CursorLeaks() throws Exception  { super(Service.readFile(CursorLeaks.class, "cursorLeaks.arbori")); }

	/**
	 * Text from the start of the node's first token up to the start of the token at node.to,
	 * trimmed, so node.to acts as an exclusive token index.
	 */
	private String codeFragment(Parsed parsed, Map<String,ParseNode> locals, String label)
	{ ParseNode varNode = locals.get(label);
		List<LexerToken> src = parsed.getSrc();
		return parsed.getInput().substring(src.get(varNode.from).begin, src.get(varNode.to).begin).trim();
	}
	
	/**
	 * Sorted by key; the key ends with the variable's character offset, so equal names in one
	 * class stay separate.
	 */
	Map<String,String> cursors = new TreeMap<String,String>(); 
  void leaks(Parsed parsed, Map<String,ParseNode> locals)
  { if( debug )
  	  System.out.println("**leaks(): **"+MaterializedPredicate.tupleMnemonics(locals, parsed.getSrc())); 
    String t0 = codeFragment(parsed, locals, "methodHeader");
    
    //TODO: more exceptions
    if( t0.startsWith("void main(") ) return;
    if( t0.startsWith("ResultSet ") ) return;
    
    // A later match with an identical key replaces the earlier value.
    cursors.put
    ( codeFragment(parsed, locals, "package") +
    	"  class " +
    	codeFragment(parsed, locals, "class") +
    	"  " +
      codeFragment(parsed, locals, "variable") + 
      "@" +
      parsed.getSrc().get(locals.get("variable").from).begin
    ,
    "    "+t0
    );
  }

}
