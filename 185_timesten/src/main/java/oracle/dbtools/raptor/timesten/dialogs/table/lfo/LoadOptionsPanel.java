/*
 * Edits the settings of a LoadOptions object through a two-column form of labels and fields, and
 * writes the edited values back into that same object. The constructor fills every widget from the
 * model, then lays out only the rows that suit the current mode reported by Common. validInput
 * checks the visible fields and, if all pass, calls setLoadOptionsParam to store them.
 * setLoadOptions(LoadOptions) and setDefaultValues refill the widgets from a model, and
 * showEmptyOptions blanks and disables them.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.raptor.timesten.Messages;

public class LoadOptionsPanel extends JPanel
{
  private static final long serialVersionUID = 1L;

  /**
   * Model shown and edited by the panel; it is the caller's own object, so setLoadOptionsParam
   * changes it in place, and it must be non-null before init or setLoadOptions read from it.
   */
  private LoadOptions  _loadOptions;

  private JLabel       _parallelLoadsLabel;
  private JLabel       _numberThreadsLabel;
  private JLabel       _errorThresholdLabel;
  private JLabel       _ignoreDuplicatesLabel;
  private JLabel       _resumeSCNLabel;
  private JLabel       _directLoadLabel;
  private JLabel       _localOnlyLabel;
  private JLabel       _fetcherLabel;
  private JLabel       _inserterLabel;

  /**
   * Every input widget is created and filled in init, even those showGUIComponents leaves off the
   * form, so the other methods can read and write all of them in any mode.
   */
  private JTextField   _parallelLoads;
  private JTextField   _numberThreads;
  private JTextField   _errorThreshold;
  private JCheckBox    _ignoreDuplicates;
  private JTextField   _resumeSCN;
  private JCheckBox    _directLoad;
  private JCheckBox    _localOnly;
  private JTextField   _fetcher;
  private JTextField   _inserter;

  public LoadOptionsPanel(LoadOptions loadOptions)
  {
    _loadOptions = loadOptions;

    // The layout must be set before init runs, because showGUIComponents adds each component with
    // GridBagConstraints.
    setLayout(new GridBagLayout());

    init();
  }

  private void init()
  {
    _parallelLoads = new JTextField();
    _parallelLoads.setText(String.valueOf(_loadOptions.getParallelLoads()));
    _parallelLoadsLabel = new JLabel(Messages.getString("LoadTablesFromOracle.parallelLoad"));
    _parallelLoadsLabel.setLabelFor(_parallelLoads);

    _numberThreads = new JTextField();
    _numberThreads.setText(String.valueOf(_loadOptions.getNumberOfThreads()));
    _numberThreadsLabel = new JLabel(Messages.getString("LoadTablesFromOracle.numberThreads"));
    _numberThreadsLabel.setLabelFor(_numberThreads);

    _errorThreshold = new JTextField();
    _errorThreshold.setText(String.valueOf(_loadOptions.getErrorThreshold()));
    _errorThresholdLabel = new JLabel(Messages.getString("LoadTablesFromOracle.errorThreshold"));
    _errorThresholdLabel.setLabelFor(_errorThreshold);

    _ignoreDuplicates = new JCheckBox();
    _ignoreDuplicates.setSelected(_loadOptions.isIgnoreDuplicates());
    _ignoreDuplicatesLabel = new JLabel(Messages.getString("LoadTablesFromOracle.ignoreDuplicates"));
    _ignoreDuplicatesLabel.setLabelFor(_ignoreDuplicates);

    _resumeSCN = new JTextField();
    // A null resume SCN is shown as an empty field, and setLoadOptionsParam turns an empty field
    // back into null, so the unset state survives a round trip.
    _resumeSCN.setText(_loadOptions.getResumeFromSCN() != null ? String.valueOf(_loadOptions.getResumeFromSCN()) : "");
    _resumeSCNLabel = new JLabel(Messages.getString("LoadTablesFromOracle.resumeSCN"));
    _resumeSCNLabel.setLabelFor(_resumeSCN);

    _directLoad = new JCheckBox();
    _directLoad.setSelected(_loadOptions.isDirectLoad());
    _directLoadLabel = new JLabel(Messages.getString("LoadTablesFromOracle.directLoad"));
    _directLoadLabel.setLabelFor(_directLoad);

    _localOnly = new JCheckBox();
    _localOnly.setSelected(_loadOptions.isLocalOnly());
    _localOnlyLabel = new JLabel(Messages.getString("LoadTablesFromOracle.localOnly"));
    _localOnlyLabel.setLabelFor(_localOnly);

    _fetcher = new JTextField();
    _fetcher.setText(String.valueOf(_loadOptions.getReaders()));
    _fetcherLabel = new JLabel(Messages.getString("LoadTablesFromOracle.fetcherThreads"));
    _fetcherLabel.setLabelFor(_fetcher);

    // For 6 threads and 2 readers this field shows 4; in Acadia mode setLoadOptionsParam adds
    // inserter and fetcher back together, giving 6 again.
    _inserter = new JTextField();
    // inserter threads are the total threads minus the reader threads
    _inserter.setText(String.valueOf(_loadOptions.getNumberOfThreads() - _loadOptions.getReaders()));
    _inserterLabel = new JLabel(Messages.getString("LoadTablesFromOracle.inserterThreads"));
    _inserterLabel.setLabelFor(_inserter);

    showGUIComponents();
  }

  /**
   * Places label and field pairs in the rows of a two-column grid, with labels in column 0 at
   * their natural size and fields in column 1 with weightx 1.0 so they take all extra width.
   * Outside Acadia mode only parallel loads and thread count are shown, in rows 0 and 1. In Acadia
   * mode six rows are shown, and row 5 holds local only in grid mode or direct load otherwise.
   */
  private void showGUIComponents()
  {
    if (!Common.isAcadia())
    {
      // The insets give labels a 45-pixel left margin and fields 25 pixels before and 45 after,
      // which keeps the form away from the panel edges.
      add(_parallelLoadsLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 45, 5, 3), 0, 0));
      add(_parallelLoads, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 25, 5, 45), 0, 0));

      add(_numberThreadsLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 45, 5, 3), 0, 0));
      add(_numberThreads, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 25, 5, 45), 0, 0));
    }
    else
    {
      if (Common.isGrid())
      {
        add(_inserterLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 45, 5, 3), 0, 0));
        add(_inserter, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 25, 5, 45), 0, 0));

        add(_fetcherLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 45, 5, 3), 0, 0));
        add(_fetcher, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 25, 5, 45), 0, 0));

        add(_errorThresholdLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 45, 5, 3), 0, 0));
        add(_errorThreshold, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 25, 5, 45), 0, 0));

        add(_resumeSCNLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 45, 5, 3), 0, 0));
        add(_resumeSCN, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 25, 5, 45), 0, 0));

        add(_ignoreDuplicatesLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 45, 5, 3), 0, 0));
        add(_ignoreDuplicates, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 25, 5, 45), 0, 0));

        add(_localOnlyLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 45, 5, 3), 0, 0));
        add(_localOnly, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 25, 5, 45), 0, 0));
      }
      else
      {
        add(_inserterLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 45, 5, 3), 0, 0));
        add(_inserter, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 25, 5, 45), 0, 0));

        add(_fetcherLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 45, 5, 3), 0, 0));
        add(_fetcher, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 25, 5, 45), 0, 0));

        add(_errorThresholdLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 45, 5, 3), 0, 0));
        add(_errorThreshold, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 25, 5, 45), 0, 0));

        add(_resumeSCNLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 45, 5, 3), 0, 0));
        add(_resumeSCN, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 25, 5, 45), 0, 0));

        add(_ignoreDuplicatesLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 45, 5, 3), 0, 0));
        add(_ignoreDuplicates, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 25, 5, 45), 0, 0));

        add(_directLoadLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 45, 5, 3), 0, 0));
        add(_directLoad, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 25, 5, 45), 0, 0));
      }
    }
  }

  /**
   * Checks only the fields the current mode shows and reports the first bad one by throwing a
   * NumberFormatException whose message is the localized text for that field. Each range check
   * throws inside its own try, so the catch handles both parse failures and range failures and
   * ends with the same message. When every check passes, the values are stored through
   * setLoadOptionsParam.
   */
  public void validInput() throws NumberFormatException
  {
    String parallelLoads = _parallelLoads.getText().trim();
    String numberThreads = _numberThreads.getText().trim();
    String errorThreshold = _errorThreshold.getText().trim();
    String resumeSCN = _resumeSCN.getText().trim();
    String fetcher = _fetcher.getText().trim();
    String inserter = _inserter.getText().trim();


    if (!Common.isAcadia())
    {
      try
      {
        // The thread count must be at least 2, so both 1 and non-numeric text fail.
        int n = Integer.parseInt(numberThreads);
        if (n < 2)
        {
          throw new NumberFormatException(Messages.getString("LoadTablesFromOracle.invalidNumberThreads"));
        }
      }
      catch (NumberFormatException e)
      {
        throw new NumberFormatException(Messages.getString("LoadTablesFromOracle.invalidNumberThreads"));
      }

      try
      {
        // Parallel loads must lie from 1 to 16 inclusive, so 0 and 17 fail.
        int n = Integer.parseInt(parallelLoads);
        if ((n < 1) || (n > 16))
        {
          throw new NumberFormatException(Messages.getString("LoadTablesFromOracle.invalidNumberParallelLoads"));
        }
      }
      catch (NumberFormatException e)
      {
        throw new NumberFormatException(Messages.getString("LoadTablesFromOracle.invalidNumberParallelLoads"));
      }
    }
    else
    {
      try
      {
        int n = Integer.parseInt(inserter);
        if (n < 1)
        {
          // Integer.MAX_VALUE is passed to MessageFormat as argument 0 of the message pattern,
          // while the code checks only the lower bound of 1.
          throw new NumberFormatException(MessageFormat.format(Messages.getString("LoadTablesFromOracle.invalidNumberInserterThreads"), Integer.MAX_VALUE));
        }
      }
      catch (NumberFormatException e)
      {
          throw new NumberFormatException(MessageFormat.format(Messages.getString("LoadTablesFromOracle.invalidNumberInserterThreads"), Integer.MAX_VALUE));
      }

      try
      {
        int n = Integer.parseInt(errorThreshold);
        if (n < 1)
        {
          throw new NumberFormatException(MessageFormat.format(Messages.getString("LoadTablesFromOracle.invalidErrorThreshold"), Integer.MAX_VALUE));
        }
      }
      catch (NumberFormatException e)
      {
          throw new NumberFormatException(MessageFormat.format(Messages.getString("LoadTablesFromOracle.invalidErrorThreshold"), Integer.MAX_VALUE));
      }

      try
      {
        // An empty resume SCN is allowed and means unset. Otherwise the text is parsed as a long,
        // so values beyond the int range are accepted and only negative values fail.
        if (!resumeSCN.isEmpty())
        {
          Long n = Long.valueOf(Long.parseLong(resumeSCN));
          if (n < 0L)
          {
            throw new NumberFormatException(Messages.getString("LoadTablesFromOracle.invalidResumeSCN"));
          }
        }
      }
      catch (NumberFormatException e)
      {
          throw new NumberFormatException(Messages.getString("LoadTablesFromOracle.invalidResumeSCN"));
      }

      try
      {
        // Fetcher threads must be at least 1; with inserter also at least 1, the total stored by
        // setLoadOptionsParam is at least 2.
        int n = Integer.parseInt(fetcher);
        if (n < 1)
        {
          throw new NumberFormatException(Messages.getString("LoadTablesFromOracle.invalidFetcher"));
        }
      }
      catch (NumberFormatException e)
      {
        throw new NumberFormatException(Messages.getString("LoadTablesFromOracle.invalidFetcher"));
      }
    }

    // Reached only when every check above passed for the current mode.
    setLoadOptionsParam();
  }

  /**
   * Copies the widgets into the model, creating a new LoadOptions when none is set. Every numeric
   * field is parsed with Integer.parseInt whatever the mode, and that throws NumberFormatException
   * for text that is not an integer, so all of these fields must hold integers when this runs;
   * after init or setLoadOptions they hold the model's own values.
   */
  public void setLoadOptionsParam()
  {
    if (_loadOptions == null)
    {
      _loadOptions = new LoadOptions();
    }

    _loadOptions.setParallelLoads(Integer.parseInt(_parallelLoads.getText().trim()));
    _loadOptions.setErrorThreshold(Integer.parseInt(_errorThreshold.getText().trim()));
    _loadOptions.setIgnoreDuplicates(_ignoreDuplicates.isSelected());
    _loadOptions.setResumeFromSCN((_resumeSCN.getText().trim().isEmpty()) ? null : Long.valueOf(Long.parseLong(_resumeSCN.getText().trim())));
    _loadOptions.setDirectLoad(_directLoad.isSelected());
    _loadOptions.setLocalOnly(_localOnly.isSelected());

    _loadOptions.setReaders(Integer.parseInt(_fetcher.getText().trim()));

    // The total thread count comes from different fields in each mode: the thread field directly,
    // or in Acadia mode the sum of inserter and fetcher, for example 4 + 2 = 6.
    if (!Common.isAcadia())
    {
      _loadOptions.setNumberOfThreads(Integer.parseInt(_numberThreads.getText().trim()));
    }
    else
    {
      _loadOptions.setNumberOfThreads(Integer.parseInt(_inserter.getText().trim()) + Integer.parseInt(_fetcher.getText().trim()));

    }
  }

  /**
   * Resets the model to its defaults, makes the fields editable again and refills them from the
   * model; _loadOptions must be non-null here.
   */
  public void setDefaultValues()
  {
    _loadOptions.setDefaultValues();

    enableLoadOptions(true);
    setLoadOptions();
  }

  /**
   * The parallel loads field is neither cleared nor disabled here, because enableLoadOptions does
   * not touch it.
   */
  public void showEmptyOptions()
  {
    _numberThreads.setText("");
    _errorThreshold.setText("");
    _ignoreDuplicates.setSelected(false);
    _resumeSCN.setText("");
    _directLoad.setSelected(false);
    _localOnly.setSelected(false);
    _fetcher.setText("");
    _inserter.setText("");

    enableLoadOptions(false);
  }

  /**
   * Toggles editing for every option widget except parallel loads.
   */
  private void enableLoadOptions(boolean enable)
  {
    _numberThreads.setEnabled(enable);
    _errorThreshold.setEnabled(enable);
    _ignoreDuplicates.setEnabled(enable);
    _resumeSCN.setEnabled(enable);
    _directLoad.setEnabled(enable);
    _localOnly.setEnabled(enable);
    _fetcher.setEnabled(enable);
    _inserter.setEnabled(enable);
  }

  /**
   * The new object replaces _loadOptions, editing is turned off and the widgets are refilled;
   * setDefaultValues is what turns editing back on.
   */
  public void setLoadOptions(LoadOptions options)
  {
    _loadOptions = options;

    enableLoadOptions(false);
    setLoadOptions();
  }

  /**
   * Uses the same conversions as init, including the null-to-empty resume SCN and the inserter
   * value of total threads minus readers.
   */
  private void setLoadOptions()
  {
    _parallelLoads.setText(String.valueOf(_loadOptions.getParallelLoads()));
    _numberThreads.setText(String.valueOf(_loadOptions.getNumberOfThreads()));
    _errorThreshold.setText(String.valueOf(_loadOptions.getErrorThreshold()));
    _ignoreDuplicates.setSelected(_loadOptions.isIgnoreDuplicates());
    _resumeSCN.setText(_loadOptions.getResumeFromSCN() != null ? String.valueOf(_loadOptions.getResumeFromSCN()) : "");
    _directLoad.setSelected(_loadOptions.isDirectLoad());
    _localOnly.setSelected(_loadOptions.isLocalOnly());
    _fetcher.setText(String.valueOf(_loadOptions.getReaders()));

    _inserter.setText(String.valueOf(_loadOptions.getNumberOfThreads() - _loadOptions.getReaders()));
  }
}
