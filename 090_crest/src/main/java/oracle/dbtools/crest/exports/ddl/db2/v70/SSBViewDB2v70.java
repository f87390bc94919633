package oracle.dbtools.crest.exports.ddl.db2.v70;

import oracle.dbtools.crest.exports.ddl.AbstractSSBDB2;
import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.db2.AbstractStorageDesignDB2;
import oracle.dbtools.crest.model.design.storage.db2.TableViewProxyDB2;
import oracle.dbtools.crest.swingui.ddl.DDLFileMaker;

public class SSBViewDB2v70 extends AbstractSSBDB2 {
	private AbstractStorageDesignDB2 storageDesign;

	@Override
	public boolean canHandle(Object object) {

		if (object instanceof TableView && ((TableView) object).isMarkedGenerate()) {
			return true;
		} else if (object instanceof TableViewProxyDB2 && ((TableViewProxyDB2) object).isMarkedGenerate()) {
			return true;
		}
		return false;
	}

	@Override
	protected void doAppend(StringBuffer script, Object object, boolean appendNewLine) {

		TableView tv = null;
		TableViewProxyDB2 tvProxy = null;
		String definition = null;

		if (object instanceof TableView) { // Main Entry
			tv = (TableView) object;
			if (getStorageDesign(tv) instanceof AbstractStorageDesignDB2) {
				storageDesign = (AbstractStorageDesignDB2) getStorageDesign(tv);
				tvProxy = (TableViewProxyDB2) storageDesign.getProxy(tv);
			}
		} else { // In the case we receive the PROXY object inside we need to
					// get REAL Table object
			tvProxy = (TableViewProxyDB2) object;
			tv = (TableView) tvProxy.getObject();
			storageDesign = (AbstractStorageDesignDB2) getStorageDesign(tv);
		}

		// checking for invalid views
		if (!tv.isValidSQL()) {
			appendStringWithSpace(script, "--  ERROR: Invalid View " + tv.getName());
			DDLFileMaker.incrementErrors();
			appendNewLine(script, appendNewLine, 0);
			appendNewLine(script, appendNewLine, 0);
			return;
		}

		if (tvProxy != null) {

			appendBeforeCreateScript(script, appendNewLine, tv);

			if (tvProxy.isCommentChanged()) {
				appendComment(script, tvProxy);
			} else {
				appendComment(script, tv);
			}

			definition = tvProxy.getDefinition().trim();
			if (definition.endsWith(";")) {
				definition = definition.substring(0, definition.length() - 1).trim();
			}
			boolean addParenthesis = false;
			if (!"".equalsIgnoreCase(definition)) {
				String header = "";
				// strip the CREATE ... VIEW name part from the definition, keeping only the body
				if (Token.getFirstToken(definition).equalsIgnoreCase("CREATE")) {
					int ix = definition.toUpperCase().indexOf("VIEW");	
					if (ix > -1) {
						header = definition.substring(0, ix + 4);
						definition = definition.substring(ix + 4).trim();
						String vname = Token.getFirstName(definition.replaceAll("[\t\n\f\r\u000B]+", " "), '"', '"');
						int ix1 = vname.indexOf('(');
						if (ix1 > -1) {
							vname = vname.substring(0, ix1);
						}
						ix1 = vname.indexOf('.');
						if (ix1 > -1) {
							vname = vname.substring(ix1+1);
						}
						ix1 = definition.indexOf(vname, ix1);
						if (ix1 > -1) {
							definition = definition.substring(ix1+vname.length());						
							if (definition.startsWith("\"")) {
								definition = definition.substring(1);
							}
						}
						definition = definition.trim();
						if (definition.toUpperCase().startsWith("AS")) {
							definition = definition.substring(2).trim();
						} else if (definition.startsWith("(")) {
							addParenthesis = true;
						}
					}
				}
				if (!Token.startsWithString(header, "CREATE")) {
					header = "CREATE VIEW";				
				}
				String newName = null;
				
				if(storageDesign.isOpen()){
					newName = tvProxy.getLongName();
				}
				else{
					newName = tv.getLongName();					
				}
				String createHeader = header + ' '+ storageDesign.getFormatedName(newName);

				if (addParenthesis) {
					definition = createHeader + ' ' + definition;
				} else {
					definition = createHeader + ' '+ "AS" + NEWLINE+  definition;					
				}
				appendStringWithSpace(script, definition);
				appendCheckOption(script, tvProxy, appendNewLine);
				appendNewLine(script, appendNewLine, 0);
				appendLineFinisher(script, appendNewLine);
				DDLFileMaker.incrementCreateView();

				appendAfterCreateScript(script, appendNewLine, tv);

				if (tv.getDesign().getAppView().getSettings().isGenerateCommentsInRDBMS()) {
					appendViewCommentOn(storageDesign, script, tv, tvProxy, appendNewLine);
				}
				appendLabelOn(script, tvProxy, appendNewLine);
			} else {
				appendStringWithSpace(script, "--  ERROR: Invalid View " + tv.getName() + " with empty body");
				DDLFileMaker.incrementErrors();
			}
			appendNewLine(script, appendNewLine, 0);
			appendNewLine(script, appendNewLine, 0);
		} else {
			if (tv.getDesign().getAppView().getSettings().isGenerateCommentsInRDBMS()) {
				appendViewCommentOn(storageDesign, script, tv, tvProxy, appendNewLine);
			}
			DDLFileMaker.incrementCreateView();
		}
	}

	protected String appendOwner(String body, TableViewProxyDB2 tv) {
		String text = body;
		String t2 = Token.getTokenAfter(text, "VIEW");
		if (t2.indexOf('.') == -1) {
			if (tv.getOwner() != null && !tv.getOwner().getName().equalsIgnoreCase("[Implicit]")) {
				text = appendOwner(text, t2, storageDesign.getFormatedName(tv.getOwner().getName()));
			}
		}
		return text;
	}

	protected void appendCheckOption(StringBuffer script, TableViewProxyDB2 tableView, boolean appendNewLine) {
		String checkScope;
		if (!tableView.getDefinition().equalsIgnoreCase("") && tableView.getCheckOption()) {
			checkScope = new StringBuilder().append("WITH ").append(tableView.getCheckOptionScope()).append(' ').append("CHECK OPTION").toString();
			if (script.indexOf(checkScope) == -1) {
				appendNewLine(script, appendNewLine, 1);
				appendStringWithSpace(script, checkScope);
			}
		}
	}

	private void appendLabelOn(StringBuffer script, TableViewProxyDB2 tableView, boolean appendNewLine) {
		if (!tableView.getLabelOn().equalsIgnoreCase("")) {
			appendStringWithSpace(script, "LABEL");
			appendStringWithSpace(script, "ON");
			appendStringWithSpace(script, storageDesign.getFormatedName(tableView.getLongName()));
			appendStringWithSpace(script, "IS");
			appendStringWithSpace(script, "'" + tableView.getLabelOn() + "'");
			appendLineFinisher(script, appendNewLine);
		}

	}

}
