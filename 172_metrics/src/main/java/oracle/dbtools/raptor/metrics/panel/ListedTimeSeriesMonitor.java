/*
 * Runs a time-series monitor whose series are listed explicitly; as the default property, child
 * elements given in FXML land in that list. Each Series adds its item to the reported data
 * objects. At init each Series also yields a SeriesSource named after it and fed by its item's
 * observable. These sources are built before super.onInit runs, so the superclass finds them
 * through getSeriesSources.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.dataobject.DataObject;
import oracle.dbtools.raptor.metrics.dataobject.NumberDataObject;

@DefaultProperty("series")
public class ListedTimeSeriesMonitor extends TimeSeriesMonitor
{
  private final ObservableList<Series> series = FXCollections.observableArrayList();
  private final List<SeriesSource> seriesSources = new ArrayList<SeriesSource>();

  public ObservableList<Series> getSeries()
  {
    return series;
  }

  @Override
  protected List<DataObject> getDataObjects(Context context)
  {
    List<DataObject> list = new ArrayList<DataObject>();

    for (Series s : series)
    {
      list.add(s.getItem());
    }
    return list;
  }

  @Override
  protected List<SeriesSource> getSeriesSources()
  {
    return seriesSources;
  }

  @Override
  protected void onInit(Context context)
  {
    for (Series s : series)
    {
      // Every series must have a non-null item by init, since its observable is read here.
      NumberDataObject item = s.getItem();
      SeriesSource seriesSource = new SeriesSource(s.getName(), item.getObservable());

      seriesSources.add(seriesSource);
    }
    super.onInit(context);
  }
}
