/*
 * Adapts a MemberShuttle panel to the ActionControl interface: the constructor passes every
 * argument through to a new shuttle, getUI returns that panel, getValue wraps the shuttle's
 * comma-joined member string in a new Value on each call, and setEditable ignores its flag.
 */
package oracle.dbtools.scheduler.panels.groups;

import java.awt.Component;
import java.sql.Connection;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;

public class MemberListActionControl extends ActionControl
{
  protected MemberShuttle gui = null;

  public MemberListActionControl(String name, String locale, String from, String to, String mem,
                                 String mem_sql, Connection conn, String type, BooleanCheckBoxActionControl cred)
  {
    super(name, null);
    gui = new MemberShuttle(locale, from, to, mem, mem_sql, conn, type, cred);
  }

  @Override
  public Value getValue()
  {
    Value value = new Value();
    value.set(gui.getMembers());
    return value;
  }

  @Override
  public Component getUI()
  {
    return gui;
  }

  @Override
  public void setEditable(boolean flag)
  {
  }
}
