/*
 * Collects a phone number, and outside Iran an email too, validates them when the confirm button
 * or the keyboard's send action fires, saves the resulting ids in Preferences and asks the host
 * RegisterActivity to show a confirmation dialog. onCreateView inflates the layout and runs
 * initViews, which wires every listener and pre-fills fields from the argument Bundle. onResume
 * then reads the country held by the activity, sets the dial code and decides whether the email
 * row is shown. The first tap in a text field shrinks the logo and slides the form up,
 * scaleBackLogo undoes both, and isLogoZeroScaled keeps them in step.
 */
package com.lorredex.navad.register;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorredex.navad.R;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.utils.Utils;
import com.lorredex.navad.widget.CustomButton;
import com.lorredex.navad.widget.CustomEditText;
import com.lorredex.navad.widget.CustomTextView;
import com.lorredex.navad.widget.OnCustomEventListener;
import com.mukesh.countrypicker.models.Country;

public class RegisterFragment extends Fragment {
    /**
     * Fetched in initViews; used to show the keyboard when the phone field's focus changes and to
     * hide it on confirm.
     */
    private InputMethodManager imm;
    private CustomTextView countryName;
    private CustomTextView countryCode;
    private CustomEditText phoneNo;
    private CustomEditText email;
    /**
     * Root of the inflated layout; initViews looks up all views in it, and the confirm handler
     * uses its window token to hide the keyboard.
     */
    private View view;
    /**
     * True from the shrink animation until scaleBackLogo runs, so repeated taps do not restart the
     * shrink or slide the form up a second time.
     */
    private boolean isLogoZeroScaled = false;
    private TextView logo;
    private LinearLayout registerLayout;
    /**
     * Shown and hidden together with the email field in onResume.
     */
    private View emailSeparator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_register, container, false);
        initViews();
        ((RegisterActivity) getActivity()).sendScreenName("Register");
        return view;
    }

    private void initViews() {
        logo = view.findViewById(R.id.logo);
        email = view.findViewById(R.id.email);
        emailSeparator = view.findViewById(R.id.sep1);
        registerLayout = view.findViewById(R.id.register_layout);
        countryName = view.findViewById(R.id.country_name);
        countryCode = view.findViewById(R.id.country_code);
        phoneNo = view.findViewById(R.id.phone_no);
        phoneNo.setInputType(InputType.TYPE_CLASS_PHONE);
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Posting the request to the view's queue delays it until the focus change has been
        // handled; the request is made whether hasFocus is true or false.
        phoneNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                phoneNo.post(new Runnable() {
                    @Override
                    public void run() {
                        imm.showSoftInput(phoneNo, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        // Pre-fills phone and email stored under the RegisterActivity keys; with no Bundle, both
        // fields stay empty.
        Bundle bundle = getArguments();
        if (bundle != null){
            // This local shadows the countryCode view field inside the block; it holds the dial
            // code without '+', as saved by the confirm handler.
            String countryCode = Preferences.getInstance().getUserCountry();
            String phone = bundle.getString(RegisterActivity.KEY_PHONE);
            String emailVal = bundle.getString(RegisterActivity.KEY_EMAIL);
            // Strips the stored dial code off the saved phone, e.g. code "98" and phone "98123456"
            // give "123456". A phone that does not start with that code is left to the check below.
            if (!countryCode.equals("") && phone != null && phone.startsWith(countryCode)) {
                phoneNo.setText(phone.substring(countryCode.length()));
            }else if (!TextUtils.isEmpty(phone) && phone.startsWith("98")){
                phoneNo.setText(phone.substring(2));
            }
            if (emailVal != null) {
                email.setText(emailVal);
            }
        }
        // Shrinks from full size to zero around the logo's centre (pivots at 0.5 of its own width
        // and height); setFillAfter keeps it at zero once it ends instead of snapping back. One
        // instance is shared by both click listeners.
        final Animation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f
                , Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        // On the first tap the form slides up by the logo's height over 1200 ms, e.g. a 200 px
        // logo gives translationY -200. A scale animation does not change layout bounds, so
        // getHeight still returns the full height.
        phoneNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogoZeroScaled) {
                    logo.startAnimation(scaleAnimation);
                    registerLayout.animate().translationY(-logo.getHeight()).setDuration(1200);
                    isLogoZeroScaled = true;
                }
            }
        });
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogoZeroScaled) {
                    logo.startAnimation(scaleAnimation);
                    registerLayout.animate().translationY(-logo.getHeight()).setDuration(1200);
                    isLogoZeroScaled = true;
                }
            }
        });
        // Events raised by the custom edit text bring the logo back; when they fire is decided
        // inside CustomEditText.
        phoneNo.setCustomEventListener(new OnCustomEventListener() {
            @Override
            public void onEvent() {
                scaleBackLogo();
            }
        });
        email.setCustomEventListener(new OnCustomEventListener() {
            @Override
            public void onEvent() {
                scaleBackLogo();
            }
        });
        // Opens country selection in the activity; the chosen country is read back in onResume
        // when this fragment resumes.
        countryName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RegisterActivity) getActivity()).navigateToFragment(RegisterActivity.SELECT_COUNTRY_FRAGMENT, null);
                scaleBackLogo();
            }
        });
        // Declared final so the editor-action listener below can trigger it with callOnClick.
        final CustomButton confirmPhoneBtn = view.findViewById(R.id.confirm_phone_btn);
        confirmPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogoZeroScaled) {
                    scaleBackLogo();
                }
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Strips '+' from the shown dial code, e.g. "+98" becomes "98"; this stripped form
                // is what gets stored as the user country and later matched as a prefix when
                // pre-filling.
                String countryCodeValue = countryCode.getText().toString().replace("+", "");
                String phoneNumber = phoneNo.getText().toString();
                String userName = Utils.createUserName(phoneNumber, countryCodeValue);
                Preferences myPref = Preferences.getInstance();
                // If the fragment is detached, nothing is validated or stored.
                if (getActivity() != null) {
                    // The Iran flag is set on the activity in onResume; in this branch only the
                    // phone is checked and the user id is the user name itself.
                    if (((RegisterActivity) getActivity()).isIran()) {
                        if (!Utils.isPhoneNumber(phoneNumber, countryCodeValue)) {
                            phoneNo.requestFocus();
                            phoneNo.setError(getString(R.string.error_invalid_phone));
                        } else {
                            myPref.setTempUsername(userName);
                            myPref.setUserId(userName);
                            myPref.setUserCountry(countryCodeValue);
                            ((RegisterActivity) getActivity()).showConfirmDialog(
                                    getString(R.string.phone_confirm_message)
                                    , Utils.formatPhoneNumber(userName));
                        }
                    } else {
                        // Email is checked before phone, so when both are bad only the email error
                        // is shown.
                        String emailValue = email.getText().toString();
                        if (!Utils.isEmailValid(emailValue)) {
                            email.requestFocus();
                            email.setError(getString(R.string.error_invalid_email));
                        } else {
                            if (phoneNumber.isEmpty() || !Utils.isPhoneNumber(phoneNumber, countryCodeValue)) {
                                phoneNo.requestFocus();
                                phoneNo.setError(getString(R.string.error_invalid_phone));
                            } else {
                                // Outside Iran the user id becomes "username:email".
                                myPref.setTempUsername(userName);
                                myPref.setUserCountry(countryCodeValue);
                                myPref.setUserId(userName + ":" + emailValue);
                                myPref.setUserEmail(emailValue);
                                ((RegisterActivity) getActivity()).showConfirmDialog(
                                        getString(R.string.email_confirm_message)
                                        , emailValue);
                            }
                        }
                    }
                }
            }
        });
        // The keyboard's send action takes the same path as the button. callOnClick needs API 15,
        // so on older devices the action is consumed without submitting; returning true stops the
        // default handling.
        phoneNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        confirmPhoneBtn.callOnClick();
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requesting focus on every resume also triggers the focus listener, which shows the
        // keyboard.
        phoneNo.requestFocus();
        ((RegisterActivity) getActivity()).setActionBarVisibility(View.GONE);
        // With no country chosen, the dial code, name and email visibility keep their previous
        // values.
        Country country = ((RegisterActivity) getActivity()).getCountry();
        if (country != null){
            countryCode.setText(country.getDialCode());
            // Iran is detected only by the "+98" dial code, and the result is stored on the
            // activity for the confirm handler to pick its branch.
            boolean isIran = countryCode.getText().toString().equals("+98");
            ((RegisterActivity) getActivity()).setIran(isIran);
            countryName.setText(isIran?getActivity().getString(R.string.iran): country.getName());
            // Email and its separator are hidden for Iran and shown for any other country.
            email.setVisibility(isIran? View.GONE : View.VISIBLE);
            emailSeparator.setVisibility(!isIran? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Mirror of the shrink: scales from zero back to full size and returns the form to
     * translationY 0. Called from the country click and custom events without checking the flag,
     * so there it replays the grow even when the logo is already full size.
     */
    private void scaleBackLogo() {
        Animation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f
                , Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        logo.startAnimation(scaleAnimation);
        registerLayout.animate().translationY(0).setDuration(1200);
        isLogoZeroScaled = false;
    }

}
