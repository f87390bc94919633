/*
 * Builds and adjusts a set of PL/SQL grammar rules from eBNF text. readBNFfile loads plsql.y,
 * keeps the text after the rules marker, strips comment and brace blocks with removeNestedBlock,
 * and rewrites operator token names into quoted single-character terminals. parseBNFtext lexes
 * such text, turns uppercase names ending in underscore into quoted keywords, builds the RuleTuple
 * set through Grammar and renames expr to pls_expr. The other static methods change a caller's
 * rule set in place or read it: qualified declaration variants, numeric literal rules and the set
 * of quoted terminals.
 */
package oracle.dbtools.parser.plsql;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.util.Service;

public class PlsqlRules {
	
	public static void main(String[] args) throws Exception {
		throw new AssertionError("VT: broken");
	}
	
	public static Set<RuleTuple> parseBNFtext(String sourceCode) throws Exception {
        Set<RuleTuple> bnfSet = new TreeSet<RuleTuple>();
        List<LexerToken> tokens = LexerToken.parse(sourceCode);
        List<LexerToken> lexer = new ArrayList<LexerToken>();
        for (LexerToken token: tokens) {
        	// Hack to fixup some broken eBNF
        	if (token.content.charAt(0) != '.' && token.content.charAt(0) != '_' && token.content.charAt(token.content.length()-1) == '_' && token.content.toUpperCase().equals(token.content)) {
        		// For example BEGIN_ becomes 'BEGIN'; a name starting with '.' or '_', or holding
        		// any lowercase letter, keeps its form.
        		token.content = "'" + token.content.substring(0, token.content.length()-1).toUpperCase() + "'";
        	}
        	lexer.add(token);
        }
        // Grammar fills bnfSet from the rewritten token list, and the expr rename is applied
        // afterwards to the finished set.
        Grammar.grammar(Grammar.parseGrammarFile(lexer, sourceCode), lexer, bnfSet);
        substitute(bnfSet, "expr", "pls_expr");
        return bnfSet;
    }
    
    /**
     * Builds a rewritten copy of each rule in which the head and every right-hand symbol equal to
     * original become replace, queuing the old and new rules when flag is set.
     */
    private static void substitute(Set<RuleTuple> rules, String original, String replace) {
    	Set<RuleTuple> oRules = new TreeSet<RuleTuple>();
    	Set<RuleTuple> rRules = new TreeSet<RuleTuple>();
    	boolean flag = false;
    	for (RuleTuple rule: rules) {
    		// The copy starts with the old head and an empty right side of the same length, filled
    		// slot by slot below.
    		RuleTuple nRule = new RuleTuple(rule.head, new String[rule.rhs.length]);
    		if (rule.head.equals(original)) {
    			nRule.head = replace;
    			flag = true;
    		}
    		for (int i = 0; i < rule.rhs.length; i++) {
    			if (rule.rhs[i].equals(original)) {
    				nRule.rhs[i] = replace;
    				flag = true;
    			} else {
    				nRule.rhs[i] = rule.rhs[i];
    			}
    		}
    		if (flag) {
    			oRules.add(rule);
    			rRules.add(nRule);
    		}
    	}
    	// Removal and addition wait until after the loop because changing the TreeSet while
    	// iterating it throws ConcurrentModificationException.
    	rules.removeAll(oRules);
    	rules.addAll(rRules);
    }
        
//    **************************************************************************
//    * Adds a qualified variant of each PACKAGE/TYPE/PROCEDURE/FUNCTION/TRIGGER
//    * (and ... BODY) rule: the identifier is preceded by identifier '.'
//    **************************************************************************
     static void fixIdentifierIsOrAs(Set<RuleTuple> rules) {
    	 Set<RuleTuple> newRules = new TreeSet<RuleTuple>();
    	 Iterator<RuleTuple> grammarSnapshot = rules.iterator(); 
    	 while (grammarSnapshot.hasNext()) { 
    		 RuleTuple tupleRule = grammarSnapshot.next(); 
    		 RuleTuple newRule;
    		 if ( (3 <= tupleRule.rhs.length) && 
    			  ( "'PACKAGE'".equals(tupleRule.rhs[0]) || "'TYPE'".equals(tupleRule.rhs[0]) || "'PROCEDURE'".equals(tupleRule.rhs[0]) || "'FUNCTION'".equals(tupleRule.rhs[0]) || "'TRIGGER'".equals(tupleRule.rhs[0]) ) && 
    			  "identifier".equals(tupleRule.rhs[1])
    			) 
    		 {
    			 // For example 'PACKAGE' identifier 'IS' x becomes 'PACKAGE' identifier '.'
    			 // identifier 'IS' x, two symbols longer.
    			 newRule = new RuleTuple(tupleRule.head, new String[tupleRule.rhs.length + 2]);
    			 newRule.rhs[0] = tupleRule.rhs[0];
    			 newRule.rhs[1] = "identifier";
    			 newRule.rhs[2] = "'.'";
    			 for (int i = 1; i < tupleRule.rhs.length; i++) {
    				 newRule.rhs[i + 2] = tupleRule.rhs[i];
    			 }
    			 newRules.add(newRule);
    		 } else
    		 if ( (4 <= tupleRule.rhs.length) && 
    			  "'BODY'".equals(tupleRule.rhs[1])  && "identifier".equals(tupleRule.rhs[2])
    			) {
    			 // For example 'PACKAGE' 'BODY' identifier 'IS' becomes 'PACKAGE' 'BODY'
    			 // identifier '.' identifier 'IS'; any first symbol is accepted here.
    			 newRule = new RuleTuple(tupleRule.head, new String[tupleRule.rhs.length + 2]);
    			 newRule.rhs[0] = tupleRule.rhs[0];
    			 newRule.rhs[1] = tupleRule.rhs[1];
    			 newRule.rhs[2] = "identifier";
    			 newRule.rhs[3] = "'.'";
    			 for (int i = 2; i < tupleRule.rhs.length; i++) {
    				 newRule.rhs[i + 2] = tupleRule.rhs[i];
    			 }
    			 newRules.add(newRule);
    		 }
    	 }
    	 // New rules are gathered apart and added after iteration, so the originals stay alongside
    	 // them and the added rules are never qualified a second time.
    	 rules.addAll(newRules);
     }
     
     /**
      * The dotted heads are optional pieces, each with an empty alternative; 1.5E-3f matches
      * digits '.' digits .exp. .fd., with .exp. as 'E' '-' digits and .fd. as 'f'.
      */
     public static void numberRules(Set<RuleTuple> rules) {
    	 rules.add(new RuleTuple(".fd.",			new String[] {}));
    	 rules.add(new RuleTuple(".fd.",			new String[] {"'f'"}));
    	 rules.add(new RuleTuple(".fd.",			new String[] {"'d'"}));
    	 rules.add(new RuleTuple(".+-.",			new String[] {}));
    	 rules.add(new RuleTuple(".+-.",			new String[] {"'+'"}));
    	 rules.add(new RuleTuple(".+-.",			new String[] {"'-'"}));
    	 rules.add(new RuleTuple(".exp.",			new String[] {}));
    	 rules.add(new RuleTuple(".exp.",			new String[] {"'E'", ".+-.", "digits"}));
    	 rules.add(new RuleTuple("numeric_literal",	new String[] {"digits", ".exp.", ".fd."}));
    	 rules.add(new RuleTuple("numeric_literal",	new String[] {"digits", "'.'", ".exp.", ".fd."}));
    	 rules.add(new RuleTuple("numeric_literal",	new String[] {"'.'", "digits", ".exp.", ".fd."}));
    	 rules.add(new RuleTuple("numeric_literal",	new String[] {"digits", "'.'", "digits", ".exp.", ".fd."}));
     }
    
     /**
      * Collects every right-hand symbol starting with a single quote; heads are not scanned, and
      * the TreeSet drops duplicates and sorts.
      */
     public static Set<String> getKeywords(Set<RuleTuple> rules) { 
    	 Set<String> keywords = new TreeSet<String>();
    	 Iterator<RuleTuple> grammarSnapshot = rules.iterator();
    	 while (grammarSnapshot.hasNext()) {
    		 String[] rhs = grammarSnapshot.next().rhs;
    		 for (String rule: rhs) {
    			 if (rule.startsWith("'")) { 
    				 keywords.add(rule);
    			 }
    		 }
    	 }
    	 return keywords;
     }
     
    //**************************************************************************
    // * Reads the eBNF grammar from plsql.y, strips comments and action blocks
    // * and rewrites token names into quoted character sequences.
    // **************************************************************************
    static String readBNFfile() throws Exception {
		String readed = Service.readFile(PlsqlRules.class, "plsql.y");
		readed = readed.substring(readed.indexOf("/*---------------------------- Start of Rules -------------------------------*/") + "/*---------------------------- Start of Rules -------------------------------*/".length());
		// Each brace pass removes only the innermost level of nested blocks, so four passes strip
		// braced actions nested up to four deep.
		readed = removeNestedBlock(readed, "/*", "*/");
		readed = removeNestedBlock(readed, "{", "}");
		readed = removeNestedBlock(readed, "{", "}");
		readed = removeNestedBlock(readed, "{", "}");
		readed = removeNestedBlock(readed, "{", "}");
		// LTEQ_ becomes '<' '=', so the grammar matches the operator as two one-character
		// terminals.
		readed = readed.replace("ASSIGN_", "':' '='");
		readed = readed.replace("LTEQ_", "'<' '='");
		readed = readed.replace("GTEQL_", "'>' '='");
		readed = readed.replace("NOTEQL_", "'!' '='");
		readed = readed.replace("BOX_", "'<' '>'");
		readed = readed.replace("CAT_", "'|' '|'");
		readed = readed.replace(" DBLDOT_ ", " '.' '.' ");
		readed = readed.replace("ARROW_", "'=' '>'");
		readed = readed.replace("EXP_ pri", "'*' '*' pri");  // EXP_ before pri becomes '*' '*'
		readed = readed.replace("L_LBL_", "'<' '<'");
		readed = readed.replace("R_LBL_", "'>' '>'");
		readed = readed.replace(" INDICATOR_ ", " ':' ");
		// Spaces around quoted parentheses let the lexer split them from neighbouring symbols.
		readed = readed.replace("')'", " ')' ");
		readed = readed.replace("'('", " '(' ");
		readed = readed.replace("%%", "");
		readed = readed.replace("bind_var.INDICATOR_id.", "\"bind_var.INDICATOR_id.\"");
		readed = readed.replace("...from_table_reference_or_subquery..", "\"...from_table_reference_or_subquery..\"");
		return readed;
	}

    /**
     * Copies source while skipping start-to-end blocks; when another start marker precedes the
     * first end, the outer opener is kept and only the inner block is cut.
     */
    static String removeNestedBlock(String source, String startBlock, String endBlock)
	{
		int sLen = startBlock.length();
		int eLen = endBlock.length();
		int firstStartIndex=0;
		int startIndex=0;
		int endIndex=0;
		StringBuffer strBuf = new StringBuffer();
		while(firstStartIndex < source.length())
		{
			firstStartIndex = source.indexOf(startBlock, startIndex);
			int secondStartIndex = source.indexOf(startBlock, firstStartIndex + sLen);
			int secondEndIndex = source.indexOf(endBlock, firstStartIndex + sLen) + eLen;
			// With x { a { b } c }, the second { comes before the first }, so x { is copied and
			// the scan resumes inside it, giving x { a  c } after one pass.
			if(firstStartIndex > 0 && firstStartIndex < secondStartIndex && secondStartIndex < secondEndIndex)
			{
				strBuf.append(source.substring(startIndex, firstStartIndex + sLen));
				startIndex = firstStartIndex + sLen;
				continue;
			}
			// No further opener: the rest of the text is copied up to the end of source.
			if(firstStartIndex<0)
				firstStartIndex = source.length();
			endIndex = firstStartIndex;
			strBuf.append(source.substring(startIndex, endIndex));
			startIndex = source.indexOf(endBlock, firstStartIndex + sLen) + eLen;
			// indexOf returned -1 for the end marker, so the remaining text from the last opener
			// is kept and the loop stops.
			if(startIndex < eLen)
			{
				strBuf.append(source.substring(endIndex));
				break;
			}
		}

		return strBuf.toString();
	}

}
