package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class AddRuleActionDialog extends AbstractRDFActionDialog {

	/** location for rulebase name */
	private TextBoxActionControl txtRulebaseName;

	/** location for rule name */
	private TextBoxActionControl txtRuleName;

	/** location for antecedents */
	private TextBoxActionControl txtAntecedents;

	/** location for filter */
	private TextBoxActionControl txtFilter;

	/** location for consequents */
	private TextBoxActionControl txtConsequents;

	/** location for aliases */
	private TextBoxActionControl txtAliases;

	/**
	 * Called to create controls for ui. Requires implementation for facet handling
	 * for data dictionary label resource stuff. Have implemented as anonymous
	 * section just to show alternate way to do it.
	 * 
	 * @return populated control array
	 */
	protected List<ActionControl> createControls(Connection connection) {
		// nodeObj is set here and supplies the rulebase name that follows.
		setConnection(connection);
		txtRulebaseName = new TextBoxActionControl("rulebase_name", RdfgraphArb.getString("RULEBASE"),
				nodeObj.getObjectName());
		txtRulebaseName.setEditable(false);

		txtRuleName = new TextBoxActionControl("rule_name", RdfgraphArb.getString("AddRuleActionDialog.RULE_NAME") , "");

		txtAntecedents = new TextBoxActionControl("antecedents", RdfgraphArb.getString("AddRuleActionDialog.ANTECEDENTS"), "");

		txtFilter = new TextBoxActionControl("filter", RdfgraphArb.getString("AddRuleActionDialog.FILTER"), "");

		txtConsequents = new TextBoxActionControl("consequents", RdfgraphArb.getString("AddRuleActionDialog.CONSEQUENTS"), "");

		txtAliases = new TextBoxActionControl("aliases", RdfgraphArb.getString("AddRuleActionDialog.ALIASES"), "");

		return new ArrayList<ActionControl>() {
			{
				add(txtNetworkOwner);
				add(txtNetworkName);
				add(txtRulebaseName);
				add(txtRuleName);
				add(txtAntecedents);
				add(txtFilter);
				add(txtConsequents);
				add(txtAliases);
			}
		};
	}

	/**
	 * Called to fill script templet with facet control values provided by user in
	 * ui.
	 * 
	 * @pararm values, map of control values
	 * @return templet filled in with values
	 */
	protected String getScript(Values values) {
		String namedScript = getQuery(connection, "ADD_RULE");
		String networkOwner = txtNetworkOwner.getValue().get();
		// The MDSYS network uses MDSYS.RDFR_<rulebase>; other networks use
		// owner.network#RDFR_<rulebase>.
		if (networkOwner.equalsIgnoreCase("MDSYS")) {
			namedScript = namedScript.replaceAll("#rulebase_object#",
					Matcher.quoteReplacement("MDSYS.RDFR_" + nodeObj.getObjectName()));
		} else {
			String networkName = txtNetworkName.getValue().get();
			namedScript = namedScript.replaceAll("#rulebase_object#",
					Matcher.quoteReplacement(networkOwner) + "." + Matcher.quoteReplacement(networkName) + "#RDFR_"
							+ Matcher.quoteReplacement(nodeObj.getObjectName()));
		}
		// Rule fields go in as quoted regex replacements, so '$' or '\' in a rule body
		// is kept as written.
		namedScript = namedScript.replaceAll("#rule_name#", Matcher.quoteReplacement(values.get("rule_name")));
		namedScript = namedScript.replaceAll("#antecedents#", Matcher.quoteReplacement(values.get("antecedents")));
		namedScript = namedScript.replaceAll("#filter#", Matcher.quoteReplacement(values.get("filter")));
		namedScript = namedScript.replaceAll("#consequents#", Matcher.quoteReplacement(values.get("consequents")));
		namedScript = namedScript.replaceAll("#aliases#", Matcher.quoteReplacement(values.get("aliases")));
		return namedScript;
	}

	/**
	 * Provide title of modal dialog. get tstring from resource file
	 * 
	 * @return title of modal dialog
	 */
	protected String getTitle() {
		return RdfgraphArb.getString("AddRuleActionDialog.ADD_RULE");
	}
}
