/*
 * A ViewPager page transformer whose transformPage does nothing, so pages move without any added
 * effect.
 */
package com.lorredex.navad.common;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CustomTransformer implements ViewPager.PageTransformer {


    @Override
    public void transformPage(View page, float position) {
    }
}
