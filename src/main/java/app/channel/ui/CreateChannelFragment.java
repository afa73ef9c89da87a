/*
 * Form that creates a channel from one text entry, either as a title channel or as a full-text
 * search channel, chosen by two radio buttons. The save action runs saveChannel, which rejects a
 * blank entry, builds the matching channel object from the text and posts it. On success it
 * notifies ApiManager's listeners and navigates back. On failure, while the activity is active, it
 * shows the first API error message for HTTP errors and a general message otherwise.
 */
package app.channel.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import app.account.BaseFragment;
import api.ApiManager;

import com.google.android.material.textfield.TextInputLayout;
import com.prinorel.R;
import com.prinorel.model.FullTextSearchChannel;
import com.prinorel.model.TitleChannel;
import com.prinorel.model.api.ApiError;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateChannelFragment extends BaseFragment {
    private RadioButton titleRadio;
    private RadioButton fullTextRadio;
    private TextInputLayout nameLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            saveChannel();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.fragment_eigenen_sender_anlegen, container, false);
        nameLayout = (TextInputLayout)rootView.findViewById(R.id.til_name);

        fullTextRadio = (RadioButton)rootView.findViewById(R.id.rb_fulltext);
        titleRadio = (RadioButton)rootView.findViewById(R.id.rb_title);

        // Full text is preselected; saveChannel treats any state where the title button is not
        // checked as full text.
        fullTextRadio.setChecked(true);

        return rootView;
    }

    @Override
    public int getContainerId() {
        return R.id.nav_channel;
    }
    @Override
    public String getTitle() {
        return getString(R.string.title_neuen_sender_befuellen);
    }

    private void saveChannel() {
        // The old error is cleared first so that a corrected entry no longer shows it.
        nameLayout.setError(null);

        // The check uses the trimmed text, so an entry of only spaces counts as empty, but the
        // saved values below use the untrimmed text.
        if(nameLayout.getEditText().getText().toString().trim().length() == 0) {
            nameLayout.setError(getString(R.string.msg_sender_name_leer));
            nameLayout.requestFocus();
            return;
        }

        if(titleRadio.isChecked()) {
            TitleChannel channel = new TitleChannel();
            // The same entered text becomes both the channel name and the title it matches.
            channel.setName(nameLayout.getEditText().getText().toString());
            channel.setTitle(nameLayout.getEditText().getText().toString());
            ApiManager.getLoggedInUserApi().createTitleChannel(channel, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    ApiManager.getInstance().notifyListeners();
                    getNavigationActivity().goBack();
                }

                @Override
                public void failure(RetrofitError errorResponse) {
                    if(getNavigationActivity().isActive()) {
                        if (errorResponse.getKind() == RetrofitError.Kind.HTTP) {
                            try {

                                // The HTTP error body is parsed as an ApiError array and the first
                                // entry's message is shown. A body that fails to parse, comes back
                                // null or is an empty array throws, and the catch falls back to
                                // the general message.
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
        } else {
            // Full-text branch: the entered text is both the name and the search query.
            FullTextSearchChannel channel = new FullTextSearchChannel();
            channel.setName(nameLayout.getEditText().getText().toString());
            channel.setSearchQuery(nameLayout.getEditText().getText().toString());

            ApiManager.getLoggedInUserApi().createFullTextSearchChannel(channel, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    ApiManager.getInstance().notifyListeners();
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
    }


}
