/*
 * Shows one panel at a time inside a linked StackPane, chosen by a selector string from a list of
 * Selection entries, each pairing a selector with a PanelTemplate. Listener.onLoad stores the
 * Context. onOpen registers every selector and adds a placeholder pane shown while nothing is
 * selected. start builds a selector's panel lazily through getInstance, shows it and enables its
 * data stream. stop hides the panel and, when stopOnDeselect is set, disables the stream. onLoad
 * and onOpen must therefore run before start or stop.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.DefaultProperty;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;

import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;
import oracle.dbtools.raptor.metrics.panel.PanelTemplate;
import oracle.dbtools.raptor.metrics.panel.TemplateInstance;

/**
 * Child elements written in FXML under this monitor are added to selections.
 */
@DefaultProperty("selections")
public abstract class AbstractSelectionMonitor implements Monitor {

	/**
	 * A key with a null value means the selector is registered but its panel is not built yet. A
	 * missing key marks an unknown selector, for which getInstance returns null.
	 */
	private final Map<String, TemplateInstance<Parent>> panelInstanceMap = new HashMap<>();

	private final ObservableList<Selection> selections = FXCollections.observableArrayList();

	public ObservableList<Selection> getSelections() {
		return selections;
	}

	/**
	 * Defaults to false, so a hidden panel keeps its data stream running unless this is turned on.
	 */
	private final BooleanProperty stopOnDeselectProperty = new SimpleBooleanProperty(this, "stopOnDeselect", false);

	public boolean isStopOnDeselect() {
		return stopOnDeselectProperty.get();
	}

	public void setStopOnDeselect(boolean stopOnDeselectProperty) {
		this.stopOnDeselectProperty.set(stopOnDeselectProperty);
	}

	public BooleanProperty stopOnDeselectProperty() {
		return stopOnDeselectProperty;
	}

	/**
	 * Created once, at the first onOpen; it stays null until then.
	 */
	private Node unselectedPane;
	private final ObjectProperty<Node> unselectedGraphicProperty = new SimpleObjectProperty<>(this,
			"unselectedGraphic");

	public Node getUnselectedGraphic() {
		return unselectedGraphicProperty.get();
	}

	public void setUnselectedGraphic(Node unselectedGraphic) {
		unselectedGraphicProperty.set(unselectedGraphic);
	}

	public ObjectProperty<Node> unselectedGraphicProperty() {
		return unselectedGraphicProperty;
	}

	private final StringProperty unselectedTextProperty = new SimpleStringProperty(this, "unselectedText", "");

	public String getUnselectedText() {
		return unselectedTextProperty.get();
	}

	public void setUnselectedText(String unselectedText) {
		unselectedTextProperty.set(unselectedText);
	}

	public StringProperty unselectedTextProperty() {
		return unselectedTextProperty;
	}

	/**
	 * Saved by onLoad; getInstance uses it to find the StackPane that new panels are added to.
	 */
	private Context context;

	protected abstract class Listener implements InstanceListener {

		@Override
		public void onLoad(Context context) {
			AbstractSelectionMonitor.this.context = context;
		}

		@Override
		public void onOpen(Context context) {
			StackPane stackPane = context.getLinkedTarget(StackPane.class, AbstractSelectionMonitor.this);
			for (Selection selection : selections) {
				final String selector = selection.getSelector();
				// Registers every selector without creating its panel, so panels are built on
				// demand; a panel made at an earlier open is kept.
				panelInstanceMap.putIfAbsent(selector, null);
			}

			// Must run before start or stop, which both toggle this pane's visibility. A reopen
			// keeps the pane made at the first open.
			if (unselectedPane == null) {
				unselectedPane = createUnselectedPanel();
				stackPane.getChildren().add(unselectedPane);
			}
		}

	}

	@Override
	public Class<?> getBindToClass() {
		return StackPane.class;
	}

	/**
	 * Hides no other panel; only stop hides one. For an unknown or null selector, or a panel that
	 * could not be built, nothing is shown except the placeholder.
	 */
	protected void start(String selector) {
		boolean selected = false;
		if (selector != null) {
			TemplateInstance<Parent> instance = getInstance(selector);
			if (instance != null) {
				selected = true;
				Parent node = instance.getRootObject();
				node.setVisible(true);
				Context context = instance.getContext();
				context.setDataStreamEnabled(true);
			}
		}
		unselectedPane.setVisible(!selected);
	}

	/**
	 * Reads the map directly instead of calling getInstance, so stopping never builds a panel. An
	 * unbuilt selector only brings back the placeholder.
	 */
	protected void stop(String selector) {
		if (selector != null) {
			TemplateInstance<Parent> instance = panelInstanceMap.get(selector);
			if (instance != null) {
				Node node = instance.getRootObject();
				node.setVisible(false);
				if (isStopOnDeselect()) {
					Context context = instance.getContext();
					context.setDataStreamEnabled(false);
				}
			}
		}
		// The placeholder is shown after every stop; a following start hides it again when it
		// finds a panel.
		unselectedPane.setVisible(true);
	}

	/**
	 * Builds three equal columns (100/3 percent each) and two rows of 50 percent. The graphic goes
	 * in the middle column of the top row, aligned to the bottom. The label goes in the middle
	 * column of the bottom row, aligned to the top, so the two meet at the vertical centre. Only a
	 * null text skips the label; the default "" still adds an empty one.
	 */
	private Node createUnselectedPanel() {
		GridPane gridPane = new GridPane();
		gridPane.setVgap(5);
		for (int i = 0; i < 3; i++) {
			ColumnConstraints columnConstraints = new ColumnConstraints();
			columnConstraints.setPercentWidth(100.0d / 3.0d);
			gridPane.getColumnConstraints().add(columnConstraints);
		}
		for (int i = 0; i < 2; i++) {
			RowConstraints rowConstraints = new RowConstraints();
			rowConstraints.setPercentHeight(50.0d);
			gridPane.getRowConstraints().add(rowConstraints);
		}
		Node unselectedGraphic = getUnselectedGraphic();
		if (unselectedGraphic != null) {
			GridPane.setValignment(unselectedGraphic, VPos.BOTTOM);
			GridPane.setHalignment(unselectedGraphic, HPos.CENTER);
			gridPane.add(unselectedGraphic, 1, 0);
		}
		String unselectedText = getUnselectedText();
		if (unselectedText != null) {
			Label label = new Label(unselectedText);
			label.getStyleClass().add("unselected-label");
			label.setMaxWidth(Double.MAX_VALUE);
			label.setAlignment(Pos.TOP_CENTER);
			GridPane.setValignment(label, VPos.TOP);
			GridPane.setHalignment(label, HPos.CENTER);
			gridPane.add(label, 1, 1);
		}
		return gridPane;
	}

	/**
	 * For duplicate selectors, the first matching Selection's template is used. A new panel's root
	 * is added to the StackPane hidden, and start makes it visible. If the template is missing or
	 * newPanel returns null, the map keeps null and the next call tries again.
	 */
	private TemplateInstance<Parent> getInstance(String selector) {
		TemplateInstance<Parent> instance = null;
		if (panelInstanceMap.containsKey(selector)) {
			instance = panelInstanceMap.get(selector);
			if (instance == null) {

				PanelTemplate panelTemplate = null;
				for (Selection selection : selections) {
					if (selection.getSelector().equals(selector)) {
						panelTemplate = selection.getPanelTemplate();
						break;
					}
				}

				if (panelTemplate != null) {
					instance = panelTemplate.newPanel();
					if (instance != null) {
						Node rootObject = instance.getRootObject();
						rootObject.setVisible(false);
						context.getLinkedTarget(StackPane.class, this).getChildren().add(rootObject);
						panelInstanceMap.put(selector, instance);
					}
				}
			}
		}
		return instance;
	}

}
