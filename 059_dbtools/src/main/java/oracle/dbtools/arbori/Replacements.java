/*
 * Collects text substitutions over one fixed input string and turns them into a rewritten string,
 * an undoable text-buffer edit, or listings for tests. Each substitution is keyed by its [from,to)
 * range packed into one long, and the splicing methods visit the ranges in the map's ascending key
 * order, treating that order as left-to-right text order. All offsets are in the coordinates of
 * the original input, so the splicing methods track a running drift. Comparisons either tokenize
 * the rewritten text against an expected string or match two instances range by range.
 */
package oracle.dbtools.arbori;

import static oracle.dbtools.util.Service.lPair;
import static oracle.dbtools.util.Service.lX;
import static oracle.dbtools.util.Service.lY;

import java.util.List;
import java.util.TreeMap;

import javax.swing.undo.UndoableEdit;

import oracle.dbtools.parser.LexerToken;
import oracle.javatools.buffer.TextBuffer;

public class Replacements
{
	private String input;
	public Replacements(String input) {
		this.input = input;
	}
	/**
	 * Key is lPair(from,to), read back with lX and lY; value is the replacement text, which may be
	 * empty to delete the range.
	 */
	private TreeMap<Long,String> substitutions= new TreeMap<Long,String>();
	
	/**
	 * Add a replacement for a range within the current text. 
	 * The range cannot overlap the range of a previous replacement.
	 * @param from incl.
	 * @param to excl.
	 * @param replacement
	 */
	public void put(int from, int to, String replacement)
	{ for( Long l: substitutions.keySet() )
		{ if( from<=lX(l) && lX(l)<to || from<lY(l) && lY(l)<=to
		   || lX(l)<from && to<lY(l) || from==lX(l) && to==lY(l) )
		    { throw new AssertionError("["+from+","+to+") overlaps with ["+lX(l)+","+lY(l)+")"); }
		}
		// The checks above reject a range whose start or end falls inside an existing one, one
		// that lies strictly inside another, or an exact duplicate; with [3,6) stored, put(5,8)
		// throws while put(6,8) is accepted because adjacent ranges may touch.
		substitutions.put(lPair(from,to),replacement);
	}
	
	/** @return  a pseudo markup */
	@Override
	public String toString()
	{ StringBuilder  b = new StringBuilder();
		// j is the end of the previous range, so each gap of untouched input is copied before the
		// marked-up old text and its replacement.
		int j=0;
		for( Long l: substitutions.keySet() )
		{  int from = lX(l);
	   	 int to = lY(l);
	   	 if( j<from)
		   	 {	b.append(input.substring(j, from)); }
		   	 b.append("\n---\n");
	   	 b.append(input.substring(from,to));
		 	 b.append("\n--->>>\n");
		 	 b.append(substitutions.get(l));
		 	 b.append("\n---\n");
	   	 j=to;
		}
		// Copies whatever follows the last range, or the whole input when there are no
		// substitutions.
		b.append(input.substring(j));
		return b.toString();
	}
		
	/** @return  in the format from,to `substitution`
	 */		  
	public String string4test()
	{ StringBuilder  b = new StringBuilder();
		int j=0;
		for( Long l: substitutions.keySet() )
		{  int from = lX(l), to = lY(l);
		   // One line per range, such as 1,2 `[1,2)` for the sample in main.
		   b.append(from); b.append(','); b.append(to); b.append(" `");
		   b.append(substitutions.get(l));
		   b.append("`\n");
		   j=to;
		}
		return b.toString();
	}
		
	/**
	 * Splices replacements into the input; for main's sample, "0123456789012345" with [1,2) and
	 * [11,12) yields "0[1,2)234567890[11,12)2345".
	 */
	public String output()
	{ StringBuilder  b = new StringBuilder();
		int j=0;
		for( Long l: substitutions.keySet() )
		{  int from = lX(l), to = lY(l);
		   if( j < from )
		     b.append(input.substring(j, from));
		   b.append(substitutions.get(l));
		   j=to;
		}
		b.append(input.substring(j));
		return b.toString();
	}

	@Override
	public boolean equals(Object obj)
	{ if( obj instanceof String )
	  { String t = output();
	  	String o = (String)obj;
	  	if( o.startsWith("`") && o.endsWith("`") )
	  	  o = o.substring(1,o.length()-1);
	    // A String argument, with optional surrounding backticks removed, counts as equal when its
	    // tokens match those of output().
	    return lexicalDiff(t,o)==null; 
	  	  
	  }
		Replacements that = (Replacements)obj;
		// The first loop needs every range here to exist in the other instance with lexically
		// equal text, and the second needs every range there to exist here, so both key sets must
		// be identical.
		for( Long l: substitutions.keySet() )
		{ String  t = that.substitutions.get(l);
		  if( t==null )
		  	return false;
		  if( lexicalDiff(t, substitutions.get(l)) != null )
		    return false;
		}
		for( Long l: that.substitutions.keySet() )
		{ String  t = substitutions.get(l);
		  if( t==null )
		  	return false;
		}
		return true;
	}
	
	private String lexicalDiff(String t, String o)
	{ if( t.contains("/*?*/") && !o.contains("/*?*/") )
		  return "no match for /*?*/";
		if( o.contains("/*?*/") && !t.contains("/*?*/") )
		  return "no match for /*?*/";	  
	  java.util.List<LexerToken> ta = LexerToken.parse(t);
	  java.util.List<LexerToken> tb = LexerToken.parse(o); 
		for( int i=0; i<Integer.min(ta.size(), tb.size()); i++ )
		{ if( !ta.get(i).content.equals(tb.get(i).content) )
		  	return "mismatch at offset "+ta.get(i).begin+": "+ta.get(i).content+" vs. "+tb.get(i).content;
		}
		if( ta.size()!=tb.size() )
	    return "size mismatch (prefix match)";
		return null;	  	
	}
		
	/**
	 * Mirrors equals but reports the first difference; a String argument gives null on a match,
	 * while another instance gives "=".
	 */
	public String diff(Object obj)
	{ if( obj instanceof String )
	  { String  o = (String)obj;
	  	if( o.startsWith("`") && o.endsWith("`") )
	  	  o = o.substring(1,o.length()-1);
	    return lexicalDiff(output(), o);
	  }
		Replacements that = (Replacements)obj;
		for( Long l: substitutions.keySet() )
		{ String  t = that.substitutions.get(l);
		  if( t==null )
		  	return "no match for "+lX(l)+","+lY(l)+" `"+substitutions.get(l)+"`";
		  if( lexicalDiff(t, substitutions.get(l)) != null )
		    return lX(l)+","+lY(l)+" `"+substitutions.get(l)+"` != `"+t+"`";
		}
		for( Long l: that.substitutions.keySet() )
		{ String  t = substitutions.get(l);
		  if( t==null )
		  	return "no match for "+lX(l)+","+lY(l)+" `"+that.substitutions.get(l)+"`";
		}
		return "=";
	}
	
	/**
	 * Same format as string4test, one array entry per range; i starts at -1 because it is
	 * pre-incremented.
	 */
	public String[] lines()
	{ String[] result = new String[substitutions.size()];
		int i=-1;
		for( Long l: substitutions.keySet() )
		{  int from = lX(l), to = lY(l);
			 result[++i]=from+","+to+" `"+substitutions.get(l)+"`"; 
		}
		return result;
	}
	
	/** replace all ranges by the substitutions. all buffer API calls guaranteed to be wrapped by
	 *  beginEdit and endEdit
	 */
	public UndoableEdit modify(TextBuffer b)
	{ b.beginEdit();
		int drift=0;
		for( Long l: substitutions.keySet() )
		{  int from = lX(l), to = lY(l);
			 String s = substitutions.get(l);
			 b.remove(from+drift, to-from);
			 b.insert(from+drift, s.toCharArray());
			 // Each replacement shifts later original offsets by its length minus the removed
			 // length: replacing [1,2) with "[1,2)" adds 5-1=4, so [11,12) is then edited at 15.
			 drift+=s.length()-to+from;
		}
	  return b.endEdit();
	}
	
	/** replace all ranges by the substitutions. */
	public String apply()
	{ String b = input;
		int drift=0;
		for( Long l: substitutions.keySet() )
		{  int from = lX(l), to = lY(l);
			 String s = substitutions.get(l);
			 // Rebuilds the string around the drift-adjusted range; drift is updated below exactly
			 // as in modify.
			 b = b.substring(0, from+drift) + new String(s.toCharArray()) + b.substring(to+drift);
			 drift+=s.length()-to+from;
		}
	  return b;
	}

	public static void main(String[] args)
	{ Replacements r = new Replacements("0123456789012345");
		r.put(1,2,"[1,2)");
		r.put(11,12,"[11,12)");
		System.out.println(r.toString());
	}
}
