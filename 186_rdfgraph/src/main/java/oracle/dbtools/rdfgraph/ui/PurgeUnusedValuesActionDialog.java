/*
 * Builds the dialog that collects options for purging unused values in an RDF network and turns
 * them into a script. createControls stores the connection and creates the four option controls,
 * listing them after the inherited network owner and name controls. getScript then loads the
 * PURGE_UNUSED_VALUES template through that connection, fills in the network details, and puts a
 * space-separated flag string in place of #flags#. createControls must run before getScript,
 * because getScript reads the two checkboxes directly from their controls.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;

public class PurgeUnusedValuesActionDialog extends AbstractRDFActionDialog {

  //MBV_METHOD
  private BooleanCheckBoxActionControl chkMbvMethodShadow;

  //DEGREE_OF_PARALLELISM
  private TextBoxActionControl txtDegreeParellism;

  //PUV_COMPUTE_VIDS_USED
  private BooleanCheckBoxActionControl chkPuvComputeVidsUsed;

  //other parameters
  private TextBoxActionControl txtExtraFlags;


  @Override
  protected List<ActionControl> createControls(Connection conn) {
    setConnection(conn);

    chkMbvMethodShadow = new BooleanCheckBoxActionControl("mbv_method_shadow", "MBV_METHOD=SHADOW", false);
    // The parallel degree defaults to "2", so the flag string starts with "PARALLEL=2" unless the
    // user changes it.
    txtDegreeParellism = new TextBoxActionControl("degree_of_parallelism", RdfgraphArb.getString("DEGREE_OF_PARALLELISM"), "2" );
    chkPuvComputeVidsUsed = new BooleanCheckBoxActionControl("puv_compute_vids_used", "PUV_COMPUTE_VIDS_USED", false);
    txtExtraFlags = new TextBoxActionControl("extra_flags", RdfgraphArb.getString("PurgeUnusedValuesActionDialog.EXTRA_FLAGS"), "");

    return new ArrayList<ActionControl>(){
      {
        add(txtNetworkOwner);
        add(txtNetworkName);

        add(chkMbvMethodShadow);
        add(txtDegreeParellism);
        add(chkPuvComputeVidsUsed);
        add(txtExtraFlags);
      }
    };
  }

  @Override
  protected String getScript(ActionDialog.Values values) {

    String query = getQuery(this.connection, "PURGE_UNUSED_VALUES");
    query = updateScriptNetworkInfo(query, values);

    // Example: degree 4, both boxes ticked and extra flags "A=1" give "PARALLEL=4
    // MBV_METHOD=SHADOW PUV_COMPUTE_VIDS_USED A=1".
    String flags="PARALLEL="+values.get("degree_of_parallelism");

    // The checkbox state comes from the control's own value and is compared with "true" ignoring
    // case; any other value leaves the flag out.
    if(chkMbvMethodShadow.getValue().get().equalsIgnoreCase("true"))
      flags+=" MBV_METHOD=SHADOW";

    if(chkPuvComputeVidsUsed.getValue().get().equalsIgnoreCase("true"))
      flags+=" PUV_COMPUTE_VIDS_USED";

    String extraFlags = values.get("extra_flags");
    // A null or empty extra-flags entry adds nothing, so no trailing space is left on the flag
    // string.
    if(extraFlags!=null && !extraFlags.isEmpty()) {
      flags += " "+extraFlags;
    }

    // replace substitutes flags literally, so a '$' or '\' typed into the extra flags is kept
    // as typed.
    query=query.replace("#flags#",flags);
    return query;
  }

  @Override
  protected String getTitle() {
    return RdfgraphArb.getString("PurgeUnusedValuesActionDialog.PURGE_UNUSED_VALUES");
  }

  @Override
  protected String getHelpId() {
    return "rdfplugin-intro__GUID-B1935462-C8E3-4B56-92DD-2878E340AAB5";
  }
}
