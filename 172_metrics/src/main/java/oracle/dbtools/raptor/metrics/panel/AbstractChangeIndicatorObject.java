/*
 * Keeps a container node blurred while its monitor's data is unavailable and plays a short fade
 * pulse when data becomes available or when a subclass signals a change. onStart folds the
 * available and connected expressions of the monitor's data objects into two ANDed expressions,
 * then reacts at once or waits for availability. onStop removes the listener, stops the fade and
 * drops the expressions, so a later onStart rebuilds them. inTransition marks a running pulse, so
 * onAvailable does not start another and onTimeout knows to restore the resting effect.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.List;

import javafx.animation.FadeTransition;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableBooleanValue;
import javafx.scene.Node;
import javafx.scene.effect.BoxBlur;
import javafx.scene.effect.MotionBlur;
import javafx.util.Duration;

import oracle.dbtools.raptor.metrics.dataobject.DataObject;

public abstract class AbstractChangeIndicatorObject extends AbstractAugmentorObject
{
    @Override
    protected Class<? extends AbstractContextObject> getBindAsClass()
    {
        return AbstractChangeIndicatorObject.class;
    }

    /**
     * Null before onStart, after onStop, and when the monitor has no data objects.
     */
    public ObservableBooleanValue getConnectedValue()
    {
        return connectedValue;
    }

    @Override
    protected void onInit(Context context)
    {
        inTransition = false;

        // availableValue is still null on a fresh start, so the node begins blurred until data is
        // known to be available.
        Node container = context.getContainer(Node.class);
        setNonTransitionEffect(container);
    }

    @Override
    protected void onStart(Context context)
    {
        Node container = context.getContainer(Node.class);
        // The monitor facet is taken from the container's own properties; without it both
        // expressions stay null, the node keeps its blur and no fade ever plays.
        AbstractMonitorObject monitor = context.getFacet(AbstractMonitorObject.class, container.getProperties());

        if (monitor != null)
        {
            List<DataObject> dataObjects = monitor.getDataObjects(context);

            if (dataObjects != null)
            {
                // Folded with and(): with data objects a, b and c, availableValue becomes
                // a.and(b).and(c), true only when all three are.
                for (DataObject dataObject : dataObjects)
                {
                    if (availableValue == null)
                    {
                        availableValue = dataObject.getAvailable();
                    }
                    else
                    {
                        availableValue = availableValue.and(dataObject.getAvailable());
                    }

                    if (connectedValue == null)
                    {
                        connectedValue = dataObject.getConnected();
                    }
                    else
                    {
                        connectedValue = connectedValue.and(dataObject.getConnected());
                    }
                }
            }
        }

        // Reapplied now that availableValue exists; the blur stays unless every data object is
        // already available.
        setNonTransitionEffect(context.getContainer(Node.class));

        // Fades opacity from 1.0 to 0.9 and back over two 0.25 s cycles, about half a second,
        // after which onTimeout restores the resting effect.
        fadeTransition = new FadeTransition(Duration.seconds(0.25), container);

        fadeTransition.setFromValue(1.0);
        fadeTransition.setToValue(0.9);
        fadeTransition.setCycleCount(2);
        fadeTransition.setAutoReverse(true);

        fadeTransition.setOnFinished(event ->
        {
            onTimeout(context);
        });

        if (availableValue != null)
        {
            if (availableValue.getValue())
            {
                onAvailable(context);
                // Data that is already available is handled once; the value is kept for later
                // calls to playContainerNodeChangeEffect.
            }
            else
            {
                // Only a change to true matters; onAvailable removes this listener, so
                // availability is acted on once per start.
                availableListener = (observable, oldValue, newValue) ->
                {
                    if (newValue == true)
                    {
                        onAvailable(context);
                    }
                };

                availableValue.addListener(availableListener);
            }
        }
    }

    @Override
    protected void onStop(Context context)
    {
        // Leaves the node blurred and clears everything onStart built; removing the listener here
        // covers data that never became available.
        inTransition = false;
        context.getContainer(Node.class).setEffect(new BoxBlur());

        if ((availableValue != null) && (availableListener != null))
        {
            availableValue.removeListener(availableListener);
        }

        if (fadeTransition != null)
        {
            fadeTransition.stop();
        }

        availableValue = null;
        availableListener = null;
        connectedValue = null;
        fadeTransition = null;
    }

    /**
     * Reads availableValue as onStart has left it; a null value plays nothing.
     */
    protected void playContainerNodeChangeEffect(Context context)
    {
        if ((availableValue != null) && availableValue.get())
        {
            inTransition = true;
            // A motion blur with radius 10 marks the change while the fade runs; onTimeout
            // replaces it when the fade ends.
            context.getContainer(Node.class).setEffect(new MotionBlur(0.0, 10.0));

            fadeTransition.play();
        }
    }

    /**
     * Reached once per start, either directly from onStart or from the listener; the inTransition
     * check stops a running pulse from being restarted.
     */
    private void onAvailable(Context context)
    {
        if (availableListener != null)
        {
            availableValue.removeListener(availableListener);
            availableListener = null;
        }

        if (!inTransition)
        {
            inTransition = true;

            context.getContainer(Node.class).setEffect(new BoxBlur());

            fadeTransition.play();
        }
    }

    /**
     * Resting effect: a box blur while availability is unknown or false, none once available.
     */
    private void setNonTransitionEffect(Node container)
    {
        BoxBlur effect = null;

        if ((availableValue == null) || !availableValue.get())
        {
            effect = new BoxBlur();
        }

        container.setEffect(effect);
    }

    /**
     * Runs when the fade finishes; it acts only while a pulse is marked active and then clears the
     * mark so onAvailable can start another.
     */
    private void onTimeout(Context context)
    {
        if (inTransition)
        {
            inTransition = false;

            Node container = context.getContainer(Node.class);
            setNonTransitionEffect(container);
        }
    }

    /**
     * Both are null outside an onStart and onStop pair.
     */
    private BooleanExpression connectedValue;
    private BooleanExpression availableValue;
    private ChangeListener<Boolean> availableListener;

    private boolean inTransition;

    /**
     * Built on every onStart, so it exists whenever availableValue does, which
     * playContainerNodeChangeEffect relies on.
     */
    private FadeTransition fadeTransition;
}
