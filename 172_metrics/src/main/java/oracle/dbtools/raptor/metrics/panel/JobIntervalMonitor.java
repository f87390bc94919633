/*
 * Drives a ChoiceAction, a choice box plus a button, that sets how often a background job runs. On
 * start it fills the choice box from a comma-separated interval list. It then asks DXService for
 * the job's minimumInterval, selects the matching entry, and installs a listener that writes later
 * choices back and a button handler that asks for an immediate run. The job is always addressed by
 * a URI built from the connection type name, the context's connection name and the job path.
 * DXService replies are handed back to the FX thread with Platform.runLater before the UI is
 * touched.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.util.Duration;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.control.ChoiceAction;
import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.engine.DXService;
import oracle.dbtools.raptor.metrics.listener.DXAccessCallback;

public class JobIntervalMonitor extends AbstractMonitorObject
{
  private final StringProperty jobPathProperty = new SimpleStringProperty();
  private final StringProperty connectionTypeNameProperty = new SimpleStringProperty();
  private final StringProperty intervalsProperty = new SimpleStringProperty();

  public String getJobPath()
  {
    return jobPathProperty.get();
  }
  public void setJobPath(String jobPath)
  {
    jobPathProperty.set(jobPath);
  }
  public StringProperty jobPathProperty()
  {
    return jobPathProperty;
  }

  public String getConnectionTypeName()
  {
    return connectionTypeNameProperty.get();
  }
  public void setConnectionTypeName(String connectionTypeName)
  {
    connectionTypeNameProperty.set(connectionTypeName);
  }
  public StringProperty connectionTypeNameProperty()
  {
    return connectionTypeNameProperty;
  }

  public String getIntervals()
  {
    return intervalsProperty.get();
  }
  public void setIntervals(String intervals)
  {
    intervalsProperty.set(intervals);
  }
  public StringProperty intervalsProperty()
  {
    return intervalsProperty;
  }

  @Override
  protected Class<? extends Node> getBindToClass()
  {
    return ChoiceAction.class;
  }

  @Override
  protected void onStart(Context context)
  {
    initializeUI(context);
    initializeSelectionUsingJobProperty(context);
  }

  private void initializeUI(Context context)
  {
    ChoiceAction action = context.getContainer(ChoiceAction.class);

    // Splitting "off, 5s, 1m" gives "off", "5s" and "1m", with the spaces around the commas
    // removed. The intervals property must be set, and every entry other than "off" must be a
    // number with a unit that Duration.valueOf accepts, such as ms, s, m or h.
    String[] v = getIntervals().split("\\s*,\\s*");
    List<Duration> l = new ArrayList<Duration>();

    for (String s : v)
    {
      Duration duration;

      if (s.equalsIgnoreCase("off"))
      {
        // "off", in any letter case, becomes an infinite duration, which sorts after every finite
        // one.
        duration = Duration.INDEFINITE;
      }
      else
      {
        duration = Duration.valueOf(s);
      }
      // Each entry is wrapped so that the choice box labels come from FormattedDuration.toString.
      l.add(new FormattedDuration(duration));
    }
    // The ascending order matters: initializeSelection takes the first entry that is at least the
    // job's minimum, and its fallback takes the last, largest entry.
    Collections.sort(l);
    action.getChoiceBox().getItems().addAll(l);
  }

  private void initializeSelectionUsingJobProperty(Context context)
  {
    URI jobId = DXIds.newId(getConnectionTypeName(), context.getConnectionName(), getJobPath());
    // The request is issued from the FX thread, and the reply is moved back onto it. When the
    // reply carries no value, the whole request is issued again, and this repeats until a value
    // arrives.
    Platform.runLater(() ->
    {
      DXService.getProperty(jobId, Double.class, "minimumInterval", (DXAccessCallback<Double>) (e, d) ->
      {
        Platform.runLater(() ->
        {
          if(d != null) initializeSelection(context, d);
          else initializeSelectionUsingJobProperty(context);
        });
      });
    });
  }

  private void initializeSelection(Context context, double minimumInterval)
  {
    ChoiceAction action = context.getContainer(ChoiceAction.class);
    ChoiceBox choiceBox = action.getChoiceBox();

    boolean selected = false;

    // A positive minimum selects the shortest entry not below it: with 7 seconds and entries 5 s,
    // 10 s, 1 m and off, 10 s is chosen. A zero or negative minimum, such as the -1 the listener
    // stores for off, selects the infinite entry.
    if (minimumInterval > 0)
    {
      Duration minimumDuration = Duration.seconds(minimumInterval);

      for (Object item : choiceBox.getItems())
      {
        Duration duration = (Duration) item;

        if (minimumDuration.compareTo(duration) <= 0)
        {
          choiceBox.setValue(duration);

          selected = true;
          break;
        }
      }
    }
    else
    {
      for (Object item : choiceBox.getItems())
      {
        Duration duration = (Duration) item;

        if (duration.toMillis() == Double.POSITIVE_INFINITY)
        {
          choiceBox.setValue(duration);

          selected = true;
          break;
        }
      }
    }
    // If nothing matched, the largest entry is selected, which is off whenever off is listed.
    if (!selected)
    {
      choiceBox.setValue(choiceBox.getItems().get(choiceBox.getItems().size() - 1));
    }
    // The listener is added only after the initial value is set, so loading the current setting
    // does not write it straight back. A later choice is stored in seconds, e.g. 1 m as 60.0, and
    // off as -1. A failed write is only logged, and the choice box keeps the new value.
    choiceBox.getSelectionModel().selectedItemProperty().addListener((InvalidationListener) (o) ->
    {
      Duration duration = (Duration) choiceBox.getSelectionModel().selectedItemProperty().get();
      double minimumInterval1;

      if (duration.toMillis() == Double.POSITIVE_INFINITY)
      {
        minimumInterval1 = -1;
      }
      else
      {
        minimumInterval1 = duration.toSeconds();
      }

      DXService.setProperty(DXIds.newId(getConnectionTypeName(), context.getConnectionName(), getJobPath()), Double.class, "minimumInterval", minimumInterval1, (e) ->
      {
        if (e.getException() != null)
        {
          Logger.getLogger(getClass().getName()).log(Level.SEVERE, "unable to reset interval", e.getException());
        }
      });
    });
    // The button asks for an immediate run of the same job; a failure is logged as a warning.
    action.getButton().setOnAction((a) ->
    {
      DXService.requestJobRun(DXIds.newId(getConnectionTypeName(), context.getConnectionName(), getJobPath()), (e) ->
      {
        if (e.getException() != null)
        {
          Logger.getLogger(getClass().getName()).log(Level.WARNING, "unable to request job refresh", e.getException());
        }
      });
    });
  }

  /**
   * Copies a duration's milliseconds so it can give its own label. Infinite shows the localized
   * off text. At 60000 ms or more it shows minutes, e.g. 90000 gives "1.5 m". At 1000 ms or more
   * it shows seconds, e.g. 5000 gives "5.0 s". Anything shorter shows milliseconds, e.g. "500.0
   * ms".
   */
  private class FormattedDuration extends Duration
  {
    FormattedDuration(Duration duration)
    {
      super(duration.toMillis());
    }
    
    @Override
    public String toString()
    { 
      double ms = toMillis();
      String text;

      if (ms == Double.POSITIVE_INFINITY)
      {
        text = MetricsResources.getString("METRICS_JOB_INTERVAL_OFF");
      }
      else if (ms >= 60000)
      {
        text = toMinutes() + " m";
      }
      else if (ms >= 1000)
      {
        text = toSeconds() + " s";
      }
      else
      {
        text = ms + " ms";
      }

      return text;
    }
  }
}
