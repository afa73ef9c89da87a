/*
 * Shows one seldarel with its optional record and local download, and lets the user play,
 * download, record, rate, delete or add it to a playlist. Data enters through setSeldarel,
 * setRecord, setDownloadItem or loadSeldarel. loadSeldarelData then fetches a missing record,
 * showSeldarelDetails fills the views, and updateButtons, which it calls last, decides which
 * action buttons show. The fields seldarel, record and downloadItem are shared by every path, and
 * selectedId picks where to navigate after a deletion. Callbacks from the download manager, the
 * listener registry and dialogs trigger redraws, but views exist only after onCreateView, so loads
 * that finish earlier wait for it.
 */
package app.account;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.prinorel.android.NavigationActivity;
import com.prinorel.android.R;
import com.prinorel.download.AppDownloadManager;
import com.prinorel.download.DownloadProgressListener;
import com.prinorel.model.DownloadItem;
import com.prinorel.model.FullTextSearchChannel;
import com.prinorel.model.api.ApiError;
import com.prinorel.model.api.Record;
import com.prinorel.model.api.RecordDownload;
import com.prinorel.model.api.Role;
import com.prinorel.model.api.Seldarel;
import com.prinorel.model.api.SeldarelRating;
import com.prinorel.model.api.User;
import com.prinorel.model.api.UserSetting;
import com.prinorel.util.FileSizeFormatter;
import com.prinorel.util.ListenerRegistry;
import com.prinorel.util.PlaybackHelper;
import com.prinorel.view.EmptyView;
import com.prinorel.view.RecordButtonHorizontal;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import api.ApiManager;
import app.config.LifecycleListener;
import app.config.ServerConfig;
import app.auth.UserSession;
import app.dialog.RatingDialog2;
import dialog.SeriesAssistantDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The implemented listener interfaces route outside events back into this screen: download changes
 * go to onDownloadChanged, registry events to onProgress and onStatusChanged, permission results
 * to onPermissionGranted and onPermissionDenied, and dialog results to onRatingSubmitted and
 * onDismiss.
 */
public class SeldarelDetailFragment extends BaseFragment implements DownloadProgressListener, SeriesAssistantDialog.SeriesAssistantListener,
        LifecycleListener, NavigationActivity.PermissionListener, RatingDialog2.RatingListener, ListenerRegistry.PlaybackListener {

    private TextView titleText, subtitleText, dateText, categoryText, statusText, cutSizeText, descriptionText, castText;
    private ImageView posterImage, menuButton, watchButton;
    private View downloadButton, playlistButton, pauseButton, deleteButton, resumeButton, removePlaylistButton;
    private View descriptionSection, castSection, contentSection;
    private ScrollView contentScroll;
    private ViewGroup adFreeBadge, retentionBadge;
    private RatingBar ratingBar;
    private TextView ratingCountText;
    private ProgressBar loadingIndicator;
    private ProgressBar resumeProgress;
    private EmptyView emptyView;
    private RecordButtonHorizontal recordButton;
    private ArcProgress downloadProgress;
    /**
     * The local download for the current seldarel, or null when there is none. It is looked up in
     * setSeldarel, replaced by startDownload, cleared by removeDownload, and compared by identity
     * in onDownloadChanged.
     */
    private DownloadItem downloadItem;
    /**
     * Stays -1 until setSelectedId is called. It is returned as the container id and compared with
     * R.id.open_media, R.id.nav_saved and R.id.nav_scheduled to choose where to navigate after a
     * deletion.
     */
    private int selectedId = -1;
    /**
     * updateButtons, onProgress and most actions dereference this without a check, so it must be
     * set before they run. loadSeldarelData and onStatusChanged are the only methods that test it
     * for null.
     */
    private Seldarel seldarel;
    /**
     * Null when no record has been loaded, for example when the user is not logged in. Most
     * visibility choices test both record != null and record.isAvailable().
     */
    private Record record;

    private void confirmDownload() {
        // Without a network, the user gets a message and no dialog or server request follows.
        if(!AppDownloadManager.getInstance().isNetworkAvailable()) {
            getNavigationActivity().showMessage(getString(R.string.error_no_network));
            return;
        }
        // If this seldarel is already among the downloads, the user confirms before a second
        // download starts; otherwise it starts at once.
        if(AppDownloadManager.getInstance().isDownloaded(seldarel)) {
            new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                    .setMessage(getString(R.string.confirm_download))
                    .setNegativeButton(getString(R.string.button_no), null)
                    .setPositiveButton(getString(R.string.button_yes), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            startDownload();
                        }
                    }).show();
            return;
        }
        startDownload();
    }

    /**
     * Chooses a format and an ad-free flag, asks the server for a download record, and starts the
     * download only if the connection state is Online and storage permission is held. For example,
     * with preference 6, a record without HD and an XL package, getDownloadFormat gives 5; without
     * the XL package the format is 1 whatever the preference.
     */
    private void startDownload() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int downloadFormat = getDownloadFormat();
        User user = UserSession.getInstance().getUser();
        if (!user.getContract().hasXLPackage()) {
            // Fallback format without the XL package
            downloadFormat = 1;
        }
        // An unset preference counts as true. With a null record the preference value is used
        // unchanged; a loaded record without ad-free turns it off.
        boolean adFreeEnabled = settings.getBoolean("com.prinorel.android.PREF_ADFREE", true);
        if(record != null) {
            // Ad-free download only if the record offers it
            if(!record.isAdFreeAvailable()) {
                adFreeEnabled = false;
            }
        }

        // Request a download record from the server
        ApiManager.getLoggedInUserApi().getRecordDownloadAsync(seldarel.getId(), downloadFormat, adFreeEnabled, false, new Callback<RecordDownload>() {

            @Override
            public void success(RecordDownload downloadRecord, Response response) {
                // A null navigation activity ends the callback before any dialog or message is
                // built, and the failure callback below checks the same thing.
                if(getNavigationActivity() == null) return;
                // The analytics event is sent for every successful response before the connection
                // state is checked, so it is also counted when no download starts.
                Adjust.trackEvent(new AdjustEvent(ServerConfig.getInstance().downloadEventToken));
                AppDownloadManager.ConnectionState state = AppDownloadManager.getInstance().getConnectionState();
                if(state == AppDownloadManager.ConnectionState.Online) {
                    // If checkStoragePermission returns false, nothing starts here.
                    // onPermissionGranted then calls startDownload again, which repeats the whole
                    // server request.
                    if (getNavigationActivity().checkStoragePermission()) {
                        // The returned item is kept so that onDownloadChanged can match it by
                        // identity and the pause, resume and delete buttons act on it.
                        downloadItem = AppDownloadManager.getInstance().startDownload(seldarel, downloadRecord);
                        updateButtons();
                    }
                } else if (state == AppDownloadManager.ConnectionState.OnlineButDisabled) {
                    new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                            .setMessage(getString(R.string.error_download_disabled))
                            .setCancelable(false)
                            .setNeutralButton(getString(R.string.button_ok), null)
                            .show();
                } else {
                    new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                            .setMessage(getString(R.string.error_slow_wifi))
                            .setCancelable(false)
                            .setNeutralButton(getString(R.string.button_ok), null)
                            .show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(getNavigationActivity() == null) return;
                // The message depends only on the XL package, not on the kind of error: users with
                // the package see the network text, all others the licence text.
                if(UserSession.getInstance().getUser().getContract().hasXLPackage()) {
                    getNavigationActivity().showMessage(getString(R.string.error_download_network));
                } else {
                    getNavigationActivity().showMessage(getString(R.string.error_licence_download_invalid));
                }
            }
        });
    }

    /**
     * Reads the stored quality, default 4, and changes only the value 6. With 6 and a loaded
     * record where hasHD() is false the result is 5. With 6 and a null record it stays 6, and
     * every other value is returned as stored.
     */
    private int getDownloadFormat() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int downloadQuality = settings.getInt("com.prinorel.android.PREF_DOWNLOAD_FORMAT", 4);
        // Fall back to the non-HD format if the record has no HD version
        if (downloadQuality == 6 && (record != null && !record.hasHD())) {
            downloadQuality = 5;
        }
        return downloadQuality;
    }

    /**
     * The manager task is cancelled but downloadItem is kept, so resumeDownload can run the same
     * item again. This method does not call updateButtons.
     */
    private void pauseDownload() {
        if (downloadItem != null) {
            AppDownloadManager.getInstance().cancelTask(downloadItem);
        }
    }

    /**
     * Does nothing when no download is known for this seldarel.
     */
    private void resumeDownload() {
        if (downloadItem != null) {
            AppDownloadManager.getInstance().executeDownload(downloadItem);
        }
    }

    /**
     * Clearing the field lets updateButtons show the download button again when an available
     * record exists. updateButtons runs even when there was no item.
     */
    private void removeDownload() {
        if (downloadItem != null) {
            AppDownloadManager.getInstance().deleteDownload(downloadItem);
            downloadItem = null;
        }
        updateButtons();
    }

    private void openMedia() {
        if(!getNavigationActivity().checkLoggedIn()) {
            return;
        }
        // Playback prefers a completed local download, then a loaded record, then streaming the
        // seldarel if it has a record. If none apply, nothing happens.
        if(downloadItem != null && downloadItem.isComplete()) {
            PlaybackHelper.playLocalFile(getNavigationActivity(), downloadItem);
        } else if(record != null){
            // Open record
            PlaybackHelper.playRecord(getNavigationActivity(), record);
        } else if(seldarel != null && seldarel.existsRecord()) {
            PlaybackHelper.loadAndPlay(getNavigationActivity(), seldarel);
        }
    }

    private void showRecordDialog() {
        // The station check comes before any dialog, so a station that cannot record shows only a
        // message.
        if(!seldarel.getTvStation().isRecordable()) {
            getNavigationActivity().showMessage(getString(R.string.error_channel_not_recordable));
            return;
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.confirm_record));
        builder.setMessage(getString(R.string.hint_record_only_today));
        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Recording here is done by adding a full-text search channel named after, and
                // searching for, the seldarel title.
                FullTextSearchChannel channel = new FullTextSearchChannel();
                channel.setName(seldarel.getTitle());
                channel.setSearchQuery(seldarel.getTitle());
                // If the API is not logged in at this point, pressing OK closes the dialog and
                // nothing is sent.
                if(ApiManager.isLoggedIn()) {
                    ApiManager.getInstance().getLoggedInUserApi().createFullTextSearchChannel(channel, new Callback<Response>() {

                        @Override
                        public void success(Response response, Response response2) {
                            // Notifying progress makes every registered listener, including this
                            // fragment through onProgress, reload this seldarel.
                            ListenerRegistry.getInstance().notifyProgress(seldarel.getId());
                            updateButtons();
                            Toast.makeText(getContext(), getString(R.string.status_record_only_today), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // For HTTP errors the body is read as an array of ApiError and the
                            // first user message is shown. A body that cannot be parsed, a null
                            // array or an empty array throws inside the try, for example an empty
                            // array fails at index 0, and the generic error text is shown instead.
                            if(error.getKind() == RetrofitError.Kind.HTTP) {
                                try {
                                    ApiError[] apiErrors = (ApiError[]) error.getBodyAs(ApiError[].class);
                                    getNavigationActivity().showMessage(apiErrors[0].getUserMessage());
                                } catch (Exception e) {
                                    getNavigationActivity().showMessage(getContext().getString(R.string.error_internal_app_error));
                                }
                            } else {
                                getNavigationActivity().showMessage(getContext().getString(R.string.error_internal_app_error));
                            }
                        }
                    });
                }
            }
        });
        builder.setNegativeButton(getString(R.string.button_abort), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Flow: require login, reject a locked contract, then, once requireLogin reports ready, open
     * the record dialog directly if the guard is on. Otherwise ask whether to turn the guard on.
     * OK turns it on at the server and then opens the record dialog, while Abort opens the record
     * dialog without changing the guard.
     */
    private void checkGuardAndRecord() {
        if (!getNavigationActivity().checkLoggedIn()) {
            return;
        }
        // A locked contract cannot record
        if(UserSession.getInstance().isLoggedIn() && UserSession.getInstance().getUser().getContract().isLocked()) {
            getNavigationActivity().showMessage(getString(R.string.error_reserved_all_disabled));
            return;
        }
        getNavigationActivity().requireLogin(new NavigationActivity.NavigationCallback() {
            @Override
            public void onReady(final NavigationActivity activity) {
                User user = UserSession.getInstance().getUser();
                if ((user.getGuard().isEnabled())) {
                    showRecordDialog();
                } else {
                    // Ask whether the guard should be enabled
                    final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setTitle(getString(R.string.hint_activate_guard));
                    builder.setMessage(getString(R.string.hint_activate_guard_message));
                    builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                            final User user = UserSession.getInstance().getUser();
                            // The guard flag is set on the cached user before the server call, and
                            // the user is refreshed only after success. If the call fails, the
                            // local flag is reset and the record dialog is not opened.
                            user.getGuard().setIsEnabled(true);
                            ApiManager.getLoggedInUserApi().updateUserSetting(new UserSetting(user), new Callback<Response>() {
                                @Override
                                public void success(Response o, Response response) {
                                    UserSession.getInstance().reloadUser();
                                    dialog.dismiss();
                                    showRecordDialog();
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {
                                    user.getGuard().setIsEnabled(false);
                                    // The local flag is reset before the isAdded check, so the
                                    // cached user is corrected even when the screen is already
                                    // gone.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    getNavigationActivity().showMessage(getString(R.string.error_internal_app_error));
                                }

                            });
                        }
                    });
                    builder.setNegativeButton(getString(R.string.button_abort), new DialogInterface.OnClickListener() {
                        // Declining the guard still continues to recording, with the guard left
                        // off.
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            showRecordDialog();
                        }
                    });
                    builder.show();
                }
            }
        });
    }


    /**
     * Requires login, a station that can record and an XL package, checked in that order; the
     * station and package checks run only after requireLogin reports ready. The dialog reports
     * back through this fragment as its SeriesAssistantListener.
     */
    private void openSeriesAssistant() {
        if (!getNavigationActivity().checkLoggedIn()) {
            return;
        }
        getNavigationActivity().requireLogin(new NavigationActivity.NavigationCallback() {
            @Override
            public void onReady(final NavigationActivity activity) {
                if(!seldarel.getTvStation().isRecordable()) {
                    getNavigationActivity().showMessage(getString(R.string.error_channel_not_recordable));
                    return;
                }
                // Activate the series assistant
                User user = UserSession.getInstance().getUser();
                if(user.getContract().hasXLPackage()) {
                    SeriesAssistantDialog dialog = new SeriesAssistantDialog();
                    dialog.setTitle(seldarel.getTitle());
                    dialog.setListener(SeldarelDetailFragment.this);
                    dialog.show(getNavigationActivity().getSupportFragmentManager(), "SeriesAssistantDialog");
                } else {
                    getNavigationActivity().showMessage(getString(R.string.error_licence_download_invalid));
                }
            }
        });

    }

    @Override
    public void onDownloadChanged(DownloadItem download) {
        // The manager reports changes for every download. Only the one shown here updates this
        // screen, compared by identity.
        if(downloadItem == download) {
            updateButtons();
            // downloadProgress has a max of 100, set in onCreateView, so the value from
            // getProgress is used directly as a percent.
            updateDownloadProgress(download.getProgress());
        }
    }

    /**
     * Empty: this screen reacts to download changes only through onDownloadChanged.
     */
    @Override
    public void onDownloadFinished() {

    }

    @Override
    public void onDownloadProgress(int progress) {

    }

    public void onDownloadCancelled() {

    }

    /**
     * The null check covers calls made before onCreateView has bound the arc view.
     */
    public void updateDownloadProgress(int percent) {
        if (downloadProgress != null) {
            downloadProgress.setProgress(percent);
        }
    }

    private void confirmDeleteDownload() {
        // Without a download there is nothing to confirm, and no dialog opens.
        if (downloadItem == null) {
            return;
        }
        new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setMessage(getString(R.string.confirm_abort_download))
                .setNegativeButton(getString(R.string.button_no), null)
                .setPositiveButton(getString(R.string.button_yes), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        removeDownload();
                        // When this screen was opened from the open_media container, deleting the
                        // download also leaves the screen.
                        if (selectedId == R.id.open_media) {
                            getNavigationActivity().goBack();
                        }
                    }
                }).show();
    }

    private void confirmDeleteRecord() {
        if (!getNavigationActivity().checkLoggedIn()) {
            return;
        }
        // Confirm, if a record should be deleted
        final Record currentRecord = record;
        if (currentRecord != null && currentRecord.isAvailable()) {
            new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                    .setMessage(getString(R.string.confirm_delete_record))
                    .setNegativeButton(getString(R.string.button_no), null)
                    .setPositiveButton(getString(R.string.button_yes), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            deleteRecord(currentRecord.getSeldarel());
                        }
                    }).show();
        }
    }

    /**
     * Deletes by the id of the given seldarel, which confirmDeleteRecord takes from the record,
     * not from the field. On success, screens opened from nav_saved or nav_scheduled go home and
     * all others go back; on failure the error is shown only while the fragment is still added.
     */
    private void deleteRecord(Seldarel seldarel) {
        ApiManager.getLoggedInUserApi().deleteRecord(seldarel.getId(), new Callback<Response>() {
            @Override
            public void success(Response o, Response response) {
                if (selectedId == R.id.nav_saved || selectedId == R.id.nav_scheduled) {
                    getNavigationActivity().goHome();
                    return;
                }
                getNavigationActivity().goBack();
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) return;
                getNavigationActivity().showError(error, getString(R.string.error_delete_record));
            }
        });
    }

    /**
     * Builds the detail popup menu. detail_excluded is always removed, and detail_delete and
     * detail_open_media are also removed unless the record is available. The menu is shown whether
     * or not the reflection for icons works.
     */
    public void showOverflowMenu(View anchorView) {
        androidx.appcompat.widget.PopupMenu menu = new PopupMenu(getActivity(), anchorView);
        menu.inflate(R.menu.detail_menu);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.detail_open_media:
                        openMedia();
                        return true;
                    case R.id.detail_delete:
                        confirmDeleteRecord();
                        return true;
                    case R.id.detail_series:
                        openSeriesAssistant();
                        return true;
                    case R.id.detail_excluded:
                        return true;
                }
                return false;
            }
        });
        // Stays false for a null record, so without a loaded record the delete and open items are
        // removed.
        boolean canDelete = false;
        if(record != null) {
            canDelete = record.isAvailable();
        }
        menu.getMenu().removeItem(R.id.detail_excluded);
        if (!canDelete) {
            menu.getMenu().removeItem(R.id.detail_delete);
            menu.getMenu().removeItem(R.id.detail_open_media);
        }

        // set icon visible
        try {
            // Reads the popup's private field "mPopup" by reflection and calls its
            // setForceShowIcon(true) so menu items show their icons. If the field or method cannot
            // be found, the exception is swallowed and the menu is still shown, just without
            // icons.
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(menu);
            Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod(
                    "setForceShowIcon", new Class[]{boolean.class});
            // Boolean.TRUE is passed as the single boolean argument declared in the lookup above.
            setForceIcons.invoke(menuPopupHelper, Boolean.TRUE);
        } catch (Exception e) {
            // Ignore this exception
            menu.show();
            // Returning here keeps the menu from being shown a second time by the call below.
            return;
        }
        menu.show();
    }

    private void loadSeldarelData() {
        // An answer to loadSeldarel can come before onCreateView, which then shows the data itself.
        if (seldarel == null || contentScroll == null) {
            return;
        }
        // Content sections stay hidden until showSeldarelDetails or the failure branch below ends
        // the loading state.
        setLoadingState(true);
        // The record is fetched only when the seldarel reports one and none was supplied. If the
        // user is not logged in, nothing is requested and the details show without the record.
        if (this.seldarel.existsRecord() && record == null) {
            if (UserSession.getInstance().isLoggedIn()) {
                ApiManager.getLoggedInUserApi().getRecord(this.seldarel.getId(), new Callback<Record>() {
                    @Override
                    public void success(Record record, Response response) {
                        // The field is replaced only on success, so after a failure the record
                        // stays null and the retry view can call loadSeldarelData again.
                        SeldarelDetailFragment.this.record = record;
                        // The record's own seldarel is marked as having a record so later checks
                        // on it agree with the one just loaded.
                        SeldarelDetailFragment.this.record.getSeldarel().setExistsRecord(true);
                        showSeldarelDetails();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // As in showSeldarelDetails: a screen left before the answer shows nothing.
                        if (!isAdded()) {
                            return;
                        }
                        setLoadingState(false);
                        if (!AppDownloadManager.getInstance().isNetworkAvailable()) {
                            // Without a network the error text says so; otherwise the empty view
                            // loads its default texts. Either way the content is hidden and the
                            // retry listener reruns loadSeldarelData.
                            emptyView.setErrorText(getString(R.string.error_no_network));
                        } else {
                            emptyView.loadDefaultTexts();
                        }
                        emptyView.showError();
                        contentScroll.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                showSeldarelDetails();
            }
        } else {
            showSeldarelDetails();
        }
        // Title, subtitle and poster are set at once, before any record callback returns, so the
        // header is visible while the rest is loading.
        titleText.setText(seldarel.getTitle());
        subtitleText.setText(seldarel.getSubTitle());
        // Load image using Picasso
        Picasso.with(getActivity()).load(seldarel.getImageUrl()).fit().centerCrop().into(posterImage);
    }

    private void showSeldarelDetails() {
        // This runs from network callbacks, so a fragment no longer added returns before touching
        // any view.
        if (!isAdded()) {
            return;
        }
        setLoadingState(false);
        contentScroll.setVisibility(View.VISIBLE);
        // The play button shows only for a record that is available, not merely present.
        boolean hasRecord = record != null ? record.isAvailable() : false;
        watchButton.setVisibility(hasRecord ? View.VISIBLE : View.GONE);
        // Show rating
        if (seldarel.getRating() != null) {
            ratingBar.setRating(seldarel.getRating().getAverage());
            // The count is wrapped in parentheses, so a count of 12 shows as "(12)".
            ratingCountText.setText("("+String.valueOf(seldarel.getRating().getCount()) +")");
        } else {
            ratingBar.setVisibility(View.GONE);
            ratingCountText.setVisibility(View.GONE);
        }
        recordButton.setSeldarel(seldarel);
        // In Android DateFormat, E is the short weekday and kk the hour from 1 to 24. Three spaces
        // separate the date, the time and the station name.
        dateText.setText(DateFormat.format("E dd.MM.yyyy   kk:mm", seldarel.getStartDate()) + "   " + seldarel.getTvStation().getName());
        categoryText.setText(seldarel.getTvCategory().getName() + ", " + seldarel.getTvSubCategory().getName());
        String status = "";
        // The first status part is the ad-free text when the record offers ad-free, and otherwise
        // the edited text, which also applies when there is no record. The HD text is appended
        // after it.
        if (record != null && record.isAdFreeAvailable()) {
            status += getString(R.string.details_adfree);
        } else {
            status += getString(R.string.details_edited);
        }
        if (record != null && record.hasHD()) {
            status += getString(R.string.details_hd);
        }
        statusText.setText(status);
        descriptionText.setText(seldarel.getDescription());
        // The section is hidden when the description is empty, which overrides the visible state
        // set by setLoadingState(false).
        descriptionSection.setVisibility(seldarel.getDescription().length() > 0 ? View.VISIBLE : View.GONE);
        // Actors
        StringBuilder actorsBuilder = new StringBuilder();
        for (Role role : seldarel.getRoles()) {
            actorsBuilder.append(role.getStarName()).append(" (").append(role.getRoleName()).append("), ");
        }
        if (actorsBuilder.length() > 0) {
            actorsBuilder.deleteCharAt(actorsBuilder.length() - 1);
            actorsBuilder.deleteCharAt(actorsBuilder.length() - 1);
            castSection.setVisibility(View.VISIBLE);
        } else {
            castSection.setVisibility(View.GONE);
        }
        castText.setText(actorsBuilder.toString());
        // Hidden by default and shown below only for a positive cut size.
        cutSizeText.setVisibility(View.GONE);
        if (record != null && record.isAvailable()) {
            playlistButton.setVisibility(View.VISIBLE);
            removePlaylistButton.setVisibility(View.GONE);
            if (playlistButton.getVisibility() == View.VISIBLE) {
                // No playlists show the add button; one or more show the remove button, which
                // removes the seldarel from the first playlist in the list.
                playlistButton.setVisibility(record.getPlaylists().size() == 0 ? View.VISIBLE : View.GONE);
                removePlaylistButton.setVisibility(record.getPlaylists().size() > 0 ? View.VISIBLE : View.GONE);
            }
            resumeProgress.setVisibility(View.VISIBLE);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getNavigationActivity());
            boolean adFreeEnabled = settings.getBoolean("com.prinorel.android.PREF_ADFREE", true);
            // With ad-free available and the preference on, the bar runs from 0 to the ad-free
            // length with the ad-free resume position. Otherwise the max is the record duration in
            // seconds, for example a 90-minute record gives 5,400,000 ms / 1000 = 5400, with the
            // default resume position.
            if(record.isAdFreeAvailable() && adFreeEnabled) {
                int length = record.getAdfreelength();
                resumeProgress.setMax(length);
                resumeProgress.setProgress(record.getResumePositions().getAdFree());
            } else {
                long duration = (record.getEndDate().getTime() - record.getStartDate().getTime()) / 1000;
                resumeProgress.setMax((int) duration);
                resumeProgress.setProgress(record.getResumePositions().getDefaultPosition());
            }
            // A resume position of 0 hides the bar, so it shows only once playback has progressed.
            if (resumeProgress.getProgress() == 0) {
                resumeProgress.setVisibility(View.GONE);
            }
            int downloadFormat = getDownloadFormat();
            // The size is looked up for the same format a download would use, so the shown size
            // follows the stored quality preference.
            long size = record.getCutVideoSize(downloadFormat);
            if(size > 0) {
                cutSizeText.setVisibility(View.VISIBLE);
                // The value is multiplied by 1024 * 1024 before formatting, so it is treated as
                // mebibytes; 700 becomes 734,003,200 bytes.
                String sizeString = FileSizeFormatter.formatFileSize(size * 1024 * 1024, false);
                String cutSizeDescription = String.format(getContext().getString(R.string.details_cut_size), sizeString);
                cutSizeText.setText(cutSizeDescription);
            }

        } else {
            playlistButton.setVisibility(View.GONE);
            removePlaylistButton.setVisibility(View.GONE);
            resumeProgress.setVisibility(View.GONE);
        }
        // Runs last because the button choice depends on record, downloadItem and seldarel as they
        // stand now.
        updateButtons();
    }

    /**
     * While loading, the content, description and cast sections and the resume bar are hidden and
     * the spinner shows. Ending the load shows them all again, so callers hide what they do not
     * need afterwards. The empty view is hidden only when loading starts, never when it ends.
     */
    private void setLoadingState(boolean isLoading) {
        contentSection.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        descriptionSection.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        castSection.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        loadingIndicator.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        resumeProgress.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        if (isLoading) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The record's seldarel becomes the current seldarel, and the matching download is looked up
     * again through setSeldarel.
     */
    public void setRecord(Record record) {
        // The record must not be null: its seldarel is read right away.
        this.record = record;
        setSeldarel(record.getSeldarel());
    }

    /**
     * Only stores state; no view is updated here, so callers follow with loadSeldarelData when the
     * screen needs redrawing.
     */
    public void setSeldarel(Seldarel seldarel) {
        this.seldarel = seldarel;
        // The download is looked up again on every seldarel change, so the item may become null.
        downloadItem = AppDownloadManager.getInstance().findDownloadItem(seldarel);
    }

    public void loadSeldarel(int id, boolean loadRecord) {
        // The record endpoint is used only when requested and logged in; otherwise the public
        // seldarel is loaded. Either failure reports the error and leaves the screen, unless the
        // user has left it already.
        if (loadRecord && ApiManager.isLoggedIn()) {
            ApiManager.getLoggedInUserApi().getRecord(id, new Callback<Record>() {
                @Override
                public void success(Record record, Response response) {
                    // The flag is set before setRecord so that updateButtons and loadSeldarelData
                    // treat this seldarel as having a record.
                    record.getSeldarel().setExistsRecord(true);
                    setRecord(record);
                    // Since record is now set, loadSeldarelData skips its own record request and
                    // draws the details at once.
                    loadSeldarelData();
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!isAdded()) {
                        return;
                    }
                    getNavigationActivity().showError(error, null);
                    getNavigationActivity().goBack();
                }
            });
        } else {
            ApiManager.getSaveTvApi().getSeldarel(id, new Callback<Seldarel>() {
                @Override
                public void success(Seldarel response, Response response2) {
                    // The public path leaves record as it was, which is null on a newly made
                    // fragment.
                    setSeldarel(response);
                    loadSeldarelData();
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!isAdded()) {
                        return;
                    }
                    getNavigationActivity().showError(error, null);
                    getNavigationActivity().goBack();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ListenerRegistry.getInstance().addListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it; the fragment framework adds it to the
        // container.
        View view = inflater.inflate(R.layout.fragment_seldarel_detail, container, false);
        contentScroll = (ScrollView) view.findViewById(R.id.content_scroll);
        posterImage = (ImageView) view.findViewById(R.id.image);
        titleText = (TextView) view.findViewById(R.id.title);
        subtitleText = (TextView) view.findViewById(R.id.subtitle);
        dateText = (TextView) view.findViewById(R.id.date);
        categoryText = (TextView) view.findViewById(R.id.category);
        statusText = (TextView) view.findViewById(R.id.status);
        cutSizeText = (TextView) view.findViewById(R.id.cut_size_info);
        adFreeBadge = (ViewGroup) view.findViewById(R.id.badge_adfree);
        retentionBadge = (ViewGroup) view.findViewById(R.id.badge_exemption);
        descriptionText = (TextView) view.findViewById(R.id.description);
        castText = (TextView) view.findViewById(R.id.cast);
        descriptionSection = view.findViewById(R.id.description_section);
        castSection = view.findViewById(R.id.cast_section);
        downloadButton = view.findViewById(R.id.download_button);
        playlistButton = view.findViewById(R.id.playlist_button);
        removePlaylistButton = view.findViewById(R.id.remove_playlist_button);
        pauseButton = view.findViewById(R.id.pause_button);
        deleteButton = view.findViewById(R.id.cancel_button);
        resumeButton = view.findViewById(R.id.resume_button);
        recordButton = (RecordButtonHorizontal) view.findViewById(R.id.seldarel_record_button);
        menuButton = (ImageView) view.findViewById(R.id.detail_menu_overflow);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_indicator);
        ratingCountText = (TextView) view.findViewById(R.id.rating_count);
        contentSection = view.findViewById(R.id.seldarel_detail_content);
        loadingIndicator = (ProgressBar) view.findViewById(R.id.seldarel_detail_loading_indicator);
        watchButton = (ImageView) view.findViewById(R.id.image_play_button);
        resumeProgress = (ProgressBar) view.findViewById(R.id.resume_progress_bar);
        // This stays hidden until showSeldarelDetails decides whether there is a resume position.
        resumeProgress.setVisibility(View.GONE);


        // This button starts the guard and record flow, while downloadButton below starts a
        // download.
        Button recordFlowButton = (Button) view.findViewById(R.id.download_and_record);
        recordFlowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkGuardAndRecord();
            }
        });
        // The arc starts at 0 of 100, matching the percent values passed to
        // updateDownloadProgress.
        downloadProgress = (ArcProgress) view.findViewById(R.id.download_progress);
        downloadProgress.setProgress(0);
        downloadProgress.setMax(100);

        recordButton.setBaseFragment(SeldarelDetailFragment.this);

        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDownload();
            }
        });

        // The button with id cancel_button asks to delete the local download, not the record.
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDeleteDownload();

            }
        });

        // Pause and resume both require login and do nothing without a known download.
        pauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!getNavigationActivity().checkLoggedIn()) {
                    return;
                }
                pauseDownload();
            }
        });

        resumeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!getNavigationActivity().checkLoggedIn()) {
                    return;
                }
                resumeDownload();
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverflowMenu(menuButton);
            }
        });

        // One listener for both buttons: "Merken" adds to the watch-later list, the remove button
        // takes the telecast off the playlist that the record lists.
        View.OnClickListener playlistListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!getNavigationActivity().checkLoggedIn()) {
                    return;
                }
                // A missing record and a logged-out API show the same message; the XL check below
                // comes only after both pass.
                if (record == null) {
                    getNavigationActivity().showMessage(getString(R.string.error_playlist_not_available));
                } else if (!ApiManager.isLoggedIn()) {
                    getNavigationActivity().showMessage(getString(R.string.error_playlist_not_available));
                } else {
                    User user = UserSession.getInstance().getUser();
                    if (!user.getContract().hasXLPackage()) {
                        getNavigationActivity().showMessage(getString(R.string.error_licence_download_invalid));
                        return;
                    }
                    // The clicked view decides the action: playlistButton adds to watch later, and
                    // removePlaylistButton removes from the first playlist.
                    final boolean add = view == playlistButton;
                    Callback<Response> callback = new Callback<Response>() {
                        @Override
                        public void success(Response o, Response response) {
                            if (add) {
                                // The analytics event is sent only for adds, not for removals.
                                Adjust.trackEvent(new AdjustEvent(ServerConfig.getInstance().playlistEventToken));
                            }
                            // Reloads this seldarel, and its record if one was loaded, so the add
                            // and remove buttons switch after the change.
                            onProgress(seldarel.getId());
                            Toast.makeText(getContext(), getString(add ? R.string.status_added_to_playlist : R.string.status_removed_from_playlist), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (!isAdded()) return;
                            getNavigationActivity().showError(error, null);
                        }
                    };
                    if (add) {
                        ApiManager.getLoggedInUserApi().addToWatchLater(seldarel.getId(), "", callback);
                    } else {
                        // The first playlist of the record is used; showSeldarelDetails shows this
                        // button only when that list is not empty.
                        ApiManager.getLoggedInUserApi().removeFromPlaylist(record.getPlaylists().get(0).getId(), seldarel.getId(), callback);
                    }
                }
            }
        };
        playlistButton.setOnClickListener(playlistListener);
        removePlaylistButton.setOnClickListener(playlistListener);

        // Hidden here and shown only by showSeldarelDetails once an available record is known.
        watchButton.setVisibility(View.GONE);
        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMedia();
            }
        });

        ViewGroup rating = (ViewGroup) view.findViewById(R.id.record_rating);
        rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating dialog opens only after login and returns its stars to
                // onRatingSubmitted through this fragment.
                getNavigationActivity().requireLogin(new NavigationActivity.NavigationCallback() {
                    @Override
                    public void onReady(NavigationActivity activity) {
                        RatingDialog2 fragment = new RatingDialog2();
                        fragment.setCallback(SeldarelDetailFragment.this);
                        fragment.show(activity.getSupportFragmentManager(), "RatingSeldarelDialog");
                    }
                });
            }
        });

        emptyView = (EmptyView) view.findViewById(R.id.seldarel_detail_empty_view);
        emptyView.setRetryListener(new EmptyView.RetryListener() {
            @Override
            public void onRetry() {
                // A retry reruns the whole load, including the record request.
                loadSeldarelData();
            }
        });
        // If no seldarel has been set yet, loadSeldarelData returns at once and the callback of
        // loadSeldarel fills the screen later.
        loadSeldarelData();
        return view;
    }

    @Override
    public void onRatingSubmitted(float stars) {
        SeldarelRating rating = new SeldarelRating();
        // The cast truncates the stars, so 3.5 becomes 3.
        rating.setRating((int) stars);
        ApiManager.getLoggedInUserApi().rateSeldarel(seldarel.getId(), rating, new Callback<Response>() {
            @Override
            public void success(Response o, Response response) {
                Toast.makeText(getContext(), getString(R.string.thanks_for_your_rating), Toast.LENGTH_SHORT).show();
                // Notifying progress reaches onProgress on this fragment, which reloads the
                // seldarel and shows the new average and count.
                ListenerRegistry.getInstance().notifyProgress(seldarel.getId());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (!isAdded()) return;
                getNavigationActivity().showError(retrofitError, null);
            }
        });
    }

    @Override
    public void onRatingDismissed() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The permission listener set in onStart is cleared here, and this fragment stops getting
        // registry events.
        getNavigationActivity().removePermissionListener();
        ListenerRegistry.getInstance().removeListener(this);
    }

    @Override
    public void onProgress(int seldarelId) {
        // Only events for this seldarel trigger a reload. The seldarel must already be set.
        if (seldarelId == seldarel.getId()) {
            setLoadingState(true);
            ApiManager.getSaveTvApi().getSeldarel(seldarel.getId(), new Callback<Seldarel>() {
                @Override
                public void success(Seldarel response, Response response2) {
                    // The seldarel field is replaced before the record request, so the record is
                    // fetched for the new object's id.
                    seldarel = response;
                    // A record is fetched again only if one was shown before, so a seldarel
                    // without a record is not upgraded to one here.
                    if (record != null) {
                        ApiManager.getLoggedInUserApi().getRecord(seldarel.getId(), new Callback<Record>() {
                            @Override
                            public void success(Record response, Response response2) {
                                record = response;
                                showSeldarelDetails();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (!isAdded()) return;
                                // On failure the loading state ends and the previous data stays in
                                // the views.
                                setLoadingState(false);
                                getNavigationActivity().showError(error, null);
                            }
                        });
                    } else {
                        showSeldarelDetails();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!isAdded()) return;
                    setLoadingState(false);
                    getNavigationActivity().showError(error, null);
                }
            });
        }
    }

    @Override
    public void onDismiss() {
        // Shows the scheduled toast and recomputes the buttons, whether or not anything changed at
        // the server.
        Toast.makeText(getActivity(), getString(R.string.toast_record_scheduled), Toast.LENGTH_SHORT).show();
        updateButtons();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Download events reach this screen only between onResume and onPause.
        AppDownloadManager.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppDownloadManager.getInstance().addListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        ListenerRegistry.getInstance().addListener(this);
        // Permission results from the activity come back to this fragment from onStart until
        // onDestroy removes the listener.
        getNavigationActivity().setPermissionListener(this);
    }

    @Override
    public void onPermissionGranted() {
        // A granted permission reruns the whole startDownload, including a new download request to
        // the server.
        startDownload();
    }

    @Override
    public void onPermissionDenied() {
        getNavigationActivity().showMessage(getString(R.string.status_permission_download_denied));
    }

    /**
     * First sets the two badges, which need an available record. Then it hides all five action
     * buttons and shows only those the current state allows, so no button stays visible from an
     * earlier state. For example, a pending download shows delete and pause, an incomplete stopped
     * download shows delete and resume, and a complete one shows delete only.
     */
    public void updateButtons() {
        if(seldarel.existsRecord()) {
            if (record != null && record.isAvailable() && record.isAdFreeAvailable()) {
                adFreeBadge.setVisibility(View.VISIBLE);
            } else {
                adFreeBadge.setVisibility(View.GONE);
            }
            if (record != null && record.isAvailable() && record.isRetentionTimeCritical()) {
                retentionBadge.setVisibility(View.VISIBLE);
            } else {
                retentionBadge.setVisibility(View.GONE);
            }

        } else {
            adFreeBadge.setVisibility(View.GONE);
            retentionBadge.setVisibility(View.GONE);
            // The status text is hidden when the seldarel has no record, and nothing in this
            // method shows it again.
            statusText.setVisibility(View.GONE);
        }
        downloadButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        resumeButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        if(downloadItem == null || !downloadItem.isComplete()) {
            if((record == null || !record.isAvailable()) && seldarel.isInPast()) {
                seldarel.existsRecord();
            }
        }
        if(record == null || !record.isAvailable()) {
            // The record button shows whenever there is no available record, whatever the download
            // state.
            recordButton.setVisibility(View.VISIBLE);
        }
        if(downloadItem != null) {
            deleteButton.setVisibility(View.VISIBLE);
            // Pending and running count as active and offer pause. An incomplete, inactive download
            // offers resume instead. Any existing download can be deleted.
            boolean isActive = downloadItem.getDownloadState() == DownloadManager.STATUS_RUNNING
                        || downloadItem.getDownloadState() == DownloadManager.STATUS_PENDING;
            if(isActive) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            if(!downloadItem.isComplete()) {
                if(!isActive) {
                    resumeButton.setVisibility(View.VISIBLE);
                }
            }
        } else if(seldarel.existsRecord() && (record != null && record.isAvailable())) {

            // The download button needs an available record and no existing download, so it never
            // shows next to pause, resume or delete.
            downloadButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStatusChanged(int seldarelId, boolean exists) {
        // Update if the status was changed for the current seldarel
        if(seldarel != null && seldarel.getId() == seldarelId) {
            // The flag is changed on the current object and the details are drawn again, without a
            // new server request.
            seldarel.setExistsRecord(exists);
            showSeldarelDetails();
        }
    }

    @Override
    public int getContainerId() {
        // Returns -1 until setSelectedId has been called.
        return selectedId;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_record_details);
    }

    /**
     * Only stores state and does not fetch a record or update views. The item's seldarel replaces
     * the current one so that both refer to the same download.
     */
    public void setDownloadItem(DownloadItem downloadItem) {
        this.downloadItem = downloadItem;
        if (downloadItem != null) {
            // The download's seldarel replaces the current one. A null item leaves the seldarel
            // unchanged.
            this.seldarel = downloadItem.getSeldarel();
        }
    }
}
