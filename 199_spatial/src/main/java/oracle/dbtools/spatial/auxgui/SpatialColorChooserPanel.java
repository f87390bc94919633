/*
 * A color chooser panel that offers nine fixed colors as radio buttons in one button group.
 * Clicking a button writes the matching java.awt.Color constant into the chooser's selection
 * model, and updateChooser works the other way, reading the model's color and selecting the
 * matching button. The constructor builds the components and sets inited, which buildChooser
 * checks so the buttons are not built a second time. The layout places the buttons in two columns
 * of four rows, with cyan alone on a fifth row.
 */
package oracle.dbtools.spatial.auxgui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import oracle.dbtools.spatial.SpatialArb;

/**
 * Custom Color chooser panel for the SpatialColorChooser
 */
public class SpatialColorChooserPanel extends AbstractColorChooserPanel {
  private static final long serialVersionUID = 3883460135995696999L;
/**
 * Set once the constructor has built the components; buildChooser reads it to decide whether to
 * build them.
 */
boolean inited = false;

    /** Creates new form SpatialColorChooserPanel */
    public SpatialColorChooserPanel() {
        initComponents();
        // Set only after initComponents returns, so a buildChooser call that comes later finds the
        // panel already built and keeps its buttons.
        inited = true;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {
        // The group keeps at most one of the nine radio buttons selected at a time, so selecting
        // one clears the previous selection.
        colorBtnGroup = new ButtonGroup();
        greenOpt = new JRadioButton();
        redOpt = new JRadioButton();
        blueOpt = new JRadioButton();
        yellowOpt = new JRadioButton();
        cyanOpt = new JRadioButton();
        magentaOpt = new JRadioButton();
        blackOpt = new JRadioButton();
        grayOpt = new JRadioButton();
        whiteOpt = new JRadioButton();

        colorBtnGroup.add(greenOpt);
        greenOpt.setText("Green");
        // Each button's listener only forwards the event to the private handler for that color,
        // which writes the color into the selection model.
        greenOpt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                greenOptActionPerformed(evt);
            }

        });

        colorBtnGroup.add(redOpt);
        redOpt.setText("Red");
        redOpt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                redOptActionPerformed(evt);
            }

        });

        colorBtnGroup.add(blueOpt);
        blueOpt.setText("Blue");
        blueOpt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                blueOptActionPerformed(evt);
            }

        });

        colorBtnGroup.add(yellowOpt);
        yellowOpt.setText("Yellow");
        yellowOpt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                yellowOptActionPerformed(evt);
            }

        });

        colorBtnGroup.add(cyanOpt);
        cyanOpt.setText("Cyan");
        cyanOpt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cyanOptActionPerformed(evt);
            }

        });

        colorBtnGroup.add(magentaOpt);
        magentaOpt.setText("Magenta");
        magentaOpt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                magentaOptActionPerformed(evt);
            }

        });

        colorBtnGroup.add(blackOpt);
        blackOpt.setText("Black");
        blackOpt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                blackOptActionPerformed(evt);
            }

        });

        colorBtnGroup.add(grayOpt);
        grayOpt.setText("Gray");
        grayOpt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                grayOptActionPerformed(evt);
            }

        });

        colorBtnGroup.add(whiteOpt);
        whiteOpt.setText("White");
        whiteOpt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                whiteOptActionPerformed(evt);
            }

        });

        // Horizontally, the buttons sit after a fixed 124-pixel gap, with yellow/white, blue/gray,
        // red/black and green/magenta as side-by-side pairs and cyan alone. The trailing gap
        // starts at 139 and can stretch to Short.MAX_VALUE as the panel widens.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(124, 124, 124)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(cyanOpt)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(yellowOpt)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(whiteOpt))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(blueOpt)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(grayOpt))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(redOpt)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(blackOpt))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(greenOpt)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(magentaOpt)))
                .addContainerGap(139, 32767))
        );

        // Linking all nine widths to the widest button makes the second button in each pair start
        // at the same x, so the right-hand column lines up.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {blackOpt, blueOpt, cyanOpt, grayOpt, greenOpt, magentaOpt, redOpt, whiteOpt, yellowOpt});

        // Vertically, the rows follow a 65-pixel top gap with 18 pixels between rows, and the two
        // buttons of each pair share a baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(65, 65, 65)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(greenOpt)
                    .addComponent(magentaOpt))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(redOpt)
                    .addComponent(blackOpt))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(blueOpt)
                    .addComponent(grayOpt))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(yellowOpt)
                    .addComponent(whiteOpt))
                .addGap(18, 18, 18)
                .addComponent(cyanOpt)
                .addContainerGap(73, 32767))
        );

    } // </editor-fold>

    private void redOptActionPerformed(ActionEvent evt) {
        // The model notifies its listeners of the change, so the chooser's preview and any other
        // panels follow the new color.
        getColorSelectionModel().setSelectedColor(Color.red);
    }

    private void greenOptActionPerformed(ActionEvent evt) {
        getColorSelectionModel().setSelectedColor(Color.green);
    }

    private void blueOptActionPerformed(ActionEvent evt) {
        getColorSelectionModel().setSelectedColor(Color.blue);
    }

    private void yellowOptActionPerformed(ActionEvent evt) {
        getColorSelectionModel().setSelectedColor(Color.yellow);
    }

    private void cyanOptActionPerformed(ActionEvent evt) {
        getColorSelectionModel().setSelectedColor(Color.cyan);
    }

    private void magentaOptActionPerformed(ActionEvent evt) {
        getColorSelectionModel().setSelectedColor(Color.magenta);
    }

    private void blackOptActionPerformed(ActionEvent evt) {
        getColorSelectionModel().setSelectedColor(Color.black);
    }

    private void grayOptActionPerformed(ActionEvent evt) {
        getColorSelectionModel().setSelectedColor(Color.gray);
    }

    private void whiteOptActionPerformed(ActionEvent evt) {
        getColorSelectionModel().setSelectedColor(Color.white);
    }

    /**
     * The colors are compared with Color.equals, which compares the packed ARGB value. For
     * example, new Color(255, 0, 0) matches Color.red, but a red with alpha 128 matches none of
     * the nine. When nothing matches, no button is changed and the previous selection stays.
     * Setting a button selected this way fires no ActionEvent, so the handlers do not write the
     * color back into the model.
     */
    public void updateChooser() {
        // Select the radio button matching the model's color
        Color color = getColorFromModel();
        if(color.equals(Color.red)) {
            redOpt.setSelected(true);
        } else if (color.equals(Color.green)) {
            greenOpt.setSelected(true);
        } else if (color.equals(Color.blue)) {
            blueOpt.setSelected(true);
        } else if (color.equals(Color.yellow)) {
            yellowOpt.setSelected(true);
        } else if (color.equals(Color.cyan)) {
            cyanOpt.setSelected(true);
        } else if (color.equals(Color.magenta)) {
            magentaOpt.setSelected(true);
        } else if (color.equals(Color.black)) {
            blackOpt.setSelected(true);
        } else if (color.equals(Color.gray)) {
            grayOpt.setSelected(true);
        } else if (color.equals(Color.white)) {
            whiteOpt.setSelected(true);
        }
    }

    /**
     * Builds the components only on an unbuilt panel. When called after the constructor (as a
     * color chooser does on installing the panel), the buttons already built are kept.
     */
    protected void buildChooser() {
    	if( !inited)
        initComponents();
    	else {
            inited= true;
    		
    	}
    }

    // Variables declaration - do not modify
    private JRadioButton blackOpt;
    private JRadioButton blueOpt;
    /**
     * Group that ties together the nine radio buttons declared around it.
     */
    private ButtonGroup colorBtnGroup;
    private JRadioButton cyanOpt;
    private JRadioButton grayOpt;
    private JRadioButton greenOpt;
    private JRadioButton magentaOpt;
    private JRadioButton redOpt;
    private JRadioButton whiteOpt;
    private JRadioButton yellowOpt;
    // End of variables declaration

    public String getDisplayName() {
        // The text comes from the resource bundle under this key, and a color chooser shows it as
        // the title of this panel's tab.
        return SpatialArb.getString("SpatialColorChooserDisplayName"); // NOI18N
    }

    public Icon getSmallDisplayIcon() {
        // With no icon, the panel is identified by its display name alone.
        return null;
    }

    public Icon getLargeDisplayIcon() {
        // A large icon is likewise not supplied.
        return null;
    }
}
