/*
 * Builds the T-SQL grammar for the Earley parser from an ANTLR grammar file and stores it as a
 * serialized rule set. readBNFfile strips the ANTLR file down to plain BNF text, and parseBNFtext
 * turns that text into RuleTuple rules. memorizeRules merges hand-written fixes, renames one
 * symbol, simplifies the rules and writes them out with Java serialization. getRules is the
 * runtime side: it deserializes the rule set from the classpath for TsqlEarley.
 */
package oracle.dbtools.arbori.TSQL;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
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

	private static final String fname= "TsqlBNF.serial";
	private static final String path = "/oracle/dbtools/arbori/";

	public static void main(String[] args) throws Exception {
		System.out.println(readBNFfile());
	}
	
	private static void memorizeRules() throws Exception
	{
		Set<RuleTuple> bnfRules = parseBNFtext(readBNFfile());
		String fixes = Service.readFile(TsqlRules.class, "TsqlFixes.grammar");
		List<LexerToken> fixesTokens = LexerToken.parse(fixes, false, 1);
		// The rules from TsqlFixes.grammar are added into the same set as the generated rules,
		// before any renaming or simplification.
		Grammar.grammar(Grammar.parseGrammarFile(fixesTokens, fixes), fixesTokens, bnfRules);
		
		substitute(bnfRules, "alt_ty_attr_list", "\"alt_ty_attr_list\"");
		
		RuleTransforms.eliminateEmptyProductions(bnfRules);
		
		RuleTransforms.substituteSingleUnaryProductions(bnfRules);
		
		RuleTuple.printRules(bnfRules);
				
		FileOutputStream fos = new FileOutputStream("utils/src/oracle/dbtools/arbori/TsqlBNF.serial");
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		oos.writeObject(bnfRules);
		oos.close();
		
		RuleTuple.printRules(bnfRules);
	}
	
	public static Set<RuleTuple> getRules() throws Exception
	{		
		// Because the resource path is absolute, the class used for the lookup does not change
		// which file is read.
		InputStream inputFile = PlsqlRules.class.getResource(path + fname).openStream();
		ObjectInputStream ois = new ObjectInputStream(inputFile);
		@SuppressWarnings("unchecked") Set<RuleTuple> results = (Set<RuleTuple>)ois.readObject();	
		ois.close();
		return results;
	}
	
	
	
	public static Set<RuleTuple> parseBNFtext(String text) throws Exception
	{
		Set<RuleTuple> results = new TreeSet<RuleTuple>();
		
		List<LexerToken> tokens = LexerToken.parse(text, true, 49);

		// Remove WS and COMMENT
		List<LexerToken> truncated = new ArrayList<LexerToken>();
		for (int i = 0; i < tokens.size(); ++i) {
			LexerToken t = tokens.get(i);
			if (t.type == Token.WS || t.type == Token.LINE_COMMENT || t.type == Token.COMMENT)
				continue;
			else {
				try
				{
					// A token directly followed by a colon and a non-space, as in label:element,
					// is dropped, and so is that colon, which leaves only element.
					// hexliteral:HEXLITERAL is respaced in readBNFfile so that it survives.
					LexerToken next = tokens.get(i + 1);
					LexerToken nextNext = tokens.get(i + 2);
					if (":".equals(next.content) && nextNext.type != Token.WS)
						continue;
					else if (":".equals(t.content) && next.type != Token.WS)
						continue;				
				}
				catch (IndexOutOfBoundsException e) {} 
			}			
			
			// All-upper-case identifiers become quoted terminals, so SELECT turns into 'SELECT'
			// while select_list stays a nonterminal.
			if (t.type == Token.IDENTIFIER && (t.content.toUpperCase()).equals(t.content))
				t.content = "'" + t.content.toUpperCase() + "'";		

			truncated.add(t);
		}
		
		Grammar.grammar(Grammar.parseGrammarFile(truncated, text), truncated, results);
		
		return results;
	}
	
	
	private static void substitute(Set<RuleTuple> bnf, String from, String to)
	{
		Set<RuleTuple> replace = new TreeSet<RuleTuple>();
		Set<RuleTuple> substitute = new TreeSet<RuleTuple>();
		
		boolean match = false;
		// Each rule gets a copy in which every occurrence of from, as head or on the right-hand
		// side, is replaced by to.
		for (RuleTuple r : bnf) {
			RuleTuple newTuple = new RuleTuple(r.head, new String[r.rhs.length]);
			if (r.head.equals(from)) {
				newTuple.head = to;
				match = true;
			}
			for (int i = 0; i < r.rhs.length; ++i) {
				if (r.rhs[i].equals(from))
				{
					newTuple.rhs[i] = to;
					match = true;
				}
				else
				{
					newTuple.rhs[i] = r.rhs[i];	
				}
			}
			if (match) {
				replace.add(r);
				substitute.add(newTuple);
			}
		}
		// The originals are removed before the copies are added, so a copy equal to its original
		// stays in the set.
		bnf.removeAll(replace);
		bnf.addAll(substitute);
	}
	
	public static Set<String> getKeywords(Set<RuleTuple> grammar)
	{
		// Terminals are the right-hand-side symbols written in single quotes, and the sorted set
		// lists each one once.
		Set<String> keywords = new TreeSet<String>();
		for (RuleTuple r : grammar)
			for (String rhs : r.rhs)
				if (rhs.startsWith("'"))
					keywords.add(rhs);
		
		return keywords;
	}
	
	static String readBNFfile() throws Exception
	{
		String antlr = Service.readFile("migrations/translator_core/antlr/oracle/dbtools/migration/parser/grammar/TSQLRecognizer.g");
		
		String rules = "// starting rule";
		// Everything before the starting-rule marker is discarded, so the header and options of
		// the ANTLR file never reach the BNF.
		antlr = antlr.substring(antlr.indexOf(rules) + rules.length());		
		antlr = removeNestedBlock(antlr, "/*", "*/");
		
		// remove anonymous rules, predicates, member fn declarations
		antlr = removeNestedBlock(antlr, "{", "}?");
		// The "}?" pass runs first so that semantic predicates disappear whole instead of leaving
		// a stray question mark. The plain-brace pass is repeated because one call keeps the outer
		// braces of a nested block.
		antlr = removeNestedBlock(antlr, "{", "}");
		antlr = removeNestedBlock(antlr, "{", "}");
		antlr = removeNestedBlock(antlr, "{", "}");
		antlr = removeNestedBlock(antlr, "{", "}");
		antlr = removeNestedBlock(antlr, "keyword:", "TSQL_KEYWORD_START\r\n;");
		antlr = antlr.replace("hexliteral:HEXLITERAL", "hexliteral : HEXLITERAL");
		antlr = antlr.replace("DOT", "'.'");
		antlr = antlr.replace("SEMICOLON", "';'");
		antlr = antlr.replace("COLON", "':'");
		antlr = antlr.replace("COMMA", "','");
		antlr = antlr.replace("LPAREN", "'('");
		antlr = antlr.replace("RPAREN", "')'");
		antlr = antlr.replace("PLUS", "'+'");
		antlr = antlr.replace("MINUS", "'-'");
		antlr = antlr.replace("TILDE", "'~'");
		// "!" and "^" are ANTLR tree-construction operators, not grammar symbols, so they are
		// removed.
		antlr = antlr.replace("!", "");
		antlr = antlr.replace("^", "");

		return antlr;
	}
	
	/**
	 * Removes each block from startDelim through endDelim and keeps the rest. When another
	 * startDelim comes before the next endDelim, the text up to and including the outer opening
	 * delimiter is kept and the scan continues inside it. For example, "a{b{c}d}e" becomes
	 * "a{bd}e" after one call and "ae" after a second.
	 */
	static String removeNestedBlock(String full, String startDelim, String endDelim) {
		final int startDelimLength = startDelim.length();
		final int endDelimLength = endDelim.length();
		int index = 0, start = 0;
		StringBuffer buffer = new StringBuffer();
		while (index < full.length()) {
			index = full.indexOf(startDelim, start);
			int nextStart = full.indexOf(startDelim, index + startDelimLength);
			// nextEnd is the position just past the first endDelim after this opening; comparing
			// it with nextStart decides whether the block nests.
			int nextEnd = full.indexOf(endDelim, index + startDelimLength) + endDelimLength;
			if (0 < index && index < nextStart && nextStart < nextEnd) {
				// nested delimiter
				buffer.append(full.substring(start, index + startDelimLength));
				start = index + startDelimLength;
			} else {
				// end of block				
				index = index >= 0 ? index : full.length();
				buffer.append(full.substring(start, index));
				// start jumps past the closing delimiter. When indexOf returns -1, start falls
				// below endDelimLength, which the next line detects.
				start = full.indexOf(endDelim, index + startDelimLength) + endDelimLength;
				if (start < endDelimLength) { buffer.append(full.substring(index)); break; }  // no closing delimiter: keep the rest
			}
		}


		return buffer.toString();
	}		
}
