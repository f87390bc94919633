/*
 * Maps the Java class of each ONSD field type to a shared DefaultOnsdTableCellRenderer for that
 * type, and hands the renderers out through one lazily built singleton. The private constructor
 * fills the map once by asking OnsdUtil which class stands for each FieldDef.Type.
 * getDefaultTableCellRenderer then looks up the requested class and falls back to a plain Swing
 * renderer when nothing matches.
 */
package oracle.dbtools.raptor.onsd.controls.cellrenderer;

import java.util.Hashtable;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import oracle.dbtools.raptor.controls.cellrenderers.RaptorTableCellRendererFactory;
import oracle.dbtools.raptor.onsd.OnsdUtil;
import oracle.kv.table.FieldDef;

/***
 * 
 * Factory for creating table cell renderers
 *
 */
public class TableCellRendererFactory implements
		RaptorTableCellRendererFactory {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static TableCellRendererFactory INSTANCE = null;
	/**
	 * Keyed by the class OnsdUtil reports for a field type; Hashtable rejects null keys, so
	 * getClassForFieldType must return a class for every type put here.
	 */
	Hashtable<Class<?>, TableCellRenderer> rendererMap = new Hashtable<Class<?>,TableCellRenderer>();
	
	/***
	 * Constructor 
	 */
	private TableCellRendererFactory() {
		OnsdUtil instance = OnsdUtil.getInstance();
		
		// If two field types report the same class, the later put replaces the earlier renderer,
		// so the map keeps one renderer per class, not per type.
		rendererMap.put(instance.getClassForFieldType(FieldDef.Type.ARRAY), new DefaultOnsdTableCellRenderer(FieldDef.Type.ARRAY));
		rendererMap.put(instance.getClassForFieldType(FieldDef.Type.BINARY), new DefaultOnsdTableCellRenderer(FieldDef.Type.BINARY));
		rendererMap.put(instance.getClassForFieldType(FieldDef.Type.BOOLEAN), new DefaultOnsdTableCellRenderer(FieldDef.Type.BOOLEAN));
		rendererMap.put(instance.getClassForFieldType(FieldDef.Type.DOUBLE), new DefaultOnsdTableCellRenderer(FieldDef.Type.DOUBLE));
		rendererMap.put(instance.getClassForFieldType(FieldDef.Type.ENUM), new DefaultOnsdTableCellRenderer(FieldDef.Type.ENUM));
		rendererMap.put(instance.getClassForFieldType(FieldDef.Type.FIXED_BINARY), new DefaultOnsdTableCellRenderer(FieldDef.Type.FIXED_BINARY));
		rendererMap.put(instance.getClassForFieldType(FieldDef.Type.FLOAT), new DefaultOnsdTableCellRenderer(FieldDef.Type.FLOAT));
		rendererMap.put(instance.getClassForFieldType(FieldDef.Type.INTEGER), new DefaultOnsdTableCellRenderer(FieldDef.Type.INTEGER));
		rendererMap.put(instance.getClassForFieldType(FieldDef.Type.LONG), new DefaultOnsdTableCellRenderer(FieldDef.Type.LONG));
		rendererMap.put(instance.getClassForFieldType(FieldDef.Type.MAP), new DefaultOnsdTableCellRenderer(FieldDef.Type.MAP));
		rendererMap.put(instance.getClassForFieldType(FieldDef.Type.RECORD), new DefaultOnsdTableCellRenderer(FieldDef.Type.RECORD));
		rendererMap.put(instance.getClassForFieldType(FieldDef.Type.STRING), new DefaultOnsdTableCellRenderer(FieldDef.Type.STRING));
	}
	
	/***
	 * Get the TableCellRendererFactory singleton
	 * 
	 * @return the factory
	 */
	public static TableCellRendererFactory getInstance() {
		// The unlocked check skips the lock once the instance exists; the second check inside the
		// lock stops two racing threads from each building a factory.
		if (INSTANCE == null) {
			synchronized(TableCellRendererFactory.class) {
				if (INSTANCE == null) {
					INSTANCE = new TableCellRendererFactory();
				}
			}
		}
		return INSTANCE;
	}
	
	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.controls.cellrenderers.RaptorTableCellRendererFactory#getDefaultTableCellRenderer(java.lang.Class)
	 */
	public TableCellRenderer getDefaultTableCellRenderer(Class<?> datatypeClass) {
		// A class with no entry gets a fresh DefaultTableCellRenderer on every call; it is not
		// stored in the map.
		TableCellRenderer defaultTableCellRenderer = rendererMap.get(datatypeClass);
		
		if (defaultTableCellRenderer == null) {
			defaultTableCellRenderer = new DefaultTableCellRenderer();
		}
		
		return defaultTableCellRenderer;
	}
}
