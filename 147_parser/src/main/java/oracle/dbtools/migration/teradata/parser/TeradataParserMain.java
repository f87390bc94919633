/*
 * Translates Teradata SQL by lexing it case-insensitively, parsing it into a tree of TDWalkerTree
 * nodes and walking that tree twice. The first walk rewrites the tree and records any SQL
 * limitation. The second walk renders text through a StringTemplate group loaded from the
 * classpath. translate, translateStr and the two-argument translateAndGetASTS all lead into
 * translateAndGetASTS(String), or into translateAndGetParseTree when only the expression tree is
 * wanted, while emulation package requests go to the EmulationManager singleton.
 */
package oracle.dbtools.migration.teradata.parser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import oracle.dbtools.migration.parser.antlr3ext.ANTLRCaseInSensitiveStringStream;
import oracle.dbtools.migration.parser.helper.TranslationHelper;
import oracle.dbtools.migration.parser.internalapi.TranslateResultWithASTs;
import oracle.dbtools.migration.parser.plugin.AbstractParserMain;
import oracle.dbtools.migration.teradata.parser.grammar.antlr3.TDParser;
import oracle.dbtools.migration.teradata.parser.grammar.antlr3.TDWalker;
import oracle.dbtools.migration.teradata.parser.grammar.antlr3.TDWalker1;
import oracle.dbtools.migration.translation.api.ITranslationContext;
import oracle.dbtools.migration.translation.api.TranslationResult;
import oracle.dbtools.migration.translation.api.exceptions.TranslationException;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;

import org.antlr.runtime.ParserRuleReturnScope;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.TokenRewriteStream;
import org.antlr.runtime.debug.ParseTreeBuilder;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.TreeRuleReturnScope;
import org.antlr.stringtemplate.StringTemplateGroup;

public class TeradataParserMain extends AbstractParserMain {
	

    /**
     * Static, so setVerbos on any instance changes diagnostic printing for all instances; it is
     * also passed to the lexer in translateAndGetASTS.
     */
    private static boolean _verbos = false;
    /**
     * Assigned only in translateStr and read by both walkers, so a direct call to translate uses
     * whatever helper the last translateStr call left here.
     */
    private TranslationHelper _transHelper;
	
    	
	  @Override
	 public String translate(String sql) {
		  TranslateResultWithASTs result = translateAndGetASTS(sql);
		  // translateAndGetASTS returns null unless both tree walks finished, so any parse or walk
		  // failure ends up as a null string here.
		  if(result == null){
			  return null;
		  }
		  return result.getTargetString();
	  }
	 
	  
	  @Override
	public TranslateResultWithASTs translateAndGetASTS(String sql, boolean getExpressionOnly){

		// The expression-only path never runs the walkers; its target string is the parse tree
		// text, not translated SQL.
		if(getExpressionOnly){
			//in case of getExpressionOnly, the target string from TranslateResultWithASTs.getTargetString() 
			//is the string of the parse tree built by translateAndGetParseTree()
				return translateAndGetParseTree(sql);
		}else{
			return translateAndGetASTS(sql);			
		}
		
	}
	 
	 @Override
	 public TranslateResultWithASTs translateAndGetASTS(String source_sql) {
		 // Clears the shared singleton helper before each statement so state gathered for one
		 // translation does not carry into the next.
		 TDTranslationHelper.getInstance().reset();
	      ANTLRCaseInSensitiveStringStream input = new ANTLRCaseInSensitiveStringStream(source_sql);
	      TDLexerExt lex = new TDLexerExt(input,_verbos);
	      CommentCaptureTokenStream tokens = new CommentCaptureTokenStream(lex);
	      ParseTreeBuilder treeBuilder = new ParseTreeBuilder("start");
	      TDParser parser = new TDParser(tokens,treeBuilder);
	      TreeRuleReturnScope stcReturn = null;
	      TreeRuleReturnScope r = null;
	      TDWalker walker = null;
	      TDWalkerTree stc = null;
	      StringTemplateGroup templates = null;

	      try {
				// Templates are loaded on every call; if the resource cannot be read, templates
				// stays null and the error is printed only in verbose mode.
				InputStream is = getClass().getResourceAsStream("/oracle/dbtools/migration/teradata/parser/templates/TDBaseTemplate.stg");
				InputStreamReader is1 = new InputStreamReader(is);
				templates = new StringTemplateGroup(is1);
				is1.close();
			} catch (Exception e1) {
					if(_verbos) {
						System.out.println(e1.getMessage());
					}					
			}
          String out = null;
	      try {
	    	  // The adaptor must be installed before start() so the parser builds TDWalkerTree
	    	  // nodes, which the cast on the next line requires.
	    	  parser.setTreeAdaptor(new TDWalkerTreeAdaptor());
	    	  TDWalkerTree stat = (TDWalkerTree)((ParserRuleReturnScope)parser.start()).getTree();
              TDWalkerTreeAdaptor adaptor  = new TDWalkerTreeAdaptor();
              TDWalkerTreeNodeStream ost = new TDWalkerTreeNodeStream(adaptor, stat);
              ost.setTreeAdaptor(adaptor);
              
              //  Pass 1 Non output walk
              TDWalker1 walkerNOP = new  TDWalker1(ost);
              walkerNOP.setTreeAdaptor(adaptor);
              walkerNOP.setTranslationHelper(_transHelper);
              stcReturn = walkerNOP.start1();
              // The second walker consumes this rewritten tree from pass 1, not the tree the
              // parser produced.
              stc = (TDWalkerTree)stcReturn.getTree();
              TDWalkerTreeNodeStream nodes = new TDWalkerTreeNodeStream(adaptor, stc);
               walker = new TDWalker(nodes);
              walker.setTranslationHelper(_transHelper);
              walker.setTemplateLib(templates);
              //has limitation, append it
              if(walkerNOP.hasSQLLimitation()){
            	  walker.appendLimitation(walkerNOP.getLimitationText(), walkerNOP.getLimitationSev());
              }
              r = walker.start();
              out = r.getTemplate().toString();
            } catch (RecognitionException re) {
            	   // On a recognition error r stays null, so the method falls through and returns
            	   // null.
            	   if(_verbos) parser.displayRecognitionError(parser.getTokenNames(), re);
            	  String msg = "FAILED : " + parser.getErrorHeader(re);
            } catch (Exception e1) {
                    if(_verbos) {
                        System.out.println(e1.getMessage());
			e1.printStackTrace();
		     }
            }
          TranslateResultWithASTs result = null;
          // Both scopes are set only when both walks returned, and the result pairs the rendered
          // text with the pass-1 tree rather than the raw parse tree.
          if(r!= null && stcReturn != null){
        	  result = new TranslateResultWithASTs(r.toString(),(CommonTree)stcReturn.getTree());
          }

            return result;
	  }

	 public TranslateResultWithASTs translateAndGetParseTree(String source_sql) {
			      ANTLRCaseInSensitiveStringStream input = new ANTLRCaseInSensitiveStringStream(source_sql);
			      // This path always builds the lexer with verbose set to true, whatever the
			      // static flag holds.
			      TDLexerExt lex = new TDLexerExt(input, true);  
			      TokenRewriteStream tokens = new TokenRewriteStream(lex);
			      ParseTreeBuilder treeBuilder = new ParseTreeBuilder("start");
			      TDParser parser = new TDParser(tokens,treeBuilder);
			      ParserRuleReturnScope start = null;
			      CommonTree stat = null;
			      String retstr = null;
			      try {
				    	  start = parser.start();
				    	  stat = (CommonTree)start.getTree();
				    	  retstr = "Node Stream : " + stat.toStringTree() + "\n";
				    	  // Prints the tree to standard output on every successful parse,
				    	  // independent of the verbose flag.
				    	  System.out.println (stat.toStringTree());
		 
				            } catch (RecognitionException re) {
				            	   if(_verbos) parser.displayRecognitionError(parser.getTokenNames(), re);
				            	  String msg = "FAILED : " + parser.getErrorHeader(re);
				            	  msg += " " + parser.getErrorMessage(re, parser.getTokenNames());
				            	  // A parse failure comes back as a result whose target string
				            	  // begins with "FAILED :" and whose tree is null, not as a null
				            	  // result.
				            	  return new TranslateResultWithASTs(msg, null);
				            } 

			      
			      	// If parser.start() threw a RecognitionException, the failure message was already
			      	// returned above, so start is set here.
			      	return new TranslateResultWithASTs(treeBuilder.getTree().toStringTree(),(CommonTree)start.getTree());
			        
			  }

	 @Override	
	  protected String translateStr(String sourceStr, TranslationHelper translationHelper) throws TranslationException {
			//check if all whitespace.  if so return it
			if(sourceStr == null){
				return null;
			}
		
			// Whitespace-only input is returned unchanged without parsing, e.g. "   " yields "
			// ".
			if(sourceStr.trim().equals("")){
				return sourceStr;
			}
			// Must be stored before the call below, because translateAndGetASTS passes the helper
			// to the walkers from the field, not from a parameter.
			_transHelper = translationHelper;
			TranslateResultWithASTs result = translateAndGetASTS(sourceStr);
			if(result != null){
				return result.getTargetString();
			}
			return null;
	  }

    public TranslationResult getEmulationPackageForConnection(Object conn,
                                                                                    TranslationDBObjectReference dbObjectReference,
                                                                                    ITranslationContext context,ArrayList<String> l,
                                                                                    TranslationHelper trlHelper)
                throws TranslationException {
		// Stores the helper in the inherited m_helper field and then delegates; the only
		// difference from the schema variant is the final false argument.
		this.m_helper = trlHelper;
		return EmulationManager.getInstance().getEmulationPackage(dbObjectReference,conn,context,false);
	}
	
	public TranslationResult getEmulationPackageForSchema(Object conn,
                                                                                TranslationDBObjectReference dbObjectReference,
                                                                                ITranslationContext context,ArrayList<String> l,
                                                                                TranslationHelper trlHelper)
	        throws TranslationException {
		this.m_helper = trlHelper;
        final TranslationResult ret = EmulationManager.getInstance().getEmulationPackage(dbObjectReference,conn,context,true);
        return ret;
   }
 
    public  String getEmulationPackage() {
        final EmulationManager instance = EmulationManager.getInstance();
        // Joins header and body with a line holding only "/", e.g. header H and body B give
        // "H\n/\nB".
        return instance.getEmulationHeader() + "\n/\n"+instance.getEmulationBody();
    }

    @Override
    protected void setVerbos(boolean b) {
        // Writes the static field, so the setting applies to every instance of this class.
        TeradataParserMain._verbos = b;
    }

}
