/*
 * Stand-in for the app's API server, not the real server: the state behind ApiServer. The cup
 * (teams, venues, 64 matches) is seeded from tournament.json beside this file; users, their
 * predictions and picks, the polls and the live feelings are kept in memory. Results come only
 * from the admin URLs, and everything else (points, ranks, tables, knockout pairings, eliminated
 * teams) is computed from them.
 */
package stubs.api;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

/**
 * Match status: 1 open, 2 live, 3 finished, 4 postponed. Team status: 1 still in the cup, 0 out,
 * -1 placeholder ("A1" = group A rank 1, "W49"/"L61" = winner/loser of match 49/61). Callers hold
 * the instance's lock.
 */
final class Tournament {

    /**
     * Points of a prediction on a finished match, by level: 1 exact score, 2 right goal difference,
     * 3 right winner, 4 wrong. Level 5 = not predicted (not counted), 0 = predicted, not played.
     */
    static final int[] POINTS = {0, 10, 7, 5, 0};
    static final int NOT_PREDICTED = 5;
    /** What a champion pick is worth while the furthest started week is 0 (none) to 3; closed after. */
    static final int[] CHAMPION_POINTS = {100, 75, 50, 25};
    static final int FINAL = 64;

    static final class Team {
        int id;
        String name;
        String ename;
        String flag;
        int group;
        int status;
        int changed;
    }

    static final class Venue {
        int id;
        String name;
        String city;
        String imageUrl;
    }

    static final class Match {
        int id;
        int week;
        int group;
        int team1;
        int team2;
        int venue;
        String date;
        String time;
        int status = 1;
        int score1 = -1;
        int score2 = -1;
        int fscore1 = -1;
        int fscore2 = -1;
        int fscore1p = -1;
        int fscore2p = -1;
        int minutes;
        /** The placeholder teams the match was seeded with (knockouts), or its real teams. */
        int seed1;
        int seed2;
        int changed;
    }

    static final class Prediction {
        final int p1;
        final int p2;
        final int changed;

        Prediction(int p1, int p2, int changed) {
            this.p1 = p1;
            this.p2 = p2;
            this.changed = changed;
        }
    }

    static final class User {
        final String sender;
        String name = "";
        String family = "";
        String mobile = "";
        String email = "";
        int gender;
        int birth;
        int favTeam;
        int champion;
        /** What the champion pick was worth when it was made. */
        int championPoint;
        final Map<Integer, Prediction> predictions = new HashMap<>();

        User(String sender) {
            this.sender = sender;
        }
    }

    static final class Item {
        int index;
        String label;
        String color;
        String flag;
    }

    static final class Poll {
        int id;
        String desc;
        String pdate;
        String date;
        /** A score prediction about matchId: votes are "<team1 goals><team2 goals>". */
        boolean pred;
        boolean dupOk;
        int matchId;
        boolean open = true;
        /** The right answer once known: an item index, or for a prediction the score. */
        String dest;
        final List<Item> items = new ArrayList<>();
        final Map<String, String> votes = new LinkedHashMap<>();
    }

    /** One row of a group table. */
    static final class Row {
        final Team team;
        int played, wins, draws, losts, goalsFor, goalsAgainst, points;
        boolean temporary;

        Row(Team team) {
            this.team = team;
        }

        void add(int scored, int conceded, boolean live) {
            played++;
            goalsFor += scored;
            goalsAgainst += conceded;
            if (scored > conceded) {
                wins++;
                points += 3;
            } else if (scored == conceded) {
                draws++;
                points++;
            } else {
                losts++;
            }
            temporary |= live;
        }
    }

    /** The seed file's shape. */
    private static final class Seed {
        List<String> colors;
        Map<String, Object> poll;
        List<Team> teams;
        List<Venue> venues;
        List<Match> matches;
    }

    final List<String> colors;
    final List<Team> teams;
    final List<Match> matches;
    final Map<Integer, Team> teamById = new HashMap<>();
    final Map<Integer, Match> matchById = new HashMap<>();
    final Map<Integer, Venue> venueById = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Poll> polls = new ArrayList<>();
    /** Per match: [angry, poker, happy] counts of each watcher's latest feeling. */
    final Map<Integer, int[]> feelStats = new HashMap<>();
    /** Per "match:sender": that watcher's feelings in order. */
    final Map<String, List<Integer>> feels = new HashMap<>();

    @SuppressWarnings("unchecked")
    Tournament(Path seedFile) throws IOException {
        Seed seed = new Gson().fromJson(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), Seed.class);
        colors = seed.colors;
        teams = seed.teams;
        matches = seed.matches;
        for (Team team : teams)
            teamById.put(team.id, team);
        for (Venue venue : seed.venues)
            venueById.put(venue.id, venue);
        for (Match match : matches) {
            match.seed1 = match.team1;
            match.seed2 = match.team2;
            matchById.put(match.id, match);
        }
        if (seed.poll != null)
            openPoll((String) seed.poll.get("desc"), (List<String>) seed.poll.get("options"), false);
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    boolean placeholder(int teamId) {
        return teamById.get(teamId).status == -1;
    }

    // ---- results ----

    /** Applies a result given by the admin URL, or fails without changing anything. */
    void setResult(Match m, int status, int score1, int score2, int minutes, int[] extra) {
        if (status < 1 || status > 4)
            throw new ApiServer.Failure(400, "status must be 1 to 4");
        if (status >= 2 && status <= 3 && (placeholder(m.team1) || placeholder(m.team2)))
            throw new ApiServer.Failure(400, "match " + m.id + " has no teams yet");
        if (status == 2 && score1 < 0) {
            score1 = 0;
            score2 = 0;
        }
        if (status == 3 && (score1 < 0 || score2 < 0))
            throw new ApiServer.Failure(400, "a finished match needs score1 and score2");
        if (status == 3 && m.group == -1 && decider(score1, score2, extra) == 0)
            throw new ApiServer.Failure(400, "a knockout match needs a winner (fscore1/2 or fscore1p/2p)");
        m.status = status;
        m.score1 = score1;
        m.score2 = score2;
        m.minutes = minutes;
        m.fscore1 = extra[0];
        m.fscore2 = extra[1];
        m.fscore1p = extra[2];
        m.fscore2p = extra[3];
        int now = now();
        m.changed = now;
        // the group's other matches show the teams' ranks and points, which move with this result
        for (Match other : matches)
            if (m.group != -1 && other.group == m.group)
                other.changed = now;
        update(now);
    }

    /** Regular time, then extra time, then penalties: 1 team1 won, -1 team2 won, 0 level. */
    private static int decider(int score1, int score2, int[] extra) {
        int d = Integer.compare(score1, score2);
        if (d == 0)
            d = Integer.compare(extra[0], extra[1]);
        if (d == 0)
            d = Integer.compare(extra[2], extra[3]);
        return d;
    }

    /** The winner's team id once the match is finished between real teams, else 0. */
    int winner(Match m) {
        if (m.status != 3 || placeholder(m.team1) || placeholder(m.team2))
            return 0;
        int d = decider(m.score1, m.score2, new int[]{m.fscore1, m.fscore2, m.fscore1p, m.fscore2p});
        return d > 0 ? m.team1 : d < 0 ? m.team2 : 0;
    }

    /** Puts the decided teams in the knockout matches and marks who is out of the cup. */
    private void update(int now) {
        for (Match m : matches) {
            if (m.group != -1)
                continue;
            int team1 = resolve(m.seed1), team2 = resolve(m.seed2);
            if (team1 != m.team1 || team2 != m.team2) {
                m.team1 = team1;
                m.team2 = team2;
                m.changed = now;
            }
        }
        for (Team team : teams) {
            if (team.status == -1)
                continue;
            int status = out(team) ? 0 : 1;
            if (status != team.status) {
                team.status = status;
                team.changed = now;
            }
        }
    }

    /** The real team a placeholder stands for once that is decided, else the placeholder. */
    private int resolve(int teamId) {
        Team team = teamById.get(teamId);
        if (team.status != -1)
            return teamId;
        char kind = team.ename.charAt(0);
        int n = Integer.parseInt(team.ename.substring(1));
        if (kind == 'W' || kind == 'L') {
            Match from = matchById.get(n);
            int winner = winner(from);
            if (winner == 0)
                return teamId;
            return kind == 'W' ? winner : winner == from.team1 ? from.team2 : from.team1;
        }
        int group = kind - 'A' + 1;
        return groupFinished(group) ? groupTable(group, false).get(n - 1).team.id : teamId;
    }

    private boolean out(Team team) {
        if (groupFinished(team.group)) {
            List<Row> table = groupTable(team.group, false);
            if (table.get(0).team != team && table.get(1).team != team)
                return true;
        }
        for (Match m : matches) {
            int winner = winner(m);
            if (m.group == -1 && winner != 0 && winner != team.id && (m.team1 == team.id || m.team2 == team.id))
                return true;
        }
        return false;
    }

    boolean groupFinished(int group) {
        for (Match m : matches)
            if (m.group == group && m.status != 3)
                return false;
        return true;
    }

    /** A group's teams in table order; with live, live matches count and mark their rows. */
    List<Row> groupTable(int group, boolean live) {
        Map<Integer, Row> rows = new LinkedHashMap<>();
        for (Team team : teams)
            if (team.group == group && team.status != -1)
                rows.put(team.id, new Row(team));
        for (Match m : matches) {
            if (m.group != group || m.score1 < 0 || !(m.status == 3 || live && m.status == 2))
                continue;
            rows.get(m.team1).add(m.score1, m.score2, m.status == 2);
            rows.get(m.team2).add(m.score2, m.score1, m.status == 2);
        }
        List<Row> table = new ArrayList<>(rows.values());
        table.sort(Comparator.comparingInt((Row r) -> -r.points)
                .thenComparingInt(r -> r.goalsAgainst - r.goalsFor)
                .thenComparingInt(r -> -r.goalsFor)
                .thenComparingInt(r -> r.team.id));
        return table;
    }

    /** The team's live group row and its 1-based rank, or null for a placeholder. */
    Object[] groupRow(int teamId) {
        Team team = teamById.get(teamId);
        if (team.status == -1)
            return null;
        List<Row> table = groupTable(team.group, true);
        for (int i = 0; i < table.size(); i++)
            if (table.get(i).team == team)
                return new Object[]{table.get(i), i + 1};
        return null;
    }

    /** The week of the first match not yet finished, or the last week. */
    int curWeek() {
        for (Match m : matches)
            if (m.status != 3)
                return m.week;
        return matches.get(matches.size() - 1).week;
    }

    /** Whether home data calls the tournament a league, set by /admin/leagueMode. */
    boolean leagueMode;

    /** What a champion pick is worth whatever has started, set by /admin/champion; -1 = by the rule. */
    int championValueSet = -1;

    /** What a champion pick is worth now; 0 once picks are closed. */
    int championValue() {
        if (championValueSet >= 0)
            return championValueSet;
        int week = 0;
        for (Match m : matches)
            if (m.status == 2 || m.status == 3)
                week = Math.max(week, m.week);
        return week < CHAMPION_POINTS.length ? CHAMPION_POINTS[week] : 0;
    }

    // ---- points ----

    int level(User user, Match m) {
        Prediction p = user == null ? null : user.predictions.get(m.id);
        if (p == null)
            return NOT_PREDICTED;
        if (m.status != 3)
            return 0;
        if (p.p1 == m.score1 && p.p2 == m.score2)
            return 1;
        if (p.p1 - p.p2 == m.score1 - m.score2)
            return 2;
        if (Integer.signum(p.p1 - p.p2) == Integer.signum(m.score1 - m.score2))
            return 3;
        return 4;
    }

    int points(User user, Match m) {
        int level = level(user, m);
        return level >= 1 && level <= 4 ? POINTS[level] : 0;
    }

    /** Points of finished matches in that week (0 = all weeks), plus the champion pick's once won. */
    int points(User user, int week) {
        int sum = 0;
        for (Match m : matches)
            if (week == 0 || m.week == week)
                sum += points(user, m);
        Match fin = matchById.get(FINAL);
        if (user.champion != 0 && winner(fin) == user.champion && (week == 0 || week == fin.week))
            sum += user.championPoint;
        return sum;
    }

    /** Users with a positive score, best first; ties keep the order of registration. */
    List<User> ranking(ToIntFunction<User> score) {
        List<User> list = new ArrayList<>();
        for (User user : users.values())
            if (score.applyAsInt(user) > 0)
                list.add(user);
        list.sort(Comparator.comparingInt((User u) -> -score.applyAsInt(u)));
        return list;
    }

    /** Standard competition rank (1, 1, 3) in a ranking, 0 when not in it. */
    static int rank(List<User> ranking, User user, ToIntFunction<User> score) {
        int index = ranking.indexOf(user);
        if (index < 0)
            return 0;
        int mine = score.applyAsInt(user);
        while (index > 0 && score.applyAsInt(ranking.get(index - 1)) == mine)
            index--;
        return index + 1;
    }

    /** How many users predicted each score of the match, most first. */
    List<Map.Entry<String, Integer>> predictionCounts(Match m) {
        Map<String, Integer> counts = new HashMap<>();
        for (User user : users.values()) {
            Prediction p = user.predictions.get(m.id);
            if (p != null)
                counts.merge(p.p1 + "" + p.p2, 1, Integer::sum);
        }
        List<Map.Entry<String, Integer>> list = new ArrayList<>(counts.entrySet());
        list.sort(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
        return list;
    }

    // ---- polls ----

    Poll currentPoll() {
        Poll last = polls.isEmpty() ? null : polls.get(polls.size() - 1);
        return last != null && last.open ? last : null;
    }

    Poll lastClosedPoll() {
        for (int i = polls.size() - 1; i >= 0; i--)
            if (!polls.get(i).open)
                return polls.get(i);
        return null;
    }

    /** Opens a poll with these options, closing the current one. */
    Poll openPoll(String desc, List<String> options, boolean dupOk) {
        return addPoll(desc, options, 0, dupOk);
    }

    /** Opens a score prediction about a match whose teams are known, closing the current poll. */
    Poll openPrediction(Match m, boolean dupOk) {
        if (placeholder(m.team1) || placeholder(m.team2) || m.status == 2 || m.status == 3)
            throw new ApiServer.Failure(400, "match " + m.id + " can't be predicted");
        Team t1 = teamById.get(m.team1), t2 = teamById.get(m.team2);
        return addPoll(t1.name + " - " + t2.name, null, m.id, dupOk);
    }

    private static final String[] COLORS = {"#2E7D32", "#1565C0", "#9E9E9E", "#EF6C00", "#6A1B9A",
            "#00838F", "#C62828", "#558B2F", "#4E342E", "#283593"};

    private Poll addPoll(String desc, List<String> options, int matchId, boolean dupOk) {
        Poll current = currentPoll();
        if (current != null)
            current.open = false;
        Poll poll = new Poll();
        poll.id = polls.size() + 1;
        poll.desc = desc;
        java.util.Date today = new java.util.Date();
        poll.pdate = new java.text.SimpleDateFormat("EEE d MMM", java.util.Locale.ENGLISH).format(today);
        poll.date = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(today);
        poll.dupOk = dupOk;
        if (options == null) {
            Match m = matchById.get(matchId);
            poll.pred = true;
            poll.matchId = matchId;
            // item 1 = team1 wins, 2 = team2 wins, 3 = draw; a flag is the path after ".../panel"
            options = new ArrayList<>();
            options.add(teamById.get(m.team1).name);
            options.add(teamById.get(m.team2).name);
            options.add("Draw");
        }
        for (int i = 0; i < options.size(); i++) {
            Item item = new Item();
            item.index = i + 1;
            item.label = options.get(i);
            item.color = COLORS[i % COLORS.length];
            item.flag = "";
            if (poll.pred && i < 2) {
                String flag = teamById.get(i == 0 ? matchById.get(matchId).team1 : matchById.get(matchId).team2).flag;
                item.flag = flag.substring(flag.indexOf("/panel/") + "/panel".length());
            }
            poll.items.add(item);
        }
        polls.add(poll);
        return poll;
    }

    /** The poll's right answer: as set on closing, or for a prediction the match's final score. */
    String dest(Poll poll) {
        if (poll.dest == null && poll.pred) {
            Match m = matchById.get(poll.matchId);
            if (m.status == 3)
                return m.score1 + "" + m.score2;
        }
        return poll.dest;
    }

    /** Votes for an item: its index, or for a prediction poll the outcome the score implies. */
    int count(Poll poll, Item item) {
        int n = 0;
        for (String vote : poll.votes.values()) {
            int option = Integer.parseInt(vote);
            if (poll.pred) {
                int d = Integer.signum(option / 10 - option % 10);
                option = d > 0 ? 1 : d < 0 ? 2 : 3;
            }
            if (option == item.index)
                n++;
        }
        return n;
    }

    // ---- live feelings ----

    /**
     * Records a watcher's feeling (0 angry, 1 poker, 2 happy) about a live match: the latest feeling
     * of each watcher counts. Returns the match's [angry, poker, happy] counts.
     */
    int[] recordFeeling(int matchId, String sender, int feel) {
        Match m = matchById.get(matchId);
        if (m == null || m.status != 2 || feel < 0 || feel > 2)
            throw new ApiServer.Failure(400, "no live match " + matchId + " or feel not 0 to 2");
        int[] stat = feelStats.computeIfAbsent(matchId, k -> new int[3]);
        List<Integer> mine = feels.computeIfAbsent(matchId + ":" + sender, k -> new ArrayList<>());
        if (!mine.isEmpty())
            stat[mine.get(mine.size() - 1)]--;
        stat[feel]++;
        mine.add(feel);
        return stat.clone();
    }
}
