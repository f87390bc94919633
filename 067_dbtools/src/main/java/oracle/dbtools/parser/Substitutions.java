package oracle.dbtools.parser;

import static oracle.dbtools.util.Service.lPair;
import static oracle.dbtools.util.Service.lX;
import static oracle.dbtools.util.Service.lY;

import java.util.TreeMap;

/**
 * replace areas of some input
 * 
 * it maintains the positions of the areas as found in the original input.
 *
 */
public class Substitutions {

	public Substitutions(String input) {
		this.input = input;
	}
	
	public Substitutions(Parsed target) {
		this.target = target;
		this.input = target.getInput();
	}
	/**
	 * the input
	 */
	private String input;
	
	private Parsed target;
	/**
	 * the parts that are substituted, keyed by the pair [begin,end) of the original input
	 */
	protected TreeMap<Long,String> substitutions = new TreeMap<Long,String>();
	
	/**
	 * add/change a section for/of the input
	 * throws an AssertionError if the section overlaps an existing one
	 */
	public void put(int X, int Y, String replacement) {
		// Linear scan over all sections, so each put costs O(n).
		for (long l : substitutions.keySet()) {
			// this is not an overlap
			if (
					// the sections may have the same X,Y
					(X==lX(l) && lY(l)==Y) ||
					// or not overlap:
					       ( Y <= lX(l) || X >= lY(l) )
					// other sections that touch are fine
				) 
				continue;				
			throw new AssertionError("["+lX(l)+","+lY(l)+") overlaps with ["+X+","+Y+")");
		}
		// Keys sort by the pair, which lets transformInput walk sections in input order when pairs
		// order by begin.
		substitutions.put(lPair(X,Y),replacement);
	}
	
	public String get(int X, int Y) {
		return substitutions.get(lPair(X,Y));
	}
	/* 
	 * .replace() and .put() do the same, so we have synonyms as aliases.
	 */
	public void replace(int X, int Y, String replacement) {
		this.put(X, Y,  replacement);
	}

	public String get(ParseNode node) {
		// Maps token indices to character offsets: begin of the first token, end of the last,
		// node.to being exclusive.
		return this.get(
				target.getSrc().get(node.from).begin,
				target.getSrc().get(node.to -1 ).end);
	}
	
	public void put(ParseNode node, String replacement, String annotation) {
		String was = input.substring(target.getSrc().get(node.from).begin,target.getSrc().get(node.to -1 ).end);
		String comment = "";
		if (annotation != null && !"".equals(annotation)) {
			comment = "/*"+annotation+was+" */";
		}		
		this.put( target.getSrc().get(node.from).begin,target.getSrc().get(node.to -1 ).end, replacement + comment );
	}

	public void put(ParseNode node, String replacement) {
		this.put(node, replacement, "");
	}

	/* 
	 * same as put, but keeps the replaced text in a comment.
	 */
	public void putWcomment(ParseNode node, String replacement) {
		this.put(node, replacement,  "was:");
	}
	
	public void delete(ParseNode node) {
		this.put(node, "", "");
	}

	public void deleteWcomment(ParseNode node) {
		this.put(node, "", "deleted: ");
	}

	public void append(ParseNode node, String appendix) {
		// The node's own text is kept, followed by the marker plus appendix.
		String was = input.substring(target.getSrc().get(node.from).begin,target.getSrc().get(node.to -1 ).end);
		this.put(node, was+"/*added:*/"+appendix);
	}

	/* 
	 * .replace() and .put() do the same, so we have synonyms as aliases.
	 */
	public void replace(ParseNode node, String replacement) {
		this.put(node, replacement);
	}

	
	/**
	 * the input with each substitution shown as original and replacement
	 */
	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder();
		int lastPos = 0;
		for (long subst : substitutions.keySet()) {
			int begin = lX(subst);
			int end = lY(subst);
			// Gaps between sections are copied from the input unchanged.
			if (lastPos < begin) {
				ret.append(input.substring(lastPos,begin));
			}
			ret.append("\n"+"---"+"\n");
			ret.append(input.substring(begin,end));			
			ret.append("\n"+"--->>>"+"\n");
			ret.append(this.substitutions.get(subst));
			ret.append("\n"+"---"+"\n");
			lastPos = end;
		}
		ret.append(input.substring(lastPos));
		return ret.toString();
	}
	
	/**
	 * the transformed input proper
	 */
	public String transformInput() {
		StringBuilder ret = new StringBuilder();
		int lastPos = 0;
		for (long subst : substitutions.keySet()) {
			int begin = lX(subst);
			int end = lY(subst);
			// Text of the input between sections is kept; each section's text is swapped for its
			// replacement. For "0123456789012345" with [1,2) and [11,12) replaced, the result is
			// "0[1,2)23456789[11,12)2345".
			if (lastPos < begin) {
				ret.append(input.substring(lastPos,begin));
			}
			ret.append(this.substitutions.get(subst));
			lastPos = end;
		}
		ret.append(input.substring(lastPos));
		return ret.toString();
	}
	
	/**
	 * compare the substitutions to some other subst.
	 * does not compare inputs!
	 */
	@Override
	public boolean equals(Object obj) {
		// A non-Substitutions argument throws ClassCastException, and hashCode is not overridden
		// alongside.
		Substitutions cmp = (Substitutions) obj;
		for (Long key : substitutions.keySet()) {
			String match = cmp.substitutions.get(key);
			if (match == null) return false;
			if (!match.equals(substitutions.get(key))) return false;
		}

		// Only key presence is checked here, since values of shared keys were compared in the
		// first loop.
		for (Long key : cmp.substitutions.keySet()) {
			String match = substitutions.get(key);
			if (match == null) return false;
		}
		
		return true;
	}

	/**
	 * compare the substitutions to some other subst.
	 * same as equals, but useful for debugging to find differences.
	 */
	public String diff(Object obj) {
		Substitutions cmp = (Substitutions) obj;
		for (Long key : substitutions.keySet()) {
			String match = cmp.substitutions.get(key);
			if (match == null) return "no match for "+lX(key)+","+lY(key)+" `"+ substitutions.get(key) + "`";
			if (!match.equals(substitutions.get(key))) return ""+lX(key)+","+lY(key)+" `"+ substitutions.get(key) +"` != `"+ match + "`";
		}

		for (Long key : cmp.substitutions.keySet()) {
			String match = substitutions.get(key);
			if (match == null) return "no match for "+lX(key)+","+lY(key)+" `"+ cmp.substitutions.get(key) + "`";
		}
		
		return "=";
	}
	
	/**
	 * subsitution plus position as lines
	 * useful for debugging
	 */
	public String[] lines() {
		String[] ret = new String[substitutions.size()];
		int pos = -1;
		for (long key : substitutions.keySet()) {
			pos = pos + 1;
			ret[pos] = ""+lX(key)+","+lY(key)+" `"+ substitutions.get(key)+"`";
		}
		return ret;
	}

	public static void main(String[] args) {
		Substitutions repl = new Substitutions("0123456789012345");
		repl.put(1,2,"[1,2)");
		repl.put(11,12,"[11,12)");
		System.out.println("**** repl.toString():");
		System.out.println(repl.toString());
		System.out.println("**** repl.transformInput():");
		System.out.println(repl.transformInput());
	}

	
}
