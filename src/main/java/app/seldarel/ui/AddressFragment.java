/*
 * Shows the first playlist of the logged-in account in a RecyclerView, with swipe-to-remove, drag
 * reordering and an edit mode switched from the options menu. loadPage checks the contract and
 * fetches the playlists. It keeps the first playlist's id and passes that playlist's items to
 * onPlaylistLoaded, which links each record to its seldarel and fills playlistItems. onItemMoved
 * notes drag moves in shared fields, and onDragFinished sends them to the server once. Removals
 * are confirmed in showRemoveDialog and, after success, reload the whole list. onResume reloads
 * whenever the user is logged in, and a playback progress event for a listed seldarel also
 * triggers a reload.
 */
package app.seldarel.ui;

import app.account.LoginRequiredFragment;
import app.account.SeldarelDetailFragment;
import app.auth.UserSession;
import app.ui.recycler.ClickableHolder;
import app.ui.recycler.DragStateListener;
import app.ui.recycler.ListBindingAdapter;
import app.ui.recycler.SwipeDismissCallback;
import app.ui.recycler.SwipeMoveListener;
import app.ui.recycler.ToggleFooterAdapter;

import api.ApiManager;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prinorel.android.R;
import com.prinorel.model.api.Playlist;
import com.prinorel.model.api.PlaylistItem;
import com.prinorel.model.api.Record;
import com.prinorel.model.api.Seldarel;
import com.prinorel.recyclerview.AutofitGridLayoutManager;
import com.prinorel.recyclerview.EmptyRecyclerView;
import com.prinorel.util.ListenerRegistry;
import com.prinorel.util.PlaybackHelper;
import com.prinorel.view.EmptyView;
import com.prinorel.view.RecordButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Zeigt eine Playliste des Accounts an.
 */

public class AddressFragment extends LoginRequiredFragment implements EmptyView.RetryListener, ListenerRegistry.PlaybackListener {

  /**
   * Holds PlaylistItem objects in display order; drag moves reorder this list directly, and
   * playlistAdapter and collectRecordedIds read it.
   */
  private List playlistItems = new ArrayList();
  private EmptyRecyclerView recyclerView;
  private EmptyView emptyView;
  private PlaylistAdapter playlistAdapter;
  private ToggleFooterAdapter footerAdapter;
  /**
   * Built in onCreateView around dragCallback and attached to recyclerView there.
   */
  private androidx.recyclerview.widget.ItemTouchHelper itemTouchHelper;
  /**
   * Its swipe setting is turned off in edit mode by setEditMode.
   */
  private SwipeDismissCallback dragCallback;

  // IDs für Drag&Drop/Swipe
  private int playlistId = -1;
  /**
   * Set by onItemMoved and sent by onDragFinished; both callbacks of the move request put it back
   * to -1.
   */
  private int movedSeldarelId = -1;
  /**
   * Target index of the latest onItemMoved call in the current drag; it is sent together with
   * movedSeldarelId.
   */
  private int targetPosition = -1;
  /**
   * Ensures that a drag which never moved an item sends no request when it finishes.
   */
  private boolean orderChanged = false;

  private boolean needsReload = false;
  /**
   * Read by every holder when binding and on clicks, so setEditMode notifies the adapter after
   * changing it.
   */
  private boolean editMode = false;
  /**
   * Menu items stay null until onCreateOptionsMenu runs; setEditMode dereferences all except
   * shareItem without checks.
   */
  private MenuItem recordAllItem;
  private MenuItem enterEditItem;
  private MenuItem exitEditItem;
  private MenuItem deleteAllItem;
  /**
   * Left null when the inflated share item is not visible, so setEditMode never shows it.
   */
  private MenuItem shareItem;

  @Override
  public int getContainerId() {
    return R.id.nav_address;
  }

  @Override
  public String getTitle() {
    return getString(R.string.title_activity_address);
  }

  /**
   * Playliste neu laden
   */
  public void reloadPlaylist() {
    // The adapter is notified right after clearing, so rows disappear before reload shows the
    // loading state.
    playlistItems.clear();
    recyclerView.getAdapter().notifyDataSetChanged();
    reload();
  }

  /**
   * Clears the list itself and tells the adapter, so onRetry and onResume start from an empty list
   * even without reloadPlaylist.
   */
  private void reload() {
    playlistItems.clear();
    recyclerView.getAdapter().notifyDataSetChanged();
    emptyView.showLoading();
    loadPage(0);
  }

  /**
   * The page argument does not reach the request; getPlaylists returns whole playlists in one
   * response.
   */
  public void loadPage(int page) {
    // The contract checks run only for a logged-in user; a locked contract and a missing XL
    // package each show their own message and return before any request.
    if (UserSession.getInstance().isLoggedIn()) {
      if (UserSession.getInstance().getUser().getContract().isLocked()) {
        emptyView.setErrorText(getString(R.string.error_payment_required));
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showError();
        return;
      }
      if (!UserSession.getInstance().getUser().getContract().hasXLPackage()) {
        // Hinweis, falls der Account kein XL-Paket besitzt
        emptyView.setErrorText(getString(R.string.exp_x_not_available));
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showError();
        return;
      }
    }
    ApiManager.getLoggedInUserApi().listPlaylists(new Callback<List<Playlist>>() {
      @Override
      public void success(List<Playlist> playlists, Response response) {
        // Only the first playlist is used, and its id is kept for later move and remove calls.
        // With no playlists the empty text is shown.
        if (playlists.size() >= 1) {
          playlistId = playlists.get(0).getId();
          onPlaylistLoaded(playlists.get(0).getItems(), response);
        } else {
          emptyView.showEmpty();
        }
      }

      @Override
      public void failure(RetrofitError retrofitError) {
        showLoadError();
      }
    });
  }

  @Override
  public void onRetry() {
    reload();
  }

  @Override
  public void onProgress(int seldarelId) {
    // Every item with the given seldarel id posts its own reload, so duplicates in the playlist
    // cause several reloads.
    for (Object item : playlistItems) {
      PlaylistItem playlistItem = (PlaylistItem) item;
      if (playlistItem.getSeldarelId() == seldarelId) {
        Handler handler = new Handler();
        // Posted instead of called directly, because reloadPlaylist clears playlistItems while
        // this loop is still iterating it.
        handler.post(new Runnable() {
          @Override
          public void run() {
            reloadPlaylist();
          }
        });
      }
    }
  }

  @Override
  public void onStatusChanged(int seldarelId, boolean status) {

  }

  public void showLoadError() {
    // With rows already shown only the footer is hidden, so existing items stay visible after a
    // failed request.
    if (playlistItems.size() == 0) {
      emptyView.showError();
    } else {
      footerAdapter.setFooterVisible(false);
    }
  }

  /**
   * The parameter shadows the field: this.playlistItems is the shown list, and the bare name is
   * the new batch.
   */
  public void onPlaylistLoaded(List playlistItems, Response response) {
    // Checked before the batch is added, so it reflects only what was already in the list.
    if (this.playlistItems.size() == 0) {
      emptyView.showEmpty();
    }
    for (Object item : playlistItems) {
      PlaylistItem playlistItem = (PlaylistItem) item;
      // Items without a record are skipped; for the others the record is given the item's seldarel
      // before display and playback use it.
      if (playlistItem.getRecord() != null) {
        // Verweis der Aufnahme auf die zugehörige Sendung setzen
        playlistItem.getRecord().setSeldarel(playlistItem.getSeldarel());
      }
    }
    this.playlistItems.addAll(playlistItems);
    playlistAdapter.notifyDataSetChanged();
    footerAdapter.setFooterVisible(false);
  }

  private void recordAll() {
    // Does nothing while navigation is blocked, and also when no item has both a seldarel and a
    // record.
    if (!getNavigationActivity().isActive()) {
      return;
    }
    List seldarelIds = collectRecordedIds();
    if (seldarelIds.size() > 0) {
      // PlaybackHelper receives a new ArrayList copy of the collected ids, not the list built by
      // collectRecordedIds.
      PlaybackHelper.playSeldarelList(getNavigationActivity(), new ArrayList(seldarelIds));
    }
  }

  private List collectRecordedIds() {
    List seldarelIds = new ArrayList();
    for (Object item : playlistItems) {
      PlaylistItem playlistItem = (PlaylistItem) item;
      // Example: with three items where the second has no record, the result holds the seldarel
      // ids of the first and third, in list order.
      if (playlistItem.getSeldarel() == null || playlistItem.getRecord() == null) {
        continue;
      }
      seldarelIds.add(playlistItem.getSeldarelId());
    }
    return seldarelIds;
  }

  private void setEditMode(boolean editMode) {
    this.editMode = editMode;
    // Swiping is disabled while edit mode is on, so removal in edit mode goes only through long
    // click or the select overlay.
    dragCallback.setSwipeEnabled(!editMode);
    enterEditItem.setVisible(!editMode);
    recordAllItem.setVisible(!editMode);
    deleteAllItem.setVisible(!editMode);
    exitEditItem.setVisible(editMode);
    if (shareItem != null) {
      shareItem.setVisible(!editMode);
    }
    // Rebinding all rows is needed because selectOverlay and playButton visibility depend on
    // editMode at bind time.
    playlistAdapter.notifyDataSetChanged();
  }

  /**
   * Result callbacks of showRemoveDialog. onRemoved runs after the server confirmed the removal;
   * onCancelled runs when the user says no or the request fails.
   */
  private interface ItemActionListener {
    void onRemoved();

    void onCancelled();
  }

  /**
   * Used where nothing was changed before the dialog: a removal reloads the list, a no leaves it.
   */
  private final ItemActionListener reloadAfterRemoval = new ItemActionListener() {
    @Override
    public void onRemoved() {
      reloadPlaylist();
    }

    @Override
    public void onCancelled() {
    }
  };

  private class PlaylistAdapter extends ListBindingAdapter implements SwipeMoveListener {

    public PlaylistAdapter(int layoutId) {
      // The adapter is built over the fragment's playlistItems list, so drag moves done on that
      // list show up in its rows.
      super(playlistItems, layoutId);
      setHasStableIds(true);
    }

    @Override
    public PlaylistViewHolder createHolder(View view) {
      return new PlaylistViewHolder(view);
    }

    @Override
    public void onDragFinished() {
      // Reihenfolge hat sich geändert, neue Reihenfolge serverseitig speichern
      if (orderChanged) {
        orderChanged = false;
        ApiManager.getLoggedInUserApi().moveItemInPlaylist(playlistId, movedSeldarelId, targetPosition, "", new Callback<Response>() {
          @Override
          public void success(Response response, Response response2) {
            movedSeldarelId = -1;
            targetPosition = -1;
          }

          @Override
          public void failure(RetrofitError retrofitError) {
            movedSeldarelId = -1;
            targetPosition = -1;
            // On failure the error is shown and the list reloaded in the server's order; in both
            // outcomes the move fields are reset so a stale id is never sent again.
            getNavigationActivity().showError(retrofitError, null);
            reloadPlaylist();
          }
        });
      }
    }

    @Override
    public void onItemSwiped(final int position) {
      // The item and position are captured at swipe time; the callbacks use that position, and
      // removal reloads the whole list instead of deleting one row.
      PlaylistItem item = (PlaylistItem) playlistItems.get(position);
      showRemoveDialog(item, new ItemActionListener() {
        @Override
        public void onRemoved() {
          reloadPlaylist();
        }

        @Override
        public void onCancelled() {
          // Swipe-Effekt zurücksetzen
          playlistAdapter.notifyItemChanged(position);
        }
      });
    }

    @Override
    public boolean onItemMoved(int oldPosition, int newPosition) {
      // Every intermediate step of a drag overwrites targetPosition and movedSeldarelId, so only
      // the final drop reaches the server in onDragFinished.
      targetPosition = newPosition;
      orderChanged = true;
      PlaylistItem item = (PlaylistItem) playlistItems.get(oldPosition);
      movedSeldarelId = item.getSeldarelId();
      // Adapter über D&D informieren
      playlistItems.remove(item);
      playlistItems.add(newPosition, item);
      notifyItemMoved(oldPosition, newPosition);
      // Returning true reports every move as accepted.
      return true;
    }

    @Override
    public long getItemId(int position) {
      // Returns the item's seldarel id widened to long, which ties each row to its seldarel rather
      // than to its position.
      return ((PlaylistItem) getItem(position)).getSeldarelId();
    }

  }

  private class PlaylistViewHolder extends ClickableHolder implements View.OnLongClickListener, DragStateListener {

    private TextView titleView;
    private TextView subtitleView;
    private TextView dateView;

    private ImageView imageView;
    private ImageView adFreeBadge;
    private ImageView retentionBadge;
    private RecordButton recordButton;

    /**
     * Shown only in edit mode; a tap on it acts like a long click on the row.
     */
    private View selectOverlay;
    // Abspielbutton und Fortschritt, wenn die Aufnahme verfügbar ist
    private View playButton;
    private ProgressBar progressBar;

    public PlaylistViewHolder(View view) {
      super(view);
    }

    @Override
    public void initViews(View view) {
      titleView = (TextView) view.findViewById(R.id.title);
      subtitleView = (TextView) view.findViewById(R.id.subtitle);
      dateView = (TextView) view.findViewById(R.id.date);
      imageView = (ImageView) view.findViewById(R.id.imageView);
      adFreeBadge = (ImageView) view.findViewById(R.id.adfree_badge);
      retentionBadge = (ImageView) view.findViewById(R.id.retention_badge);
      recordButton = (RecordButton) view.findViewById(R.id.recordButton);

      // The title, subtitle, date, record button, play button, progress bar and overlay are used
      // without null checks, so every item layout must contain them. imageView and both badges are
      // null-checked when binding.
      playButton = view.findViewById(R.id.deleteButton);
      progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
      selectOverlay = view.findViewById(R.id.selectOverlay);

      playButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) { // Aufnahme abspielen
          playRecord();
        }
      });
      selectOverlay.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) { // wie langer Klick
          PlaylistViewHolder.this.onLongClick(v);
        }
      });
      // The holder handles long clicks itself; onLongClick acts only in edit mode.
      view.setOnLongClickListener(PlaylistViewHolder.this);
    }

    private void playRecord() {
      // Passes the bound item's record, whose seldarel was set in onPlaylistLoaded, to
      // PlaybackHelper.playRecord.
      PlaybackHelper.playRecord(getNavigationActivity(), ((PlaylistItem) getItem()).getRecord());
    }

    @Override
    public void bindItem(Object item) {
      bindPlaylistItem((PlaylistItem) item);
    }

    @Override
    public void onClicked() {
      // Taps are ignored in edit mode and while navigation is blocked; items without a seldarel
      // also do nothing.
      if (!getNavigationActivity().isActive() || editMode) {
        return;
      }
      if (((PlaylistItem) getItem()).getSeldarel() != null) {
        if (((PlaylistItem) getItem()).getRecord() != null) {
          // Details des Telecasts anzeigen
          SeldarelDetailFragment fragment = new SeldarelDetailFragment();
          // The detail fragment loads the seldarel by id; the second argument is always true here,
          // because this branch requires a record.
          fragment.loadSeldarel(((PlaylistItem) getItem()).getSeldarelId(), ((PlaylistItem) getItem()).getRecord() != null);
          fragment.setSelectedId(getContainerId());
          getNavigationActivity().showFragment(fragment);
        } else {
          // A seldarel without a record only shows a message and opens no detail view.
          getNavigationActivity().showMessage(getString(R.string.playlist_no_recording_available));
        }
      }
    }

    public void bindPlaylistItem(PlaylistItem item) {
      Seldarel seldarel = item.getSeldarel();

      titleView.setText(item.getFullTitle());
      // Auswahl-Overlay nur im Bearbeitungsmodus
      selectOverlay.setVisibility(editMode ? View.VISIBLE : View.GONE);
      // Fortschritt zunächst ausblenden
      progressBar.setVisibility(View.GONE);

      if (seldarel != null) {
        Record record = item.getRecord();

        // bei verfügbarer Aufnahme Fortschrittsanzeige aktualisieren
        if (record != null && record.isAvailable()) {
          progressBar.setVisibility(View.VISIBLE);
          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AddressFragment.this.getNavigationActivity());
          // Reads the ad-free preference from default shared preferences; the value is true when
          // the preference was never set.
          boolean adfreeMode = prefs.getBoolean("com.prinorel.android.PREF_ADFREE", true);
          if (record.isAdFreeAvailable() && adfreeMode) {
            // Werbefreie Aufnahme existiert und die Einstellung "Werbefrei" ist aktiv
            progressBar.setMax(record.getAdfreelength());
            progressBar.setProgress(record.getResumePositions().getAdFree());
          } else {
            // Keine werbefreie Aufnahme oder Einstellung deaktiviert: Dauer aus Start- und Endzeit
            long recordDuration = (record.getEndDate().getTime() - record.getStartDate().getTime()) / 1000;
            progressBar.setMax((int) recordDuration);
            progressBar.setProgress(record.getResumePositions().getDefaultPosition());
          }
          // Ohne Fortschritt ausblenden
          if (progressBar.getProgress() == 0) {
            progressBar.setVisibility(View.GONE);
          }
        }

        subtitleView.setText(seldarel.getSubTitle());
        // Wenn Aufnahme gefunden wurde
        if (record != null) {
          // Setting the record flag before recordButton.setSeldarel lets the button show the
          // recorded state.
          seldarel.setExistsRecord(true);
        }

        // Sendung, damit der Status der Aufnahme korrekt angezeigt wird
        recordButton.setSeldarel(seldarel);
        recordButton.setBaseFragment(AddressFragment.this);
        if (record != null && record.isAvailable()) {
          recordButton.setVisibility(View.GONE);
          // The play button appears only for an available record and outside edit mode; without
          // one the record button shows the telecast's record state instead.
          playButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
          if (adFreeBadge != null) {
            if (record.isAdFreeAvailable()) {
              adFreeBadge.setVisibility(View.VISIBLE);
            } else {
              adFreeBadge.setVisibility(View.GONE);
            }
          }
          if (retentionBadge != null) {
            // The retention badge follows isRetentionTimeCritical, and the ad-free badge follows
            // isAdFreeAvailable, independent of the ad-free preference.
            retentionBadge.setVisibility(record.isRetentionTimeCritical() ? View.VISIBLE : View.GONE);
          }
        } else {
          recordButton.setVisibility(View.VISIBLE);
          playButton.setVisibility(View.GONE);
          if (retentionBadge != null) {
            retentionBadge.setVisibility(View.GONE);
          }
          if (adFreeBadge != null) {
            adFreeBadge.setVisibility(View.GONE);
          }

        }
        // Datum setzen
        dateView.setText(DateFormat.format("E dd.MM   kk:mm", seldarel.getStartDate()) + "   " +
                             seldarel.getTvStation().getName());
        // Bild nur laden, wenn die View existiert
        if (imageView != null) {
          Picasso.with(getActivity())
              .load(seldarel.getImageUrl())
              .fit()
              .centerCrop()
              .into(imageView);
        }
      } else {
        // Keine Sendungsdaten vorhanden
        subtitleView.setText("");
        // The button still gets this fragment even though no seldarel is set on it and it stays
        // hidden.
        recordButton.setBaseFragment(AddressFragment.this);
        recordButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        if (retentionBadge != null) {
          retentionBadge.setVisibility(View.GONE);
        }
        if (adFreeBadge != null) {
          adFreeBadge.setVisibility(View.GONE);
        }
        // Kein Datum anzeigen
        dateView.setText("");
        // Platzhalterbild
        if (imageView != null) {
          // Bild nur laden, wenn die View existiert
          Picasso.with(getActivity())
              .load(R.drawable.play_placeholder)
              .fit()
              .centerInside()
              .into(imageView);
        }
      }
    }

    @Override
    public void onDragCleared() {
      // Animation zum Normalzustand
      ViewCompat.animate(itemView)
          .scaleX(1.0f)
          .scaleY(1.0f)
          .withEndAction(new Runnable() {
            @Override
            public void run() {
              playlistAdapter.notifyDataSetChanged();
            }
          })
          .start();
    }

    @Override
    public void onPreBind() {
      // Animation
      itemView.animate()
          .scaleX(1.1f)
          .scaleY(1.1f)
          .start();
    }

    @Override
    public final boolean onLongClick(View v) {
      final PlaylistItem item = (PlaylistItem) getItem();
      // Outside edit mode the long click does nothing, but it is still consumed because the method
      // always returns true.
      if (editMode) { // im Bearbeitungsmodus Entfernen bestätigen lassen
        showRemoveDialog(item, reloadAfterRemoval);
      }
      return true;
    }
  }

  private void showRemoveDialog(final PlaylistItem item, final ItemActionListener listener) {
    showRemoveDialog(Collections.singletonList(item), R.string.delete_record, listener);
  }

  private void showRemoveDialog(final List items, int messageId, final ItemActionListener listener) {
    // bestätige das Entfernen der Aufnahme
    new androidx.appcompat.app.AlertDialog.Builder(getActivity(),
                                             R.style.AppCompatAlertDialogStyle)
        .setMessage(getString(messageId))
        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Abbruch
            listener.onCancelled();
          }
        })
        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            removeItems(items, 0, listener);
          }
        })
        .show();
  }

  /**
   * Removes the items one after another from index on; the listener hears once, after the last
   * removal (at once for none) or the first failure.
   */
  private void removeItems(final List items, final int index, final ItemActionListener listener) {
    if (index == items.size()) {
      listener.onRemoved();
      return;
    }
    // Aufnahme entfernen
    ApiManager.getLoggedInUserApi().removeFromPlaylist(playlistId, ((PlaylistItem) items.get(index)).getSeldarelId(), new Callback<Response>() {
      @Override
      public void success(Response response, Response response2) {
        removeItems(items, index + 1, listener);
      }

      @Override
      public void failure(RetrofitError retrofitError) {
        // Failure shows the error and then calls onCancelled, so a swiped row is restored
        // the same way as when the user says no; after earlier removals the list is reloaded.
        getNavigationActivity().showError(retrofitError, null);
        if (index > 0) {
          listener.onRemoved();
        } else {
          listener.onCancelled();
        }
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
    recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.recyclerView);
    recyclerView.setHasFixedSize(true);
    recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
    // Same layout choice as the seldarel lists, but with record item layouts: 3 columns in an
    // autofit grid, 2 columns when wide, otherwise the single layout.
    if (getNavigationActivity().isTablet()) {
      playlistAdapter = new PlaylistAdapter(R.layout.item_record_3_columns);
      recyclerView.setLayoutManager(new AutofitGridLayoutManager(getActivity(), R.dimen.grid_card_min_width));
    } else if (getNavigationActivity().isLandscape()) {
      playlistAdapter = new PlaylistAdapter(R.layout.item_record_2_columns);
      recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    } else {
      playlistAdapter = new PlaylistAdapter(R.layout.item_record);
      recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }
    // No scroll listener is attached here, so the footer is only ever hidden by this fragment.
    footerAdapter = new ToggleFooterAdapter(playlistAdapter, R.layout.item_progress);
    recyclerView.setAdapter(footerAdapter);
    // Container für Fehler-/Leermeldung und Ladesymbol
    emptyView = (EmptyView) rootView.findViewById(R.id.empty_view);
    recyclerView.setEmptyView(emptyView);
    // Text für leere Playliste
    emptyView.setEmptyText(getString(R.string.playlist_empty));
    emptyView.setRetryListener(this);
    // Drag&Drop und Swipe
    dragCallback = new SwipeDismissCallback(playlistAdapter);
    itemTouchHelper = new androidx.recyclerview.widget.ItemTouchHelper(dragCallback);
    itemTouchHelper.attachToRecyclerView(recyclerView);

    // Without this the menu callbacks are not invoked, and the menu item fields used by
    // setEditMode stay null.
    setHasOptionsMenu(true);
    return rootView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Paired with removeListener in onDestroy; here registration happens before super.onCreate.
    ListenerRegistry.getInstance().addListener(this);
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    ListenerRegistry.getInstance().removeListener(this);
    super.onDestroy();
  }

  @Override
  public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_address, menu);
    recordAllItem = menu.findItem(R.id.action_record_all);
    enterEditItem = menu.findItem(R.id.action_enter_edit_mode);
    exitEditItem = menu.findItem(R.id.action_exit_edit_mode);
    deleteAllItem = menu.findItem(R.id.action_remove_all);
    shareItem = menu.findItem(R.id.action_share);
    // A share item that the inflated menu starts as hidden is dropped, so edit mode changes never
    // make it visible.
    if (!shareItem.isVisible()) {
      shareItem = null;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Record-all, remove-all and the two edit mode actions are handled here; every other id goes
    // to the superclass.
    switch (id) {
      case R.id.action_record_all:
        recordAll();
        return true;
      case R.id.action_enter_edit_mode:
        setEditMode(true);
        return true;
      case R.id.action_exit_edit_mode:
        setEditMode(false);
        return true;
      case R.id.action_remove_all:
        showRemoveDialog(new ArrayList(playlistItems), R.string.delete_all_records, reloadAfterRemoval);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onPrepareOptionsMenu(android.view.Menu menu) {
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The list is rebuilt on every resume, for example after returning from a detail view or
    // playback, so it is only as current as the last resume; logged-out users get no load.
    if (UserSession.getInstance().isLoggedIn()) {
      reload();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }
}
