/*
 * Builds a Region that hosts a panel made from FXML by a PanelFactory. A Builder gathers the
 * resolver path, the FXML and the optional settings. build() creates the panel through the private
 * constructor and initialize. initialize creates the PathResolver, seeds the factory, creates the
 * panel instance and makes that panel the only child. Sizing and layout are all taken from that
 * child, and start, close and isRunning act on the instance.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.layout.Region;

public class MetricsPanel extends Region
{
  /**
   * Set once in initialize; every size, layout and lifecycle method dereferences it.
   */
  private PanelFactory<Region>.Instance instance;
  private PathResolver pathResolver;

  public static Builder newBuilder(ClassLoader classLoader, String path)
  {
    return new Builder(classLoader, path);
  }
  /**
   * The two-argument form uses the same path as both the resolver path and the FXML.
   */
  public static Builder newBuilder(ClassLoader classLoader, String path, String fxml)
  {
    return new Builder(classLoader, path, fxml);
  }

  public static class Builder
  {
    private final ClassLoader classLoader;
    private final String resolverPath;
    private final String fxml;

    /**
     * These optional settings stay null unless a setter is called, and they are passed to
     * initialize as they stand.
     */
    private String bundleBaseName;
    private String css;
    private String connectionName;
    private Map<String,String> connectionNameMap;
    private Map<String, Object> parameters;
    private List<ContextObjectVisitor> contextObjectVisitors;

    private Builder(ClassLoader classLoader, String resolverPath)
    {
      this(classLoader, resolverPath, resolverPath);
    }
    private Builder(ClassLoader classLoader, String resolverPath, String fxml)
    {
      this.classLoader = classLoader;
      this.resolverPath = resolverPath;
      this.fxml = fxml;
    }
    public Builder bundleBaseName(String bundleBaseName)
    {
      this.bundleBaseName = bundleBaseName;
      return this;
    }
    public Builder css(String css)
    {
      this.css = css;
      return this;
    }
    public Builder connectionName(String connectionName)
    {
      this.connectionName = connectionName;
      return this;
    }
    /**
     * The keyed connection-name map is created on first use, and a repeated key overwrites its
     * earlier value. It is kept apart from the single connectionName and passed alongside it.
     */
    public Builder connectionName(String key, String value)
    {
      if (connectionNameMap == null)
      {
        connectionNameMap = new HashMap<String, String>();
      }
      connectionNameMap.put(key, value);
      
      return this;
    }
    public Builder parameters(Map<String,Object> parameters)
    {
      this.parameters = parameters;
      return this;
    }

    /**
     * Visitors accumulate across calls. Even an empty call creates the list, so it is then passed
     * as empty rather than null.
     */
    public Builder contextObjectVisitors(ContextObjectVisitor ...contextObjectVisitors)
    {
      if (this.contextObjectVisitors == null)
      {
        this.contextObjectVisitors = new ArrayList<ContextObjectVisitor>();
      }
      this.contextObjectVisitors.addAll(Arrays.asList(contextObjectVisitors));
  
      return this;
    }
    public MetricsPanel build()
    {
      MetricsPanel panel = new MetricsPanel();

      // Each call builds a new panel from the builder's current settings.
      panel.initialize(resolverPath, fxml, parameters, classLoader, bundleBaseName, css, connectionName, connectionNameMap, contextObjectVisitors);

      return panel;
    }
  }
    
  public PathResolver getPathResolver()
  {
    return pathResolver;
  }
  public Region getRoot()
  {
    // The root is cast to Region, so the FXML's top element must be one; the size methods below
    // rely on the same cast.
    return (Region) instance.getPanel();
  }
  public boolean isRunning()
  {
    return instance.isRunning();
  }
  public void start()
  {
    instance.start();
  }
  public void close()
  {
    instance.close();
  }

  @Override
  protected double computePrefHeight(double width)
  {
    return ((Region) instance.getPanel()).prefHeight(width);
  }
  @Override
  protected double computePrefWidth(double height)
  {
    return ((Region) instance.getPanel()).prefWidth(height);
  }
  @Override
  protected double computeMinHeight(double width)
  {
    return ((Region) instance.getPanel()).minHeight(width);
  }
  @Override
  protected double computeMinWidth(double height)
  {
    return ((Region) instance.getPanel()).minWidth(height);
  }
  @Override
  protected double computeMaxHeight(double width)
  {
    return ((Region) instance.getPanel()).maxHeight(width);
  }
  @Override
  protected double computeMaxWidth(double height)
  {
    return ((Region) instance.getPanel()).maxWidth(height);
  }

  @Override
  protected void layoutChildren()
  {
    // The hosted panel is laid out over this region's whole area from the top-left corner, with no
    // baseline offset.
    layoutInArea(instance.getPanel(), 0, 0, getWidth(), getHeight(), 0, HPos.LEFT, VPos.TOP);
  }

  private MetricsPanel()
  {
  }

  private void initialize(String path, String fxml, Map<String,Object> parameters, ClassLoader classLoader, String bundleBaseName, String css, String connectionName, Map<String,String> connectionNameMap, List<ContextObjectVisitor> contextObjectVisitors)
  {
    pathResolver = new PathResolver(path);

    PanelFactory<Region> panelFactory = new PanelFactory<Region>();

    // Null parameters are skipped. Otherwise their entries are copied with putAll, so later
    // changes to the caller's map do not reach this factory.
    if (parameters != null)
    {
      panelFactory.getParameters().putAll(parameters);
    }
    
    // The root factory is initialized and the FXML set before createPanel, which needs both.
    panelFactory.initRootFactory(pathResolver, classLoader, bundleBaseName, css, connectionName, connectionNameMap, contextObjectVisitors);
    panelFactory.setFxml(fxml);

    instance = panelFactory.createPanel();

    // setAll leaves the hosted panel as this region's only child.
    getChildren().setAll(instance.getPanel());
  }
}
