/*
 * Base for the visual pieces of the graph control, each wrapping one JavaFX node that subclasses
 * supply. move shows the node at once at full opacity and hands positioning to doMove. animate
 * adds key frames to a timeline the caller owns: for a non-constant Opacity it first sets the node
 * fully transparent or opaque and adds a frame fading it to the opposite value, then subclasses
 * add their own frames in doAnimate. Every frame uses an ease-both interpolator.
 */
package oracle.dbtools.raptor.metrics.control;

import java.util.List;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.value.WritableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.util.Duration;

public abstract class GraphComponent {
    // Public types
    public enum Opacity {
        CONSTANT, INCREASING, DECREASING // Constant opacity, increasing opacity or decreasing opacity
    }

    // Private data
    private Opacity opacity = Opacity.CONSTANT;

    // Getters and setters
    public Opacity getOpacity() {
        return opacity;
    }

    public void setOpacity(Opacity opacity) {
        this.opacity = opacity;
    }

    // Public methods
    public abstract Node getNode();

    public void move() {
        // Resetting the opacity makes a node left transparent by a fade fully visible after an
        // immediate move.
        getNode().setOpacity(1.0);

        doMove();
    }

    public void animate(Timeline timeline, Duration duration) {
        animate(timeline, duration, null);
    }

    public void animate(Timeline timeline, Duration duration, EventHandler<ActionEvent> handler) {
        if (opacity != Opacity.CONSTANT) {
            // INCREASING starts at 0.0 and fades to 1.0 - 0.0 = 1.0; DECREASING starts at 1.0 and
            // fades to 0.0.
            double startOpacity = (opacity == Opacity.INCREASING) ? 0.0 : 1.0;
            Node node = getNode();
            node.setOpacity(startOpacity);

            addKeyFrame(timeline, duration, node.opacityProperty(), 1.0 - startOpacity);
        }

        doAnimate(timeline, duration, handler);
    }

    // Protected methods
    protected abstract void doMove();

    protected abstract void doAnimate(Timeline timeline, Duration duration, EventHandler<ActionEvent> handler);

    protected <T> void addKeyFrame(Timeline timeline, Duration duration, WritableValue<T> value, T endValue) {
        // Frames added without a handler only change the value; with a handler, the timeline calls
        // it when the frame's duration is reached.
        addKeyFrame(timeline, duration, null, value, endValue);
    }

    protected <T> void addKeyFrame(Timeline timeline, Duration duration, EventHandler<ActionEvent> handler,
            WritableValue<T> value, T endValue) {

        // Create the new key value with an ease-both interpolator
        KeyValue keyValue = new KeyValue(value, endValue, Interpolator.EASE_BOTH);

        // Create the new keyframe
        KeyFrame frame = new KeyFrame(duration, handler, keyValue);

        // Add the keyframe to the timeline
        timeline.getKeyFrames().add(frame);
    }

    // Package local methods
    void addNodeTo(List<Node> list) {
        list.add(getNode());
    }
}
