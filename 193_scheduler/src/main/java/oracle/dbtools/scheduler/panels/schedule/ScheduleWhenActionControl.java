/*
 * Lets the user choose and edit when a scheduler object runs, using a card layout with one card
 * per kind of trigger and a ScheduleWhenModel that holds the chosen values. Model events reach
 * propertyChangeDelegate through delegateChangelistener. The first listener on that hub copies
 * each property as a string into the flat Value returned by getValue, along with the derived
 * schedule and queue spec strings. Each child control registers two listeners: one pushes local
 * edits into the model, and one on the hub pushes model changes back into the control. The cards
 * are built only on the first getUI call, so setEditable must not run before it; selecting a card
 * sets EVENT_TYPE, and an EVENT_TYPE change selects the matching card.
 */
package oracle.dbtools.scheduler.panels.schedule;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.Connection;
import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.datatypes.objects.OraTIMESTAMPTZ;
import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;
import oracle.dbtools.raptor.models.SQLComboxModel;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.CardLayoutActionControl;
import oracle.dbtools.raptor.ui.controls.GroupActionControl;
import oracle.dbtools.raptor.ui.controls.OptionalActionControl;
import oracle.dbtools.raptor.ui.controls.PropertyPanelActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TemporalActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.ui.panels.CardLayoutPanel;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.panels.IdSqlComboBoxActionControl;
import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalActionControl;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.IdentifierImpl;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.QualifiedIdentifier;
import oracle.dbtools.scheduler.panels.schedule.ScheduleWhenModel.EventType;
import oracle.dbtools.scheduler.panels.schedule.ScheduleWhenModel.Property;
import oracle.javatools.util.ArrayMap;

public class ScheduleWhenActionControl extends ActionControl {

	protected static final String EMPTY_STRING = "";
	protected static final String WHITESPACE = " ";
	protected static final String UNDERSCORE = "_";
	protected static final String PERIOD = ".";
	/**
	 * Wrapping the period in a character class makes it match a literal dot when used as a regular
	 * expression, instead of any character.
	 */
	protected static final String PERIOD_REGEX = "[" + PERIOD + "]";

	/**
	 * The kind of object being edited; createScheduleCard and the constructor use it to decide
	 * which cards exist and whether queue and file watcher triggers are offered.
	 */
	public enum FCOTarget {
		SCHEDULE, JOB, WINDOW, JOB_IN_MEMORY
	};

	/**
	 * Ties each card to the model EventType it stands for, so a card selection can be turned into
	 * an event type and an event type back into a card.
	 */
	public enum CardType {

		IMMEDIATE(ScheduleWhenModel.EventType.IMMEDIATE), ONCE(ScheduleWhenModel.EventType.DELAYED), CALENDAR(
				ScheduleWhenModel.EventType.REPEATING), QUEUE(ScheduleWhenModel.EventType.QUEUE_EVENT), FILE_WATCHER(
						ScheduleWhenModel.EventType.FILE_EVENT), SCHEDULE(
								ScheduleWhenModel.EventType.NAMED_SCHEDULE), 
								WINDOW(ScheduleWhenModel.EventType.NAMED_WINDOW),
								WINDOW_GROUP(ScheduleWhenModel.EventType.NAMED_WINDOW_GROUP);
		private final EventType eventType;
		private final String displayName;

		private CardType(EventType eventType) {
			this.eventType = eventType;
			// super.toString gives the constant name, because toString is overridden, so CALENDAR
			// looks up the key SCHEDULEWHEN_CARD_CALENDAR_LABEL.
			this.displayName = SchedulerArb.getString("SCHEDULEWHEN_CARD_" + super.toString() + "_LABEL");
		}

		public EventType getEventType() {
			return eventType;
		}

		public String getDisplayName() {
			// Falls back to the constant name when the resource lookup returned null.
			return displayName == null ? super.toString() : displayName;
		}

		/**
		 * Return the display name
		 */
		public String toString() {
			return getDisplayName();
		}
	}

	/**
	 * Tries display names first and then constant names through valueOf, so both the shown label
	 * and a name such as "CALENDAR" resolve; an unknown or null name makes valueOf throw.
	 */
	public static CardType getCardType(String cardName) {
		for (CardType type : CardType.values()) {
			if (type.displayName.equals(cardName))
				return type;
		}
		return CardType.valueOf(cardName);
	}

	/**
	 * Returns the first card whose event type is identical to the argument, or null when none
	 * matches, which includes a null event type.
	 */
	public static CardType getCardType(EventType eventType) {
		for (CardType type : CardType.values()) {
			if (type.eventType == eventType)
				return type;
		}
		return null;
	}

	/**
	 * Combo box used for every owner-and-name selection; it wraps raw string elements in
	 * QualifiedIdentifier objects.
	 */
	protected class WhenIdSqlComboBoxActionControl extends IdSqlComboBoxActionControl {

		public WhenIdSqlComboBoxActionControl(String name, String description, Connection connection, String query,
				Map<String, Object> substitutionMap, String identifier, boolean loadImmediately,
				boolean addDefaultElements) {
			super(name, description, connection, query, substitutionMap, identifier, loadImmediately,
					addDefaultElements);
		}

		@Override
		protected Object convertToElement(Object element) {
			if (element instanceof String) {
				String name = (String) element;
				// An empty string and a null element both become an identifier built from null, so
				// blank rows are treated alike.
				return new QualifiedIdentifier(name.length() > 0 ? name : null);
			} else if (element == null) {
				return new QualifiedIdentifier(null);
			}
			return element;
		}
	}

	/**
	 * Combo box for the agent list; it turns error raising off before the model is created, so a
	 * failed load can be detected through isLoaded instead of surfacing an error.
	 */
	protected class adminSqlComboBoxActionControl extends WhenIdSqlComboBoxActionControl {

		public adminSqlComboBoxActionControl(String name, String description, Connection connection, String query,
				Map<String, Object> substitutionMap, String identifier, boolean loadImmediately,
				boolean addDefaultElements) {
			super(name, description, connection, query, substitutionMap, identifier, loadImmediately,
					addDefaultElements);
		}

		@Override
		protected SQLComboxModel createModel(String comboboxName, String query, Map<String, Object> substitutionMap,
				String identifier) {
			// Must run before super.createModel, because the model is created and possibly loaded
			// inside that call.
			setRaiseError(false);
			return super.createModel(comboboxName, query, substitutionMap, identifier);
		}
	}

	private final FCOTarget target;
	private final Connection connection;
	/**
	 * Flat key-to-string map returned by getValue; the hub listener in the constructor keeps it in
	 * step with the model and removes keys whose value becomes null.
	 */
	private ActionControl.Value value;
	/**
	 * Last date chosen on the Once card, kept while another card is shown so that switching back
	 * to Once can restore it into START_DATE.
	 */
	private OraTemporalDatum cacheDelayedStartDate;
	/**
	 * Formats dates written into value; the control format goes to the date pickers. Both are
	 * cloned before every use.
	 */
	private final Format valuesDateFormat;
	private final DateFormat controlDateFormat;

	private ScheduleWhenModel model;
	private PropertyChangeListener delegateChangelistener;
	/**
	 * Hub that all internal listeners attach to; it outlives setModel, so controls keep listening
	 * when the model is replaced.
	 */
	private final PropertyChangeSupport propertyChangeDelegate;
	private CardLayoutActionControl cardActionControl;
	private Map<CardType, ActionControl> cardMap;
	private CardLayoutPanel.Type type;
	private String cardLayoutTitle;
	private final boolean fileWatcherAllowed;
	private final boolean queueAllowed;
	/**
	 * Set once the card control has been built, even if building threw, so getUI never builds
	 * twice.
	 */
	private boolean layedOut = false;

	public ScheduleWhenActionControl(String name, String description, CardLayoutPanel.Type type,
			String cardLayoutTitle, FCOTarget target, final Connection connection) {
		this(name, description, type, cardLayoutTitle, target, connection, null);
	}

	public ScheduleWhenActionControl(String name, String description, CardLayoutPanel.Type type,
			String cardLayoutTitle, FCOTarget target, final Connection connection, final Format valuesDateFormat) {
		this(name, description, type, cardLayoutTitle, target, connection, valuesDateFormat, null);
	}

	public ScheduleWhenActionControl(String name, String description, CardLayoutPanel.Type type,
			String cardLayoutTitle, FCOTarget target, final Connection connection, final Format valuesDateFormat,
			DateFormat controlDateFormat) {
		super(name, description);
		this.propertyChangeDelegate = new PropertyChangeSupport(this);
		this.type = type;
		this.cardLayoutTitle = cardLayoutTitle;
		this.cardActionControl = null;
		this.target = target;
		this.connection = connection;
		// File watcher triggers are offered only for schedules and regular jobs, and only when the
		// version check against 11.2 passes.
		this.fileWatcherAllowed = target != FCOTarget.WINDOW
				&& target != FCOTarget.JOB_IN_MEMORY 
				&& RaptorVersionTracker.checkVersion(connection, null, new Version("11.2"));
		// Queue triggers follow the same target rule but are checked against the 10gR2 version
		// constant.
		this.queueAllowed = target != FCOTarget.WINDOW
				&& target != FCOTarget.JOB_IN_MEMORY 
				&& RaptorVersionTracker.checkVersion(connection, null, DBUtil.ORACLE10gR2_VERSION);
		this.value = new Value();
		this.cacheDelayedStartDate = null;
		this.valuesDateFormat = valuesDateFormat;
		this.controlDateFormat = controlDateFormat;
		// Must exist before setModel is called, since setModel registers this listener on the new
		// model.
		this.delegateChangelistener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				propertyChangeDelegate.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
			}
		};
		this.model = null;

		setModel(new ScheduleWhenModel());

		// Mirrors every model change into value under the property's value name and then tells
		// this control's own listeners. Owner and name changes also recompute the combined spec
		// string, so the separate keys and the spec key change together.
		propertyChangeDelegate.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Property property = Property.valueOf(evt.getPropertyName());
				String key = property.getValueName();
				Object value = evt.getNewValue();

				// A null result removes the key, so a cleared property disappears from value
				// rather than being stored as null.
				updateValueProperty(key, castToString(property, value));

				switch (property) {
				case SCHEDULE_OWNER:
				case SCHEDULE_NAME:
					value = model.makeScheduleSpec();
					// For example, picking another schedule changes SCHEDULE_OWNER and
					// SCHEDULE_NAME, and each of those events rebuilds SCHEDULE_SPEC from the
					// model's current owner and name.
					updateValueProperty(ScheduleWhenModel.SCHEDULE_SPEC, (String) value);
					break;

				case EVENT_QUEUE_OWNER:
				case EVENT_QUEUE_NAME:
				case EVENT_QUEUE_AGENT:
				case FILE_WATCHER_OWNER:
				case FILE_WATCHER_NAME:
					// Queue agent and file watcher changes share QUEUE_SPEC, which the model
					// builds from whatever event source is currently set.
					value = model.makeQueueSpec();
					updateValueProperty(ScheduleWhenModel.QUEUE_SPEC, (String) value);
					break;

				}

				firePropertyChangeListeners();
			}
		});
	}

	/**
	 * Keeps value free of null entries: a non-null string replaces the entry for key, and null
	 * deletes it.
	 */
	protected void updateValueProperty(final String key, final String value) {
		if (value != null) {
			this.value.add(key, value);
		} else {
			this.value.remove(key);
		}
	}

	public ScheduleWhenActionControl(CardLayoutPanel.Type type, String cardLayoutTitle, FCOTarget target,
			Connection connection) {
		this(null, null, type, cardLayoutTitle, target, connection);
	}

	protected ActionControl getCalendarPanel() {
		return new PropertyPanelActionControl();
	}

	/**
	 * @return a copy of the valuesDateFormat
	 */
	private Format getValuesDateFormat() {
		// Each caller gets its own copy because java.text.Format objects keep internal state and
		// are not safe to share between users.
		return this.valuesDateFormat != null ? (Format) this.valuesDateFormat.clone() : null;
	}

	/**
	 * @return a copy of the controlDateFormat
	 */
	private DateFormat getControlDateFormat() {
		return this.controlDateFormat != null ? (DateFormat) this.controlDateFormat.clone() : null;
	}

	@Override
	public ActionControl.Value getValue() {
		return this.value;
	}

	@Override
	public CardLayoutPanel getUI() {
		// The cards are built lazily because building them runs database queries through the combo
		// boxes. The flag is set in finally, so a build that throws is not retried.
		if (!layedOut) {
			try {
				cardActionControl = createScheduleCard();
			} finally {
				layedOut = true;
			}
		}
		return cardActionControl.getUI();
	}

	@Override
	public void setEditable(boolean editable) {
		// Relies on getUI having been called first; before that cardActionControl is null.
		this.cardActionControl.setEditable(editable);
	}

	public ScheduleWhenModel getModel() {
		return this.model;
	}

	public void setModel(final ScheduleWhenModel newModel) {
		ScheduleWhenModel oldModel = this.model;

		// Passing the current model does nothing, and null is replaced by a fresh empty model, so
		// model is never null after this call.
		if (newModel != oldModel) {
			if (oldModel != null) {
				// Unhooks the old model so its later changes no longer reach the hub or value.
				oldModel.removePropertyChangeListener(this.delegateChangelistener);
			}

			this.model = newModel != null ? newModel : new ScheduleWhenModel();

			this.model.addPropertyChangeListener(this.delegateChangelistener);
			// Calls the new model's firePropertyChangeListeners with the old model; the events it
			// fires reach the hub through delegateChangelistener, so controls and value can pick
			// up the new values.
			this.model.firePropertyChangeListeners(oldModel);
		}
	}

	protected String getQuery(Connection connection, String key) {
		// Queries are looked up by key for this class and connection, so one key can give a query
		// suited to the connected database.
		return Utils.getQuery(ScheduleWhenActionControl.class, connection, key);
	}

	protected CardLayoutActionControl createScheduleCard() {

		// Double-brace initialisation: the anonymous subclass's initialiser runs these puts and
		// reads target and the allowed flags from the enclosing control. For a JOB with both
		// checks passing, all eight cards are added; a WINDOW gets only Calendar and Schedule; an
		// in-memory job gets Calendar and the in-memory Schedule card.
		cardMap = new ArrayMap<CardType, ActionControl>() {
			{

				// Jobs Only
				if (target == FCOTarget.JOB) {
					put(CardType.IMMEDIATE, createImmediatePanel());
					put(CardType.ONCE, createOncePanel());
				}

				// All
				put(CardType.CALENDAR, createCalendarPanel());
				if (queueAllowed) {
					put(CardType.QUEUE, createQueueEventPanel());
				}

				// 11+ All
				if (fileWatcherAllowed) {
					put(CardType.FILE_WATCHER, createFileWatcherEventPanel());
				}

				// Everything but schedules
				if (target != FCOTarget.SCHEDULE) {   
					if (target == FCOTarget.JOB_IN_MEMORY) {
						put(CardType.SCHEDULE, createScheduleIMPanel());
					} else {				
						put(CardType.SCHEDULE, createSchedulePanel());
					}
					
					// Not for windows or in-memory jobs
					if (target != FCOTarget.WINDOW) {
						if (target != FCOTarget.JOB_IN_MEMORY) {
							put(CardType.WINDOW, createWindowPanel());
							put(CardType.WINDOW_GROUP, createWindowGroupPanel());
						}
					}
				}
			}
		};

		final CardLayoutActionControl scheduleCard = new CardLayoutActionControl(null, // no
																				// name
				null, // no
						// description
				type, cardLayoutTitle, cardMap);

		// Fixed preferred size for the card area, 410 by 196 pixels.
		scheduleCard.getUI().setPreferredSize(new Dimension(410, 196));
		// Shows the card for the model's current event type; getCardType returns null when no card
		// matches, for example when the event type is null.
		scheduleCard.setSelected(getCardType(this.model.getEventType()));

		// A user's card switch writes the matching event type into the model. An empty card name
		// is turned into null before lookup.
		scheduleCard.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Value value = (ActionControl.Value) evt.getNewValue();
				String cardName = value != null ? value.get() : null;
				CardType cardType = getCardType(castEmptyToNull(cardName));
				EventType eventType = cardType != null ? cardType.getEventType() : null;

				// when the user changes card then always sync up with the
				// model
				ScheduleWhenActionControl.this.model.setProperty(Property.EVENT_TYPE, eventType);

				// The Once date control writes START_DATE only while the event type is DELAYED, so
				// on entering Once its cached date is pushed into the model explicitly.
				if (eventType == EventType.DELAYED) {
					ScheduleWhenActionControl.this.model.setProperty(Property.START_DATE,
							cacheDelayedStartDate);
				}
			}
		});

		// Model to card direction: an EVENT_TYPE change selects the matching card. Exceptions are
		// swallowed because one that escaped would stop PropertyChangeSupport from calling the
		// remaining hub listeners.
		propertyChangeDelegate.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				try {
					Property property = Property.valueOf(evt.getPropertyName());

					switch (property) {
					case EVENT_TYPE: {
						EventType newValue = (EventType) evt.getNewValue();
						CardType cardType = getCardType(newValue);
						scheduleCard.setSelected(cardType);
						break;
					}
					default:
						break;
					}
				} catch (Exception ignore) {
				}
			}
		});

		return scheduleCard;
	}

	protected ActionControl createImmediatePanel() {
		// Immediate runs take no settings, so this card has no child controls.
		return new PropertyPanelActionControl();
	}

	protected ActionControl createOncePanel() {
		PropertyPanelActionControl control = new PropertyPanelActionControl();
		control.addChildControls(new ArrayList<ActionControl>() {
			{
				// The only field on this card is the start date; its value is only written to the
				// model while DELAYED is the event type.
				add(getDelayedStartDateActionControl());
			}
		});
		return control;
	}

	protected ActionControl createCalendarPanel() {
		PropertyPanelActionControl control = new PropertyPanelActionControl();
		control.addChildControls(new ArrayList<ActionControl>() {
			{
				add(getRepeatIntervalActionControl());
				// Each call to getCalendarGroupActionControl builds new start and end controls, so
				// the Calendar, Queue and File Watcher cards each have their own pair, all tied to
				// the same model properties.
				add(getCalendarGroupActionControl());
			}
		});
		return control;
	}

	protected ActionControl createQueueEventPanel() {
		PropertyPanelActionControl control = new PropertyPanelActionControl();
		control.addChildControls(new ArrayList<ActionControl>() {
			{
				add(getEventQueueIdActionControl());
				add(getEventAgentActionControl());
				add(getEventConditionActionControl());
				add(getCalendarGroupActionControl());
			}
		});
		return control;
	}

	protected ActionControl createFileWatcherEventPanel() {
		PropertyPanelActionControl control = new PropertyPanelActionControl();
		control.addChildControls(new ArrayList<ActionControl>() {
			{
				add(getFileWatcherIdActionControl());
				add(getEventConditionActionControl());
				add(getCalendarGroupActionControl());
			}
		});
		return control;
	}

	protected ActionControl createSchedulePanel() {
		PropertyPanelActionControl control = new PropertyPanelActionControl();
		control.addChildControls(new ArrayList<ActionControl>() {
			{
				add(getScheduleIdActionControl());
			}
		});
		return control;
	}

	protected ActionControl createScheduleIMPanel() {
		PropertyPanelActionControl control = new PropertyPanelActionControl();
		control.addChildControls(new ArrayList<ActionControl>() {
			{
				add(getScheduleIMIdActionControl());
			}
		});
		return control;
	}

	protected ActionControl createWindowPanel() {
		PropertyPanelActionControl control = new PropertyPanelActionControl();
		control.addChildControls(new ArrayList<ActionControl>() {
			{
				add(getWindowIdActionControl());
			}
		});
		return control;
	}

	protected ActionControl createWindowGroupPanel() {
		PropertyPanelActionControl control = new PropertyPanelActionControl();
		control.addChildControls(new ArrayList<ActionControl>() {
			{
				add(getWindowGroupIdActionControl());
			}
		});
		return control;
	}

	/**
	 * Groups the optional start date and end date controls; getChildControls is overridden to
	 * return this fixed list.
	 */
	protected ActionControl getCalendarGroupActionControl() {

		final List<ActionControl> group = new ArrayList<ActionControl>() {
			{
				add(getOptionalStartDateActionControl());
				add(getOptionalEndDateActionControl());
			}
		};

		return new GroupActionControl() {
			@Override
			public List<ActionControl> getChildControls() {
				return group;
			}
		};
	}

	protected ActionControl getDelayedStartDateActionControl() {
		final Property PROPERTY = Property.START_DATE;
		// The initial value is read from the model when the control is built, which happens during
		// the first getUI call.
		OraTemporalDatum value = (OraTemporalDatum) this.model.getProperty(PROPERTY);

		final TemporalActionControl control = new TemporalActionControl(PROPERTY.toString(),
				SchedulerArb.getString("SCHEDULEWHEN_PANEL_START_DATE_LABEL"), value, getValuesDateFormat(),
				getControlDateFormat()) {
			// Supplies the default used when a value is needed but none is set: a new
			// OraTIMESTAMPTZ with precision set to seconds.
			public OraTemporalDatum getNonNullDefaultValue() {
				OraTIMESTAMPTZ defaultValue = OraTIMESTAMPTZ.getInstance();
				defaultValue.setPrecision(OraTemporalDatum.Precision.SECOND);
				return defaultValue;
			}
		};

		// Local change -> model change
		control.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Object value = evt.getNewValue();
				if (value != null) {
					// A non-null event is replaced by the control's datum so the model always
					// receives an OraTemporalDatum; null stays null and clears the date.
					value = control.getTemporalDatum();
				}
				// The cache is updated even while another card is shown, so the latest Once date
				// survives card switches.
				cacheDelayedStartDate = (OraTemporalDatum) value;
				// Without this check, model syncs reaching this control while another card is
				// active could overwrite that card's START_DATE.
				if (ScheduleWhenActionControl.this.model.getEventType() == EventType.DELAYED) {
					ScheduleWhenActionControl.this.model.setProperty(PROPERTY, value);
				}
			}
		});

		// model.change -> local.change
		propertyChangeDelegate.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				try {
					Property property = Property.valueOf(evt.getPropertyName());

					if (property == PROPERTY) {
						OraTemporalDatum newValue = (OraTemporalDatum) evt.getNewValue();
						// Exceptions such as Property.valueOf rejecting an unknown name are
						// swallowed so that other hub listeners still run.
						control.set(newValue);
					}
				} catch (Exception ignore) {
				}
			}
		});

		return control;
	}

	protected ActionControl getOptionalStartDateActionControl() {
		final Property PROPERTY = Property.START_DATE;
		OraTemporalDatum value = (OraTemporalDatum) this.model.getProperty(PROPERTY);

		final TemporalActionControl optionalControl = new TemporalActionControl(PROPERTY.toString(),
				SchedulerArb.getString("SCHEDULEWHEN_PANEL_START_DATE_LABEL"), value, getValuesDateFormat(),
				getControlDateFormat()) {
			public OraTemporalDatum getNonNullDefaultValue() {
				OraTIMESTAMPTZ defaultValue = OraTIMESTAMPTZ.getInstance();
				defaultValue.setPrecision(OraTemporalDatum.Precision.SECOND);
				return defaultValue;
			}
		};
		// The check box starts ticked only when the model already holds a start date.
		final OptionalActionControl control = new OptionalActionControl(value != null, optionalControl);

		// Local change -> model change
		control.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Object value = evt.getNewValue();
				if (value != null) {
					value = optionalControl.getTemporalDatum();
				}

				// Unticking sends null, which clears START_DATE in the model and removes its key
				// from value.
				model.setProperty(PROPERTY, value);
			}
		});

		// model.change -> local.change
		propertyChangeDelegate.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				try {
					Property property = Property.valueOf(evt.getPropertyName());

					if (property == PROPERTY) {
						OraTemporalDatum newValue = (OraTemporalDatum) evt.getNewValue();

						// A null model date unticks the box and resets the inner picker; a
						// non-null one ticks it and shows the date.
						if (newValue == null) {
							control.set(false);
							optionalControl.reset();
						} else {
							control.set(true);
							optionalControl.set(newValue);
						}
					}
				} catch (Exception ignore) {
				}
			}
		});

		return control;
	}

	protected ActionControl getOptionalEndDateActionControl() {
		final Property PROPERTY = Property.END_DATE;
		// Same pattern as the optional start date, but bound to END_DATE.
		OraTemporalDatum value = (OraTemporalDatum) this.model.getProperty(PROPERTY);
		final TemporalActionControl optionalControl = new TemporalActionControl(PROPERTY.toString(),
				SchedulerArb.getString("SCHEDULEWHEN_PANEL_END_DATE_LABEL"), value, getValuesDateFormat(),
				getControlDateFormat()) {
			public OraTemporalDatum getNonNullDefaultValue() {
				OraTIMESTAMPTZ defaultValue = OraTIMESTAMPTZ.getInstance();
				defaultValue.setPrecision(OraTemporalDatum.Precision.SECOND);
				return defaultValue;
			}
		};

		final OptionalActionControl control = new OptionalActionControl(value != null, optionalControl);

		// Local change -> model change
		control.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Object value = evt.getNewValue();
				if (value != null) {
					value = optionalControl.getTemporalDatum();
				}
				model.setProperty(PROPERTY, value);
			}
		});

		// model.change -> local.change
		propertyChangeDelegate.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				try {
					Property property = Property.valueOf(evt.getPropertyName());

					if (property == PROPERTY) {
						OraTemporalDatum newValue = (OraTemporalDatum) evt.getNewValue();

						if (newValue == null) {
							control.set(false);
							optionalControl.reset();
						} else {
							control.set(true);
							optionalControl.set(newValue);
						}
					}
				} catch (Exception ignore) {
				}
			}
		});

		return control;
	}

	protected ActionControl getRepeatIntervalActionControl() {
		final Property PROPERTY = Property.REPEAT_INTERVAL;
		String value = (String) this.model.getProperty(PROPERTY);

		// The repeat interval editor gets the connection and the current interval text from the
		// model.
		final RepeatIntervalActionControl control = new RepeatIntervalActionControl(PROPERTY.toString(),
				SchedulerArb.getString("SCHEDULEWHEN_PANEL_REPEAT_INTERVAL_LABEL"), this.connection, value);

		// Local change -> model change
		control.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Value value = (ActionControl.Value) evt.getNewValue();
				String text = value != null ? value.get() : null;

				// An empty interval is stored as null, so clearing the field removes
				// REPEAT_INTERVAL rather than storing an empty string.
				model.setProperty(PROPERTY, castEmptyToNull(text));
			}
		});

		// model.change -> local.change
		propertyChangeDelegate.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				try {
					Property property = Property.valueOf(evt.getPropertyName());

					switch (property) {
					case REPEAT_INTERVAL: {
						String newValue = (String) evt.getNewValue();
						control.set(newValue);
						break;
					}
					default:
						break;
					}
				} catch (Exception ignore) {
				}
			}
		});

		return control;
	}

	protected ActionControl getEventConditionActionControl() {
		final Property PROPERTY = Property.EVENT_CONDITION;
		String value = (String) this.model.getProperty(PROPERTY);

		final TextBoxActionControl control = new TextBoxActionControl(PROPERTY.toString(),
				SchedulerArb.getString("SCHEDULEWHEN_PANEL_CONDITION_LABEL"), value);

		// Local change -> model change
		control.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Value value = (ActionControl.Value) evt.getNewValue();
				String text = value != null ? value.get() : null;

				// Empty condition text becomes null in the model, the same as a cleared repeat
				// interval.
				model.setProperty(PROPERTY, castEmptyToNull(text));
			}
		});

		// model.change -> local.change
		propertyChangeDelegate.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				try {
					Property property = Property.valueOf(evt.getPropertyName());

					switch (property) {
					case EVENT_CONDITION: {
						String newValue = (String) evt.getNewValue();
						control.set(newValue);
						break;
					}
					default:
						break;
					}
				} catch (Exception ignore) {
				}
			}
		});

		return control;
	}

	protected ActionControl getEventAgentActionControl() {
		final Property PROPERTY = Property.EVENT_QUEUE_AGENT;

		// The agent list comes from the getAgents query; it needs no substitutions, so the map
		// stays empty.
		String query = getQuery(this.connection, "getAgents");
		String value = (String) this.model.getProperty(PROPERTY);
		Map<String, Object> substitutionMap = new HashMap<String, Object>();

		final adminSqlComboBoxActionControl sqlControl = new adminSqlComboBoxActionControl(PROPERTY.toString(),
				SchedulerArb.getString("SCHEDULEWHEN_PANEL_AGENT_LABEL"), this.connection, query, substitutionMap, // no
																													// substitution
																													// required
				castEmptyToNull(value),
				false,
				false);

		// fall back to a plain text box when the agent list could not be loaded
		final TextBoxActionControl textControl = ((SqlComboBoxActionControl) sqlControl).isLoaded() != null
				&& ((SqlComboBoxActionControl) sqlControl).isLoaded() == false
						? new TextBoxActionControl(PROPERTY.toString(),
								SchedulerArb.getString("SCHEDULEWHEN_PANEL_AGENT_LABEL"), castNullToEmpty(value))
						: null;

		final ActionControl control = textControl != null ? textControl : sqlControl;

		// Local change -> model change
		control.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Value value = (ActionControl.Value) evt.getNewValue();
				String text = castEmptyToNull(value != null ? value.get() : null);

				// The typed or selected text is passed through IdentifierImpl.getId(false) before
				// storing, and an empty result is stored as null.
				String id = new IdentifierImpl(text).getId(Boolean.valueOf(false));

				model.setProperty(PROPERTY, castEmptyToNull(id));
			}
		});

		// model.change -> local.change
		propertyChangeDelegate.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				try {
					Property property = Property.valueOf(evt.getPropertyName());

					switch (property) {
					case EVENT_QUEUE_AGENT: {
						String newValue = (String) evt.getNewValue();

						// Updates whichever control was chosen above: the text box gets the raw
						// name (null becomes empty), and the combo gets the name built into an
						// identifier with no owner.
						if (textControl != null) {
							textControl.set(castNullToEmpty(newValue));
						} else {
							String id = makeIdentifier(null, newValue);
							sqlControl.setSelected(castEmptyToNull(id));
						}
						break;
					}
					default:
						break;
					}
				} catch (Exception ignore) {
				}
			}
		});

		return control;
	}

	protected ActionControl getEventQueueIdActionControl() {
		final Property EVENT_QUEUE_OWNER = Property.EVENT_QUEUE_OWNER;
		final Property EVENT_QUEUE_NAME = Property.EVENT_QUEUE_NAME;

		String query = getQuery(this.connection, "getAdvancedQueues");
		Map<String, Object> substitutionMap = new HashMap<String, Object>();

		String owner = (String) this.model.getProperty(EVENT_QUEUE_OWNER);
		String name = (String) this.model.getProperty(EVENT_QUEUE_NAME);
		String value = makeIdentifier(owner, name);

		// One combo stands for two model properties; its name joins both property names with an
		// underscore, giving EVENT_QUEUE_OWNER_EVENT_QUEUE_NAME.
		final SqlComboBoxActionControl control = new WhenIdSqlComboBoxActionControl(EVENT_QUEUE_OWNER.toString()
				+ UNDERSCORE + EVENT_QUEUE_NAME.toString(), SchedulerArb.getString("SCHEDULEWHEN_PANEL_QUEUE_LABEL"),
				this.connection, query, substitutionMap, castEmptyToNull(value),
				false,
				true);

		// Local name.change -> model.name.change (notifies 2)
		control.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Value value = (ActionControl.Value) evt.getNewValue();
				String id = castEmptyToNull(value != null ? value.get() : null);

				// The selected id is split into owner and name, and each is set separately, so the
				// hub sees two events. A cleared selection sets both to null.
				model.setProperty(EVENT_QUEUE_OWNER, getOwner(id));
				model.setProperty(EVENT_QUEUE_NAME, getName(id));
			}
		});

		// model.change -> local.change (filtered on 2)
		propertyChangeDelegate.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				try {
					Property property = Property.valueOf(evt.getPropertyName());

					switch (property) {
					case EVENT_QUEUE_OWNER:
					case EVENT_QUEUE_NAME: {
						// The id is rebuilt from both current model values rather than from the
						// event, so an event for either half selects the full owner and name pair.
						String owner = (String) model.getProperty(EVENT_QUEUE_OWNER);
						String name = (String) model.getProperty(EVENT_QUEUE_NAME);
						String id = makeIdentifier(owner, name);
						control.setSelected(castEmptyToNull(id));
						break;
					}
					default:
						break;
					}
				} catch (Exception ignore) {
				}
			}
		});

		return control;
	}

	protected ActionControl getFileWatcherIdActionControl() {
		final Property FILE_WATCHER_OWNER = Property.FILE_WATCHER_OWNER;
		final Property FILE_WATCHER_NAME = Property.FILE_WATCHER_NAME;

		String query = getQuery(this.connection, "getFileWatchers");
		Map<String, Object> substitutionMap = new HashMap<String, Object>();

		String owner = (String) this.model.getProperty(FILE_WATCHER_OWNER);
		String name = (String) this.model.getProperty(FILE_WATCHER_NAME);
		String value = makeIdentifier(owner, name);

		final SqlComboBoxActionControl control = new WhenIdSqlComboBoxActionControl(FILE_WATCHER_OWNER.toString()
				+ UNDERSCORE + FILE_WATCHER_NAME.toString(),
				SchedulerArb.getString("SCHEDULEWHEN_PANEL_FILE_WATCHER_LABEL"), this.connection, query, substitutionMap,
				castEmptyToNull(value),
				false,
				true);

		// Local name.change -> model.name.change (notifies 2)
		control.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Value value = (ActionControl.Value) evt.getNewValue();
				String id = castEmptyToNull(value != null ? value.get() : null);

				// Same split as the queue combo: owner first, then name, each producing its own
				// hub event.
				model.setProperty(FILE_WATCHER_OWNER, getOwner(id));
				model.setProperty(FILE_WATCHER_NAME, getName(id));
			}
		});

		// model.change -> local.change (filtered on 2)
		propertyChangeDelegate.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				try {
					Property property = Property.valueOf(evt.getPropertyName());

					switch (property) {
					case FILE_WATCHER_OWNER:
					case FILE_WATCHER_NAME: {
						String owner = (String) model.getProperty(FILE_WATCHER_OWNER);
						String name = (String) model.getProperty(FILE_WATCHER_NAME);
						String id = makeIdentifier(owner, name);
						control.setSelected(castEmptyToNull(id));
						break;
					}
					default:
						break;
					}
				} catch (Exception ignore) {
				}
			}
		});

		return control;
	}

	protected ActionControl getScheduleIdActionControl() {
		return getScheduleIdActionControl(EventType.NAMED_SCHEDULE, "SCHEDULEWHEN_PANEL_SCHEDULE_LABEL",
				"getSchedules");
	}

	protected ActionControl getScheduleIMIdActionControl() {
		// The in-memory job variant differs only in its query key; createScheduleCard adds either
		// this card or the regular schedule card, never both.
		return getScheduleIdActionControl(EventType.NAMED_SCHEDULE, "SCHEDULEWHEN_PANEL_SCHEDULE_LABEL",
				"getSchedulesInMemory");
	}

	protected ActionControl getWindowIdActionControl() {
		return getScheduleIdActionControl(EventType.NAMED_WINDOW, "SCHEDULEWHEN_PANEL_WINDOW_LABEL", "getWindows");
	}

	protected ActionControl getWindowGroupIdActionControl() {
		return getScheduleIdActionControl(EventType.NAMED_WINDOW_GROUP, "SCHEDULEWHEN_PANEL_WINDOW_GROUP_LABEL", "getWindowGroups");
	}

	/**
	 * Shared by the Schedule, Window and Window Group cards, which all store their selection in
	 * SCHEDULE_OWNER and SCHEDULE_NAME; forEventType tells each combo whether the shared values
	 * are currently its own.
	 */
	protected ActionControl getScheduleIdActionControl(final EventType forEventType, final String labelKey,
			final String queryKey) {
		final Property SCHEDULE_OWNER = Property.SCHEDULE_OWNER;
		final Property SCHEDULE_NAME = Property.SCHEDULE_NAME;

		String query = getQuery(this.connection, queryKey);
		Map<String, Object> substitutionMap = new HashMap<String, Object>();

		String owner = (String) this.model.getProperty(SCHEDULE_OWNER);
		String name = (String) this.model.getProperty(SCHEDULE_NAME);

		// The combo starts with the model's owner and name only when the model's event type is
		// this card's type; otherwise, for example a window name while building the Schedule card,
		// it starts empty.
		String value = forEventType == this.model.getProperty(Property.EVENT_TYPE) ? makeIdentifier(owner, name)
				: null;

		final SqlComboBoxActionControl control = new WhenIdSqlComboBoxActionControl(SCHEDULE_OWNER.toString()
				+ UNDERSCORE + SCHEDULE_NAME.toString(), SchedulerArb.getString(labelKey), this.connection, query,
				substitutionMap, castEmptyToNull(value),
				false,
				true);

		// Local name.change -> model.name.change (notifies 2)
		control.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Value value = (ActionControl.Value) evt.getNewValue();
				String id = castEmptyToNull(value != null ? value.get() : null);

				model.setProperty(SCHEDULE_OWNER, getOwner(id));
				model.setProperty(SCHEDULE_NAME, getName(id));
			}
		});

		// model.change -> local.change (filtered on 2)
		propertyChangeDelegate.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				try {
					Property property = Property.valueOf(evt.getPropertyName());

					switch (property) {
					case SCHEDULE_OWNER:
					case SCHEDULE_NAME: {
						String owner = (String) model.getProperty(SCHEDULE_OWNER);
						String name = (String) model.getProperty(SCHEDULE_NAME);
						String id = makeIdentifier(owner, name);

						// only allow model updates if expected event type
						if (forEventType == model.getProperty(Property.EVENT_TYPE)) {
							control.setSelected(castEmptyToNull(id));
						}
						break;
					}
					case EVENT_TYPE: {
						EventType newEventType = (EventType) evt.getNewValue();

						// only sync if expected event type
						if (forEventType == newEventType) {
							// Small trick to just reselect id into the model
							String id = castEmptyToNull(control.getValue().get());
							model.setProperty(SCHEDULE_OWNER, getOwner(id));
							model.setProperty(SCHEDULE_NAME, getName(id));
						}
						break;
					}
					default:
						break;
					}
				} catch (Exception ignore) {
				}
			}
		});

		return control;
	}

	/**
	 * Both parts null gives null; otherwise QualifiedIdentifier builds the combined id with
	 * getId(Boolean.TRUE), and an empty result is also returned as null.
	 */
	private String makeIdentifier(String owner, String name) {
		String id = null;

		if (owner != null || name != null) {
			QualifiedIdentifier identifier = new QualifiedIdentifier(owner, name);
			id = identifier.getId(Boolean.TRUE);
		}

		return castEmptyToNull(id);
	}

	/**
	 * Parses a combined id and returns its user-name part; a null id or an empty part gives null.
	 */
	private String getOwner(String id) {
		String value = null;
		if (id != null) {
			QualifiedIdentifier identifier = new QualifiedIdentifier(id);
			value = identifier.getUserNameId().getId(Boolean.valueOf(false));
		}

		return castEmptyToNull(value);
	}

	/**
	 * Parses a combined id and returns its object-name part, with the same null rules as getOwner.
	 */
	private String getName(String id) {
		String value = null;
		if (id != null) {
			QualifiedIdentifier identifier = new QualifiedIdentifier(id);
			value = identifier.getObjectNameId().getId(Boolean.valueOf(false));
		}

		return castEmptyToNull(value);
	}

	/**
	 * @param property
	 * @param value
	 * @return the value as a string, or null if the value is null
	 */
	protected String castToString(Property property, Object value) {
		String result = null;

		if (value != null) {

			// Start and end dates go through the values date format; every other property,
			// including the EVENT_TYPE enum, is stored through toString.
			switch (property) {
			case START_DATE:
			case END_DATE:
				result = formatDATEValue((OraTemporalDatum) value);
				break;
			default:
				result = value.toString();
			}
		}

		return result;
	}

	/**
	 * @param temporal
	 * @return the formatted value, or null if temporal is null
	 */
	protected String formatDATEValue(OraTemporalDatum temporal) {
		String s = null;

		if (temporal != null) {
			Format valuesDateFormat = getValuesDateFormat();

			// DateFormat is given temporal.getTime(), since DateFormat formats dates and numbers;
			// any other Format gets the datum itself, and with no format the datum's own toString
			// is used.
			if (valuesDateFormat instanceof DateFormat) {
				s = valuesDateFormat.format(temporal.getTime());
			} else if (valuesDateFormat != null) {
				s = valuesDateFormat.format(temporal);
			} else {
				s = new String(temporal.toString());
			}
		}

		return s;
	}

	private static String castEmptyToNull(String value) {
		// Only an empty string changes; null and non-empty strings pass through unchanged.
		return value != null && value.length() <= 0 ? null : value;
	}

	private static String castNullToEmpty(String value) {
		// Text boxes are given an empty string instead of null when the model holds no value.
		return value != null ? value : EMPTY_STRING;
	}
}
