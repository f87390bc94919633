/*
 * Display page that builds its UI from a page template factory named in the display's extension
 * values, and routes commands to MetricsPanelCommand objects made from the display model's
 * actions. getUI does the building on its first call. refresh, close, getScene and the size
 * getters then delegate to the resulting MetricsPanelAdapter, so they depend on getUI having run.
 * An optional toolbar factory adds a MetricsToolbar. An optional accelerators resource adds key
 * bindings once, on the first call to setupAccelerators while it is set.
 */
package oracle.dbtools.raptor.metrics.viewer;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.Scene;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.display.DisplayAdapter;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.IDisplay;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.metrics.panel.PageTemplateFactory;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;

/**
 * implementation class for FMDE data display page
 */
public class MetricsDisplay extends DisplayAdapter implements IDisplay
{
    private volatile MetricsPanelAdapter metricsPanel;

    private volatile MetricsToolbarAdapter toolbarAdapter;
    private String toolbarAcceleratorsResource;
    /**
     * Keyed by command name; filled in getUI and read by isDisabled and invoke.
     */
    private final Map<String,MetricsPanelCommand> commandMap = new HashMap<>();

    @Override
    public boolean isDisabled(String command)
    {
        final MetricsPanelCommand panelCommand = commandMap.get(command);
        if(panelCommand != null)
            return panelCommand.isDisabled();

        // A command with no entry in the map counts as disabled.
        return true;
    }

    @Override
    public void invoke(String command)
    {
        final MetricsPanelCommand panelCommand = commandMap.get(command);
        if(panelCommand != null)
            panelCommand.invoke();
    }

    @Override
    public javax.swing.JComponent getUI()
    {
        // Builds only once; later calls return the same panel.
        if(metricsPanel == null)
        {
            final MetricsPanelAdapter tmpMetricsPanel;
            PageTemplateFactory templateFactory = null;
            try
            {
                final String factoryClassName = getExtValues().get("FactoryClass");
                // The class is loaded through the display model's class loader and created with
                // its no-argument constructor. A missing or unloadable class becomes an unchecked
                // TypeNotPresentException carrying the class name.
                templateFactory = (PageTemplateFactory)getDisplayModel().getCl().loadClass(factoryClassName).newInstance();
            }
            catch(ClassNotFoundException | InstantiationException | IllegalAccessException e)
            {
                throw new TypeNotPresentException(getExtValues().get("FactoryClass"),e);
            }

            final List<ObjectAction> actions = getDisplayModel().getActions();
            for(final ObjectAction action: actions)
            {
                final MetricsPanelCommand entry = new MetricsPanelCommand(action)
                {
                    @Override
                    protected void onUpdateDisabled()
                    {
                        // Makes the view refresh which actions it shows whenever a command's
                        // disabled state changes.
                        MetricsDisplay.this.getView().updateVisibleActions();
                    }
                };
                // Actions that share a command name keep only the last one.
                commandMap.put(entry.getCommandName(), entry);

            }

            tmpMetricsPanel = new MetricsPanelAdapter(templateFactory, getConnName(), commandMap.values());
            metricsPanel = tmpMetricsPanel;

            PageTemplateFactory toolbarTemplateFactory = null;
            try
            {
                final String toolbarFactoryClassName = getExtValues().get("ToolbarFactoryClass");
                // The toolbar factory is optional: a missing or empty class name means no toolbar
                // adapter is created.
                if((toolbarFactoryClassName != null) && !toolbarFactoryClassName.isEmpty())
                    toolbarTemplateFactory = (PageTemplateFactory)getDisplayModel().getCl().loadClass(toolbarFactoryClassName).newInstance();
            }
            catch(ClassNotFoundException | InstantiationException | IllegalAccessException e)
            {
                throw new TypeNotPresentException(getExtValues().get("ToolbarFactoryClass"),e);
            }
            if(toolbarTemplateFactory != null)
            {
                toolbarAdapter = new MetricsToolbarAdapter(toolbarTemplateFactory,
                                                           getConnName(),
                                                           getExtValues().get("ToolbarLayout"),
                                                           getModelActions());
                // Registers the adapter on MetricsToolbar through a static setter, then records
                // MetricsToolbar's class name under the ToolbarExtra key of the extension values.
                MetricsToolbar.setAdapter(toolbarAdapter);
                getExtValues().put("ToolbarExtra" ,MetricsToolbar.class.getName());
            }
            toolbarAcceleratorsResource = getExtValues().get("ToolbarAcceleratorsResource");
            // An empty resource name is treated as none, so setupAccelerators skips it.
            if((toolbarAcceleratorsResource != null) && toolbarAcceleratorsResource.isEmpty())
                toolbarAcceleratorsResource = null;
        }

        return metricsPanel;
    }

    @Override
    public void close()
    {
        // Requires getUI to have run, since metricsPanel is assigned only there.
        metricsPanel.close();
        if(toolbarAdapter != null)
            toolbarAdapter.closeToolbarUI();
        super.close();
    }

    @Override
    public void refresh(boolean b)
    {
        final Map<String,Object> refreshMap = new HashMap<>();

        // Extension values are copied first and bind values second, so a bind value replaces an
        // extension value under the same key; null values from either map are skipped.
        for(final String key: (Set<String>)(Set)getExtValues().keySet())
        {
            final Object value = getExtValues().get(key);
            if(value != null)
                refreshMap.put(key,value);
        }

        for(final String key: (Set<String>)(Set)getBindMap().keySet())
        {
            final Object value = getBindMap().get(key);
            if(value != null)
                refreshMap.put(key,value);
        }

        metricsPanel.open(refreshMap);
    }

    @Override
    public void clear()
    {
    }

    @Override
    public void addActions(List<ObjectAction> objectActions)
    {
    }

    @Override
    public boolean isUseEditorScrollPane()
    {
        return false;
    }

    @Override
    public boolean isUseScrollableUI()
    {
        return false;
    }

    @Override
    public void setView(View view)
    {
        super.setView(view);
        if(view != null)
        {
            final Object node = view.getContext().getNode();
            if(node instanceof ViewerNode)
            {
                final ViewerNode viewerNode = (ViewerNode)node;
                // Pins the viewer node that hosts this display when the view is attached.
                viewerNode.setPinned(true);
            }
        }
    }

    public Scene getScene()
    {
        return metricsPanel.getScene();
    }

    public double getDisplayWidth()
    {
        return metricsPanel.getWidth();
    }

    public double getDisplayHeight()
    {
        return metricsPanel.getHeight();
    }

    public void setupAccelerators()
    {
        // Runs at most once: the resource is cleared after the attempt whether or not it succeeds,
        // and a failure is only logged.
        if(toolbarAcceleratorsResource != null)
        {
            try
            {
                final JComponent component = getUI();
                final Toolbar toolbar = getToolbar();

                // keep the existing ctrl+shift+P binding when adding the toolbar key bindings
                final InputMap imap0 = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                final KeyStroke commandKey = KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK, false);
                final Object oldAction = imap0.get(commandKey);

                final InputMap imap = new InputMap();
                imap.put(commandKey, oldAction);
                // Installs the resource's key bindings on the component on top of imap, then the
                // matching accelerators on the toolbar.
                UIUtils.addIdeKeyBindings(component, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, toolbarAcceleratorsResource, imap);
                UIUtils.setupAccelerators(toolbar, toolbarAcceleratorsResource);
            }
            catch(Exception e)
            {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "exception setting up accelerators", e);
            }
            toolbarAcceleratorsResource = null;
        }
    }

    private List<ObjectAction> getModelActions()
    {
        List<ObjectAction> ret = null;
        final DisplayModel model = getDisplayModel();
        if(model != null)
            ret = model.getActions();

        // Falls back to an empty list when the model or its action list is null, so the toolbar
        // adapter always receives a list.
        return ret != null ? ret : Collections.emptyList();
    }
}
