/*
 * Shows a summary tab for one grid repository. updateContent looks up the repository named by the
 * selected navigator node in the current grid. It then builds two parallel lists, the attribute
 * labels and their values, and passes them to a SummaryPanel through the context properties
 * "SummaryAttr" and "SummaryVals". The constructor runs init, which creates the panel, so that
 * happens first. setContext and setCurrentGrid must have been called before updateContent, because
 * it reads both.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.navigator.AbstractNode;
import oracle.dbtools.raptor.timesten.grid.object.RepositoryObject;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.help.HelpInfo;

public class RepositoryEditor extends TTBaseEditor {
  private SummaryPanel _summaryPanel;
  private RepositoryObject currentRepository;
  
  /**
   * The label order fixes the row order: getValues writes values by index 0 to 3 in this same
   * order, so reordering or adding labels means changing getValues as well.
   */
  static List<String> REPOSITORY_SUMMARY;
  private static Logger logger;

  static {
    REPOSITORY_SUMMARY = new ArrayList<String>();
    REPOSITORY_SUMMARY.add(Messages.getString("TimesTen.common.name"));
    REPOSITORY_SUMMARY.add(Messages.getString("TimesTenGrid.location"));
    REPOSITORY_SUMMARY.add(Messages.getString("TimesTenGrid.RepositoryMethod"));
    REPOSITORY_SUMMARY.add(Messages.getString("TimesTenGrid.RepositoryAddress"));
    logger = Logger.getLogger(RepositoryBackupEditor.class.getName());
  }
  
  public RepositoryEditor() {
    init();
  }

  @Override
  protected void init() {
    super.init();
    // The base init builds the shared panel, and this flag makes sure the summary tab and help
    // topic are added only once.
    if (!initialized) {
      _summaryPanel = new SummaryPanel();
      _tabbedPane.addTab(Messages.getString("TimesTenGrid.summary"), _summaryPanel );
      helpInfo = new HelpInfo(TimesTenHelpID.REPOSITORY_EDITOR.toString());
      initialized = true;
    }
  }
  
  @Override
  public void updateContent() {
    AbstractNode node = (AbstractNode) context.getNode();
    // The node's short label is used as the repository's key within the grid.
    currentRepository = currentGrid.getRepository(node.getShortLabel());
    updateContentHelper();
  }
  
  /**
   * The list is first filled with empty strings up to the label count, so the set calls by index
   * have slots to write into.
   */
  public List<String> getValues() {
    List<String> list = new ArrayList<>();
    int count = REPOSITORY_SUMMARY.size();
    for (int i = 0; i < count; ++i) {
      list.add("");
    }
    list.set(0, currentRepository.getName());
    list.set(1, currentRepository.getLocation());
    list.set(2, currentRepository.getMethod().getValue());
    list.set(3, currentRepository.getAddress());
    return list;
  }
  
  private void updateContentHelper() {
    // A copy is taken so that removing the address label does not shrink the shared static list.
    List<String> attributes = new ArrayList<String>(REPOSITORY_SUMMARY);
    List<String> values = getValues();
    // The address row only applies to SCP repositories
    if (currentRepository.getMethod() != RepositoryObject.Method.SCP) {
      // The last entry is removed from both lists so they stay aligned; for any method other than
      // SCP, three rows remain: name, location and method.
      values.remove(values.size() - 1);
      attributes.remove(attributes.size() - 1);
    }

    context.setProperty("SummaryAttr", attributes);
    context.setProperty("SummaryVals", values);
    _summaryPanel.loadContent(context);
  }
}
