/*
 * Embeds a freshly created panel from its PanelTemplate into the linked StackPane when opened. The
 * panel's data stream is switched on and off as the monitor starts and stops.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.StackPane;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;
import oracle.dbtools.raptor.metrics.panel.PanelTemplate;
import oracle.dbtools.raptor.metrics.panel.TemplateInstance;

@DefaultProperty("panelTemplate")
public class InclusionMonitor implements Monitor {
	/**
	 * Stays null until onOpen, and also when the template yields no panel.
	 */
	private TemplateInstance<Parent> instance;
	
	protected class Listener implements InstanceListener {
		@Override
		public void onOpen(Context context) {
			StackPane root = context.getLinkedTarget(StackPane.class, InclusionMonitor.this);
			
			instance = getPanelTemplate().newPanel();
			// Nothing is added when the template yields no panel. onStart and onStop, likewise,
			// skip the instance when there is none.
			if (instance != null) {
				// setAll replaces anything the StackPane already held with the new panel's root.
				root.getChildren().setAll(instance.getRootObject());
			}
		}

		@Override
		public void onStart(Context context, DXListenerList listenerList) {
			if (instance != null) {
				instance.getContext().setDataStreamEnabled(true);
			}
		}

		@Override
		public void onStop(Context context, DXListenerList listenerList) {
			if (instance != null) {
				instance.getContext().setDataStreamEnabled(false);
			}
		}
	}
	
	public InclusionMonitor() {
		init(new Listener());
	}

	/**
	 * The default property, so a child declared inside this element in markup becomes the
	 * template.
	 */
	private final ObjectProperty<PanelTemplate<Parent>> panelTemplateProperty =  new SimpleObjectProperty<>(this, "panelTemplate");
	public PanelTemplate<Parent> getPanelTemplate() { return panelTemplateProperty.get(); }
	public void setPanelTemplate(PanelTemplate<Parent> template) { panelTemplateProperty.set(template); }
	public ObjectProperty<PanelTemplate<Parent>> panelTemplateProperty() { return panelTemplateProperty; }

	/**
	 * Links only to a StackPane, which onOpen then looks up as the panel's host.
	 */
	@Override
	public Class<? extends Node> getBindToClass() {
		return StackPane.class;
	}
}
