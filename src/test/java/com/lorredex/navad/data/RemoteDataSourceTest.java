/*
 * Drives the repository's remote calls against the test API server and checks each answer against
 * the calls made before it. The tests cover a user registered and read back, a fan count that
 * rises between sign-ups, a prediction scored after the admin sets the result, a late prediction
 * refused, a poll voted once and then judged, and live feelings counted. Each test signs up its
 * own phone number and uses its own match ids or poll, because the server keeps its state for the
 * whole JVM. The nested Answer class holds whatever a callback delivers; await runs the main
 * looper until a value or an error arrives, while calls that answer on the calling thread are read
 * at once.
 */
package com.lorredex.navad.data;

import static com.lorredex.navad.SignedUpUser.api;
import static com.lorredex.navad.SignedUpUser.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.ServerCoordinator;
import com.lorredex.navad.SignedUpUser;
import com.lorredex.navad.callback.GetFeedbackCallback;
import com.lorredex.navad.callback.GetHomeCallbacks;
import com.lorredex.navad.callback.GetLeagueTableCallback;
import com.lorredex.navad.callback.GetMatchStatsCallback;
import com.lorredex.navad.callback.SetChampionCallback;
import com.lorredex.navad.callback.SetFavTeamCallback;
import com.lorredex.navad.callback.VoteCallbacks;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.model.AppConfig;
import com.lorredex.navad.data.model.BasicUser;
import com.lorredex.navad.data.model.ChartData;
import com.lorredex.navad.data.model.PollItemBean;
import com.lorredex.navad.data.model.LastResults;
import com.lorredex.navad.data.model.Leader;
import com.lorredex.navad.data.model.LeaderBoard;
import com.lorredex.navad.data.model.LeagueTableResponseBean;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.data.model.MatchFeedback;
import com.lorredex.navad.data.model.MatchStatsResponseBean;
import com.lorredex.navad.data.model.MobileStats;
import com.lorredex.navad.data.model.TableResultBean;
import com.lorredex.navad.data.model.VoteConfig;
import com.lorredex.navad.data.model.VoteResponseBean;
import com.lorredex.navad.data.model.WeekPoints;
import com.lorredex.navad.data.model.WinnersData;
import com.lorredex.navad.data.model.home.HomeData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote operations of NavadApplication's DataRepository against the API server stand-in:
 * each answer is what the server computed from the calls before it (profiles, fans, predictions
 * scored once the admin sets a result, polls, live feelings). Every test has its own user, as the
 * server keeps its state for the whole JVM; the admin URLs play the server's operators.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDataSourceTest {

    private DataRepository repository;

    @Before
    public void setUp() {
        // Taken from the application's component in every test, because each Robolectric test gets
        // a new application.
        repository = ((NavadApplication) RuntimeEnvironment.getApplication()).getDataRepositoryComponent().getDataRepository();
    }

    @Test
    public void usersAreVerifiedRegisteredAndReadBack() {
        final Answer<BasicUser> registered = new Answer<>(), info = new Answer<>(), unknown = new Answer<>(),
                offline = new Answer<>();
        String user = SignedUpUser.login("09120000501");
        // these callers read the result right after the call, so the callback has run by then
        assertFalse(verify(user));
        repository.register(new BasicUser("Sara Jane", "Karimi", user, 2, 3, "sara@example.com"), registered.user());
        // The name comes back as sent, including its space.
        assertEquals("Sara Jane", registered.value.getName());
        assertTrue(verify(user));

        repository.getUserInfo(user, info.user());
        assertEquals("Karimi", info.value.getFamily());
        assertEquals(2, info.value.getGender());
        assertEquals(3, info.value.getBirth());
        // A phone that was never signed up makes getUserInfo fail with 500.
        repository.getUserInfo("989120000599", unknown.user());
        assertEquals(Integer.valueOf(500), unknown.error);
        // the same failure without a network is told apart
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same request fails with 5 instead of 500, so a caller can
        // tell the two cases apart.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        repository.getUserInfo("989120000599", offline.user());
        assertEquals(Integer.valueOf(5), offline.error);
    }

    @Test
    public void fansAreCountedAndHomeShowsTheChoices() {
        // Fan counts are kept on the server across tests, so earlier users may already be fans of
        // team 13; only the step between two sign-ups is compared.
        String other = signUp("09120000502", "Test", "User", 0, 0);
        Answer<Integer> first = new Answer<>(), second = new Answer<>(), champion = new Answer<>();
        repository.setFavTeam(other, "13", first.fans());
        String user = signUp("09120000503", "Test", "User", 0, 0);
        repository.setFavTeam(user, "13", second.fans());
        // The second fan of team 13 gets a count one higher than the first, whatever the starting
        // count was.
        assertEquals(first.value + 1, (int) second.value);
        repository.setChampion(user, "9", champion.champion());
        assertTrue(champion.value >= 1);
        // The successful calls also leave both choices in Preferences, read here under the temp
        // username, which signUp left set to the second user.
        assertEquals(13, Preferences.getInstance().getFavTeam());
        assertEquals(9, Preferences.getInstance().getChampTeam());

        final Answer<HomeData> home = new Answer<>();
        repository.getHome(true, user, new GetHomeCallbacks() {
            @Override
            public void onResponse(HomeData data) {
                home.value = data;
            }

            @Override
            public void onFailure(int errorCode) {
                home.error = errorCode;
            }
        });
        // The home data is read right after the call, so its callback must already have run; it
        // carries the same team 13 and champion 9 chosen above.
        assertEquals(13, home.value.getTournament().getFavTeam());
        assertEquals(9, home.value.getTournament().getChampion().getTeam());
        assertTrue(home.value.getTournament().getChampion().getmPoint() > 0);
        Match favMatch = home.value.getTournament().getFavMatch();
        // The favourite match is one in which team 13 plays on either side.
        assertTrue(favMatch.getTeam1Id() == 13 || favMatch.getTeam2Id() == 13);
        assertEquals(3, home.value.getColor().size());
    }

    @Test
    public void aPredictionIsScoredOnceTheServerHasTheResult() {
        String user = signUp("09120000504", "Test", "User", 0, 0);
        // Syncing first gives this user's table all 64 matches before the prediction is sent.
        assertEquals(64, matches().size());
        final Answer<VoteResponseBean> sent = new Answer<>();
        // match 20: South Korea - Mexico, group 2, which no other test plays
        repository.sendPrediction(null, user, 20, "21", sent.vote());
        assertEquals("OK", await(sent).getStatus());
        // The admin sets status 3 and a 2-1 score; every read after this sees the result, and the
        // server scores the prediction against it.
        api("admin/match?id=20&status=3&score1=2&score2=1");

        Match match = null;
        for (Match m : matches())
            if (m.getId() == 20)
                match = m;
        assertEquals(3, match.getStatus());
        // An exact 2-1 prediction on a 2-1 result scores 10 here, the same figure the week, chart
        // and leaderboard checks below expect.
        assertEquals(10, match.getPoint());
        assertEquals(2, match.getPred1());

        final Answer<WeekPoints> weeks = new Answer<>();
        // Asks for week 1, and the match's 10 points are in the first entry.
        repository.getWeeks(user, 1, new DataSource.WeeksCallback() {
            @Override
            public void onResponse(WeekPoints response, int lastWeekId, int lastSubmittedWeek) {
                weeks.value = response;
            }

            @Override
            public void onFailure(int errorCode) {
                weeks.error = errorCode;
            }
        });
        assertEquals(1, weeks.value.getPoints().get(0).getWeek());
        assertEquals(10, weeks.value.getPoints().get(0).getPoint());

        final Answer<ChartData> chart = new Answer<>();
        repository.getChartData(user, new DataSource.ChartCallback() {
            @Override
            public void onResponse(ChartData response) {
                chart.value = response;
            }

            @Override
            public void onFailure(int errorCode) {
                chart.error = errorCode;
            }
        });
        assertEquals(10, chart.value.getEarned());
        // earned must be exactly 10, while the points total is only checked as at least 10.
        assertTrue(chart.value.getPoints() >= 10);

        final Answer<LeaderBoard> board = new Answer<>();
        repository.getLeaderBoard(user, new DataSource.LeaderBoardCallback() {
            @Override
            public void onResponse(LeaderBoard leaderBoard) {
                board.value = leaderBoard;
            }

            @Override
            public void onFailure(int errorCode) {
                board.error = errorCode;
            }
        });
        // the user's row is among the top ten, or else among the rows around the user
        Leader me = null;
        List<Leader> rows = new ArrayList<>(board.value.getTopRanks());
        rows.addAll(board.value.getMyRanks());
        for (Leader leader : rows)
            if (leader.isMe())
                me = leader;
        assertEquals(10, me.getPoints());
        assertTrue(me.getRank() >= 1);

        final Answer<LeagueTableResponseBean> table = new Answer<>();
        // The league table answer may arrive later, so it is awaited, unlike the calls above.
        repository.getLeagueTable(true, new GetLeagueTableCallback() {
            @Override
            public void getSuccess(LeagueTableResponseBean leagueTableResponseBean) {
                table.value = leagueTableResponseBean;
            }

            @Override
            public void getFailure(int resultcode) {
                table.error = resultcode;
            }
        });
        TableResultBean korea = null;
        for (TableResultBean row : await(table).getTableResultBeen())
            if (row.getTeamId() == 8)
                korea = row;
        // Team 8's row shows the 2-1 home win: 3 points, 2 goals for and 1 against.
        assertEquals(3, korea.getPoints());
        assertEquals(2, korea.getGoalsFor());
        assertEquals(1, korea.getGoalsAgainst());

        final Answer<MatchStatsResponseBean> stats = new Answer<>();
        final Answer<Match> local = new Answer<>();
        repository.getMatchStats(20, new GetMatchStatsCallback() {
            @Override
            public void getStatsSuccess(MatchStatsResponseBean response, Match match, LastResults lastResults) {
                local.value = match;
                stats.value = response;
            }

            @Override
            public void getStatsFailure(int resultcode) {
                stats.error = resultcode;
            }
        });
        // The match stats may answer later too, so they are awaited before the status and score
        // are read.
        assertEquals(3, await(stats).getStatus());
        assertEquals(2, stats.value.getScore1());
        // This user's "21" is the only prediction for the match, so it is first in the top
        // predictions.
        assertEquals("21", stats.value.getTopPreds().get(0).getName());
        // the one prediction is a home win: a whole share
        assertEquals(100.0, stats.value.getResults().getWin1P(), 0);
        // The match passed along with the stats still holds the prediction's second digit, 1.
        assertEquals(1, local.value.getPred2());
    }

    @Test
    public void aPredictionForAStartedMatchIsRefused() {
        String user = signUp("09120000505", "Test", "User", 0, 0);
        // Status 2 is set before the prediction is sent, and the server then refuses it with 300.
        api("admin/match?id=21&status=2");
        Answer<VoteResponseBean> late = new Answer<>();
        repository.sendPrediction(null, user, 21, "10", late.vote());
        // await returns null on a failure, so the test reads the error that the callback stored
        // instead.
        await(late);
        assertEquals(Integer.valueOf(300), late.error);
    }

    @Test
    public void aVoteIsCountedOnceAndItsPollJudged() throws Exception {
        String user = signUp("09120000506", "Test", "Voter", 0, 0);
        // Opens a poll with three options; the id in the server's reply must be the one the voting
        // config names as current.
        int poll = api("admin/poll/open?desc=Best+keeper&options=Alisson,Neuer,Courtois").getInt("id");
        assertEquals(poll, voting(user).getConfig().getId());

        // as PollFragment sends it
        Answer<VoteResponseBean> vote = new Answer<>(), again = new Answer<>();
        // The vote is sent through ServerCoordinator directly, with option "1", the first item.
        ServerCoordinator.getInstance().vote(null, user, poll, "1", false, vote.vote());
        assertEquals("OK", await(vote).getStatus());
        VoteConfig counted = voting(user);
        assertEquals("1", counted.getVote().getVote());
        // The config is passed through a Parcel to check that its Parcelable form keeps the id.
        AppConfig config = parcelled(counted.getConfig());
        assertEquals(poll, config.getId());
        // items are numbered from 1
        assertEquals(1, counted.getConfig().getItems().get(0).getCount());
        // A second vote on the same poll fails with 200, and the first vote stays: the history
        // below still shows "1".
        ServerCoordinator.getInstance().vote(null, user, poll, "2", false, again.vote());
        await(again);
        assertEquals(Integer.valueOf(200), again.error);

        // Closing with dest=1 makes option 1 the poll's destOption; this user voted 1, so the
        // first winner is "Test Voter", the name and family given to signUp.
        api("admin/poll/close?dest=1");
        final Answer<MobileStats> history = new Answer<>();
        repository.getVoteHistory(user, new DataSource.GetResultCallback() {
            @Override
            public void onSuccess(MobileStats mobileStats) {
                history.value = mobileStats;
            }

            @Override
            public void onError(int errorCode) {
                history.error = errorCode;
            }
        });
        assertEquals(poll, history.value.getId());
        assertEquals("1", history.value.getVote());
        assertEquals("1", history.value.getDestOption());
        // MobileStats keeps its destOption through a Parcel as well.
        MobileStats stats = parcelled(history.value);
        assertEquals("1", stats.getDestOption());
        final Answer<WinnersData> winners = new Answer<>();
        repository.getWinners(new DataSource.GetWinnersCallback() {
            @Override
            public void onSuccess(WinnersData data) {
                winners.value = data;
            }

            @Override
            public void onError(int code) {
                winners.error = code;
            }
        });
        assertEquals(poll, winners.value.getVotingId());
        assertEquals("Test Voter", winners.value.getWinners().get(0).getName());
    }

    @Test
    public void liveFeelingsAreReadBack() {
        String user = signUp("09120000507", "Test", "User", 0, 0);
        api("admin/match?id=22&status=2");
        api("admin/feedback?id=22&feel=0&sender=" + user);
        // One sender gives two feelings, first 0 and then 2.
        api("admin/feedback?id=22&feel=2&sender=" + user);
        final Answer<MatchFeedback> feedback = new Answer<>();
        repository.getFeedbacks(user, 22, new GetFeedbackCallback() {
            @Override
            public void onResponse(MatchFeedback matchFeedback) {
                feedback.value = matchFeedback;
            }

            @Override
            public void onFailure(int errorCode) {
                feedback.error = errorCode;
            }
        });
        // stat counts only the sender's latest feeling, so the 2 is counted and the 0 is not,
        // while the feedback list keeps both entries.
        assertEquals(1, await(feedback).getStat()[2]);
        assertEquals(0, feedback.value.getStat()[0]);
        assertEquals(2, feedback.value.getFeedbacks().size());
    }

    /** A callback's outcome: the value it was given, or its error code. */
    private static class Answer<T> {
        /**
         * Both fields are volatile because a callback may set them on another thread while await
         * polls them from the test thread.
         */
        volatile T value;
        volatile Integer error;

        /**
         * Each factory returns a callback that stores into this Answer; the cast to T is
         * unchecked, so the caller must choose a matching T, such as Answer<BasicUser> for user().
         */
        DataSource.RegisterCallback user() {
            return new DataSource.RegisterCallback() {
                @Override
                public void onResponse(BasicUser user) {
                    value = (T) user;
                }

                @Override
                public void onFailure(int errorCode) {
                    error = errorCode;
                }
            };
        }

        SetFavTeamCallback fans() {
            return new SetFavTeamCallback() {
                @Override
                public void onResponse(int fanCount) {
                    // The fan count is boxed so that it fits a T of Integer.
                    value = (T) Integer.valueOf(fanCount);
                }

                @Override
                public void onFailure(int errorCode) {
                    error = errorCode;
                }
            };
        }

        SetChampionCallback champion() {
            return new SetChampionCallback() {
                @Override
                public void onResponse(int fanCount) {
                    value = (T) Integer.valueOf(fanCount);
                }

                @Override
                public void onFailure(int errorCode) {
                    error = errorCode;
                }
            };
        }

        VoteCallbacks vote() {
            return new VoteCallbacks() {
                @Override
                public void voteSuccess(PollItemBean itemBean, String result, VoteResponseBean response) {
                    value = (T) response;
                }

                @Override
                public void voteFailure(int resultCode) {
                    error = resultCode;
                }
            };
        }
    }

    /** value read back from a Parcel as a Bundle's extra, as the system passes it on. */
    private static <T extends Parcelable> T parcelled(T value) {
        // The value goes into a Bundle as an extra and is written to a Parcel; the position is
        // then reset to 0 so that reading starts at the front.
        Bundle extras = new Bundle();
        extras.putParcelable("value", value);
        Parcel parcel = Parcel.obtain();
        extras.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The value's own class loader lets the Bundle rebuild the app's Parcelable class while
        // reading.
        Bundle read = parcel.readBundle(value.getClass().getClassLoader());
        parcel.recycle();
        // The returned object is a new instance built from the parcel's bytes, so a field that the
        // Parcelable code does not write would come back at its default.
        return read.getParcelable("value");
    }

    /** Waits for an answer that comes from another thread or through the main looper. */
    private static <T> T await(Answer<T> answer) {
        // Either field being set ends the wait; SignedUpUser.await runs the main looper between
        // checks and fails after 30 seconds, and on an error this returns null.
        SignedUpUser.await(() -> answer.value != null || answer.error != null);
        return answer.value;
    }

    private boolean verify(String user) {
        final Answer<Boolean> exists = new Answer<>();
        repository.verifyUser(user, new DataSource.CheckUserCallback() {
            @Override
            public void onResponse(boolean isUserExist) {
                exists.value = isUserExist;
            }

            @Override
            public void onFailure(int errorCode) {
                exists.error = errorCode;
            }
        });
        // Read without waiting, so this works only when verifyUser calls back before it returns.
        return exists.value;
    }

    private List<Match> matches() {
        final Answer<List<Match>> matches = new Answer<>();
        // Unlike the read in DataRepositoryTest, this passes false and waits through await,
        // because its answer may arrive later.
        repository.getAllMatches(false, Preferences.getInstance().getTempUsername(), new DataSource.GetMatchesCallback() {
            @Override
            public void onSuccess(List<Match> list) {
                matches.value = list;
            }

            @Override
            public void onError(int code) {
                matches.error = code;
            }
        });
        return await(matches);
    }

    private VoteConfig voting(String user) {
        final Answer<VoteConfig> voting = new Answer<>();
        repository.getVotting(user, new DataSource.GetVoteCallback() {
            @Override
            public void onSuccess(VoteConfig voteConfig) {
                voting.value = voteConfig;
            }

            @Override
            public void onError(int errorCode) {
                voting.error = errorCode;
            }
        });
        // Like verify, this is read at once with no wait, and an error leaves it null.
        return voting.value;
    }
}
