/*
 * Shows the records of one channel using the paging and callbacks of AbstractRecordsFragment, and
 * offers deleting the channel from its menu. setChannel must be called before the fragment is
 * used, because the title, record loading and deletion all read that channel. loadRecords sends
 * the current search filter with the channel id and page number, and passes the result to
 * onPageLoaded or onLoadFailed. The delete action opens a ChannelRecordingDialog, which reports
 * the chosen id back through onOptionsSelected; that sends deleteChannel, notifies ApiManager's
 * listeners and navigates back.
 */
package app.channel.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import api.ApiManager;
import app.dialog.ChannelRecordingDialog;
import app.records.AbstractRecordsFragment;

import com.prinorel.R;
import com.prinorel.model.SearchFilter;
import com.prinorel.model.api.ChannelBase;
import com.prinorel.model.api.Record;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChannelRecordsFragment extends AbstractRecordsFragment implements ChannelRecordingDialog.RecordingOptionsCallback {
    @Override
    public int getContainerId() {
        return R.id.nav_channel;
    }

    private ChannelBase channel;

    @Override
    public void loadRecords(int page) {

        if (ApiManager.isLoggedIn() ) {
            // searchFilter comes from the base class; each getter supplies one query argument,
            // while the leading empty string and the literal 3 are passed unchanged on every call.
            SearchFilter filter = searchFilter;

            ApiManager.getLoggedInUserApi().listRecords("", channel.getId(), filter.getFilterOnlyAdFreeRecords(), filter.getExcludeRepeatedRecords(), filter.getSelectedCategoriesQuery(), filter.getSelectedSubCategoriesQuery(), filter.getSelectedTvStationsQuery(), filter.getSelectedTimeBlockQuery(), filter.getOnlyManualRecordsTag(), 3, filter.getSelectedRecordFormatQuery(), filter.getSelectedTimeSpanMinDate(), filter.getSelectedTimeSpanMaxDate(), filter.getSorting(), page, new Callback<List<Record>>() {
                @Override
                public void success(List list, Response response) {
                    onPageLoaded(list, response);
                }

                @Override
                public void failure(RetrofitError error) {
                    onLoadFailed();
                }
            });
        }
    }

    public void showDeleteDialog() {
        if(ApiManager.isLoggedIn()) {
            ChannelRecordingDialog dialog = new ChannelRecordingDialog();
            // The dialog calls back into this fragment through onOptionsSelected and gets the
            // channel it acts on.
            dialog.setCallback(this);
            dialog.setChannel(channel);
            dialog.show(getFragmentManager(), "DeleteChannelDialog");
        }

    }

    @Override
    public String getTitle() {
        // Throws a NullPointerException if setChannel was not called first.
        return channel.getName();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_delete) {
            showDeleteDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.frag_tab_sender, menu);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setChannel(ChannelBase channel) {
        this.channel = channel;
    }

    @Override
    public void onOptionsSelected(int recordId) {
        // Sends the channel id together with the id the dialog returned. On success the registered
        // ApiManager listeners are notified before leaving this screen; on failure a general error
        // is shown and the screen stays.
        ApiManager.getLoggedInUserApi().deleteChannel(channel.getId(), recordId, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                ApiManager.getInstance().notifyListeners();
                getNavigationActivity().goBack();
            }

            @Override
            public void failure(RetrofitError error) {
                getNavigationActivity().showMessage(getString(R.string.msg_error_general));
            }
        });
    }
}
