/*
 * Hosts the registration wizard in one frame, where navigateToFragment swaps between the register
 * form, phone verification, country picker, user details and favourite-team selection. onCreate
 * builds the presenter, and the presenter drives the flow back through the RegisterContract.View
 * callbacks: progress, errors and the goto methods. The wizard step stored in Preferences picks
 * the first screen, and several paths write "complete" there. A non-empty KEY_STATE extra from the
 * launching intent changes where the wizard ends. Push registration runs through AdpPushClient:
 * registerUser registers the temporary username, and onEvent with REGISTERED asks the presenter to
 * verify that user.
 */
package com.lorredex.navad.register;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.countrypicker.CountryPicker;
import com.lorredex.navad.gen;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.utils.Utils;
import com.lorredex.navad.widget.CustomButton;
import com.lorredex.navad.widget.CustomTextView;
import com.lorredex.push.AdpPushClient;
import com.lorredex.push.AppState;
import com.lorredex.push.Callback;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;

import java.util.HashMap;

public class RegisterActivity extends AppCompatActivity implements
		RegisterContract.View, OnClickListener {
	public static final String KEY_EMAIL = "key-email";
	public static final String KEY_PHONE = "key-phone";
	public static final String KEY_STATE = "key_state";
	public static final String STATE_EDIT_PROFILE = "state_edit_profile";
	public static final String STATE_SET_FAV = "state_set_fav";
	public static final String STATE_ADD_ACCOUNT = "add-account";
	public static final String CHAMPION_MODE = "champion_mode";
	public static final String RESELECT_FAV_TEAM = "reselect_fav_team";
	/**
	 * These keys are accepted by navigateToFragment. REGISTER_FRAGMENT and VERIFY_PHONE_FRAGMENT
	 * also match stored wizard states.
	 */
	public static final String REGISTER_FRAGMENT = "register";
	public static final String ENTER_USER_DETAIL_FRAGMENT = "user-detail";
	public static final String SELECT_COUNTRY_FRAGMENT = "country";
	public static final String VERIFY_PHONE_FRAGMENT = "verify";
	public static final String FAVOURITE_TEAM_FRAGMENT = "favourite-team";
	private static final String TAG = "RegisterActivity";
	private RegisterPresenter mRegisterPresenter;
	private ProgressBar mProgressView;
	private LinearLayout mainView;
	private boolean isIran;
	private CountryPicker picker;
	private View actionbar;

	private Country country;
	/**
	 * Null or empty when the intent carries no KEY_STATE. Every check uses TextUtils.isEmpty,
	 * which treats both the same.
	 */
	private String state;
	private Tracker mTracker;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setIran(true);
		initViews();
		// Built before the first navigation, with this activity passed in as the contract view.
		mRegisterPresenter = DaggerRegisterActivityComponent
				.builder()
				.dataRepositoryComponent(
						((NavadApplication) getApplicationContext())
								.getDataRepositoryComponent())
				.registerPresenterModule(
						new RegisterPresenterModule(RegisterActivity.this))
				.build().getRegisterPresenter();
		Intent data = getIntent();
		// getStringExtra can still return null if the extra is absent, so state may end up null
		// here.
		state = "";
		if (data != null) {
			state = data.getStringExtra(KEY_STATE);
		}
		String wizardState = Preferences.getInstance().getWizardState();
		if (!TextUtils.isEmpty(wizardState)) {
			// Stored values "user_info" and "favteam" map to the details and team screens. Any
			// other value, including "complete", falls back to the register form.
			switch (wizardState) {
			case VERIFY_PHONE_FRAGMENT:
				navigateToFragment(VERIFY_PHONE_FRAGMENT, null);
				break;
			case REGISTER_FRAGMENT:
				navigateToFragment(REGISTER_FRAGMENT, null);
				break;
			case "user_info":
				navigateToFragment(ENTER_USER_DETAIL_FRAGMENT, null);
				break;
			case "favteam":
				navigateToFragment(FAVOURITE_TEAM_FRAGMENT, null);
				break;
			default:
				navigateToFragment(REGISTER_FRAGMENT, null);
			}
		} else {
			navigateToFragment(REGISTER_FRAGMENT, null);
		}

		// Obtain the shared Tracker instance.
		NavadApplication application = (NavadApplication) getApplication();
		// mTracker stays null until this line, so a sendScreenName call made earlier would throw
		// NullPointerException.
		mTracker = application.getDefaultTracker();
	}

	public void sendScreenName(String name) {
		Log.i(TAG, "Setting screen name: " + name);
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private void initViews() {
		mainView = findViewById(R.id.main);
		mProgressView = findViewById(R.id.progress);
		picker = new CountryPicker();
		// A selected country is stored on the activity, then the back stack is popped. This
		// returns to the screen that pushed the picker.
		picker.setListener(new CountryPickerListener() {

			@Override
			public void onSelectCountry(String name, String code, String dialCode,
					int flagDrawableResID) {
				Country country = new Country();
				country.setDialCode(dialCode);
				country.setCode(code);
				country.setName(name);
				setCountry(country);
				picker.getFragmentManager().popBackStack();
			}
		});
		actionbar = findViewById(R.id.action);
		// The status bar is only recoloured on KitKat and above. setStatusBarColor rechecks the
		// version and only sets the colour on Lollipop and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setStatusBarColor();
		}
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public boolean isIran() {
		return isIran;
	}

	public void setIran(boolean isIran) {
		this.isIran = isIran;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setStatusBarColor() {
		Window window = getWindow();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The window must draw system bar backgrounds for setStatusBarColor to take effect.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this,
					R.color.action_bar));
		}
	}

	public void navigateToFragment(String fragment, Bundle args) {
		// A null args becomes an empty Bundle, so KEY_STATE and the flags can be put into it.
		if (args == null) {
			args = new Bundle();
		}
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction().setTransition(
						FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.setCustomAnimations(R.anim.left_in, R.anim.left_out);
		switch (fragment) {
		// The register and team steps replace the frame without a back stack entry. The verify and
		// country steps are pushed under RegisterFragment's class name.
		case REGISTER_FRAGMENT:
			setActionBarVisibility(View.GONE);
			Fragment registerFragment = new RegisterFragment();
			registerFragment.setArguments(args);
			transaction.replace(R.id.frame, registerFragment).commit();
			break;
		case ENTER_USER_DETAIL_FRAGMENT:
			setActionBarVisibility(View.VISIBLE);
			setTitle(R.string.user_data);
			Fragment detailFragment = new UserDetailFragment();
			// Args, including any the caller passed, are attached only when state is non-empty.
			if (!TextUtils.isEmpty(state)) {
				args.putString(KEY_STATE, state);
				detailFragment.setArguments(args);
			}
			transaction.replace(R.id.frame, detailFragment).commit();
			break;
		case VERIFY_PHONE_FRAGMENT:
			setActionBarVisibility(View.VISIBLE);
			setTitle(R.string.activation_code);
			Fragment verifyFragment = new VerifyPhoneFragment();
			transaction.replace(R.id.frame, verifyFragment)
					.addToBackStack(RegisterFragment.class.getName()).commit();
			break;
		case SELECT_COUNTRY_FRAGMENT:
			setActionBarVisibility(View.VISIBLE);
			setTitle(R.string.select_country);
			transaction.replace(R.id.frame, picker)
					.addToBackStack(RegisterFragment.class.getName()).commit();
			break;
		case FAVOURITE_TEAM_FRAGMENT:
			setActionBarVisibility(View.VISIBLE);
			setTitle(R.string.select_your_team);
			Fragment favTeamFragment = new TeamSelectFragment();
			if (!TextUtils.isEmpty(state)) {
				args.putString(KEY_STATE, state);
				// The reselect and champion flags are copied from the intent extras only inside
				// the non-empty-state branch.
				if (getIntent().getExtras() != null
						&& getIntent().getExtras().getBoolean(RESELECT_FAV_TEAM)) {
					args.putBoolean(RESELECT_FAV_TEAM, true);
				}
				if (getIntent().getExtras() != null
						&& getIntent().getExtras().getBoolean(CHAMPION_MODE)) {
					args.putBoolean(CHAMPION_MODE, true);
				}
				favTeamFragment.setArguments(args);
			}
			// Unlike the other cases, this one commits even after the activity state is saved, so
			// the transaction may be lost on restore.
			transaction.replace(R.id.frame, favTeamFragment)
					.commitAllowingStateLoss();
			break;
		default:
			// An unknown key commits nothing, but the title below is still refreshed.
			break;
		}
		// Copies the activity title into the custom bar. For the register form this is whatever
		// title was set last.
		setActionBarTitle();
	}

	public void setActionBarVisibility(int visibility) {
		if (null != actionbar) {
			actionbar.setVisibility(visibility);
		}
	}

	public void setActionBarTitle() {
		CustomTextView actionBarTitle = findViewById(R.id.title);
		actionBarTitle.setText(getTitle());
	}

	public void registerUser() {
		AdpPushClient client = AdpPushClient.get();
		HashMap<String, Object> userInfo = new HashMap<String, Object>();
		Preferences myPref = Preferences.getInstance();
		String username = myPref.getTempUsername();
		if (null != username) {
			userInfo.put("firstName", myPref.getFirstName());
			userInfo.put("lastName", myPref.getLastName());
			userInfo.put("userId", myPref.getUserId());
			client.setUserInfo(userInfo);
			client.addListener(this);
			// Registers the temporary username with a one-element array holding "default". The
			// outcome comes back through onEvent, since this activity is added as listener.
			client.register(username, new String[] { "default" });
		}
	}

	public RegisterPresenter getPresenter() {
		return mRegisterPresenter;
	}

	public void onEvent(AppState state) {
		Log.d(TAG, "AppState: >>>>> " + state);
		// Only REGISTERED acts; every other state is just logged.
		if (state.equals(AppState.REGISTERED)) {
			Utils.unsubsribeOnUpgrade(TAG);
			if (mRegisterPresenter != null) {
				mRegisterPresenter.verifyUser(Preferences.getInstance()
						.getTempUsername());
			}
		}
	}

	@Override
	public void showError(int error) {
		Log.d(TAG, "showError: error: " + error);
		// A value of -1 comes from the verification-code failure below and shows the loading
		// error. 500 shows the server error, and any other code shows the generic data error.
		if (error == -1) {
			gen.showToast(this, R.string.loading_error, true);
		} else if (error == 500) {
			gen.showToast(this, R.string.error_internal_server_error, true);
		} else {
			gen.showToast(this, R.string.error_getting_data, true);
		}
		// With a non-empty state, an error also marks the wizard complete.
		if (!TextUtils.isEmpty(state)) {
			Preferences.getInstance().setWizardState("complete");
		}

	}

	@Override
	public boolean isInActive() {
		return isFinishing();
	}

	@Override
	public void gotoCompleteProfile() {

		navigateToFragment(ENTER_USER_DETAIL_FRAGMENT, null);
	}

	@Override
	public void gotoTeamSelectPage() {

		// With a non-empty state, the team step is skipped: the wizard is marked complete and the
		// activity closes.
		if (!TextUtils.isEmpty(state)) {
			Preferences.getInstance().setWizardState("complete");

			finish();
		} else {
			navigateToFragment(FAVOURITE_TEAM_FRAGMENT, null);
		}

	}

	@Override
	public void onClick(View v) {
		// Any view using this activity as its click listener opens MainActivity and closes the
		// wizard.
		Intent mainIntent = new Intent(this, MainActivity.class);
		startActivity(mainIntent);
		finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy: called, state: " + state);
		// The wizard is marked complete only if both a temporary username and a state are present.
		if (!TextUtils.isEmpty(Preferences.getInstance().getTempUsername())
				&& !TextUtils.isEmpty(state)) {
			Preferences.getInstance().setWizardState("complete");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause: called, state: " + state);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume: called, state: " + state);
	}

	@Override
	public void onBackPressed() {
		// Back closes the activity outright unless the stored state is "complete" or "favteam". In
		// those two cases the normal back stack handling runs.
		if (!Preferences.getInstance().getWizardState()
				.equals("complete") &&
				!Preferences.getInstance().getWizardState()
						.equals("favteam")) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void gotoHome() {
		hideKeyBoard();
		Preferences.getInstance().setWizardState("complete");
		Intent home = new Intent(RegisterActivity.this, MainActivity.class);
		// Clears the task, so Back from MainActivity does not return to the wizard.
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(home);
		finish();

	}

	private void hideKeyBoard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(findViewById(R.id.main)
				.getWindowToken(), 0);
	}

	@Override
	public void showProgress(final boolean show) {
		// Posted to the UI thread, so this may be called from any thread, such as the push client
		// callbacks.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					int shortAnimTime = getResources().getInteger(
							android.R.integer.config_shortAnimTime);

					// Each view's final visibility is set at once, then set again when its alpha
					// animation ends.
					mainView.setVisibility(show ? View.GONE : View.VISIBLE);
					mainView.animate().setDuration(shortAnimTime)
							.alpha(show ? 0 : 1)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									mainView.setVisibility(show ? View.GONE
											: View.VISIBLE);
								}
							});

					mProgressView.setVisibility(show ? View.VISIBLE
							: View.GONE);
					mProgressView.animate().setDuration(shortAnimTime)
							.alpha(show ? 1 : 0)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									mProgressView
											.setVisibility(show ? View.VISIBLE
													: View.GONE);
								}
							});
				} else {
					// Below HONEYCOMB_MR2 the views are switched without animation.
					mProgressView.setVisibility(show ? View.VISIBLE
							: View.GONE);
					mainView.setVisibility(show ? View.GONE : View.VISIBLE);
				}
			}
		});
	}

	public void showConfirmDialog(String phone, String info) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, since the dialog becomes its container.
		View dialoglayout = inflater.inflate(R.layout.confirm_dialog, null);
		CustomTextView message = (CustomTextView) dialoglayout
				.findViewById(R.id.message_title);
		message.setText(phone);
		CustomTextView infoDescription = (CustomTextView) dialoglayout
				.findViewById(R.id.info);
		infoDescription.setText(info);
		builder.setView(dialoglayout);
		final AlertDialog dialog = builder.create();
		dialog.show();
		CustomButton confirmButton = (CustomButton) dialoglayout
				.findViewById(R.id.send_verification);
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network the dialog closes and a toast shows, and no request or
				// progress starts.
				if (!Utils.isNetworkAvailable(RegisterActivity.this)) {
					dialog.dismiss();
					gen.showToast(RegisterActivity.this,
							R.string.internet_error_desc, true);
				} else {
					dialog.dismiss();
					showProgress(true);
					// The code is requested for the stored user id, not the phone shown in the
					// dialog. On failure the progress is hidden, an error is shown and the screen
					// stays put.
					AdpPushClient.get().requestVerificationCode(
							Preferences.getInstance().getUserId(),
							new Callback() {

								@Override
								public void onSuccess(Object result) {

									showProgress(false);
									// On success the verify step is pushed onto the back stack.
									navigateToFragment(VERIFY_PHONE_FRAGMENT,
											null);
								}

								@Override
								public void onFailure(Throwable throwable) {
									showProgress(false);
									showError(-1);
								}
							});
				}
			}
		});
		CustomButton cancelButton = (CustomButton) dialoglayout
				.findViewById(R.id.edit_button);
		// Only closes the dialog and leaves the current screen as it is.
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
}
