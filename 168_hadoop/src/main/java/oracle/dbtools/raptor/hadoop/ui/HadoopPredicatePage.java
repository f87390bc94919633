/*
 * A wizard page that lets the user enter a WHERE predicate for the extract. On each entry it takes
 * the shared HadoopProperties from the traversal context. On the first entry only, it builds an
 * instruction text pane and a PredicatePanel for the extract object stored under
 * HadoopKeys.EXTRACT_OBJECT. On exit the predicate text is written back under HadoopKeys.WHERE,
 * and the page always reports "F" as its exit transition.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;

import javax.swing.JTextPane;

import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.extract.ui.panels.PredicatePanel;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.ide.help.HelpSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class HadoopPredicatePage extends DefaultTraversablePanel{
	private static final long serialVersionUID = 1L;
	private HadoopProperties _hProps;
	private JTextPane _instructions;
	private PredicatePanel _predicatePanel;
	private boolean _init = false;

	@Override
	public void onEntry(TraversableContext tc) {
		// Refreshed on every entry, so onExit writes into the context's current properties object.
		_hProps = (HadoopProperties)tc.get("HADOOP_PROPERTIES");
		// The components are built once. The predicate panel keeps the extract object from the
		// first entry even if a later entry holds a different one.
		if(!_init){
			build();
			_init = true;
		}
	}
	
	private void build(){
		setLayout(new BorderLayout());
		_instructions = new JTextPane();
		_instructions.setEditable(false);
		_instructions.setOpaque(false);
		_instructions.setRequestFocusEnabled(false);
		_instructions.setFocusable(false);
		_instructions.setText(HadoopWizArb.getString("WHERE_INSTRUCTIONS"));
		add(_instructions, BorderLayout.NORTH);
		_predicatePanel = new PredicatePanel((ExtractObject)_hProps.get(HadoopKeys.EXTRACT_OBJECT), "", false);
		HelpSystem.getHelpSystem().registerTopic(_predicatePanel, "f1_idedexporttabledata_html");
		_predicatePanel.setVerticalDisplay(false);
		add(_predicatePanel, BorderLayout.CENTER);
	}
	
	/**
	 * Relies on onEntry having run, because _predicatePanel and _hProps are null before it.
	 */
	public void onExit(TraversableContext tc) throws TraversalException {
		_hProps.put(HadoopKeys.WHERE, _predicatePanel.getPredicate());
	}
	
    public Object getExitTransition() {
        return getTransition();
    }
     
    private Object getTransition() {
        return "F";
    }
    
}
