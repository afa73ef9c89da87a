/*
 * Shows the download manager's items in a recycler list, or an auto-fitting grid on tablets, and
 * lets the user start, cancel, delete or play each one. onCreate takes the item list from
 * AppDownloadManager and onCreateView builds the adapter around it. While the fragment is resumed
 * it is registered as a DownloadProgressListener, so progress and finish events rebind every row.
 * Each DownloadViewHolder maps an item's DownloadManager status to a status line, visible buttons
 * and progress indicators, and routes presses back to the shared AppDownloadManager instance.
 */
package app.download.ui;

import app.account.BaseFragment;
import app.account.SeldarelDetailFragment;
import app.ui.recycler.ClickableHolder;
import app.ui.recycler.ListBindingAdapter;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.prinorel.R;
import com.prinorel.download.AppDownloadManager;
import com.prinorel.download.DownloadProgressListener;
import com.prinorel.model.DownloadItem;
import com.prinorel.model.api.Seldarel;
import com.prinorel.recyclerview.AutofitGridLayoutManager;
import com.prinorel.recyclerview.EmptyRecyclerView;
import com.prinorel.util.FileSizeFormatter;
import com.prinorel.util.PlaybackHelper;
import com.prinorel.view.EmptyView;
import com.prinorel.view.RecordButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DownloadListFragment extends BaseFragment implements DownloadProgressListener {

  /**
   * The adapter keeps the reference that is current when it is built in onCreateView, so this must
   * be assigned in onCreate first; assigning a new list afterwards would not reach the adapter.
   */
  private List downloads = new ArrayList();
  private EmptyRecyclerView recyclerView;
  private DownloadAdapter adapter;
  private EmptyView emptyView;

  @Override
  public int getContainerId() {
    return R.id.open_media;
  }

  @Override
  public String getTitle() {
    return getString(R.string.label_downloads);
  }

  /**
   * Per-item changes trigger no refresh here; rows are refreshed only by the progress and finished
   * callbacks and by onResume.
   */
  @Override
  public void onDownloadChanged(DownloadItem item) {
  }

  @Override
  public void onDownloadProgress(int progress) {
    // The callback carries no item or position, so every visible row is rebound on each progress
    // tick.
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onDownloadFinished() {
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    downloads = AppDownloadManager.getInstance().getDownloadItems();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.layout_recycler_view, container, false);

    recyclerView = (EmptyRecyclerView) view.findViewById(R.id
        .recyclerView);
    recyclerView.setHasFixedSize(true);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    // Tablets get the grid item layout with columns sized from grid_column_width; other devices
    // get one download row per line.
    if (getNavigationActivity().isTablet()) {
      adapter = new DownloadAdapter(R.layout.list_grid_item);
      recyclerView.setLayoutManager(new AutofitGridLayoutManager(getActivity(), R.dimen.grid_column_width));
    } else {
      adapter = new DownloadAdapter(R.layout.list_item_download);
      recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }
    recyclerView.setAdapter(adapter);

    emptyView = (EmptyView) view.findViewById(R.id.emptyView);
    // The recycler view shows emptyView in place of the list when the adapter has no items.
    recyclerView.setEmptyView(emptyView);
    emptyView.setEmptyText(getString(R.string.label_no_downloads_found));

    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Unregistering here and registering in onResume keeps progress events from touching the
    // adapter while the fragment is off screen.
    AppDownloadManager.getInstance().removeListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    AppDownloadManager.getInstance().addListener(this);
    // Rebinding on resume picks up any state changes that happened while the listener was removed.
    adapter.notifyDataSetChanged();
  }

  /**
   * One row or grid cell; its clicks and long presses act on the item returned by getItem at the
   * moment of the press, not on the item bound earlier.
   */
  private class DownloadViewHolder extends ClickableHolder implements View.OnLongClickListener {
    private TextView titleText, subtitleText, statusText;
    private RecordButton recordButton;
    private View infoButton, startButton, removeButton;
    private ProgressBar progressBar;
    private ArcProgress arcProgress;
    private ImageView thumbnail;

    public DownloadViewHolder(View itemView) {
      super(itemView);
    }

    private void playDownload() {
      PlaybackHelper.playLocalFile(getNavigationActivity(), (DownloadItem) getItem());
    }

    private void startDownload() {
      // Only the Online state starts the download; OnlineButDisabled and every other state show a
      // blocking dialog that differs only in its message.
      AppDownloadManager.ConnectionState connectionState = AppDownloadManager.getInstance().getConnectionState();
      if (connectionState == AppDownloadManager.ConnectionState.Online) {
        DownloadItem dlItem = (DownloadItem) getItem();
        AppDownloadManager.getInstance().executeDownload(dlItem);
      } else if (connectionState == AppDownloadManager.ConnectionState.OnlineButDisabled) {
        new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
            .setMessage(getString(R.string.error_download_online_disabled))
            .setCancelable(false)
            .setNeutralButton(getString(R.string.download_dialog_ok), null).show();
      } else {
        new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
            .setMessage(getString(R.string.error_download_offline))
            .setCancelable(false)
            .setNeutralButton(getString(R.string.download_dialog_ok), null).show();
      }
    }

    private void cancelDownload() {
      DownloadItem downloadItem = (DownloadItem) getItem();
      // Cancellation is left to the manager; the row changes only when a later callback or resume
      // rebinds it.
      AppDownloadManager.getInstance().cancelTask(downloadItem);
    }

    @Override
    public void initViews(View itemView) {
      titleText = (TextView) itemView.findViewById(R.id.titleText);
      subtitleText = (TextView) itemView.findViewById(R.id.subTitleText);
      statusText = (TextView) itemView.findViewById(R.id.statusText);
      thumbnail = (ImageView) itemView.findViewById(R.id.imageThumbnail);
      recordButton = (RecordButton) itemView.findViewById(R.id.recordingButton);
      infoButton = itemView.findViewById(R.id.infoButton);
      startButton = itemView.findViewById(R.id.startButton);
      removeButton = itemView.findViewById(R.id.removeButton);
      progressBar = (ProgressBar) itemView.findViewById(R.id.watchProgressBar);
      arcProgress = (ArcProgress) itemView.findViewById(R.id.arcProgressBar);
      // The arc shows whole percent values from 0 to 100, matching item.getProgress in the running
      // case.
      arcProgress.setProgress(0);
      arcProgress.setMax(100);
      infoButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          playDownload();
        }
      });
      startButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startDownload();
        }
      });
      removeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          cancelDownload();
        }
      });

      // The long press opens the delete confirmation in onLongClick.
      itemView.setOnLongClickListener(this);
    }

    @Override
    public void bindItem(Object item) {
      bindDownloadItem((DownloadItem) item);
    }

    @Override
    public void onClicked() {
      // Navigation is skipped when the activity is not active, so a click that lands during a
      // transition does nothing.
      if (getNavigationActivity().isActive()) {
        SeldarelDetailFragment detailFragment = new SeldarelDetailFragment();
        detailFragment.setDownloadItem((DownloadItem) getItem());
        // Passing this fragment's container id lets the detail screen know which section it was
        // opened from.
        detailFragment.setSelectedId(getContainerId());
        getNavigationActivity().showFragment(detailFragment);
      }
    }

    public void bindDownloadItem(DownloadItem item) {
      Seldarel seldarel = item.getSeldarel();
      // Holders are recycled, so every indicator and button is hidden first and then shown only as
      // the current item's state requires.
      progressBar.setVisibility(View.GONE);
      // The progress bar shows how much of a finished download has been watched; the duration
      // check avoids dividing by zero.
      if (item.isComplete() && item.getTotalDuration() > 0) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(100);
        // For example a resume position of 30000 with a total duration of 120000 gives 0.25 × 100
        // = 25 percent.
        float progress = ((float) item.getResumePosition() / item.getTotalDuration()) * 100f;
        progressBar.setProgress((int) progress);
        // A position too small to reach one percent, such as 500 of 120000 (0.42), truncates to 0
        // and hides the bar again.
        if (progressBar.getProgress() == 0) {
          progressBar.setVisibility(View.GONE);
        }
      }

      titleText.setText(seldarel.getTitle());
      subtitleText.setText(seldarel.getSubTitle());
      recordButton.setSeldarel(seldarel);
      recordButton.setBaseFragment(DownloadListFragment.this);
      // The record button is configured for the item but always left hidden in this list.
      recordButton.setVisibility(View.GONE);

      infoButton.setVisibility(View.GONE);
      startButton.setVisibility(View.GONE);
      removeButton.setVisibility(View.GONE);

      String status = "";
      // A total of -1 means the size is not known yet, and the byte count text is then left out.
      long dlSize = item.getTotalBytes();
      // Any other state leaves the status empty and all buttons hidden.
      switch (item.getDownloadState()) {
        case DownloadManager.STATUS_PENDING:
          arcProgress.setProgress(0);
          startButton.setVisibility(View.VISIBLE);
          status += getString(R.string.label_download_pending);
          break;
        case DownloadManager.STATUS_RUNNING:
          arcProgress.setProgress(item.getProgress());
          removeButton.setVisibility(View.VISIBLE);
          // While running with an unknown size, the row shows the pending label instead of byte
          // counts.
          if (dlSize == -1) {
            status += getString(R.string.label_download_pending);
          } else {
            // For example 5 MB completed of 20 MB gives "<completed> / <total>" with both sides
            // formatted by FileSizeFormatter.
            status += FileSizeFormatter.formatFileSize(item.getCompletedBytes(), false)
                + " / " + FileSizeFormatter.formatFileSize(dlSize, false);
          }
          break;
        case DownloadManager.STATUS_PAUSED:
          startButton.setVisibility(View.VISIBLE);
          // Paused assigns rather than appends and ends with a space, so with an unknown size the
          // text is the paused label followed by a trailing space.
          status = getString(R.string.label_download_paused) + " ";
          if (dlSize != -1) {
            status += FileSizeFormatter.formatFileSize(item.getCompletedBytes(), false)
                + " / " + FileSizeFormatter.formatFileSize(dlSize, false);
          }
          break;
        case DownloadManager.STATUS_SUCCESSFUL:
          status += getString(R.string.label_completed);
          // Only finished downloads show the info button, which plays the local file.
          infoButton.setVisibility(View.VISIBLE);
          break;
        case DownloadManager.STATUS_FAILED:
          arcProgress.setProgress(0);
          startButton.setVisibility(View.VISIBLE);
          status += getString(R.string.label_download_failed);
          break;
      }

      statusText.setText(status);
      // Picasso loads the image asynchronously and scales it to fill the thumbnail view, cropping
      // the overflow.
      Picasso.with(getActivity())
          .load(seldarel.getImageUrl())
          .fit()
          .centerCrop()
          .into(thumbnail);
    }

    @Override
    public boolean onLongClick(View v) {
      // Captured as final so the dialog's listener deletes the item that was long-pressed even if
      // the holder is rebound before the user confirms.
      final DownloadItem selected = (DownloadItem) getItem();
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
          .setMessage(getString(R.string.message_delete_download))
          .setNegativeButton(getString(R.string.download_dialog_cancel), null)
          .setPositiveButton(getString(R.string.download_dialog_delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              AppDownloadManager.getInstance().deleteDownload(selected);
              // The list is refreshed right after deletion so the removed item disappears without
              // waiting for a manager callback.
              adapter.notifyDataSetChanged();
            }
          });

      builder.show();
      // Returning true consumes the long press so the normal click does not also open the detail
      // screen.
      return true;
    }
  }

  private class DownloadAdapter extends ListBindingAdapter {

    public DownloadAdapter(int layoutResId) {
      super(downloads, layoutResId);
      // Stable ids come from each DownloadItem's id in getItemId, letting RecyclerView match rows
      // across the frequent notifyDataSetChanged calls instead of treating every row as new.
      setHasStableIds(true);
    }

    @Override
    public DownloadViewHolder createHolder(View view) {
      return new DownloadViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
      return ((DownloadItem) getItem(position)).getId();
    }
  }
}
