/*
 * Builds a scratch worksheet over the given ParserSetting that only sets up its context and places
 * the toolbar at the top of its GUI, with no extra actions or selectors.
 */
package oracle.dbtools.migration.gui;

import java.awt.BorderLayout;
import java.awt.Container;

import oracle.dbtools.worksheet.WorksheetContext;
import oracle.ide.controls.Toolbar;

public class TargetWorksheet extends AScratchWorksheet{
  public TargetWorksheet(ParserSetting setting) {
    super(setting);
    initContext();
    Toolbar toolbar = getToolbar();    
    ((Container)this.getGUI()).add(toolbar,BorderLayout.NORTH); 
  }
    
  @Override
  public WorksheetContext createWorksheetContext() {
    return super.createWorksheetContext();
  } 
  
}
