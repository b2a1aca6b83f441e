/*
 * Stand-in for the app's API server https://api.example:7978/v3/, which can't be had here; not the
 * real server: a small working replacement (JDK HttpsServer + Gson) on the loopback address, port
 * 7978, reached through the hosts setting; TLS with the push stand-in's certificate, which names
 * api.example too. State in memory (Tournament), seeded from
 * tournament.json beside this file. Replies are JSON; an unknown user where one is needed gives
 * HTTP 404, bad parameters 400, a champion pick once picks are closed 403, each {"error": "..."}.
 *
 * App URLs (GET, under /v3/; sender = the user's temp username, did = push installation id):
 *   changes?sender=&ts=&did=          matches (with the sender's predictions) and teams changed since ts
 *   pred?sender=&votingId=&body=&did= predict match votingId, body "<team1 goals><team2 goals>"
 *   vote?sender=&votingId=&body=&did= vote in poll votingId: item index, or "<team1><team2>" goals
 *   matchStats?id=&sender=&did=       live counts, top predictions, win/draw/win shares, venue
 *   table                             group tables from finished (and live) group matches
 *   weeks?sender=&offset=             week points and ranks, newest first, 6 a page (offset 1, 2, ...)
 *   verifyUser?sender=                {"result": the user has a profile}
 *   register?sender=&name=&family=&mobile=&gender=&birth=&email=   creates or updates the profile
 *   userInfo?sender=                  the profile
 *   voting?sender=                    the open poll and the sender's vote
 *   voteHistory?sender=               the last closed poll, the sender's vote and the right answer
 *   winners                           who answered the last closed poll right
 *   favTeam?sender=&team=             favourite team; {"fanCount"}
 *   champion?sender=&team=            champion pick, worth less the later it is made; {"fanCount"}
 *   chart?sender=                     points possible, earned and lost
 *   leaderBoard?sender=               top ten and the sender's neighbourhood
 *   home?sender=                      home cards: colours, tournament, slider, poll, live stream
 *   feedbacks?sender=&id=             a live match's feelings and the sender's own
 * Admin URLs (GET or POST), for the tests and for a person trying the app:
 *   /admin/match?id=&status=&score1=&score2=&minutes=&fscore1=&fscore2=&fscore1p=&fscore2p=
 *       sets a match's status (1 open, 2 live, 3 finished, 4 postponed), score (regular time;
 *       fscore = after extra time, fscore1p/2p = penalties) and minute; values not sent are kept
 *   /admin/poll/open?desc=&options=a,b,c&dupOk=   opens a poll, closing the current one
 *   /admin/poll/open?match=&dupOk=                opens a score prediction about a match
 *   /admin/poll/close?dest=                       closes the poll; dest = right item index or score
 *   /admin/feedback?id=&sender=&feel=             a live feeling (0 angry, 1 poker, 2 happy)
 *   /admin/champion?value=                        what a champion pick is worth from now on, as
 *       if the tournament had gone on (0 = picks closed); -1 = by the furthest started week again
 *   /admin/leagueMode?value=true|false            home data's tournament.leagueMode (default false:
 *       the seed is a cup)
 */
package stubs.api;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.ToIntFunction;

import stubs.api.Tournament.Item;
import stubs.api.Tournament.Match;
import stubs.api.Tournament.Poll;
import stubs.api.Tournament.Prediction;
import stubs.api.Tournament.Row;
import stubs.api.Tournament.Team;
import stubs.api.Tournament.User;

public final class ApiServer {

    public static final int PORT = 7978;
    static final String SEED = "stubs/server/stubs/api/tournament.json";

    /** An error reply: HTTP code and message. */
    static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Tournament t;
    private final Gson gson = new Gson();

    private ApiServer(Tournament t) {
        this.t = t;
    }

    /** Starts the server on the loopback address; the seed file is read from the project root. */
    public static ApiServer start() throws Exception {
        ApiServer api = new ApiServer(new Tournament(Paths.get(SEED)));
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(stubs.push.PushServer.sslContext()));
        server.createContext("/v3/", api::handle);
        server.createContext("/admin/", api::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("api: listening on port " + PORT);
        return api;
    }

    /**
     * Records a watcher's feeling about a live match (0 angry, 1 poker, 2 happy), for the push
     * side's matchUserFeedback events; returns the match's [angry, poker, happy] counts.
     */
    public int[] recordFeedback(int matchId, String sender, int feel) {
        synchronized (t) {
            return t.recordFeeling(matchId, sender, feel);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Object reply;
        try {
            Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod()))
                q.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String path = exchange.getRequestURI().getPath();
            synchronized (t) {
                reply = path.startsWith("/admin/") ? admin(path.substring(7), q) : route(path.substring(4), q);
            }
        } catch (Failure f) {
            code = f.code;
            reply = obj("error", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            reply = obj("error", String.valueOf(e));
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        System.out.println("api: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(String name, Map<String, String> q) {
        switch (name) {
            case "changes":
                return changes(q);
            case "pred":
                return pred(q);
            case "vote":
                return vote(q);
            case "matchStats":
                return matchStats(q);
            case "table":
                return table();
            case "weeks":
                return weeks(q);
            case "verifyUser":
                return obj("result", t.users.containsKey(text(q, "sender")));
            case "register":
                return register(q);
            case "userInfo":
                return basicUser(user(q));
            case "voting":
                return voting(q);
            case "voteHistory":
                return voteHistory(q);
            case "winners":
                return winners();
            case "favTeam":
                return favTeam(q);
            case "champion":
                return champion(q);
            case "chart":
                return chart(q);
            case "leaderBoard":
                return leaderBoard(q);
            case "home":
                return home(q);
            case "feedbacks":
                return feedbacks(q);
            default:
                throw new Failure(404, "no such URL: " + name);
        }
    }

    // ---- the five endpoints the app spells out ----

    private Object changes(Map<String, String> q) {
        User user = t.users.get(text(q, "sender"));
        long ts = number(q, "ts");
        List<Object> matches = new ArrayList<>();
        for (Match m : t.matches) {
            Prediction p = user == null ? null : user.predictions.get(m.id);
            if (ts == 0 || m.changed >= ts || p != null && p.changed >= ts)
                matches.add(match(m, user, false));
        }
        List<Object> teams = new ArrayList<>();
        for (Team team : t.teams)
            if (ts == 0 || team.changed >= ts)
                teams.add(obj("id", team.id, "name", team.name, "flag", team.flag, "ename", team.ename,
                        "status", team.status, "group", team.group));
        return obj("timestamp", Tournament.now(), "curWeek", t.curWeek(), "matchUpdates", matches, "teamUpdates", teams);
    }

    private Object pred(Map<String, String> q) {
        User user = user(q);
        Match m = match(q, "votingId");
        String body = score(q);
        Prediction old = user.predictions.get(m.id);
        String status;
        if (t.placeholder(m.team1) || t.placeholder(m.team2)) {
            status = "FAIL";
        } else if (m.status == 2 || m.status == 3) {
            status = "FAIL_LATE";
        } else {
            user.predictions.put(m.id, new Prediction(body.charAt(0) - '0', body.charAt(1) - '0', Tournament.now()));
            status = "OK";
        }
        return voteReply(body, m.id, status, old == null ? "" : old.p1 + "" + old.p2);
    }

    private Object vote(Map<String, String> q) {
        User user = user(q);
        int id = (int) number(q, "votingId");
        Poll poll = t.currentPoll();
        if (poll == null || poll.id != id)
            return voteReply(text(q, "body"), id, "FAIL", "");
        String body = poll.pred ? score(q) : text(q, "body");
        if (!poll.pred && !Arrays.asList(itemIndexes(poll)).contains(body))
            throw new Failure(400, "body must be an item index of poll " + id);
        if (poll.pred && t.matchById.get(poll.matchId).status >= 2 && t.matchById.get(poll.matchId).status <= 3)
            return voteReply(body, id, "FAIL_LATE", "");
        String old = poll.votes.get(user.sender);
        if (old == null || poll.dupOk)
            poll.votes.put(user.sender, body);
        return voteReply(poll.votes.get(user.sender), id, old == null ? "OK" : "OK_DUP", old == null ? "" : old);
    }

    private static String[] itemIndexes(Poll poll) {
        String[] indexes = new String[poll.items.size()];
        for (int i = 0; i < indexes.length; i++)
            indexes[i] = String.valueOf(poll.items.get(i).index);
        return indexes;
    }

    private static Object voteReply(String result, int id, String status, String oldVote) {
        return obj("result", result, "id", id, "status", status, "oldVote", oldVote,
                "timestamp", Tournament.now(), "push", false);
    }

    private Object matchStats(Map<String, String> q) {
        Match m = match(q, "id");
        User user = t.users.get(q.get("sender"));
        Map<String, Object> stats = match(m, user, false);
        Map<String, Object> reply = obj("pcount", stats.get("pcount"), "scount", stats.get("scount"),
                "tcount", stats.get("tcount"), "score1", m.score1, "score2", m.score2, "minutes", m.minutes,
                "status", m.status, "level", stats.get("level"), "r1", stats.get("r1"), "r2", stats.get("r2"),
                "p1", stats.get("p1"), "p2", stats.get("p2"));
        Tournament.Venue venue = t.venueById.get(m.venue);
        if (venue != null)
            reply.put("venue", obj("id", venue.id, "name", venue.name, "city", venue.city, "imageUrl", venue.imageUrl));
        List<Object> top = new ArrayList<>();
        int[] outcomes = new int[3];
        int total = 0;
        for (Map.Entry<String, Integer> e : t.predictionCounts(m)) {
            if (top.size() < 5)
                top.add(Arrays.asList(e.getKey(), e.getValue()));
            int d = Integer.signum(e.getKey().charAt(0) - e.getKey().charAt(1));
            outcomes[d > 0 ? 0 : d == 0 ? 1 : 2] += e.getValue();
            total += e.getValue();
        }
        reply.put("topPreds", top);
        // shares in percent, one decimal; a whole share is written as a whole number (0, 100)
        Map<String, Object> results = new LinkedHashMap<>();
        String[] keys = {"win1", "draw", "win2"};
        for (int i = 0; i < 3; i++) {
            double share = total == 0 ? 0.0 : Math.round(1000.0 * outcomes[i] / total) / 10.0;
            results.put(keys[i], Arrays.asList(outcomes[i], share % 1 == 0 ? (Object) (long) share : share));
        }
        reply.put("results", results);
        return reply;
    }

    private Object table() {
        List<Object> standing = new ArrayList<>();
        for (int group = 1; group <= groups(); group++)
            for (Row r : t.groupTable(group, true))
                standing.add(obj("goalsFor", r.goalsFor, "teamId", r.team.id, "played", r.played, "draws", r.draws,
                        "losts", r.losts, "points", r.points, "wins", r.wins, "group", group,
                        "goalsAgainst", r.goalsAgainst, "temporary", r.temporary));
        // in each group the first two go on (green), the last two are out (red)
        return obj("top", 2, "bottom", 2, "standing", standing);
    }

    private int groups() {
        int groups = 0;
        for (Team team : t.teams)
            groups = Math.max(groups, team.group);
        return groups;
    }

    /**
     * A match as the app's parser reads it from changes (score nested, with the fscore keys), or
     * flat as Gson reads a Match.
     */
    private Map<String, Object> match(Match m, User user, boolean flat) {
        Prediction p = user == null ? null : user.predictions.get(m.id);
        Map<String, Object> o = obj("id", m.id);
        Map<String, Object> score = obj("score1", m.score1, "score2", m.score2, "fscore1", m.fscore1,
                "fscore2", m.fscore2, "fscore1p", m.fscore1p, "fscore2p", m.fscore2p);
        if (flat)
            o.putAll(score);
        else
            o.put("score", score);
        int tcount = 0, pcount = 0, scount = 0;
        for (Map.Entry<String, Integer> e : t.predictionCounts(m)) {
            tcount += e.getValue();
            if (p != null && e.getKey().equals(p.p1 + "" + p.p2))
                pcount = e.getValue();
            if (m.status >= 2 && m.status <= 3 && e.getKey().equals(m.score1 + "" + m.score2))
                scount = e.getValue();
        }
        o.putAll(obj("pred1", p == null ? -1 : p.p1, "pred2", p == null ? -1 : p.p2, "status", m.status,
                "point", t.points(user, m), "level", t.level(user, m), "votes", tcount, "minutes", m.minutes,
                "week", m.week, "vweek", m.week, "order", m.id, "group", m.group,
                "team1", String.valueOf(m.team1), "team2", String.valueOf(m.team2), "date", m.date, "time", m.time));
        // r = rank in the group table (live), p = points there; 0 for a team not known yet
        Object[] row1 = t.groupRow(m.team1), row2 = t.groupRow(m.team2);
        o.putAll(obj("r1", row1 == null ? 0 : row1[1], "r2", row2 == null ? 0 : row2[1],
                "p1", row1 == null ? 0 : ((Row) row1[0]).points, "p2", row2 == null ? 0 : ((Row) row2[0]).points,
                "pcount", pcount, "scount", scount, "tcount", tcount));
        if (flat) {
            Team t1 = t.teamById.get(m.team1), t2 = t.teamById.get(m.team2);
            o.putAll(obj("team1Id", t1.id, "team2Id", t2.id, "team1Name", teamName(t1), "team2Name", teamName(t2),
                    "team1EName", t1.ename, "team2EName", t2.ename, "team1Flag", t1.flag, "team2Flag", t2.flag,
                    "team1Status", t1.status, "team2Status", t2.status));
        }
        return o;
    }

    private static String teamName(Team team) {
        return team.name.isEmpty() ? team.ename : team.name;
    }

    // ---- users ----

    private Object register(Map<String, String> q) {
        User user = t.users.computeIfAbsent(text(q, "sender"), User::new);
        int gender = q.containsKey("gender") ? (int) number(q, "gender") : user.gender;
        if (gender != 0 && gender != 1 && gender != 2)
            throw new Failure(400, "gender must be 1 (male) or 2 (female)");
        user.gender = gender;
        user.birth = q.containsKey("birth") ? (int) number(q, "birth") : user.birth;
        user.name = q.getOrDefault("name", user.name);
        user.family = q.getOrDefault("family", user.family);
        user.mobile = q.getOrDefault("mobile", user.mobile);
        user.email = q.getOrDefault("email", user.email);
        return basicUser(user);
    }

    private static Object basicUser(User user) {
        return obj("name", user.name, "family", user.family, "mobile", user.mobile, "gender", user.gender,
                "birth", user.birth, "email", user.email);
    }

    private Object favTeam(Map<String, String> q) {
        User user = user(q);
        Team team = realTeam(q);
        user.favTeam = team.id;
        int fans = 0;
        for (User u : t.users.values())
            fans += u.favTeam == team.id ? 1 : 0;
        return obj("fanCount", fans);
    }

    private Object champion(Map<String, String> q) {
        User user = user(q);
        Team team = realTeam(q);
        if (team.status != 1)
            throw new Failure(400, team.name + " is out of the cup");
        int value = t.championValue();
        if (value == 0)
            throw new Failure(403, "champion picks are closed");
        if (user.champion != team.id) {
            user.champion = team.id;
            user.championPoint = value;
        }
        int fans = 0;
        for (User u : t.users.values())
            fans += u.champion == team.id ? 1 : 0;
        return obj("fanCount", fans);
    }

    private Team realTeam(Map<String, String> q) {
        // the app may send a stored id signed negative (team out of the cup)
        Team team = t.teamById.get(Math.abs((int) number(q, "team")));
        if (team == null || team.status == -1)
            throw new Failure(400, "no such team: " + q.get("team"));
        return team;
    }

    /** The team id, negative once the team is out of the cup; 0 stays 0. */
    private int signed(int teamId) {
        return teamId != 0 && t.teamById.get(teamId).status == 0 ? -teamId : teamId;
    }

    // ---- points and ranks ----

    private Object weeks(Map<String, String> q) {
        User user = user(q);
        int page = q.containsKey("offset") ? (int) number(q, "offset") : 1;
        List<Object> weeks = new ArrayList<>();
        for (int week = t.curWeek() - (page - 1) * 6, n = 0; week >= 1 && n < 6; week--, n++) {
            final int w = week;
            ToIntFunction<User> score = u -> t.points(u, w);
            weeks.add(obj("week", week, "rank", Tournament.rank(t.ranking(score), user, score),
                    "point", t.points(user, week)));
        }
        int totalPreds = 0;
        for (User u : t.users.values())
            totalPreds += u.predictions.size();
        return obj("points", weeks, "totalPreds", totalPreds);
    }

    private Object chart(Map<String, String> q) {
        User user = user(q);
        int possible = 0;
        for (Match m : t.matches)
            possible += m.status == 3 ? Tournament.POINTS[1] : 0;
        if (user.champion != 0 && t.winner(t.matchById.get(Tournament.FINAL)) != 0)
            possible += user.championPoint;
        int earned = t.points(user, 0);
        return obj("points", possible, "earned", earned, "lost", possible - earned);
    }

    private Object leaderBoard(Map<String, String> q) {
        User me = user(q);
        ToIntFunction<User> score = u -> t.points(u, 0);
        List<User> ranking = t.ranking(score);
        List<Object> top = new ArrayList<>(), mine = new ArrayList<>();
        for (int i = 0; i < ranking.size() && i < 10; i++)
            top.add(leader(ranking, ranking.get(i), me, score));
        int index = ranking.indexOf(me);
        if (index < 0)
            mine.add(leader(ranking, me, me, score));
        for (int i = Math.max(10, index - 2); index >= 0 && i <= index + 2 && i < ranking.size(); i++)
            mine.add(leader(ranking, ranking.get(i), me, score));
        return obj("topRanks", top, "myRanks", mine);
    }

    private static Object leader(List<User> ranking, User user, User me, ToIntFunction<User> score) {
        return obj("name", displayName(user), "mobile", mask(user), "rank", Tournament.rank(ranking, user, score),
                "points", score.applyAsInt(user), "me", user == me);
    }

    private static String displayName(User user) {
        return (user.name + " " + user.family).trim();
    }

    /** Another user's number, shown where there is no name, with its middle hidden. */
    private static String mask(User user) {
        String mobile = user.mobile.isEmpty() ? user.sender : user.mobile;
        return mobile.length() < 8 ? mobile : mobile.substring(0, mobile.length() - 7) + "***" + mobile.substring(mobile.length() - 4);
    }

    // ---- polls ----

    private Map<String, Object> poll(Poll poll) {
        List<Object> items = new ArrayList<>();
        for (Item item : poll.items)
            items.add(obj("index", item.index, "label", item.label, "color", item.color, "count", t.count(poll, item),
                    "flag", item.flag, "onlineCount", 0));
        return obj("desc", poll.desc, "pdate", poll.pdate, "items", items, "pred", poll.pred, "id", poll.id,
                "date", poll.date, "dupOk", poll.dupOk);
    }

    private Object voting(Map<String, String> q) {
        Poll poll = t.currentPoll();
        if (poll == null)
            return obj("config", obj("id", -1));
        String vote = poll.votes.get(text(q, "sender"));
        Map<String, Object> reply = obj("config", poll(poll));
        if (vote != null)
            reply.put("vote", obj("vote", vote));
        return reply;
    }

    private Object voteHistory(Map<String, String> q) {
        Poll poll = t.lastClosedPoll();
        if (poll == null)
            return obj("id", -1);
        Map<String, Object> reply = poll(poll);
        String vote = poll.votes.get(text(q, "sender")), dest = t.dest(poll);
        if (vote != null)
            reply.put("vote", vote);
        if (dest != null)
            reply.put("dest", dest);
        return reply;
    }

    private Object winners() {
        Poll poll = t.lastClosedPoll();
        if (poll == null)
            return obj("votingId", -1, "pdate", "", "winners", new ArrayList<>());
        String dest = t.dest(poll);
        List<Object> winners = new ArrayList<>();
        for (Map.Entry<String, String> vote : poll.votes.entrySet())
            if (vote.getValue().equals(dest)) {
                User user = t.users.get(vote.getKey());
                winners.add(obj("name", displayName(user), "mobile", mask(user)));
            }
        return obj("votingId", poll.id, "pdate", poll.pdate, "winners", winners);
    }

    // ---- home ----

    private Object home(Map<String, String> q) {
        User user = user(q);
        ToIntFunction<User> score = u -> t.points(u, 0);
        Map<String, Object> tournament = obj("favTeam", signed(user.favTeam),
                "champion", obj("team", signed(user.champion), "point", t.championValue(), "mPoint", user.championPoint),
                "tournamentChamp", t.winner(t.matchById.get(Tournament.FINAL)), "leagueMode", t.leagueMode,
                "point", score.applyAsInt(user), "rank", Tournament.rank(t.ranking(score), user, score));
        for (Match m : t.matches)
            if (user.favTeam != 0 && m.status < 3 && (m.team1 == user.favTeam || m.team2 == user.favTeam)) {
                tournament.put("favMatch", match(m, user, true));
                break;
            }
        Poll poll = t.currentPoll();
        String live = "";
        List<Object> slider = new ArrayList<>();
        for (int i = t.matches.size() - 1; i >= 0; i--) {
            Match m = t.matches.get(i);
            if (m.status == 2 && live.isEmpty())
                live = "https://api.example:" + PORT + "/live/" + m.id + ".m3u8";
            if (m.status == 3 && slider.size() < 3)
                slider.add(obj("img", "http://panel.example/panel/slides/" + m.id + ".jpg", "title",
                        teamName(t.teamById.get(m.team1)) + " " + m.score1 + " - " + m.score2 + " " + teamName(t.teamById.get(m.team2)),
                        "url", ""));
        }
        for (Match m : t.matches)
            if (slider.isEmpty() && m.status == 1) {
                slider.add(obj("img", "http://panel.example/panel/slides/" + m.id + ".jpg", "title",
                        teamName(t.teamById.get(m.team1)) + " - " + teamName(t.teamById.get(m.team2)) + ", " + m.date + " " + m.time,
                        "url", ""));
            }
        int voteCount = 0;
        for (Poll p : t.polls)
            voteCount += p.votes.containsKey(user.sender) ? 1 : 0;
        return obj("color", t.colors, "tournament", tournament, "slider", slider,
                "voting", poll == null ? obj("id", -1, "desc", "", "pdate", "") : obj("id", poll.id, "desc", poll.desc, "pdate", poll.pdate),
                "live", live, "voteCount", voteCount);
    }

    private Object feedbacks(Map<String, String> q) {
        Match m = match(q, "id");
        List<Object> mine = new ArrayList<>();
        for (int feel : t.feels.getOrDefault(m.id + ":" + text(q, "sender"), new ArrayList<>()))
            mine.add(obj("feel", feel));
        int[] stat = t.feelStats.getOrDefault(m.id, new int[3]);
        return obj("stat", stat, "feedbacks", mine);
    }

    // ---- admin ----

    private Object admin(String name, Map<String, String> q) {
        switch (name) {
            case "match": {
                Match m = match(q, "id");
                int[] extra = {opt(q, "fscore1", m.fscore1), opt(q, "fscore2", m.fscore2),
                        opt(q, "fscore1p", m.fscore1p), opt(q, "fscore2p", m.fscore2p)};
                t.setResult(m, opt(q, "status", m.status), opt(q, "score1", m.score1), opt(q, "score2", m.score2),
                        opt(q, "minutes", m.minutes), extra);
                return match(m, null, false);
            }
            case "poll/open": {
                boolean dupOk = "true".equals(q.get("dupOk")) || "1".equals(q.get("dupOk"));
                if (q.containsKey("match"))
                    return poll(t.openPrediction(match(q, "match"), dupOk));
                List<String> options = Arrays.asList(text(q, "options").split(","));
                if (options.size() < 2)
                    throw new Failure(400, "a poll needs two options or more");
                return poll(t.openPoll(text(q, "desc"), options, dupOk));
            }
            case "poll/close": {
                Poll poll = t.currentPoll();
                if (poll == null)
                    throw new Failure(400, "no open poll");
                String dest = q.get("dest");
                if (dest != null && !(poll.pred ? dest.matches("\\d\\d") : Arrays.asList(itemIndexes(poll)).contains(dest)))
                    throw new Failure(400, "dest must be an item index, or a score like 21");
                poll.open = false;
                poll.dest = dest;
                Map<String, Object> reply = poll(poll);
                reply.put("dest", t.dest(poll));
                return reply;
            }
            case "feedback":
                return obj("stat", t.recordFeeling((int) number(q, "id"), text(q, "sender"), (int) number(q, "feel")));
            case "champion":
                t.championValueSet = (int) number(q, "value");
                return obj("point", t.championValue());
            case "leagueMode":
                t.leagueMode = Boolean.parseBoolean(text(q, "value"));
                return obj("leagueMode", t.leagueMode);
            default:
                throw new Failure(404, "no such admin URL: " + name);
        }
    }

    // ---- parameters and JSON ----

    private User user(Map<String, String> q) {
        User user = t.users.get(text(q, "sender"));
        if (user == null)
            throw new Failure(404, "unknown user: " + q.get("sender"));
        return user;
    }

    private Match match(Map<String, String> q, String key) {
        Match m = t.matchById.get((int) number(q, key));
        if (m == null)
            throw new Failure(404, "no such match: " + q.get(key));
        return m;
    }

    /** A two-digit score body such as "21". */
    private static String score(Map<String, String> q) {
        String body = text(q, "body");
        if (!body.matches("\\d\\d"))
            throw new Failure(400, "body must be two digits, e.g. 21");
        return body;
    }

    private static String text(Map<String, String> q, String key) {
        String value = q.get(key);
        if (value == null || value.isEmpty())
            throw new Failure(400, "missing parameter " + key);
        return value;
    }

    private static long number(Map<String, String> q, String key) {
        try {
            return Long.parseLong(text(q, key).trim());
        } catch (NumberFormatException e) {
            throw new Failure(400, "parameter " + key + " must be a number");
        }
    }

    private static int opt(Map<String, String> q, String key, int value) {
        return q.containsKey(key) ? (int) number(q, key) : value;
    }

    /** Query or form parameters; values are decoded leniently, as the app does not encode them. */
    private static Map<String, String> params(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty())
            return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }
}
