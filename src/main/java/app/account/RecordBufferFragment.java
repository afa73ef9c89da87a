/*
 * Lets the user pick a recording lead time of 0 to 60 minutes and a follow-up time of 0 to 90
 * minutes with two spinners, where each spinner position equals its minute count. A new choice is
 * written into the session user's record buffer, and the whole user setting is sent to the server.
 * On success the session reloads the user; on failure the old value and spinner position are
 * restored. Both listeners and both failure paths share the updatingSelection flag, which keeps
 * selections made by code from being sent.
 */
package app.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.prinorel.android.R;
import com.prinorel.model.api.User;
import com.prinorel.model.api.UserSetting;

import java.util.ArrayList;
import java.util.List;

import api.ApiManager;
import app.auth.UserSession;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecordBufferFragment extends BaseFragment {

    private Spinner leadTimeSpinner;
    private Spinner followUpSpinner;
    private User    user;
    /**
     * True only while this class itself sets spinner adapters or positions. The listeners ignore
     * events while it is set.
     */
    private boolean updatingSelection = false;


    public RecordBufferFragment() {
    }

    @Override
    public int getContainerId() {
        return -1;
    }

    @Override
    public String getTitle() {
        return getString(R.string.recordbuffer_title);
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_recordbuffer, container, false);

        leadTimeSpinner = (Spinner) view.findViewById(R.id.spLeadTime);
        followUpSpinner = (Spinner) view.findViewById(R.id.spExtension);

        // Entry i is the plural minutes text for i, so the position is the value. For example,
        // position 15 is the text for 15 minutes, and 61 entries give 0 to 60.
        List<String> leadTimeList = new ArrayList<String>(16);
        for (int i = 0; i < 61; i++)
            leadTimeList.add(getResources().getQuantityString(R.plurals.format_minutes, i, i));

        // 91 entries give follow-up positions 0 to 90.
        List<String> followUpList = new ArrayList<String>(91);
        for (int i = 0; i < 91; i++)
            followUpList.add(getResources().getQuantityString(R.plurals.format_minutes, i, i));

        // The flag makes the listeners ignore selection events caused by setting up the adapters
        // and the first selection, so setup does not send a server update. The spinner reports a
        // selection later, after the flag is reset, so the listeners also ignore a position that
        // equals the stored value (setup and rollback).
        updatingSelection = true;

        leadTimeSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_row_white, leadTimeList));
        followUpSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_row_white, followUpList));

        // The listeners change this same session user object, so a UserSetting built from it
        // carries the new value.
        this.user = UserSession.getInstance().getUser();

        // The stored minute counts are used directly as positions, and animation is off.
        leadTimeSpinner.setSelection(user.getRecordBuffer().getLeadTime(), false);
        followUpSpinner.setSelection(user.getRecordBuffer().getFollowUpTime(), false);

        leadTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (updatingSelection || position == user.getRecordBuffer().getLeadTime())
                    return;

                // The old value is kept before the model changes, so the failure path can roll
                // back.
                final int lastLeadTimeValue = user.getRecordBuffer().getLeadTime();

                // The local model changes before the request because UserSetting is built from the
                // user object. The success path does not set it again.
                user.getRecordBuffer().setLeadTime(position);

                ApiManager.getLoggedInUserApi().updateUserSetting(new UserSetting(user), new Callback<Response>() {
                    @Override
                    public void failure(RetrofitError error) {
                        // The flag is set around setSelection so the rollback is not sent again.
                        // If the event arrives later, the equality check above still drops it.
                        // Example: from 5 the user picks 10, the request fails, the model and
                        // spinner go back to 5, and the event for position 5 equals the stored 5,
                        // so it is ignored.
                        updatingSelection = true;
                        user.getRecordBuffer().setLeadTime(lastLeadTimeValue);
                        leadTimeSpinner.setSelection(lastLeadTimeValue, false);
                        updatingSelection = false;

                        // The answer can arrive after the screen has left its activity; in that
                        // case no message is shown.
                        if (getNavigationActivity() != null)
                            getNavigationActivity().showMessage(getString(R.string.recordbuffer_failure_leadtime));
                    }

                    public void handleSuccess(Response response, Response response2) {
                        // The server accepted the change; reloading the user brings the session
                        // copy in line with the server.
                        UserSession.getInstance().reloadUser();
                    }

                    @Override
                    public void success(Response response, Response response2) {
                        handleSuccess(response, response2);
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        followUpSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (updatingSelection || position == user.getRecordBuffer().getFollowUpTime())
                    return;

                // Same rollback scheme as the lead time, using the follow-up value.
                final int lastFollowUpValue = user.getRecordBuffer().getFollowUpTime();

                user.getRecordBuffer().setFollowUpTime(position);

                ApiManager.getLoggedInUserApi().updateUserSetting(new UserSetting(user), new Callback<Response>() {
                    @Override
                    public void failure(RetrofitError error) {
                        updatingSelection = true;
                        user.getRecordBuffer().setFollowUpTime(lastFollowUpValue);
                        followUpSpinner.setSelection(lastFollowUpValue, false);
                        updatingSelection = false;

                        if (getNavigationActivity() != null)
                            getNavigationActivity().showMessage(getString(R.string.recordbuffer_failure_followup));
                    }

                    public void handleSuccess(Response response, Response response2) {
                        UserSession.getInstance().reloadUser();
                    }

                    @Override
                    public void success(Response response, Response response2) {
                        handleSuccess(response, response2);
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Cleared only after both adapters, selections and listeners are set. Events delivered
        // after this point are still filtered by the equality check.
        updatingSelection = false;

        return view;
    }
}
