/*
 * Shows an in-app purchase offer. onCreateView fills the title, three detail lines and two price
 * texts from the purchase config when one is available, and the buy button starts purchase.
 * purchase shows progress, records a start tracking event, and asks IapManagerBase to buy. The
 * result is handled in a posted runnable: success records a second event, shows a message and
 * replaces the screen with home, while failure hides progress and shows an error when the activity
 * is active.
 */
package app.account;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.prinorel.android.R;
import com.prinorel.model.IapConfig;

import app.config.ServerConfig;
import app.iap.IapManagerBase;

public class SubscriptionFragment extends BaseFragment {

    public SubscriptionFragment() {

    }

    private Button          buyButton;
    private ProgressBar     progressBar;
    private TextView        packageTitleView;
    private TextView        detailView1;
    private TextView        detailView2;
    private TextView        detailView3;
    private TextView        smallPriceView;


    @Override
    public int getContainerId() {
        return -1;
    }

    @Override
    public String getTitle() {
        return "Abonnement";
    }

    private void purchase () {

        // The progress bar stays visible until a result arrives; on success it is not hidden,
        // because the screen is replaced.
        progressBar.setVisibility(View.VISIBLE);

        // The start event is sent before the request, so it counts every attempt, while the
        // purchase event is sent only on success.
        Adjust.trackEvent(new AdjustEvent(ServerConfig.getInstance().purchaseStartEventToken));
        IapManagerBase.getInstance().requestPurchase(new IapManagerBase.PurchaseCallback() {
            @Override
            public void onResult(final boolean success) {
                // The Handler is created when the result arrives, so the runnable is queued on the
                // looper of the thread that calls onResult.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            Adjust.trackEvent(new AdjustEvent(ServerConfig.getInstance().purchaseEventToken));
                            getNavigationActivity().showMessage("Dein Account wurde erfolgreich aktiviert.");
                            getNavigationActivity().replaceWithFragment(new HomeFragment());
                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                            if (getNavigationActivity().isActive())
                                getNavigationActivity().showMessage("Der Vorgang konnte nicht abgeschlossen werden. Bitte versuche es erneut.");
                        }
                    }
                });
            }
        });
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription, container, false);

        buyButton = view.findViewById(R.id.btn_buy);
        progressBar = view.findViewById(R.id.buyProgress);
        packageTitleView = view.findViewById(R.id.freeTitle);
        detailView1 = view.findViewById(R.id.packetDetail1);
        detailView2 = view.findViewById(R.id.packetDetail2);
        detailView3 = view.findViewById(R.id.packetDetail3);
        smallPriceView = view.findViewById(R.id.tvPrice);

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchase();
            }
        });

        // The progress bar stays hidden until a purchase starts.
        progressBar.setVisibility(View.INVISIBLE);

        // With no config, the layout's own texts stay. With a config, the package details must
        // hold at least three entries, since indexes 0 to 2 are read.
        IapConfig iapConfig = IapManagerBase.getInstance().getIapConfig();
        if (iapConfig != null) {
            packageTitleView.setText(iapConfig.getPackageTitle());
            detailView1.setText(iapConfig.getPackageDetails()[0]);
            detailView2.setText(iapConfig.getPackageDetails()[1]);
            detailView3.setText(iapConfig.getPackageDetails()[2]);
            buyButton.setText(iapConfig.getPriceStringLarge());
            smallPriceView.setText(iapConfig.getPriceStringSamll());
        }

        return view;
    }
}
