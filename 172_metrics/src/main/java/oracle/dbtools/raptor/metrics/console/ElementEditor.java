/*
 * Builds a grid form for editing the properties of an `Element` and applies the edits as one
 * batch. The constructor walks the element's properties alongside its default properties, picks a
 * numeric, boolean or string editor for each pair, and lays out one block of rows per editor. All
 * per-editor "modified" flags are OR-ed into a single observable value, so a caller can enable an
 * apply action when any editor has changes. `applyChanges` then lets each editor queue its calls
 * into one `Operations` and runs them together.
 */
package oracle.dbtools.raptor.metrics.console;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableBooleanValue;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.stage.Window;

import oracle.dbtools.raptor.metrics.MetricsResources;

class ElementEditor extends GridPane {
	
	ElementEditor(Element<?> element) {
		initializeUI(element);
	}
	
	/**
	 * Each editor adds only its own pending calls to the shared `Operations`; nothing is sent
	 * until `callAll` runs after the loop, so every queued change goes out as one batch tied to
	 * the given window.
	 */
	void applyChanges(final Window window) {
		Operations operations = new Operations(window);
		
		for (ViewPropertyEditor<?> editor : propertyEditors) {
			editor.addChanges(operations);
		}
		
		operations.callAll();
	}
	
	/**
	 * This stays null when the element has no properties, because it is only assigned inside
	 * `addPropertyUI`.
	 */
	ObservableBooleanValue modifiedProperty() {
		return modifiedProperty;
	}
	
	/**
	 * There are three columns: a fixed label column, a middle column that takes all spare width
	 * for the editor controls, and a fixed column for the buttons on the right.
	 */
	private void initializeUI(Element<?> element) {
		List<? extends ViewProperty<?>> properties = element.getProperties();
		List<? extends ViewProperty<?>> defaultProperties = element.getDefaultProperties();
		
		setPadding(new Insets(20, 30, 20, 30));
		setVgap(15);
		setHgap(15);
		setMinWidth(300);
		
		ColumnConstraints cc = new ColumnConstraints();
		cc.setHgrow(Priority.NEVER);
		ColumnConstraints cc2 = new ColumnConstraints();
		cc2.setHgrow(Priority.ALWAYS);
		ColumnConstraints cc3 = new ColumnConstraints();
		cc3.setHgrow(Priority.NEVER);
		getColumnConstraints().setAll(cc, cc2, cc3);
		
		int rowIndex = 0;
		
		// The default list is read by the same index, so it must be at least as long as the
		// property list and in the same order. Otherwise `get(i)` throws, or a property is paired
		// with the wrong default.
		for (int i = 0; i < properties.size(); i++) {
			ViewPropertyEditor<?> editor = createPropertyEditor(element, properties.get(i), defaultProperties.get(i));	
			
			rowIndex = addPropertyUI(rowIndex, editor);
		}
	}
	
	/**
	 * The unchecked casts are guarded only by the runtime type test below. Any type that is
	 * neither a `Number` nor a `Boolean` falls through to the string editor.
	 */
	@SuppressWarnings("unchecked")
	private ViewPropertyEditor<?> createPropertyEditor(Element<?> element, ViewProperty<?> property, ViewProperty<?> defaultProperty) {
		Class<?> type = property.getMeta().getType();
		
		// The property and its default must report the identical `Class`, or the pair is rejected.
		if (type != defaultProperty.getMeta().getType())
			throw new IllegalArgumentException();
		
		ViewPropertyEditor<?> editor;
		
		if (Number.class.isAssignableFrom(type))
			editor = new NumericElementPropertyEditor(element, (ViewProperty<Number>) property, (ViewProperty<Number>) defaultProperty);
		else if (Boolean.class.isAssignableFrom(type))
			editor = new BooleanElementPropertyEditor(element, (ViewProperty<Boolean>) property, (ViewProperty<Boolean>) defaultProperty);
		else
			editor = new StringElementPropertyEditor(element, (ViewProperty<String>) property, (ViewProperty<String>) defaultProperty);
		
		editor.configurePropertyControls();
		
		return editor;
	}
	
	/**
	 * Lays out one editor's block and returns the next free row. With neither optional checkbox,
	 * rows 0 to 4 hold the title, then the control with its use-default button, then the default
	 * label, then the default control with its reset button, then the ruler, and it returns 5.
	 * Each checkbox present adds one row.
	 */
	private int addPropertyUI(int rowIndex, ViewPropertyEditor<?> editor) {
		// The first editor's flag is used as it is. Each later one is wrapped in a new OR binding,
		// so the value is true while any editor reports a modification.
		if (modifiedProperty == null)
			modifiedProperty = editor.modifiedProperty();
		else
			modifiedProperty = Bindings.or(modifiedProperty, editor.modifiedProperty());
		
		propertyEditors.add(editor);
		
		Label titleLabel = createTitleLabel(editor.getProperty());
		Label labelDefault = createDefaultLabel();
		Node lineBreak = createRuler();
		
		add(titleLabel, 0, rowIndex++, 3, 1);
		add(editor.getControl(), 1, rowIndex);
		add(editor.getUseDefaultButton(), 2, rowIndex++);
		CheckBox useDefaultCheckbox = editor.getSpecial();
		if (useDefaultCheckbox != null) {
			add(useDefaultCheckbox, 1, rowIndex++);
		}
		add(labelDefault, 1, rowIndex++, 2, 1);
		add(editor.getDefaultControl(), 1, rowIndex);
		add(editor.getResetButton(), 2, rowIndex++);
		useDefaultCheckbox = editor.getDefaultSpecial();
		if (useDefaultCheckbox != null) {
			add(useDefaultCheckbox, 1, rowIndex++);
		}
		add(lineBreak, 0, rowIndex++, 3, 1);
		
		return rowIndex;
	}
	
	private Label createTitleLabel(ViewProperty<?> property) {
		Label label = new Label(property.getMeta().getLabel());
		
		label.setFont(Font.font(null, FontPosture.ITALIC, 14));
		label.setUnderline(true);
		
		return label;
	}
	
	private Label createDefaultLabel() {
		Label label = new Label(MetricsResources.getString("METRICS_CONSOLE_LABEL_DEFAULT"));
		
		label.setFont(Font.font(null, FontPosture.ITALIC, 12));
		
		return label;
	}
	
	/**
	 * An empty label pinned to 2 pixels high and stretched across all three columns acts as a grey
	 * separator between property blocks.
	 */
	private Node createRuler() {
		Label label = new Label("");
		
		label.setMaxWidth(Double.MAX_VALUE);
		label.setMinHeight(2);										
		label.setMaxHeight(2);
		label.setStyle("-fx-background-color:lightgrey;");
		
		return label;
	}
	
	private ObservableBooleanValue modifiedProperty;
	
	private final List<ViewPropertyEditor<?>> propertyEditors = new ArrayList<>();
}
