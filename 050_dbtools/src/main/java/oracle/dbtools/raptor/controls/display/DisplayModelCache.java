package oracle.dbtools.raptor.controls.display;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The displays read so far, by their id: a report is opened by its id (a command's REPORT_ID, an
 * action's class arguments) once its file has been read.
 */
public class DisplayModelCache {
  private static final Map<String, DisplayModel> MODELS = new LinkedHashMap<String, DisplayModel>();

  /** Keeps the model under its id (a later model of the same id replaces it); one without id is not kept. */
  public static synchronized void putDisplayModel(DisplayModel model) {
    if (model != null && model.getID() != null) {
      MODELS.put(model.getID(), model);
    }
  }

  /** The model of that id, or null. */
  public static synchronized DisplayModel getDisplayModel(String id) {
    return id == null ? null : MODELS.get(id);
  }

  /** The ids kept, in the order first kept. */
  public static synchronized ArrayList<String> getIds() {
    return new ArrayList<String>(MODELS.keySet());
  }
}
