/*
 * A column page for the OLH import flow that chooses its next wizard step from the source type in
 * the shared HadoopProperties. onEntry stores the properties before delegating to the parent page.
 * Both the exit transition and the expected-transition update then return "E" for a Hive table
 * source and "F" for any other or missing source type.
 */
package oracle.dbtools.raptor.hadoop.ui;

import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.ide.panels.TraversableContext;

public class OLHIColumnPanel extends HadoopIColumnPanel {
    private static final long serialVersionUID = 1L;
    private HadoopProperties _hProps;

    public void onEntry(TraversableContext context) {
        // Stored before the parent's entry runs, and getTransition reads it, so the transition
        // methods need onEntry to have happened first.
        _hProps = (HadoopProperties) context.get("HADOOP_PROPERTIES");
        super.onEntry(context);
    }

    public Object getExitTransition() {
        return getTransition();
    }

    protected void updateExpectedTransition() {
        TraversableContext context = getContext();
        context.getWizardCallbacks().wizardUpdateExpectedTransition(
                getTransition());
    }

    private Object getTransition() {
        String taskUsed = (String) _hProps.get(HadoopKeys.SOURCE_TYPE);

        if (taskUsed != null) {
            // Compares with the localized HIVE_TABLE text, so the source type must have been
            // stored in the same form.
            if (taskUsed.equals(HadoopWizArb.getString("HIVE_TABLE"))) {
                return "E";
            }
        }
        return "F";
    }
}
