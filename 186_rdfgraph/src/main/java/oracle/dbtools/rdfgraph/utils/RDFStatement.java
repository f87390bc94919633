/*
 * Holds the terms of one RDF statement in order, subject, predicate, object and optionally a
 * graph, and classifies the statement by its term count.
 */
package oracle.dbtools.rdfgraph.utils;

import java.util.ArrayList;
import java.util.List;

public class RDFStatement {

	List<String> RDFTerms;
	
	public RDFStatement() {
		RDFTerms = new ArrayList<String> ();
	}
	
	public RDFStatement(String strSub, String strPred, String strObj) {
		this();
		RDFTerms.add(strSub);
		RDFTerms.add(strPred);
		RDFTerms.add(strObj);
	}
	
	public String[] getRDFTerms() {
		// Returns a new array on each call, so changing it does not alter the statement.
		return RDFTerms.toArray(new String [RDFTerms.size()]);
	}
	
	public void addRDFTerm(String str) {
		RDFTerms.add(str);
	}

	public boolean isTriple() {
		return RDFTerms.size() == 3;
	}
	
	public boolean isQuad() {
		return RDFTerms.size() == 4;
	}
	
	public boolean isEmpty() {
		return RDFTerms.size() == 0;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Each term is followed by a space, including the last.
		RDFTerms.stream().forEach( s -> sb.append(s).append(" ") );
				
		return sb.toString();
	}
	
	@Override
	public int hashCode() {
		// Hashes the term list; no equals override exists.
		return RDFTerms.hashCode();
	}  
	
	
}
