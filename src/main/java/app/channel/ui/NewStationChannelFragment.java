/*
 * Form that creates a channel tied to one TV station, with a required time frame and an optional
 * category and subcategory. setStations provides the selected stations before the view is built,
 * and only the first entry is used: for the logo, the name hint and the saved station id.
 * onCreateView starts loading time frames and categories, wires the three labels to single-choice
 * dialogs, restores the typed name and calls updateLabels. Each dialog choice writes one of the
 * selected fields and calls updateLabels, which refreshes the texts, enables the next level and
 * rebuilds the hint. saveChannel uses the typed name, or the hint when the name is blank, posts a
 * TvStationChannel and on success goes back twice.
 */
package app.channel.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.account.BaseFragment;
import api.ApiManager;

import app.selection.StationSelectionListener;

import com.google.android.material.textfield.TextInputLayout;
import com.prinorel.R;
import com.prinorel.model.ChannelTimeFrame;
import com.prinorel.model.TvStationChannel;
import com.prinorel.model.api.ApiError;
import com.prinorel.model.api.TvCategory;
import com.prinorel.model.api.TvStation;
import com.prinorel.model.api.TvSubCategory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewStationChannelFragment extends BaseFragment implements StationSelectionListener {
    private TextInputLayout nameLayout;
    private ImageView logoView;
    private TextView timeFrameView;
    private TextView categoryView;
    private TextView subCategoryView;
    /**
     * Must hold at least one TvStation before onCreateView runs, since the first entry is read
     * there, in updateHint and in saveChannel; an empty list throws IndexOutOfBoundsException.
     */
    private List stations = new ArrayList();
    /**
     * Replaced wholesale by the API result; an empty list is what makes onCreateView request it.
     */
    private List timeFrames = new ArrayList();
    private List categories = new ArrayList();

    /**
     * Selection state: the time frame is required to save, while a null category or subcategory is
     * sent as a null id, which the dialogs present as the "all" entry.
     */
    private ChannelTimeFrame selectedTimeFrame;
    private TvCategory selectedCategory = null;
    private TvSubCategory selectedSubCategory = null;

    @Override
    public int getContainerId() {
        return R.id.nav_channel;
    }
    @Override
    public String getTitle() {
        return getString(R.string.msg_neuen_sender_befuellen);
    }

    @Override
    public void setStations(List selectedStations) {
        this.stations = selectedStations;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_action_save) {
            saveChannel();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_neuer_sender_anlegen, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.fragment_neuer_sender_anlegen, container, false);
        logoView = (ImageView)rootView.findViewById(R.id.iv_station_logo);
        timeFrameView = (TextView)rootView.findViewById(R.id.tv_timeFrame);
        nameLayout = (TextInputLayout)rootView.findViewById(R.id.til_channel_name);
        subCategoryView = (TextView)rootView.findViewById(R.id.tv_subcategoryName);
        categoryView = (TextView)rootView.findViewById(R.id.tv_categoryName);

        timeFrameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeFrameDialog();
            }
        });

        subCategoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSubCategoryDialog();
            }
        });

        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCategoryDialog();
            }
        });

        // Both lists load in parallel. The loading state stays on until both lists are non-empty,
        // whichever callback finishes last, or until one of them fails; a later success does not
        // switch it on again.
        if(timeFrames.size() == 0) {
            // The time frame label stays disabled until the list arrives; only the time frame
            // branch switches progress on.
            timeFrameView.setEnabled(false);
            setProgressVisible(true);

            ApiManager.getSaveTvApi().listChannelTimeFrames(new Callback<List<ChannelTimeFrame>>() {
                @Override
                public void success(List list, Response response) {
                    timeFrames = list;
                    // still loading until both lists are present
                    if (categories.size() > 0 && timeFrames.size() > 0) setProgressVisible(false);

                    // Enabled after any successful response, even an empty one, so the dialog may
                    // open with no entries.
                    timeFrameView.setEnabled(true);
                }

                @Override
                public void failure(RetrofitError error) {
                    setProgressVisible(false);
                    if(getNavigationActivity().isActive()) {
                        getNavigationActivity().showMessage(getString(R.string.msg_error_general));
                    }
                }
            });
        }

        if(categories.size() == 0) {
            // These labels are re-enabled only through updateLabels, which enables categoryView
            // once a time frame is chosen and subCategoryView once a category is chosen.
            subCategoryView.setEnabled(false);
            categoryView.setEnabled(false);

            ApiManager.getSaveTvApi().listTvCategoriesAsync(new Callback<List<TvCategory>>() {
                @Override
                public void success(List list, Response response) {
                    categories = list;
                    if (categories.size() > 0 && timeFrames.size() > 0) setProgressVisible(false);

                 }

                @Override
                public void failure(RetrofitError error) {
                    setProgressVisible(false);
                    if(getNavigationActivity().isActive()) {
                        getNavigationActivity().showMessage(getString(R.string.msg_error_general));
                    }
                }
            });
        }
        // Restores the name typed before recreation, saved under the same key in
        // onSaveInstanceState.
        if(bundle != null) {
            String name = bundle.getString("ChannelName");
            nameLayout.getEditText().setText(name);
        }

        TvStation station = (TvStation)stations.get(0);

        // Loads the first station's large logo, scaled to fit inside logoView.
        Picasso.with(getActivity()).load(station.getLargeLogoUrl()).fit().centerInside().into(logoView);

        // Sets the placeholder texts, the enabled states and the initial hint (the station name
        // alone) before anything is chosen.
        updateLabels();
        return rootView;
    }

    /**
     * Clears focus from the name field, then hides the soft keyboard for whichever view now has
     * focus; each dialog calls this before opening.
     */
    public void hideKeyboard() {
        nameLayout.clearFocus();

        View view = getNavigationActivity().getCurrentFocus();
        if(view != null) {
            InputMethodManager imm = (InputMethodManager) getNavigationActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }
    /**
     * Builds a label from the name and zero-padded times, e.g. name "Evening", start 20:05, end
     * 23:00 gives "Evening (20:05 - 23:00)"; %02d turns an hour of 7 into "07".
     */
    private String formatTimeFrame(ChannelTimeFrame timeFrame) {
        String result = timeFrame.getName() + " (";
        result += String.format("%02d", timeFrame.getStartTime().getHour());
        result += ":";
        result += String.format("%02d", timeFrame.getStartTime().getMinute());
        result += " - ";
        result += String.format("%02d", timeFrame.getEndTime().getHour());
        result += ":";
        result += String.format("%02d", timeFrame.getEndTime().getMinute());
        result += ")";

        return result;
    }


    private void saveChannel() {
        // Only the time frame is mandatory; a missing category or subcategory is allowed.
        if(selectedTimeFrame == null) {
            getNavigationActivity().showMessage(getString(R.string.msg_no_timeframe_selected));
            return;
        }

        // A blank or whitespace-only name falls back to the generated hint, e.g. station "Alpha",
        // time frame "Evening" and category "Films" give "Alpha Evening Films"; a non-blank name
        // is saved untrimmed.
        String name = nameLayout.getEditText().getText().toString().trim().length() == 0 ? nameLayout.getHint().toString() : nameLayout.getEditText().getText().toString();

        TvStationChannel channel = new TvStationChannel();
        channel.setName(name);
        channel.setChannelTimeFrameId(selectedTimeFrame.getId());
        // A null id is set explicitly when nothing is chosen, matching the "all" entry in the
        // dialog.
        if(selectedCategory != null) {
            channel.setTvCategoryId(selectedCategory.getId());
        } else {
            channel.setTvCategoryId(null);
        }
        if(selectedSubCategory != null) {
            channel.setTvSubCategoryId(selectedSubCategory.getId());
        } else {
            channel.setTvSubCategoryId(null);
        }

        channel.setTvStationId(((TvStation)stations.get(0)).getId());

        ApiManager.getLoggedInUserApi().createTvStationChannel(channel, new Callback<Response>() {

            @Override
            public void success(Response response, Response response2) {
                // Listeners are notified first, then goBack is called twice to leave this form and
                // the screen before it.
                ApiManager.getInstance().notifyListeners();
                getNavigationActivity().goBack();
                getNavigationActivity().goBack();
            }

            @Override
            public void failure(RetrofitError errorResponse) {
                if(getNavigationActivity().isActive()) {
                    if (errorResponse.getKind() == RetrofitError.Kind.HTTP) {
                        try {

                            ApiError[] err = (ApiError[]) errorResponse.getBodyAs(ApiError[].class);
                            getNavigationActivity().showMessage(err[0].getUserMessage());
                        } catch (Exception ex) {
                            getNavigationActivity().showMessage(getContext().getString(R.string.msg_error_general));
                        }
                    } else {
                        getNavigationActivity().showMessage(getContext().getString(R.string.msg_error_general));
                    }
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the typed text under the key that onCreateView reads back.
        outState.putString("ChannelName", nameLayout.getEditText().getText().toString());

        super.onSaveInstanceState(outState);
     }

    /**
     * Enforces a cascade: the category label is enabled only once a time frame is chosen, and the
     * subcategory label only once a category is chosen. The texts show either the choice or a
     * prompt, and the hint is rebuilt at the end.
     */
    private void updateLabels() {
        if(selectedTimeFrame != null) {
            timeFrameView.setText(formatTimeFrame(selectedTimeFrame));
            categoryView.setEnabled(true);
        } else {
            timeFrameView.setText(getString(R.string.msg_select_timeframe));
            categoryView.setEnabled(false);
        }
        if(selectedCategory != null) {
            categoryView.setText(selectedCategory.getName());
            subCategoryView.setEnabled(true);
        } else {
            subCategoryView.setEnabled(false);
            categoryView.setText(getString(R.string.msg_select_category));
        }
        if(selectedSubCategory != null) {
            subCategoryView.setText(selectedSubCategory.getName());
        } else {
            subCategoryView.setText(getString(R.string.msg_select_subcategory));
        }

        updateHint();
    }

    /**
     * The hint is the first station's name followed by each chosen time frame, category and
     * subcategory name, separated by single spaces and in that order.
     */
    private void updateHint() {

        String hint = ((TvStation)stations.get(0)).getName();

        if(selectedTimeFrame != null) {
            hint += " " + selectedTimeFrame.getName();
        }
        if(selectedCategory != null) {
            hint += " " + selectedCategory.getName();
        }
        if(selectedSubCategory != null) {
            hint += " " + selectedSubCategory.getName();
        }

        nameLayout.setHint(hint);
    }
    private void showCategoryDialog() {
        if(!getNavigationActivity().isActive()) {
            return;
        }
        hideKeyboard();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.msg_select_category);

        int selected = 0;

        // Index 0 is the "all" entry and index i holds categories[i - 1], so the array is one
        // longer than the list.
        String[] values = new String[categories.size() + 1];

        values[0] = getString(R.string.all_categories);

        for(int i = 1;i<categories.size()+1; i++) {
            values[i] = ((TvCategory)categories.get(i - 1)).getName();
        }

        // Shifted by one for the "all" entry, e.g. the second of three categories gives index 2; a
        // category not found gives -1 + 1 = 0, which checks "all".
        if(selectedCategory != null) {
            selected = categories.indexOf(selectedCategory) + 1;
        }

        builder.setSingleChoiceItems(values, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Undoes the one-place shift; which 0 clears the category. The subcategory is
                // always reset because it belonged to the previous category.
                if(which > 0) {
                    selectedCategory = (TvCategory)categories.get(which - 1);
                } else {
                    selectedCategory = null;
                }
                selectedSubCategory = null;
                updateLabels();
                dialog.dismiss();
            }
        });

        builder.show();
    }

    private void showSubCategoryDialog() {
        if(!getNavigationActivity().isActive()) {
            return;
        }
        hideKeyboard();
        // Subcategories come from the chosen category, so without one the dialog is refused with a
        // message.
        if(selectedCategory == null) {
            getNavigationActivity().showMessage(getString(R.string.msg_select_first_category));
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.msg_select_subcategory);
        int selected = 0;

        // Same "all"-plus-offset layout as the category dialog, built from the chosen category's
        // own subcategory list.
        String[] values = new String[selectedCategory.getTvSubCategories().size() + 1];

        values[0] = getString(R.string.all_subcategories);

        for(int i = 1;i<selectedCategory.getTvSubCategories().size() + 1; i++) {
            values[i] = ((TvSubCategory) selectedCategory.getTvSubCategories().get(i - 1)).getName();
        }

        if(selectedSubCategory != null) {
            selected = selectedCategory.getTvSubCategories().indexOf(selectedSubCategory) + 1;
        }

        builder.setSingleChoiceItems(values, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which 0 clears the subcategory; any other index maps to entry which - 1.
                if(which > 0) {
                    selectedSubCategory = (TvSubCategory) selectedCategory.getTvSubCategories().get(which - 1);
                } else {
                    selectedSubCategory = null;
                }
                updateLabels();
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Unlike the other two dialogs, this one has no "all" entry and no active-activity check, and
     * it opens even when the list is empty.
     */
    private void showTimeFrameDialog() {
        hideKeyboard();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.msg_select_timeframe);

        // -1 leaves no item checked; indexOf also returns -1 when the previous choice is not in
        // the current list.
        int selected = -1;

        String[] values = new String[timeFrames.size()];

        for(int i = 0;i<timeFrames.size(); i++) {
            values[i] = formatTimeFrame((ChannelTimeFrame) timeFrames.get(i));
        }

        if(selectedTimeFrame != null) {
            selected = timeFrames.indexOf(selectedTimeFrame);
        }

        builder.setSingleChoiceItems(values, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indices match timeFrames directly, since this dialog has no extra leading entry.
                selectedTimeFrame = (ChannelTimeFrame)timeFrames.get(which);

                updateLabels();
                dialog.dismiss();
            }
        });

        builder.show();
    }

}
