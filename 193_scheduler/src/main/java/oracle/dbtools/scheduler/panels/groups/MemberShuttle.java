/*
 * Builds a panel for picking group members from a query result into a chosen list. The constructor
 * loads the from list through SQLComboxModel and parses the comma-separated current members into
 * the to list. It picks a ReorderableListPicker for window groups or a SelectedMemberListPicker
 * for other types, then calls jbInit to place a title label above the shuttle. The to-list model
 * is the state read back later: getToList turns each entry into a string and getMembers joins them
 * with commas, the same format the constructor parses.
 */
package oracle.dbtools.scheduler.panels.groups;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import oracle.bali.ewt.shuttle.ListPicker;
import oracle.bali.ewt.shuttle.ReorderableListPicker;
import oracle.bali.ewt.shuttle.Shuttle;
import oracle.dbtools.raptor.models.SQLComboxModel;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.Identifier;
import oracle.ide.util.ResourceUtils;

public class MemberShuttle extends JPanel
{

  protected transient JComponent titlePane = null;
  protected transient GridBagLayout gridBagLayout1 = new GridBagLayout();
  protected transient Shuttle memberShuttle = new Shuttle();
  protected transient String title = "Title";
  protected transient String fromLabelText = "From";
  protected transient String toLabelText = "To";
  protected transient String memberStr;
  protected transient String memberListQuery;
  /**
   * Chooses the shuttle mode in jbInit: MODE_MOVE when true, MODE_COPY otherwise.
   */
  protected transient boolean isWindowGroup = false;
  protected transient Connection conn;
  /**
   * Filled only from the comma-separated member string in the constructor and copied once into
   * toListModel; getToList reads the model, not this vector.
   */
  protected transient Vector<Identifier> selectedMembers = new Vector<Identifier>();

  protected transient String groupType;
  protected transient BooleanCheckBoxActionControl credentialRequired;

  protected transient JList fromList = new JList();
  protected transient JList toList = new JList();
  /**
   * Set on both the success and failure paths of the load below, so jbInit always has a model to
   * install.
   */
  protected transient DefaultListModel fromListModel = null;
  protected transient DefaultListModel toListModel = new DefaultListModel();

  protected transient ListPicker fromPicker = null;
  protected transient ListPicker toPicker = null;
  protected transient JLabel fromLabel = new JLabel();
  protected transient JLabel toLabel = new JLabel();

  public MemberShuttle(String title, String fromLabelText,
                       String toLabelText, String members, String memberListQuery, Connection conn,
                       String groupType, BooleanCheckBoxActionControl credentialRequired)
  {
    this.title = title;
    this.fromLabelText = fromLabelText;
    this.toLabelText = toLabelText;

    this.conn = conn;
    this.groupType = groupType;
    this.memberStr = members;
    this.memberListQuery = memberListQuery;

    this.credentialRequired = credentialRequired;

    try
    {
      // The query is run against the connection's registered name; window groups list each row as
      // a plain String, other types wrap it in AddressedIdentifier.
      SQLComboxModel comboModel = new SQLComboxModel(Connections.getInstance().getConnectionName(conn), memberListQuery);
      fromListModel = new DefaultListModel();
      isWindowGroup = groupType.equalsIgnoreCase("WINDOW");
      for (int i=0; i<comboModel.getSize(); i++)
      {
        // isWindowGroup is set from groupType before this loop, so it is correct even when the
        // query returns no rows.
        if (groupType.equalsIgnoreCase("WINDOW"))
        {
          isWindowGroup = true;
          fromListModel.addElement(comboModel.getElementAt(i).toString());
        }
        else
        {
          isWindowGroup = false;
          // Any group other than windows group will need address property in the identifier object
          fromListModel.addElement(new AddressedIdentifier(comboModel.getElementAt(i).toString()));
        }
      }

      // This model is only temporary: jbInit replaces it with fromListModel.
      fromList.setModel(comboModel);
    }
    catch (Exception e)
    {
        // Any failure while loading, including a null groupType, leaves the from list model empty.
        e.printStackTrace();
        fromListModel = new DefaultListModel();
    }

    fromPicker = new ListPicker(fromList);

    // Prepare the toList data
    if (memberStr != null && memberStr.trim().length() > 0)
    {
      // The split is on commas with each part trimmed, so "A, B" gives "A" and "B". An empty
      // string gives no entries. Existing members are always wrapped as
      // AddressedIdentifier, even for window groups.
      String [] members_arr = memberStr.split(",");
      for (int i=0; i<members_arr.length; i++)
      {
        selectedMembers.add(new AddressedIdentifier(members_arr[i].trim()));
      }
    }

    toListModel.removeAllElements();
    for (Identifier member : selectedMembers)
    {
      toListModel.addElement(member);
    }

    // Windows group can be reordered
    if (groupType.equalsIgnoreCase("WINDOW"))
    {
      // Window groups, matched ignoring case, get a reorderable picker; this type check is outside
      // any try, so a null groupType throws here rather than being caught.
      toPicker = new ReorderableListPicker(toList);
    }
    else
    {
      // The boolean passed is true only for EXTERNAL_DEST, ignoring case.
      toPicker = new SelectedMemberListPicker(toList, conn, groupType.equalsIgnoreCase("EXTERNAL_DEST"), credentialRequired);
    }

    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Must run after the constructor has built both pickers and models, since it hands them to the
   * shuttle and installs the models.
   */
  private void jbInit() throws Exception
  {
    this.setLayout(gridBagLayout1);

    titlePane = createInstructions();

    ResourceUtils.resLabel(this.fromLabel, this.fromList, this.fromLabelText);
    ResourceUtils.resLabel(this.toLabel, this.toList, this.toLabelText);

    memberShuttle.setFromPicker(this.fromPicker);
    memberShuttle.setToPicker(this.toPicker);

    memberShuttle.add(fromLabel, "FromHeader");
    memberShuttle.add(toLabel, "ToHeader");
    fromList.setSelectedIndex(0);
    if (isWindowGroup)
    {
     memberShuttle.setMode(Shuttle.MODE_MOVE);
    }
    else
    {
      memberShuttle.setMode(Shuttle.MODE_COPY);
    }

    memberShuttle.setEnabled(true);
    // Installing the constructor's models here replaces the comboModel set during loading, so the
    // from list shows the fromListModel entries.
    fromList.setModel(this.fromListModel);
    fromList.setEnabled(true);
    toList.setModel(this.toListModel);
    toList.setEnabled(true);
    memberShuttle.validate();

    // Row 0 holds the title with zero vertical weight; row 1 holds the shuttle, which takes all
    // extra width and height.
    this.add(titlePane,
             new GridBagConstraints(0, 0, // Position
                                    1, 1, //Column span/row col
                                    1.0, 0.0, //x,y weights
                                    GridBagConstraints.WEST, //Anchor
                                    GridBagConstraints.HORIZONTAL, //Fill
                                    new Insets(4, 0, 4, 4), //insets T,L,B,R
                                    0, 0)); //ipadx,ipady
    this.add(memberShuttle,
             new GridBagConstraints(0, 1, // Position
                                    1, 1, //Column span/row col
                                    1.0, 1.0, //x,y weights
                                    GridBagConstraints.CENTER, //Anchor
                                    GridBagConstraints.BOTH, //Fill
                                    new Insets(4, 0, 4, 4), //insets T,L,B,R
                                    0, 0)); //ipadx,ipady
  }

  /**
   * Gives a transparent, non-focusable label showing the title; being protected, a subclass can
   * supply a different header component.
   */
  protected JComponent createInstructions()
  {
    JLabel jlabel = new JLabel();
    jlabel.setText(title);
    jlabel.setOpaque(false);
    jlabel.setRequestFocusEnabled(false);
    jlabel.setFocusable(false);

    return jlabel;
  }

  /**
   * Identifier entries are written with getId(true), anything else with toString; window groups
   * mix both, since loaded rows are Strings while existing members are AddressedIdentifier.
   */
  public List<String> getToList()
  {
    List<String> toList = new ArrayList<String>();
    for (int i=0; i<toListModel.getSize(); i++)
    {
      if (toListModel.getElementAt(i) instanceof Identifier)
        toList.add(((Identifier)toListModel.getElementAt(i)).getId(true));
      else
        toList.add(toListModel.getElementAt(i).toString());
    }
    return toList;
  }

  /**
   * Joins with bare commas: entries A and B give "A,B", and an empty to list gives "". The
   * constructor splits on commas and trims, so this string can be read back as the member list.
   */
  public String getMembers()
  {
    StringBuffer buff = new StringBuffer();

    List<String> toList = getToList();
    for (int i=0; i<toList.size(); i++)
    {
      if (i>0)
        buff.append(",");
      buff.append(toList.get(i));
    }

    return buff.toString();
  }
}
