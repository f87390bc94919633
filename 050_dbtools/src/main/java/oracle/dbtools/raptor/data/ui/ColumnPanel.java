/*
 * Shows one chosen column in the controls on the right and writes edits back into that same column
 * object, so the import's selected columns are changed in place. show fills the controls with
 * _showing raised, which makes changed ignore the events that filling fires; changed, through
 * write and set, copies one control's value into the column and tells the listeners only when the
 * value differs. commit runs changed for every kind of value, before another column is shown and
 * on leaving the page, so edits not yet reported by focus loss or Enter still reach the column.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import oracle.dbtools.data.model.Column;
import oracle.dbtools.importer.core.DataType;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.core.ImportProperties;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.data.core.ColumnChangeEvent;
import oracle.dbtools.raptor.data.core.ColumnChangeListener;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * The import wizard's column page: the columns the import loads (its selected columns) listed on
 * the left, the chosen one's definition on the right: name, type (of those the page offers),
 * precision and scale, nullable, default, comment, and for dates and timestamps the format of the
 * file's values (masks offered by type). What is changed goes into the column and is told to the
 * page's column listeners.
 */
public class ColumnPanel extends DefaultTraversablePanel implements ColumnChangeListener {
	private static final long serialVersionUID = 1L;

	protected ImportProperties _iProps;
	private TraversableContext _context;
	/**
	 * Each listener is kept once and told in the order added.
	 */
	private final List<ColumnChangeListener> _listeners = new ArrayList<ColumnChangeListener>();
	private final DefaultListModel<Column> _columnsModel = new DefaultListModel<Column>();
	private final JList<Column> _columns = new JList<Column>(_columnsModel);
	private final JTextField _name = new JTextField(20);
	private final JComboBox<String> _type = new JComboBox<String>();
	private final JTextField _precision = new JTextField(6);
	private final JTextField _scale = new JTextField(6);
	private final JCheckBox _nullable = new JCheckBox(DataImportArb.getString("COLUMN_NULLABLE"));
	private final JTextField _default = new JTextField(20);
	private final JTextField _comment = new JTextField(20);
	private final JComboBox<String> _format = new JComboBox<String>();
	private final JLabel _precisionLabel = label("COLUMN_PRECISION", _precision);
	private final JLabel _scaleLabel = label("COLUMN_SCALE", _scale);
	private final JLabel _defaultLabel = label("COLUMN_DEFAULT", _default);
	private final JLabel _commentLabel = label("COLUMN_COMMENT", _comment);
	private final JLabel _formatLabel = label("COLUMN_FORMAT", _format);
	/**
	 * Precision shows only while both _precisionShown and _precisionScaleVisible are true, and
	 * scale likewise; format shows while _formatShown holds and the column's type has masks.
	 */
	private boolean _precisionShown = true;
	private boolean _scaleShown = true;
	private boolean _formatShown = true;
	private boolean _precisionScaleVisible = true;
	private Column _current;
	/**
	 * True while code fills the controls, so the events they fire then are not written back into
	 * _current.
	 */
	private boolean _showing;

	public ColumnPanel() {
		super.setLayout(new BorderLayout(12, 0));
		_columns.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_columns.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
				return super.getListCellRendererComponent(list, ((Column) value).getName(), index, selected, focus);
			}
		});
		// commit runs before show, while _current is still the column being left, so its pending
		// edits go into it instead of being overwritten by the next column's values.
		_columns.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				commit();
				show(_columns.getSelectedValue());
			}
		});
		// Editable, so a mask not offered can be typed in.
		_format.setEditable(true);
		JPanel details = new JPanel(new GridBagLayout());
		// Label and control pairs, one grid row each; the checkbox carries its own text, so it has
		// no label.
		Object[][] rows = { { label("COLUMN_NAME", _name), _name }, { label("COLUMN_TYPE", _type), _type }, { _precisionLabel, _precision },
				{ _scaleLabel, _scale }, { null, _nullable }, { _defaultLabel, _default }, { _commentLabel, _comment }, { _formatLabel, _format } };
		for (int y = 0; y < rows.length; y++) {
			if (rows[y][0] != null) {
				details.add((JComponent) rows[y][0], new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 8), 0, 0));
			}
			details.add((JComponent) rows[y][1], new GridBagConstraints(1, y, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
		}
		details.add(new JPanel(), new GridBagConstraints(0, rows.length, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		JScrollPane list = new JScrollPane(_columns);
		list.setPreferredSize(new java.awt.Dimension(180, 200));
		add(list, BorderLayout.WEST);
		add(details, BorderLayout.CENTER);
		_type.addActionListener(e -> changed(ColumnChangeEvent.Type.DATATYPE));
		_nullable.addActionListener(e -> changed(ColumnChangeEvent.Type.NULLABLE));
		_format.addActionListener(e -> changed(ColumnChangeEvent.Type.FORMAT));
		onFocusLost(_name, ColumnChangeEvent.Type.NAME);
		onFocusLost(_precision, ColumnChangeEvent.Type.PRECISION);
		onFocusLost(_scale, ColumnChangeEvent.Type.SCALE);
		onFocusLost(_default, ColumnChangeEvent.Type.DEFAULT);
		onFocusLost(_comment, ColumnChangeEvent.Type.COMMENT);
	}

	private static JLabel label(String key, Component c) {
		JLabel l = new JLabel(DataImportArb.getString(key));
		l.setLabelFor(c);
		return l;
	}

	private void onFocusLost(JTextField field, ColumnChangeEvent.Type type) {
		field.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				changed(type);
			}
		});
		// Both Enter and focus loss call changed; the second call writes nothing, as set then
		// finds the values equal.
		field.addActionListener(e -> changed(type));
	}

	/** The types offered: all an import knows. */
	protected void setupColumnDetails(TraversableContext ctx) {
		setupColumnDetails(ctx, DataType.values());
	}

	/** The types offered: those named. */
	protected void setupColumnDetails(TraversableContext ctx, DataType[] types) {
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();
		for (DataType t : types) {
			model.addElement(t.name());
		}
		// _showing is raised around setModel so any event the combo fires then is ignored by
		// changed.
		_showing = true;
		_type.setModel(model);
		_showing = false;
	}

	@Override
	public void onEntry(TraversableContext context) {
		_context = context;
		_iProps = (ImportProperties) context.get("IMPORT_PROPERTIES");
		setupColumnDetails(context);
		// _current is cleared before the list is, so any commit the clearing sets off writes
		// nothing into a column left from an earlier entry.
		_current = null;
		_columnsModel.clear();
		Column[] columns = (Column[]) _iProps.get(ImportKeys.SELECTED_COLUMNS);
		for (Column c : columns == null ? new Column[0] : columns) {
			_columnsModel.addElement(c);
		}
		if (!_columnsModel.isEmpty()) {
			// Selecting the first column shows it through the selection listener; the show below
			// also clears the controls when there are no columns.
			_columns.setSelectedIndex(0);
		}
		show(_columns.getSelectedValue());
		updateExpectedTransition();
	}

	@Override
	public void onExit(TraversableContext context) throws TraversalException {
		// Writes values still being edited, such as a text field that has focus, whichever way the
		// wizard leaves.
		commit();
	}

	public TraversableContext getContext() {
		return _context;
	}

	/** Tells the wizard the steps ahead; the page's own transitions are a subclass's. */
	protected void updateExpectedTransition() {
	}

	public void addColumnChangeListener(ColumnChangeListener l) {
		if (!_listeners.contains(l)) {
			_listeners.add(l);
		}
	}

	/** A changed type changes the formats offered. */
	@Override
	public void columnChanged(ColumnChangeEvent e) {
		if (e.getType() == ColumnChangeEvent.Type.DATATYPE) {
			showFormats(e.getColumn());
		}
	}

	public void setNullVisible(boolean visible) {
		_nullable.setVisible(visible);
	}

	public void setDefaultVisible(boolean visible) {
		_defaultLabel.setVisible(visible);
		_default.setVisible(visible);
	}

	public void setCommentVisible(boolean visible) {
		_commentLabel.setVisible(visible);
		_comment.setVisible(visible);
	}

	public void setNameEnabled(boolean enabled) {
		_name.setEnabled(enabled);
	}

	/** Which of precision, scale and format the page shows at all. */
	public void setPrecisionProfile(boolean precision, boolean scale, boolean format) {
		_precisionShown = precision;
		_scaleShown = scale;
		_formatShown = format;
		showFormats(_current);
	}

	/** Whether the chosen column's precision and scale show (as the page's profile allows). */
	public void setPrecisionScaleVisible(boolean visible) {
		_precisionScaleVisible = visible;
		showFormats(_current);
	}

	protected String[] getDateMasks() {
		return new String[] { "DD-MON-RR", "YYYY-MM-DD" };
	}

	protected String[] getTimestampMasks() {
		return new String[] { "YYYY-MM-DD HH24:MI:SS.FF" };
	}

	protected String[] getTimestamptzMasks() {
		return new String[] { "YYYY-MM-DD HH24:MI:SS.FF TZH:TZM" };
	}

	/**
	 * DATE gives the date masks, TIMESTAMP and TIMESTAMPLTZ the timestamp ones, TIMESTAMPTZ those
	 * with a time zone; any other type gives null, which hides the format row. Subclasses may
	 * override the three mask lists.
	 */
	private String[] getMasks(String type) {
		if ("DATE".equals(type)) {
			return getDateMasks();
		}
		if ("TIMESTAMP".equals(type) || "TIMESTAMPLTZ".equals(type)) {
			return getTimestampMasks();
		}
		if ("TIMESTAMPTZ".equals(type)) {
			return getTimestamptzMasks();
		}
		return null;
	}

	private void show(Column c) {
		_current = c;
		_showing = true;
		try {
			_name.setText(c == null ? "" : c.getName());
			// A type the combo lacks is added first: an uneditable combo ignores selecting an item
			// it does not hold and keeps the previous type, which the next commit would write into
			// this column.
			if (c != null && c.getType() != null && ((DefaultComboBoxModel<String>) _type.getModel()).getIndexOf(c.getType()) < 0) {
				_type.addItem(c.getType());
			}
			_type.setSelectedItem(c == null ? null : c.getType());
			_precision.setText(c == null ? "" : String.valueOf(c.getPrecision()));
			_scale.setText(c == null ? "" : String.valueOf(c.getScale()));
			_nullable.setSelected(c != null && c.isNullable());
			_default.setText(c == null || c.getDefault() == null ? "" : c.getDefault());
			_comment.setText(c == null || c.getComment() == null ? "" : c.getComment());
			showFormats(c);
		} finally {
			_showing = false;
		}
	}

	private void showFormats(Column c) {
		String[] masks = c == null ? null : getMasks(c.getType());
		// The flag is saved and restored, not cleared, because show calls this with it raised and
		// needs it raised until its own finally.
		boolean showing = _showing;
		_showing = true;
		_format.removeAllItems();
		for (String m : masks == null ? new String[0] : masks) {
			_format.addItem(m);
		}
		// The column's own format if it has one, else the first mask: a DATE column with no format
		// shows DD-MON-RR, and the next commit writes that into the column, as write finds "" and
		// DD-MON-RR differ.
		_format.setSelectedItem(c == null || c.getFormat() == null || c.getFormat().isEmpty() ? (masks == null || masks.length == 0 ? null : masks[0]) : c.getFormat());
		_showing = showing;
		_formatLabel.setVisible(_formatShown && masks != null);
		_format.setVisible(_formatShown && masks != null);
		_precisionLabel.setVisible(_precisionShown && _precisionScaleVisible);
		_precision.setVisible(_precisionShown && _precisionScaleVisible);
		_scaleLabel.setVisible(_scaleShown && _precisionScaleVisible);
		_scale.setVisible(_scaleShown && _precisionScaleVisible);
		revalidate();
	}

	/** The controls' values into the column; what changed is told. */
	private void changed(ColumnChangeEvent.Type type) {
		// Nothing is written while code fills the controls or while no column is chosen.
		if (_showing || _current == null) {
			return;
		}
		if (write(type)) {
			ColumnChangeEvent e = new ColumnChangeEvent(this, _current, type);
			// The formats are rebuilt before the listeners run, so they see the combo offering the
			// new type's masks.
			if (type == ColumnChangeEvent.Type.DATATYPE) {
				showFormats(_current);
			}
			// A copy, so a listener may add listeners while it is being told.
			for (ColumnChangeListener l : new ArrayList<ColumnChangeListener>(_listeners)) {
				l.columnChanged(e);
			}
		}
	}

	private void commit() {
		// Every kind in enum order; only those whose value differs make an event, so an edited
		// name and comment give NAME, then COMMENT.
		for (ColumnChangeEvent.Type t : ColumnChangeEvent.Type.values()) {
			changed(t);
		}
	}

	/** Writes one value of the controls into the chosen column; true when it changed. */
	private boolean write(ColumnChangeEvent.Type type) {
		Column c = _current;
		switch (type) {
		case NAME:
			// The name is compared and stored trimmed, so added spaces alone change nothing.
			return set(c.getName(), _name.getText().trim(), () -> c.setName(_name.getText().trim()));
		case DATATYPE:
			return _type.getSelectedItem() != null && set(c.getType(), (String) _type.getSelectedItem(), () -> c.setType((String) _type.getSelectedItem()));
		case PRECISION:
			// Text that is not a whole number falls back to the column's value, so set sees no
			// change: 12a keeps the precision, while " 08 " becomes 8.
			return set(String.valueOf(c.getPrecision()), number(_precision, c.getPrecision()), () -> c.setPrecision(Integer.parseInt(number(_precision, c.getPrecision()))));
		case SCALE:
			return set(String.valueOf(c.getScale()), number(_scale, c.getScale()), () -> c.setScale(Integer.parseInt(number(_scale, c.getScale()))));
		case NULLABLE:
			return set(String.valueOf(c.isNullable()), String.valueOf(_nullable.isSelected()), () -> c.setNullable(_nullable.isSelected()));
		case DEFAULT:
			// A null default or comment compares as empty, so an empty field over a null value
			// writes nothing.
			return set(c.getDefault() == null ? "" : c.getDefault(), _default.getText(), () -> c.setDefault(_default.getText()));
		case COMMENT:
			return set(c.getComment() == null ? "" : c.getComment(), _comment.getText(), () -> c.setComment(_comment.getText()));
		case FORMAT:
			Object f = _format.getSelectedItem();
			// When no format is selected, nothing is written.
			return f != null && set(c.getFormat() == null ? "" : c.getFormat(), f.toString(), () -> c.setFormat(f.toString()));
		default:
			return false;
		}
	}

	private static String number(JTextField field, int current) {
		try {
			return String.valueOf(Integer.parseInt(field.getText().trim()));
		} catch (NumberFormatException e) {
			return String.valueOf(current);
		}
	}

	/**
	 * Runs the setter only when the strings differ and reports whether it did; callers turn each
	 * value into a string so one comparison serves every kind.
	 */
	private static boolean set(String old, String now, Runnable write) {
		if (now.equals(old)) {
			return false;
		}
		write.run();
		return true;
	}
}
