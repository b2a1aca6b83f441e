/*
 * Forwards main-screen requests from the view to a DataRepository, mostly by starting a new Thread
 * per call so that the repository work leaves the caller's thread and answers through the given
 * callback. Several requests take no phone argument and read it from Preferences.getTempUsername
 * inside the worker thread. Match statistics take two steps: loadMatchStatsById fetches the match,
 * then loadMatchStats asks for its stats, copies them into the match and hands both to the view.
 * Failures go to View.showError, and these view updates are skipped once isInActive reports true.
 * deleteMessage, updateMessagesReadState, clearCacheForKey, getTeamList and loadMatchStats run
 * directly on the caller's thread.
 */
package com.lorredex.navad.main;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.lorredex.navad.callback.GetHomeCallbacks;
import com.lorredex.navad.callback.GetMatchStatsCallback;
import com.lorredex.navad.callback.GetMessageCallback;
import com.lorredex.navad.callback.MessageCountCallback;
import com.lorredex.navad.callback.SetChampionCallback;
import com.lorredex.navad.callback.SetFavTeamCallback;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.DataRepository;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.BasicUser;
import com.lorredex.navad.data.model.LastResults;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.data.model.MatchStatsResponseBean;

import javax.inject.Inject;

/**
 * Listens to user actions from the UI, retrieves the data and updates the
 * UI as required.
 */
public final class MainPresenter implements MainContract.HomePresenter {

    public static final String KEY_PAGE_ONE = "home";
    private static final String TAG = MainPresenter.class.getSimpleName();

    /**
     * Every data request goes through this repository; it is set once in the constructor.
     */
    @NonNull
    private final DataRepository mDataRepository;

    /**
     * Touched only by the match-stats path and by getTeamList.
     */
    @NonNull
    private final MainContract.View mHomeView;

    /**
     * Dagger builds instances through MainPresenter_Factory using this constructor.
     */
    @Inject
    public MainPresenter(DataRepository dataRepository, MainContract.View homeView) {
        mDataRepository = dataRepository;
        mHomeView = homeView;
    }

    @Override
    public void getHome(final boolean reload, final GetHomeCallbacks callback) {
        // Each call starts its own thread, so two quick calls run concurrently and their callbacks
        // can arrive in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The phone is read when the thread runs, not when getHome is called, so it
                // reflects the preference value at that moment.
                String phone = Preferences.getInstance().getTempUsername();
                mDataRepository.getHome(reload, phone, callback);
            }
        }).start();
    }

    @Override
    public void getMessages(final GetMessageCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mDataRepository.getMessages(callback);
            }
        }).start();
    }

    @Override
    public boolean deleteMessage(int messageId) {
        // Runs synchronously on the caller's thread and returns the repository's answer as it is.
        return mDataRepository.deleteMessage(messageId);
    }

    @Override
    public boolean updateMessagesReadState() {
        return mDataRepository.updateReadState();
    }

    @Override
    public void getNewMessagesCount(final MessageCountCallback messageCountCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mDataRepository.getNewMessagesCount(messageCountCallback);
            }
        }).start();
    }

    @Override
    public void getNextMatch(final int id, final DataSource.GetMatchCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mDataRepository.getNextMatch(id, callback);
            }
        }).start();
    }

    @Override
    public void getAllMatchesForTeam(final String teamId, final DataSource.GetTeamMatchCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mDataRepository.getAllMatchesForTeam(teamId, callback);
            }
        }).start();
    }

    @Override
    public void getVotting(final String phone, final DataSource.GetVoteCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mDataRepository.getVotting(phone, callback);
            }
        }).start();
    }

    @Override
    public void getVoteHistory(final String phone, final DataSource.GetResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mDataRepository.getVoteHistory(phone, callback);
            }
        }).start();
    }

    @Override
    public void getWinners(final DataSource.GetWinnersCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mDataRepository.getWinners(callback);
            }
        }).start();
    }

    @Override
    public void getWeeks(final int pageNo, final DataSource.WeeksCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unlike getChartData, the phone comes from Preferences here; only pageNo comes
                // from the caller.
                mDataRepository.getWeeks(Preferences.getInstance().getTempUsername(), pageNo, callback);
            }
        }).start();
    }

    @Override
    public void getChartData(final String phone, final DataSource.ChartCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The phone comes from the caller, not from Preferences.
                mDataRepository.getChartData(phone, callback);
            }
        }).start();
    }

    @Override
    public void getLeaderBoard(final DataSource.LeaderBoardCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String phone = Preferences.getInstance().getTempUsername();
                mDataRepository.getLeaderBoard(phone, callback);
            }
        }).start();
    }

    @Override
    public void clearCacheForKey(String key) {
        // Synchronous; the key is passed through untouched.
        mDataRepository.clearKey(key);
    }

    @Override
    public void loadMatchStatsById(final int id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both branches run on whatever thread the repository uses to call back.
                mDataRepository.getMatch(id, new DataSource.GetMatchCallback() {
                    @Override
                    public void onSuccess(Match match, LastResults lastResults) {
                        // This chains straight into the stats request on that same thread, with no
                        // further thread started.
                        loadMatchStats(match);
                    }

                    @Override
                    public void onError(final int resCode) {
                        // Posted to the main thread, where the view's toast can be made.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The check runs inside the posted message, so it sees the view's
                                // state when the message executes, not when the error arrived.
                                if (mHomeView.isInActive()) {
                                    return;
                                }
                                mHomeView.showError(resCode);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    @Override
    public void getMatch(final int id, final DataSource.GetMatchCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unlike loadMatchStatsById, the caller's own callback receives the match, and the
                // view is not touched.
                mDataRepository.getMatch(id, callback);
            }
        }).start();
    }

    @Override
    public void loadMatchStats(final Match match) {
        // No thread is started here, so the stats request runs on the caller's thread (the worker
        // thread when reached from loadMatchStatsById). A null match throws at getId.
        mDataRepository.getMatchStats(match.getId(), new GetMatchStatsCallback() {
            @Override
            public void getStatsSuccess(MatchStatsResponseBean statsResponseBean, Match matchStats, LastResults lastResults) {
                if (mHomeView.isInActive()) {
                    return;
                }
                // Only the stats are copied across, so the view receives the caller's original
                // Match object with its stats filled in.
                match.setStats(matchStats.getStats());
                mHomeView.showMatchStats(statsResponseBean, match, lastResults);
            }

            @Override
            public void getStatsFailure(int resultcode) {
                if (mHomeView.isInActive()) {
                    return;
                }
                // This is not posted through a Handler, so showError runs on whichever thread the
                // repository delivers the failure on.
                mHomeView.showError(resultcode);
            }
        });
    }

    @Override
    public void register(final BasicUser user, final DataSource.RegisterCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The user object goes to the repository unchanged; the outcome comes back through
                // the callback.
                mDataRepository.register(user, callback);
            }
        }).start();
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
    public void getTeamList(@NonNull DataSource.GetTeamsCallback callback) {
        // The progress indicator is switched on here on the caller's thread; this class never
        // calls showProgress(false).
        mHomeView.showProgress(true);
        mDataRepository.getTeams(callback);
    }

    @Override
    public void setFavTeam(@NonNull final String teamId, @NonNull final SetFavTeamCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String phone = Preferences.getInstance().getTempUsername();
                // The phone is read from Preferences inside the worker thread and sent together
                // with the chosen team id.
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
                // Works the same way as setFavTeam, but calls the repository's setChampion.
                mDataRepository.setChampion(phone, teamId, callback);
            }
        }).start();
    }
}
