/*
 * Controls the blur and fade effects on a node linked to this augmentor, in step with the
 * monitor's lifecycle. On start, the Listener combines the available and connected flags of all
 * the monitor's data objects with logical and. It then builds a fade from full opacity to 0.9 and
 * back, and either plays it at once or waits until the data becomes available. inTransition stops
 * effects from overlapping and is cleared when the fade finishes or the monitor stops. Stop resets
 * all state and leaves the node blurred. None of this runs in a snapshot context.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.List;

import javafx.animation.FadeTransition;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableBooleanValue;
import javafx.scene.Node;
import javafx.scene.effect.BoxBlur;
import javafx.scene.effect.MotionBlur;
import javafx.util.Duration;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.DataObject;
import oracle.dbtools.raptor.metrics.panel.Facet;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;
import oracle.dbtools.raptor.metrics.panel.SnapshotAttribute;

/**
 * Base class functionality for augmentors which highlight changes in nodes.
 *
 * Nodes are blurred while the data objects of the linked Monitor are not
 * available, and a short fade transition is played when they become
 * available.
 *
 */
public abstract class AbstractChangeIndicatorObject
    implements Augmentor {

  /**
   * Base instance listener.
   */
  protected abstract class Listener implements InstanceListener {

    @Override
    public void onLoad(Context _context) {
      context = _context;
    }

    @Override
    public void onOpen(Context _context) {

      if (!SnapshotAttribute.get(_context)) {

        // Until onStart builds availableValue, setNonTransitionEffect blurs the node.
        inTransition = false;

        Node node = _context.getLinkedTarget(Node.class, AbstractChangeIndicatorObject.this);
        setNonTransitionEffect(node);

      }

    }

    @Override
    public void onStart(Context _context, DXListenerList _listenerList) {

      if (!SnapshotAttribute.get(_context)) {

        // derive connectivity information from associated Monitors

        Node node = _context.getLinkedTarget(Node.class, AbstractChangeIndicatorObject.this);

        Monitor monitor = _context.getLinkedSource(Monitor.class, node);

        if (monitor != null) {

          List<DataObject<?>> dataObjects = monitor.getDataObjects(_context);

          if (dataObjects != null) {

            for (DataObject dataObject : dataObjects) {

              // The first data object's property is used directly and each later one is and-ed in,
              // so with three objects the value is true only while all three are available.
              if (availableValue == null) {

                availableValue = dataObject.availableProperty();

              } else {

                availableValue = Bindings.and(availableValue, dataObject.availableProperty());

              }

              if (connectedValue == null) {

                connectedValue = dataObject.connectedProperty();

              } else {

                connectedValue = Bindings.and(connectedValue, dataObject.connectedProperty());

              }

            }

          }

        }

        // Applies blur or no effect according to the combined availability just computed.
        setNonTransitionEffect(node);

        // Two auto-reversing cycles of 0.25 seconds take opacity from 1.0 to 0.9 and back, half a
        // second in all, and onTimeout then ends the transition.
        fadeTransition = new FadeTransition(Duration.seconds(0.25), node);

        fadeTransition.setFromValue(1.0);
        fadeTransition.setToValue(0.9);
        fadeTransition.setCycleCount(2);
        fadeTransition.setAutoReverse(true);

        fadeTransition.setOnFinished(_actionEvent -> onTimeout());

        // With no monitor or no data objects, availableValue stays null, so no fade plays and the
        // node stays blurred.
        if (availableValue != null) {

          if (availableValue.getValue()) {

            onAvailable();

          } else {

            // onAvailable removes this listener, so it triggers onAvailable at most once per
            // start.
            availableListener = (_observable, _oldValue, _newValue) -> {

              if (_newValue) {
                onAvailable();
              }

            };

            availableValue.addListener(availableListener);

          }

        }

      }

    }

    @Override
    public void onStop(Context _context, DXListenerList _listenerList) {

      if (!SnapshotAttribute.get(_context)) {

        inTransition = false;

        Node node = _context.getLinkedTarget(Node.class, AbstractChangeIndicatorObject.this);
        node.setEffect(new BoxBlur());

        if (availableValue != null && availableListener != null) {
          availableValue.removeListener(availableListener);
        }

        if (fadeTransition != null) {
          fadeTransition.stop();
        }

        // onStart ands new flags into availableValue and connectedValue whenever they are not
        // null, so both must be cleared here for the next start to rebuild them from the current
        // data objects.
        availableValue = null;
        availableListener = null;
        connectedValue = null;
        fadeTransition = null;

      }

    }

  }

  @Override
  public Class<?> getBindToClass() {
    return Node.class;
  }

  @Override
  public Class<? extends Facet> getBindAsClass() {
    return AbstractChangeIndicatorObject.class;
  }

  /**
   * True only while every data object is connected; null before start, after stop, or when there
   * are no data objects.
   */
  private ObservableBooleanValue connectedValue;

  public ObservableBooleanValue getConnectedValue() {
    return connectedValue;
  }

  private ObservableBooleanValue availableValue;

  private ChangeListener<Boolean> availableListener;

  /**
   * Set from the moment a fade starts until onTimeout or stop; while it is set, onAvailable does
   * not start a second fade.
   */
  private boolean inTransition;

  private FadeTransition fadeTransition;

  private Context context;

  /**
   * Plays an effect on the containing node.
   *
   * The current effect blurs the node just before fading it back in via an
   * existing {@link FadeTransition}.
   */
  protected void playContainerNodeChangeEffect(Context _context) {

    // Depends on onStart having built availableValue and the fade, and plays only while all data
    // is available.
    if (availableValue.get()) {

      inTransition = true;

      Node subjectNode = _context.getLinkedTarget(Node.class, this);

      // Uses a motion blur with angle 0 and radius 10, rather than the box blur used by
      // onAvailable.
      subjectNode.setEffect(new MotionBlur(0.0d, 10.0d));

      fadeTransition.play();

    }

  }

  /**
   * Detaches the one-shot listener, then blurs the node and plays the fade unless one is already
   * running.
   */
  private void onAvailable() {

    // assume at this point that there should always be a fade transition
    // to perform

    if (availableListener != null) {
      availableValue.removeListener(availableListener);
      availableListener = null;
    }

    if (!inTransition) {

      inTransition = true;

      Node node = context.getLinkedTarget(Node.class, this);
      node.setEffect(new BoxBlur());

      fadeTransition.play();

    }

  }

  /**
   * Removes the effect only when availability is known and true; a null value counts as
   * unavailable.
   */
  private void setNonTransitionEffect(Node _node) {

    BoxBlur boxBlur = null;

    if (availableValue == null || !availableValue.get()) {
      boxBlur = new BoxBlur();
    }

    _node.setEffect(boxBlur);

  }

  /**
   * Runs when the fade finishes and restores the steady effect: no effect when the data is
   * available, blurred otherwise.
   */
  private void onTimeout() {

    if (inTransition) {

      inTransition = false;

      Node node = context.getLinkedTarget(Node.class, this);
      setNonTransitionEffect(node);

    }

  }

}
