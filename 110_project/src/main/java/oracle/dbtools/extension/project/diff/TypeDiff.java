/*
 * Builds ALTER TYPE statements that turn the object type of the first parsed source into that of
 * the second, using a TypeInfo for each side. alters() emits, in order, one ADD ATTRIBUTE for the
 * new attributes, a DROP for each old method that a new one of the same name replaces, one
 * combined ADD for the new methods, and the new extra alter statements. Items that the first
 * source already adds through its own alters are skipped. prefixObjectName adds the old type's
 * owner to ALTER TYPE statements copied from the second source.
 */
package oracle.dbtools.extension.project.diff;

import java.util.List;

import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.ParsedSql;

public class TypeDiff extends ObjectDiff {
	TypeInfo ty1 = null;
	TypeInfo ty2 = null;
	
	public TypeDiff(ParsedSql parsed1, ParsedSql parsed2) throws Exception {
		super(parsed1, parsed2);
		ty1 = new TypeInfo(parsed1);
		ty2 = new TypeInfo(parsed2);
	}

	public String alters() {
		String ret = "";
		String alterPrefix = "alter type " + ty1.name + "\n";
		int i = 0;
		List<ParseNode> fields = newClauses(ty1.fields, ty2.fields);
		String content = "";
		for (ParseNode n : fields) {
			// An attribute that an alter in the old source already adds is not added again; the
			// rest go, comma-separated, into one ADD ATTRIBUTE clause.
			if (ty1.findInAlters(ty2.target.content(n)) != null) continue;
			if (i++ != 0) content += ",";
			content += ty2.target.content(n);
		}
		if (0 < content.length()) {
			ret += alterPrefix + "add ATTRIBUTE (" + content + ") cascade;\n";
		}
		
		content = "";

		List<ParseNode> methods = newClauses(ty1.methods, ty2.methods);
		for (ParseNode n : methods) {
			String ty2content = ty2.target.content(n);
			if (ty1.findInAlters(ty2content, ty1.addedMethodsInAlters) != null) 
				continue;
			if (content.length() != 0) content += ",";
			content += "add " + ty2content + " cascade";
			ParseNode dNode = null;
			// An old method with the same name is dropped, and its DROP lands before the combined
			// ADD because drops go straight into ret while the adds wait in content.
			for (ParseNode n1 : ty1.methods) {
				if (ty1.methodName(n1).equals(ty2.methodName(n))) {
					dNode = n1;
					break;
				}
			}
			if (dNode != null) {
				String drop = ty1.target.content(dNode);
				ParseNode callSpecs = null;
				for (ParseNode n1 : dNode.descendants()) {
					if (n1.contains("call_specification")) callSpecs = n1;
				}
				// With a call specification, the drop text runs from the method's first token to
				// the start of the token just before the last call_specification descendant, which
				// leaves the call specification out.
				if (callSpecs != null) {
					drop = ty1.target.getInput().substring(ty1.target.getSrc().get(dNode.from).begin,ty1.target.getSrc().get(callSpecs.from - 1).begin);
				}
				ret += alterPrefix + "drop " + drop + " cascade;\n";
			}
		}
		if (0 < content.length()) {
			ret += alterPrefix + content + ";\n";
		}
		
		List<ParseNode> clauses = newClauses(ty1.extraAlters, ty2.extraAlters);
		nextClause:
		for (ParseNode n : clauses) {
			// skip alters whose added field already exists in the old type
			for (ParseNode field : ty2.fieldsInAlters.keySet()) {
				ParseNode alter = ty2.fieldsInAlters.get(field);
				if (alter.equals(n)) {
					if (ty1.findInFields(ty2.target.content(field)) != null) {
						continue nextClause;
					}
				}
			}
			// A kept statement is copied from the new source and gets the owner prefix.
			String s = ty2.target.content(n);
			s = prefixObjectName(s, n);
			ret += s + ";\n";
		}
		
		return ret;
	}
	
	/**
	 * Only nodes containing alt_ty_stmts are changed, and only when the old type name has an
	 * owner. The search for the bare name starts at the length of "alter type", and an owner
	 * already present is not added again. For HR.T, alter type t add attribute x number becomes
	 * alter type HR.t add attribute x number.
	 */
	protected String prefixObjectName(String ddl, ParseNode node) {
		if (!node.contains("alt_ty_stmts"))
			return ddl;
		int pos = ty1.name.indexOf(".");
		if (pos < 0) return ddl;
		String owner = ty1.name.substring(0,pos);
		String name = ty1.name.substring(pos+1);
		String lower = ddl.toLowerCase();
		int insertPos = lower.indexOf(name.toLowerCase(), "alter type".length());
		if (insertPos < 0) return ddl;
		if (lower.substring(0, insertPos).endsWith(owner.toLowerCase() + ".")) return ddl; // owner already given
		ddl = ddl.substring(0,insertPos) + owner + "." + ddl.substring(insertPos);
		return ddl;
	}

}
