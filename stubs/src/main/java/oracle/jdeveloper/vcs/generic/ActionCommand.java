/* Stand-in for the IDE platform's versioning API: a versioning command of the IDE. Run on the
   context's files (its operands), it builds the command's state, shows its operation dialog (or
   runs silently), runs the operation when the dialog is OKed, then does the work after it. The
   system it belongs to is the registered one whose id begins the command's id. */
package oracle.jdeveloper.vcs.generic;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Command;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;
import oracle.ide.model.Locatable;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.jdeveloper.vcs.spi.VCSCancelException;
import oracle.jdeveloper.vcs.spi.VCSCommandStyle;
import oracle.jdeveloper.vcs.spi.VCSDirectoryInvokableState;
import oracle.jdeveloper.vcs.spi.VCSOptionsCustomizer;
import oracle.jdeveloper.vcs.util.VCSContextUtils;
import oracle.jdeveloper.vcs.spi.VCSExceptionHandler;
import oracle.jdeveloper.vcs.util.VCSModelUtils;

public abstract class ActionCommand extends Command {
  private final String commandId;
  private final String name;
  private VCSCommandStyle style = VCSCommandStyle.SINGLE;
  private VCSExceptionHandler handler;

  protected ActionCommand(String commandId) {
    this(commandId, NORMAL);
  }

  protected ActionCommand(String commandId, int type) {
    this(commandId, type, null);
  }

  protected ActionCommand(String commandId, int type, String name) {
    super(Ide.findOrCreateCmdID(commandId), type);
    this.commandId = commandId;
    this.name = name;
  }

  protected void initializeCommandStyle(VCSCommandStyle style) {
    this.style = style;
  }

  public String getCommandId() {
    return commandId;
  }

  @Override
  public String getName() {
    return name != null ? name : getDialogTitle();
  }

  /** The version control system of the command. */
  protected VCSProfile getProfile() {
    return VCSProfileRegistry.getInstance().getProfileForCommand(commandId);
  }

  @Override
  public int doit() throws Exception {
    VCSProfile profile = getProfile();
    if (profile == null || !locatablesValid(profile)) {
      return CANCEL;
    }
    try {
      return doitImpl(profile);
    } catch (VCSCancelException e) {
      return CANCEL;
    } catch (Exception e) {
      getExceptionHandler().handleException(e);
      return CANCEL;
    }
  }

  protected int doitImpl(VCSProfile profile) throws Exception {
    return doitImplInvoke(profile, getOperands(profile));
  }

  /** Runs the command on the locatables: its state, its dialog and operation, then postInvoke. */
  protected int doitImplInvoke(VCSProfile profile, Locatable[] locatables) throws Exception {
    CommandState state = getCommandState(profile, locatables);
    if (state == null) {
      return CANCEL;
    }
    if (!invokeCommand(profile, state)) {
      return CANCEL;
    }
    postInvoke(profile, state);
    return OK;
  }

  /** Shows the operation's dialog; the operation runs when it is OKed. */
  protected abstract boolean invokeCommand(VCSProfile profile, CommandState commandState) throws Exception;

  /** The state of a run on the locatables, each once; null when there is nothing to work on. */
  protected CommandState getCommandState(VCSProfile profile, Locatable[] locatables) throws Exception {
    if (locatables == null || locatables.length == 0) {
      return null;
    }
    locatables = new java.util.LinkedHashSet<>(java.util.Arrays.asList(locatables)).toArray(new Locatable[0]);
    CommandState state = createCommandState();
    URL[] urls = new URL[locatables.length];
    Map<URL, Long> timestamps = new HashMap<>();
    for (int i = 0; i < locatables.length; i++) {
      urls[i] = locatables[i].getURL();
      timestamps.put(urls[i], new File(urls[i].getPath()).lastModified());
    }
    configureCommandState(state, new VCSDirectoryInvokableState(urls), timestamps, locatables);
    return state;
  }

  protected CommandState createCommandState() {
    return new CommandState();
  }

  protected void configureCommandState(CommandState commandState, VCSDirectoryInvokableState invokableState,
      Map timestamps, Locatable[] locatables) {
    commandState.setLocatables(locatables);
    commandState.setInvokableState(invokableState);
    commandState.setTimestampMap(timestamps);
  }

  /** Whether the context has something the command can work on. */
  protected boolean locatablesValid(VCSProfile profile) {
    return VCSContextUtils.getContextLocatables(getContext(), profile.getURLFilter(VCSProfile.DEFAULT_URL_FILTER)).length > 0;
  }

  /** The context's files under the system. */
  protected Locatable[] getOperands(VCSProfile profile) throws Exception {
    return VCSContextUtils.getContextLocatables(getContext(), profile.getURLFilter(VCSProfile.DEFAULT_URL_FILTER));
  }

  /** The files the operation processed are asked their status again (the views showing them refresh). */
  protected void postInvoke(VCSProfile profile, CommandState commandState) throws Exception {
    if (commandState != null && commandState.getInvokableState() != null) {
      profile.getPolicyStatusCache().clear(commandState.getInvokableState().getProcessedURLs().toArray(new URL[0]));
    }
  }

  protected VCSOptionsCustomizer createOptionsCustomizer(Collection<Locatable> nodes) {
    return null;
  }

  protected void setCommandSpecificCustomizerOptions(VCSProfile profile, VCSOptionsCustomizer customizer) {
  }

  /** The title of the command's dialog: its action's label. */
  protected String getDialogTitle() {
    IdeAction a = IdeAction.find(getId());
    String label = a == null ? commandId : String.valueOf(a.getValue(javax.swing.Action.NAME));
    return label.replace("&", "").replace("...", "");
  }

  protected String getDialogHint() {
    return null;
  }

  protected String getHelpTopicId() {
    return null;
  }

  protected ActionInfo getActionInfo() {
    return new ActionInfo();
  }

  /** Saves the locatables' modified documents; false when one could not be saved. */
  protected boolean saveDirtyNodes(Locatable[] locatables) throws IOException {
    for (Locatable l : locatables) {
      if (l instanceof Node && ((Node) l).isDirty()) {
        ((Node) l).save();
      }
    }
    return true;
  }

  /** Tells the IDE the folders' contents changed (a file added, removed or renamed). */
  protected void fireFileStructureChanged(URL[] urls) {
    VCSModelUtils.refresh(urls);
  }

  protected void fireSomeFilesCreated(URL[] urls) {
    VCSModelUtils.refresh(urls);
  }

  protected VCSExceptionHandler getExceptionHandler() {
    if (handler == null) {
      handler = new VCSExceptionHandler(getDialogTitle());
    }
    return handler;
  }

  /** What the command's action accepts of a selection: its files under the system. */
  public class ActionInfo {
    public Collection getFilteredSelection(Context context) {
      Collection<Element> out = new ArrayList<>();
      VCSProfile profile = getProfile();
      for (Locatable l : VCSContextUtils.getContextLocatables(context, profile.getURLFilter(VCSProfile.DEFAULT_URL_FILTER))) {
        out.add((Element) l);
      }
      return out;
    }
  }
}
