package com.lorredex.navad.register;

import android.support.annotation.NonNull;

import com.lorredex.navad.callback.SetChampionCallback;
import com.lorredex.navad.callback.SetFavTeamCallback;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.BasicUser;

/**
 * This specifies the contract between the sign-up screens and their presenter.
 */
public interface RegisterContract {

    interface View {

        void showProgress(boolean show);

        boolean isInActive();

        void showError(int error);

        void gotoHome();

        void gotoCompleteProfile();

        void gotoTeamSelectPage();
    }

    /**
     * Profile and team choices, shared by the sign-up wizard and the main screen's settings.
     */
    interface Registration {

        void register(BasicUser user, DataSource.RegisterCallback callback);

        void getUserInfo(DataSource.RegisterCallback callback);

        void getTeamList(@NonNull DataSource.GetTeamsCallback callback);

        void setFavTeam(@NonNull String teamId, @NonNull SetFavTeamCallback callback);

        void setChampTeam(@NonNull String teamId, @NonNull SetChampionCallback callback);
    }

    interface RegisterPresenter extends Registration {

        /**
         * Asks the server whether the phone already has a profile, then leads the view home or to
         * the profile form.
         */
        void verifyUser(@NonNull String phone);
    }
}
