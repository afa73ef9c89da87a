package app.selection;

import java.util.List;

/**
 * A screen that is opened with the TvStation objects picked on the station grid.
 */
public interface StationSelectionListener {
    void setStations(List stations);
}
