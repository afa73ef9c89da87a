// Stand-in for AppIntro2 of AppIntro (the AndroidX build is not served; 4.1.0 is built on the old
// support library): an activity that pages through the added slides above a button bar. "Weiter"
// goes to the next slide, "Fertig" on the last one calls onDonePressed with the shown slide.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro2 extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private FragmentPagerAdapter adapter;
    private ViewPager pager;
    private View skipButton;
    private View nextButton;
    private View doneButton;
    private boolean skipButtonEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a pager and three buttons; AppIntro2 also shows page indicator dots, which this
        // stub lacks.
        setContentView(R.layout.appintro2);
        pager = findViewById(R.id.appintro_pager);
        skipButton = findViewById(R.id.appintro_skip);
        nextButton = findViewById(R.id.appintro_next);
        doneButton = findViewById(R.id.done);

        adapter = new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtons();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip only jumps to the last slide; AppIntro's skip calls onSkipPressed, which
                // this stub lacks.
                pager.setCurrentItem(slides.size() - 1);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDonePressed(slides.get(pager.getCurrentItem()));
            }
        });
        updateButtons();
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    public void showSkipButton(boolean showButton) {
        skipButtonEnabled = showButton;
        updateButtons();
    }

    /** Called by "Fertig" on the last slide; subclasses act on it. */
    public void onDonePressed(Fragment currentFragment) {
    }

    private void updateButtons() {
        boolean last = pager.getCurrentItem() >= slides.size() - 1;
        doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        skipButton.setVisibility(skipButtonEnabled && !last ? View.VISIBLE : View.INVISIBLE);
    }
}
