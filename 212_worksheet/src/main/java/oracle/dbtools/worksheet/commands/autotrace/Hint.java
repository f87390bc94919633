/*
 * Parses one optimizer hint into its name, its query block (the token starting with "@") and its
 * other arguments, and compares two parsed hints for the same kind of hint on the same query
 * block.
 */
package oracle.dbtools.worksheet.commands.autotrace;

import java.util.LinkedList;
import java.util.List;

public class Hint {
	String head;
	String queryBlock;
	List<String> elements;
	private Hint(String head, String queryBlock, List<String> elements) {
		super();
		this.head = head;
		this.queryBlock = queryBlock;
		this.elements = elements;
	}
	
	/**
	 * Each space ends a token, and the last token ends at ")". USE_NL(@"SEL$1" "C"@"SEL$1") gives
	 * head USE_NL, query block @"SEL$1" and one element "C"@"SEL$1"; text without "(" gives a head
	 * only.
	 */
	public static Hint parse(String h) {
		if(h.startsWith("/*+")) {
			h = h.substring(3,h.length()-2);
		}
		h = h.trim();
		int n = h.indexOf('(');
		if(n < 0) return new Hint(h, null, null);
		
		String head = h.substring(0,n).trim();
		String qb = null;
		List<String> eles = new LinkedList<String>();
		h = h.substring(n+1);
		while(true) {
			n = h.indexOf(' ');
			if(n < 0) n = h.indexOf(')');
			if(n < 0) return new Hint(head, qb, eles);
			String e = h.substring(0, n);
			h = h.substring(n+1);
			if(e.startsWith("@")) {
				qb = e;
			} else {
				eles.add(e);
			}
		}
	}
	
	/**
	 * True when both hints are USE_, both are LEADING, or both share one name other than INDEX,
	 * and their query blocks are equal; USE_ hints must also have the same first element. With
	 * both blocks null, no elements are compared. The demo prints true for USE_NL against
	 * USE_MERGE on C and false against USE_HASH on D.
	 */
	public boolean isModified(Hint h) {
		if(head.startsWith("USE_") && !h.head.startsWith("USE_")) return false;//for auto trace where there is no leading and also can't do much anyway.
		if(head.startsWith("LEADING") && !h.head.startsWith("LEADING")) return false;//for auto trace where there is no leading and also can't do much anyway.
		if(!head.startsWith("USE_") && !head.startsWith("LEADING") && !head.equals(h.head)) return false;
		if(head.startsWith("INDEX")) return false;//doesn't have access to details of what index.
		if(queryBlock == null) return h.queryBlock == null;
		if(!queryBlock.equals(h.queryBlock)) return false;
		if(head.startsWith("USE_")) return elements.get(0).equals(h.elements.get(0));
		return true;
	}
	
	public static void main(String[] args) { 
		Hint h = Hint.parse("/*+ LEADING(@\"SEL$1\" \"D\"@\"SEL$1\" \"E\"@\"SEL$1\" \"C\"@\"SEL$1\") */");
		System.out.println(h.elements.get(2));
		String s1 = "USE_NL(@\"SEL$1\" \"C\"@\"SEL$1\")";
		Hint h1 = Hint.parse(s1);
		String s2 = "USE_MERGE(@\"SEL$1\" \"C\"@\"SEL$1\")";
		Hint h2 = Hint.parse(s2);
		String s3 = "USE_HASH(@\"SEL$1\" \"D\"@\"SEL$1\")";
		Hint h3 = Hint.parse(s3);
		System.out.println(s1+"="+s2+"   "+h1.isModified(h2));
		System.out.println(s1+"="+s3+"   "+h1.isModified(h3));
	}
}
