/*
 * Serves the app's data requests by choosing, per request, between a remote source, a local source
 * and an in-memory map keyed by strings. Reads that can be cached check the map first and, on a
 * miss, fetch from the remote (or local) source and store the result with processLoadedData before
 * answering the caller. Two AsyncTask loaders run remote match and stats calls on the thread pool
 * and deliver results in onPostExecute. Favourite and champion team choices, whether set by the
 * user or found in home data from the server, are written to Preferences and mirrored as push
 * topics and tags.
 */
package com.lorredex.navad.data;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.callback.GetFeedbackCallback;
import com.lorredex.navad.callback.GetHomeCallbacks;
import com.lorredex.navad.callback.GetLeagueTableCallback;
import com.lorredex.navad.callback.GetMatchStatsCallback;
import com.lorredex.navad.callback.GetMessageCallback;
import com.lorredex.navad.callback.MessageCountCallback;
import com.lorredex.navad.callback.ResultsCallback;
import com.lorredex.navad.callback.SetChampionCallback;
import com.lorredex.navad.callback.SetFavTeamCallback;
import com.lorredex.navad.callback.VoteCallbacks;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.model.BasicUser;
import com.lorredex.navad.data.model.ChartData;
import com.lorredex.navad.data.model.PollItemBean;
import com.lorredex.navad.data.model.LastResults;
import com.lorredex.navad.data.model.LeaderBoard;
import com.lorredex.navad.data.model.LeagueTableResponseBean;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.data.model.MatchResultBean;
import com.lorredex.navad.data.model.MatchStatsResponseBean;
import com.lorredex.navad.data.model.MobileStats;
import com.lorredex.navad.data.model.TeamResultBean;
import com.lorredex.navad.data.model.VoteConfig;
import com.lorredex.navad.data.model.VoteResponseBean;
import com.lorredex.navad.data.model.WeekPoints;
import com.lorredex.navad.data.model.WinnersData;
import com.lorredex.navad.data.model.home.HomeData;
import com.lorredex.navad.data.model.message.Message;
import com.lorredex.navad.data.source.Local;
import com.lorredex.navad.data.source.Remote;
import com.lorredex.navad.utils.Utils;
import com.lorredex.push.AdpPushClient;

import dagger.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Combines the remote and local data sources behind an in-memory cache.
 */
@Singleton
public class DataRepository implements DataSource , CacheOperations {
	/**
	 * Cache keys for mCachedObjects; the weeks key gets the page number appended, so page 2 is
	 * stored under "weeks2" and each page is cached separately.
	 */
	private static final String KEY_WEEKS = "weeks";
	private static final String KEY_PAGE_ONE = "home";
	private static final String KEY_WINNERS = "Winners";
	private static final String KEY_VOTE_HISTORY = "votehistory";
	private static final String KEY_LEAGUE = "league";
	private static final String KEY_LEADERBOARD = "leaderboard";
	private static final String KEY_LEAGUE_TABLE = "league_table";
	private static final String KEY_VOTTING = "votting";
	private static final String KEY_USER_INFO = "user_info";
	private static final String TAG = "DataRepository";


	/**
	 * Stays null until processLoadedData first stores something, so every reader checks for null
	 * before containsKey; volatile makes the lazily created map visible to other threads.
	 */
	private volatile Map<String, Object> mCachedObjects;
	private final DataSource mRemoteDataSource;
	private final DataSource mLocalDataSource;

	@Inject
	public DataRepository(@Remote DataSource remoteDataSource,
				   @Local DataSource localDataSource) {
		mRemoteDataSource = remoteDataSource;
		mLocalDataSource = localDataSource;
	}


	@Override
	public void getWeeks(@NonNull String phone, final int pageNo, @NonNull final WeeksCallback callback) {
		Preconditions.checkNotNull(callback);
		// On a cache hit, page 1 still reads the prediction and match counts fresh from the local
		// source, while other pages report 0 for both.
		if (mCachedObjects != null && mCachedObjects.containsKey(KEY_WEEKS + pageNo)) {
			int count = 0;
			int matchCount = 0;
			if (pageNo == 1) {
				count = ((LocalOperations) mLocalDataSource).getUserPredictionCount();
				matchCount = ((LocalOperations) mLocalDataSource).getMatchesCount();

			}
			callback.onResponse((WeekPoints) mCachedObjects.get(KEY_WEEKS + pageNo), count, matchCount);
		} else {
			// On a miss, the counts the server returns are replaced by the local ones for page 1
			// only; the WeekPoints object is cached before the caller is answered.
			mRemoteDataSource.getWeeks(phone, pageNo, new WeeksCallback() {
				@Override
				public void onResponse(WeekPoints weekPoints, int userParticipation, int matchCount) {
					if (pageNo == 1) {
						userParticipation = ((LocalOperations) mLocalDataSource).getUserPredictionCount();
						matchCount = ((LocalOperations) mLocalDataSource).getMatchesCount();

					}
					processLoadedData(weekPoints, KEY_WEEKS + pageNo);
					callback.onResponse(weekPoints, userParticipation, matchCount);
				}

				@Override
				public void onFailure(int errorCode) {
					callback.onFailure(errorCode);
				}
			});
		}
	}

	@Override
	public void verifyUser(@NonNull String phone, @NonNull final CheckUserCallback callback) {
		Preconditions.checkNotNull(callback);
		mRemoteDataSource.verifyUser(phone, callback);
	}

	@Override
	public void register(@NonNull BasicUser user, @NonNull final RegisterCallback callback) {
		Preconditions.checkNotNull(callback);
		mRemoteDataSource.register(user, callback);
	}

	@Override
	public void getUserInfo(String phone, final RegisterCallback callback) {
		// Not cached: every call goes to the remote source.
		mRemoteDataSource.getUserInfo(phone, new RegisterCallback() {
			@Override
			public void onResponse(BasicUser user) {
				callback.onResponse(user);
			}

			@Override
			public void onFailure(int errorCode) {
				callback.onFailure(errorCode);
			}
		});
	}

	@Override
	public void getVotting(String phone, final GetVoteCallback getVoteCallback) {
		Preconditions.checkNotNull(getVoteCallback);
		// Voting config is not cached, so each call reaches the server.
		mRemoteDataSource.getVotting(phone, new GetVoteCallback() {
			@Override
			public void onSuccess(VoteConfig vote) {
				Log.d(TAG, "getVotting onSuccess: server call");
				getVoteCallback.onSuccess(vote);
			}

			@Override
			public void onError(int resCode) {
				getVoteCallback.onError(resCode);

			}
		});
	}

	@Override
	public void getVoteHistory(String phone, final GetResultCallback callback) {
		Preconditions.checkNotNull(callback);
		// The cache key does not include the phone, so once a history is stored, later calls
		// return it whatever phone they pass, until clearKey removes it.
		if (mCachedObjects != null && mCachedObjects.containsKey(KEY_VOTE_HISTORY)) {
			callback.onSuccess((MobileStats) mCachedObjects.get(KEY_VOTE_HISTORY));
		} else {
			mRemoteDataSource.getVoteHistory(phone, new GetResultCallback() {
				@Override
				public void onSuccess(MobileStats vote) {
					processLoadedData(vote, KEY_VOTE_HISTORY);
					callback.onSuccess(vote);
				}

				@Override
				public void onError(int resCode) {
					callback.onError(resCode);
				}
			});
		}
	}

	@Override
	public void getWinners(@NonNull final GetWinnersCallback callback) {
		Preconditions.checkNotNull(callback);
		if (mCachedObjects != null && mCachedObjects.containsKey(KEY_WINNERS)) {
			callback.onSuccess((WinnersData) mCachedObjects.get(KEY_WINNERS));
		} else {
			mRemoteDataSource.getWinners(new GetWinnersCallback() {
				@Override
				public void onSuccess(WinnersData winners) {
					processLoadedData(winners, KEY_WINNERS);
					callback.onSuccess(winners);
				}

				@Override
				public void onError(int resCode) {
					callback.onError(resCode);
				}
			});
		}
	}

	@Override
	public void getAllMatches(boolean local, String phone, @NonNull final GetMatchesCallback callback) {
		// local=true reads from the cache or the local source; local=false always starts a remote
		// load. Both paths store the list under the same league key.
		if (local) {
			if (mCachedObjects != null && mCachedObjects.containsKey(KEY_LEAGUE)) {
				callback.onSuccess((List<Match>) mCachedObjects.get(KEY_LEAGUE));

			} else {
				mLocalDataSource.getAllMatches(local, phone, new GetMatchesCallback() {
					@Override
					public void onSuccess(List<Match> matches) {
						processLoadedData(matches, KEY_LEAGUE);

						callback.onSuccess(matches);
					}

					@Override
					public void onError(int resCode) {
						callback.onError(resCode);
					}
				});


			}
		} else {

			// The remote load is handed to MatchesLoader, which answers the callback from
			// onPostExecute.
			new MatchesLoader(phone , callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


		}

	}


	/**
	 * Loads matches on the thread pool and reports back in onPostExecute. The code 100 marks
	 * success; any other value (500 when no answer came) is passed on as the error code.
	 */
	private class MatchesLoader extends AsyncTask<Void, Void, Integer> {

		private List<Match> thisMatches;
		/**
		 * Starts at 500; the remote callback overwrites it with 100 on success or with the error
		 * code it reports.
		 */
		Integer res = 500;
		private final GetMatchesCallback callback;
		private final String phone;

		MatchesLoader(String phone,final GetMatchesCallback callback) {
			this.callback = callback;
			this.phone = phone;
		}


		@Override
		protected Integer doInBackground(Void... params) {
			// doInBackground returns res as it stands when getAllMatches returns, so the result
			// reflects only callbacks that have already run by then.
			mRemoteDataSource.getAllMatches(false,phone, new GetMatchesCallback() {
				@Override
				public void onSuccess(List<Match> matches) {
					res = 100;
					processLoadedData(matches, KEY_LEAGUE);

					thisMatches = matches;
				}

				@Override
				public void onError(int resCode) {
					res = resCode;
				}
			});


			return res;
		}


		@Override
		protected void onPostExecute(Integer res) {
			super.onPostExecute(res);
			// res is an Integer; comparing with 100 unboxes it, and any other value, such as 500
			// or a server code, goes to onError.
			if (res == 100) {
				callback.onSuccess(thisMatches);

			} else {
				callback.onError(res);
			}

		}
	}

	@Override
	public void setFavTeam(@NonNull final String phone , @NonNull final String teamId, @NonNull final SetFavTeamCallback callback) {
		Preconditions.checkNotNull(callback);
		mRemoteDataSource.setFavTeam(phone, teamId, new SetFavTeamCallback() {
			@Override
			public void onResponse(int fanCount) {
				// Both ids are compared by absolute value. For example, with no stored team (0)
				// and teamId "5", the code subscribes to "w5" and stores 5; with stored 3 and
				// teamId "5", it leaves "w3" and joins "w5". A teamId that is not a number makes
				// Integer.valueOf throw.
				int teamIdInt = Math.abs(Integer.valueOf(teamId));
				int oldFavTeam = Math.abs(Preferences.getInstance().getFavTeam());
				if(oldFavTeam == 0){
					subscribe("w"+String.valueOf(teamIdInt));
					updateFavTeam(teamIdInt);

				}else if (oldFavTeam != teamIdInt) {
					updateFavTeamAndSubscription(oldFavTeam, teamIdInt);
				}

				// The caller hears of success only after the preferences and subscriptions have
				// been updated.
				callback.onResponse(fanCount);
			}

			@Override
			public void onFailure(int resCode) {
				callback.onFailure(resCode);
			}
		});
	}

	@Override
	public void setChampion(@NonNull final String phone , @NonNull final String teamId, @NonNull final SetChampionCallback callback) {
		Preconditions.checkNotNull(callback);
		mRemoteDataSource.setChampion(phone, teamId, new SetChampionCallback() {
			@Override
			public void onResponse(int fanCount) {
				// Unlike setFavTeam, the ids are compared here with their signs, and the first
				// choice also adds a "c" tag alongside the subscription.
				int teamIdInt = Integer.valueOf(teamId);

				int oldChampTeam = Preferences.getInstance().getChampTeam();

				if(oldChampTeam == 0){
					subscribe("c"+String.valueOf(teamIdInt));
					Utils.addTag("c"+String.valueOf(teamIdInt),AdpPushClient.get());
					updateChampTeam(teamIdInt);

				}else if (oldChampTeam != teamIdInt) {
					updateChampTeamAndSubscription(oldChampTeam, teamIdInt);
				}
				callback.onResponse(fanCount);
			}

			@Override
			public void onFailure(int resCode) {
				callback.onFailure(resCode);
			}
		});
	}


	@Override
	public void getTeams(@NonNull final GetTeamsCallback callback) {
		// The local lookup runs on a new thread, so the callback runs on whatever thread the local
		// source answers from.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mLocalDataSource.getTeams(callback);
			}
		}).start();
	}

	@Override
	public void loadResults(final String team1, final String team2, final ResultsCallback callback) {
		mRemoteDataSource.loadResults(team1, team2, callback);
	}

	@Override
	public void getChartData(@NonNull String phone, @NonNull final ChartCallback callback) {
		// Chains two sources: the remote chart is fetched first, then the local earned points, and
		// the result is the local ChartData with its points replaced by the remote points. A
		// failure in either step reaches the caller's onFailure.
		mRemoteDataSource.getChartData(phone, new ChartCallback() {
			@Override
			public void onResponse(final ChartData chartData) {
				getEarnedPoints(new ChartCallback() {
					@Override
					public void onResponse(ChartData data) {
						data.setPoints(chartData.getPoints());
						callback.onResponse(data);
					}

					@Override
					public void onFailure(int errorCode) {
						callback.onFailure(errorCode);
					}
				});
			}

			@Override
			public void onFailure(int errorCode) {
				callback.onFailure(errorCode);
			}
		});

	}

	@Override
	public void getLeaderBoard(@NonNull String phone, @NonNull final LeaderBoardCallback callback) {
		mRemoteDataSource.getLeaderBoard(phone, new LeaderBoardCallback() {
			@Override
			public void onResponse(LeaderBoard leaderBoard) {
				callback.onResponse(leaderBoard);
			}

			@Override
			public void onFailure(int errorCode) {
				callback.onFailure(errorCode);
			}
		});
	}

	@Override
	public void sendPrediction(final PollItemBean itemBean, String number, int voting_id, String body, final VoteCallbacks voteCallbacks) {
		// The phone sent is the stored temporary username rather than the number argument, and the
		// item bean is passed as null in both directions.
		String phone = Preferences.getInstance().getTempUsername();

		mRemoteDataSource.sendPrediction(null, phone, voting_id, body, new VoteCallbacks() {
			@Override
			public void voteSuccess(PollItemBean itemBean, String result, VoteResponseBean voteResponseBean) {
				voteCallbacks.voteSuccess(null, result, voteResponseBean);
			}

			@Override
			public void voteFailure(int resultcode) {
				voteCallbacks.voteFailure(resultcode);
			}
		});
	}

	@Override
	public void getHome(final boolean reload, String phone, @NonNull final GetHomeCallbacks callback) {
		// reload=true skips the cache. A server response first syncs the favourite and champion
		// teams from its tournament data, then replaces the cached home entry.
		if (!reload && mCachedObjects != null && mCachedObjects.containsKey(KEY_PAGE_ONE)) {
			callback.onResponse((HomeData) mCachedObjects.get(KEY_PAGE_ONE));
			Log.d(TAG, "getHome: fromCache");
		} else {
			Log.d(TAG, "getHome: from Server");
			mRemoteDataSource.getHome(reload, phone, new GetHomeCallbacks() {
				@Override
				public void onResponse(HomeData data) {
					checkFavTeamChangeAndUpdate(data);
					checkChampTeamChangeAndUpdate(data);
					processLoadedData(data, KEY_PAGE_ONE);
					callback.onResponse(data);


				}

				@Override
				public void onFailure(int resultCode) {
					callback.onFailure(resultCode);
				}
			});
		}
	}

	/**
	 * A server value of 0 counts as no favourite and leaves local state alone. Teams are compared
	 * by absolute value, so local -4 and server 4 count as equal. With local 0 and server 7, the
	 * code subscribes to "w7" and stores 7.
	 */
	private void checkFavTeamChangeAndUpdate(HomeData data) {
		Log.d("TEAM_SYNC", " checkFavTeamChangeAndUpdate : " );
		int favTeam = Preferences.getInstance().getFavTeam();
		int serverFav = data.getTournament().getFavTeam();
		Log.d("TEAM_SYNC", " favTeam : " + favTeam);
		Log.d("TEAM_SYNC", " serverFav : " + serverFav);
		if(serverFav != 0 && Math.abs(serverFav) != Math.abs(favTeam))
		{
			if(favTeam == 0) {
				subscribe("w"+ serverFav);
				updateFavTeam(serverFav);
			}else {
				updateFavTeamAndSubscription(favTeam, serverFav);
			}
		}
		// When the home data carries a favourite match, it is written to the database, whether or
		// not the team changed.
		if(data.getTournament().getFavMatch() != null) {
			saveFavMatch(data.getTournament().getFavMatch());
		}
	}

	private void checkChampTeamChangeAndUpdate(HomeData data) {
		Log.d("TEAM_SYNC", " checkChampTeamChangeAndUpdate : " );
		// Both values are taken as absolute before comparing, so the stored champion and the new
		// topic always use a non-negative id.
		int champTeam = Math.abs(Preferences.getInstance().getChampTeam());
		int serverChamp = Math.abs(data.getTournament().getChampion().getTeam());
		Log.d("TEAM_SYNC", " champTeam : " + champTeam);
		Log.d("TEAM_SYNC", " serverChamp : " + serverChamp);
		if(serverChamp != 0 && champTeam != serverChamp)
		{
			if(champTeam == 0) {
				AdpPushClient client = AdpPushClient.get();
				Utils.subscribe("c"+serverChamp,client);

				Utils.addTag("c"+serverChamp,client);

				updateChampTeam(serverChamp);
			}else {
				updateChampTeamAndSubscription(champTeam, serverChamp);
			}
		}
	}

	/**
	 * saveOrUpdateMatches takes a list of MatchResultBean, so the single Match is wrapped in a
	 * one-element list.
	 */
	private void saveFavMatch(Match favMatch) {
		ArrayList<MatchResultBean> list = new ArrayList<>();
		list.add(favMatch);
		NavadApplication.getInstance().getDatabaseHelper().saveOrUpdateMatches(list);
	}

	@Override
	public void getMessages(@NonNull final GetMessageCallback callback) {
		mLocalDataSource.getMessages(new GetMessageCallback() {
			@Override
			public void onResponse(List<Message> messages) {
				callback.onResponse(messages);
			}

			@Override
			public void onFailure(int resultcode) {
				callback.onFailure(resultcode);
			}
		});
	}

	@Override
	public boolean deleteMessage(int messageId) {
		return mLocalDataSource.deleteMessage(messageId);
	}

	@Override
	public boolean updateReadState() {
		return mLocalDataSource.updateReadState();
	}

	@Override
	public void getNewMessagesCount(MessageCountCallback callback) {
		mLocalDataSource.getNewMessagesCount(callback);
	}

	@Override
	public void getLeagueTable(final boolean reload, @NonNull final GetLeagueTableCallback callback) {
		// reload=true goes to the remote source. Otherwise the cached table is returned, and the
		// inner check repeats the outer one, so the local-source branch is not reached from here.
		if (!reload && mCachedObjects != null && mCachedObjects.containsKey(KEY_LEAGUE_TABLE)) {
			if (mCachedObjects != null && mCachedObjects.containsKey(KEY_LEAGUE_TABLE)) {
				callback.getSuccess((LeagueTableResponseBean) mCachedObjects.get(KEY_LEAGUE_TABLE));
			} else {
				mLocalDataSource.getLeagueTable(reload, new GetLeagueTableCallback() {
					@Override
					public void getSuccess(LeagueTableResponseBean leagueTableResponseBean) {

						callback.getSuccess(leagueTableResponseBean);
					}

					@Override
					public void getFailure(int resultcode) {
						callback.getFailure(resultcode);
					}
				});
			}
		} else {
			mRemoteDataSource.getLeagueTable(reload, new GetLeagueTableCallback() {
				@Override
				public void getSuccess(LeagueTableResponseBean leagueTableResponseBean) {
					// A reloaded table replaces the cached one before the caller is told.
					processLoadedData(leagueTableResponseBean, KEY_LEAGUE_TABLE);

					callback.getSuccess(leagueTableResponseBean);
				}

				@Override
				public void getFailure(int resultCode) {
					callback.getFailure(resultCode);
				}
			});
		}
	}

	@Override
	public void getFeedbacks(final String phone, final int matchId, final GetFeedbackCallback callback) {
		// The remote call runs on a new thread, so the callback runs off the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mRemoteDataSource.getFeedbacks(phone, matchId, callback);
			}
		}).start();
	}



	@Override
	public void getMatch(int id, GetMatchCallback callback) {
		mLocalDataSource.getMatch(id, callback);
	}

	@Override
	public void getNextMatch(int teamId, GetMatchCallback callback) {
		mLocalDataSource.getNextMatch(teamId, callback);
	}

	@Override
	public void updateLocalMatch(int matchId, int pred1, int pred2) {
		mLocalDataSource.updateLocalMatch(matchId, pred1, pred2);
	}

	@Override
	public void getMatchStats(int matchId, GetMatchStatsCallback callback) {

		// Work runs on the thread pool; results are delivered in onPostExecute.
		new MatchStatsLoader(matchId, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	private class MatchStatsLoader extends AsyncTask<Void, Void, Integer> {

		private final int matchId;
		private LastResults lastResults;
		/**
		 * Starts at 500 and becomes 100 only when both the remote stats and the local match lookup
		 * succeed.
		 */
		Integer resCode = 500;
		private final GetMatchStatsCallback callback;
		private Match match;
		private MatchStatsResponseBean data;

		MatchStatsLoader(int matchId, GetMatchStatsCallback callback) {
			this.matchId = matchId;
			this.callback = callback;


		}


		@Override
		protected Integer doInBackground(Void... params) {
			// Two-step load: after the remote stats arrive, the match and last results are read
			// from the local source by matchId, and those local values are what reach the caller,
			// not the match and lastResult passed by the remote callback.
			mRemoteDataSource.getMatchStats(matchId, new GetMatchStatsCallback() {
				@Override
				public void getStatsSuccess(final MatchStatsResponseBean statsResponseBean, Match match, LastResults lastResult) {

					mLocalDataSource.getMatch(MatchStatsLoader.this.matchId, new GetMatchCallback() {
						@Override
						public void onSuccess(Match match, LastResults lastResults) {
							MatchStatsLoader.this.match = match;
							MatchStatsLoader.this.lastResults = lastResults;
							MatchStatsLoader.this.data = statsResponseBean;

							resCode = 100;

						}

						@Override
						public void onError(int resCode) {
							MatchStatsLoader.this.resCode = resCode;
						}
					});


				}

				@Override
				public void getStatsFailure(int resultcode) {
					resCode = resultcode;

				}
			});
			// The value returned here is ignored by onPostExecute, which reads the resCode field
			// instead.
			return resCode;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			// resCode stays 500 if neither callback ran, and that is what reaches getStatsFailure.
			if (resCode != null && resCode == 100) {
				callback.getStatsSuccess(data, match, lastResults);
			} else {
				callback.getStatsFailure(resCode);
			}

		}
	}


	/**
	 * Synchronized so two threads cannot both create the map. The map keeps insertion order, and a
	 * put under an existing key replaces the earlier value.
	 */
	private synchronized void processLoadedData(Object data, String key) {
		if (mCachedObjects == null) {
			mCachedObjects = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
		}
		mCachedObjects.put(key, data);
	}

	@Override
	public void clearKey(String key) {
		// Does nothing while the cache has never been created.
		if (mCachedObjects != null)
			mCachedObjects.remove(key);
	}


	/**
	 * The "w" topic ids use absolute values: old 3 and new -5 mean leaving "w3" and joining "w5".
	 * The preference is updated even when no push client is available.
	 */
	private void updateFavTeamAndSubscription(int oldFavTeam, int newTeam) {
		AdpPushClient client = AdpPushClient.get();
		if (client != null) {
			String key = "w" + String.valueOf(Math.abs(oldFavTeam));
			Utils.unSubscribe(key, client);
			int teamId = Math.abs(newTeam);
			Utils.subscribe("w"+teamId,client);


		}
		updateFavTeam(newTeam);
	}

	/**
	 * Same as the favourite case, but with "c" topics, and the matching tag is removed and added
	 * along with the subscription.
	 */
	private void updateChampTeamAndSubscription(int oldChampTeam, int newTeam) {
		AdpPushClient client = AdpPushClient.get();
		if (client != null) {
			String key = "c" + String.valueOf(Math.abs(oldChampTeam));
			Utils.unSubscribe(key, client);
			Utils.removeTag(key, client);

			int teamId = Math.abs(newTeam);
			Utils.subscribe("c"+teamId,client);

			Utils.addTag("c"+teamId,client);


		}
		updateChampTeam(newTeam);
	}

	private void subscribe(String topic) {
		AdpPushClient client = AdpPushClient.get();
		// Without a push client, the subscription is skipped silently.
		if (client != null) {
			Utils.subscribe(topic,client);
		}
	}

	/**
	 * The signed id is stored as given, but the database lookup uses its absolute value; if no
	 * team is found, the earlier flag and group stay in Preferences.
	 */
	private void updateFavTeam(int newTeam) {
		Preferences.getInstance().setFavTeam(newTeam);
		TeamResultBean team = NavadApplication.getInstance().getDatabaseHelper().getTeamById(Math.abs(newTeam));
		if(team != null){
			Preferences.getInstance().setFavTeamFlag(team.getFlag());
			Preferences.getInstance().setFavTeamGroup(team.getGrp());
		}


	}

	/**
	 * If no team is found, the flag and name from the previous champion remain.
	 */
	private void updateChampTeam(int newTeam) {
		Preferences.getInstance().setChampTeam(newTeam);
		TeamResultBean team = NavadApplication.getInstance().getDatabaseHelper().getTeamById(Math.abs(newTeam));
		if(team != null){
			Preferences.getInstance().setChampTeamFlag(team.getFlag());
			Preferences.getInstance().setChampTeamName(team.getName());
		}
	}


	@Override
	public void getAllMatchesForTeam(String teamId, GetTeamMatchCallback callback) {
		mLocalDataSource.getAllMatchesForTeam(teamId,callback);
	}


	/**
	 * getChartData uses this to take the base chart from the local source.
	 */
	@Override
	public void getEarnedPoints(ChartCallback chartCallback) {
		mLocalDataSource.getEarnedPoints(chartCallback);
	}


}
