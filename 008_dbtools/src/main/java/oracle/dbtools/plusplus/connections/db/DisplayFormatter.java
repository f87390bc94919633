/*
 * Prints saved or cloud connections to the message logger, either as a flat list of names or as a
 * tree. Two subclasses, each created by its own static factory method, implement listConnections.
 * One walks the local folder hierarchy together with connection storage. The other groups cloud
 * search results by compartment. For the tree form, both build DisplayContainer nodes and pass the
 * root to printTree, which wraps it in DisplayContainerNode and ConnectionNode adapters for
 * TreePrinter. The path and the flat flag, fixed at construction, select the folder to show and
 * the output form.
 */
package oracle.dbtools.plusplus.connections.db;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.dbtools.common.text.TreePrinter;
import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.ConnectionsResources;
import oracle.dbtools.core.connections.folder.Folder;
import oracle.dbtools.core.connections.folder.utils.FolderUtils;
import oracle.dbtools.core.connections.storage.ConnectionReference;
import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.core.oci.OCICompartment;
import oracle.dbtools.core.oci.OCIIdentityClient;
import oracle.dbtools.core.oci.OCIProfile;
import oracle.dbtools.core.oci.OCIProfiles;
import oracle.dbtools.core.oci.connections.OCIStoredConnectionSupport;
import oracle.dbtools.core.oci.search.SearchResult;
import oracle.dbtools.core.util.DbtoolsException;
import oracle.dbtools.core.util.MessageLogger;
import oracle.dbtools.net.commands.CommandMessages;
import oracle.dbtools.plusplus.util.CommandContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.NoSuchConnectionFolderException;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.save.ConnectionsFolderManager;

abstract class DisplayFormatter {
  protected final MessageLogger logger;
  /**
   * Folder path that the stored-connection display resolves against the root folder; the cloud
   * display does not read it.
   */
  protected final String path;
  /**
   * When true, names are logged one per line instead of being rendered as a tree.
   */
  protected final boolean isFlat;

  protected DisplayFormatter(CommandContext ctx, String path, boolean isFlat) {
    this.logger = ctx.getMessageLogger();
    this.path = path;
    this.isFlat = isFlat;
  }

  /**
   * Render the connection tree using {@link TreePrinter}.
   */
  protected final void printTree(DisplayContainer container) {
    // A null root, for example when no tenancy container was built, prints nothing.
    if (container == null) {
      return;
    }
    TreePrinter.TreeNode root = new DisplayContainerNode(container);
    // Null lines from the renderer are logged as empty strings, so no line is skipped.
    TreePrinter.renderLines(root, TreePrinter.options())
        .forEach(l -> logger.logUserMessage(l == null ? "" : l));
  }

  protected abstract void listConnections();

  static DisplayFormatter createStoredConnectionDisplay(
      CommandContext ctx, String path, boolean isFlat) {
    return new StoredConnectionDisplay(ctx, path, isFlat);
  }

  public static DisplayFormatter createOCIDisplay(
      CommandContext ctx, String path, boolean isFlat) {
    return new OCIConnectionDisplay(ctx, path, isFlat);
  }

  private static class StoredConnectionDisplay extends DisplayFormatter {
    StoredConnectionDisplay(CommandContext ctx, String path, boolean isFlat) {
      super(ctx, path, isFlat);
    }

    @Override
    protected void listConnections() {
      // In flat mode the folder path is ignored and every stored connection name is logged in the
      // sorted order that NamedConnections returns; otherwise the folder hierarchy is loaded and
      // the path is resolved in list.
      if (isFlat) {
        NamedConnections.instance().listConnections().forEach(logger::logUserMessage);
      } else {
        ConnectionsFolderManager connectionsFolderManager = new ConnectionsFolderManager();
        list(connectionsFolderManager.getRootFolder());
      }
    }

    /**
     * Throws NoSuchConnectionFolderException, with a formatted message, when the path matches no
     * folder under the root.
     */
    private void list(Folder rootFolder) {
      Folder folder =
          FolderUtils.findFolder(rootFolder, path)
              .orElseThrow(
                  () ->
                      new NoSuchConnectionFolderException(
                          ConnectionsResources.format("NO_SUCH_FOLDER", new Object[] {path})));
      // Ensure the root folder itself is populated with top-level connections.
      if (folder.getName() == null) {
        // top level connections
        Set<String> allConnections = folder.getAllNestedConnections();
        // Stored connections not already placed in any folder below are attached to the unnamed
        // root by their connection name. Membership is checked by identifier string. For example,
        // if storage holds directories a and b and a sits in a subfolder, only b's name is added.
        folder.addConnections(
            ConnectionStorage.instance().listConnectionDirectories().stream()
                .map(id -> ConnectionStorage.instance().loadConnectionReference(id))
                .filter(def -> !allConnections.contains(def.getConnectionIdentifier().toString()))
                .map(def -> def.getConnectionName())
                .map(n -> ConnectionIdentifiers.createIdentifier(n))
                .collect(Collectors.toList()));
      }
      if (isFlat) {
        // print all simple connections
        folder.getAllNestedConnections().stream()
            .map(id -> ConnectionStorage.instance().loadConnectionReference(id))
            .map(ConnectionReference::getConnectionName)
            .forEach(logger::logUserMessage);
      } else {
        // The directory list is fetched once and passed down the recursion so that createDisplay
        // can tell stored identifiers apart from other entries.
        List<String> connectionDirectories = ConnectionStorage.instance().listConnectionDirectories();
        DisplayContainer rootContainer = createDisplay(folder, connectionDirectories);
        printTree(rootContainer);
      }
    }

    /**
     * Builds the container tree depth-first, adding each subfolder as a child container before
     * this folder's connections. An entry whose identifier matches a stored directory is shown by
     * its stored connection name, and any other entry is shown as its raw identifier text. Names
     * are sorted within each folder, while subfolders keep the iteration order of the map.
     */
    private DisplayContainer createDisplay(Folder folder, List<String> connectionDirectories) {
      DisplayContainer container = new DisplayContainer();
      container.setContainerName(folder.getName());
      Map<String, Folder> subFolders = folder.getSubFolders();
      for (java.util.Map.Entry<String, Folder> entry : subFolders.entrySet()) {
        DisplayContainer subContainer = createDisplay(entry.getValue(), connectionDirectories);
        container.addCompartment(subContainer);
      }
      folder.getConnections().stream()
          .map(
              c -> {
                if (connectionDirectories.contains(c.toString())) {
                  return ConnectionStorage.instance()
                      .loadConnectionReference(c.toString())
                      .getConnectionName();
                } else {
                  return c.toString();
                }
              })
          .sorted()
          .forEach(container::addConnection);
      return container;
    }
  }

  /**
   * Mutable node of the display tree: an optional name, child containers and connection labels; a
   * null name renders as ".".
   */
  protected static class DisplayContainer {
    protected String displayName;
    protected List<DisplayContainer> compartments = new ArrayList<>();
    protected List<String> connections = new ArrayList<>();

    public List<DisplayContainer> getContainers() {
      return compartments;
    }

    public List<String> getConnections() {
      return connections;
    }

    public String getContainerName() {
      return displayName;
    }

    public void setContainerName(String containerName) {
      this.displayName = containerName;
    }

    /**
     * Recursively drops child containers that end up with no connections and no children. Each
     * child is pruned before it is tested, so a chain of empty compartments collapses completely:
     * if A holds B, B holds an empty C, and none has connections, then C is removed, B becomes
     * empty and is removed, and A is left with no compartments. The container this is called on is
     * never removed by its own call.
     */
    void pruneContainers() {
      compartments =
          compartments.stream()
              .filter(
                  childCompartment -> {
                    childCompartment.pruneContainers();
                    return !childCompartment.connections.isEmpty()
                        || !childCompartment.compartments.isEmpty();
                  })
              .collect(Collectors.toList());
    }

    public void addCompartment(DisplayContainer compartment) {
      compartments.add(compartment);
    }

    public void addConnection(String connection) {
      connections.add(connection);
    }
  }

  private static class DisplayContainerNode implements TreePrinter.TreeNode {
    private final DisplayContainer container;

    DisplayContainerNode(DisplayContainer container) {
      this.container = container;
    }

    @Override
    public String getLabel() {
      // A null name, such as the root folder's or that of a compartment missing from the
      // compartment map, is shown as ".".
      String folderName = container.getContainerName();
      return folderName == null ? "." : folderName;
    }

    @Override
    public List<TreePrinter.TreeNode> getChildren() {
      // Child containers are added before connections, so a folder's subfolders print above its
      // connection names.
      List<TreePrinter.TreeNode> children = new ArrayList<>();
      container.getContainers().forEach(c -> children.add(new DisplayContainerNode(c)));
      for (String connection : container.getConnections()) {
        children.add(new ConnectionNode(connection));
      }
      return children;
    }
  }

  private static class ConnectionNode implements TreePrinter.TreeNode {
    private final String name;

    ConnectionNode(String name) {
      this.name = name;
    }

    @Override
    public String getLabel() {
      // Connection names are wrapped in an ANSI escape sequence so that leaves look different from
      // folder labels.
      return TreePrinter.applyColor(name, "\u001B[0;33m");
    }

    @Override
    public List<TreePrinter.TreeNode> getChildren() {
      return List.of();
    }
  }

  private static class OCIConnectionDisplay extends DisplayFormatter {
    private final OCIStoredConnectionSupport ociSupport;

    private final OCIIdentityClient ociIdentityClient;

    /**
     * Requires the oci.profile.name property on the script-runner context. A missing property, or
     * a profile name not found in the loaded profiles, throws DbtoolsException, and an IOException
     * from loading profiles is wrapped the same way. The optional oci.region.name property
     * overrides the client's region.
     */
    OCIConnectionDisplay(CommandContext ctx, String path, boolean isFlat) {
      super(ctx, path, isFlat);
      this.ociSupport = ConnectionStoreCommand.createOciSupport(ctx.getScriptRunnerContext());
      ScriptRunnerContext scriptRunnerContext = ctx.getScriptRunnerContext();
      String profileName =
          (String)
              scriptRunnerContext.getProperty("oci.profile.name");
      // Profile name is needed.
      OCIProfile profile = null;
      if (profileName == null) {
        throw new DbtoolsException(CommandMessages.getString("OCI_PROFILE_NOT_SET"));
      }
      try {
        OCIProfiles profiles = OCIProfiles.builder().build();
        profile = profiles.getProfile(profileName);
        if (profile == null) {
          throw new DbtoolsException(
              CommandMessages.format("OCI_PROFILE_NOT_VALID", new Object[] {profileName}));
        }
      } catch (IOException e) {
        throw new DbtoolsException(e);
      }
      OCIIdentityClient.Builder builder = OCIIdentityClient.builder(profile);
      if (scriptRunnerContext.getProperty("oci.region.name") != null) {
        builder.region(
            (String)
                scriptRunnerContext.getProperty("oci.region.name"));
      }
      this.ociIdentityClient = builder.build();
    }

    @Override
    protected void listConnections() {
      // In flat mode each search result's display name is logged in the collection's own order.
      Collection<SearchResult> connections =
          ociSupport.listConnections(OCIStoredConnectionSupport.ORACLE_DATABASES);
      if (isFlat) {
        connections.forEach(
            p ->
              logger.logUserMessage(p.getDisplayName())
            );
      } else {
        // The tenancy id is used as the key of the root container that is printed at the end.
        String tenancy = ociIdentityClient.getAuthenticationProvider().getTenantId();
          Map<String, DisplayContainer> compartmentDisplayMap = new HashMap<>();
          Map<String,OCICompartment> compartmentMap = ociIdentityClient.getCompartmentMap();
        // First pass: one container per compartment id, holding the display names of its results
        // and named from the compartment map when that compartment is known.
        connections.forEach(
            searchResult -> {
              String compartmentId = searchResult.getCompartmentID();
              String displayName = searchResult.getDisplayName();
              DisplayContainer compartmentDisplay = compartmentDisplayMap.get(compartmentId);
              if (compartmentDisplay == null) {
                compartmentDisplay = new DisplayContainer();
                OCICompartment compartment = compartmentMap.get(compartmentId);
                if (compartment != null) {
                    compartmentDisplay.setContainerName(compartment.getDisplayName());
                }
                compartmentDisplayMap.put(compartmentId, compartmentDisplay);
              }
              compartmentDisplay.addConnection(displayName);                
            });
          // Second pass: every known compartment is linked under its parent id, and a placeholder
          // container is created for any parent not yet seen, so the map becomes a forest keyed by
          // id. Compartments without results still join the tree until pruning removes them. A
          // container for results whose compartment is missing from the map is never linked and
          // never printed.
          ociIdentityClient.getCompartmentMap().values().forEach(
                  compartment -> {
                      String resourceId = compartment.getResourceId();
                      String parentID = compartment.getCompartmentID();
                      DisplayContainer display = compartmentDisplayMap.get(resourceId);
                      if (display == null) {
                          display = new DisplayContainer();
                          compartmentDisplayMap.put(resourceId,display);
                      }
                      display.setContainerName(compartment.getDisplayName());
                      DisplayContainer parentDisplay = compartmentDisplayMap.get(parentID);
                      if (parentDisplay == null) {
                          parentDisplay = new DisplayContainer();
                          compartmentDisplayMap.put(parentID, parentDisplay);
                      }
                      parentDisplay.addCompartment(display);
                  });
          // The root exists only if the tenancy is some compartment's parent or holds results
          // itself; otherwise printTree receives null and prints nothing. Pruning hides every
          // branch that has no connection anywhere below it.
          DisplayContainer rootCompartmentDisplay = compartmentDisplayMap.get(tenancy);
          if (rootCompartmentDisplay != null) {
              rootCompartmentDisplay.pruneContainers();
          }
          printTree(rootCompartmentDisplay);
      }
    }
  }
}
