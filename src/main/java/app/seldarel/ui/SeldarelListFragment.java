/*
 * Base fragment for seldarel lists that are loaded page by page into a RecyclerView with a
 * progress footer and an empty/error view. Subclasses only implement loadPage, and their request
 * callbacks must end in onItemsLoaded or showLoadError. The first onStart posts reloadPage, which
 * requests page 0. When the user scrolls on, the EndlessScrollListener shows the footer and
 * requests more, and each result is appended to items. The fragment is registered in
 * ListenerRegistry between onCreate and onDestroy, so playback events can refetch a single
 * seldarel or update its record flag in place.
 */
package app.seldarel.ui;

import app.account.BaseFragment;
import app.account.SeldarelDetailFragment;
import app.auth.UserSession;
import app.ui.recycler.ClickableHolder;
import app.ui.recycler.EndlessScrollListener;
import app.ui.recycler.ListBindingAdapter;
import app.ui.recycler.ToggleFooterAdapter;

import api.ApiManager;
import api.PagingHeaders;

import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.prinorel.android.R;
import com.prinorel.model.api.Seldarel;
import com.prinorel.recyclerview.AutofitGridLayoutManager;
import com.prinorel.recyclerview.EmptyRecyclerView;
import com.prinorel.util.ListenerRegistry;
import com.prinorel.view.EmptyView;
import com.prinorel.view.RecordButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * <p>Basisklasse für seitenweise nachgeladene Sendungslisten.</p><br>
 * <b>Listener:</b> #ListenerRegistry.PlaybackListener für Änderungen an Aufnahmen.
 */

public abstract class SeldarelListFragment extends BaseFragment implements EmptyView.RetryListener, ListenerRegistry.PlaybackListener {

  /**
   * Holds the Seldarel objects of all loaded pages in arrival order; every access casts elements
   * to Seldarel, and SeldarelAdapter is built over this list.
   */
  private List items = new ArrayList();
  private EmptyRecyclerView recyclerView;
  private EmptyView emptyView;
  private SeldarelAdapter listAdapter;
  private ToggleFooterAdapter footerAdapter;
  private EndlessScrollListener scrollListener;

  /**
   * Replaced on every successful page; only its total count is read, to feed the scroll listener.
   */
  private PagingHeaders paging;
  /**
   * Makes the first load happen once per fragment instance, so returning to the foreground does
   * not reload or lose the scroll position.
   */
  private boolean started = false;


  /**
   * Hook run after the isActive check and before the detail fragment is shown; it does nothing
   * unless a subclass overrides it.
   */
  protected void onBeforeOpen() {
  }

  /**
   * Implementations must call onItemsLoaded on success or showLoadError on failure. Page 0 starts
   * a fresh list, and onLoadMore passes the current item count as the argument.
   */
  public abstract void loadPage(int page);

  /**
   * Liste leeren und erste Seite neu laden
   */
  public void refresh() {
    // Items are cleared and the previous total reset to 0 before the adapter is notified and page
    // 0 is requested, so the list is empty while the empty view shows loading.
    items.clear();
    scrollListener.setPreviousTotal(0);
    recyclerView.getAdapter().notifyDataSetChanged();
    reloadPage();
  }

  private void reloadPage() {
    emptyView.showLoading();
    loadPage(0);
  }

  /**
   * Wird bei Verbindungs- oder Laufzeitfehlern aufgerufen.
   */
  public void showLoadError() {
    // Only a failure with nothing loaded switches to the error view with retry; when loading more
    // pages fails, the rows already shown stay and only the footer goes away.
    if (items.size() == 0) {
      emptyView.showError();
    }
    // Fehler beim Nachladen weiterer Seiten (collection.size() > 0)
    footerAdapter.setFooterVisible(false);
  }

  public void onItemsLoaded(List list, Response response) {
    // Bei Vertragssperre muss die Liste immer leer bleiben und die Fehlermeldung angezeigt werden.
    if (UserSession.getInstance().isLoggedIn() && UserSession.getInstance().getUser().getContract().isLocked()) {
      emptyView.setVisibility(View.VISIBLE);
      emptyView.setErrorText(getString(R.string.error_payment_required));
      emptyView.showError();
      return;
    }
    // Ansonsten "Keine Daten" anzeigen, wenn leer
    if (items.size() == 0) {
      emptyView.showEmpty();
    }

    // The total count from the response's paging headers becomes the scroll listener's previous
    // total.
    paging = new PagingHeaders(response);
    scrollListener.setPreviousTotal(paging.getTotalCount());
    items.addAll(list);
    listAdapter.notifyDataSetChanged();
    scrollListener.resetLoading();
    footerAdapter.setFooterVisible(false);
  }

  @Override
  public void onProgress(final int seldarelId) {
    // Index kept by hand because items is walked with for-each; the captured position tells the
    // callback where to put the refetched seldarel.
    int count = 0;
    for (Object item : items) {
      Seldarel seldarel = (Seldarel) item;
      if (seldarel.getId() == seldarelId) {
        final int position = count;
        // Only the first match is refetched, and the return ends the scan as soon as the request
        // is queued. On success the new Seldarel object replaces the old one at the same index; on
        // failure the old object stays. A refresh while the request is in flight empties or
        // refills the list, so the answer is dropped unless that index still holds the telecast.
        ApiManager.getSaveTvApi().getSeldarel(seldarelId, new Callback<Seldarel>() {
          @Override
          public void success(Seldarel seldarel, Response response) {
            if (position >= items.size() || !seldarel.equals(items.get(position))) {
              return;
            }
            items.remove(position);
            items.add(position, seldarel);
            listAdapter.notifyItemChanged(position);
          }

          @Override
          public void failure(RetrofitError retrofitError) {
          }
        });
        return;
      }
      count++;
    }
  }

  @Override
  public void onStatusChanged(int seldarelId, boolean status) {
    // Changes only the matching Seldarel object, then stops at the first match; this method makes
    // no adapter call.
    for (Object item : items) {
      Seldarel seldarel = (Seldarel) item;
      if (seldarel.getId() == seldarelId) {
        seldarel.setExistsRecord(status);
        break;
      }
    }
  }

  @Override
  public void onRetry() {
    reloadPage();
  }


  // Lifecycle

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paired with removeListener in onDestroy, so the fragment receives playback events for its
    // whole lifetime.
    ListenerRegistry.getInstance().addListener(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);

    recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.recyclerView);
    recyclerView.setHasFixedSize(true);
    recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
    // Grid layouts get the 3-column item layout with an autofit grid sized by grid_card_min_width.
    // Wide layouts get the 2-column item layout in a linear list, and all other layouts the single
    // item layout.
    if (getNavigationActivity().isTablet()) {
      listAdapter = new SeldarelAdapter(R.layout.item_seldarel_3_columns);
      recyclerView.setLayoutManager(new AutofitGridLayoutManager(getActivity(), R.dimen.grid_card_min_width));
    } else if (getNavigationActivity().isLandscape()) {
      listAdapter = new SeldarelAdapter(R.layout.item_seldarel_2_columns);
      recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    } else {
      listAdapter = new SeldarelAdapter(R.layout.item_seldarel);
      recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    // Footer (Fortschrittsanzeige zum Nachladen weiterer Seiten)
    footerAdapter = new ToggleFooterAdapter(listAdapter, R.layout.item_progress);
    // Example: with 20 telecasts loaded, onLoadMore shows the footer and calls loadPage(20);
    // onItemsLoaded or showLoadError hides the footer again.
    scrollListener = new EndlessScrollListener() {
      @Override
      public void onLoadMore() {
        footerAdapter.setFooterVisible(true);
        loadPage(items.size());
      }
    };
    recyclerView.addOnScrollListener(scrollListener);
    // The RecyclerView gets the footer wrapper, not listAdapter, so the progress row can be
    // toggled without touching items.
    recyclerView.setAdapter(footerAdapter);

    // Container für Fehler-/Leermeldung und Ladesymbol
    emptyView = (EmptyView) rootView.findViewById(R.id.empty_view);
    recyclerView.setEmptyView(emptyView);
    // Retry from the error view runs reloadPage, which shows loading and requests page 0 again.
    emptyView.setRetryListener(this);

    return rootView;
  }

  @Override
  public void onDestroy() {
    ListenerRegistry.getInstance().removeListener(this);
    super.onDestroy();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Nur beim ersten Start laden, um eine Zeitscheibe verzögert.
    if (!started) {
      started = true;
      // Posted to the handler instead of called directly, so the first request starts after
      // onStart has returned.
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          reloadPage();
        }
      });
    }
  }


  /**
   * RecyclerView-Adapter
   */
  private class SeldarelAdapter extends ListBindingAdapter {

    public SeldarelAdapter(int layoutId) {
      // The adapter is given the fragment's items list, so rows follow what onItemsLoaded and
      // onProgress put there.
      super(items, layoutId);
    }

    @Override
    public SeldarelViewHolder createHolder(View view) {
      return new SeldarelViewHolder(view);
    }
  }


  /**
   * ViewHolder für Sendungskachel
   */
  private class SeldarelViewHolder extends ClickableHolder {

    private TextView titleView;
    private TextView subtitleView;
    private TextView dateView;
    private ImageView imageView;
    private RecordButton recordButton;

    public SeldarelViewHolder(View view) {
      super(view);
    }

    @Override
    public void initViews(View view) {
      titleView = (TextView) view.findViewById(R.id.title);
      subtitleView = (TextView) view.findViewById(R.id.subtitle);
      dateView = (TextView) view.findViewById(R.id.date);
      imageView = (ImageView) view.findViewById(R.id.imageView);
      recordButton = (RecordButton) view.findViewById(R.id.recordButton);
    }

    @Override
    public void bindItem(Object item) {
      bindSeldarel((Seldarel) item);
    }

    @Override
    public void onClicked() {
      // Ignores taps while the navigation activity refuses navigation, so no detail fragment is
      // opened and onBeforeOpen is not called.
      if (!getNavigationActivity().isActive()) {
        return;
      }
      onBeforeOpen();
      SeldarelDetailFragment fragment = new SeldarelDetailFragment();
      fragment.setSeldarel((Seldarel) getItem());
      // The selected id is the subclass's container id, for example R.id.nav_account for
      // AccountFragment.
      fragment.setSelectedId(getContainerId());
      getNavigationActivity().showFragment(fragment);
    }

    public void bindSeldarel(Seldarel seldarel) {
      titleView.setText(seldarel.getTitle());
      subtitleView.setText(seldarel.getSubTitle());
      // Shows weekday, day.month and start time, then the station name, joined by three spaces.
      dateView.setText(DateFormat.format("E dd.MM   kk:mm", seldarel.getStartDate()) + "   " +
                       seldarel.getTvStation().getName());
      // The button gets both the seldarel and this fragment before any image loading.
      recordButton.setSeldarel(seldarel);
      recordButton.setBaseFragment(SeldarelListFragment.this);

      // Bild nur laden, wenn die View existiert
      if (imageView != null) {
        Picasso.with(getActivity())
            .load(seldarel.getImageUrl())
            .fit()
            .centerCrop()
            .into(imageView);
      }
    }
  }
}
