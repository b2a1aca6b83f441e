/*
 * Turns JSON response strings from the server into response beans, with parse choosing one private
 * parser per MethodName. Each parser builds an org.json object from the raw string, reads required
 * keys with get calls and optional keys behind has checks, and passes the values to a bean
 * constructor. Nested parts go to helpers: some receive the nested value re-serialized as a string
 * or the whole response again, others take a JSONObject. Each level catches and prints its own
 * exceptions, so a bad nested part usually becomes null inside an otherwise built bean, while a
 * bad top-level key makes the whole result null. League tables are also sorted by points and given
 * ranks.
 */
package com.lorredex.navad.utils;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.data.model.ConfigBean;
import com.lorredex.navad.data.model.ConfigResponseBean;
import com.lorredex.navad.data.model.ItemBean;
import com.lorredex.navad.data.model.PollItemBean;
import com.lorredex.navad.data.model.LeagueTableResponseBean;
import com.lorredex.navad.data.model.MatchResultBean;
import com.lorredex.navad.data.model.MatchResultResponseBean;
import com.lorredex.navad.data.model.MatchStatResult;
import com.lorredex.navad.data.model.MatchStatsResponseBean;
import com.lorredex.navad.data.model.MethodName;
import com.lorredex.navad.data.model.PushResponseBean;
import com.lorredex.navad.data.model.ResponseBean;
import com.lorredex.navad.data.model.TableResultBean;
import com.lorredex.navad.data.model.TeamResultBean;
import com.lorredex.navad.data.model.TopPredictions;
import com.lorredex.navad.data.model.Venue;
import com.lorredex.navad.data.model.VoteResponseBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Parser {

	/**
	 * Created lazily and then shared by every caller of getInstance.
	 */
	private static Parser instance = null;

	/**
	 * Private so that getInstance is the only way to obtain a Parser.
	 */
	private Parser() {
	}

	/**
	 * Builds the instance on the first call and returns that same object on later calls.
	 */
	public static Parser getInstance() {
		if (instance == null)
			instance = new Parser();
		return instance;
	}

	/**
	 * Returns null when the method has no case here or the chosen parser failed, so callers must
	 * check for null and cast to the bean type that matches the method.
	 */
	public ResponseBean parse(String response, MethodName method) {
		ResponseBean output = null;
		switch (method) {
		case VOTE:
			output = parseVote(response);
			break;

		case GET_CONFIG:
			output = parseGetConfig(response);
			break;

		case PUSH_RECEIVED:
			output = parsePushRecieved(response);
			break;

		case GET_MATCHES:
			output = parseGetMatches(response);
			break;

		case GET_MATCH_STATS:
			output = parseGetMatchStat(response);
			break;

		case GET_LEAGUE_TABLE:
			output = parseGetTable(response);

		default:
			break;
		}
		return output;
	}

	private VoteResponseBean parseVote(String response) {
		VoteResponseBean output = null;
		try {
			JSONObject jsonObject = new JSONObject(response);

			// The org.json get calls throw when a key is missing or has the wrong type; the catch
			// below then leaves the result null.
			String result = jsonObject.getString("result");
			int id = jsonObject.getInt("id");
			String status = jsonObject.getString("status");
			// oldVote is the only optional key here and defaults to an empty string when absent.
			String oldVote = "";
			if (jsonObject.has("oldVote"))
				oldVote = jsonObject.getString("oldVote");
			long timestamp = jsonObject.getLong("timestamp");
			boolean isPush = jsonObject.getBoolean("push");
			output = new VoteResponseBean(result, id, status, oldVote, timestamp, isPush);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	private ConfigResponseBean parseGetConfig(String response) {
		ConfigResponseBean output = null;
		try {
			JSONObject jsonObject = new JSONObject(response);

			 // Every key read in this block is required, so one missing key discards the whole
			 // config response.
			 String processEndTime = jsonObject.getString("processEndTime");
			 int distinctBefore = jsonObject.getInt("distinctBefore");
			
			 String processStartTime = jsonObject.getString("processStartTime");
			 String description = jsonObject.getString("description");
			 String persianDate = jsonObject.getString("persianDate");
			 // The nested object is re-serialized and parsed again by parseConfigBean, which
			 // catches its own errors, so config can be null while the outer bean is still built.
			 ConfigBean config = parseConfigBean(jsonObject.getJSONObject("config").toString());
			 int allMessagesCount = jsonObject.getInt("allMessagesCount");
			 int id = jsonObject.getInt("id");
			 String date = jsonObject.getString("date");
			 int okMessagesCount = jsonObject.getInt("okMessagesCount");
			 int distinct = jsonObject.getInt("distinct");
			 int seriesId = jsonObject.getInt("seriesId");
			 String destOption = jsonObject.getString("destOption");
			
			 output = new ConfigResponseBean(processEndTime, distinctBefore, processStartTime, description,
			 persianDate, config, allMessagesCount, id, date, okMessagesCount, distinct, seriesId, destOption);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	private ConfigBean parseConfigBean(String response) {
		ConfigBean output = null;
		try {
			JSONObject jsonObject = new JSONObject(response);

			boolean sendOkReply = jsonObject.getBoolean("sendOkReply");
			boolean sendDuplicateFailedReply = jsonObject.getBoolean("sendDuplicateFailedReply");
			// A failure inside parseItems yields a null list but does not stop this ConfigBean
			// from being built.
			ArrayList<ItemBean> items = parseItems(jsonObject.getJSONArray("items").toString());
			boolean prediction = jsonObject.getBoolean("prediction");
			boolean duplicatesOk = jsonObject.getBoolean("duplicatesOk");
			String failureMessage = jsonObject.getString("failureMessage");
			boolean sendFailedReply = jsonObject.getBoolean("sendFailedReply");
			boolean sendDuplicateOkReply = jsonObject.getBoolean("sendDuplicateOkReply");

			output = new ConfigBean(sendOkReply, sendDuplicateFailedReply, items, prediction, duplicatesOk,
					failureMessage, sendFailedReply, sendDuplicateOkReply);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	private ArrayList<ItemBean> parseItems(String response) {
		ArrayList<ItemBean> output = null;
		try {
			// The list is created before parsing, so an empty JSON array gives an empty list
			// rather than null.
			output = new ArrayList<ItemBean>();
			JSONArray jsonArray = new JSONArray(response);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				int index = jsonObject.getInt("index");
				String label = jsonObject.getString("label");
				String color = jsonObject.getString("color");
				int count = jsonObject.getInt("count");
				ItemBean itemBean = new ItemBean(index, label, color, count);
				output.add(itemBean);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Throws away the items already added, so one bad element gives null instead of a
			// partial list.
			output = null;
		}
		return output;
	}

	/**
	 * Works like parseItems, except that each element also needs a flag string and becomes a
	 * PollItemBean.
	 */
	private ArrayList<PollItemBean> parsePollItems(String response) {
		ArrayList<PollItemBean> output = null;
		try {
			output = new ArrayList<PollItemBean>();
			JSONArray jsonArray = new JSONArray(response);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				int index = jsonObject.getInt("index");
				String label = jsonObject.getString("label");
				String color = jsonObject.getString("color");
				String flag = jsonObject.getString("flag");
				int count = jsonObject.getInt("count");
				PollItemBean itemBean = new PollItemBean(index, label, color, count, flag);
				output.add(itemBean);
			}

		} catch (Exception e) {
			e.printStackTrace();
			output = null;
		}
		return output;
	}

	private PushResponseBean parsePushRecieved(String resonse) {
		PushResponseBean output = null;
		try {
			JSONObject root = new JSONObject(resonse);
			String id = root.getString("id");
			String createdAt = root.getString("createdAt");
			// Falls back to the current time when createdAt is not a whole number of milliseconds:
			// "1500" gives 1500, while "abc" keeps the current time.
			long date = System.currentTimeMillis();
			try {
				date = Long.parseLong(createdAt);
			} catch (Exception e) {
			}
			String content = root.getString("content");
			// Unlike oldVote in parseVote, an absent data key is left as null rather than an empty
			// string.
			String data = null;
			if (root.has("data"))
				data = root.getString("data");
			// The final constructor argument is always false for beans built here.
			output = new PushResponseBean(id, date, content, data, false);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	private MatchResultResponseBean parseGetMatches(String response) {
		MatchResultResponseBean output = null;
		try {
			JSONObject root = new JSONObject(response);
			int timestamp = root.getInt("timestamp");
			int curWeek = root.getInt("curWeek");

			// getMatches and getTeams parse the full response again, and each returns null on its
			// own failure, so the bean can hold null lists alongside valid timestamp and week
			// values.
			output = new MatchResultResponseBean(timestamp, curWeek, getMatches(response), getTeams(response));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return output;
	}

	private MatchStatsResponseBean parseGetMatchStat(String resonse) {
		MatchStatsResponseBean output = null;
		try {
			JSONObject root = new JSONObject(resonse);
			// All twelve integer keys are required; any one missing makes the whole stats result
			// null.
			int pcount = root.getInt("pcount");
			int scount = root.getInt("scount");
			int tcount = root.getInt("tcount");
			int score1 = root.getInt("score1");
			int score2 = root.getInt("score2");
			int minutes = root.getInt("minutes");
			int status = root.getInt("status");
			int level = root.getInt("level");
			int r1 = root.getInt("r1");
			int r2 = root.getInt("r2");
			int p1 = root.getInt("p1");
			int p2 = root.getInt("p2");
			Venue venue = null;
			// The venue is optional, and a failure inside createVenue gives a null venue instead
			// of aborting.
			if (root.has("venue")) {
				JSONObject venueObject = root.getJSONObject("venue");
				venue = createVenue(venueObject);
			}
			// topPreds is required, and each element must itself be an array whose first entry is
			// a label and whose second is a count.
			JSONArray topPredArray = root.getJSONArray("topPreds");
			ArrayList<TopPredictions> topPredictions = new ArrayList<TopPredictions>();
			for (int i = 0; i < topPredArray.length(); i++) {
				JSONArray obj = topPredArray.getJSONArray(i);
				// The cast needs a JSON string; a number in that slot throws ClassCastException,
				// which the catch below turns into a null result for the whole stats response.
				String s = (String) obj.get(0);
				int k = obj.getInt(1);
				TopPredictions topPred = new TopPredictions(s, k);

				topPredictions.add(topPred);
			}
			// results is required, but createResult catches its own errors, so matchStatResult may
			// be null.
			JSONObject resultObject = root.getJSONObject("results");
			MatchStatResult matchStatResult = createResult(resultObject);
			output = new MatchStatsResponseBean(pcount, scount, tcount, score1, score2, minutes, status, level, r1, r2,
					p1, p2, venue, topPredictions, matchStatResult);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return output;
	}

	private Venue createVenue(JSONObject venueObject) {
		Venue venue = null;
		try {
			int id = venueObject.getInt("id");
			String name = venueObject.getString("name");
			String city = venueObject.getString("city");
			// imageUrl is optional and defaults to an empty string; id, name and city are
			// required.
			String url = "";
			if (venueObject.has("imageUrl"))
				url = venueObject.getString("imageUrl");
			venue = new Venue(id, name, city, url);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return venue;
	}

	/**
	 * Each of win1, win2 and draw is optional; a missing one leaves its count and share at 0. The
	 * cast needs the first element to hold an Integer; the second is read as a number. Any
	 * exception makes the whole result null.
	 */
	private MatchStatResult createResult(JSONObject resultObject) {
		int h = 0, d = 0, a = 0;
		double hp = 0, dp = 0, ap = 0;
		MatchStatResult output = null;
		try {
			if (resultObject.has("win1")) {
				JSONArray homes = resultObject.getJSONArray("win1");

				// A whole number such as 3 passes the cast, but a value stored as 3.0 or as a long
				// throws and nulls the result.
				h = (Integer) homes.get(0);
				hp = homes.getDouble(1);
			}
			
			if (resultObject.has("win2")) {
				JSONArray awy = resultObject.getJSONArray("win2");
				a = (Integer) awy.get(0);
				ap = awy.getDouble(1);
			}
			if (resultObject.has("draw")) {
				JSONArray draw = resultObject.getJSONArray("draw");
				d = (Integer) draw.get(0);
				dp = draw.getDouble(1);
			}
			output = new MatchStatResult(h, d, a, hp, dp, ap);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	private ArrayList<TeamResultBean> getTeams(String response) {
		ArrayList<TeamResultBean> output = null;
		try {
			JSONObject root = new JSONObject(response);
			// teamUpdates is required, and one bad element makes the whole team list null.
			JSONArray array = root.getJSONArray("teamUpdates");
			output = new ArrayList<TeamResultBean>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				int id = object.getInt("id");
				String name = object.getString("name");
				String flag = object.getString("flag");
				String englishName = object.getString("ename");
				int status = object.getInt("status");
				int group = object.getInt("group");
				// An empty name is replaced with a label generated from ename.
				if (name.isEmpty())
					name = createTeamName(englishName);

				TeamResultBean team = new TeamResultBean(id, name, englishName, status, flag, group);
				output.add(team);
			}
		} catch (Exception e) {
			e.printStackTrace();
			output = null;
		}
		return output;
	}

	/**
	 * Expects a non-null name; an empty one returns an empty string at once.
	 */
	private String createTeamName(String engilshName) {
		String output = "";
		if (engilshName.isEmpty())
			return output;

		// W is tested before L, so a name containing both gets the winner label, and substring(1)
		// always drops the first character wherever the letter occurs: "W3" gives the winner text
		// plus " 3", "L12" gives the looser text plus " 12", and "A" gives the team text plus "
		// A".
		if (engilshName.contains("W")) {

			String tmp = engilshName.substring(1);
			// Reads localized strings through the application context, so that context must
			// already be available when matches are parsed.
			output = (NavadApplication.getContext().getString(R.string.winner)) + " " + tmp;
		} else if (engilshName.contains("L")) {
			String tmp = engilshName.substring(1);
			output = (NavadApplication.getContext().getString(R.string.looser)) + " " + tmp;
		} else
			output = (NavadApplication.getContext().getString(R.string.team)) + " " + engilshName;
		return output;
	}

	private ArrayList<MatchResultBean> getMatches(String response) {

		ArrayList<MatchResultBean> matchUpdatesList = null;
		try {
			JSONObject root = new JSONObject(response);
			JSONArray matchObject = root.getJSONArray("matchUpdates");
			matchUpdatesList = new ArrayList<MatchResultBean>();

			for (int i = 0; i < matchObject.length(); i++) {

				JSONObject singleMatchObject = matchObject.getJSONObject(i);
				// -1 marks an optional score or count that the match object did not include.
				int fscore1 = -1, fscore2 = -1, fscore1p = -1, fscore2p = -1;
				int r1 = -1;
				int r2 = -1;
				int p1 = -1;
				int p2 = -1;
				int pcount = -1;
				int scount = -1;
				int tcount = -1;
				// The score object with score1 and score2 is required; only the f-prefixed scores
				// inside it are optional.
				JSONObject scoreObject = singleMatchObject.getJSONObject("score");
				int id = singleMatchObject.getInt("id");
				int score1 = scoreObject.getInt("score1");
				int score2 = scoreObject.getInt("score2");
				if (scoreObject.has("fscore1"))
					fscore1 = scoreObject.getInt("fscore1");
				if (scoreObject.has("fscore2"))
					fscore2 = scoreObject.getInt("fscore2");
				if (scoreObject.has("fscore1p"))
					fscore1p = scoreObject.getInt("fscore1p");
				if (scoreObject.has("fscore2p"))
					fscore2p = scoreObject.getInt("fscore2p");

				int pred1 = singleMatchObject.getInt("pred1");
				int pred2 = singleMatchObject.getInt("pred2");
				String team1 = singleMatchObject.getString("team1");
				String team2 = singleMatchObject.getString("team2");
				int status = singleMatchObject.getInt("status");
				int point = singleMatchObject.getInt("point");
				int level = singleMatchObject.getInt("level");
				int votes = singleMatchObject.getInt("votes");
				int minutes = singleMatchObject.getInt("minutes");
				int week = singleMatchObject.getInt("week");
				int vWeek = singleMatchObject.getInt("vweek");
				String date = singleMatchObject.getString("date");
				String time = singleMatchObject.getString("time");
				int order = singleMatchObject.getInt("order");
				int group = singleMatchObject.getInt("group");

				if (singleMatchObject.has("r1"))
					r1 = singleMatchObject.getInt("r1");
				if (singleMatchObject.has("r2"))
					r2 = singleMatchObject.getInt("r2");
				if (singleMatchObject.has("p1"))
					p1 = singleMatchObject.getInt("p1");
				if (singleMatchObject.has("p2"))
					p2 = singleMatchObject.getInt("p2");
				if (singleMatchObject.has("pcount"))
					pcount = singleMatchObject.getInt("pcount");
				if (singleMatchObject.has("scount"))
					scount = singleMatchObject.getInt("scount");
				if (singleMatchObject.has("tcount"))
					tcount = singleMatchObject.getInt("tcount");

				// Arguments are matched by position, and pred2 and score1 come before pred1 and
				// score2 here, so any edit must keep each value in the slot the constructor
				// expects.
				MatchResultBean matchUpdate = new MatchResultBean(pcount, scount, tcount, r1, r2, p1, p2, point, votes,
						pred2, score1, minutes, week, id, pred1, date, team1, score2, status, team2, time, vWeek, level,
						order, group, fscore1, fscore2, fscore1p, fscore2p);
				matchUpdatesList.add(matchUpdate);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Discards the matches already added, so one bad element gives null instead of a
			// partial list.
			matchUpdatesList = null;
		}
		return matchUpdatesList;

	}

	private ResponseBean parseGetTable(String response) {
		LeagueTableResponseBean output = null;
		try {
			JSONObject data = new JSONObject(response);
			 // top and bottom go into the response bean unchanged.
			 int top=data.getInt("top");
			 int bottom=data.getInt("bottom");
			JSONArray standing = data.getJSONArray("standing");
			TableResultBean teamResult;
			ArrayList<TableResultBean> tableBeans = new ArrayList<TableResultBean>();
			for (int i = 0; i < standing.length(); i++) {
				JSONObject teamObject = standing.getJSONObject(i);
				int goalsFor = teamObject.getInt("goalsFor");
				int teamId = teamObject.getInt("teamId");
				int played = teamObject.getInt("played");
				boolean temporary = teamObject.getBoolean("temporary");
				int draws = teamObject.getInt("draws");
				int losts = teamObject.getInt("losts");
				int points = teamObject.getInt("points");
				int wins = teamObject.getInt("wins");
				int group = teamObject.getInt("group");
				int goalsAgainst = teamObject.getInt("goalsAgainst");
				teamResult = new TableResultBean(goalsFor, teamId, played, temporary, draws, losts, points, wins,
						goalsAgainst, group);
				tableBeans.add(teamResult);
			}
			// The sort has to run before ranking, because setRankForTeams assigns ranks from list
			// positions.
			sortTableByPoint(tableBeans);
			setRankForTeams(tableBeans);
			output = new LeagueTableResponseBean(tableBeans, top, bottom);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	private void sortTableByPoint(ArrayList<TableResultBean> tableBeans) {
		// Comparing rhs to lhs orders teams by descending points, and Collections.sort is stable,
		// so teams with equal points keep their order from the response: points 3, 9, 6 become 9,
		// 6, 3.
		Collections.sort(tableBeans, new Comparator<TableResultBean>() {
			@Override
			public int compare(TableResultBean lhs, TableResultBean rhs) {
				int p1 = rhs.getPoints();
				int p2 = lhs.getPoints();
				return Integer.valueOf(p1).compareTo(Integer.valueOf(p2));
			}
		});

	}

	/**
	 * Ranks start at 1 and follow list order, so tied teams still get different ranks: points 9,
	 * 6, 6 get ranks 1, 2, 3.
	 */
	private void setRankForTeams(ArrayList<TableResultBean> tableBeans) {
		for (int i = 0; i < tableBeans.size(); i++) {
			tableBeans.get(i).setRank(i + 1);
		}

	}
}
