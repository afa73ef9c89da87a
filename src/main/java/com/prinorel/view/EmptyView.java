/*
 * A placeholder view for lists that shows one of three states: loading (spinner and loading text),
 * error (retry button and error text) or empty (message only). The show methods set the loading
 * and error flags and call updateView, which derives widget visibility and message text from them,
 * with loading taking precedence over error. The texts start from string resources and can be
 * replaced by setters. The texts and flags are kept in a Bundle across instance-state save and
 * restore.
 */
package com.prinorel.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinorel.R;

public class EmptyView extends FrameLayout {

    private View contentView;
    private ProgressBar progressBar;
    private TextView messageView;
    private Button retryButton;

    private RetryListener retryListener;

    private String loadingText;
    private String errorText;
    private String emptyText;

    private boolean loading = false;
    private boolean error = false;

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs,
                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with attachToRoot true adds the layout under this frame, so the findViewById
        // calls below can find its children. Because inflate returns the root when attaching,
        // contentView refers to this view itself.
        contentView = LayoutInflater.from(context)
                .inflate(R.layout.empty, this, true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        messageView = (TextView) findViewById(R.id.messageTextView);
        retryButton = (Button) findViewById(R.id.retryButton);

        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks made before a listener is set do nothing.
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });

        // The texts must be set before the first updateView so that the initial state, with both
        // flags false, shows the no-results message.
        loadDefaultTexts();
        updateView();

    }


    private void updateView() {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            messageView.setText(loadingText);

        } else if (error) {
            progressBar.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
            messageView.setText(errorText);

        } else {
            progressBar.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            messageView.setText(emptyText);
        }

        // This runs after every state change, turning URLs, email addresses and phone numbers in
        // the current message into clickable links.
        Linkify.addLinks(messageView, Linkify.ALL);
    }


    public void loadDefaultTexts() {
        emptyText = getContext().getString(R.string.no_results);
        errorText = getContext().getString(R.string.error_retry);
        loadingText = "";
    }

    public void showEmpty() {
        loading = false;
        error = false;
        updateView();
    }

    public void showError() {
        error = true;
        loading = false;
        updateView();
    }

    public void showLoading() {
        loading = true;
        error = false;
        updateView();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable savedState) {
        // The cast expects the Bundle built by onSaveInstanceState below. The super state is taken
        // from the "super" key before the flags and texts are restored and the view is redrawn.
        Bundle bundle = (Bundle) savedState;

        super.onRestoreInstanceState(bundle.getParcelable("super"));
        loading = bundle.getBoolean("loading");
        error = bundle.getBoolean("error");
        errorText = bundle.getString("errorText");
        loadingText = bundle.getString("loadingText");
        emptyText = bundle.getString("emptyText");
        updateView();

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();

        bundle.putParcelable("super", superState);
        bundle.putBoolean("loading", loading);
        bundle.putBoolean("error", error);
        bundle.putString("errorText", errorText);
        bundle.putString("loadingText", loadingText);
        bundle.putString("emptyText", emptyText);

        return bundle;
    }

    /**
     * Each setter redraws at once, so a changed text appears immediately when its state is the
     * current one.
     */
    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
        updateView();
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
        updateView();
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
        updateView();
    }

    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public interface RetryListener {
        void onRetry();
    }


}
