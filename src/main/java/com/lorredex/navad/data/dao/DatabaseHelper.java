/*
 * Stores the app's local SQLite data on top of OrmLite: tournament teams, a per-user match table,
 * a live league table and an inbox of messages. Schema work happens in onCreate and onUpgrade,
 * which create the ORM tables, seed TB_TEAMS from a CSV asset, and create or alter the match table
 * whose name MatchResultBean.getTableName derives from the Preferences temp username. Match, team,
 * league and message methods translate between model beans and rows with ContentValues upserts and
 * hand-built SQL, joining the match table to TB_TEAMS to fill names and flags. Every match method
 * re-reads the temp username on each call, so the table created by createUserLeagueTable or
 * onCreate is found only while that username stays the same. One shared instance comes from
 * getInstance, and a single read-write lock guards some of the reads and writes; the rest call the
 * database directly.
 */
package com.lorredex.navad.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.model.ChartData;
import com.lorredex.navad.data.model.LastResults;
import com.lorredex.navad.data.model.LeagueTableResponseBean;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.data.model.MatchResultBean;
import com.lorredex.navad.data.model.PushResponseBean;
import com.lorredex.navad.data.model.Result;
import com.lorredex.navad.data.model.TableResultBean;
import com.lorredex.navad.data.model.TeamResultBean;
import com.lorredex.navad.data.model.TeamResults;
import com.lorredex.navad.data.model.message.Message;
import com.lorredex.push.Callback;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DatabaseHelper";

    /**
     * The file name and version handed to the Android open helper; raising DATABASE_VERSION makes
     * the helper call onUpgrade with the old number, so each new schema step needs a matching
     * block there.
     */
    private static final String DATABASE_NAME = "navad.db";
    private static final int DATABASE_VERSION = 10;

    /**
     * Lazily created by getInstance and then reused for the life of the process.
     */
    private static DatabaseHelper ourInstance = null;
    /**
     * A reentrant read-write lock: several readers may hold readLock at once, while writeLock
     * waits for all of them and then excludes everyone else.
     */
    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final Lock readLock  = readWriteLock.readLock();
    private final Lock writeLock = readWriteLock.writeLock();
    /**
     * Kept from construction; importCsvData uses it to open the asset file.
     */
    private Context context;

    /**
     * Private so every caller goes through getInstance; the null argument selects the default
     * cursor factory.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two helpers; after the
     * first call the Context argument is ignored and the instance built from the first caller's
     * Context is returned.
     */
    public synchronized static DatabaseHelper getInstance(Context context) {
        if (ourInstance == null)
            ourInstance = new DatabaseHelper(context);
        return ourInstance;
    }

    /**
     * Runs when the database file does not exist yet; a SQLException from table creation is
     * rethrown as RuntimeException, which aborts the whole creation.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // The per-user match table is made here only if a temp username is already stored;
            // otherwise it is left for createUserLeagueTable.
            if (!TextUtils.isEmpty(Preferences.getInstance().getTempUsername()))
                sqLiteDatabase.execSQL(MatchResultBean.getCreateLeagueTable(Preferences.getInstance().getTempUsername()));
            TableUtils.createTable(connectionSource, PushResponseBean.class);
            TableUtils.createTable(connectionSource, TeamResultBean.class);
            TableUtils.createTable(connectionSource, TableResultBean.class);
            TableUtils.createTable(connectionSource, Message.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        // Runs after every table is created. An IOException is only printed, and because
        // importCsvData ends its transaction without marking it successful, a failed read leaves
        // no seeded rows while onCreate still completes.
        try {
            importCsvData(sqLiteDatabase, "tournament.csv", "TB_TEAMS", "id, name, flag, ename");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The blocks are cumulative and run in ascending order, so a device several versions behind
     * replays every later step. Example: oldVersion 6 runs the steps for 7, 8, 9 and 10; the user
     * table that step 7 creates has every column, so steps 9 and 10 add columns only to a user
     * table from version 7 or later.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        // Read once and used to decide whether the user-table steps below apply at all; with an
        // empty username every step that touches the match table is skipped.
        String username = Preferences.getInstance().getTempUsername();
        try {
            if (oldVersion < 2)
                TableUtils.createTable(connectionSource, TeamResultBean.class);
            if (oldVersion < 4)
                TableUtils.createTable(connectionSource, TableResultBean.class);

            if (oldVersion < 7) {
                TableUtils.createTable(connectionSource, Message.class);
                if (!TextUtils.isEmpty(username))
                    sqLiteDatabase.execSQL(MatchResultBean.getCreateLeagueTable(Preferences.getInstance().getTempUsername()));
            }

            // Drops and recreates the team table; failures here are printed and the upgrade
            // continues with the next step.
            if (oldVersion < 8) {
                try {
                    TableUtils.dropTable(connectionSource, TeamResultBean.class, true);
                    TableUtils.createTable(connectionSource, TeamResultBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only oldVersion 7 or 8 reaches this; for example oldVersion 8 adds pcount, scount
            // and tcount here and then gets grp and the fscore columns from the step below.
            if (oldVersion >= 7 && oldVersion < 9 && !TextUtils.isEmpty(username)) {
                sqLiteDatabase.execSQL("ALTER TABLE " + MatchResultBean.getTableName(username) + " ADD COLUMN pcount INTEGER;");
                sqLiteDatabase.execSQL("ALTER TABLE " + MatchResultBean.getTableName(username) + " ADD COLUMN scount INTEGER;");
                sqLiteDatabase.execSQL("ALTER TABLE " + MatchResultBean.getTableName(username) + " ADD COLUMN tcount INTEGER;");
            }

            // Deletes every row of the user's match table, so getMatchesCount returns 0 afterwards
            // until saveOrUpdateMatches fills it again.
            if (oldVersion < 10 && !TextUtils.isEmpty(username)) {
                sqLiteDatabase.delete(MatchResultBean.getTableName(username), null, null);
                // The guard mirrors the one above: a table created by the step for 7 in this same
                // run already has these columns, and adding them again would fail as duplicates.
                if (oldVersion >= 7) {
                    sqLiteDatabase.execSQL("ALTER TABLE " + MatchResultBean.getTableName(username) + " ADD COLUMN grp INTEGER;");
                    sqLiteDatabase.execSQL("ALTER TABLE " + MatchResultBean.getTableName(username) + " ADD COLUMN fscore1 INTEGER;");
                    sqLiteDatabase.execSQL("ALTER TABLE " + MatchResultBean.getTableName(username) + " ADD COLUMN fscore2 INTEGER;");
                    sqLiteDatabase.execSQL("ALTER TABLE " + MatchResultBean.getTableName(username) + " ADD COLUMN fscore1p INTEGER;");
                    sqLiteDatabase.execSQL("ALTER TABLE " + MatchResultBean.getTableName(username) + " ADD COLUMN fscore2p INTEGER;");
                }
                // Outside the inner try, so a SQLException while rebuilding this table reaches the
                // outer catch and aborts the upgrade.
                TableUtils.dropTable(connectionSource, TableResultBean.class, true);
                TableUtils.createTable(connectionSource, TableResultBean.class);
                // Rebuilds the team table and re-seeds it from the CSV; any exception, including
                // an IOException from the import, is printed and swallowed.
                try {
                    TableUtils.dropTable(connectionSource, TeamResultBean.class, true);
                    TableUtils.createTable(connectionSource, TeamResultBean.class);
                    importCsvData(sqLiteDatabase, "tournament.csv", "TB_TEAMS", "id, name, flag, ename");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads a UTF-8 text asset line by line and turns each line into one INSERT statement; all
     * inserts run inside one transaction, so they commit together or, if anything throws, none of
     * them are kept. The caller supplies the column list, which must name as many columns as the
     * values built per line.
     */
    private void importCsvData(SQLiteDatabase db, String fileName, String tableName, String columns) throws IOException {
        String line;
        InputStream is = context.getAssets().open(fileName);
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        // Each statement starts as a copy of this prefix, e.g. "INSERT INTO TB_TEAMS (id, name,
        // flag, ename) values(" followed by the values and ");".
        final String sql = "INSERT INTO " + tableName + " (" + columns + ") values(";
        final String sqlEnd = ");";

        // A single transaction avoids a separate commit per row and is what makes a failed import
        // roll back completely.
        db.beginTransaction();
        try {
            while ((line = br.readLine()) != null) {
                StringBuilder sb = new StringBuilder(sql);
                // Plain comma split, no quoting rules: a field that contains a comma becomes two
                // tokens.
                String[] tokens = line.split(",");

                // The current user's match table takes four tokens unquoted, e.g. a line "1,2,3,4"
                // becomes values(1,2,3,4);.
                if (tableName.equals(MatchResultBean.getTableName(Preferences.getInstance().getTempUsername()))) {
                    sb.append(tokens[0] + ",");
                    sb.append(tokens[1] + ",");
                    sb.append(tokens[2] + ",");
                    sb.append(tokens[3]);
                } else {
                    // Any other table gets the first token unquoted and the next ones wrapped in
                    // single quotes, e.g. "5,Name,flag.png,EName" becomes
                    // values(5,'Name','flag.png','EName');.
                    sb.append(tokens[0] + ",");
                    sb.append("'" + tokens[1] + "',");
                    sb.append("'" + tokens[2] + "',");
                    if (tokens.length >= 4)
                        sb.append("'" + tokens[3] + "'");
                }
                sb.append(sqlEnd);
                db.execSQL(sb.toString());
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            br.close();
        }
    }

    /**
     * Upserts each bean by id into the current user's match table while holding the write lock for
     * the whole loop, returning how many rows were updated or inserted. A null list returns 0; a
     * SQLiteException stops the loop, is printed, and the count so far is returned.
     */
    public int saveOrUpdateMatches(List<MatchResultBean> matchResultBeanList) {
        writeLock.lock();
        int savedItems = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            if (matchResultBeanList != null) {
                for (MatchResultBean item : matchResultBeanList) {
                    ContentValues values = new ContentValues();
                    values.put("id", item.getId());
                    values.put("team1", item.getTeam1());
                    values.put("team2", item.getTeam2());
                    values.put("score1", item.getScore1());
                    values.put("score2", item.getScore2());
                    values.put("fscore1", item.getFscore1());
                    values.put("fscore2", item.getFscore2());
                    values.put("fscore1p", item.getFscore1p());
                    values.put("fscore2p", item.getFscore2p());
                    values.put("status", item.getStatus());
                    values.put("point", item.getPoint());
                    values.put("level", item.getLevel());
                    values.put("week", item.getWeek());
                    values.put("vweek", item.getVweek());
                    values.put("minutes", item.getMinutes());
                    values.put("date", item.getDate());
                    values.put("time", item.getTime());
                    values.put("pred1", item.getPred1());
                    values.put("pred2", item.getPred2());
                    values.put("votes", item.getVotes());
                    values.put("r1", item.getR1());
                    values.put("r2", item.getR2());
                    values.put("p1", item.getP1());
                    values.put("p2", item.getP2());
                    values.put("grp", item.getGroup());
                    // A value of -1 in pcount, scount, tcount or order means "not supplied": the
                    // column is left out, so an update keeps the stored value and an insert leaves
                    // the column's default. Example: stored pcount 12 and incoming -1 keeps 12.
                    if (-1 != item.getPcount())
                        values.put("pcount", item.getPcount());
                    if (-1 != item.getScount())
                        values.put("scount", item.getScount());
                    if (-1 != item.getTcount())
                        values.put("tcount", item.getTcount());

                    if (item.getOrder() != -1)
                        values.put("ord", item.getOrder());

                    // Updates the row with this id; CONFLICT_REPLACE applies if the new values
                    // clash with a unique constraint. The return value is the number of rows
                    // changed, 0 when no row has this id.
                    int rowsAffected = db.updateWithOnConflict(MatchResultBean.getTableName(Preferences.getInstance().getTempUsername()), values, " id=" + item.getId(), null, SQLiteDatabase.CONFLICT_REPLACE);
                    // No existing row, so the same values, including id, are inserted instead.
                    if (rowsAffected == 0) {
                        long id = db.insert(MatchResultBean.getTableName(Preferences.getInstance().getTempUsername()), null, values);

                        // insert returns -1 on failure, so only a successful insert adds to the
                        // count.
                        if (id != -1)
                            rowsAffected = 1;
                        else
                            rowsAffected = 0;
                    }

                    savedItems += rowsAffected;
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            writeLock.unlock();
        }

        return savedItems;
    }

    /**
     * Writes only the two prediction columns for the match with this id and returns the number of
     * rows changed, 0 if the id is absent; it does not take the lock.
     */
    public int updateMatch(MatchResultBean match) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("pred1", match.getPred1());
        values.put("pred2", match.getPred2());

        return db.update(MatchResultBean.getTableName(Preferences.getInstance().getTempUsername()), values, " id=" + match.getId(), null);
    }

    /**
     * Counts all rows of the current user's match table; an aggregate query yields one row, so
     * moveToFirst succeeds even when the table is empty.
     */
    public int getMatchesCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        String countQuery = "SELECT COUNT(*) FROM " + MatchResultBean.getTableName(Preferences.getInstance().getTempUsername());

        Cursor myCursor = db.rawQuery(countQuery, null);
        int count = 0;

        if (myCursor.moveToFirst()) {
            count = myCursor.getInt(0);
        }

        myCursor.close();
        return count;
    }

    /**
     * Same count as getMatchesCount but leaves out rows whose level is 5.
     */
    public int getUserPredictionCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        String countQuery = "SELECT COUNT(*) FROM " + MatchResultBean.getTableName(Preferences.getInstance().getTempUsername()) + " WHERE level != 5 ";

        Cursor myCursor = db.rawQuery(countQuery, null);
        int count = 0;

        if (myCursor.moveToFirst()) {
            count = myCursor.getInt(0);
        }

        myCursor.close();
        return count;
    }

    /**
     * Upserts teams into TB_TEAMS keyed by id under the write lock and returns one per team
     * processed; a null list returns 0.
     */
    public int saveOrUpdateTeams(List<TeamResultBean> teamResultBeanList) {
        int rowsAffected;
        int recordsCount = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        writeLock.lock();
        try {
            if (teamResultBeanList != null) {
                for (TeamResultBean team : teamResultBeanList) {
                    ContentValues values = new ContentValues();
                    values.put("name", team.getName());
                    values.put("flag", team.getFlag());
                    values.put("ename", team.getEname());
                    values.put("status", team.getStatus());
                    values.put("grp", team.getGrp());

                    // id is not in values for the update, so only the WHERE clause selects the row
                    // and the stored id never changes.
                    rowsAffected = db.update("TB_TEAMS", values, " id=" + team.getId(), null);
                    if (rowsAffected == 0) {
                        // there is no team with this id in database, so insert a new team
                        values.put("id", team.getId());
                        db.insert("TB_TEAMS", null, values);
                        // insert's result is not checked here, so each team that needed inserting
                        // adds 1 to the count.
                        rowsAffected = 1;
                    }
                    recordsCount += rowsAffected;
                }
            }
        }finally {
            writeLock.unlock();
        }
        return recordsCount;
    }

    /**
     * Highest week value in the current user's match table; the fallback 0 is kept only if the
     * cursor has no row.
     */
    public int getMaxWeek() {
        SQLiteDatabase db = this.getWritableDatabase();
        String countQuery = "select max(week) from " + MatchResultBean.getTableName(Preferences.getInstance().getTempUsername());

        Cursor myCursor = db.rawQuery(countQuery, null);
        int maxValue = 0;

        if (myCursor.moveToFirst()) {
            maxValue = myCursor.getInt(0);
        }

        myCursor.close();
        return maxValue;
    }

    /**
     * Builds a two-part UNION. The first part groups the match table by team1 and keeps the row
     * for the team1 argument; the second groups by team2 and keeps the row for the team2 argument.
     * Only rows with status 3 are counted: W wins on either side, E draws on either side, T all
     * such matches, and Lose is T-(W+E).
     */
    private String getStatsQuery(int team1, int team2) {
        String statsQuery;

        String LEAGUE_TABLE = MatchResultBean.getTableName(Preferences.getInstance().getTempUsername());
        // HW, HE and HL divide the side-specific counts by T, the team's total, not by TH; the 1.0
        // forces real division. Example: T=10, TH=6, WH=3, EH=1 gives HW 30, HE 10, HL
        // (6-4)/10*100=20. In the second part the same columns count matches where the team is
        // team2, and WH compares score1 < score2.
        statsQuery = "SELECT W as Win,E as Draw, (T-(W+E)) as Lose,(WH  * 1.0/T) *100 as HW, (EH  * 1.0/T) * 100 as HE, ((TH - (WH + EH)) * 1.0/T) * 100 as HL, TeamId from " +
                "( select mtc.team1 as TeamId, " +
                "(select COUNT(*) from "+LEAGUE_TABLE+" as m1 where status =3 and ((m1.score1 > m1.score2 and m1.team1 = mtc.team1) " +
                " or (m1.score1 < m1.score2 and m1.team2 = mtc.team1))) as W, " +
                "(select COUNT(*) from "+LEAGUE_TABLE+" as m1 where status =3 and m1.score1 = m1.score2 " +
                " and (m1.team1 = mtc.team1 or m1.team2 = mtc.team1 )) as E, " +
                "(select COUNT(*) from "+LEAGUE_TABLE+" as m2 where status =3 " +
                " and (m2.team1 = mtc.team1 or m2.team2 = mtc.team1)) as T, " +
                "(select COUNT(*) from "+LEAGUE_TABLE+" as m2 where status =3 " +
                " and (m2.team1 = mtc.team1)) as TH, " +
                "(select COUNT(*) from "+LEAGUE_TABLE+" as m where status =3 " +
                " and m.team1 = mtc.team1 and m.score1 > m.score2)as WH, " +
                "(select COUNT(*) from "+LEAGUE_TABLE+" as m where status =3 " +
                " and m.team1 = mtc.team1 and m.score1 = m.score2)as EH " +
                " from "+LEAGUE_TABLE+" as mtc group by mtc.team1) where TeamId =  "+team1+" " +

                "union " +

                "SELECT W as Win, E as Draw, (T-(W+E)) as Lose, (WH * 1.0/T) *100 as HW, (EH * 1.0/T) * 100 as HE, ((TH - (WH + EH)) * 1.0/T) * 100 as HL, TeamId from " +
                "( select mtc.team2 as TeamId, " +
                "(select COUNT(*) from "+LEAGUE_TABLE+" as m1 where status =3 and ((m1.score1 > m1.score2 and m1.team1 = mtc.team2) " +
                " or (m1.score1 < m1.score2 and m1.team2 = mtc.team2))) as W, " +
                "(select COUNT(*) from "+LEAGUE_TABLE+" as m1 where status =3 and m1.score1 = m1.score2 " +
                "and (m1.team1 = mtc.team2 or m1.team2 = mtc.team2 )) as E, " +
                "(select COUNT(*) from "+LEAGUE_TABLE+" as m2 where status =3 " +
                "and (m2.team1 = mtc.team2 or m2.team2 = mtc.team2)) as T, " +
                "(select COUNT(*) from "+LEAGUE_TABLE+" as m2 where status =3 " +
                "and (m2.team2 = mtc.team2)) as TH, " +
                "(select COUNT(*) from "+LEAGUE_TABLE+" as m where status =3 " +
                " and m.team2 = mtc.team2 and m.score1 < m.score2)as WH, " +
                "(select COUNT(*) from "+LEAGUE_TABLE+" as m where status =3 " +
                " and m.team2 = mtc.team2 and m.score1 = m.score2)as EH " +
                " from "+LEAGUE_TABLE+" as mtc group by mtc.team2 ) where TeamId =  "+team2;
        return statsQuery;
    }

    /**
     * Finds the lowest-id match with status below 3 in which the team plays on either side, joins
     * both teams from TB_TEAMS for ids, names, flags and status, and returns it with stats
     * attached, or null when no row matches. A team missing from TB_TEAMS removes the match from
     * the join.
     */
    public Match getNextMatch(int teamId) {
        String LEAGUE_TABLE = MatchResultBean.getTableName(Preferences.getInstance().getTempUsername());
        String myQuery =
                "select DISTINCT league.id, league.*, team1.id as team1Id, " +
                        "team2.id as team2Id, " +
                        "team1.name as team1Name, " +
                        "team1.flag as team1Flag, " +
                        "team2.name as team2Name, " +
                        "team2.flag as team2Flag, " +
                        "team1.status as team1Status, " +
                        "team2.status as team2Status" +

                        " from " + LEAGUE_TABLE + " league " +
                        " join TB_TEAMS team1 on team1.id = league.team1 " +
                        " join TB_TEAMS team2 on team2.id = league.team2 " +
                        " Where league.status < 3 AND (league.team1 IS " + teamId + " OR league.team2 IS " + teamId + ") order by league.id asc LIMIT 1";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor myCursor = db.rawQuery(myQuery, null);
        Match match = null;

        // league.id is selected twice by the DISTINCT clause; both copies hold the same value, so
        // getColumnIndex("id") reads the same id whichever copy it picks.
        if (myCursor.moveToFirst()) {
            String team11 = myCursor.getString(myCursor.getColumnIndex("team1"));
            String team22 = myCursor.getString(myCursor.getColumnIndex("team2"));
            int score11 = myCursor.getInt(myCursor.getColumnIndex("score1"));
            int score22 = myCursor.getInt(myCursor.getColumnIndex("score2"));
            int fscore1 = myCursor.getInt(myCursor.getColumnIndex("fscore1"));
            int fscore2 = myCursor.getInt(myCursor.getColumnIndex("fscore2"));
            int fscore1p = myCursor.getInt(myCursor.getColumnIndex("fscore1p"));
            int fscore2p = myCursor.getInt(myCursor.getColumnIndex("fscore2p"));
            int status1 = myCursor.getInt(myCursor.getColumnIndex("status"));
            int point1 = myCursor.getInt(myCursor.getColumnIndex("point"));
            int level1 = myCursor.getInt(myCursor.getColumnIndex("level"));
            int week1 = myCursor.getInt(myCursor.getColumnIndex("week"));
            int vweek1 = myCursor.getInt(myCursor.getColumnIndex("vweek"));
            int minutes1 = myCursor.getInt(myCursor.getColumnIndex("minutes"));
            String date = myCursor.getString(myCursor.getColumnIndex("date"));
            String time = myCursor.getString(myCursor.getColumnIndex("time"));
            int pred1 = myCursor.getInt(myCursor.getColumnIndex("pred1"));
            int pred2 = myCursor.getInt(myCursor.getColumnIndex("pred2"));
            int votes = myCursor.getInt(myCursor.getColumnIndex("votes"));
            int matchId = myCursor.getInt(myCursor.getColumnIndex("id"));
            int order = myCursor.getInt(myCursor.getColumnIndex("ord"));
            int group = myCursor.getInt(myCursor.getColumnIndex("grp"));
            int r1 = myCursor.getInt(myCursor.getColumnIndex("r1"));
            int r2 = myCursor.getInt(myCursor.getColumnIndex("r2"));
            int p1 = myCursor.getInt(myCursor.getColumnIndex("p1"));
            int p2 = myCursor.getInt(myCursor.getColumnIndex("p2"));
            int pcount = myCursor.getInt(myCursor.getColumnIndex("pcount"));
            int scount = myCursor.getInt(myCursor.getColumnIndex("scount"));
            int tcount = myCursor.getInt(myCursor.getColumnIndex("tcount"));

            String team1Name = myCursor.getString(myCursor.getColumnIndex("team1Name"));
            String team1Flag = myCursor.getString(myCursor.getColumnIndex("team1Flag"));
            String team2Name = myCursor.getString(myCursor.getColumnIndex("team2Name"));
            String team2Flag = myCursor.getString(myCursor.getColumnIndex("team2Flag"));

            int team1Id = myCursor.getInt(myCursor.getColumnIndex("team1Id"));
            int team2Id = myCursor.getInt(myCursor.getColumnIndex("team2Id"));
            int team1Status = myCursor.getInt(myCursor.getColumnIndex("team1Status"));
            int team2Status = myCursor.getInt(myCursor.getColumnIndex("team2Status"));

            // Arguments are positional and follow the Match constructor's order, not the order the
            // columns are read above; this overload takes no English names.
            match = new Match(pcount, scount, tcount, r1, r2, p1, p2, point1, votes, pred2, score11, minutes1, week1, matchId, pred1, date, team11, score22, status1, team22, time, vweek1, level1, order, group, team1Name, team2Name, team1Flag, team2Flag, fscore1, fscore2, fscore1p, fscore2p, team1Status, team2Status);
            // Set after construction so getStats can use these ids instead of parsing the team1
            // and team2 strings.
            match.setTeam1Id(team1Id);
            match.setTeam2Id(team2Id);
        }
        myCursor.close();
        // get fetched match stats from local database
        if (match != null) {
            getStats(match);
        }
        return match;
    }

    /**
     * Runs getStatsQuery for the match's two teams and adds six entries per returned row to the
     * match's stats map, keyed by team id, e.g. "id_7_win" and "id_7_hw" for team 7; an existing
     * map is extended, not replaced.
     */
    private void getStats(Match myMatch) {
        int team1Id = myMatch.getTeam1Id();
        int team2Id = myMatch.getTeam2Id();
        // An id of 0 means none was set, so the id is parsed from the team string; a non-numeric
        // string throws NumberFormatException.
        if (team1Id == 0){
            team1Id = Integer.valueOf(myMatch.getTeam1());
        }
        if (team2Id == 0){
            team2Id = Integer.valueOf(myMatch.getTeam2());
        }
        String statsQuery = getStatsQuery(team1Id, team2Id);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor myCursor = db.rawQuery(statsQuery, null);
        // The query returns at most two rows, one per team, and none for a team that never appears
        // in the grouped column of its half.
        if (myCursor != null && myCursor.getCount() > 0) {
            if (myCursor.moveToFirst()) {
                while (!myCursor.isAfterLast()) {
                    int tId = myCursor.getInt(myCursor.getColumnIndex("TeamId"));
                    int d_w = myCursor.getInt(myCursor.getColumnIndex("Win"));
                    int d_d = myCursor.getInt(myCursor.getColumnIndex("Draw"));
                    int d_l = myCursor.getInt(myCursor.getColumnIndex("Lose"));
                    float d_hw = myCursor.getFloat(myCursor.getColumnIndex("HW"));
                    float d_he = myCursor.getFloat(myCursor.getColumnIndex("HE"));
                    float d_hl = myCursor.getFloat(myCursor.getColumnIndex("HL"));

                    HashMap<String, Object> data = myMatch.getStats();
                    if (data == null)
                        data = new HashMap<>();

                    data.put("id_" + tId + "_win", d_w);
                    data.put("id_" + tId + "_draw", d_d);
                    data.put("id_" + tId + "_lose", d_l);
                    // Percentages are truncated by the int cast, e.g. 66.67 is stored as 66.
                    data.put("id_" + tId + "_hw", ((int) d_hw));
                    data.put("id_" + tId + "_he", ((int) d_he));
                    data.put("id_" + tId + "_hl", ((int) d_hl));
                    myMatch.setStats(data);
                    myCursor.moveToNext();
                }
                myCursor.close();
            }
        }
    }

    /**
     * Loads one match by id together with both teams' names, flags, English names and status, then
     * attaches stats. Any exception, including one from getStats, is printed, and the method
     * returns whatever match was built, possibly null.
     */
    public Match getMatch(int matchId) {
        String LEAGUE_TABLE = MatchResultBean.getTableName(Preferences.getInstance().getTempUsername());

        Match match = null;
        String myQuery =
                "select league.*, team1.name as team1Name, " +
                        "team1.flag as team1Flag, " +
                        "team2.name as team2Name, " +
                        "team2.flag as team2Flag, " +
                        "team1.ename as team1EName, " +
                        "team2.ename as team2EName, " +
                        "team1.status as team1Status, " +
                        "team2.status as team2Status" +
                        " from " + LEAGUE_TABLE + " league " +
                        " join TB_TEAMS team1 on team1.id = league.team1 " +
                        " join TB_TEAMS team2 on team2.id = league.team2" +
                        " WHERE league.id = " + matchId + " order by ord asc";

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor myCursor = db.rawQuery(myQuery, null);

            if (myCursor.moveToFirst()) {
                String team11 = myCursor.getString(myCursor.getColumnIndex("team1"));
                String team22 = myCursor.getString(myCursor.getColumnIndex("team2"));
                int score11 = myCursor.getInt(myCursor.getColumnIndex("score1"));
                int score22 = myCursor.getInt(myCursor.getColumnIndex("score2"));
                int fscore1 = myCursor.getInt(myCursor.getColumnIndex("fscore1"));
                int fscore2 = myCursor.getInt(myCursor.getColumnIndex("fscore2"));
                int fscore1p = myCursor.getInt(myCursor.getColumnIndex("fscore1p"));
                int fscore2p = myCursor.getInt(myCursor.getColumnIndex("fscore2p"));
                int status1 = myCursor.getInt(myCursor.getColumnIndex("status"));
                int point1 = myCursor.getInt(myCursor.getColumnIndex("point"));
                int level1 = myCursor.getInt(myCursor.getColumnIndex("level"));
                int week1 = myCursor.getInt(myCursor.getColumnIndex("week"));
                int vweek1 = myCursor.getInt(myCursor.getColumnIndex("vweek"));
                int minutes1 = myCursor.getInt(myCursor.getColumnIndex("minutes"));
                String date = myCursor.getString(myCursor.getColumnIndex("date"));
                String time = myCursor.getString(myCursor.getColumnIndex("time"));
                int pred1 = myCursor.getInt(myCursor.getColumnIndex("pred1"));
                int pred2 = myCursor.getInt(myCursor.getColumnIndex("pred2"));
                int votes = myCursor.getInt(myCursor.getColumnIndex("votes"));
                int matchId1 = myCursor.getInt(myCursor.getColumnIndex("id"));
                int order = myCursor.getInt(myCursor.getColumnIndex("ord"));
                int group = myCursor.getInt(myCursor.getColumnIndex("grp"));
                int r1 = myCursor.getInt(myCursor.getColumnIndex("r1"));
                int r2 = myCursor.getInt(myCursor.getColumnIndex("r2"));
                int p1 = myCursor.getInt(myCursor.getColumnIndex("p1"));
                int p2 = myCursor.getInt(myCursor.getColumnIndex("p2"));
                int pcount = myCursor.getInt(myCursor.getColumnIndex("pcount"));
                int scount = myCursor.getInt(myCursor.getColumnIndex("scount"));
                int tcount = myCursor.getInt(myCursor.getColumnIndex("tcount"));

                String team1Name = myCursor.getString(myCursor.getColumnIndex("team1Name"));
                String team1Flag = myCursor.getString(myCursor.getColumnIndex("team1Flag"));
                String team2Name = myCursor.getString(myCursor.getColumnIndex("team2Name"));
                String team2Flag = myCursor.getString(myCursor.getColumnIndex("team2Flag"));

                String team1EName = myCursor.getString(myCursor.getColumnIndex("team1EName"));
                String team2EName = myCursor.getString(myCursor.getColumnIndex("team2EName"));

                int team1Status = myCursor.getInt(myCursor.getColumnIndex("team1Status"));
                int team2Status = myCursor.getInt(myCursor.getColumnIndex("team2Status"));
                // The longer Match overload, taking the two English names as well; team ids are
                // not set, so getStats parses them from the team1 and team2 strings.
                match = new Match(pcount, scount, tcount, r1, r2, p1, p2, point1, votes, pred2, score11, minutes1, week1, matchId1, pred1, date, team11, score22, status1, team22, time, vweek1, level1, order, group, team1Name, team2Name, team1Flag, team2Flag, team1EName, team2EName, fscore1, fscore2, fscore1p, fscore2p, team1Status, team2Status);
            }
            myCursor.close();
            if (match != null) {
                getStats(match);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return match;
    }

    /**
     * Returns the teams whose status is 1, read under the read lock; grp and ename are not read,
     * so those fields are left to the TeamResultBean constructor.
     */
    public List<TeamResultBean> getTeams() {
        String query = "select * from TB_TEAMS where status = 1";

        List<TeamResultBean> res = new ArrayList<>();
        readLock.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor myCursor = db.rawQuery(query, null);
            if (myCursor.moveToFirst()) {
                while (!myCursor.isAfterLast()) {
                    int teamId = myCursor.getInt(myCursor.getColumnIndex("id"));
                    String name = myCursor.getString(myCursor.getColumnIndex("name"));
                    String flag = myCursor.getString(myCursor.getColumnIndex("flag"));
                    int status = myCursor.getInt(myCursor.getColumnIndex("status"));
                    TeamResultBean teamResultBean = new TeamResultBean(teamId, name, flag, status);
                    res.add(teamResultBean);
                    myCursor.moveToNext();
                }
            }
            myCursor.close();
        } finally {
            readLock.unlock();
        }
        return res;
    }

    /**
     * Returns matches of the current user joined with team details, ordered by ord, optionally
     * limited to the given ids; stats are not attached here. An exception is printed and the
     * matches read so far are returned.
     */
    public List<Match> getAllMatches(List<Integer> ids) {
        Log.d(TAG, "getAllMatches: MatchResultBean.TABLE_NAME_LEAGUE: " + MatchResultBean.getTableName(Preferences.getInstance().getTempUsername()));
        List<Match> res = new ArrayList<>();

        String myQuery = "select league.*, team1.name as team1Name, team1.flag as team1Flag, " +
                "team2.name as team2Name, team2.flag as team2Flag, " +
                "team1.ename as team1EName, team2.ename as team2EName, " +
                "team1.status as team1Status, team2.status as team2Status from " +
                MatchResultBean.getTableName(Preferences.getInstance().getTempUsername()) + " league " +
                " join TB_TEAMS team1 on team1.id = league.team1 " +
                " join TB_TEAMS team2 on team2.id = league.team2 ";
        // Logged before the WHERE and ORDER BY parts are appended.
        Log.d(TAG, "getAllMatches: query: " + myQuery);
        try {
            // A null or empty list skips the filter and returns every match; e.g. ids [3, 8] build
            // "(3,8," and the substring drops the trailing comma to give "(3,8)".
            if (ids != null && ids.size() > 0) {
                String idList = "(";
                for (Integer id : ids) {
                    idList = idList.concat(id.toString()).concat(",");
                }
                idList = idList.substring(0, idList.length() - 1).concat(")");
                myQuery += " WHERE league.id IN " + idList;
            }
            myQuery += " order by ord asc";

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor myCursor = db.rawQuery(myQuery, null);
            if (myCursor.moveToFirst()) {
                while (!myCursor.isAfterLast()) {
                    String team11 = myCursor.getString(myCursor.getColumnIndex("team1"));
                    String team22 = myCursor.getString(myCursor.getColumnIndex("team2"));
                    int score11 = myCursor.getInt(myCursor.getColumnIndex("score1"));
                    int score22 = myCursor.getInt(myCursor.getColumnIndex("score2"));

                    int fscore1 = myCursor.getInt(myCursor.getColumnIndex("fscore1"));
                    int fscore2 = myCursor.getInt(myCursor.getColumnIndex("fscore2"));
                    int fscore1p = myCursor.getInt(myCursor.getColumnIndex("fscore1p"));
                    int fscore2p = myCursor.getInt(myCursor.getColumnIndex("fscore2p"));
                    int status1 = myCursor.getInt(myCursor.getColumnIndex("status"));
                    int point1 = myCursor.getInt(myCursor.getColumnIndex("point"));
                    int level1 = myCursor.getInt(myCursor.getColumnIndex("level"));
                    int week1 = myCursor.getInt(myCursor.getColumnIndex("week"));
                    int vweek1 = myCursor.getInt(myCursor.getColumnIndex("vweek"));
                    int minutes1 = myCursor.getInt(myCursor.getColumnIndex("minutes"));
                    String date = myCursor.getString(myCursor.getColumnIndex("date"));
                    String time = myCursor.getString(myCursor.getColumnIndex("time"));
                    int pred1 = myCursor.getInt(myCursor.getColumnIndex("pred1"));
                    int pred2 = myCursor.getInt(myCursor.getColumnIndex("pred2"));
                    int votes = myCursor.getInt(myCursor.getColumnIndex("votes"));
                    int matchId1 = myCursor.getInt(myCursor.getColumnIndex("id"));
                    int order = myCursor.getInt(myCursor.getColumnIndex("ord"));
                    int group = myCursor.getInt(myCursor.getColumnIndex("grp"));
                    int r1 = myCursor.getInt(myCursor.getColumnIndex("r1"));
                    int r2 = myCursor.getInt(myCursor.getColumnIndex("r2"));
                    int p1 = myCursor.getInt(myCursor.getColumnIndex("p1"));
                    int p2 = myCursor.getInt(myCursor.getColumnIndex("p2"));
                    int pcount = myCursor.getInt(myCursor.getColumnIndex("pcount"));
                    int scount = myCursor.getInt(myCursor.getColumnIndex("scount"));
                    int tcount = myCursor.getInt(myCursor.getColumnIndex("tcount"));

                    String team1Name = myCursor.getString(myCursor.getColumnIndex("team1Name"));
                    String team1Flag = myCursor.getString(myCursor.getColumnIndex("team1Flag"));
                    String team2Name = myCursor.getString(myCursor.getColumnIndex("team2Name"));
                    String team2Flag = myCursor.getString(myCursor.getColumnIndex("team2Flag"));
                    String team1EName = myCursor.getString(myCursor.getColumnIndex("team1EName"));
                    String team2EName = myCursor.getString(myCursor.getColumnIndex("team2EName"));
                    int team1Status = myCursor.getInt(myCursor.getColumnIndex("team1Status"));
                    int team2Status = myCursor.getInt(myCursor.getColumnIndex("team2Status"));

                    Match myMatch = new Match(pcount, scount, tcount, r1, r2, p1, p2, point1, votes, pred2, score11, minutes1, week1, matchId1, pred1, date, team11, score22, status1, team22, time, vweek1, level1, order, group, team1Name, team2Name, team1Flag, team2Flag, team1EName, team2EName, fscore1, fscore2, fscore1p, fscore2p, team1Status, team2Status);
                    res.add(myMatch);
                    myCursor.moveToNext();
                }
            }
            myCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Query text for up to five status-3 matches of one team on either side, newest id first, with
     * names and flags of both teams.
     */
    private String createLastResultsQuery(String teamId) {
        String LEAGUE_TABLE = MatchResultBean.getTableName(Preferences.getInstance().getTempUsername());
        return "select DISTINCT league.id, league.*, team1.name as team1Name, team1.flag as team1Flag, " +
        "team2.name as team2Name, team2.flag as team2Flag " +
        "from "+LEAGUE_TABLE+" league " +
                " join TB_TEAMS team1 on team1.id = league.team1 " +
                " join TB_TEAMS team2 on team2.id = league.team2 " +
                " Where league.status == 3 " +
        "AND (league.team1 IS "+teamId+" OR league.team2 IS "+teamId+") order by league.id DESC LIMIT 5";
    }

    /**
     * Runs the last-results query once per team; the two lists are independent and either can be
     * empty.
     */
    public LastResults getLastResults(String team1Id, String team2Id) {
        LastResults res = new LastResults();

        ArrayList<Result> team1Res = getResults(createLastResultsQuery(team1Id));
        ArrayList<Result> team2Res = getResults(createLastResultsQuery(team2Id));

        res.setTeam1Results(team1Res);
        res.setTeam2Results(team2Res);

        return res;
    }

    /**
     * Turns each row of a last-results query into a Result with ids, scores, names and flags; the
     * query must select team1Name, team1Flag, team2Name and team2Flag.
     */
    private ArrayList<Result> getResults(String myQuery1) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor myCursor = db.rawQuery(myQuery1, null);
        ArrayList<Result> res = new ArrayList<>();
        if (myCursor.moveToFirst()) {
            while (!myCursor.isAfterLast()) {
                String team1Id = myCursor.getString(myCursor.getColumnIndex("team1"));
                String team2Id = myCursor.getString(myCursor.getColumnIndex("team2"));
                int score1 = myCursor.getInt(myCursor.getColumnIndex("score1"));
                int score2 = myCursor.getInt(myCursor.getColumnIndex("score2"));

                String team1Name = myCursor.getString(myCursor.getColumnIndex("team1Name"));
                String team1Flag = myCursor.getString(myCursor.getColumnIndex("team1Flag"));
                String team2Name = myCursor.getString(myCursor.getColumnIndex("team2Name"));
                String team2Flag = myCursor.getString(myCursor.getColumnIndex("team2Flag"));

                Result myResult = new Result(team1Id, team2Id, score1, score2, team1Name, team2Name, team1Flag, team2Flag);
                res.add(myResult);
                myCursor.moveToNext();
            }
        }
        myCursor.close();
        return res;
    }

    /**
     * Returns every match of one team at any status, newest id first, with the team's name and
     * flag from scalar subqueries. There is no join, so matches still appear when the team is
     * missing from TB_TEAMS; with no matches the name and flag stay empty strings.
     */
    public TeamResults getAllMatchesForTeam(String teamId) {
        String myQuery = "select league.* , " +
                "( select team.name from TB_TEAMS team where team.id = " + teamId + " )" + " as teamName , " +
                "( select team.flag from TB_TEAMS team where team.id = " + teamId + " )" + " as flag " +
                " from " + MatchResultBean.getTableName(Preferences.getInstance().getTempUsername()) + " league " +
                " Where (league.team1 IS " + teamId + " OR league.team2 IS " + teamId + ") " +
                "order by league.id DESC ";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor myCursor = db.rawQuery(myQuery, null);
        List<Result> res = new ArrayList<>();
        String teamName = "";
        String flag = "";
        if (myCursor.moveToFirst()) {
            while (!myCursor.isAfterLast()) {
                // The subqueries give the same name and flag on every row, so overwriting them per
                // row keeps that one value.
                teamName = myCursor.getString(myCursor.getColumnIndex("teamName"));
                flag = myCursor.getString(myCursor.getColumnIndex("flag"));
                String team1Id = myCursor.getString(myCursor.getColumnIndex("team1"));
                String team2Id = myCursor.getString(myCursor.getColumnIndex("team2"));
                int score1 = myCursor.getInt(myCursor.getColumnIndex("score1"));
                int score2 = myCursor.getInt(myCursor.getColumnIndex("score2"));

                Result myResult = new Result(team1Id, team2Id, score1, score2);
                res.add(myResult);
                myCursor.moveToNext();
            }
        }
        myCursor.close();
        return new TeamResults(teamName, flag, res);
    }

    /**
     * Sums the point column over status-3 matches and wraps it as ChartData(0, sum); the aggregate
     * yields one row, so the result is null only if the cursor has no row at all.
     */
    public ChartData getEarnedPoints() {
        ChartData chartData = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String countQuery = "select sum(point) " +
                "from " + MatchResultBean.getTableName(Preferences.getInstance().getTempUsername()) +
                " where status = 3 ";

        Cursor myCursor = db.rawQuery(countQuery, null);
        int count = 0;

        if (myCursor.moveToFirst()) {
            count = myCursor.getInt(0);
            chartData = new ChartData(0, count);
        }

        myCursor.close();
        return chartData;
    }

    /**
     * Upserts league-table rows into TB_LIVE_LEAGUE keyed by teamId and returns one per bean
     * processed; it takes no lock, and the insert's result is not checked.
     */
    public int saveOrUpdateLeagueTable(List<TableResultBean> resultBeanList) {
        int rowsAffected;
        int recordsCount = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        for (TableResultBean team : resultBeanList) {
            ContentValues values = new ContentValues();
            values.put("goalsFor", team.getGoalsFor());
            values.put("teamId", team.getTeamId());
            values.put("played", team.getPlayed());
            // The boolean is stored as an integer, which getLeagueTableData reads back and
            // compares with 1.
            values.put("temporary", team.isTemporary());
            values.put("draws", team.getDraws());
            values.put("losts", team.getLosts());
            values.put("points", team.getPoints());
            values.put("wins", team.getWins());
            values.put("goalsAgainst", team.getGoalsAgainst());
            values.put("grp", team.getGroup());
            values.put("rank", team.getRank());

            rowsAffected = db.update("TB_LIVE_LEAGUE", values, " teamId=" + team.getTeamId(), null);
            if (rowsAffected == 0) {
                // there is no row for this team in database, so insert a new one
                db.insert("TB_LIVE_LEAGUE", null, values);
                rowsAffected = 1;
            }
            recordsCount += rowsAffected;
        }
        return recordsCount;
    }

    /**
     * Looks up one team by id under the read lock; returns null if absent or if reading fails,
     * with the exception printed.
     */
    public TeamResultBean getTeamById(int teamId) {
        TeamResultBean res = null;
        readLock.lock();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "select * from TB_TEAMS where id = " + teamId;
            Cursor myCursor = db.rawQuery(query, null);
            if (myCursor.moveToFirst()) {
                int id = myCursor.getInt(myCursor.getColumnIndex("id"));
                String name = myCursor.getString(myCursor.getColumnIndex("name"));
                String flag = myCursor.getString(myCursor.getColumnIndex("flag"));
                int group = myCursor.getInt(myCursor.getColumnIndex("grp"));
                // The three-argument constructor has no group, so grp is set afterwards.
                res = new TeamResultBean(id, name, flag);
                res.setGrp(group);
            }

            myCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            readLock.unlock();
        }
        return res;
    }

    /**
     * Reads the rank stored for a team in TB_LIVE_LEAGUE, or 0 when the team has no row.
     */
    private int getTeamRankById(int teamId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "select rank from TB_LIVE_LEAGUE where teamId = " + teamId;
        Cursor myCursor = db.rawQuery(query, null);
        int rank = 0;
        if (myCursor.moveToFirst()) {
            rank = myCursor.getInt(0);
        }

        myCursor.close();
        return rank;
    }

    /**
     * Reads the whole live league table ordered by rank, joined with team names and flags. An
     * empty result returns null, while an exception is printed and a bean with the rows read so
     * far is returned; rows whose team is missing from TB_TEAMS are dropped by the join.
     */
    public LeagueTableResponseBean getLeagueTableData() {

        List<TableResultBean> res = new ArrayList<>();
        String query;
        Cursor myCursor;
        try {
            query = "select league.*, team.name as teamName, team.flag as teamFlag " +
                    "from TB_LIVE_LEAGUE league join TB_TEAMS team on team.id = league.teamId " + "order by league.rank ";
            SQLiteDatabase db = this.getWritableDatabase();
            myCursor = db.rawQuery(query, null);
            if (!myCursor.moveToFirst()) {
                myCursor.close();
                return null;
            }
            while (!myCursor.isAfterLast()) {
                int draws = myCursor.getInt(myCursor.getColumnIndex("draws"));
                int goalsAgainst = myCursor.getInt(myCursor.getColumnIndex("goalsAgainst"));
                int goalsFor = myCursor.getInt(myCursor.getColumnIndex("goalsFor"));
                int losts = myCursor.getInt(myCursor.getColumnIndex("losts"));
                int played = myCursor.getInt(myCursor.getColumnIndex("played"));
                int points = myCursor.getInt(myCursor.getColumnIndex("points"));
                int teamId = myCursor.getInt(myCursor.getColumnIndex("teamId"));
                int wins = myCursor.getInt(myCursor.getColumnIndex("wins"));
                int group = myCursor.getInt(myCursor.getColumnIndex("grp"));
                boolean temporary = myCursor.getInt(myCursor.getColumnIndex("temporary")) == 1;
                String teamName = myCursor.getString(myCursor.getColumnIndex("teamName"));
                String teamFlag = myCursor.getString(myCursor.getColumnIndex("teamFlag"));

                // rank is used only for ordering and is not passed into the bean.
                TableResultBean resultBean = new TableResultBean(goalsFor, teamId, played, temporary, draws, losts, points, wins, goalsAgainst, group);
                resultBean.setTeamName(teamName);
                resultBean.setTeamFlag(teamFlag);
                res.add(resultBean);
                myCursor.moveToNext();
            }
            myCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new LeagueTableResponseBean(res, -1 , -1);
    }

    /**
     * Inserts one message with seen set to "0", so every saved message counts as new in
     * getNewMessageCount; messageId is not supplied here, and the type is stored as its toString()
     * text.
     */
    public void saveMessage(Message messageBean) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("createdAt", messageBean.getCreatedAt());
        values.put("type", messageBean.getType().toString());
        values.put("imgUrl", messageBean.getImgUrl());
        values.put("imgLink", messageBean.getImgLink());
        values.put("text", messageBean.getText());
        values.put("title", messageBean.getTitle());
        values.put("action", messageBean.getAction());
        values.put("actionLabel", messageBean.getActionLabel());
        values.put("seen", "0");
        values.put("live", messageBean.isLive());

        db.insert("TB_MESSAGE", null, values);
    }

    /**
     * Counts messages not yet marked seen; readAllMessages resets this to 0.
     */
    public int getNewMessageCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        String countQuery = "SELECT COUNT(*) FROM TB_MESSAGE WHERE seen = 0 ";

        Cursor myCursor = db.rawQuery(countQuery, null);
        int count = 0;

        if (myCursor.moveToFirst()) {
            count = myCursor.getInt(0);
        }

        myCursor.close();
        return count;
    }

    /**
     * Rows are ordered newest first by createdAt; page 0 holds the newest limitSize of them.
     */
    public List<Message> loadMessageByPage(long page, long limitSize) {
        SQLiteDatabase db = this.getWritableDatabase();
        List<Message> res = new ArrayList<>();
        // Example: page 2 with limitSize 20 gives OFFSET 40, i.e. the 41st to 60th newest
        // messages; a page past the end returns an empty list.
        String countQuery = "SELECT * FROM TB_MESSAGE ORDER BY createdAt DESC LIMIT " + limitSize + " OFFSET " + (page * limitSize);

        Cursor myCursor = db.rawQuery(countQuery, null);

        if (myCursor.moveToFirst()) {
            while (!myCursor.isAfterLast()) {
                Message message = createMessageObject(myCursor);
                res.add(message);
                myCursor.moveToNext();
            }
        }

        myCursor.close();
        return res;
    }

    /**
     * Same rows as page 0 of loadMessageByPage, but read under the read lock.
     */
    public List<Message> getRecentMessages(long limitSize) {
        readLock.lock();
        List<Message> res = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String countQuery = "SELECT * FROM TB_MESSAGE ORDER BY "
                    + "createdAt DESC LIMIT " + limitSize;

            Cursor myCursor = db.rawQuery(countQuery, null);

            if (myCursor.moveToFirst()) {
                while (!myCursor.isAfterLast()) {
                    Message message = createMessageObject(myCursor);
                    res.add(message);
                    myCursor.moveToNext();
                }
            }
            myCursor.close();
        } finally {
            readLock.unlock();
        }

        return res;
    }

    /**
     * Maps the cursor's current row to a Message without moving the cursor; seen and live become
     * true only when the stored value is 1.
     */
    private Message createMessageObject(Cursor myCursor) {
        int messageId = myCursor.getInt(myCursor.getColumnIndex("messageId"));
        long createdAt = myCursor.getLong(myCursor.getColumnIndex("createdAt"));
        String type = myCursor.getString(myCursor.getColumnIndex("type"));
        String imgUrl = myCursor.getString(myCursor.getColumnIndex("imgUrl"));
        String imgLink = myCursor.getString(myCursor.getColumnIndex("imgLink"));
        String text = myCursor.getString(myCursor.getColumnIndex("text"));
        String title = myCursor.getString(myCursor.getColumnIndex("title"));
        String action = myCursor.getString(myCursor.getColumnIndex("action"));
        String actionLabel = myCursor.getString(myCursor.getColumnIndex("actionLabel"));

        int seen = myCursor.getInt(myCursor.getColumnIndex("seen"));
        int live = myCursor.getInt(myCursor.getColumnIndex("live"));

        return new Message(messageId, type, imgUrl, imgLink, text, title, action, actionLabel, live == 1, seen == 1, createdAt);
    }

    /**
     * Marks every unseen message as seen; returns true only if at least one row changed, so it
     * returns false when everything was already read.
     */
    public boolean readAllMessages() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("seen", "1");
        int result = db.update("TB_MESSAGE", values, "seen=0", null);
        Log.d(TAG, "readAllMessages: result = " + result);
        return result > 0;
    }

    /**
     * Deletes the message with this messageId; returns false when no such message exists.
     */
    public boolean deleteMessageById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete("TB_MESSAGE", " messageId=" + id, null);
        Log.d(TAG, "deleteMessageById: result = " + result);
        return result > 0;
    }

    /**
     * Creates the match table for the given phone and reports the outcome through the callback.
     * The other match methods find it only while getTempUsername yields the same value as phone;
     * on failure the callback receives e.getCause(), which is null for an exception without a
     * cause.
     */
    public void createUserLeagueTable(String phone, Callback callback) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(MatchResultBean.getCreateLeagueTable(phone));
            callback.onSuccess(phone);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "createUserLeagueTable: " + e.getMessage());
            callback.onFailure(e.getCause());
        }
    }

    /**
     * Same column change as updateMatch but under the write lock; the number of changed rows is
     * only logged, not returned.
     */
    public void updateLocalMatch(int matchId, int pred1, int pred2) {
        SQLiteDatabase db = this.getWritableDatabase();
        writeLock.lock();
        try {
            ContentValues values = new ContentValues();
            values.put("pred1", pred1);
            values.put("pred2", pred2);
            int count = db.update(MatchResultBean.getTableName(Preferences.getInstance().getTempUsername()), values, " id=" + matchId, null);
            Log.d(TAG, "updateLocalMatch: update count: " + count);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Drops the current user's match table; IF EXISTS makes a missing table succeed as well, and
     * onSuccess is called with null.
     */
    public void dropUserLeagueTable(Callback callback) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DROP TABLE IF EXISTS " + MatchResultBean.getTableName(Preferences.getInstance().getTempUsername()));
            callback.onSuccess(null);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(e.getCause());
        }
    }
}
