package oracle.dbtools.java;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SyntaxError;

/** utility stuff for analyzing Java programs */
public class JavaProgram extends Program
{ private Parsed prg;
  public JavaProgram(String input) throws Exception
  { super(JavaEarley.getInstance());
    compile(input);
  }
  
  boolean debug = true;
  /**
   * Escape rewrites run before lexing, and each keeps the same length, e.g. '\!' (4 chars) becomes
   * 'B!' (4 chars), so token offsets still match comp. Backslash pairs go first so in \\" the
   * quote is not taken as escaped.
   */
  public Map<String,MaterializedPredicate> run(String comp, Object fun) throws Exception
  { String in = 
      comp
      .replace("\\\\","BB")
      .replace("\\\"","BQ")
      .replace("\\\'","BQ")
    	.replace("'\"'","'Q'")
    	.replace("'_'" ,"'U'") //TODO: change JavaEarley so that this is no longer needed
    	.replace("'\\!'","'B!'") //TODO: change JavaEarley so that this is no longer needed
    ;
    List<LexerToken> src = JavaEarley.lex(in);
    Parsed parsed = new Parsed(in,src, JavaEarley.getInstance(), "compilationUnit");
    try
    { return this.eval(parsed, fun);
    }
    catch( SyntaxError x )
    { System.err.println(x.getDetailedMessage());
    	// A syntax error yields an empty result instead of an exception, so batch runs continue.
    	return new TreeMap<String,MaterializedPredicate>();
    }
  }
}
