package oracle.dbtools.worksheet;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.worksheet.commands.autotrace.AutotracePanel;
import oracle.dbtools.worksheet.commands.autotrace.AutotraceTreeModel;

/**
 * What the worksheet supports on the connections of one JDBC driver: named features, and the
 * model its explain plan and autotrace panels read the plan with. Extensions register the
 * features of their drivers; a driver nobody registered gets the default ones.
 */
public class WorksheetFeatures {
	private static final Map<String, WorksheetFeatures> s_features = new ConcurrentHashMap<String, WorksheetFeatures>();
	private static final WorksheetFeatures DEFAULT = new WorksheetFeatures(new ArrayList<String>());

	private final List<String> m_names;

	public WorksheetFeatures(List<String> featureNames) {
		m_names = new ArrayList<String>(featureNames);
	}

	/** The constructor, taking the panel, of the plan model the autotrace panels use. */
	public Constructor<? extends AutotraceTreeModel> getAutotraceModelConstructor() {
		try {
			return AutotraceTreeModel.class.getConstructor(AutotracePanel.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void registerFeatures(String driver, WorksheetFeatures features) {
		s_features.put(driver, features);
	}

	/** The features of the connections of driver (the defaults when it registered none). */
	public static WorksheetFeatures getFeatures(String driver) {
		WorksheetFeatures f = driver == null ? null : s_features.get(driver);
		return f != null ? f : DEFAULT;
	}
}
