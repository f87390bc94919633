/*
 * Picks a diff strategy for two versions of a SQL object definition and provides token-level
 * matching helpers for its subclasses. instantiate parses both texts and scans the first version's
 * parse tree for a node that marks a table, type, index or DBMS_SCHEDULER call. It returns the
 * matching subclass, which holds both parses and produces the change text through alters.
 */
package oracle.dbtools.extension.project.diff;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.ParsedSql;

public abstract class ObjectDiff {
	/**
	 * parsed1 is the earlier version and parsed2 the later one; newClauses passes them to
	 * lexMatches in that pairing.
	 */
	ParsedSql parsed1=null;
	ParsedSql parsed2=null;
	
	public ObjectDiff (ParsedSql parsed1, ParsedSql parsed2) {
		this.parsed1=parsed1;
		this.parsed2=parsed2;
	}
	
	
	public abstract String alters();

	public static ObjectDiff instantiate(String input1, String input2) throws Exception {
		ParsedSql parsed1=new ParsedSql(input1);
		ParsedSql parsed2=new ParsedSql(input2);
		boolean isTable=false;
		// Only the first version decides the kind; the first descendant passing any test wins, and
		// null is returned when none passes.
		for (ParseNode node : parsed1.parse().descendants()) {
			if (node.contains("create_table")) {
				return new TableDiff(parsed1, parsed2);
			} else if (node.contains("adt_definition") || node.contains("table_type_definition")) {
				return new TypeDiff(parsed1, parsed2);
			} else if (node.contains("create_index")) {
				return new IndexDiff(parsed1, parsed2);
			} else if (node.contains("dotted_expr") && node.parent().parent().contains("unlabeled_nonblock_stmt") && parsed1.getSrc().get(node.from).content.equalsIgnoreCase("DBMS_SCHEDULER")) {
				return new SchedulerDiff(parsed1, parsed2);
			}
				
		}
		return null;
	}
	
	/**
	 * Returns, in p2 order, each node of p2 with no token-equal node in p1; p1 nodes absent from
	 * p2 are not reported.
	 */
	List<ParseNode> newClauses(Collection<ParseNode> p1, Collection<ParseNode> p2) {
		List<ParseNode> ret=new LinkedList<ParseNode>();
		for (ParseNode node2 : p2) {
			boolean found=false;
			for (ParseNode node1 : p1) {
				if (lexMatches(node1, parsed1, node2, parsed2)) {
					found=true;
					break;
				}
			}
			if (!found) {
				ret.add(node2);
			}
		}
		return ret;
	}
	
	static boolean lexMatches(ParseNode node1, ParsedSql parsed1,ParseNode node2, ParsedSql parsed2) {
		// subList treats from as inclusive and to as exclusive, so each range covers exactly the
		// node's tokens.
		List<LexerToken> src1=parsed1.getSrc().subList(node1.from, node1.to);
		List<LexerToken> src2=parsed2.getSrc().subList(node2.from, node2.to);
		if (src1.size()!=src2.size()) {
			return false;
		}
		// Tokens are compared by text ignoring case, so varchar2 and VARCHAR2 match; ranges of
		// different length never match.
		for (int i=0; i<src1.size(); i++) {
			if (!src1.get(i).content.equalsIgnoreCase(src2.get(i).content)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sample run: two schedule blocks that differ only in their start and end timestamps are
	 * classified as a scheduler change, and the resulting alter text is printed.
	 */
	public static void main(String[] args) throws Exception {
		String before="BEGIN\n"+ 
		"       DBMS_SCHEDULER.create_schedule (\n"+ 
		"          schedule_name => 'BSLN_MAINTAIN_STATS_SCHED'\n"+ 
		"  ,start_date=>timestamp '2024-10-13 00:00:00.0'\n"+
		" ,end_date=>timestamp '2024-10-13 00:00:00.0'\n"+ 
		 " ,repeat_interval=>'FREQ=WEEKLY'\n"+ 
		" ,comments=>'Pre-defined schedule for computing moving window baseline statistics'\n"+ 
		" );\n"+ 
		"     END;\n" + 
		" /";			
		String after="BEGIN\n"+ 
		"       DBMS_SCHEDULER.create_schedule (\n"+ 
		"          schedule_name => 'BSLN_MAINTAIN_STATS_SCHED'\n"+ 
		"  ,start_date=>timestamp '2025-01-19 00:00:00.0'\n"+ 
		" ,end_date=>timestamp '2025-01-19 00:00:00.0'\n"+ 
		 " ,repeat_interval=>'FREQ=WEEKLY'\n"+ 
		" ,comments=>'Pre-defined schedule for computing moving window baseline statistics'\n"+ 
		" );\n"+ 
		"     END;\n"+ 
		"/";			
		String alter=ObjectDiff.instantiate(before, after).alters();
		System.out.println(alter);
	}


}
