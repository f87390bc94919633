package oracle.dbtools.raptor.metrics.panel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javafx.beans.DefaultProperty;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

/**
 * The AbstractSelectionMonitor class represents a monitor which displays one panel selected from a list according to
 * the status of the data effecting the panel choice.
 */
@DefaultProperty("selections")
public abstract class AbstractSelectionMonitor extends AbstractMonitorObject
{
    /**
     * Order follows the declaration order; panels are stacked in this order, with the unselected
     * label always added last so it sits on top.
     */
    private final ObservableList<Selection> selections;

    private final BooleanProperty stopOnDeselectProperty;
    private final StringProperty unselectedTextProperty;

    /**
     * Keyed by selector string; a duplicate selector replaces the earlier instance in the map,
     * though its panel stays in the container.
     */
    private final Map<String,PanelFactory<Region>.Instance> panelInstanceMap;
    /**
     * Created only in onInit, so start and stop must not be called before the monitor is
     * initialized.
     */
    private Label unselectedLabel;

    /**
     * Default constructor.
     */
    public AbstractSelectionMonitor()
    {
        this.selections = FXCollections.observableArrayList();
        this.stopOnDeselectProperty = new SimpleBooleanProperty( this, "stopOnDeselect", false );
        this.unselectedTextProperty = new SimpleStringProperty( this, "unselectedText", "" );

        this.panelInstanceMap = new HashMap<String,PanelFactory<Region>.Instance>();
    }

    /**
     * Get the selection list.
     *
     * @return Selection list
     */
    public ObservableList<Selection> getSelections()
    {
        return this.selections;
    }

    /**
     * Check whether the instance is stopped when another selection is made.  By default, the instance will not be
     * stopped until it is closed, meaning that a previous selection will continue to run in the background and be
     * available when the selection is reselected.
     *
     * @return Stop on deselect
     */
    public boolean isStopOnDeselect()
    {
        return this.stopOnDeselectProperty.get();
    }

    /**
     * Control whether the instance is stopped when another selection is made.  Setting the value to true says that only
     * one instance will be running at any one time as the instance is stopped when it is deselected.
     *
     * @param stopOnDeselect  Stop on deselect
     */
    public void setStopOnDeselect( final boolean stopOnDeselect )
    {
        this.stopOnDeselectProperty.set( stopOnDeselect );
    }

    /**
     * Get the stop on deselect property.
     *
     * @return Stop on deselect property
     */
    public BooleanProperty stopOnDeselectProperty()
    {
        return this.stopOnDeselectProperty;
    }

    /**
     * Get the text displayed when there is no selection.
     *
     * @return Unselected text
     */
    public String getUnselectedText()
    {
        return this.unselectedTextProperty.get();
    }

    /**
     * Set the text displayed when there is no selection.
     *
     * @param unselectedText Unselected text
     */
    public void setUnselectedText( final String unselectedText )
    {
        this.unselectedTextProperty.set( unselectedText );
    }

    /**
     * Get the unselected text property.
     *
     * @return Unselected text property
     */
    public StringProperty unselectedTextProperty()
    {
        return this.unselectedTextProperty;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<? extends Node> getBindToClass()
    {
        return StackPane.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void scanRelated( final Context context, final Consumer<List<? extends AbstractContextObject>> consumer )
    {
        // One entry per selection, in selection order, so related panel factories are visited even
        // before any panel is created.
        final List<AbstractContextObject> panelFactoryList = new ArrayList<AbstractContextObject>();
        for( final Selection selection : this.selections )
        {
            panelFactoryList.add( selection.getPanelFactory() );
        }

        consumer.accept( panelFactoryList );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onInit( final Context context )
    {
        // Every panel and the unselected label share this StackPane; only visibility decides which
        // one shows.
        StackPane pane = context.getContainer( StackPane.class );

        for( final Selection selection : this.selections )
        {
            final String selector = selection.getSelector();
            // Every selection gets its panel created up front, not on first selection, so
            // switching never waits on panel creation.
            PanelFactory.Instance instance = selection.getPanelFactory().createPanel();

            Region panel = (Region) instance.getPanel();
            // Panels start hidden; start is the only place that makes one visible.
            panel.setVisible(false);
            pane.getChildren().add( panel );

            this.panelInstanceMap.put( selector, instance );
        }

        // create the unselected label and add it to the container
        this.unselectedLabel = new Label( this.getUnselectedText() );
        this.unselectedLabel.getStyleClass().add("unselected-label");
        // Unbounded max size lets the StackPane stretch the label over the whole area, covering
        // any panel beneath it.
        this.unselectedLabel.setMaxWidth( Double.MAX_VALUE );
        this.unselectedLabel.setMaxHeight( Double.MAX_VALUE );
        this.unselectedLabel.setAlignment( Pos.CENTER);
        
        pane.getChildren().add( this.unselectedLabel );
    }

    /**
     * Start the panel if the specified selector is active.
     *
     * @param source  Selector which activated the panel
     */
    protected void start( final String source )
    {
        // Stays false for a null or unknown selector, which leaves the unselected label showing.
        boolean started = false;

        // if the selector matches one of the instances
        if( source != null )
        {
            final PanelFactory<Region>.Instance instance = this.panelInstanceMap.get( source );
            if( instance != null )
            {
                started = true;
                // Other panels are not hidden here; callers are expected to stop the previous
                // selector first.
                instance.getPanel().setVisible(true);

                // if the instance hasn't been started then start it
                if( instance.isRunning() == false )
                {
                    instance.start();
                }
            }
        }

        // show unselected message if no instance was found
        this.unselectedLabel.setVisible( !started );
    }

    /**
     * Stop the current panel if the specified selector is active.
     *
     * @param source  Selector which deactivated the panel
     */
    protected void stop( final String source )
    {
        // if the selector matches one of the instances
        if( source != null )
        {
            final PanelFactory<Region>.Instance instance = this.panelInstanceMap.get( source );
            if( instance != null )
            {
                // The panel is hidden even when it keeps running in the background.
                instance.getPanel().setVisible(false);

                // if the stopped on deselect flag is true and the instance is running then stop it
                if( this.isStopOnDeselect() && instance.isRunning() )
                {
                    instance.stop();
                }
            }
        }

        // show unselected message
        this.unselectedLabel.setVisible( true );
    }

    /**
     * Close all the instances created by this monitor.
     */
    protected void closeAll()
    {
        // Closes every instance, including ones never started; the map is not cleared afterwards.
        for( final PanelFactory<Region>.Instance instance : this.panelInstanceMap.values() )
        {
            instance.close();
        }
    }
}
