/*
 * Builds a three-page onboarding pager on top of AppIntro2, each page an IntroFragment carrying
 * its index, title, description, fonts, image and a visible login button. The built-in skip and
 * progress buttons are turned off, so the pager is left through that fragment button, which opens
 * the next screen and finishes this activity. getLayoutId names the layout the base class uses.
 */
package com.lorredex.navad.intro;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.lorredex.navad.R;
import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroViewPager;

public class IntroActivity extends AppIntro2 {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_LAYOUT_NO_LIMITS lets the window draw past the screen bounds, under the system
        // bars, and is set only from API 19 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        int color = Color.parseColor("#1EA9FF");

        // The first argument becomes the fragment's view tag, and the final true shows its login
        // button.
        addSlide(IntroFragment.newInstance(0, getString(R.string.onboarding_title_p0), getString(R.string.onboarding_desc_p0), "fonts/IRANSansMobile(FaNum)_Bold.ttf", "fonts/IRANSansMobile(FaNum)_Light.ttf", R.drawable.ic_onboarding_item0, true));
        addSlide(IntroFragment.newInstance(1, getString(R.string.onboarding_title_p1), getString(R.string.onboarding_desc_p1), "fonts/IRANSansMobile(FaNum)_Bold.ttf", "fonts/IRANSansMobile(FaNum)_Light.ttf", R.drawable.ic_onboarding_item1, true));
        addSlide(IntroFragment.newInstance(2, getString(R.string.onboarding_title_p2), getString(R.string.onboarding_desc_p2), "fonts/IRANSansMobile(FaNum)_Bold.ttf", "fonts/IRANSansMobile(FaNum)_Light.ttf", R.drawable.ic_onboarding_item2, true));

        setIndicatorColor(color, Color.parseColor("#084369"));

        // Hide Skip/Done button.
        showStatusBar(true);
        setNavBarColor(R.color.action_bar);
        showSkipButton(false);
        setProgressButtonEnabled(false);
        // The pager can only be found after super.onCreate has set the content view.
        AppIntroViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setNextPagingEnabled(true);
        // With three slides, a limit of 3 keeps every slide's view alive while swiping.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_intro;
    }
}
