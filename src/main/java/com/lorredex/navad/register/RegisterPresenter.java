/*
 * Runs registration-related repository calls off the main thread and reports results to
 * RegisterContract.View. register and verifyUser use AsyncTasks whose doInBackground calls the
 * repository and whose onPostExecute updates the view on the main thread. getUserInfo, setFavTeam
 * and setChampTeam start a plain Thread, read the phone from the temp username that
 * RegisterFragment's confirm handler saved in Preferences, and pass the caller's callback to the
 * repository from that thread. getTeamList calls the repository on the caller's thread.
 */
package com.lorredex.navad.register;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.lorredex.navad.callback.SetChampionCallback;
import com.lorredex.navad.callback.SetFavTeamCallback;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.DataRepository;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.BasicUser;
import com.lorredex.push.AdpPushClient;
import com.lorredex.push.Callback;

import javax.inject.Inject;

public class RegisterPresenter implements RegisterContract.RegisterPresenter {
    private final DataRepository mDataRepository;
    private final RegisterContract.View mRegisterView;

    /**
     * Dagger builds this through RegisterPresenter_Factory, passing the repository and view
     * providers' values in that order.
     */
    @Inject
    RegisterPresenter(DataRepository dataRepository, RegisterContract.View registerView) {
        mDataRepository = dataRepository;
        mRegisterView = registerView;
    }

    /**
     * Progress is shown here and hidden in the task's onPostExecute, but only while the view is
     * active.
     */
    @Override
    public void register(BasicUser user, DataSource.RegisterCallback callback) {
        mRegisterView.showProgress(true);
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing on
        // the default serial executor.
        new UserRegisterTask(user).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void getUserInfo(final DataSource.RegisterCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String phone = Preferences.getInstance().getTempUsername();
                mDataRepository.getUserInfo(phone, callback);
            }
        }).start();

    }

    @Override
    public void verifyUser(@NonNull String phone) {
        mRegisterView.showProgress(true);
        new UserVerifyTask(phone).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void getTeamList(@NonNull DataSource.GetTeamsCallback callback) {
        mRegisterView.showProgress(true);
        mDataRepository.getTeams(callback);
    }

    @Override
    public void setFavTeam(@NonNull final String teamId, @NonNull final SetFavTeamCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String phone = Preferences.getInstance().getTempUsername();
                mDataRepository.setFavTeam(phone, teamId, callback);
            }
        }).start();
    }

    @Override
    public void setChampTeam(@NonNull final String teamId, @NonNull final SetChampionCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String phone = Preferences.getInstance().getTempUsername();
                mDataRepository.setChampion(phone, teamId, callback);
            }
        }).start();
    }

    /**
     * doInBackground returns success as soon as repository.register returns, so the result
     * reflects the callback only if the repository calls it before returning; otherwise it is
     * false.
     */
    public class UserRegisterTask extends AsyncTask<Void, Void, Boolean> {
        private static final String TAG = "UserRegisterTask";
        private final BasicUser user;
        /**
         * Code from the last onFailure; stays 0 when the failure is a null user.
         */
        private int mError;
        boolean success;

        UserRegisterTask(BasicUser user) {
            this.user = user;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            mDataRepository.register(user, new DataSource.RegisterCallback() {
                @Override
                public void onResponse(BasicUser user) {
                    // A null user counts as failure; on success the name, family, gender and birth
                    // index are copied into Preferences.
                    success = user != null;
                    Preferences myPref = Preferences.getInstance();
                    if (success) {
                        Preferences.getInstance().setFirstName(user.getName());
                        Preferences.getInstance().setLastName(user.getFamily());
                        int gender = user.getGender();
                        Preferences.getInstance().setGender(gender);
                        int birthIndex = (int) user.getBirth();
                        Log.d(TAG, "updateNameField: birthIndex: " + birthIndex);
                        Preferences.getInstance().setBirthIndex(birthIndex);
                    }
                    // Runs whether or not registration succeeded. Clearing the flag first means
                    // each time it is set yields one round of subscriptions to three push topics,
                    // with a callback that ignores both outcomes.
                    if (myPref.getFromUpdate()) {
                        myPref.setFromUpdate(false);
                        AdpPushClient client = AdpPushClient.get();
                        Callback callBack = new Callback() {
                            @Override
                            public void onSuccess(Object o) {

                            }

                            @Override
                            public void onFailure(Throwable throwable) {

                            }
                        };
                        client.subscribe("90tv", callBack);
                        client.subscribe("private/ipl", callBack);
                        client.subscribe("default", callBack);
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    Log.d(TAG, "onFailure: error: " + errorCode);
                    mError = errorCode;
                    success = false;
                }
            });
            return success;
        }

        /**
         * Runs on the main thread. Success saves wizard state "favteam" and opens team selection;
         * failure saves "user_info" and shows mError. When the view is inactive, neither state is
         * saved.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                if (!mRegisterView.isInActive()) {
                    mRegisterView.showProgress(false);
                    Preferences.getInstance().setWizardState("favteam");
                    mRegisterView.gotoTeamSelectPage();
                }
            } else {
                if (!mRegisterView.isInActive()) {
                    Preferences.getInstance().setWizardState("user_info");
                    mRegisterView.showProgress(false);
                    mRegisterView.showError(mError);
                }
            }
        }
    }

    /**
     * Same rule as registration: the result holds only if the repository calls back before
     * verifyUser returns. errorCode -1 means no failure was reported.
     */
    public class UserVerifyTask extends AsyncTask<Void, Void, Boolean> {
        private final String phone;
        private int errorCode = -1;
        private boolean userExist = false;

        UserVerifyTask(String phone) {
            this.phone = phone;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            mDataRepository.verifyUser(phone, new DataSource.CheckUserCallback() {
                @Override
                public void onResponse(boolean exist) {
                    userExist = exist;
                }

                @Override
                public void onFailure(int error) {
                    errorCode = error;
                }
            });
            return userExist;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // An error wins over the result; otherwise an existing user goes home and a new one
            // goes to complete the profile.
            if (!mRegisterView.isInActive()) {
                mRegisterView.showProgress(false);
                if (errorCode != -1)
                    mRegisterView.showError(errorCode);
                else if (result)
                    mRegisterView.gotoHome();
                else
                    mRegisterView.gotoCompleteProfile();
            }
        }
    }
}
