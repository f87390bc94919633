/*
 * Gives REST object editors a common IDE editor base: it marks the editor as not scrollable and
 * offers a pin toggle. The pin action is created lazily as a local action bound to this editor.
 * Its controller flips the pinned flag, syncs the action state and swaps the icon between pin and
 * pinned. open and update do nothing here, so subclasses supply that behaviour.
 */
package oracle.dbtools.rest.editor;

import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.model.Node;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.icons.OracleIcons;

/**
 * Base editor for REST objects; provides a pin action.
 *
 */
public abstract class RestEditor extends Editor
{
  /**
   * Found or created once per class, so every REST editor shares one pin command id.
   */
  public static final int PIN_EDITOR_CMD_ID = Ide.findOrCreateCmdID("rest.PIN");

  private IdeAction _pinAction;
  private boolean _pinned = false;

  public RestEditor()
  {
    super();
    init();
  }

  private void init()
  {
    setEditorAttribute("scrollable", Boolean.FALSE);
  }

  public boolean isPinned()
  {
    return _pinned;
  }

  private void setPinned(boolean pinned)
  {
    this._pinned = pinned;
  }

  /**
   * @return the pin action for this editor, created on first use.
   */
  protected IdeAction getPinAction()
  {
    if (_pinAction == null)
      createPinAction();
    return _pinAction;
  }
  /**
   * Resets the pinned flag to false, so the first toggle always pins.
   */
  private void createPinAction()
  {
    setPinned(false);
    IdeAction act0 = IdeAction.get(PIN_EDITOR_CMD_ID);
    _pinAction = act0.newLocalAction(this);
    final String propValue = "SmallIcon";
    _pinAction.putValue(propValue, OracleIcons.getIcon("pin.png"));
    _pinAction.setState(isPinned());
    _pinAction.addController(new Controller()
      {
        public boolean handleEvent(IdeAction action, Context context)
        {
          int cmdid = action.getCommandId();
          // Only the pin command is handled; any other command returns false and is left to other
          // controllers.
          if (PIN_EDITOR_CMD_ID == cmdid)
          {
            setPinned(!isPinned());
            action.setState(RestEditor.this.isPinned());
            if (!isPinned())
            {
              action.putValue(propValue, OracleIcons.getIcon("pin.png"));
            }
            else
            {
              action.putValue(propValue, RaptorImagesArb.getIcon("PINNED"));
            }
            return true;
          }
          return false;
        }

        // Returning false here leaves the action's enabled state to the IDE's default handling.
        public boolean update(IdeAction action, Context context)
        {
          return false;
        }
      }
      );
  }
  
  @Override
  public void open()
  {
  }
  
  public Node getNode()
  {
    return getContext().getNode();
  }

  @Override
  public void update(Object param1, UpdateMessage param2)
  {
    
  }
}
