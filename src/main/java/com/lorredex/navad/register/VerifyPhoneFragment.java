/*
 * Runs the activation-code step of registration: five input fields collect a code, a three-minute
 * countdown gates the retry button, and the stored user id decides whether the prompt names email
 * or phone. initView wires everything when the view is created. Typing in each field hands focus
 * to the next through NextFieldWatcher, and a change in the last field sends the joined code to
 * AdpPushClient once it is five characters long. A correct code creates the user's league table
 * and asks RegisterActivity to register the user. A wrong one flashes the fields red, shakes and
 * vibrates, and clears them. The retry button and the edit-contact link both return to the
 * register fragment through goBackToRegister.
 */
package com.lorredex.navad.register;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.gen;
import com.lorredex.navad.utils.Utils;
import com.lorredex.navad.widget.CustomEditText;
import com.lorredex.navad.widget.CustomTextView;
import com.lorredex.push.AdpPushClient;
import com.lorredex.push.Callback;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by RegisterActivity, since getParentActivity casts the activity to it for
 * navigation and registration.
 */
public class VerifyPhoneFragment extends Fragment{
    /**
     * Set in initView and used by the focus listener, the verify callback and goBackToRegister, so
     * initView must run before any of them.
     */
    private InputMethodManager imm;

    /**
     * The five code fields in order: code1 through code4 pass focus forward, and a change in code5
     * triggers verification.
     */
    private CustomEditText code1, code2, code3, code4, code5;

    /**
     * Started in initView and kept so that onDestroyView and the edit-contact link can cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Inflated layout, kept for view lookups and as the source of the window token when hiding the
     * keyboard.
     */
    private View root;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_verify_phone, container, false);

        // initView needs root assigned first, since every lookup goes through it.
        initView();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops further ticks and onFinish, which would otherwise keep updating views
        // after the layout is gone.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        // Focusing code1 fires its focus listener, which brings up the keyboard each time the
        // fragment resumes.
        code1.requestFocus();
        super.onResume();
    }

    private void initView(){
        final LinearLayout codeLayout = root.findViewById(R.id.code_layout);

        final Button retry = root.findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackToRegister();
            }
        });

        final CustomTextView retryTime = root.findViewById(R.id.retry_time);
        // Counts down 3 * 60 * 1000 = 180000 ms, which is three minutes, and ticks once per
        // second.
        countDownTimer = new CountDownTimer(3 * 60 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Example: 125000 ms left gives time 125, minute 2 and second 5, shown as "2:05".
                int time = (int) (millisUntilFinished / 1000);
                int minute = time / 60;
                int second = time % 60;
                // Skips the text update when the fragment is no longer attached, since getString
                // needs a host.
                if (isAdded()) {
                    retryTime.setText(getString(R.string.retry_code, String.format(Locale.US, "%1$d:%2$02d", minute, second)));
                }
            }

            public void onFinish() {
                if (!getActivity().isFinishing()) {
                    if (isAdded()) {
                        retryTime.setVisibility(View.GONE);
                    }
                    retry.setVisibility(View.VISIBLE);

                    // Replaces the code row's layout params so it sits below the now-visible retry
                    // button, at full width and wrapped height, with a 40 top margin; setMargins
                    // takes pixels, not dp.
                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    p.addRule(RelativeLayout.BELOW, R.id.retry);
                    p.setMargins(0, 40, 0, 0);

                    codeLayout.setLayoutParams(p);
                }
            }
        }.start();

        String storedUserId = Preferences.getInstance().getUserId();
        // A colon anywhere in the stored id marks an email contact; otherwise the id is treated as
        // a phone number.
        boolean hasEmail = storedUserId.contains(":");

        final CustomTextView enter_code = root.findViewById(R.id.enter_code);
        CustomTextView editContactInfo = root.findViewById(R.id.edit_info);
        if(hasEmail) {
            editContactInfo.setText(R.string.edit_email);
            String email = getString(R.string.email);
            enter_code.setText(String.format(getString(R.string.enter_activation_code), email));
        }
        else {
            String phone = getString(R.string.phone);
            enter_code.setText(String.format(getString(R.string.enter_activation_code), phone));
        }
        // Stops the countdown before returning to the register screen.
        editContactInfo.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 countDownTimer.cancel();
                 goBackToRegister();
             }
         });
        CustomTextView phoneNo = root.findViewById(R.id.phone_no);

        String userId;
        // Keeps only the text after the first colon, so an id of the form prefix:value shows
        // value; an id without a colon is shown whole.
        if(storedUserId.contains(":"))
            userId = storedUserId.substring(storedUserId.indexOf(":") + 1);
        else
            userId = storedUserId;

        if(hasEmail) {
            phoneNo.setText(userId);
        }
        else {
            // Phone ids are formatted through Utils.formatPhoneNumber, while email ids are shown
            // exactly as extracted.
            phoneNo.setText(Utils.formatPhoneNumber(userId));
        }

        code1 = root.findViewById(R.id.code_1);
        code2 = root.findViewById(R.id.code_2);
        code3 = root.findViewById(R.id.code_3);
        code4 = root.findViewById(R.id.code_4);
        code5 = root.findViewById(R.id.code_5);

        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Posts the keyboard request instead of calling it directly, so it runs after the focus
        // change completes; it fires on both gaining and losing focus because hasFocus is not
        // checked.
        code1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                code1.post(new Runnable() {
                    @Override
                    public void run() {
                        imm.showSoftInput(code1, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        // Chains focus from code1 to code5: each watcher moves on once its own field holds exactly
        // one character.
        code1.addTextChangedListener(new NextFieldWatcher(code1, code2));
        code2.addTextChangedListener(new NextFieldWatcher(code2, code3));
        code3.addTextChangedListener(new NextFieldWatcher(code3, code4));
        code4.addTextChangedListener(new NextFieldWatcher(code4, code5));
        code5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Joins all five fields on every change to code5, so any edit there re-checks the
                // whole code.
                StringBuilder sb = new StringBuilder();
                sb.append(code1.getText().toString())
                        .append(code2.getText().toString())
                        .append(code3.getText().toString())
                        .append(code4.getText().toString())
                        .append(code5.getText().toString());
                // Verification starts only when the joined text is exactly five characters long,
                // for example one character in each field.
                if (sb.toString().length() == 5) {//complete code
                    if (!Utils.isNetworkAvailable(getActivity())) {
                        gen.showToast(getActivity(), R.string.internet_error_desc, true);
                    } else {
                        final Preferences myPref = Preferences.getInstance();
                        // Sends the full stored user id, prefix included, not the trimmed value
                        // shown on screen.
                        AdpPushClient.get().verifyUserCode(myPref.getUserId(), sb.toString(), new Callback() {
                            @Override
                            public void onSuccess(Object o) {
                                // The result arrives asynchronously, so the work is skipped if the
                                // fragment was detached in the meantime.
                                if (isAdded()) {
                                    try {
                                        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
                                        // The response text must parse as a JSON object with a
                                        // boolean result; otherwise the JSONException is caught
                                        // below and the only visible effect is the hidden
                                        // keyboard.
                                        final boolean result = new JSONObject(o.toString()).getBoolean("result");
                                        if (result) {
                                            myPref.setTimeStamp(0);

                                            // The league table is created for the temporary
                                            // username, and the next steps wait for its callback.
                                            NavadApplication.getInstance().getDatabaseHelper().createUserLeagueTable(myPref.getTempUsername(), new Callback() {
                                                @Override
                                                public void onSuccess(Object o) {
                                                    // The wizard state moves to user_info only after the
                                                    // league table exists; then control passes to
                                                    // RegisterActivity.
                                                    myPref.setWizardState("user_info");

                                                    getParentActivity().registerUser();
                                                }
                                                @Override
                                                public void onFailure(Throwable throwable) {
                                                    gen.showToast(getActivity(), R.string.loading_error, true);
                                                }
                                            });
                                        } else {
                                            myPref.setWizardState("verify");

                                            code1.setBackgroundResource(R.drawable.verify_code_bg_red_v3);
                                            code2.setBackgroundResource(R.drawable.verify_code_bg_red_v3);
                                            code3.setBackgroundResource(R.drawable.verify_code_bg_red_v3);
                                            code4.setBackgroundResource(R.drawable.verify_code_bg_red_v3);
                                            code5.setBackgroundResource(R.drawable.verify_code_bg_red_v3);

                                            // Rocks the code row between -5 and +5 degrees around
                                            // its centre, given in pixels as half its width and
                                            // height; 100 ms with one reversed repeat gives a 200
                                            // ms swing there and back.
                                            Animation shake = new RotateAnimation(-5f, 5f, codeLayout.getWidth()/2, codeLayout.getHeight()/2);
                                            shake.setDuration(100);
                                            shake.setRepeatCount(1);
                                            shake.setRepeatMode(Animation.REVERSE);
                                            codeLayout.startAnimation(shake);

                                            // Vibrates for 500 ms, but only when the vibrator
                                            // service is available.
                                            Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                            if (v != null) {
                                                v.vibrate(500);
                                            }

                                            // Clearing code1 to code4 leaves their watchers idle
                                            // at length 0, and clearing code5 re-runs the check on
                                            // an empty join, so no new request goes out.
                                            code1.setText("");
                                            code2.setText("");
                                            code3.setText("");
                                            code4.setText("");
                                            code5.setText("");

                                            // Returns focus to code1, which also shows the
                                            // keyboard through its focus listener.
                                            code5.clearFocus();
                                            code1.requestFocus();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                // A failed request only records the verify state; the typed code
                                // stays in the fields and nothing is shown to the user.
                                myPref.setWizardState("verify");
                            }
                        });
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Moves focus from one code field to the next once it holds a character.
     */
    private class NextFieldWatcher implements TextWatcher{
        private EditText firstEditText, nextEditText;

        private NextFieldWatcher(EditText firstEditText, EditText nextEditText) {
            this.firstEditText = firstEditText;
            this.nextEditText = nextEditText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only a length of exactly 1 turns the field green and moves focus on; deleting back
            // to 0 does not move focus back.
            if(firstEditText.getText().toString().length() == 1)
            {
                firstEditText.setBackgroundResource(R.drawable.verify_code_bg_green_v3);
                nextEditText.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Casts the host activity, so it throws ClassCastException if the fragment sits in any other
     * activity.
     */
    private RegisterActivity getParentActivity(){
        return ((RegisterActivity) getActivity());
    }

    private void goBackToRegister(){
        // Hides the keyboard using root's window token before the fragment is replaced.
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);

        Bundle bundle = new Bundle();
        Preferences myPref = Preferences.getInstance();
        // Hands the register fragment the temporary username under KEY_PHONE and the stored email
        // under KEY_EMAIL.
        bundle.putString(RegisterActivity.KEY_PHONE, myPref.getTempUsername());
        bundle.putString(RegisterActivity.KEY_EMAIL, myPref.getUserEmail());
        getParentActivity().navigateToFragment(RegisterActivity.REGISTER_FRAGMENT, bundle);
    }
}
