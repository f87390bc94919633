/*
 * Mirrors engine activity on the JavaFX side for the console. A listener registered on a
 * DXListenerList receives bind, unbind and update events and posts each state change to the FX
 * application thread with Platform.runLater. Update activities are routed by change type: ADD
 * creates a view object reflectively and stores it in a URI-keyed observable map, REMOVE tears it
 * down and drops it, and UPDATE forwards the change to the existing object. Only source views are
 * also kept in the observable sources set, and view objects resolve each other by id through a
 * shared lookup context.
 */
package oracle.dbtools.raptor.metrics.console;

import java.net.URI;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;
import javafx.collections.ObservableSet;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.listener.DXActivityEvent;
import oracle.dbtools.raptor.metrics.listener.DXActivityListener;
import oracle.dbtools.raptor.metrics.listener.DXActivityVisitor;
import oracle.dbtools.raptor.metrics.listener.DXBindEvent;
import oracle.dbtools.raptor.metrics.listener.DXError;
import oracle.dbtools.raptor.metrics.listener.EngineObjectChange;
import oracle.dbtools.raptor.metrics.listener.ItemChange;
import oracle.dbtools.raptor.metrics.listener.ItemTypeChange;
import oracle.dbtools.raptor.metrics.listener.JobChange;
import oracle.dbtools.raptor.metrics.listener.JobTypeChange;
import oracle.dbtools.raptor.metrics.listener.OperationChange;
import oracle.dbtools.raptor.metrics.listener.OperationTypeChange;
import oracle.dbtools.raptor.metrics.listener.SourceChange;
import oracle.dbtools.raptor.metrics.listener.SourceTypeChange;

public class ConsoleModel
{
	/**
	 * True between a bind and an unbind event, written only inside runLater blocks; callers get it
	 * as a read-only observable through boundProperty().
	 */
	private BooleanProperty boundProperty = new SimpleBooleanProperty(this, "bound", false);
	/**
	 * Kept in step with objectMap for SourceChange events only, so watchers see each source appear
	 * and disappear.
	 */
	private final ObservableSet<SourceView> sourcesProperty = FXCollections.observableSet(new HashSet<>());
	/**
	 * Every live view object, keyed by the focus id of the change that created it; an id appears
	 * at most once, because add skips ids already present.
	 */
	private ObservableMap<URI, ViewObject<?>> objectMap = FXCollections.observableHashMap();

	/**
	 * Handed to each view object in onAdd so it can resolve other objects by id through the same
	 * type-checked lookup the model uses.
	 */
	private final ViewObject.Context viewContext = new ViewObject.Context()
	{
		@Override
		<V extends ViewObject<? extends EngineObjectChange>> V lookupObject(Class<V> viewClass, URI id)
		{
			return ConsoleModel.this.lookupObject(viewClass, id);
		}
	};
	
	public boolean isBound()
	{
		return boundProperty.get();
	}
	
	public ObservableBooleanValue boundProperty()
	{
		return boundProperty;
	}
	
	public ObservableSet<SourceView> getSources()
	{
		return sourcesProperty;
	}
	
	/**
	 * Each state change is posted with Platform.runLater, because the bound flag, the map and the
	 * set are observed by JavaFX controls, which may only be changed on the FX application thread.
	 */
	public void addActivityListener(DXListenerList listenerList)
	{
		listenerList.addActivityListener(new DXActivityListener()
		{
			@Override
			public void onBind(DXBindEvent event)
			{
				Platform.runLater(() -> boundProperty.set(true));
			}

			@Override
			public void onBindError(DXError error)
			{
				// A failed bind is only logged, and the bound flag keeps its previous value.
				Logger.getLogger(ConsoleModel.class.getName()).log(Level.SEVERE, "bind error", error.getException());
			}

			@Override
			public void onUnbind(DXBindEvent event)
			{
				Platform.runLater(() -> boundProperty.set(false));
			}

			@Override
			public void onUpdate(DXActivityEvent event)
			{
				Platform.runLater(() ->
				{
					// The visitor runs inside the runLater block, so all activities of one event
					// are applied in order within a single FX-thread task.
					event.visitActivities(new DXActivityVisitor()
					{
						@Override
						public void visit(SourceTypeChange change)
						{
							update(SourceTypeView.class, change, null);
						}

						@Override
						public void visit(JobTypeChange change)
						{
							update(JobTypeView.class, change, null);
						}

						@Override
						public void visit(ItemTypeChange change)
						{
							update(ItemTypeView.class, change, null);
						}

						@Override
						public void visit(OperationTypeChange change)
						{
						}

						@Override
						public void visit(SourceChange change)
						{
							update(SourceView.class, change, sourcesProperty);
						}

						@Override
						public void visit(JobChange change)
						{
							update(JobView.class, change, null);
						}

						@Override
						public void visit(ItemChange change)
						{
							update(ItemView.class, change, null);
						}

						@Override
						public void visit(OperationChange details)
						{
						}
					});
				});
			}
		});
	}
	
	ObservableMap<URI, ViewObject<?>> getObjectMap()
	{
		return objectMap;
	}
	
	/**
	 * Dispatches on change type; a type not listed here has no effect.
	 */
	private <T extends EngineObjectChange, V extends ViewObject<T>> void update(Class<V> viewClass, T change, ObservableSet<V> viewSet)
	{
		switch (change.getChangeType())
		{
			case ADD:
				add(viewClass, change, viewSet);
				break;
			case REMOVE:
				remove(viewClass, change, viewSet);
				break;
			case UPDATE:
				update(viewClass, change);
				break;
		}
	}
	
	private <T extends EngineObjectChange, V extends ViewObject<T>> void add(Class<V> viewClass, T change, ObservableSet<V> viewSet)
	{
		// A repeated ADD for a known id is skipped entirely, neither replacing the existing view
		// object nor calling its hooks again.
		if (!objectMap.containsKey(change.getFocusId()))
		{
			try
			{
				// The view class needs an accessible no-argument constructor; if instantiation
				// fails, the error is logged and the change is dropped, leaving the map and set
				// untouched.
				V viewObject = viewClass.newInstance();
				// The object gets its context and then the data of this same change, and it is put
				// in the map and set only afterwards, so listeners on either receive an object
				// that has already processed its first change.
				viewObject.onAdd(viewContext, change);
				viewObject.onUpdate(change);
				objectMap.put(change.getFocusId(), viewObject);
				if (viewSet != null)
					viewSet.add(viewObject);
			}
			catch (InstantiationException | IllegalAccessException e)
			{
				Logger.getLogger(ConsoleModel.class.getName())
						.log(Level.SEVERE, "unable to create console object '" + viewClass.getName() + "'", e);
			}
		}
	}
	
	private <T extends EngineObjectChange, V extends ViewObject<? extends EngineObjectChange>> void remove(Class<V> viewClass, T change, ObservableSet<V> viewSet)
	{
		// The lookup logs and returns null when the id is absent or holds another class, so a
		// REMOVE for an unknown or mistyped id does nothing beyond logging.
		V viewObject = lookupObject(viewClass, change.getFocusId());
		if (viewObject != null)
		{
			// onRemove runs while the object is still mapped; the set is updated before the map,
			// so set listeners fire first and map listeners, such as ConsolePane's selection
			// clearing, fire second.
			viewObject.onRemove();
			if (viewSet != null)
				viewSet.remove(viewObject);
			objectMap.remove(change.getFocusId());
		}
	}
	
	private <T extends EngineObjectChange, V extends ViewObject<T>> void update(Class<V> viewClass, T change)
	{
		// An UPDATE for an id that was never added is logged by the lookup and otherwise ignored.
		V viewObject = lookupObject(viewClass, change.getFocusId());
		if (viewObject != null)
			viewObject.onUpdate(change);
	}
	
	/**
	 * The map holds mixed view types, so the stored object's class is checked against viewClass at
	 * runtime; the unchecked cast happens only after isAssignableFrom succeeds, and both failure
	 * cases log and return null.
	 */
	private <V extends ViewObject<? extends EngineObjectChange>> V lookupObject(Class<V> viewClass, URI id)
	{
		V viewObject = null;
		Object object = objectMap.get(id);
		if (object == null)
		{
			Logger.getLogger(ConsoleModel.class.getName())
					.log(Level.SEVERE, "object not defined in lookup ''{0}''", id);
		}
		else if (viewClass.isAssignableFrom(object.getClass()))
			viewObject = (V) object;
		else
		{
			Logger.getLogger(ConsoleModel.class.getName())
					.log(Level.SEVERE, "object ''{0}'' does not have expected type ''{1}''",
							new Object[] {id, viewClass.getSimpleName()});
		}
		return viewObject;
	}

}
