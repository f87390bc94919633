/*
 * Walks a source tree, runs the rules compiled from jdbcCalls.arbori over each .java file, and
 * counts qualified calls. It prints one prefix.method=count line per distinct call. Most callbacks
 * only print their matched tuple when debug is on. function_calls extracts the method and prefix
 * text and increments the shared callStats counter.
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

public class JdbcCallsStats extends JavaProgram
{ public static void main(String[] args) throws Exception
  { Program.debug=false;
		// debug is switched off before the walk, so the callbacks stay silent and only the file
		// names and final counts print.
		JdbcCallsStats p = new JdbcCallsStats();
		p.debug=false;
		Files
	  .walk(Paths.get("/EclipseWorkspace/common/common/"))
	  .forEach
	    ( filePath -> 
	      {  if 
	    	     ( Files.isRegularFile(filePath) 
	    	       &&
	    	       filePath.toString().endsWith(".java")
	    	     )
	    	    { System.out.println( filePath + "***********************************" );
	    	    	// An exception in one file prints its message and the walk continues.
	    	    	try { p.run(Service.readFile(filePath.toString()),p); }
	    	    	catch( Exception x ) { System.out.println(x.getMessage()); }
	    	    }
	    	  }
	    );	  
		StringBuilder b = new StringBuilder();
		for( String s: p.callStats.keySet() )
		  b.append(s+'='+p.callStats.get(s)+'\n');
    System.out.println(b.toString());
  }
	
	/**
	 * Compiles the rule script found next to this class.
	 */
	public JdbcCallsStats() throws Exception  { super(Service.readFile(JdbcCallsStats.class, "jdbcCalls.arbori")); }

  /**
   * Logs the match only when debug is set; nothing is recorded.
   */
  void jdbc_classes(Parsed parsed, Map<String,ParseNode> locals)
  { if( debug )
      System.out.println("**jdbc_classes(): **"+MaterializedPredicate.tupleMnemonics(locals, parsed.getSrc())); 
  }
  
  /**
   * Debug logging only, like jdbc_classes.
   */
  void local_declarations(Parsed parsed, Map<String,ParseNode> locals)
  { if( debug )
      System.out.println("**local_declarations(): **"+MaterializedPredicate.tupleMnemonics(locals, parsed.getSrc())); 
  }

  /**
   * Debug logging only; no state changes.
   */
  void object_calls(Parsed parsed, Map<String,ParseNode> locals)
  { if( debug )
      System.out.println("**object_calls(): **"+MaterializedPredicate.tupleMnemonics(locals, parsed.getSrc())); 
  }

  /**
   * Debug logging only; no state changes.
   */
  void local_declarations_in_narrowest_scope(Parsed parsed, Map<String,ParseNode> locals)
  { if( debug )
      System.out.println("**local_declarations_in_narrowest_scope(): **"+MaterializedPredicate.tupleMnemonics(locals, parsed.getSrc())); 
  }

	/**
	 * TreeMap, so the printed statistics come out sorted by call text.
	 */
	Map<String,Integer> callStats = new TreeMap<String,Integer>(); 
  void function_calls(Parsed parsed, Map<String,ParseNode> locals)
  { if( debug )
      System.out.println("**function_calls(): **"+MaterializedPredicate.tupleMnemonics(locals, parsed.getSrc())); 
	  List<LexerToken> src = parsed.getSrc();

    ParseNode methodNode = locals.get("method");
    // Node text runs from its first token's start to the start of the token at node.to, then is
    // trimmed.
    String method = parsed.getInput().substring(src.get(methodNode.from).begin, src.get(methodNode.to).begin).trim();
    ParseNode prefixNode = locals.get("prefix");
    String prefix = parsed.getInput().substring(src.get(prefixNode.from).begin, src.get(prefixNode.to).begin).trim();
    // For a prefix "conn" and method "prepareStatement" the key is "conn.prepareStatement".
    String key = prefix+"."+method.trim(); 

    Integer i = callStats.get(key);
    // A first occurrence starts at 0, and the pre-increment stores 1.
    if( i==null ) i = 0;
    callStats.put(key,++i);
  }
}
