/*
 * Draws a JavaFX gauge for one DashboardSummaryInfo, either as a colored ring with the average in
 * the middle or, when the Details toggle is on, as three horizontal bars for min, average and max.
 * Construction, resizing, a new value, a new background color and toggling the button all call
 * redraw, which rebuilds the whole child list. Nothing is drawn until setValue has accepted a
 * value. A double click opens a new PerformanceDataEditor for the title and current value, closing
 * any that are already open.
 */
package oracle.dbtools.raptor.timesten.performancemonitor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.performancemonitor.data.DashboardSummaryInfo;
import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;

public class GaugeChart extends Region {

	/**
	 * These bounds only limit which values setValue accepts. The drawing code scales against 100
	 * or against the value's max instead.
	 */
	private int maxValue = 100;
	private int minValue = 0;
	private DashboardSummaryInfo value ;
	private static final int GAUGE_BORDER = 10;
	/**
	 * Space kept from the shorter side for the title and button: radius = (min(width, height) -
	 * HEADER_SIZE) / 2, so a 250 by 250 region gives a radius of 85.
	 */
	private final int HEADER_SIZE = 80;
	private int greenSize;
	private int yellowSize;
	private int redSize;
	private String title;
	private String subtitle;
	private boolean percentage;
	private static final double MIN_SIZE = 250;
	private final int LINE_WIDTH = 15;
	private Color backgroundColor;
	private ToggleButton button;
	private boolean showDetails;
	/**
	 * Set by createTitle during redraw and read by the bar layout straight after. redraw resets it
	 * to 0, so without a title the bars start just below the border.
	 */
	private double titleHeight;
	

	public GaugeChart(final int minValue, final int maxValue, final int greenSize, final int yellowSize,
			final int redSize, final boolean percentage) {
		this(minValue, maxValue, greenSize, yellowSize, redSize, percentage, null,null);
	}

	public GaugeChart(final int minValue, final int maxValue, final int greenSize, final int yellowSize,
			final int redSize, final boolean percentage, String title, String subtitle) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.value = null;
		this.greenSize = greenSize;
		this.yellowSize = yellowSize;
		this.redSize = redSize;
		this.percentage = percentage;
		this.setPrefHeight(MIN_SIZE);
		backgroundColor=Color.WHITE;
		this.title=title;
		this.subtitle=subtitle;

		button = new ToggleButton(Messages.getString("TimestenGrid.details"));
		button.setFont(GridSummaryPane.TITLE_FONT);
		// Keeps the toggle right-aligned once JavaFX has measured it. Before layout its width is
		// 0, so the listener waits for a positive width.
		button.widthProperty().addListener(new ChangeListener<Number>() {
            @Override public void changed(ObservableValue<? extends Number> ov, Number t, Number newValue) {
                if (newValue.doubleValue()>0) {
                    button.setTranslateX(getWidth()-newValue.doubleValue()-GAUGE_BORDER);
                }
            }
        });
		addEvents();

		// value is still null here, so this call adds no children. The first visible drawing comes
		// from setValue or resize.
		redraw(getWidth(), getHeight());
		
		this.setOnMouseClicked(doubleClick);
		
		
	}
	
	EventHandler<MouseEvent> doubleClick = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent click) {

            if (click.getClickCount() == 2) {
                try {
					// The editor work runs on the Swing event thread, and invokeAndWait blocks the
					// JavaFX handler until it is done. Existing PerformanceDataEditors are closed
					// first, so only the new one, built from this gauge's title and value,
					// remains.
					SwingUtilities.invokeAndWait(() -> {
							GenericPerformanceMonitorNode data = null;
							GenericPerformanceMonitorNode node = new GenericPerformanceMonitorNode(
									GaugeChart.this.title, GenericPerformanceMonitorNode.SUMMARY_INFO);
							
							node.setFieldData(GaugeChart.this.value);
							Context context = Context.newIdeContext(node);
							OpenEditorOptions options = new OpenEditorOptions(context, PerformanceDataEditor.class);
							List<Editor> editors = EditorManager.getEditorManager().getAllEditors();

							List<Editor> editorsToClose = new ArrayList<Editor>();
							for (Editor editor : editors) {
								if (editor instanceof PerformanceDataEditor) {
									editorsToClose.add(editor);
								}
							}
							
							EditorManager.getEditorManager().closeEditors(editorsToClose);
							EditorManager.getEditorManager().openEditor(options);
					});
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

            }
        }
    };
	private void addEvents() {
    
        button.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent e) {
            	showDetails = button.isSelected();
                redraw(getWidth(), getHeight());
            }

        });
	}

	public GaugeChart(boolean percentage, String title) {
		// With maxValue 100, setValue accepts averages only up to 100, so these band limits always
		// draw the ring green.
		this(0, 100, 100, 101, 101, percentage, title,null);
	}
	public GaugeChart(boolean percentage, String title, String subtitle) {
		this(0, 100, 100, 101, 101, percentage, title,subtitle);
	}

	/**
	 * The stored color also fills the scale gap and the inner disc, so after the redraw they blend
	 * into the new background.
	 */
	public void setBackgroungColor(Color color){
		backgroundColor=color;
		this.setBackground(new Background(new BackgroundFill(color, null, null)));
		redraw(getWidth(), getHeight());
	}
	public void setTitle(String title){
		this.title=title;
		
	}
	
	@Override
	public void resize(double width, double height) {
		// Layout sizes the region through resize, so redrawing here keeps the drawing matched to
		// the current size.
		super.resize(width, height);
		redraw(getWidth(), getHeight());
	}

	public void setValue(DashboardSummaryInfo value) {

		// only set if the value is inside the boundaries
		if (value!=null && value.getAverage() >= minValue && value.getAverage() <= maxValue) {
			this.value = value;
			redraw(getWidth(), getHeight());
		}
	}

	protected void redraw(double width, double height) {
		
		
		if (value!=null){
			double radius = (Math.min(width, height) - HEADER_SIZE) / 2;
			double centerX = width / 2;
			double centerY = height / 2;
			 titleHeight=0;
			List<Node> children = new ArrayList<Node>();

			button.setTranslateY(5);
			if (button.getWidth()>0) button.setTranslateX(width-button.getWidth()-GAUGE_BORDER);
			if (title!=null){
				children.add(createTitle(radius, centerX, centerY));
			}
			if (showDetails){
			
				// The height left below the header is split into three equal bars. Each bar starts
				// one bar height and one border gap below the one above it, so with no title and a
				// height of 250 the bars are 56.67 high and start at 20, 86.67 and 153.33.
				double barHeight=(height-HEADER_SIZE)/3;
				double barWidth=width-(GAUGE_BORDER*2);
				children.add(createBar(value.getMin(),width,height,barWidth,barHeight,GAUGE_BORDER,titleHeight+(GAUGE_BORDER*2),Color.DARKGREEN, "Min."));
				children.add(createBar(value.getAverage(),width,height,barWidth,barHeight,GAUGE_BORDER,titleHeight+barHeight+(GAUGE_BORDER*3),Color.DARKORANGE, "Avg."));
				children.add(createBar(value.getMax(),width,height,barWidth,barHeight,GAUGE_BORDER,titleHeight+(2*barHeight)+(GAUGE_BORDER*4),Color.DARKRED, "Max."));

	
				
			}else{
				// Later children paint over earlier ones. The layers are: the full circle in the
				// band color, a background-colored wedge at the bottom, a gray arc over the part
				// not reached, the inner disc that hollows the ring, and then the number.
				children.add(createGauge(radius, centerX, centerY));
				children.add(createScale(radius, centerX, centerY));
				children.add(createValue(radius, centerX, centerY));
				children.add(createCenter(radius, centerX, centerY));
				children.add(createValueText(radius, centerX, centerY));
				if (subtitle!=null) children.add(createSubTitle(height,centerX,centerY));
				

			}

			
			// The button is added last so it stays on top. Clearing the children and adding them
			// all back replaces the previous drawing.
			children.add(button);
			getChildren().clear();
			getChildren().addAll(children);
		
			}
	}

	private Node createBar(double value2, double width, double height,double barWidth,double barHeight,double translateX,double translateY,Color value3,String textValue) {
		String value=textValue+ " "+Integer.toString((int)value2);
			if(percentage)	value+="%";
		
		StackPane pane = new StackPane();
		Text text=new Text(value);
		text.setFill(Color.BLACK);
		text.setFont(Font.font(13));
		double size=0;
		// Bar length is a share of barWidth: out of 100 for percentages, otherwise out of the
		// value's max, so the Max bar fills the whole width.
		if(percentage){
			size=value2 * barWidth / 100;
		}else{
			size=value2*barWidth/this.value.getMax();
		}
		Rectangle r=new Rectangle(barWidth,barHeight,Color.DARKGRAY);
		Rectangle r2=new Rectangle(size,barHeight,value3);
		// StackPane centers its children, so the colored bar is shifted left by half the unused
		// width to start at the left edge. With barWidth 200 and size 50 it moves by -75.
		r2.setTranslateX(-1*(barWidth/2-size/2));
		pane.getChildren().addAll(r,r2,text);
		pane.setTranslateX(translateX);
		pane.setTranslateY(translateY);
		return pane;
	}

	private Node createTitle(double radius, double centerX, double centerY) {
		Text text = new Text(0, 0, title);
		text.setFont(GridSummaryPane.TITLE_FONT);
		Bounds bounds=text.getLayoutBounds();
		text.setTranslateX(GAUGE_BORDER);
		text.setTranslateY(bounds.getHeight());
		// The measured height is kept here for the bar layout, which is why redraw builds the
		// title before the bars.
		titleHeight=bounds.getHeight();
		return text;
	}
	private Node createSubTitle(double height, double centerX, double centerY) {
		Text text = new Text(centerX,height, subtitle);
		text.setFont(Font.font(17));
		Bounds bounds=text.getLayoutBounds();
		text.setTranslateX((bounds.getWidth()/2)*-1);
		text.setTranslateY(bounds.getHeight());
		return text;
	}

	private Node createValueText(double radius, double centerX, double centerY) {
		String value=Integer.toString((int) this.value.getAverage());
		if(percentage)	value+="%";
		Text text = new Text(centerX, centerY, value);
		text.setFont(Font.font(null, FontWeight.BOLD, Font.getDefault().getSize() + 35));
		//shrink font until the text fits inside the gauge
		int growSize=34;
		// Shrinks the font one point at a time until the text is narrower than radius-20. The
		// radius>0 guard stops the loop when there is no room at all, and the size guard stops it
		// before the font size would drop to zero.
		while(radius>0 && Font.getDefault().getSize() + growSize > 0 && text.getLayoutBounds().getWidth()>radius-20){
			// growSize-- takes effect after it is used, so the first shrink sets the default size
			// plus 34, one point below the starting size.
			text.setFont(Font.font(null, FontWeight.BOLD, Font.getDefault().getSize() + growSize--));		
		}
		
		Bounds bounds=text.getLayoutBounds();
		text.setTranslateX((bounds.getWidth()/2)*-1);
		text.setTranslateY(bounds.getHeight()/4);

		text.setFill(Color.DARKGRAY);
		return text;
	}

	private Node createCenter(double radius, double centerX, double centerY) {

		// The disc covers all but the outer LINE_WIDTH pixels of the gauge circle, leaving a
		// colored ring 15 pixels wide.
		Circle circle=new Circle(centerX, centerY, radius-LINE_WIDTH);
		circle.setFill(backgroundColor);
		return circle;
	}

	private Node createScale(double radius, double centerX, double centerY) {
		Arc arc = new Arc();


		arc.setCenterX(centerX);
		arc.setCenterY(centerY);
		arc.setRadiusX(radius+1);
		arc.setRadiusY(radius+1);
		// JavaFX arc angles run counterclockwise from 3 o'clock, so 260 to 280 degrees is a
		// 20-degree wedge centered at the bottom. It is painted in the background color to open a
		// gap in the ring.
		arc.setStartAngle(80 + 180);
		arc.setLength(20);
		arc.setType(ArcType.ROUND);
		arc.setFill(backgroundColor);
	
		return arc;
	}

	private Node createValue(final double radius, final double centerX, final double centerY) {
		// The gray arc covers the part of the 340-degree sweep that the average has not reached.
		// The average is cut to an int before scaling, so 25.9 gives 340 - 25 * 340 / 100 = 255
		// degrees of gray and leaves 85 degrees in the band color.
		int angle = 340 - ((int) value.getAverage() * 340 / 100);
		Arc arc = new Arc();

		arc.setCenterX(centerX);
		arc.setCenterY(centerY);
		arc.setRadiusX(radius);
		arc.setRadiusY(radius);
		arc.setStartAngle(80 + 180+20);
		arc.setLength(angle);
		arc.setType(ArcType.ROUND);
		arc.setFill(Color.DARKGRAY);

		
		return arc;
	}

	private Node createGauge(final double radius, final double centerX, final double centerY) {

		Circle circle=new Circle(centerX, centerY, radius);
		// An average above redSize matches no band and leaves the circle's default fill.
		if (value.getAverage() <= (double) greenSize) {
			circle.setFill(Color.DARKGREEN);
	
		} else if (value.getAverage()> (double) greenSize && value.getAverage() <= (double) yellowSize) {
			circle.setFill(Color.DARKORANGE);
		
		} else if (value.getAverage()> (double) yellowSize && value.getAverage()<= (double) redSize) {
			circle.setFill(Color.DARKRED);
	
		}
		return circle;
	}


}
