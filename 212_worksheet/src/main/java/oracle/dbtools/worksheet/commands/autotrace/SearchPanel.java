/*
 * Search bar for a tree table that scans every displayed row and column for a case-insensitive
 * substring and records each hit under a packed column/row key. Wrapping previous and next buttons
 * step through the hits and scroll to each cell. Key presses, the buttons and an optional
 * autocomplete popup all lead into findMatches, which rebuilds the hit map, and doSearch, which
 * moves to the first hit and updates the "n of m" label. The hit map and the current index are
 * shared state, and currentMatch needs current to name an existing hit.
 */
package oracle.dbtools.worksheet.commands.autotrace;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.LineBorder;

import oracle.dbtools.raptor.plsql.structure.AutoCompleter;
import oracle.dbtools.util.Service;
import oracle.dbtools.worksheet.Messages;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.treetable.JTreeTable;

public class SearchPanel extends JPanel {
  
  public String getTerm() {
     return input.getText();
  }

    JTreeTable tbl;
    /**
     * Keys come from Service.lPair(col, row); values number the hits 0, 1, 2... in row-major scan
     * order, and current indexes these numbers rather than the TreeMap's key order.
     */
    Map<Long, Integer> matches = new TreeMap<Long, Integer>();   // {lX, lY} Integer value is order too
    /**
     * Position of the shown hit in discovery order; it is -1 right after findMatches until
     * doSearch or a previous/next click sets it.
     */
    private int current = -1;
    JTextField input;
    JButton search ;
    JLabel entry ;
    JButton previous ;
    JButton next ;

    /**
     * Answers whether the given cell was a hit in the latest findMatches run.
     */
    public boolean isMatched(int row, int col ) {
        long cell = Service.lPair(col, row);
        return matches.get(cell) != null;
    }
        
    /**
     * Linear scan from a discovery number back to its cell key; throws AssertionError when no hit
     * carries that number, for example with no hits or while current is still -1.
     */
    public long currentMatch() {
        for(long key : matches.keySet()) {
            if(matches.get(key)==current)
                return key;
        }
        throw new AssertionError("mismatch");
    }
    
    public SearchPanel(final JTreeTable x) {
       tbl = x;
       
       input = new JTextField(10);
       input.getAccessibleContext().setAccessibleName(Messages.getString("AutotracePanel.Input"));
       input.setToolTipText(Messages.getString("AutotracePanel.InputTooltip"));
       add(input);
       search = new JButton(OracleIcons.getIcon("search.png"));
       search.getAccessibleContext().setAccessibleName(Messages.getString("AutotracePanel.Search"));
       search.setToolTipText(Messages.getString("AutotracePanel.SearchTooltip"));
       search.setEnabled(false);
       search.setBorder(new LineBorder(Color.GRAY));
       add(search);
       final JButton clear = new JButton(OracleIcons.getIcon("delete.png"));
       clear.getAccessibleContext().setAccessibleName(Messages.getString("AutotracePanel.ClearSearch"));
       clear.setToolTipText(Messages.getString("AutotracePanel.ClearSearchTooltip"));
       clear.setEnabled(false);
       clear.setBorder(new LineBorder(Color.GRAY));
       add(clear);
       entry = new JLabel();
       add(entry);
       previous = new JButton(OracleIcons.getIcon("previous.png"));
       previous.getAccessibleContext().setAccessibleName(Messages.getString("AutotracePanel.Previous"));
       previous.setToolTipText(Messages.getString("AutotracePanel.PreviousTooltip"));
       previous.setEnabled(false);
       previous.setBorder(new LineBorder(Color.GRAY));
       add(previous);
       next = new JButton(OracleIcons.getIcon("next.png"));
       next.getAccessibleContext().setAccessibleName(Messages.getString("AutotracePanel.Next"));
       next.setToolTipText(Messages.getString("AutotracePanel.NextTooltip"));
       next.setEnabled(false);
       next.setBorder(new LineBorder(Color.GRAY));
       add(next);

       input.addKeyListener(new KeyAdapter() {
            // Enter runs the search; any other key makes the old hits stale, so stepping is
            // disabled, and search and clear are enabled only for non-empty text.
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    doSearch();
                    return;
                }
                previous.setEnabled(false);
                next.setEnabled(false);
                String term = input.getText();
                search.setEnabled(0 < term.length());
                clear.setEnabled(0 < term.length());
                if (term.length() < 1)
                    entry.setText("");
                else 
                    entry.setText("");
            }
        });


	   search.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
                    doSearch();
	                }
	            });
	       // Clearing searches for the empty term, which empties the hit map and the label.
	       clear.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                input.setText("");
	                search.setEnabled(false);
	                clear.setEnabled(false);
	                input.requestFocus();
	                doSearch("");
	                }
	            });
	       previous.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	               // Wraps backwards: with 3 hits and current 0, current becomes 2 and the label
	               // reads "3 of 3".
	               if( 0<current)
	                  current--;
	               else
	                  current = matches.size()-1;
	               entry.setText((current + 1) + " of " + matches.size());
	               long location = currentMatch();
	               int lY = Service.lY(location);
	               int lX = Service.lX(location);
	               tbl.scrollToVisible(lY, lX);
	                }
	            });
	       next.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	               // Wraps forward from the last hit to the first; unlike previous, this also
	               // selects the hit's row.
	               if( current<matches.size()-1)
	                  current++;
	               else
	                  current = 0;
	               entry.setText((current + 1) + " of " + matches.size());
	               long location = currentMatch();
	               int lY = Service.lY(location);
	               int lX = Service.lX(location);
	               tbl.scrollToVisible(lY, lX);
	               tbl.setRowSelectionInterval(lY, lY);

                }

	            });
	       // The autocomplete popup is attached only when the global search insight setting is on.
	       if( oracle.dbtools.raptor.SerializedData.getInstance().searchInsight) {
	           new AutoCompleter(input) {   
	           // Suggestions are the distinct hit cell values shorter than 100 characters, sorted
	           // by the TreeSet; returning false shows no list for an empty term or for more than
	           // 100 suggestions. As a side effect it also replaces the hit map.
	           protected boolean updateListData()
	             {
	             String term = textComp.getText();
	             if( term.length()<1)
	                 return false;
	             findMatches(term);
	             
	             JTree tree = tbl.getTree();
	              TreeSet<String> nodes = new TreeSet<String>();
	              for (Long match : matches.keySet() ) {
	                 int row = Service.lY(match);
                         int col = Service.lX(match);
                        String cellValue  = tbl.getColumnName(col);
                        String objVal = ((RowSrcNode)tree.getPathForRow(row).getLastPathComponent()).getValue(cellValue);
                         if( objVal != null && objVal.length()<100) {
                            if( objVal.toLowerCase().contains(term.toLowerCase()))
                                 nodes.add(objVal);
                         }
	              }
	              if( 100 < nodes.size() )
	                return false;
	              list.setListData(nodes.toArray(new String[0]));
	              return true;   
	           }

	           protected void acceptedListItem(String selected)
	           {
	             if( selected != null) {
	                 // A "..." entry is skipped; any other pick becomes the term and recomputes
	                 // the hits, leaving current at -1, so a click on next starts at the first
	                 // hit.
	                 if( "...".equals(selected.toString()))
	                     return;
	               textComp.setText(selected.toString());
	               findMatches(selected);
	             }
	           }


	         };
	       }
	   }

    
    private void doSearch() {
        doSearch(getTerm());
        
    }
    private void doSearch(String term) {
        findMatches(term);
        entry.setText(""); 
        // findMatches leaves current at -1 (or unchanged for an empty term), so it is reset to the
        // first hit here before currentMatch is called.
        current = 0;
        // With no hits, the zero-hits message appears only for a real term, so clearing leaves an
        // empty label.
        if( matches.size() == 0) {
            if( 0 < term.length())
                entry.setText(Messages.getString("AutotracePanel.ZeroHits"));
            previous.setEnabled(false);
            next.setEnabled(false);
            tbl.getTree().collapseRow(0);
            tbl.getTree().expandRow(0);
            return;
        }
        previous.setEnabled(true);
        next.setEnabled(true);
        entry.setText(current + 1 + " of " + matches.size());
        long location = currentMatch();
        int lY = Service.lY(location);
        int lX = Service.lX(location);
        tbl.scrollToVisible(lY, lX);
        tbl.getTree().collapseRow(0);
        tbl.getTree().expandRow(0);
    }

    /**
     * Synchronized, and replaces the map rather than clearing it; an empty term returns at once
     * with no hits and without touching current.
     */
    private synchronized void findMatches(final String term) {
        matches = new TreeMap<Long, Integer>();
        if( term.length()==0)
            return;
        JTree tree = tbl.getTree();
        int order = 0;
        // JTree counts only displayed rows, so hits inside collapsed branches are not found. Each
        // column's header name is the key passed to the node's getValue.
        for (int row = 0 ; row < tree.getRowCount() ; row++) {
            RowSrcNode node = (RowSrcNode) tree.getPathForRow(row).getLastPathComponent();
            for (int col = 0 ; col < tbl.getColumnCount() ; col++) {
                String cellValue  = tbl.getColumnName(col);
                String objVal = node.getValue(cellValue);
                if( objVal != null) {
                    // For the term "hash", a cell reading "HASH JOIN" at row 2, column 0 matches
                    // and gets the next order number.
                    if( objVal.toLowerCase().contains(term.toLowerCase()))  {  // lowercase both
                        long cell = Service.lPair(col, row);
                        matches.put(cell, order++);
                    }
                }
            }
        }
        current = -1;
    }

}
