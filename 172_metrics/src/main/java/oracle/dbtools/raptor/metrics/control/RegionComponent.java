package oracle.dbtools.raptor.metrics.control;

import java.util.List;

import javafx.animation.Timeline;
import javafx.beans.value.WritableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

/**
 * A {@link Region}-based {@link AreaComponent}. The size and the position
 * of the region can be set by simply changing the corresponding properties of
 * the wrapping component.
 */
public class RegionComponent extends AreaComponent {

    /**
     * A panel which controls the bounds of a given region.
     */
    private final StackPane region;
    
    /**
     * Creates a new {@link RegionComponent} from the given region.
     * 
     * @param region the region for the new {@link RegionComponent}.
     */
    public RegionComponent(Region region) {
        this.region = new StackPane(region) {
            @Override 
            protected void layoutChildren() {
                // Ensure that the child obeys bound constraints.
                Node child = getChildren().get(0);
                child.resize(getWidth(), getHeight());
            }
        };
        this.region.setMaxWidth(region.getMaxWidth());
        this.region.setMinWidth(region.getMinWidth());
        this.region.setPrefWidth(region.getPrefWidth());
        this.region.setMaxHeight(region.getMaxHeight());
        this.region.setMinHeight(region.getMinHeight());
        this.region.setPrefHeight(region.getPrefHeight());
    }

    @Override
    public double getHeight() {
        return region.prefHeight(-1);
    }

    @Override
    public double getWidth() {
        return region.prefWidth(-1);
    }

    @Override
    public void setHeight(double height) {
        region.setPrefHeight(height);
    }

    @Override
    public void setWidth(double width) {
        region.setPrefWidth(width);
    }
    
    @Override
    public Region getNode() {
        return region;
    }

    @Override
    protected void doMove() {
        resize();
        region.setLayoutX(getX());
        region.setLayoutY(getY());
    }

    @Override
    protected void doAnimate(Timeline timeline, Duration duration, EventHandler<ActionEvent> onFinished) {
        resize();
        addKeyFrame(timeline, duration, (WritableValue) region.layoutXProperty(), Double.valueOf(getX()));
        addKeyFrame(timeline, duration, onFinished, (WritableValue) region.layoutYProperty(), Double.valueOf(getY()));
    }
    
    @Override
    void addNodeTo(List<Node> group) {
        super.addNodeTo(group);
        region.applyCss();
        region.layout();
    }
    
    /**
     * Returns the physical x position of this component.
     * 
     * @return the physical x position.
     */
    private double getX() {
        return getCenterX() - 0.5 * getWidth();
    }
    
    /**
     * Returns the physical y position of this component.
     * 
     * @return the physical y position.
     */
    private double getY() {
        return getCenterY() - 0.5 * getHeight();
    }
    
    /**
     * Sets the size of this component.
     */
    private void resize() {
        final double w = Math.min(getWidth(), region.maxWidth(-1));
        final double h = Math.min(getHeight(), region.maxHeight(-1));
        
        region.resize(w, h);
    }
}
