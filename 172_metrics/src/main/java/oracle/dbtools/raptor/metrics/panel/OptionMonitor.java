/*
 * Switches a StackPane between a factory-built panel and a placeholder according to a boolean
 * selector. onInit builds the panel hidden and adds the placeholder, then shows whichever one
 * matches the selector. A listener on the selector then flips visibility and starts the panel, or
 * stops it when stopOnDeselect is set. The stopped flag, shared by onStart, onStop, onClose and
 * that listener, keeps reselection from starting the panel while the monitor is stopped. onClose
 * detaches the listener and closes the panel.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableBooleanValue;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;

import oracle.dbtools.raptor.metrics.dataobject.BooleanDataObject;
import oracle.dbtools.raptor.metrics.dataobject.DataObject;

public class OptionMonitor extends AbstractMonitorObject
{
	private final ObjectProperty<BooleanDataObject> selectorProperty = new SimpleObjectProperty<>(this, "selector");
	
	private final ObjectProperty<PanelFactory> panelFactoryProperty = new SimpleObjectProperty<>(this, "panelFactory");
	
	private final BooleanProperty stopOnDeselectProperty = new SimpleBooleanProperty(this, "stopOnDeselect", false);
	
	private final ObjectProperty<Node> unselectedGraphicProperty = new SimpleObjectProperty<>(this, "unselectedGraphic");
	
	private final StringProperty unselectedTextProperty = new SimpleStringProperty(this, "unselectedText", "");
	
	/**
	 * Created in onInit; every later lifecycle method and the listener use it, so they need onInit
	 * to have run.
	 */
	private PanelFactory<Region>.Instance panelInstance;
	
	private Node unselectedPane;
	
	private ObservableBooleanValue selectorObservable;
	
	private ChangeListener<Boolean> selectorListener;
	
	/**
	 * True from onStop or onClose until the next onStart; the selector listener checks it before
	 * starting the panel.
	 */
	private boolean stopped;
	
	public BooleanDataObject getSelector()
	{
		return selectorProperty.get();
	}
	
	public void setSelector(BooleanDataObject selectorProperty)
	{
		this.selectorProperty.set(selectorProperty);
	}
	
	public ObjectProperty<BooleanDataObject> selectorProperty()
	{
		return selectorProperty;
	}
	
	public PanelFactory getPanelFactory()
	{
		return panelFactoryProperty.get();
	}
	
	public void setPanelFactory(PanelFactory panelFactoryProperty)
	{
		this.panelFactoryProperty.set(panelFactoryProperty);
	}
	
	public ObjectProperty<PanelFactory> panelFactoryProperty()
	{
		return panelFactoryProperty;
	}
	
	public boolean isStopOnDeselect()
	{
		return stopOnDeselectProperty.get();
	}
	
	public void setStopOnDeselect(boolean stopOnDeselectProperty)
	{
		this.stopOnDeselectProperty.set(stopOnDeselectProperty);
	}
	
	public BooleanProperty stopOnDeselectProperty()
	{
		return stopOnDeselectProperty;
	}
	
	public Node getUnselectedGraphic()
	{
		return unselectedGraphicProperty.get();
	}
	
	public void setUnselectedGraphic(Node unselectedGraphicProperty)
	{
		this.unselectedGraphicProperty.set(unselectedGraphicProperty);
	}
	
	public ObjectProperty<Node> unselectedGraphicProperty()
	{
		return unselectedGraphicProperty;
	}
	
	public String getUnselectedText()
	{
		return unselectedTextProperty.get();
	}
	
	public void setUnselectedText(String unselectedTextProperty)
	{
		this.unselectedTextProperty.set(unselectedTextProperty);
	}
	
	public StringProperty unselectedTextProperty()
	{
		return unselectedTextProperty;
	}
	
	@Override
	protected List<DataObject> getDataObjects(Context context)
	{
		return Collections.singletonList(getSelector());
	}
	
	@Override
	protected Class<? extends Node> getBindToClass()
	{
		return StackPane.class;
	}
	
	/**
	 * Hands the panel factory to the consumer as the related object of this monitor.
	 */
	@Override
	protected void scanRelated(Context context, Consumer<List<? extends AbstractContextObject>> relatedObjectsConsumer)
	{
		relatedObjectsConsumer.accept(Collections.singletonList(getPanelFactory()));
	}
	
	@Override
	protected void onInit(Context context)
	{
		// The panel is added hidden and the placeholder is added after it, so the placeholder is
		// the later child of the StackPane and is shown by default.
		this.panelInstance = getPanelFactory().createPanel();
		
		Region panel = panelInstance.getPanel();
		panel.setVisible(false);
		
		StackPane pane = context.getContainer(StackPane.class);
		
		pane.getChildren().add(panel);
		
		unselectedPane = createUnselectedPanel();
		pane.getChildren().add(unselectedPane);
		
		BooleanDataObject selectorRef = getSelector();
		ObservableBooleanValue observable = selectorRef.getObservable();
		// Sets the initial state when already selected; otherwise the placeholder stays visible
		// and the panel is not started here.
		if (observable.get())
		{
			((Region)panelInstance.getPanel()).setVisible(true);
			if (!panelInstance.isRunning())
				panelInstance.start();
			
			unselectedPane.setVisible(false);
		}
		
		selectorListener = (ov, oldValue, newValue) ->
			{
				if (!newValue)
				{
					((Region)panelInstance.getPanel()).setVisible(false);
					unselectedPane.setVisible(true);
					
					// With stopOnDeselect false, a deselected panel is only hidden and keeps
					// running.
					if (isStopOnDeselect())
					{
						if (panelInstance.isRunning())
							panelInstance.stop();
					}
				}
				else
				{
					((Region)panelInstance.getPanel()).setVisible(true);
					unselectedPane.setVisible(false);
					
					// Selecting again starts a stopped panel while the monitor is started, whatever
					// the stopOnDeselect setting.
					if (!stopped && !panelInstance.isRunning())
						panelInstance.start();
				}
			};
		observable.addListener(selectorListener);
		// The observable is stored so onClose removes the listener from the same object it was
		// added to, even if the selector property changes later.
		selectorObservable = observable;
	}
	
	@Override
	protected void onStart(Context context)
	{
		BooleanDataObject selectorRef = getSelector();
		ObservableBooleanValue observable = selectorRef.getObservable();
		stopped = false;
		// Clears the stopped flag first so later selections may start the panel; the panel itself
		// starts here only when the selector is currently true.
		if (observable.get() && !panelInstance.isRunning())
			panelInstance.start();
	}
	
	@Override
	protected void onStop(Context context)
	{
		stopped = true;
		// Stops the panel whatever the selector's state is; the flag blocks restarts by the
		// listener until onStart.
		panelInstance.stop();
	}
	
	@Override
	protected void onClose(Context context)
	{
		stopped = true;
		if (selectorObservable != null)
			selectorObservable.removeListener(selectorListener);
		((Region)panelInstance.getPanel()).setVisible(false);
		panelInstance.close();
		// The placeholder stays in place after close; the selector listener added at init is
		// removed here.
		unselectedPane.setVisible(true);
	}
	
	/**
	 * Builds a 3-column by 2-row grid in which each column is a third of the width and each row is
	 * half the height. The graphic sits in the middle column of the top row, aligned to the
	 * bottom, and the label sits in the middle column of the bottom row, aligned to the top. The
	 * two therefore meet near the center, separated by the 5-pixel vertical gap. A null graphic is
	 * left out. The text defaults to an empty string, so a label is added unless the text was set
	 * to null.
	 */
	private Node createUnselectedPanel()
	{
		GridPane pane = new GridPane();
		pane.setVgap(5.0);

		for (int i = 0; i < 3; i++)
		{
			ColumnConstraints c = new ColumnConstraints();
			c.setPercentWidth(100.0/3.0);
			pane.getColumnConstraints().add(c);
		}
		
		for (int i = 0; i < 2; i++)
		{
			RowConstraints c = new RowConstraints();
			c.setPercentHeight(50.0);
			pane.getRowConstraints().add(c);
		}
		
		Node unselectedGraphic = getUnselectedGraphic();
		if (unselectedGraphic != null)
		{
			GridPane.setValignment(unselectedGraphic, VPos.BOTTOM);
			GridPane.setHalignment(unselectedGraphic, HPos.CENTER);
			pane.add(unselectedGraphic, 1, 0);
		}
		
		String unselectedText = getUnselectedText();
		if (unselectedText != null)
		{
			Label label = new Label(unselectedText);
			label.getStyleClass().add("unselected-label");
			
			label.setMaxWidth(Double.MAX_VALUE);
			label.setAlignment(Pos.TOP_CENTER);
			GridPane.setValignment(label, VPos.TOP);
			GridPane.setHalignment(label, HPos.CENTER);
			pane.add(label, 1, 1);
		}
		
		return pane;
	}
}
