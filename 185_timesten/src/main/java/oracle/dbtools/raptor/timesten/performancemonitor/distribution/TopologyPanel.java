/*
 * Draws a zoomable, pannable grid diagram of a topology taken from a TopologyInformer. Each
 * replica set is a grey band forming a row, each data space group is a coloured header forming a
 * column, and an element box sits where a row and a column cross. The constructor builds every
 * node once through init and createScene. Clicks and keyboard focus all go through highLightPane,
 * which keeps one pane outlined in red. Element boxes are marked selected from a context menu,
 * which notifies an optional ElementSelectionListener; the shared Scale and root's translation
 * carry zoom and panning.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.distribution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.transform.Scale;

import oracle.dbtools.raptor.timesten.Messages;

/**
 * The layout is built once during construction; no method in this class rebuilds it.
 */
public class TopologyPanel extends BorderPane {
    /**
     * Localized prefixes placed before the id, host and instance values on each element box's
     * three labels.
     */
    private final String ID = Messages.getString("TimestenGrid.id"); //$NON-NLS-1$
    private final String HOST = Messages.getString("TimestenGrid.host"); //$NON-NLS-1$
    private final String NAME = Messages.getString("TimestenGrid.instance"); //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	private TopologyInformer informer;
	private static int FIELD_WIDTH = 250;
    /**
     * Shared menu icon for every box's menu button. It is loaded when the class initializes,
     * before FIELD_HEIGHT, which reads its height.
     */
    private static Image menu = new Image(TopologyInfoSplitPane.class.getResourceAsStream("menu.png")); 
    private static Image warning = new Image(TopologyInfoSplitPane.class.getResourceAsStream("warning.png")); 
	/**
	 * Box height depends on the icon: with a 16-pixel-high icon it would be 76.
	 */
	private static int FIELD_HEIGHT = (int) (60 + menu.getHeight());
	private static int COMPONENT_PADDING = 10;
    /**
     * Labels are capped at the box width less padding on both sides: 250 - 10 - 10 = 230.
     */
    private static int MAX_TEXT_WIDTH = FIELD_WIDTH - COMPONENT_PADDING - COMPONENT_PADDING;

	/**
	 * Zoom transform. createScene replaces this instance with a new one and attaches that to root;
	 * every zoom path writes through the field, so each acts on the attached one.
	 */
	private Scale scale = new Scale(1.0, 1.0);
	private Group root;
    /**
     * Current zoom. Every zoom-out path keeps it at or above 0.1; nothing limits it from above.
     */
    private double zoomFactor = 1.0;
    /**
     * Scene position of the last press and root's translation at that moment. The press handler
     * writes them and every drag reads them.
     */
    private double orgSceneX;
    private double orgSceneY;
    private double orgTranslateX;
    private double orgTranslateY;
    private Pane internalPane;
    /**
     * The pane highLightPane last outlined in red, or null before the first highlight.
     */
    private StackPane selectedPane;
    private Button zoomIn, zoomOut, center;
    private Color CARRIOT_COLOR = Color.LIGHTGREY; 
    /**
     * Text that is never shown, used only to measure a label's line height. The constructor sets
     * its font before any box reads its bounds.
     */
    private Text t = new Text();

    /**
     * One colour per column. A data space group header and the element boxes beneath it use the
     * same index, so each column shares one colour.
     */
    private final Color COLUMN_COLORS[] = {
        Color.web("0x1ABC9C"), Color.web("0x3498DB"), Color.web("0x9B59B6"), Color.web("0x34495E"),
        Color.web("0xFF4081"), Color.web("0xE74c3c"), Color.web("0x84009E"), Color.web("0xF50057"),
        Color.BLANCHEDALMOND,  			
    	Color.AQUA, Color.BLUEVIOLET, Color.BROWN,
        Color.AZURE, Color.CHARTREUSE
    };

	/**
	 * replicaSetList holds the row bands. dataSpaceGroups holds both the column headers and the
	 * element boxes, which is how the boxes reach root in createScene. elementList holds only the
	 * element boxes, for the selection queries.
	 */
	private ArrayList<StackPane> replicaSetList, dataSpaceGroups, elementList;
	/**
	 * Both maps are keyed by the first string of each element from the informer. elementPosition
	 * stores "column/row", such as "1/0", and nameElement stores the element id; a repeated key
	 * keeps the last value.
	 */
	private HashMap<String, String> elementPosition;
	private HashMap<String, Integer> nameElement;
	/**
	 * Optional callback, told after each Select or Deselect; it may be null.
	 */
	private	ElementSelectionListener elementSelection;

	/**
	 * Any click on an element box outlines it. A secondary click also opens the Select/Deselect
	 * menu at the pointer and is consumed; primary clicks are left to bubble.
	 */
	EventHandler<MouseEvent> elementClicked = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent event) {
			StackPane source = (StackPane) event.getSource();
			highLightPane(source);
			if (event.getButton() == MouseButton.PRIMARY) {
				
			} else if (event.getButton() == MouseButton.SECONDARY) {
				if (source instanceof ElementField) {
					manageSelection((ElementField) source, 
							event.getScreenX(), event.getScreenY());
				}
				event.consume();
			}
		}
	};

    /**
     * A primary click on an element box's button opens the selection menu at the pointer; on other
     * panes it does nothing but consume. Consuming stops the click from bubbling on to the pane's
     * own click handler. A secondary click on the button is not consumed, so it reaches that
     * handler instead.
     */
    EventHandler<MouseEvent> menuClicked = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
        	if (event.getButton() == MouseButton.PRIMARY) {
             	StackPane parent = (StackPane)((Button)event.getSource()).getParent();
	        	if (parent instanceof ElementField) {
	        			manageSelection((ElementField)parent, 
	        				event.getScreenX(), event.getScreenY());
	        	}
	        	event.consume();
        	} 
        }
    };

	/**
	 * A header click only outlines the header and is consumed.
	 */
	EventHandler<MouseEvent> dsgClicked = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent event) {
			StackPane source = (StackPane) event.getSource();
			highLightPane(source);
			if (event.getButton() == MouseButton.PRIMARY) {
				
			}
			event.consume();
		}
	};

	/**
	 * A band click only outlines the band and is consumed.
	 */
	EventHandler<MouseEvent> rsClicked = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent event) {
			StackPane source = (StackPane) event.getSource();
			highLightPane(source);
			if(event.getButton() == MouseButton.PRIMARY){
				
			}
			event.consume();
		}
	};

	/**
	 * Pans by moving root by the drag distance from the press. A press at (100, 100) with root at
	 * (0, 0), dragged to (130, 90), gives a translation of (30, -10).
	 */
	EventHandler<MouseEvent> rootOnMouseDraggedEventHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent e) {
			double offsetX = e.getSceneX() - orgSceneX;
			double offsetY = e.getSceneY() - orgSceneY;
			double newTranslateX = orgTranslateX + offsetX;
			double newTranslateY = orgTranslateY + offsetY;

			root.setTranslateX(newTranslateX);
			root.setTranslateY(newTranslateY);
		}
	};

	/**
	 * Records the start point that the drag handler measures from.
	 */
	EventHandler<MouseEvent> rootOnMousePressedEventHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent e) {
			orgSceneX = e.getSceneX();
			orgSceneY = e.getSceneY();
			orgTranslateX = root.getTranslateX();
			orgTranslateY = root.getTranslateY();
		}
	};

	/**
	 * Ctrl with plus or minus, on the main keys or the keypad, zooms by 0.1. It is installed on
	 * the whole panel, so it responds while the panel or a child holds focus.
	 */
	EventHandler<KeyEvent> keyPressed = new EventHandler<KeyEvent>() {
        @Override
        public void handle(KeyEvent event) {

            if (event.isControlDown() && (event.getCode() == KeyCode.PLUS || event.getCode() == KeyCode.ADD)) {
               
                zoomFactor += 0.1;
                scale.setX(zoomFactor);
                scale.setY(zoomFactor);
            	root.requestLayout();

            } else if (event.isControlDown() && (event.getCode() == KeyCode.MINUS || event.getCode() == KeyCode.SUBTRACT)) {
                // Steps down only while above 0.1. Floating-point steps from 1.0 leave a value
                // slightly above 0.1 after nine steps, so a tenth step runs; the clamp lifts its
                // near-zero result back to 0.1.
                if (zoomFactor > 0.1){
                	zoomFactor -= 0.1;
                	if (zoomFactor < 0.1) {
                		zoomFactor = 0.1;
                	}
                    scale.setX(zoomFactor);
                    scale.setY(zoomFactor);
                	root.requestLayout();
                }
            }
        }
    };    

	/**
	 * Replaces any earlier listener; passing null stops notifications.
	 */
	public void setElementSelection(ElementSelectionListener elementSelection) {
		this.elementSelection = elementSelection;
	}
	
	/**
	 * Ids of element boxes whose marker is on, in creation order: row by row, and left to right
	 * within a row. The list is empty when none is marked.
	 */
	public List<Integer> getSelectedElements() {
		List<Integer> list = new ArrayList<Integer>();
		for (StackPane element : elementList) {
			ElementField field = (ElementField)element;
			if (field.isSelected()) {
				list.add(field.getElementId());
			}
		}
		return list;
	}
	
	/**
	 * Turns on the marker for boxes whose id is in values. Boxes not in values keep their current
	 * state, and ids with no box are ignored.
	 */
	public void setSelected(TreeSet<Integer> values) {
		for (StackPane element : elementList) {
			ElementField field = (ElementField)element;
			if (values.contains(field.getElementId())) {
				field.setSelected(true);
			}
		}
	}
	
	/**
	 * The collections and the measuring font must be ready before init, because createScene fills
	 * the lists and each box reads t's height while it is built.
	 */
	public TopologyPanel(TopologyInformer informer) { 
		super();
		t.setFont(Font.font("Verdana", FontWeight.BOLD, 13));
		replicaSetList = new ArrayList<StackPane>();
		dataSpaceGroups = new ArrayList<StackPane>();
		elementList = new ArrayList<StackPane>();
		elementPosition = new HashMap<String, String>();
		nameElement = new HashMap<String, Integer>();
		this.informer = informer;
		
		setOnKeyPressed(keyPressed);
		
		init();     
	}

	/**
	 * Element box: a coloured rectangle, id/host/instance labels, a menu button and an optional
	 * selection marker. The rectangle must stay the first child, because highLightPane reads child
	 * 0.
	 */
	private class ElementField extends StackPane {
		int elementId;
		String host, instance;
		double width, height, posX, posY;
		Color color;
		boolean selected;
		
		public ElementField (int elementId, String host, String instance, 
				double width, double height, Color color,
				double posX, double posY) {
			this.elementId = elementId;
			this.host = host;
			this.instance = instance;
			this.color = color;
			this.width = width;
			this.height = height;
			this.posX = posX;
			this.posY = posY;
			setup ();
		}

	    public int getElementId() {
    	   return elementId;
	    }
	    
		private void setup () {
	        Label id = new Label(ID + " " + elementId);
	        Label hostLabel = new Label(HOST + " " + host);
			Label name = new Label(NAME + " " + instance);
			name.setTextFill(Color.WHITE);
			name.setFont(Font.font("Verdana", FontWeight.BOLD, 13));
			name.setMaxWidth(MAX_TEXT_WIDTH);
			
	        hostLabel.setTextFill(Color.WHITE);
	        hostLabel.setFont(Font.font("Verdana", FontWeight.BOLD, 13));
	        hostLabel.setMaxWidth(MAX_TEXT_WIDTH);

	        id.setTextFill(Color.WHITE);
	        id.setFont(Font.font("Verdana", FontWeight.BOLD,13));
	        id.setMaxWidth(MAX_TEXT_WIDTH);

	        // The host label stays centred, while the id moves up and the instance name moves down
	        // by one line height, giving three stacked lines.
	        id.setTranslateY(-t.getBoundsInLocal().getHeight());
	        name.setTranslateY(t.getBoundsInLocal().getHeight());

	        Rectangle r = new Rectangle(width, height, color);					

	        // The rectangle goes first, so it is child 0 and drawn beneath the labels.
	        getChildren().addAll(r,name, hostLabel, id);

	        // Position comes from translation in root's coordinates, not from layout.
	        setTranslateX(posX);
	        setTranslateY(posY);

	        // Menu
	        ImageView m = new ImageView(menu);
		    Button b = new Button();
		    b.setFocusTraversable(true);
		    b.setGraphic(m);
		    b.setStyle("-fx-background-color: transparent;");
		    // A StackPane centres each child, so these offsets move the button to the top-right
		    // corner: right by half the box width less half the icon width, and up by half the box
		    // height less half the icon height.
		    b.setTranslateX(width / 2 - menu.getWidth() / 2);
			b.setTranslateY(-height / 2 + menu.getHeight() / 2);
		    b.setFocusTraversable(true);
	        b.setPickOnBounds(true);
	        b.setCursor(Cursor.HAND);
		    b.setOnMouseClicked(menuClicked);
		    
	        // When the button gains focus, for example by Tab, it fires a primary click at the
	        // box. elementClicked answers by outlining the box, and the box is then outlined again
	        // directly.
	        b.focusedProperty().addListener(new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newValue) {
		            if (newValue) {
						Bounds bounds = localToScreen(getBoundsInLocal());		
						ElementField.this.fireEvent(
							new javafx.scene.input.MouseEvent(javafx.scene.input.MouseEvent.MOUSE_CLICKED, 
								b.getLayoutX(), b.getLayoutY(),
								bounds.getMinX(), bounds.getMinY(), MouseButton.PRIMARY, 
								1, true, true, true, true, true, true, true, true, true, true, null));
		            	highLightPane(ElementField.this);                	
		            }
				}
		    });
		    
		    // Space fires a primary click on the button itself, so menuClicked opens the selection
		    // menu at the button's top-left screen corner.
		    b.setOnKeyPressed(new EventHandler<KeyEvent>() {
		        @Override
		        public void handle(KeyEvent event) {
		        	if (event.getCode() == KeyCode.SPACE) {
						Bounds bounds = b.localToScreen(b.getBoundsInLocal());		
			        	b.fireEvent(new javafx.scene.input.MouseEvent(javafx.scene.input.MouseEvent.MOUSE_CLICKED, 
							b.getLayoutX(), b.getLayoutY(),
							bounds.getMinX(), bounds.getMinY(), MouseButton.PRIMARY, 
							1, true, true, true, true, true, true, true, true, true, true, null));
		        	}
		        }
		    });
		    
		    getChildren().add(b);
			Tooltip.install(this, new Tooltip(instance));		    
		}
		
		/**
		 * The marker is a white dot of radius 6, centred 12 pixels in from the top-left corner.
		 * Any existing dot is removed first, so repeated calls with true still leave a single dot.
		 */
		public void setSelected(boolean value) {
			selected = value;
			
			Circle circle = new Circle(6);
			circle.setFill(Color.WHITE);
			circle.setTranslateX(12 - width / 2);
			circle.setTranslateY(12 - height / 2);
			removeSelected();
			
			if (value) {
				getChildren().add(circle);
			}
		}
		
		public boolean isSelected() {
			return selected;
		}

		/**
		 * Removes only the first Circle child; setSelected keeps at most one.
		 */
		private void removeSelected() {
			for (int i = 0; i < getChildren().size(); i++) {
				if (getChildren().get(i) instanceof Circle) {
					getChildren().remove(i); // remove the selection marker circle
					return;
				}
			}
		}
		
	}
	
	/**
	 * internalPane must exist before createScene adds root to it. The toolbar is built last, and
	 * its handlers reach root only when pressed.
	 */
	private void init() {
		internalPane = new Pane();
		// Each scroll step moves the zoom by 0.1 in the scroll's direction, clamped at 0.1. A zero
		// vertical delta, as in a purely horizontal scroll, is ignored.
		internalPane.setOnScroll(new EventHandler<ScrollEvent>() {
            @Override
            public void handle(ScrollEvent event) {	        	
                if (event.getDeltaY() == 0) {
                    return;
                }
                zoomFactor += event.getDeltaY() > 0 ? 0.1 : -0.1;
                if(zoomFactor < 0.1) zoomFactor = 0.1;
                scale.setX(zoomFactor);
                scale.setY(zoomFactor);
            	root.requestLayout();
            }
        });

		internalPane.setOnMousePressed(rootOnMousePressedEventHandler);
		internalPane.setOnMouseDragged(rootOnMouseDraggedEventHandler);
		this.setCenter(internalPane);
        createScene();
        createToolbar();
    }

    /**
     * The growing spacer goes first, which pushes the three buttons to the right end of the
     * toolbar.
     */
    private void createToolbar() {
    	ToolBar toolBar = new ToolBar();
    	ImageView zoomImageIn = new ImageView(
    			new Image(ComparableGraphPane.class.getResourceAsStream("zoomIn.png")));
    	ImageView zoomImageOut = new ImageView(
    			new Image(ComparableGraphPane.class.getResourceAsStream("zoomOut.png")));
    	ImageView centerImage = new ImageView(
    			new Image(ComparableGraphPane.class.getResourceAsStream("center.png")));
    	zoomIn = new Button();
    	zoomIn.setGraphic(zoomImageIn);
    	zoomIn.setTooltip(new Tooltip(Messages.getString("TimestenGrid.zoomIn"))); //$NON-NLS-1$
    	zoomOut = new Button();
    	zoomOut.setTooltip(new Tooltip(Messages.getString("TimestenGrid.zoomOut"))); //$NON-NLS-1$
    	zoomOut.setGraphic(zoomImageOut);
    	center = new Button();
    	center.setTooltip(new Tooltip(Messages.getString("TimestenGrid.center"))); //$NON-NLS-1$
    	center.setGraphic(centerImage);
    	Region spring = new Region();
    	HBox.setHgrow(spring, Priority.ALWAYS);
    	toolBar.getItems().addAll(spring, zoomOut, center, zoomIn);
    	setTop(toolBar);
    	zoomIn.setOnAction(new EventHandler<ActionEvent>() {	
    			@Override
        		public void handle(ActionEvent e) {    				
    				zoomIn();           			
        		}
    	});
    	zoomOut.setOnAction(new EventHandler<ActionEvent>() {	
    		@Override
    		public void handle(ActionEvent event) {
    			zoomOut();
    		}
    		
    	});
    	center.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				center();
			}
    		
    	});
    }

    /**
     * Same step as Ctrl+plus, with no upper bound.
     */
    private void zoomIn() {
    	zoomFactor += 0.1;
        scale.setX(zoomFactor);
        scale.setY(zoomFactor);
    	root.requestLayout();
    }

    /**
     * Unlike the keyboard path, this always subtracts and then clamps, so at 0.1 the zoom stays at
     * 0.1.
     */
    private void zoomOut() {
    	zoomFactor -= 0.1;
    	if (zoomFactor < 0.1) {
    		zoomFactor = 0.1;
    	}
        scale.setX(zoomFactor);
        scale.setY(zoomFactor);
    	root.requestLayout();
    }

    /**
     * Undoes panning only; the zoom factor is kept.
     */
    private void center() {
        root.setTranslateX(0);
        root.setTranslateY(0);    	
    }

	/**
	 * Builds all panes before root exists. The bands are added to root before the headers and
	 * boxes, so the bands are drawn underneath them. The Scale pivots at (0, 0), so zoom grows
	 * away from root's local origin.
	 */
	private void createScene() {
		doCreateReplicaSetElements();						
		doCreateDataSpaceGroups();						
		doCreateElements();
				
		root = new Group();
		root.setCursor(Cursor.HAND);
		
		internalPane.getChildren().add(root);

		scale= new Scale(1.0, 1.0);
		root.getTransforms().add(scale);
		
		root.getChildren().addAll(replicaSetList);
        root.getChildren().addAll(dataSpaceGroups);
	}

	/**
	 * Walks rows (replica sets) in the outer loop and columns (data space groups) in the inner
	 * loop, asking the informer for the element at (column, row). Boxes start at x = 260, leaving
	 * the band's first column for its label, and at y = 30 + FIELD_HEIGHT, 10 pixels below the top
	 * of the first band.
	 */
	private void doCreateElements() {
		int dsgIndex;
		int rsIndex = -1;
		int x = FIELD_WIDTH + COMPONENT_PADDING;
		int y = COMPONENT_PADDING + COMPONENT_PADDING + COMPONENT_PADDING + FIELD_HEIGHT;
		int colorIndex = 0;
		for (String replicaSet : informer.getReplicaSets()) {
			rsIndex++;
			dsgIndex = -1;
			for (String dataSpaceGroup : informer.getDataSpaceGroups()) {
				dsgIndex++;    				
				// Index 0 is passed on as host and index 1 as instance.
				String element[] = informer.getElement(dsgIndex, rsIndex);
				elementPosition.put(element[0], dsgIndex + "/" + rsIndex);
				
				int elementId = informer.getElementId(dsgIndex, rsIndex);
				nameElement.put(element[0], elementId);
				StackPane elementField = createElement(elementId, element[0], element[1], 
						FIELD_WIDTH, FIELD_HEIGHT, x, y, COLUMN_COLORS[colorIndex]);
				dataSpaceGroups.add(elementField);

				x += FIELD_WIDTH + COMPONENT_PADDING;
				colorIndex++;
			}
			// Move to the next row and back to the first column
			y += FIELD_HEIGHT + COMPONENT_PADDING + COMPONENT_PADDING + COMPONENT_PADDING;
			x = FIELD_WIDTH + COMPONENT_PADDING;
			colorIndex = 0;
		}
	}

    /**
     * Headers sit in a row at y = 10, one per data space group, at the same x as the boxes beneath
     * them: 260, 520, 780 and so on.
     */
    private void doCreateDataSpaceGroups () {
		int x = FIELD_WIDTH + COMPONENT_PADDING;
		int y = COMPONENT_PADDING;
		int colorIndex = 0;
    	for (String dataSpaceGroup : informer.getDataSpaceGroups()) {    				
			StackPane dataSpaceGroupField = createDSGElement("Data Space Group " + dataSpaceGroup, 
					FIELD_WIDTH, FIELD_HEIGHT, x, y, COLUMN_COLORS[colorIndex]);
			dataSpaceGroups.add(dataSpaceGroupField);
			
			// Move to the next column
			x += FIELD_WIDTH + COMPONENT_PADDING;
			colorIndex++;
		}
    }
    
    /**
     * One band per replica set, spanning every column plus a label column. With two groups it is 3
     * * 250 + 2 * 10 = 770 wide, running from x = 10 to 780, which matches the right edge of the
     * second box at 520 + 250. Each band is FIELD_HEIGHT + 20 high, giving 10 pixels of margin
     * above and below a box.
     */
    private void doCreateReplicaSetElements () {
    	double width = (informer.getDataSpaceGroups().length + 1) * FIELD_WIDTH
    			+ informer.getDataSpaceGroups().length * COMPONENT_PADDING;
    	double height = FIELD_HEIGHT + COMPONENT_PADDING + COMPONENT_PADDING;
		int y = COMPONENT_PADDING + COMPONENT_PADDING + FIELD_HEIGHT;
        
		for (String replicaSet : informer.getReplicaSets()) {
			StackPane replicaSetField = createRSElement("Replica Set " + replicaSet, (int)width, 
					(int)height, COMPONENT_PADDING, y, CARRIOT_COLOR);				
			replicaSetList.add(replicaSetField);
				
			// Steps by FIELD_HEIGHT + 30, the same step the boxes take per row, so each row of
			// boxes stays 10 pixels inside its band.
			y += height + COMPONENT_PADDING;						
		}				    	
    }
    
    /**
     * Only element boxes get elementClicked and join elementList, which backs the selection
     * queries.
     */
    private StackPane createElement(int elementId, String host, String instance, int width, 
    		final int height, final int x, final int y, final Color color) {
    	StackPane elementPane = createHelper(elementId, host, instance, width, height, x, y, color);
		elementPane.setOnMouseClicked(elementClicked);

		elementList.add(elementPane);
        return elementPane;
    }

    private StackPane createHelper(int elementId, String host, String instance, int width, final int height, final int x, final int y, final Color color) {
    	return new ElementField(elementId, host, instance, width, height, color, x, y);
    }
    
    /**
     * Builder for header panes: the rectangle first, one centred label, and a menu button in the
     * top-right corner. Its button handles focus and Space like ElementField's, but because the
     * pane is not an ElementField, menuClicked opens no menu for it.
     */
    private StackPane createHelper(String labelContent, int width, final int height, final int x, final int y, final Color color) {
        Label label = new Label(labelContent);
        label.setTextFill(Color.WHITE);
        label.setFont(Font.font("Verdana", FontWeight.BOLD, 13));
        label.setMaxWidth(MAX_TEXT_WIDTH);
        Rectangle r = new Rectangle(width, height, color);
        final StackPane pane = new StackPane();
        pane.getChildren().addAll(r, label);
        pane.setTranslateX(x);
        pane.setTranslateY(y);
        
        // Menu
        ImageView m = new ImageView(menu);
	    final Button b = new Button();
	    b.setFocusTraversable(true);
	    b.setGraphic(m);
	    b.setStyle("-fx-background-color: transparent;");
	    b.setTranslateX(width / 2 - menu.getWidth() / 2);
		b.setTranslateY(-height / 2 + menu.getHeight() / 2);
	    b.setFocusTraversable(true);
        b.setPickOnBounds(true);
        b.setCursor(Cursor.HAND);
	    b.setOnMouseClicked(menuClicked);
        b.focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> value,
					Boolean oldValue, Boolean newValue) {
	            if (newValue) {
	            	Bounds bounds = pane.localToScreen(pane.getBoundsInLocal());

					pane.fireEvent(
						new javafx.scene.input.MouseEvent(
								javafx.scene.input.MouseEvent.MOUSE_CLICKED, 
								b.getLayoutX(), b.getLayoutY(),
								bounds.getMinX(), bounds.getMinY(), MouseButton.PRIMARY, 
								1, true, true, true, true, true, true, true, true, true, true, null));
	            	highLightPane(pane);                	
	            }
			}
	    });
        
	    b.setOnKeyPressed(new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent event) {
	        	if (event.getCode() == KeyCode.SPACE) {
					Bounds bounds = b.localToScreen(b.getBoundsInLocal());		
		        	b.fireEvent(new javafx.scene.input.MouseEvent(javafx.scene.input.MouseEvent.MOUSE_CLICKED, 
						b.getLayoutX(), b.getLayoutY(),
						bounds.getMinX(), bounds.getMinY(), MouseButton.PRIMARY, 
						1, true, true, true, true, true, true, true, true, true, true, null));
	        	}
			}
	    	
	    });
	    
	    pane.getChildren().add(b);
    	
		Tooltip.install(pane, new Tooltip(labelContent));
		return pane;
    }
	
    private StackPane createDSGElement (final String labelContent, final int width, final int height, final int x, final int y, final Color color) {       	
    	final StackPane pane = createHelper(labelContent, width, height, x, y, color);
		pane.setOnMouseClicked(dsgClicked);
		return pane;
    }
            
    /**
     * Band pane: the label is aligned left with a 10-pixel margin. Its button has no x offset, so
     * with CENTER_LEFT alignment it sits at the left end of the top edge; focusing it only
     * outlines the band.
     */
    private StackPane createRSElement (final String labelContent, final int width, final int height, final int x, final int y, final Color color) { 
    	Label label = new Label(labelContent);
        label.setTextFill(Color.WHITE);
        label.setFont(Font.font("Verdana", FontWeight.BOLD, 13));
        Rectangle r = new Rectangle(width, height, color);
        final StackPane pane = new StackPane();
        pane.setAlignment(Pos.CENTER_LEFT);
        StackPane.setMargin(label, new Insets(0, 0, 0, COMPONENT_PADDING));
        pane.getChildren().addAll(r, label);
        pane.setTranslateX(x);
        pane.setTranslateY(y);
		pane.setOnMouseClicked(rsClicked);
		
        // Menu
        ImageView m = new ImageView(menu);
	    final Button b = new Button();
	    b.setFocusTraversable(true);
	    b.setGraphic(m);
	    b.setStyle("-fx-background-color: transparent;");
		b.setTranslateY(-height / 2 + menu.getHeight() / 2);
	    b.setFocusTraversable(true);
        b.setPickOnBounds(true);
        b.setCursor(Cursor.HAND);
	    b.setOnMouseClicked(menuClicked);
        b.focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> value,
					Boolean oldValue, Boolean newValue) {
	            if (newValue) {
	            	highLightPane(pane);                	
	            }
			}
	    });
	    
	    b.setOnKeyPressed(new EventHandler<KeyEvent>() {
	        @Override
	        public void handle(KeyEvent event) {
	        	if (event.getCode() == KeyCode.SPACE) {
					Bounds bounds = b.localToScreen(b.getBoundsInLocal());		
		        	b.fireEvent(new javafx.scene.input.MouseEvent(javafx.scene.input.MouseEvent.MOUSE_CLICKED, 
						b.getLayoutX(), b.getLayoutY(),
						bounds.getMinX(), bounds.getMinY(), MouseButton.PRIMARY, 
						1, true, true, true, true, true, true, true, true, true, true, null));
	        	}
	        }
	    	
	    });
        pane.getChildren().add(b);

        return pane;                
    }
    
	/**
	 * Builds a new one-item menu on each call, offering Deselect or Select according to the box's
	 * current state. Choosing the item flips the marker, then notifies the listener if one is set.
	 */
	private void manageSelection(final ElementField field, double x, double y) {
		ContextMenu menu = new ContextMenu();
		if (field.isSelected()) {
			MenuItem item = new MenuItem("Deselect");
			menu.getItems().add(item);		
			item.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					field.setSelected(false);
					manageSelection(field, false);
					if (elementSelection != null) {
						elementSelection.elementSelectionChanged();
					}
				}
			});
		} else {
			MenuItem item = new MenuItem("Select");
			menu.getItems().add(item);		
			item.setOnAction(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent event) {
					field.setSelected(true);
					manageSelection(field, true);
					if (elementSelection != null) {
						elementSelection.elementSelectionChanged();
					}
				}
			});
		}
		// x and y are screen coordinates.
		menu.show(field, x, y);
	}

	private void manageSelection(final ElementField field, boolean add) {
	}

	/**
	 * Relies on child 0 of every pane being its Rectangle, which each builder in this class
	 * ensures. The previous pane's stroke is set back to its fill colour so its outline blends in,
	 * leaving one red outline at a time.
	 */
	private void highLightPane (StackPane pane) {
		if (selectedPane != null) {
			Rectangle rec = ((Rectangle)selectedPane.getChildren().get(0));
			rec.setStroke(rec.getFill());
		}
		
		Rectangle rec = ((Rectangle)pane.getChildren().get(0));
		rec.setStroke(Color.RED);
		rec.setStrokeWidth(1.8);
		
		selectedPane = pane;
	}
}
