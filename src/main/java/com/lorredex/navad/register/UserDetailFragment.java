/*
 * Collects first name, last name, gender and an age range and passes them to the RegisterActivity
 * presenter's register call. onCreateView reads an optional KEY_STATE argument; when it is
 * present, initViews fills the form from Preferences and labels the button as confirm. Gender taps
 * and spinner changes update isMale and ageRange, which sendAction validates before building a
 * BasicUser. getParentActivity casts the host to RegisterActivity.
 */
package com.lorredex.navad.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.model.BasicUser;
import com.lorredex.navad.gen;
import com.lorredex.navad.utils.Utils;

public class UserDetailFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "UserDetailFragment";

    private TextView male, female, age_text;

    /**
     * Defaults to male. sendAction maps it to 1 for male and 2 otherwise, and prefill sets it from
     * a stored gender of 1.
     */
    private boolean isMale = true;
    private EditText name, family;
    private View view;
    private AppCompatSpinner spinner;

    /**
     * -1 means no age chosen; otherwise it holds a spinner position. Position 0 is never stored by
     * the listener, so the first entry acts as a placeholder.
     */
    private int ageRange = -1;
    private String state;
    private ProgressBar progressBar;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_detail, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (!TextUtils.isEmpty(bundle.getString(RegisterActivity.KEY_STATE))) {
                state = bundle.getString(RegisterActivity.KEY_STATE);
            }
        }
        initViews();
        getParentActivity().sendScreenName("EditProfile");
        return view;
    }

    private void initViews() {
        progressBar.setVisibility(View.GONE);
        male = view.findViewById(R.id.male);
        female = view.findViewById(R.id.female);
        age_text = view.findViewById(R.id.age_text);
        Button send = view.findViewById(R.id.send);
        name = view.findViewById(R.id.name);
        family = view.findViewById(R.id.family);
        spinner = view.findViewById(R.id.spinner);
        if (!TextUtils.isEmpty(state)) {
            send.setText(R.string.confirm);
            int gender = Preferences.getInstance().getGender();
            name.setText(Preferences.getInstance().getFirstName());
            family.setText(Preferences.getInstance().getLastName());
            isMale = 1 == gender;
            updateUI();
            // The stored birth index is shifted by one to skip the placeholder entry. For example,
            // a stored 2 selects position 3, and sendAction sends 3 - 1 = 2 back.
            int index= Preferences.getInstance().getBirthIndex()+1;
            spinner.setSelection(index);
            ageRange= index;
        }
        send.setOnClickListener(this);

        male.setTypeface(NavadApplication.getInstance().getLightTypeFace());
        female.setTypeface(NavadApplication.getInstance().getLightTypeFace());
        male.setOnClickListener(this);
        female.setOnClickListener(this);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the placeholder after a real entry leaves the earlier ageRange in
                // place.
                if (position != 0) {
                    ageRange = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ageRange = -1;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.female:
                isMale = false;
                updateUI();
                break;
            case R.id.male:
                isMale = true;
                updateUI();
                break;
            case R.id.send:
                sendAction();
                break;
            default:
                break;
        }
    }

    private RegisterActivity getParentActivity() {
        return (RegisterActivity) getActivity();
    }

    /**
     * Clears old errors, validates every field so that all failures show at once, and then either
     * focuses a failing field or submits.
     */
    private void sendAction() {
        name.setError(null);
        family.setError(null);
        age_text.setError(null);
        age_text.setTextColor(getResources().getColor(R.color.barcode_no));

        String nameText = name.getText().toString().trim();
        String familyText = family.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // A name of fewer than two characters after trimming fails, whether it is empty or a
        // single character.
        if (TextUtils.isEmpty(nameText) || !TextUtils.isEmpty(nameText) && nameText.length() < 2) {
            name.setError(getString(R.string.error_field_required));
            focusView = name;
            cancel = true;
        }

        if (TextUtils.isEmpty(familyText) || !TextUtils.isEmpty(familyText) && familyText.length() < 2) {
            family.setError(getString(R.string.error_field_required));
            // focusView is overwritten by each later failure, so focus goes to the age spinner
            // first, then the family name, then the name.
            focusView = family;
            cancel = true;
        }

        if (ageRange == -1) {
            focusView = spinner;
            // A missing age resets the spinner to the placeholder and shows the age label in red
            // with an error.
            spinner.setSelection(0);
            age_text.setTextColor(getResources().getColor(R.color.red));
            age_text.setError(getString(R.string.error_field_required));
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            if (getActivity() != null) {
                String email = Preferences.getInstance().getUserEmail();
                String mobile= Preferences.getInstance().getTempUsername();
                BasicUser user = new BasicUser(nameText, familyText, mobile,
                        isMale ? 1 : 2, ageRange-1, email);
                // Without a network connection only a toast is shown and nothing is sent.
                if (!Utils.isNetworkAvailable(getActivity())) {
                    gen.showToast(getActivity(), R.string.internet_error_desc, true);
                } else {
                    getParentActivity().getPresenter().register(user, null);
                }


            }


        }

    }


    /**
     * Shows the selected gender as filled with white text and the other with primary-coloured text
     * on an outline background.
     */
    private void updateUI() {
        Log.d(TAG, "updateUI: isMale: " + isMale);
        if (isMale) {
            male.setBackgroundDrawable(getResources().getDrawable(R.drawable.active_right));
            female.setBackgroundDrawable(getResources().getDrawable(R.drawable.inactive_left));
            male.setTextColor(getResources().getColor(R.color.white));
            female.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            male.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_state));
            female.setBackgroundDrawable(getResources().getDrawable(R.drawable.active));
            male.setTextColor(getResources().getColor(R.color.colorPrimary));
            female.setTextColor(getResources().getColor(R.color.white));
        }
    }


}
