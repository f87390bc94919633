package oracle.dbtools.extension.project.core.diff;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.arbori.util.Service;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;

/**
 * ParseDiff 2 lists of parsed items Implemented to address column diff
 * though extensible to other parsed items.  Sometimes the identifier occurs
 * in a fixed location relative to the parse tree head indicated by nameIndex
 *  
 */
public abstract class ParseDiff {
	/**
	 * TreeMaps keep entries sorted by name, so the generated statements come out in alphabetical
	 * order rather than source order.
	 */
	public Map<String, String> add	= new TreeMap<String, String>();
	public Map<String, String> modify = new TreeMap<String, String>();
	public List<String> delete = new LinkedList<String>();
	public Map<String, String> rename = new TreeMap<String, String>();

	/**
	 * ParseDiff constructor
	 * @param dl1 parse nodes 1
	 * @param t1 Parsed containing dl1
	 * @param dl2 parse nodes 2
	 * @param t2 Parsed containing dl2
	 */
	public ParseDiff(List<ParseNode> dl1, Parsed t1, List<ParseNode> dl2, Parsed t2) {
		int i1 = 0;
		int i2 = 0;
		// Walks both lists in step: identical text is skipped, and differences are classified as
		// modify, rename, or an add/delete span.
		while (i1 < dl1.size() && i2 < dl2.size()) {
			String def1 = t1.content(dl1.get(i1));
			String def2 = t2.content(dl2.get(i2));
			if (LexerToken.equals(def1, def2)) {
				i1++;
				i2++;
				continue;
			}
			ColProperties cp1 = new ColProperties(t1, dl1.get(i1));
			ColProperties cp2 = new ColProperties(t2, dl2.get(i2));
			if (ColProperties.sameName(cp1, cp2)) {
				// Only built-in or ANSI types become a modify; any other type is handled as a drop
				// plus an add.
				if (cp1.type != null
						&& (cp1.type.contains("ANSI_supported_datatypes") || cp1.type
								.contains("Oracle_built_in_datatypes"))) {
					// Keyed by the old name; the value is the new definition with a constraint
					// removed when it matches the old one.
					modify.put(t1.getSrc().get(dl1.get(i1).from + nameIndex()).content,
							new ColProperties(t2, dl2.get(i2)).reduce(cp1));
				}	else {
					addDelete(dl1, t1, dl2, t2, i1, i2, i1 + 1, i2 + 1);
				}
				i1++;
				i2++;
				continue;
			}
			// A different name with the same type and constraint counts as a rename.
			if (ColProperties.sameType(cp1, cp2) && ColProperties.sameConstraint(cp1, cp2)) {
				rename.put(t1.getSrc().get(dl1.get(i1).from + nameIndex()).content,
						t2.getSrc().get(dl2.get(i2).from + nameIndex()).content);
				i1++;
				i2++;
				continue;
			}
			// When no pairing is found, the rest of both lists falls through to the final
			// addDelete.
			long xy = match(dl1, t1, dl2, t2, i1, i2);
			if(xy < 0) {
				break;
			}
			// The long packs the two indices; lX and lY unpack the positions in dl1 and dl2.
			int j1 = Service.lX(xy);
			int j2 = Service.lY(xy);
			addDelete(dl1, t1, dl2, t2, i1, i2, j1, j2);
			i1 = j1;
			i2 = j2;
		}
		// Whatever is left after the loop becomes deletions from dl1 and additions from dl2.
		addDelete(dl1, t1, dl2, t2, i1, i2, dl1.size(), dl2.size());
	}

	public abstract int nameIndex();

	void addDelete(List<ParseNode> dl1, Parsed t1, List<ParseNode> dl2, Parsed t2, 
			int i1, int i2, int j1, int j2) {
		for (int i = i1; i < j1; i++) {
			delete.add(t1.getSrc().get(dl1.get(i).from + nameIndex()).content);
		}
		for (int i = i2; i < j2; i++) {
			// Every added item is reduced against the element at i1, not the one at i, so its
			// constraint is removed only if it matches that element's constraint.
			ColProperties cp1 = null;
			if (i1 < dl1.size()) {
				cp1 = new ColProperties(t1, dl1.get(i1));
			}
			add.put(t2.getSrc().get(dl2.get(i).from + nameIndex()).content, new ColProperties(t2, dl2.get(i))
					.reduce(cp1));
		}		
	}

	/**
	 * Find pair indices of matching col_properties
	 * @param dl1 parse nodes 1
	 * @param t1 Parsed containing dl1
	 * @param dl2 parse nodes 2
	 * @param t2 Parsed containing dl2
	 * @param i1 starting col_properties index for dl1
	 * @param i2 starting col_properties index for dl2
	 * @return pair indices, or -1 if there is no match
	 */
	long match(List<ParseNode> dl1, Parsed t1, List<ParseNode> dl2, Parsed t2, int i1, int i2) {
		int si2 = i2;
		// Scans dl2 for each dl1 element starting at si2, so the first dl1 element that matches
		// anything wins.
		while (i1 < dl1.size() && i2 < dl2.size()) {
			String def1 = t1.content(dl1.get(i1));
			String def2 = t2.content(dl2.get(i2));
			if (LexerToken.equals(def1, def2)) {
				return Service.lPair(i1, i2);
			}
			ColProperties cp1 = new ColProperties(t1, dl1.get(i1));
			ColProperties cp2 = new ColProperties(t2, dl2.get(i2));
			if (ColProperties.sameType(cp1, cp2) && ColProperties.sameConstraint(cp1, cp2)) {
				return Service.lPair(i1, i2);
			}
			if (ColProperties.sameName(cp1, cp2)) {
				return Service.lPair(i1, i2);
			}
			i2++;
			// Reaching the end of dl2 restarts it at si2 and moves to the next dl1 element.
			if (i2 == dl2.size()) {
				i2 = si2;
				i1++;
			}
		}
		return -1;
	}
}
