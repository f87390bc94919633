/*
 * Base for wizard pages that share one model and attach the wizard's commit listener. On the first
 * entry, onEntry(TraversableContext) takes the model and the listener stored under "MODEL" and
 * "LISTENER" and builds the page through initializeUI. After that, every entry and exit calls the
 * model-typed onEntry and onExit hooks.
 */
package oracle.dbtools.rdfgraph.wizards;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import oracle.ide.panels.CommitListener;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;

/**
 * A panel the provides basic services for a FSM wizard panel, such as access
 * to the wizard model and a multi-line instructions label.
 */
public abstract class AbstractWizardPanel<M> extends DefaultTraversablePanel {

   private transient M _model;
   private transient TraversableContext _dataContext;
   /**
    * Set after the first entry, so initializeUI runs once per panel instance however often the
    * page is revisited.
    */
   private transient boolean _initialized;

   private static JTextComponent createMultiLineLabel(JPanel panel,
                                                      String instructions) {
      JTextArea textArea = new JTextArea(instructions);
      textArea.setLineWrap(true);
      textArea.setWrapStyleWord(true);
      textArea.setEditable(false);
      textArea.setBorder(null);
      textArea.setBackground(panel.getBackground());
      return textArea;
   }

   protected AbstractWizardPanel() {
      super();
   }

   protected M getModel() {
      return _model;
   }

   protected TraversableContext getTraversableContext() {
      return _dataContext;
   }

   protected JComponent createInstructionsLabel(String instructions) {
      return createMultiLineLabel(this, instructions);
   }

   protected void enableButtons(boolean back, boolean next, boolean finish) {
      _dataContext.getWizardCallbacks().wizardEnableButtons(back, next, finish);
   }

   @Override
   public final void onEntry(TraversableContext dataContext) {
      if (!_initialized) {
         _dataContext = dataContext;
         // Unchecked cast: if the value under "MODEL" is not of the panel's model type, a
         // ClassCastException appears only later, where the model is used.
         _model = (M) _dataContext.get("MODEL");
         // The "ATTACHED" marker lives in the shared context, so only the first panel entered
         // registers the listener and commit events are not delivered twice.
         if (_dataContext.get("ATTACHED") == null) {
            _dataContext.getWizardCallbacks().addCommitListener((CommitListener) _dataContext
               .get("LISTENER"));
            _dataContext.put("ATTACHED", "TRUE");
         }
         initializeUI(_model);
         _initialized = true;
      }
      onEntry(_model);
   }

   @SuppressWarnings("PMD.EmptyMethodInAbstractClassShouldBeAbstract")
   protected void onEntry(M model) {
   }

   @Override
   @SuppressWarnings("PMD.EmptyMethodInAbstractClassShouldBeAbstract")
   public final void onExit(TraversableContext dataContext) {
      onExit(_model);
   }

   @SuppressWarnings("PMD.EmptyMethodInAbstractClassShouldBeAbstract")
   protected void onExit(M model) {
   }

   protected abstract void initializeUI(M model);
}
