/*
 * Screen for cancelling a membership. It inflates labels for title, price, payment date and
 * account status, and a link text whose links can be tapped. Its button opens an external help
 * page in a browser, but only when the navigation activity reports that isActive
 * succeeded. It enables the options menu but adds no items, and its container id is -1.
 */
package app.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.prinorel.android.R;

public class CancelMembershipFragment extends BaseFragment {
    private Button cancelButton;
    private TextView dateText;
    private TextView descriptionText;
    private TextView detailText;
    private TextView linkText;
    private TextView priceText;
    private TextView statusText;
    private TextView titleText;

    @Override
    public int getContainerId() {
        // This value is passed to setDrawerSelection on every resume.
        return -1;
    }

    @Override
    public String getTitle() {
        return getString(R.string.menu_account_cancel_membership);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_cancel_membership, viewGroup, false);
        this.titleText = (TextView) inflate.findViewById(R.id.Headline);
        this.descriptionText = (TextView) inflate.findViewById(R.id.CancelDescription);
        this.cancelButton = (Button) inflate.findViewById(R.id.CancelButton);
        this.priceText = (TextView) inflate.findViewById(R.id.Price);
        this.dateText = (TextView) inflate.findViewById(R.id.NextPaymentDate);
        this.statusText = (TextView) inflate.findViewById(R.id.AccountStatus);
        this.detailText = (TextView) inflate.findViewById(R.id.CancelDescription);
        this.linkText = (TextView) inflate.findViewById(R.id.Link);
        // Without LinkMovementMethod, links in the text would show but could not be tapped.
        this.linkText.setMovementMethod(LinkMovementMethod.getInstance());
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the check returns false, the click does nothing.
                if (CancelMembershipFragment.this.getNavigationActivity().isActive()) {
                    CancelMembershipFragment.this.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/kuendigung/")));
                }
            }
        });
        setHasOptionsMenu(true);
        return inflate;
    }
}
