package oracle.dbtools.raptor.metrics.control;

import java.util.List;
import java.util.function.BiFunction;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.Orientation;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.ScrollBar;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.shape.Rectangle;
import javafx.scene.transform.Scale;

/**
 * <p>
 *     Control that displays a grid with fixed size columns and rows. When the displayed area is
 *     too small, it displays a vertical or horizontal scroll bar.
 *     The cells displayed are supplied through a factory that needed the row and column position of the cell.
 * </p>
 * <p>
 *     Movement is only supported using the scroll bar, no keys or mouse click are supported.
 *     There is no way to select a cell or edit it.
 * </p>
 */
public class GridViewControl extends Region {

    private final ObservableList<Node> columnPanels = FXCollections.observableArrayList();
    private final ObservableList<Node> rowPanels = FXCollections.observableArrayList();
    /**
     * The cellFactory is a function that provides the column and row number, zero based with the column first, then
     * the row. It returns the {@link Node} that has to be displayed at the right row/column
     * position.
     */
    private final ObjectProperty<BiFunction<Integer, Integer, Node>> cellFactoryProperty = new SimpleObjectProperty<>();

    /**
     * The scale applied to the grids. By default it is set to 1.
     */
    private final DoubleProperty scaleProperty = new SimpleDoubleProperty(1) {
        @Override
        public void set(double newValue) {
            super.set(newValue);
            // A scale change only needs a new layout, not a rebuild of the cells, so the model is
            // not reloaded.
            refresh(false);
        }
    };

    private final GridPane rowsGrid = new GridPane();
    private final GridPane columnsGrid = new GridPane();
    private final GridPane cellsGrid = new GridPane();

    private final ScrollBar verticalScrollBar = new ScrollBar();
    private final ScrollBar horizontalScrollBar;

    private boolean reloadModel;

    public ObservableList<Node> getColumns() {
        return columnPanels;
    }

    public ObservableList<Node> getRows() {
        return rowPanels;
    }

    public BiFunction<Integer, Integer, Node> getCellFactory() {
        return cellFactoryProperty.get();
    }

    public void setCellFactory(BiFunction<Integer, Integer, Node> rowColumnNodeFunction) {
        cellFactoryProperty.set(rowColumnNodeFunction);
    }

    public ObjectProperty<BiFunction<Integer, Integer, Node>> cellFactoryProperty() {
        return cellFactoryProperty;
    }

    public double getScale() {
        return scaleProperty.get();
    }

    public void setScale(double value) {
        scaleProperty.set(value);
    }

    public DoubleProperty scaleProperty() {
        return scaleProperty;
    }

    public GridViewControl() {
        verticalScrollBar.setOrientation(Orientation.VERTICAL);

        horizontalScrollBar = new ScrollBar();
        horizontalScrollBar.setOrientation(Orientation.HORIZONTAL);

        getStyleClass().add("gridview");
        rowsGrid.getStyleClass().add("rows-grid");
        columnsGrid.getStyleClass().add("columns-grid");
        cellsGrid.getStyleClass().add("cells-grid");
        verticalScrollBar.getStyleClass().add("vertical-scrollBar");
        horizontalScrollBar.getStyleClass().add("horizontal-scrollbar");

        // Clip the parts of the panes that are partially displayed.
        rowsGrid.setClip(new Rectangle());
        columnsGrid.setClip(new Rectangle());
        cellsGrid.setClip(new Rectangle());

        horizontalScrollBar.valueProperty().addListener((observable, oldValue, newValue) -> refresh(false));
        verticalScrollBar.valueProperty().addListener((observable, oldValue, newValue) -> refresh(false));

        // Any change to the column or row headers rebuilds every cell on the next layout pass,
        // because the cell count and indices depend on both lists.
        columnPanels.addListener((ListChangeListener<Object>) change -> refresh(true));

        rowPanels.addListener((ListChangeListener<Object>) change -> refresh(true));

        cellFactoryProperty.addListener((observable, oldValue, newValue) -> refresh(true));

        getChildren().addAll(rowsGrid, columnsGrid, cellsGrid,
            verticalScrollBar, horizontalScrollBar);
    }

    /**
     * Compute the needed size for rows, columns and cells.
     */
    @Override
    protected void layoutChildren() {
        if (getCellFactory() == null && !columnPanels.isEmpty() && !rowPanels.isEmpty()) {
            return; // Cells cannot be built yet; setting the factory requests a new layout.
        }
        // Must run before sizeColumns and sizeRows, which index into the cells grid and assume it
        // holds exactly rows * columns children.
        reloadModel(); // Recompute the children
        sizeColumns(); // Find the sizes for the columns and give them to the two grids.
        sizeRows(); // Same for rows

        double scale = getScale();

        double insetTop = snappedTopInset();
        double insetRight = snappedRightInset();
        double insetBottom = snappedBottomInset();
        double insetLeft = snappedLeftInset();

        double totalWidth = getWidth() - insetLeft - insetRight;
        double totalHeight = getHeight() - insetTop - insetBottom;

        // Despite its name, this holds the scaled width of the row header grid, which is the left
        // margin before the column headers and cells.
        double columnsLength = scale * rowsGrid.prefWidth(-1);
        double verticalScrollBarWidth = verticalScrollBar.prefWidth(-1);
        double rowsWidth = totalWidth - columnsLength - verticalScrollBarWidth;

        double rowsHeight = scale * columnsGrid.prefHeight(-1);
        double horizontalScrollBarHeight = horizontalScrollBar.prefHeight(-1);
        // Despite its name, this holds the height left for the row headers and cells once the
        // column header band and the horizontal scroll bar are removed.
        double columnsWidth = totalHeight - rowsHeight - horizontalScrollBarHeight;

        double cellsWidth = scale * cellsGrid.prefWidth(-1);
        double cellsHeight = scale * cellsGrid.prefHeight(-1);

        // Apply transformations to each grid pane.
        rowsGrid.getTransforms().setAll(new Scale(scale, scale, 0, 0));
        columnsGrid.getTransforms().setAll(new Scale(scale, scale, 0, 0));
        cellsGrid.getTransforms().setAll(new Scale(scale, scale, 0, 0));

        // Set the visibility of the scroll bars
        boolean horizontalScrollVisible = rowsWidth < cellsWidth
            && (rowsWidth + verticalScrollBarWidth < cellsWidth
                || columnsWidth + horizontalScrollBarHeight < cellsHeight);
        // When the cells fit horizontally, the scroll position is reset and the bar's height is
        // given back to the cells area. This must happen before the vertical check so that check
        // sees the extra height.
        if (!horizontalScrollVisible) {
            horizontalScrollBar.setValue(0);
            columnsWidth += horizontalScrollBarHeight;
            horizontalScrollBarHeight = 0;
        }
        horizontalScrollBar.setVisible(horizontalScrollVisible);

        // This is checked after the horizontal bar, whose check already accounts for whether the
        // vertical bar is shown.
        boolean verticalScrollVisible = columnsWidth < cellsHeight;
        if (!verticalScrollVisible) {
            verticalScrollBar.setValue(0);
            rowsWidth += verticalScrollBarWidth;
            verticalScrollBarWidth = 0;
        } // Vertical width is now 0 if it is not visible, to be used later.
        verticalScrollBar.setVisible(verticalScrollVisible);

        // Update the scroll bars
        double scrolledX = (cellsWidth - rowsWidth) * horizontalScrollBar.getValue() / 100;
        double scrolledY = (cellsHeight - columnsWidth) * verticalScrollBar.getValue() / 100;
        // The thumb size is the visible share in percent, so 500 of 800 gives 62.5.
        horizontalScrollBar.setVisibleAmount(100 * rowsWidth / cellsWidth);
        verticalScrollBar.setVisibleAmount(100 * columnsWidth / cellsHeight);

        // Layout

        layout(columnsGrid, insetLeft, insetTop,
            columnsLength - scrolledX, 0, rowsWidth, rowsHeight);
        layout(rowsGrid, insetLeft, insetTop,
            0, rowsHeight - scrolledY, columnsLength, columnsWidth);
        layout(verticalScrollBar, insetLeft, insetTop,
            columnsLength + rowsWidth, rowsHeight, verticalScrollBarWidth, columnsWidth);
        layout(horizontalScrollBar, insetLeft, insetTop,
            columnsLength, rowsHeight + columnsWidth, rowsWidth, horizontalScrollBarHeight);
        // The cells grid is shifted by both offsets; the column headers move only on x and the row
        // headers only on y, so the headers stay pinned.
        layout(cellsGrid, insetLeft, insetTop,
            columnsLength - scrolledX, rowsHeight - scrolledY, rowsWidth, columnsWidth);

        clip(columnsGrid, insetLeft, insetTop, scale, scrolledX, 0, rowsWidth, rowsHeight);
        clip(rowsGrid, insetLeft, insetTop, scale, 0, scrolledY, columnsLength, columnsWidth);
        clip(cellsGrid, insetLeft, insetTop, scale, scrolledX, scrolledY, rowsWidth, columnsWidth);
    }

    /**
     * The flag is only ever raised here and cleared in reloadModel, so a pending reload requested
     * earlier is not lost when a later refresh(false) follows before layout.
     */
    private void refresh(boolean reloadModel) {
        if (reloadModel) {
            this.reloadModel = true;
        }
        requestLayout();
    }

    private void reloadModel() {
        if (reloadModel) {
            updateCellsChildren();
            updateColumnsChildren();
            updateRowsChildren();
            reloadModel = false;
        }
    }

    /**
     * Fill the cellsGrid with the cells that are asked by the cell factory.
     */
    private void updateCellsChildren() {
        int columns = columnPanels.size();
        int rows = rowPanels.size();
        BiFunction<Integer, Integer, Node> rowColumnNodeFunction = getCellFactory();
        cellsGrid.getChildren().clear();
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // The factory is called with the column first, then the row; the cell factory must
                // not return null.
                Node panel = rowColumnNodeFunction.apply(column, row);
                cellsGrid.add(panel, column, row);
            }
        }
    }

    private void updateColumnsChildren() {
        int columns = columnPanels.size();
        columnsGrid.getChildren().clear();
        for (int column = 0; column < columns; column++) {
            Node panel = columnPanels.get(column);

            columnsGrid.add(panel, column, 0);
        }
    }

    private void updateRowsChildren() {
        int rows = rowPanels.size();
        rowsGrid.getChildren().clear();
        for (int row = 0; row < rows; row++) {
            Node panel = rowPanels.get(row);

            rowsGrid.add(panel, 0, row);
        }
    }

    /**
     * Compute the width of each column as the largest preferred width of its column panel and its cells.
     */
    private void sizeColumns() {
        int columns = columnPanels.size();
        int rows = rowPanels.size();

        List<ColumnConstraints> columnConstraintsCols = columnsGrid.getColumnConstraints();
        List<ColumnConstraints> cellsConstraintCols = cellsGrid.getColumnConstraints();
        columnConstraintsCols.clear();
        cellsConstraintCols.clear();
        for (int column = 0; column < columns; column++) {
            double availableSize = columnPanels.get(column).prefWidth(-1);
            for (int row = 0; row < rows; row++) {
                // Cells are stored row by row, so the cell at (row, column) sits at index row *
                // columns + column; with 3 columns, row 2 column 1 is index 7. This holds only
                // while updateCellsChildren has filled the grid in that order for the current
                // column and row counts.
                double cellWidth = cellsGrid.getChildren().get(row * columns + column).prefWidth(-1);
                if (cellWidth > availableSize) {
                    availableSize = cellWidth;
                }
            }
            // Min, pref and max are all the same width, so the header grid and the cells grid keep
            // identical column widths and stay aligned while scrolling.
            columnConstraintsCols.add(new ColumnConstraints(availableSize, availableSize, availableSize));
            cellsConstraintCols.add(new ColumnConstraints(availableSize, availableSize, availableSize));
        }
    }

    /**
     * Same as columns size {@link #sizeColumns}.
     */
    private void sizeRows() {
        int columns = columnPanels.size();
        int rows = rowPanels.size();
        List<RowConstraints> rowsConstraintsRows = rowsGrid.getRowConstraints();
        List<RowConstraints> cellsConstraintRows = cellsGrid.getRowConstraints();
        rowsConstraintsRows.clear();
        cellsConstraintRows.clear();
        for (int row = 0; row < rows; row++) {
            double rowAvailableSize = rowPanels.get(row).prefHeight(-1);
            for (int col = 0; col < columns; col++) {
                double cellHeight = cellsGrid.getChildren().get(row * columns + col).prefHeight(-1);
                if (cellHeight > rowAvailableSize) {
                    rowAvailableSize = cellHeight;
                }
            }
            rowsConstraintsRows.add(new RowConstraints(rowAvailableSize, rowAvailableSize, rowAvailableSize));
            cellsConstraintRows.add(new RowConstraints(rowAvailableSize, rowAvailableSize, rowAvailableSize));
        }
    }

    /**
     * Place a node at the top left of an area offset by dx and dy.
     */
    private void layout(Node node, double x, double y, double dx, double dy, double width, double height) {
        layoutInArea(node,
            x + dx, y + dy, width, height,
            0, HPos.LEFT, VPos.TOP);
    }

    /**
     * Set the clip of a node, taking the scrolled offsets and the scale into account.
     */
    private void clip(Node node, double x, double y, double scale, double dx, double dy, double width, double height) {
        Rectangle clip = (Rectangle) node.getClip();
        // The clip lives in the node's own coordinates, which are scaled. Offsets and sizes are
        // therefore divided by the scale; at scale 2, a 150 offset becomes 75. A scale of 0 would
        // make these values infinite.
        clip.setLayoutX(dx / scale);
        clip.setLayoutY(dy / scale);
        clip.setWidth(width / scale);
        clip.setHeight(height / scale);
    }
}
