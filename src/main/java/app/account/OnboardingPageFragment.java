/*
 * Shows one onboarding page. newInstance packs the title, description, drawable and colour into
 * the argument bundle. onCreate copies them into fields, and onCreateView applies them to the
 * layout. Keeping them in arguments instead of constructor parameters lets the values return when
 * the system recreates the fragment.
 */
package app.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prinorel.android.R;

public class OnboardingPageFragment extends Fragment {

    private int drawableRes;
    private int colour;
    private String title;
    private String description;

    /**
     * The bundle keys here must match those read in onCreate.
     */
    public static OnboardingPageFragment newInstance(String title, String desc, int drawableRes, int colour) {
        OnboardingPageFragment fragment = new OnboardingPageFragment();
        Bundle             args     = new Bundle();
        args.putString("title", title);
        args.putString("desc", desc);
        args.putInt("drawable", drawableRes);
        args.putInt("colour", colour);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments or an empty bundle, the fields keep Java defaults: null texts, and 0
        // for both the drawable and the colour.
        if (getArguments() != null && getArguments().size() != 0) {

            drawableRes = getArguments().getInt("drawable");
            title = getArguments().getString("title");
            description = getArguments().getString("desc");
            colour = getArguments().getInt("colour");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View               view            = inflater.inflate(R.layout.fragment_onboarding_page, container, false);
        TextView           tvTitle         = view.findViewById(R.id.tv_page_title);
        TextView           tvDesc          = view.findViewById(R.id.tv_page_desc);
        ImageView          ivSplash        = view.findViewById(R.id.iv_splash);
        ViewGroup          llBackground     = view.findViewById(R.id.ll_background);

        tvTitle.setText(title);
        tvDesc.setText(description);
        ivSplash.setImageDrawable(getResources().getDrawable(drawableRes));
        // colour is used as a colour value, not a resource id, because setBackgroundColor takes
        // the colour itself.
        llBackground.setBackgroundColor(colour);
        return view;
    }
}
