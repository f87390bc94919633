/*
 * Records a format change on one or more diagram views as an undoable edit. The constructor picks
 * the views to update, then saveState snapshots the custom-format flag, colours and fonts of every
 * shape of the given views. applyUpdates pushes the new format and restoreObject writes the
 * snapshot back. getAllTopViews expands multi-shaped models into all their views and, as a side
 * effect, collects their DesignPartView panes into dpvs, which both apply and restore repaint.
 */
package oracle.dbtools.crest.model.design.undo;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.MultiShapedDesignObject;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.EditableFonts;
import oracle.dbtools.crest.model.design.FontObject;
import oracle.dbtools.crest.swingui.DesignPartView;
import oracle.dbtools.crest.swingui.TopView;

/**
 * UNDO/REDO support for change format on a TopView.
 */
public class FormatTV_Edit extends UpdateDO_Edit
{
  /**
   * Views that receive colours and fonts; without custom format this is every shape of each
   * selected model.
   */
  Object[] topViews;
  Object[] initialViews;
  /**
   * Distinct panes to repaint, filled by getAllTopViews or, in the custom case, with the first
   * view's pane.
   */
  List dpvs = new ArrayList();
  List savedItems = new ArrayList();
  List fonts;
  
  boolean useCustomFormat;
  boolean useDefault;
  Color bgColor,fgColor;
  
  public FormatTV_Edit( Object[] tvs, boolean customFormat, boolean defaultColor,
                        Color bgColor, Color fgColor, List fontList )
  {
    // The edit is tied to the first view's model, so tvs must hold at least one element.
    super( ((TopView)tvs[0]).getModel() );
    initialViews = tvs;
    // Without custom format the change spreads to every shape of a multi-shaped model; with it,
    // only the chosen views change.
    if ( ! customFormat )
      topViews = getAllTopViews( tvs );
    else {
      topViews = tvs;
      if ( tvs.length > 0 )
        dpvs.add( ((TopView)tvs[0]).getDesignPartView() );
    }
    fonts = fontList;
    useCustomFormat = customFormat;
    useDefault = defaultColor;
    this.bgColor = bgColor;
    this.fgColor = fgColor;
    // Must run after initialViews is set, because it snapshots every shape of those views for undo.
    saveState();
  }
  
  public Object[] getTopViews()
  {
      return topViews;
  }
  
  /**
   * Name shown by Edit menu item for redo.
   */
  @Override
  public String getRedoPresentationName()
  {
      // The label depends on how many views were selected: two or more give a group label, and one
      // uses the view's toString.
      if ( initialViews.length > 1 )
        return "Redo Format Group Of Objects";
      else if ( initialViews.length == 1 ) {
        TopView tv = ((TopView)initialViews[0]);
        return "Redo Format " + tv.toString();
      } else 
        return "Redo Format";
  }
  
  /**
   * Name shown by Edit menu item for undo.
   */
  @Override
  public String getUndoPresentationName()
  {
      if ( initialViews.length > 1 )
        return "Undo Format Group of Objects"; 
      else if ( initialViews.length == 1 ) {
        TopView tv = ((TopView)initialViews[0]);
        return "Undo Format " + tv.toString();
      } else 
        return "Undo Format";
  }  
  
  /**
   * Apply the Format Object change "done" on the model level object.
   */
  @Override
  public void applyUpdates()
  { 
    // With useDefault set, both colours are nulled and the default-colour flag is raised instead
    // of storing bgColor and fgColor.
    if ( useDefault ) {
       for ( int i=0; i<topViews.length; i++ ) {
          TopView tv = (TopView)topViews[i];
          tv.setUseCustomFormat( useCustomFormat );
          tv.setUseDefaultColor( true );
          tv.setBackgroundColor( null );
          tv.setForegroundColor( null );
       } 
    } else {
      for ( int i=0; i<topViews.length; i++ ) {
        TopView tv = (TopView)topViews[i];
        tv.setUseCustomFormat( useCustomFormat );
        tv.setUseDefaultColor( false );
        tv.setBackgroundColor( bgColor );
        tv.setForegroundColor( fgColor );
      }        
    }
    // The custom-format flag is pushed to every shape of each multi-shaped model, even when
    // topViews holds only the selected views. saveState captures those extra views as well, so
    // undo resets them.
    Object[] cascadingItems  = getAllTopViews( initialViews );
    for ( int i=0; i<cascadingItems.length; i++ ) {
      TopView tv = (TopView)cascadingItems[i];
      tv.setUseCustomFormat( useCustomFormat );
    } 
    // Only fonts of a type the model already has are replaced, and each model gets its own copy of
    // the source. An empty list leaves fonts untouched.
    if ( fonts.size() > 0 ) {
      for ( int i=0; i<topViews.length; i++ ) {
        TopView tv = (TopView)topViews[i];
        if (tv.getModel() instanceof EditableFonts) {
          EditableFonts ef = (EditableFonts)tv.getModel();
          for ( Iterator it = fonts.iterator(); it.hasNext(); ) {
            FontObject source = (FontObject)it.next();
            FontObject target = ef.getFontObject( source.getType() );
            if ( target != null ) {
              ef.getEditableFonts().remove( target );
              ef.getEditableFonts().add( source.copy() );
            }
          }
        }
      }
    } 
    if ( topViews.length > 0 ) {
      for ( Iterator it=dpvs.iterator(); it.hasNext(); )
        ((DesignPartView)it.next()).repaint();
    }
  }
  
  /**
   * Restore the original TopView format state.
   */
  @Override
  protected void restoreObject()
  {
    // Each saved view gets back its own flag and colours, and its fonts through restoreFonts from
    // the list that saveFonts filled.
    for ( Iterator it = savedItems.iterator(); it.hasNext();) {
      TVWrap tw = (TVWrap)it.next();
      if ( tw.useDefault ) {
         tw.tv.setUseCustomFormat( tw.useCustomFormat );
         tw.tv.setUseDefaultColor( true );
         tw.tv.setBackgroundColor( null );
         tw.tv.setForegroundColor( null );
      } else {
         tw.tv.setUseCustomFormat( tw.useCustomFormat );
         tw.tv.setUseDefaultColor( false );
         tw.tv.setBackgroundColor( tw.bgColor );
         tw.tv.setForegroundColor( tw.fgColor );
      }
      if ( tw.tv.getModel() instanceof EditableFonts )
        restoreFonts( (EditableFonts)tw.tv.getModel(), tw.fonts );
    }
    if ( topViews.length > 0 ) {
      for ( Iterator it=dpvs.iterator(); it.hasNext(); )
        ((DesignPartView)it.next()).repaint();
    }
  }
  
  private void saveState()
  {
    // Snapshots the expanded set of initialViews, which covers every view topViews can hold in
    // either constructor branch.
    Object[] views = getAllTopViews( initialViews );
    for ( int i=0; i< views.length; i++ ) {
      TopView tv = (TopView)views[i];
      TVWrap tw = new TVWrap();
      tw.useCustomFormat = tv.useCustomFormat();
      tw.useDefault = tv.useDefaultColor();
      tw.bgColor = tv.getBackgroundColor();
      tw.fgColor = tv.getForegroundColor();
      tw.tv = tv;
      if ( tv.getModel() instanceof EditableFonts ) {
        EditableFonts ef = (EditableFonts)tv.getModel();
        saveFonts( ef, tw.fonts );
      }
      savedItems.add( tw );
    }
  }
  
  private Object[] getAllTopViews( Object[] tvs )
  {
    List theTVs = new ArrayList();
    for ( int i=0; i< tvs.length; i++ ) {
      TopView tv = (TopView)tvs[i];
      DesignObject model = tv.getModel();
      if ( model instanceof MultiShapedDesignObject )
        theTVs.addAll( ((MultiShapedDesignObject)model).getAllTopViews() );
      else 
        theTVs.add( tv );
    }
    // Each pane is added once, so two views on the same diagram yield one entry and one repaint.
    for ( Iterator it = theTVs.iterator(); it.hasNext(); ) {
      TopView tv = (TopView)it.next();
      if ( ! dpvs.contains(tv.getDesignPartView()) )
          dpvs.add( tv.getDesignPartView() );
    }
    return theTVs.toArray();
  }
 
  /**
   * Snapshot of one view's format taken before the edit; fonts is filled only when the model has
   * editable fonts.
   */
  class TVWrap
  {
    TopView tv;
    boolean useCustomFormat;
    boolean useDefault;
    Color bgColor;
    Color fgColor;
    List fonts = new ArrayList();
  }
}
