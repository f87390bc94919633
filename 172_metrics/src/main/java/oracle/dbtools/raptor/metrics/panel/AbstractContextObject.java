package oracle.dbtools.raptor.metrics.panel;

import java.util.function.Consumer;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * The Class AbstractContextObject provides a connector between the design and
 * runtime state of a component. a context object provides a consistent state
 * access object for design time and run time.
 * <ul>
 * <li>On {@link #onResolve(Context) resolve}, values are set for context
 * parameters, ie those values identified as on {@link Context values} are
 * retrieved from the {@link Context context}.</li>
 * <li>On {@link #onInit(Context) init}, the context is updated by the values managed by the context object.</li>
 * <li>On {@link #onStart(Context) start}, objects register in the context for event monitoring.</li>
 * <li>On {@link #onStop(Context) stop}, objects deregister from the context event monitoring.</li>
 * <li>On {@link #onClose(Context) close}, objects deregister from the context as required.</li>
 * </ul>
 */
public abstract class AbstractContextObject {

	/** the listener used by this class when an object constructor is invoked. */
	private static Consumer<AbstractContextObject> theNewListener;

	/**
	 * Instantiates a new abstract context object.
	 */
	public AbstractContextObject() {
		// Every instance created while a listener is installed is reported to it, before any
		// subclass constructor body or field initialiser has run. A listener should therefore only
		// record the reference and not call methods that depend on subclass state.
		if (theNewListener != null) {
			theNewListener.accept(this);
		}
	}

	/**
	 * Sets the new listener.
	 *
	 * @param aListener the new new listener
	 */
	final protected static void setNewListener(Consumer<AbstractContextObject> aListener) {
		// The listener is one static field, not per thread. Setting it replaces any earlier
		// listener, and null switches reporting off. Overlapping calls, from several threads or
		// nested, would send new instances to whichever listener was set last.
		theNewListener = aListener;
	}

	/** The Constant trueProperty. */
	private final static BooleanExpression trueProperty = new SimpleBooleanProperty(true);

	/**
	 * Gets the trueProperty.
	 *
	 * @return the trueProperty
	 */
	protected static BooleanExpression getTrue() {
		// Callers share this single property. Setting it to false would change the value seen by
		// every caller.
		return trueProperty;
	}

	/**
	 * Resolves the properties of the specified object. This allows the caller to
	 * target an object other than the current one.
	 *
	 * @param anObject  the an object
	 * @param aContext the a context
	 */
	protected final void resolve(AbstractContextObject anObject, Context aContext) {
		// The lifecycle calls delegate to the hooks of another object. The hooks are protected, so
		// a container can drive its children's lifecycle through these final methods.
		anObject.onResolve(aContext);
	}

	/**
	 * Initialises the specified object. This allows the caller to
	 * target an object other than the current one.
	 *
	 * @param anObject  the an object
	 * @param aContext the a context
	 */
	protected final void init(AbstractContextObject anObject, Context aContext) {
		anObject.onInit(aContext);
	}

	/**
	 * Starts the specified object. This allows the caller to
	 * target an object other than the current one.
	 *
	 * @param anObject  the an object
	 * @param aContext the a context
	 */
	protected final void start(AbstractContextObject anObject, Context aContext) {
		anObject.onStart(aContext);
	}

	/**
	 * Stops the specified object. This allows the caller to
	 * target an object other than the current one.
	 *
	 * @param anObject  the an object
	 * @param aContext the a context
	 */
	protected final void stop(AbstractContextObject anObject, Context aContext) {
		anObject.onStop(aContext);
	}

	/**
	 * Closes the specified object. This allows the caller to
	 * target an object other than the current one.
	 *
	 * @param anObject  the an object
	 * @param aContext the a context
	 */
	protected final void close(AbstractContextObject anObject, Context aContext) {
		anObject.onClose(aContext);
	}

	/**
	 * On resolve.
	 *
	 * @param aContext the a context
	 */
	protected void onResolve(Context aContext) {
	}

	/**
	 * On init.
	 *
	 * @param aContext the a context
	 */
	protected void onInit(Context aContext) {
	}

	/**
	 * On start.
	 *
	 * @param aContext the a context
	 */
	protected void onStart(Context aContext) {
	}

	/**
	 * On stop.
	 *
	 * @param aContext the a context
	 */
	protected void onStop(Context aContext) {
	}

	/**
	 * On close.
	 *
	 * @param aContext the a context
	 */
	protected void onClose(Context aContext) {
	}
}
