/*
 * One onboarding slide whose arguments travel in a Bundle: newInstance writes them under the base
 * fragment's keys plus two of its own, and onCreateView reads them back to set the image, view tag
 * and login button visibility. A click on that button picks the next screen from the saved wizard
 * state. A complete state opens MainActivity; otherwise any phone number and email left in the
 * application's shared preferences are moved into Preferences and removed, and RegisterActivity
 * opens. Either way the host activity finishes.
 */
package com.lorredex.navad.intro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.register.RegisterActivity;
import com.github.paolorotolo.appintro.AppIntroBaseFragment;

public class IntroFragment extends AppIntroBaseFragment implements View.OnClickListener {

    /**
     * Keys for the two extras this class adds beside the title, description, typeface and drawable
     * keys inherited from AppIntroBaseFragment.
     */
    protected static final String ARG_BUTTON_VISIBILITY = "button_visibility";
    protected static final String ARG_INDEX = "arg_index";


    /**
     * Stores every argument unchanged; the index and button flag use this class's keys, the rest
     * the inherited ones.
     */
    public static IntroFragment newInstance(int position, String title, String description, String titleTypeface, String descTypeface, @DrawableRes int imageDrawable, boolean buttonVisible) {
        IntroFragment slide = new IntroFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, position);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_TITLE_TYPEFACE, titleTypeface);
        args.putString(ARG_DESC, description);
        args.putString(ARG_DESC_TYPEFACE, descTypeface);
        args.putInt(ARG_DRAWABLE, imageDrawable);
        args.putBoolean(ARG_BUTTON_VISIBILITY, buttonVisible);
        slide.setArguments(args);
        return slide;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class inflates the layout from getLayoutId; if it returns null, null is
        // returned untouched.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Stays false when there are no arguments, leaving the button INVISIBLE, hidden but still
        // taking its space.
        boolean btnVisibility = false;

        if (view != null) {
            // An empty Bundle is treated like a missing one.
            if (getArguments() != null && getArguments().size() != 0) {
                btnVisibility = getArguments().getBoolean(ARG_BUTTON_VISIBILITY);
                int drawable = getArguments().getInt(ARG_DRAWABLE);
                ImageView image = view.findViewById(R.id.image);
                image.setImageResource(drawable);

                int pageIndex = getArguments().getInt(ARG_INDEX);
                // The tag is the page index, for example 2 on the third slide.
                view.setTag(pageIndex);
            }

            Button loginButton = view.findViewById(R.id.login);
            loginButton.setVisibility(btnVisibility ? View.VISIBLE : View.INVISIBLE);
            loginButton.setOnClickListener(this);
        }

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_custom_intro;
    }

    @Override
    public void onClick(View v) {
        Preferences myPref = Preferences.getInstance();
        // The literal is the receiver, so a null state falls to the register branch instead of
        // throwing.
        String state = myPref.getWizardState();
        Intent intent;
        if ("complete".equalsIgnoreCase(state)) {
            intent = new Intent(getActivity(), MainActivity.class);
        } else {
            SharedPreferences sharedPref = NavadApplication.getInstance().getSharedPreferences();
            String old_phone = sharedPref.getString("phone_no", "");
            String old_email = sharedPref.getString("email", "");
            // A stored phone becomes the temporary username and user id, marks the user as coming
            // from an update, and moves the wizard to user_info.
            if(!TextUtils.isEmpty(old_phone)){
                myPref.setTempUsername(old_phone);
                myPref.setUserId(old_phone);
                myPref.setFromUpdate(true);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.remove("phone_no");
                editor.apply();

                myPref.setWizardState("user_info");
            }
            // Needs both values and overwrites the user id, so phone 123 with email x@y gives
            // 123:x@y; an email without a phone is left in shared preferences.
            if(!TextUtils.isEmpty(old_phone) && !TextUtils.isEmpty(old_email)){
                myPref.setUserEmail(old_email);
                myPref.setUserId(old_phone.concat(":").concat(old_email));
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.remove("email");
                editor.apply();
            }
            intent = new Intent(getActivity(), RegisterActivity.class);
        }
        startActivity(intent);
        // Finishing the host keeps Back from returning to the intro.
        getActivity().finish();
    }
}
