package oracle.dbtools.extension.project.diff;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;

/**
 * Builds column level changes between two definition lists; add, modify and rename are keyed and
 * sorted by text, delete keeps insertion order.
 */
public abstract class ParseDiff {	
	public Map<String,String> add=new TreeMap<String,String>();
	public Map<String,String> modify=new TreeMap<String,String>();
	public List<String> delete=new LinkedList<String>();
	public Map<String,String> rename=new TreeMap<String,String>();
	
	public ParseDiff(List<ParseNode> dl1, Parsed t1,List<ParseNode> dl2, Parsed t2) {
		int nameIndex=nameIndex();
		
		Map<Integer,Integer> matches=new TreeMap<Integer,Integer>();
		// First pass pairs identical definitions and same-named columns; matches maps index in dl1
		// to index in dl2.
		addDeleteModify(dl1, t1, dl2, t2, matches, add, modify, delete, nameIndex);
		
		for (int i1=0;i1<dl1.size();i1++) {
			if (matches.containsKey(i1)) {
				continue; // this item did already match
			}
			for (int i2=0;i2<dl2.size();i2++) {
				if (matches.containsValue(i2)) {
					continue; // this item did already match
				}
				ColProperties cp1=new ColProperties(t1,dl1.get(i1));
				ColProperties cp2=new ColProperties(t2,dl2.get(i2));
				if (ColProperties.sameType(cp1, cp2) && ColProperties.sameConstraint(cp1, cp2)) {
					// A rename is accepted only if both columns sit at the same index once already
					// matched columns before them are skipped.
					int pos1=i1-adjustedPos(i1,matches.keySet());
					int pos2=i2-adjustedPos(i2,matches.values());
					if (pos1!=pos2) {
						continue;
					}
					//same column at same pos, but different name
					rename.put(t1.getSrc().get(dl1.get(i1).from+nameIndex).content,
							t2.getSrc().get(dl2.get(i2).from+nameIndex).content);
					// The renamed column was earlier recorded as deleted, so it is taken back out.
					delete.remove(t1.getSrc().get(dl1.get(i1).from+nameIndex).content);
					matches.put(i1, i2);
					break;
				}
			}
		}

		// Whatever in dl2 is still unpaired becomes an add keyed by column name.
		for (int i2=0;i2<dl2.size();i2++) {
			if (matches.containsValue(i2)) {
				continue; // this item did already match
			}
			add.put(t2.getSrc().get(dl2.get(i2).from+nameIndex).content,
					new ColProperties(t2,dl2.get(i2)).reduce(null));
		}
		// Then a second plan that tries a rename first replaces this one if it is smaller.
		oneRename(dl1, t1,dl2,t2);
	}
	
	private static void addDeleteModify(List<ParseNode> dl1, Parsed t1,
			List<ParseNode> dl2, Parsed t2,
			Map<Integer, Integer> matches, Map<String, String> add,
			Map<String, String> modify, List<String> delete, int nameIndex) {
		for (int i1=0;i1<dl1.size();i1++) {
			if (matches.containsKey(i1)) {
				continue; // this item did already match
			}
			for (int i2=0;i2<dl2.size();i2++) {
				if (matches.containsValue(i2)) {
					continue; // this item did already match
				}
				String def1=t1.content(dl1.get(i1));
				String def2=t2.content(dl2.get(i2));
				// If the definition is same we have a match
				if (LexerToken.equals(def1,def2)) { 
					matches.put(i1, i2);
					break;
				}
				ColProperties cp1=new ColProperties(t1,dl1.get(i1));
				ColProperties cp2=new ColProperties(t2,dl2.get(i2));
				// Same name but a different definition: either modify in place or drop and add
				// again.
				if (ColProperties.sameName(cp1, cp2)) {
					// handle variable length datatypes like varchar2(30) to varchar2(20) and number(4) to number(5)
					if (cp1.type!=null && (cp1.type.contains("ANSI_supported_datatypes") || cp1.type.contains("Oracle_built_in_datatypes") 
							|| (cp1.type.contains("XML_types") && cp2.type!=null && ((cp1.type.to-cp1.type.from)==(cp2.type.to-cp2.type.from))))) {
						// lengths are same or changing not needed
						String newChange=new ColProperties(t2,dl2.get(i2)).reduce(cp1);
						// A column losing not null needs an explicit " null" in the modify text.
						if (def1.contains("not null") && !def2.contains("not null")) {
							newChange+=" null";
						} 
						if (def1.contains("not null") && def2.contains("not null")) {
							// we don't need the not null as it already is a not null
							int cut=newChange.indexOf("not null");
							newChange=newChange.substring(0, cut);
						}
						modify.put(def1, newChange);
					} else {
						// The column type can't be modified in place, so the column is dropped and added again.
						// The name of the dropped column is recorded in the delete list.
						delete.add(t1.getSrc().get(dl1.get(i1).from+nameIndex).content);
						add.put(def2, new ColProperties(t2,dl2.get(i2)).reduce(cp1));
					}
					matches.put(i1, i2);
					break;
				}
			}
			// A column of dl1 with no partner in dl2 is dropped.
			if (!matches.containsKey(i1)) {
				delete.add(t1.getSrc().get(dl1.get(i1).from+nameIndex).content);
			}
		}
	}
	

	
	private void oneRename(List<ParseNode> dl1, Parsed t1,List<ParseNode> dl2, Parsed t2) {
		int nameIndex=nameIndex();

		Map<String,String> add=new TreeMap<String,String>();
		Map<String,String> modify=new TreeMap<String,String>();
		List<String> delete=new LinkedList<String>();
		Map<String,String> rename=new TreeMap<String,String>();
		Map<Integer,Integer> matches=new TreeMap<Integer,Integer>();
		// Allows at most one rename; after the first one the labelled break leaves both loops.
		non_rename_only: for (int i1=0;i1<dl1.size();i1++) {
			if (matches.containsKey(i1)) {
				continue; // this item did already match
			}
			for (int i2=0;i2<dl2.size();i2++) {
				if (matches.containsValue(i2)) {
					continue; // this item did already match
				}
				ColProperties cp1=new ColProperties(t1,dl1.get(i1));
				ColProperties cp2=new ColProperties(t2,dl2.get(i2));
				String def1=t1.content(dl1.get(i1));
				String def2=t2.content(dl2.get(i2));
				// If the definition is same we have a match
				if (LexerToken.equals(def1,def2)) { 
					matches.put(i1, i2);
					break;
				}
				if (ColProperties.sameType(cp1, cp2) && ColProperties.sameConstraint(cp1, cp2)) {
					int pos1=i1-adjustedPos(i1,matches.keySet());
					int pos2=i2-adjustedPos(i2,matches.values());
					if (pos1!=pos2) {
						continue;
					}
					if (ColProperties.sameName(cp1, cp2)) {
						continue;
					}
					//same column at same pos, but different name
					rename.put(t1.getSrc().get(dl1.get(i1).from+nameIndex).content,
							t2.getSrc().get(dl2.get(i2).from+nameIndex).content);
					matches.put(i1, i2);
					break non_rename_only;
				}
			}
		}
		addDeleteModify(dl1, t1, dl2, t2, matches, add, modify, delete, nameIndex);
		for (int i2=0;i2<dl2.size();i2++) {
			if (matches.containsValue(i2)) {
				continue; // this item did already match
			}
			add.put(t2.getSrc().get(dl2.get(i2).from+nameIndex).content,
					new ColProperties(t2,dl2.get(i2)).reduce(null));
		}	

		// The candidate wins only when its total count of changes is strictly lower, e.g. one
		// rename beats one delete plus one add.
		boolean isSimpler=add.size()+delete.size()+modify.size()+rename.size()<this.add.size()+this.delete.size()+this.modify.size()+this.rename.size();
		// With a sys. reference in the source, adds and renames are not counted, only deletes and
		// modifies.
		if (ParseDiff.contains(t1.getSrc(), new String[] {"sys","."})) {
			// when the source references sys., only the number of deletes and modifies is compared
			isSimpler=delete.size()+modify.size()<this.delete.size()+this.modify.size();
		}
		if (isSimpler) {
			this.add=add;
			this.delete=delete;
			this.modify=modify;
			this.rename=rename;
		}
	}

	public abstract int nameIndex();

	/**
	 * Tokens are compared ignoring case; a src shorter than subseq runs no iteration and returns
	 * false.
	 */
	public static boolean contains(List<LexerToken> src, String subseq[]) {
	/*
	 * See if subseq (eg ["drop","table"] ) is found in src. If found return true
	 */
		l1:
		for (int j=0;j<=src.size()-subseq.length;j++) {
			for (int i=0;i<subseq.length;i++) {
				if (!src.get(i+j).content.equalsIgnoreCase(subseq[i])) {
					continue l1;
				}
			}
			return true;
		}
		return false;
	}
	/**
	 * Counts entries in skip below p, e.g. p=3 with skip {0,2,5} gives 2.
	 */
	static int adjustedPos(int p,Collection<Integer> skip) {
		if (skip==null) {
			return 0;
		}
		int ret=0;
		for (int s : skip) {
			if (s<p) {
				ret++;
			}
		}
		return ret;
	}
		
}
