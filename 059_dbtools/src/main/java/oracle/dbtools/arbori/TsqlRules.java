/*
 * Builds, stores and loads the T-SQL grammar rule set. main runs the offline path. It cleans up a
 * grammar source file, turns it into RuleTuples and merges in a fixes grammar. It then renames one
 * symbol, drops empty and single unary productions and serializes the set. At parse time, getRules
 * reads that serialized set back as a resource.
 */
package oracle.dbtools.arbori;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.RuleTransforms;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.PlsqlRules;
import oracle.dbtools.util.Service;

public class TsqlRules {
	
	private static final String fname = "TsqlBNF.serial";
	private static final String path = "/oracle/dbtools/arbori/";
	
	public static void main(String[] args) throws Exception {
		memorizeRules();
	}
	
	private static void memorizeRules() throws Exception {
		Set<RuleTuple> rules = TsqlRules.parseBNFtext(readBNFfile());
		String grammar = Service.readFile(TsqlRules.class,"TsqlFixes.grammar");
		List <LexerToken> lts = LexerToken.parse(grammar, false, 1);
		Grammar.grammar(Grammar.parseGrammarFile(lts, grammar), lts, rules);
		
		substitute(rules, "alt_ty_attr_list", "\"alt_ty_attr_list\"");
		
		RuleTransforms.eliminateEmptyProductions(rules);
		RuleTransforms.substituteSingleUnaryProductions(rules);
		
		// result
		RuleTuple.printRules(rules);
		
		// memorize
		FileOutputStream fo = new FileOutputStream("utils/src/oracle/dbtools/arbori/TsqlBNF.serial");
		ObjectOutputStream oos = new ObjectOutputStream(fo);
		oos.writeObject(rules);
		oos.close();
	
		RuleTuple.printRules(rules);
		
	}

	public static Set<RuleTuple> getRules() throws Exception{
		// The path starts with "/", so it resolves from the classpath root whichever class does
		// the lookup.
		InputStream is = PlsqlRules.class.getResource(path + fname).openStream();
		ObjectInputStream ois = new ObjectInputStream(is);
		Set<RuleTuple> rules = (Set<RuleTuple>)ois.readObject();
		ois.close();
		return rules;
	}
	
	public static Set<RuleTuple> parseBNFtext(String bnf) throws Exception{
		Set<RuleTuple> result = new TreeSet<RuleTuple>();
		LexerToken.switchLineCommentSymbol("/");
		List<LexerToken> ltoks = LexerToken.parse(bnf, true, 1);

		// filter out whitespace and comments
		List<LexerToken> filtered = new ArrayList<LexerToken>();
		for (int i_=0; i_<ltoks.size(); i_++){
			LexerToken lt = ltoks.get(i_);
			if (lt.type==Token.WS || lt.type==Token.LINE_COMMENT || lt.type == Token.COMMENT) continue;
			// fix "a : B" ~ not space after colon
			try{
				LexerToken lt1 = ltoks.get(i_+1);
				LexerToken lt2 = ltoks.get(i_+2);
				// Drops a token followed by a colon with no whitespace after it, and drops a colon
				// with no whitespace after it. This is why readBNFfile spaces out
				// "hexliteral:HEXLITERAL". For the last two tokens the lookahead throws and the
				// check is skipped.
				if ((":".equals(lt1.content) && lt2.type!=Token.WS) || (":".equals(lt.content))&&lt1.type!=Token.WS)
						continue;
			} catch (IndexOutOfBoundsException ioobe){}
			// quote uppercase identifiers
			if (lt.type==Token.IDENTIFIER && lt.content.toUpperCase().equals(lt.content)) {
				lt.content = "'"+lt.content.toUpperCase()+"'";
			}
			filtered.add(lt);
		}
		Grammar.grammar(Grammar.parseGrammarFile(filtered, bnf),filtered, result); 
		return result;
	}
	
	private static void substitute(Set<RuleTuple> rules, String searchVal, String newVal){
		Set<RuleTuple> tobeDeleted = new TreeSet<RuleTuple>();
		Set<RuleTuple> tobeInserted = new TreeSet<RuleTuple>();
		for (RuleTuple rt : rules){
			boolean changed = false;
			// Each rule is copied with the search symbol replaced in its head and its right-hand
			// side. Only changed rules are swapped.
			RuleTuple clone = new RuleTuple(rt.head, new String[rt.rhs.length]);
			if (rt.head.equals(searchVal)){
				clone.head = newVal;
				changed = true;
			}
			for (int i=0; i<rt.rhs.length; i++){
				if(rt.rhs[i].equals(searchVal)){
					clone.rhs[i] = newVal;
					changed = true;
				} else
					clone.rhs[i] = rt.rhs[i];
			}
			if (changed){
				tobeDeleted.add(rt);
				tobeInserted.add(clone);
			}
		}
		// Removals and additions are applied after the loop, since changing the set while
		// iterating it would throw.
		rules.removeAll(tobeDeleted);
		rules.addAll(tobeInserted);
	}
	
	public static Set<String> getKeywords(Set<RuleTuple> rules){
		Set<String> result = new TreeSet<String>();
		for (RuleTuple rt : rules){
			for (String str : rt.rhs){
				// Quoted symbols are the terminals made by parseBNFtext, and the TreeSet keeps
				// each one once, in sorted order.
				if (str.startsWith("'")){
					result.add(str);
				}
			}
		}
		return result;
	}
	
	// -------- HELPERS -----------------------------------------------------
	
	static String readBNFfile() throws Exception {
		// cleanup symbolic to suit BNF
		String tsqlBnf = Service.readFile("/raptor_trunk/migrations/translator_core/antlr/oracle/dbtools/migration/parser/grammar/TSQLRecognizer.g");
		String start = "// starting rule";
		// Keeps only the text after the starting-rule marker.
		tsqlBnf = tsqlBnf.substring(tsqlBnf.indexOf(start)+start.length());
		start = "/*";
		String end = "*/";
		tsqlBnf = removeNestedBlock(tsqlBnf, start, end);
		start = "{";
		// The "}?" blocks are removed before plain brace blocks, which would otherwise match them
		// first by their "}".
		end = "}?";
		tsqlBnf = removeNestedBlock(tsqlBnf, start, end);
		// Each pass removes only the innermost level of braces, so the four passes strip blocks
		// nested up to four deep.
		start = "{";
		end = "}";
		tsqlBnf = removeNestedBlock(tsqlBnf, start, end);
		start = "{";
		end = "}";
		tsqlBnf = removeNestedBlock(tsqlBnf, start, end);
		start = "{";
		end = "}";
		tsqlBnf = removeNestedBlock(tsqlBnf, start, end);
		start = "{";
		end = "}";
		tsqlBnf = removeNestedBlock(tsqlBnf, start, end);
		start = "keyword:";
		end = "TSQL_KEYWORD_START\r\n;";
		tsqlBnf = removeNestedBlock(tsqlBnf, start, end);
		// fixes tsql file
		tsqlBnf = tsqlBnf.replace("hexliteral:HEXLITERAL", "hexliteral : HEXLITERAL");
		tsqlBnf = tsqlBnf.replace("DOT", "'.'");
		// SEMICOLON must be replaced before COLON, because COLON is part of it. In the other
		// order, SEMICOLON would become "SEMI':'".
		tsqlBnf = tsqlBnf.replace("SEMICOLON", "';'");
		tsqlBnf = tsqlBnf.replace("COLON", "':'");
		tsqlBnf = tsqlBnf.replace("COMMA", "','");
		tsqlBnf = tsqlBnf.replace("LPAREN", "'('");
		tsqlBnf = tsqlBnf.replace("RPAREN", "')'");
		tsqlBnf = tsqlBnf.replace("PLUS", "'+'");
		tsqlBnf = tsqlBnf.replace("MINUS", "'-'");
		tsqlBnf = tsqlBnf.replace("TILDE", "'~'");
		tsqlBnf = tsqlBnf.replace("!", "");
		tsqlBnf = tsqlBnf.replace("^", "");
		
		return tsqlBnf;
	}
	
	/**
	 * Removes innermost begin/end blocks in one pass. If another begin comes before the current
	 * block's end, it copies through the outer begin and moves past it. Otherwise it copies up to
	 * the begin and skips past the matching end. For example, "x{a{b}c}" becomes "x{ac}". When no
	 * end follows, the rest of the text is copied unchanged.
	 */
	static String removeNestedBlock(String content, String blockBegin, String blockEnd){
		int bb = blockBegin.length();
		int be = blockEnd.length();
		int i = 0; 
		int istart = 0;
		StringBuffer sb = new StringBuffer();
		while (istart<content.length()){
			istart = content.indexOf(blockBegin, i);
			int nstart = content.indexOf(blockBegin, istart+bb);
			int iend   = content.indexOf(blockEnd, istart+bb) + be;
			if (istart>0 && istart<nstart && nstart<iend){
				sb.append(content.substring(i,istart+bb));
				i = istart + bb;
			} else {
				// no further block: copy the rest
				if (istart<0)
					istart = content.length();
				sb.append(content.substring(i,istart));
				i = content.indexOf(blockEnd, istart + bb)+be;
				if (i<be){
					sb.append(content.substring( istart));
					break;
				}
			}
		}
		return sb.toString();
	}

}
