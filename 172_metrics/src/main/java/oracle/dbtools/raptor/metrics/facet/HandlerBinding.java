/*
 * Fires a ChangeHandler whenever any dependency's value is invalidated. On open, an ObjectBinding
 * is built over each dependency's valueProperty and the handler is added as its listener; on
 * close, the handler is removed and the binding disposed. The binding's value is a counter that
 * grows on every evaluation, so each recomputation yields a new value and the handler sees a
 * change even when the dependency values themselves compare equal.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.DefaultProperty;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.actionobject.ChangeHandler;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.Facet;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;
import oracle.dbtools.raptor.metrics.panel.VarDataObject;

@DefaultProperty("dependencies")
public class HandlerBinding implements Decorator {
	private ObjectBinding<Object> binding;

	protected class Listener implements InstanceListener {
		@Override
		public void onOpen(Context context) {
			// Sized from the dependency list at open time, so dependencies added later take effect
			// only on the next open.
			Observable[] dependencies = new Observable[HandlerBinding.this.dependencies.size()];
			
			int i = 0;
			for (Dependency dependency : HandlerBinding.this.dependencies) {
				VarDataObject object = dependency.getObject();
				dependencies[i++] = object.valueProperty();
			}
			
			// Because a change listener is attached, the binding is recomputed as soon as a
			// dependency invalidates it, and each recomputation calls getBindingValue.
			binding = Bindings.createObjectBinding(HandlerBinding.this::getBindingValue, dependencies);
			ChangeHandler handler = HandlerBinding.this.getHandler();
			binding.addListener(handler);
		}

		@Override
		public void onClose(Context context) {
			ChangeHandler handler = getHandler();
			binding.removeListener(handler);
			binding.dispose();
		}
	}
	
	public HandlerBinding() {
		init(new Listener());
	}

	private int bindingValue = 0;
	private final ObjectProperty<ChangeHandler<?>> handlerProperty = new SimpleObjectProperty<>(this, "handler");
	public ChangeHandler<?> getHandler() { return handlerProperty.get(); }
	public void setHandler(ChangeHandler<?> handler) { handlerProperty.set(handler); }
	public ObjectProperty<ChangeHandler<?>> handlerProperty() { return handlerProperty; }
	private final ObservableList<Dependency> dependencies = FXCollections.observableArrayList();
	public ObservableList<Dependency> getDependencies() { return dependencies; }
	
	@Override
	public Class<?> getBindToClass() {
		return Object.class;
	}

	@Override
	public Class<? extends Facet> getBindAsClass() {
		return HandlerBinding.class;
	}

	/**
	 * Returns the current count and then increments it, giving 0, 1, 2 and so on, so consecutive
	 * values always differ.
	 */
	private int getBindingValue() {
		return bindingValue++;
	}
}
