/*
 * Binds a command, described by an ObjectAction's class arguments, to an operation and an optional
 * disabled condition found in a panel's locals. initialize must run before the command does
 * anything. It parses the arguments, resolves the operation either as a Supplier or as a public
 * no-argument method called by reflection, resolves the disabled condition as an observable
 * boolean, and computes the first state. invoke runs the operation on the JavaFX thread, while the
 * disabled flag is updated on the Swing event thread and reported to subclasses through
 * onUpdateDisabled.
 */
package oracle.dbtools.raptor.metrics.viewer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableBooleanValue;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.metrics.dataobject.VarBoolean;
import oracle.dbtools.raptor.metrics.dataobject.VarObject;
import oracle.dbtools.raptor.metrics.panel.LocalsService;

public abstract class MetricsPanelCommand
{
    private final ObjectAction action;
    /**
     * Null until initialize resolves it; a null operation makes the command disabled and makes
     * invoke do nothing.
     */
    private Supplier<Boolean> operation;
    private ObservableBooleanValue disabledProperty;
    /**
     * Written only on the Swing event thread; it starts false, so an enabled command whose
     * operation was found never triggers onUpdateDisabled at start.
     */
    private boolean disabled;

    MetricsPanelCommand(ObjectAction action)
    {
        this.action = action;
    }

    void initialize(LocalsService locals)
    {
        // Arguments are separated by whitespace: the first names the operation and the optional
        // second names the disabled condition, e.g. 'monitor.refresh !monitor.runningProperty'. A
        // leading space yields an empty first token, so ' a' counts as two parts.
        String[] args = action.getClassArgs().split("\\s+");
        switch(args.length) {
            case 1:
                initOperation(locals, args[0]);
                break;
            case 2:
                initOperation(locals, args[0]);
                initDisabledProperty(locals, args[1]);
                break;
            default:
                Logger.getLogger(MetricsPanelCommand.class.getName()).
                        log(Level.SEVERE, "invalid format for args in command ''{0}''", getCommandName());
                break;
        }
        // Runs after both parts are resolved, and also after an invalid argument count, which
        // leaves the command disabled.
        updateDisabled();
    }

    public String getCommandName()
    {
        return action.getCommandName();
    }

    public boolean isDisabled()
    {
        return disabled;
    }

    public void invoke()
    {
        // The Supplier's Boolean result is discarded; only the side effect matters.
        if(operation != null)
            Platform.runLater(() -> operation.get());
    }

    /**
     * Called on the Swing event thread, and only when the disabled flag actually changes.
     */
    protected abstract void onUpdateDisabled();

    private void updateDisabled()
    {
        // The value is computed on the calling thread, which can be the FX thread when a listener
        // fires, and applied on the Swing event thread. Example: a null operation gives true,
        // which flips the flag from false and calls onUpdateDisabled; a later identical result
        // calls nothing.
        boolean newDisabled;
        if(disabledProperty != null)
            newDisabled = operation == null || disabledProperty.get();
        else
            newDisabled = operation == null;

        SwingUtilities.invokeLater(() -> {
            if(disabled != newDisabled) {
                disabled = newDisabled;
                onUpdateDisabled();
            }
        });
    }

    private void initOperation(LocalsService locals, String value)
    {
        // Dots, with any surrounding spaces, separate the parts: 'refresh' names a Supplier local,
        // and 'monitor . refresh' names a method on the local 'monitor'.
        String[] tokens = value.split("\\s*\\.\\s*");
        switch(tokens.length) {
            case 1: {
                operation = locals.get(Supplier.class, tokens[0]);
                if(operation == null)
                    Logger.getLogger(MetricsPanelCommand.class.getName()).
                            log(Level.SEVERE, "target object not found ''{0}''", tokens[0]);
                break;
            }
            case 2: {
                final Object target = locals.get(tokens[0]);
                if(target == null) {
                    Logger.getLogger(MetricsPanelCommand.class.getName()).
                            log(Level.SEVERE, "target object not found ''{0}''", tokens[0]);
                    break;
                }
                // For a VarObject the method is looked up on its current value. While that value
                // is null, the lookup waits for an invalidation listener, which rebuilds the
                // operation and re-evaluates the disabled state whenever the value changes.
                if(target instanceof VarObject) {
                    VarObject property = (VarObject)target;
                    if(property.getValue() != null)
                        initReflectiveOperation(property.getValue(), tokens[1]);
                    else {
                        property.valueProperty().addListener(
                                (InvalidationListener)observable -> {
                                    initReflectiveOperation(property.getValue(), tokens[1]);
                                    updateDisabled();
                                });
                    }
                }
                else
                    initReflectiveOperation(target, tokens[1]);
                break;
            }
            default:
                Logger.getLogger(MetricsPanelCommand.class.getName()).
                        log(Level.SEVERE, "invalid format for operation ''{0}'' in command ''{1}''", new Object[] { value, getCommandName() });
                break;
        }
    }

    private void initReflectiveOperation(final Object target, String methodName)
    {
        Method method = null;
        try {
            // getMethod finds only public methods with no parameters, including inherited ones.
            method = target.getClass().getMethod(methodName);
        }
        catch (NoSuchMethodException e) {
            Logger.getLogger(MetricsPanelCommand.class.getName()).
                    log(Level.SEVERE, "target method not found ''{0}''", methodName);
        }
        catch (SecurityException e) {
            Logger.getLogger(MetricsPanelCommand.class.getName()).
                    log(Level.SEVERE, "reflection error:", e);
        }
        // When the method is missing, no operation is set, so the command ends up disabled.
        if(method == null) {
            operation = null;
            return;
        }
        final Method finalMethod = method;
        // Invocation errors are logged and the supplier still returns true, so a failing command
        // does not pass an exception to the FX thread.
        operation = () -> {
            try {
                if(finalMethod != null)
                    finalMethod.invoke(target);
            }
            catch (InvocationTargetException ex) {
                Logger.getLogger(MetricsPanelCommand.class.getName()).
                        log(Level.WARNING, "command failed:", ex);
            }
            catch (IllegalAccessException | IllegalArgumentException ex) {
                Logger.getLogger(MetricsPanelCommand.class.getName()).
                        log(Level.SEVERE, "reflection error:", ex);
            }
            return true;
        };
    }

    private void initDisabledProperty(LocalsService locals, String value)
    {
        // There are two forms. 'flag' names a VarBoolean local whose value is used directly.
        // 'obj.method' calls a public no-argument method that must return an
        // ObservableBooleanValue, and a leading '!' on obj negates it. Negation exists only in the
        // second form.
        String[] tokens = value.split("\\s*\\.\\s*");
        switch(tokens.length) {
            case 1: {
                VarBoolean property = locals.get(VarBoolean.class, tokens[0]);
                if(property == null) {
                    Logger.getLogger(MetricsPanelCommand.class.getName()).
                            log(Level.SEVERE, "target object not found ''{0}''", tokens[0]);
                    break;
                }
                disabledProperty = property.valueProperty();
                break;
            }
            case 2: {
                String component = tokens[0].trim();
                // Example: '!monitor.runningProperty' gives the component 'monitor' with negated
                // set to true.
                boolean negated = !component.isEmpty() && component.charAt(0) == '!';
                if(negated)
                    component = component.substring(1).trim();
                Object target = locals.get(component);
                if(target == null)
                    Logger.getLogger(MetricsPanelCommand.class.getName()).
                            log(Level.SEVERE, "target object not found ''{0}''", tokens[0]);
                else {
                    try {
                        Method method = target.getClass().getMethod(tokens[1]);
                        Object property = method.invoke(target);
                        if(property instanceof ObservableBooleanValue)
                            disabledProperty = (ObservableBooleanValue)property;
                        else
                            Logger.getLogger(MetricsPanelCommand.class.getName()).
                                log(Level.SEVERE, "property method does not return boolean observable ''{0}''", tokens[1]);
                    }
                    catch (NoSuchMethodException e) {
                        Logger.getLogger(MetricsPanelCommand.class.getName()).
                                log(Level.SEVERE, "target method not found ''{0}''", tokens[1]);
                    }
                    catch (InvocationTargetException e) {
                        Logger.getLogger(MetricsPanelCommand.class.getName()).
                                log(Level.SEVERE, "target method raised exception '" + tokens[1] + "'", e);
                    }
                    catch (SecurityException | IllegalAccessException | IllegalArgumentException e) {
                        Logger.getLogger(MetricsPanelCommand.class.getName()).
                                log(Level.SEVERE, "reflection error:", e);
                    }
                }
                // Bindings.not wraps the looked-up value in a new observable, so the listener
                // below is attached to the negated value.
                if(disabledProperty != null && negated)
                    disabledProperty = Bindings.not(disabledProperty);
                break;
            }
            default:
                Logger.getLogger(MetricsPanelCommand.class.getName()).
                        log(Level.SEVERE, "invalid format for operation ''{0}'' in command ''{1}''", new Object[] { value, getCommandName() });
                break;
        }
        // Every later change of the condition re-runs updateDisabled, which combines it with the
        // operation as it stands at that moment.
        if(disabledProperty != null)
            disabledProperty.addListener((ChangeListener<Boolean>)(observable, oldValue, newValue) -> updateDisabled());
    }
}
