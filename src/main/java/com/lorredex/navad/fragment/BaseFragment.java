package com.lorredex.navad.fragment;

import android.support.v4.app.Fragment;

/**
 * Common base of the tab fragments. It declares no getParentActivity or getPresenter: each
 * subclass has its own, typed for its host and presenter.
 */
public class BaseFragment extends Fragment {
}
