/*
 * Issue holds one scanner finding, a zero-based line and column with a rule number, an optional
 * message and an optional target. Issues sort by line, then column, then rule number, so a TreeSet
 * keeps one issue per position and rule. toString prints the position one-based, toJson renders
 * JSON, and filterUnique reduces a collection to one issue per rule number.
 */
package oracle.dbtools.app;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public class Issue implements Comparable {
	public int line;
	public int col;
	public String ruleNo;
	public String msg;
	public String target;

	public Issue(int line, int col, String ruleNo, String msg) {
		this(line, col, ruleNo);
		this.msg = msg;
	}

	/**
	 * @param target optional target of the finding, included in the JSON output when not null
	 */
	public Issue(int line, int col, String ruleNo, String msg, String target) {
		this(line, col, ruleNo, msg);
		this.target = target;
	}

	public Issue(int line, int col, String ruleNo) {
		this.line = line;
		this.col = col; 
		this.ruleNo = ruleNo;
	}

	@Override
	public int compareTo(Object o) {
		Issue cmp = (Issue) o;
		int ret = line - cmp.line;
		if(ret != 0) {
			return ret;
		}
		ret = col - cmp.col;
		if(ret != 0) {
			return ret;
		}
		// Two issues at the same position with the same rule number compare equal, so a TreeSet
		// keeps only one of them.
		return ruleNo.compareTo(cmp.ruleNo);
	}

	@Override
	public String toString() {
		String ret = "";
		ret += "Warning ("+(line+1)+","+(col+1)+")"+": "+ruleNo+"";
		if (msg != null) {
			ret += ": "+msg;
		}
		return ret;
	}

    /** Makes a JSON output from this issue. */
    public String toJson() {
    	// A null msg is written as the text null inside quotes.
    	StringBuilder result = new StringBuilder("{ \"line\": ").append(line)
                .append(", \"col\": ").append(col)
                .append(", \"ruleNo\": \"").append(ruleNo).append("\",")
    			.append("\n  \"msg\": \"").append(msg).append("\"");
    	if(target != null) {
    		result.append(", \"target\": \"").append(target).append("\"");
    	}
    	return result.append("}").toString();
    }

	public static Set<Issue> filterUnique(Collection<Issue> input) {
		Set<String> ruleNumbers = new TreeSet<>();
		Set<Issue> ret = new TreeSet<>();

		for (Issue candidate: input) {
			// The first issue met in the input's iteration order wins for each rule number.
			if (!ruleNumbers.contains(candidate.ruleNo)) {
				ret.add(candidate);
				ruleNumbers.add(candidate.ruleNo);
			}
		}
		return ret;		
	}
}
