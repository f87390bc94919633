package oracle.dbtools.raptor.metrics.control;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javafx.beans.InvalidationListener;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableDoubleProperty;
import javafx.css.StyleConverter;
import javafx.css.Styleable;
import javafx.css.StyleableDoubleProperty;
import javafx.css.StyleableProperty;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.layout.Region;
import javafx.util.StringConverter;

/**
 * A NumberEditor is a control that allows a user to edit a number with a suffix.
 * The number is displayed with a numeric spinner followed by a choice box that
 * allows various suffixes (none, k, M, G, T, ...) to represent 1024 based powers
 * that the value can be scaled to. An optional unit can also be specified that
 * is applied to all the various suffixes. 
 * 
 */
public class NumberEditor extends Region {

    // -------------------------------------------------------------------------
    //
    // Static fields.
    //
    // -------------------------------------------------------------------------

    /**
     * Prefixes for the various powers of 1024 supported by this control.
     */
    private static final String[] prefixes =
        new String[] {
            "",
            "k",
            "M",
            "G",
            "T",
            "P"
        };


    // -------------------------------------------------------------------------
    //
    // Instance fields.
    //
    // -------------------------------------------------------------------------
    
    /**
     * JavaFx property containing the unit displayed for this control.
     */
    private final StringProperty unitProperty =
        new SimpleStringProperty(NumberEditor.this, "unit") {
            // Rebuilds the choice items whenever the unit changes. This also resets the selection
            // to the first, unscaled suffix.
            protected void invalidated() {
                setupChoiceBox();
            }
        };

    /**
     * JavaFx property containing the value associated with this control.
     */
    private final DoubleProperty valueProperty =
        new SimpleDoubleProperty() {
            protected void invalidated() {
                // Without this guard, a value written by updateValueProperty would be normalized
                // back into the controls. Typing 2048 with no suffix would then jump to 2 with
                // "k".
                if (!inUpdateValue)
                    setupControlValues();
            }
        };

    /**
     * Indicates when the value property is being updated in response to the spinner
     * changing its value, or the choice box changing its selected item, so that the
     * child controls are not set up again from the value property.
     */
    private boolean inUpdateValue = false;

    /**
     * Spinner child control.
     */
    private final Spinner<Double> spinner;

    /**
     * Choice box child control.
     */
    private final ChoiceBox<String> choiceBox;

    /**
     * JavaFx property storing the gap to be used between the
     * spinner and the choice box.
     */
    private final StyleableDoubleProperty gapProperty =
        new SimpleStyleableDoubleProperty(cssGap, NumberEditor.this, "gap", 1.0d) {
            protected void invalidated() {
                requestLayout();
            }
        };

    /**
     * CSS metadata for the gap property.
     */
    private static final CssMetaData<NumberEditor, Number> cssGap =
        new CssMetaData<NumberEditor, Number>("-sd-gap", 
                                              StyleConverter.getSizeConverter()) {
            @Override
            public boolean isSettable(NumberEditor timelineBar) {
                return true;
            }
    
            @Override
            public StyleableProperty<Number> getStyleableProperty(NumberEditor timelineBar) {
                return (StyleableProperty<Number>)timelineBar.gapProperty;
            }
    };

    /**
     * The CSS metadata relevant to this class, it's parents,
     * and components. 
     */
    private static final List<CssMetaData<? extends Styleable, ?>> cssMetaDataList;
    static {
        // Copies Region's metadata and appends the gap entry. It is wrapped as unmodifiable
        // because the same static list is returned to every caller.
        final List<CssMetaData<? extends Styleable, ?>> styleables =
            new ArrayList<CssMetaData<? extends Styleable, ?>>(Region.getClassCssMetaData());
        styleables.add(cssGap);
        cssMetaDataList = Collections.unmodifiableList(styleables);
    }


    // -------------------------------------------------------------------------
    //
    // Constructors.
    //
    // -------------------------------------------------------------------------

    /**
     * Construct a NumberEditor.
     */
    public NumberEditor() {

        // Create the child controls.
        spinner = new Spinner<Double>(0.0d, Double.MAX_VALUE, 0.0d);
        choiceBox = new ChoiceBox<String>();

        // Setup the controls. Arrows are stylized on the left of the spinner.
        // The spinner accepts a user value that is an arbitrary positive real
        // number, and is rounded to produced a positive integer. This value,
        // the value in the choice box (one of the suffixes), and whatever unit
        // was set are then combined when some listeners that have been installed
        // go off (see below).
        spinner.getStyleClass().add("arrows-on-left-vertical");
        spinner.setEditable(true);

        // Formats with up to 24 fraction digits and no grouping separators, so the text shown in
        // the editor can be parsed back by Double.parseDouble.
        spinner.getValueFactory().setConverter(new StringConverter<Double>() {

                private final DecimalFormat format =
                    new DecimalFormat(".########################", DecimalFormatSymbols.getInstance(Locale.ROOT));

                @Override
                public String toString(Double number) {
                    return format.format(number);
                }

                @Override
                public Double fromString(String string) {
                    // Unparseable text throws NumberFormatException, which onEditSpinner catches.
                    return Double.parseDouble(string);
                }
        });

        final TextField editor = spinner.getEditor();
        // Commits typed text when the editor loses focus, so a value typed without pressing Enter
        // still takes effect.
        editor.focusedProperty().addListener((InvalidationListener)(observable) -> {
                if (!editor.isFocused()) {
                    onEditSpinner(editor);
                }
        });

        editor.setOnAction((event) -> onEditSpinner(editor));

        // Called before the listeners below are installed, so the initial selection does not write
        // to the value property.
        setupChoiceBox();

        // Install some listeners so that the valueProperty can
        // be set appropriately (multiply value of spinner by
        // appropriate power of 1024 based on the choice
        // box value selection).
        spinner.valueProperty().addListener((ChangeListener<Double>)(observable, oldValue, newValue) -> {
            updateValueProperty();
        });

        choiceBox.valueProperty().addListener(((ChangeListener<String>)(observable, oldValue, newValue) -> {
            updateValueProperty();
        }));

        // Add the style class of this control.
        getStyleClass().add("suffix-number-editor");

        // Add the child controls as children of this control.
        getChildren().addAll(spinner, choiceBox);
    }


    // -------------------------------------------------------------------------
    //
    // Public methods.
    //
    // -------------------------------------------------------------------------

    /**
     * Return the CSS metadata relevant to this class, it's parents,
     * and components.
     *
     * @return The CSS metadata.
     */
    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return cssMetaDataList;
    }

    /**
     * Return the CSS metadata relevant to this class, it's parents,
     * and components.
     *
     * @return The CSS metadata.
     */
    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        return getClassCssMetaData();
    }


    /**
     * Get the unit associated with this control (may
     * be null or empty if no unit is selected).
     * 
     * @return The unit associated with this control.
     */
    public String getUnit() {
        return unitProperty.get();
    }

    /**
     * Set the unit associated with this control. The
     * value of the editor is then follows as a combination
     * of a multiplier (the value of the spinner combined
     * with one of the suffixes making up the entries of 
     * the choice box), and the unit (if non-null and non-empty).
     * 
     * @param unit The unit to use, either null or empty indicating
     *             no unit will be used.
     */
    public void setUnit(String unit) {
        unitProperty.set(unit);
    }

    /**
     * Get the JavaFx property containing the unit that
     * was set for this control.
     * 
     * @return The JavaFx property containing the unit.
     */
    public StringProperty unitProperty() {
        return unitProperty;
    }

    /**
     * Set the gap to use between the child controls
     * of this control.
     * 
     * @param gap The gap.
     */
    public void setGap(double gap) {
        gapProperty.setValue(gap);
    }

    /**
     * Get the gap currently used between the spinner
     * and the choice box.
     * 
     * @return The gap.
     */
    public double getGap() {
        return gapProperty.getValue();
    }

    /**
     * Return the JavaFx property used to contain the
     * gap value.
     * 
     * @return The property.
     */
    public DoubleProperty gapProperty() {
        return gapProperty;
    }

    /**
     * Holds the scaled value: the spinner value times 1024 to the power of the selected suffix
     * index.
     */
    public double getValue() {
        return valueProperty.get();
    }

    public void setValue(double value) {
        valueProperty.set(value);
    }

    public DoubleProperty valueProperty() {
        return valueProperty;
    }

    // -------------------------------------------------------------------------
    //
    // Region methods.
    //
    // -------------------------------------------------------------------------

    protected double computePrefWidth(double height) {
        // The local named gap accumulates the horizontal padding plus the gap between the two
        // children.
        double gap = 0.0;
        Insets padding = getPadding();
        if (padding != null) {
            gap += padding.getLeft() + padding.getRight();
        }
        gap += getGap();

        double spinnerWidth = spinner.prefWidth(-1.0d);
        double choiceBoxWidth = choiceBox.prefWidth(-1.0d);
        return spinnerWidth + choiceBoxWidth + gap;
    }

    protected double computeMinWidth(double height) {
        double gap = 0.0;
        Insets padding = getPadding();
        if (padding != null) {
            gap += padding.getLeft() + padding.getRight();
        }
        gap += getGap();

        double spinnerWidth = spinner.minWidth(-1.0d);
        double choiceBoxWidth = choiceBox.prefWidth(-1.0d);
        return spinnerWidth + choiceBoxWidth + gap;        
    }
    
    protected double computePrefHeight(double width) {
        // Only vertical padding is added here. The children sit side by side, so the gap plays no
        // part in the height.
        double gap = 0.0;
        Insets padding = getPadding();
        if (padding != null) {
            gap += padding.getTop() + padding.getBottom();
        }
        
        double spinnerHeight = spinner.prefHeight(-1.0d);
        double choiceBoxHeight = choiceBox.prefHeight(-1.0d);
        return Math.max(spinnerHeight, choiceBoxHeight) + gap;
    }

    protected double computeMinHeight(double width) {
        double gap = 0.0;
        Insets padding = getPadding();
        if (padding != null) {
            gap += padding.getTop() + padding.getBottom();
        }
        
        double spinnerHeight = spinner.minHeight(-1.0d);
        double choiceBoxHeight = choiceBox.minHeight(-1.0d);
        return Math.max(spinnerHeight, choiceBoxHeight) + gap;
    }

    protected void layoutChildren() {
        
        LayoutHelper helper = new LayoutHelper(this);

        double gap = getGap();
        double availHeight = helper.height();

        double choiceBoxWidth = choiceBox.prefWidth(-1.0d);
        // The spinner gets whatever width remains after the gap and the choice box's preferred
        // width, capped at the spinner's own maximum. The choice box always keeps its preferred
        // width.
        double availWidth = helper.width() - gap - choiceBoxWidth;
        double maxWidth = spinner.maxWidth(-1.0d);
        double spinnerWidth = maxWidth < availWidth ? maxWidth : availWidth;

        layoutInArea(spinner, 
                     helper.x(0.0d), helper.y(0.0d), 
                     spinnerWidth, availHeight,
                     0.0d,
                     HPos.LEFT, VPos.TOP);
        
        // The choice box starts right after the spinner's actual width plus the gap.
        layoutInArea(choiceBox,
                     helper.x(spinnerWidth + gap), helper.y(0.0d),
                     choiceBoxWidth, availHeight,
                     0.0d,
                     HPos.LEFT, VPos.TOP);
    }


    // -------------------------------------------------------------------------
    //
    // Private methods.
    //
    // -------------------------------------------------------------------------

    private void setupChoiceBox() {
        // Builds one item per prefix, with the unit appended when it is set; unit "B" gives "B",
        // "kB", "MB" and so on. Item index i always stands for the power 1024^i.
        List<String> choices = new ArrayList<String>();
        String unit = getUnit();
        for (String prefix : prefixes) {
            if (unit != null) {
                choices.add(prefix + unit);
            } else {
                choices.add(prefix);
            }
        }
        choiceBox.getItems().setAll(choices);
        
        // Default selection is first item.
        choiceBox.getSelectionModel().select(0);
    }

    /**
     * Splits the value into a spinner value below 1024 and a suffix index. For example, 3145728
     * becomes 3 with index 2 ("M"), and 1536 becomes 1.5 with index 1.
     */
    private void setupControlValues() {
        double value = getValue();
        int index = 0;
        while (value >= 1024.0d && index < prefixes.length - 1) {
            value /= 1024.0d;
            ++index;
        }
        spinner.getValueFactory().setValue(value);
        choiceBox.getSelectionModel().select(index);
    }
    
    /**
     * Runs on Enter and on focus loss.
     */
    private void onEditSpinner(TextField editor) {
        String text = editor.getText();
        SpinnerValueFactory<Double> valueFactory = spinner.getValueFactory();
        if (valueFactory != null) {
            try {
                // Negative input is made positive and rounded to the nearest integer, with ties
                // going to even: "-2.6" gives 3 and "2.5" gives 2. If the text fails to parse, the
                // previous value stays in place.
                double newInput = 
                    Math.rint(Math.abs(valueFactory.getConverter().fromString(text)));
                valueFactory.setValue(newInput);
            } catch (RuntimeException e) {
            }
            // In every case the editor text is rewritten from the factory's current value.
            editor.setText(valueFactory.getValue().toString());
        }
    }

    private void updateValueProperty() {
        // The spinner value is scaled by 1024 to the power of the suffix index: 3 with "M" (index
        // 2) gives 3 × 1048576 = 3145728.
        double spinnerValue = spinner.getValue();
        int index = choiceBox.getSelectionModel().getSelectedIndex();
        // Stays set for the duration of setValue, so valueProperty's invalidation does not rewrite
        // the controls. It is cleared in finally, even if setValue throws.
        inUpdateValue = true;
        try {
            setValue(spinnerValue * Math.pow(1024.0, index));
        } finally {
            inUpdateValue = false;
        }
    }
}
