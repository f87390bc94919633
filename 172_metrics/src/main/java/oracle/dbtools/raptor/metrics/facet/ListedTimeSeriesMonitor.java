/*
 * Feeds a time-series monitor from an explicit list of Series, each holding a NumberDataObject. At
 * open, the listener turns every series into a SeriesSource over that item's value property and
 * then calls the parent listener. The parent reaches those sources through getSeriesSources.
 * getDataObjects reports the same items, read from the series list.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.DataObject;
import oracle.dbtools.raptor.metrics.panel.NumberDataObject;

@DefaultProperty ("series")
public class ListedTimeSeriesMonitor extends TimeSeriesMonitor {

    protected class Listener extends TimeSeriesMonitor.Listener {

        @Override
        public void onOpen(Context context)
        {
            // Sources are built from the series list at open time. Series added after open are not
            // picked up; each open builds the set of sources afresh.
            seriesSources.clear();
            for (Series s : series) {
                NumberDataObject dobj = s.getItem();
                // The raw cast passes the value property as a plain ObservableValue. The series
                // name becomes the source's name.
                SeriesSource ss = new SeriesSource(s.getName(), (ObservableValue) dobj.valueProperty());
                seriesSources.add(ss);
            }
            // The sources are filled first, so anything the parent's onOpen reads through
            // getSeriesSources is already current.
            super.onOpen(context);
        }
    }


    public ListedTimeSeriesMonitor() {
        init(new Listener());
    }


/**--- Series ----------------------------------------------------------------*/

    private final List<SeriesSource> seriesSources = new ArrayList<SeriesSource>();
    private final ObservableList<Series> series = FXCollections.observableArrayList();
    public ObservableList<Series> getSeries() { return series; }

    @Override
    public List<DataObject<?>> getDataObjects(Context context)
    {
        List<DataObject<?>> list = new ArrayList<DataObject<?>>();
        // Built fresh on each call from the current series, so, unlike seriesSources, it reflects
        // series added after open.
        for (Series s : series) {
            list.add(s.getItem());
        }
        return list;
    }

    @Override
    protected List<SeriesSource> getSeriesSources()
    {
        // Returns the live list itself, which each open clears and refills.
        return seriesSources;
    }

}
