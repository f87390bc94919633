/*
 * Gathers asynchronous engine update calls, runs them together, and reports their outcome in one
 * dialog. Each registered call wraps an action that receives a callback. When the callback fires,
 * the call records its success or error text in a shared map under that call's identity. The call
 * whose result completes the map queues the alert on the JavaFX thread. The alert lists every
 * message in the order the calls were added, and it is a warning if any call reported an
 * exception.
 */
package oracle.dbtools.raptor.metrics.console;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.stage.Window;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.engine.DXException;
import oracle.dbtools.raptor.metrics.listener.DXOperationCallback;

class Operations {

	private final Window owner;
	private final List<Supplier<Void>> calls = new ArrayList<>();
	/**
	 * The map is keyed by each anonymous Supplier's identity. A call reporting twice overwrites
	 * its entry instead of counting twice toward completion.
	 */
	private final Map<Supplier<Void>,String> messages = new HashMap<>();
	
	/**
	 * Set once any callback carries an exception, and never cleared, so one failure turns the
	 * whole summary into a warning.
	 */
	private boolean errors;
	
	Operations(Window owner) {
		this.owner = owner;
	}
	
	void addCall(
			String success,
			String error,
			Consumer<DXOperationCallback> action) {
				
		Supplier<Void> call = new Supplier<Void>() {

			@Override
			public Void get() {
				
				action.accept(e -> {
					// The lock on messages serialises callbacks, which may arrive on other
					// threads, so the size check sees each completed put.
					synchronized(messages) {
					
					DXException exception = e.getException();
					
					if(exception == null) {
						messages.put(this, success);
					}
					else {
						messages.put(this, error + "\n" + exception.getLocalizedMessage());
						errors = true;
					}
					
					// Only the callback that brings the count up to the number of registered calls
					// triggers the alert. With no calls registered, callAll does nothing and no
					// dialog appears.
					if(messages.size() == calls.size()) {
						Platform.runLater(() -> showAlert());
					}
					}
				});
				
				return null;
			}
		};
		
		calls.add(call);
	}
	
	/**
	 * Calls should all be added before this runs, because completion is judged against the size of
	 * calls at callback time.
	 */
	void callAll() {
		for(Supplier<Void> call : calls) {
			call.get();
		}
	}
	
	private void showAlert() {
		
		StringBuilder builder = new StringBuilder();
		
		for(Supplier<Void> call : calls) {
			builder.append(messages.get(call));
			builder.append("\n\n");
		}
		
		Alert alert;
		
		if(errors) {
			alert = new Alert(Alert.AlertType.WARNING);
			alert.initOwner(owner);
			alert.setTitle(MetricsResources.getString("METRICS_CONSOLE_UPDATE_WARNING"));
			alert.setHeaderText(MetricsResources.getString("METRICS_CONSOLE_UPDATE_SOME_FAILED"));
		}
		else {
			alert = new Alert(Alert.AlertType.INFORMATION);
			alert.initOwner(owner);
			alert.setTitle(MetricsResources.getString("METRICS_CONSOLE_UPDATE_INFORMATION"));
			alert.setHeaderText(MetricsResources.getString("METRICS_CONSOLE_UPDATE_ALL_SUCCESSFUL"));
		}
		
		alert.setContentText(builder.toString());
		alert.showAndWait();
	}
}
