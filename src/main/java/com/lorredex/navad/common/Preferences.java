/*
 * Wraps the app's default SharedPreferences in one shared object that stores account, profile,
 * team, vote and display settings. Most values use a key made of a string resource, an underscore
 * and the current temporary username, so each username keeps its own set. A few keys are shared by
 * all users: the wizard state, champion, league mode, colors and home timestamp. init must run
 * before any accessor. setTempUsername should run before per-user values are written, because it
 * decides which keys every later call reads and writes.
 */
package com.lorredex.navad.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorredex.navad.R;

public class Preferences {

    /**
     * Values meant for setWizardState; getWizardState returns "" rather than any of these when no
     * state was saved.
     */
    public static final String WIZARD_STATE_REGISTER = "register";
    public static final String WIZARD_STATE_VERIFY = "verify";
    public static final String WIZARD_STATE_USER_INFO = "user_info";
    public static final String WIZARD_STATE_FAVTEAM = "favteam";
    public static final String WIZARD_STATE_COMPLETE = "complete";

    private static final String TAG = "Preferences";
    /**
     * The single shared instance, created on the first getInstance call and reused after that.
     */
    private static Preferences instance;
    /**
     * Stays null until init runs, so every accessor and clearPreferences throw
     * NullPointerException if called before it.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Used to resolve key names from string resources; the context passed to init stays referenced
     * by the static instance.
     */
    private Context mContext;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private Preferences() {
    }

    public static Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }

    /**
     * May be called more than once; each call replaces both the context and the preferences handle
     * used by all later calls.
     */
    public void init(Context context) {
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Removes every key in the default preferences file, so all users' values and the shared
     * settings go together; apply updates memory at once and writes to disk in the background.
     */
    public void clearPreferences() {
        mSharedPreferences.edit().clear().apply();
    }

    public String getUserId() {
        // The username suffix is read on each call, so after setTempUsername changes it this
        // returns the id saved under the new username, or null if there is none.
        String key = mContext.getString(R.string.prefs_key_user_id) + "_" + getTempUsername();
        return mSharedPreferences.getString(key, null);
    }

    /**
     * Writes under the username current at this moment; an id set before the username is stored
     * lands under a key ending in "_null".
     */
    public void setUserId(String userId) {
        String key = mContext.getString(R.string.prefs_key_user_id) + "_" + getTempUsername();
        mSharedPreferences.edit().putString(key, userId).apply();
    }

    /**
     * Returns the stored username cut at its first colon, e.g. "98912:7" gives "98912"; returns
     * null when nothing was stored, and string concatenation then makes every per-user key end in
     * "_null".
     */
    public String getTempUsername() {
        String key = mContext.getString(R.string.prefs_key_temp_username);
        String username = mSharedPreferences.getString(key, null);
        if (username != null && username.contains(":"))
            username = username.substring(0, username.indexOf(":"));
        return username;
    }

    public void setTempUsername(String username) {

        // Removes every plus sign, not only a leading one.
        username = username.replace("+", "");

        // Local numbers starting with "09" are stored with the "989" prefix
        String newUsername;
        if (username.startsWith("09")) {
            // Because startsWith matched, the first match of "09" is the leading pair, e.g.
            // "+0912" becomes "0912" and then "98912".
            newUsername = username.replaceFirst("09", "989");
        } else {
            newUsername = username;
        }

        // A colon is not removed here, so it stays in the stored value and only getTempUsername
        // cuts it off.
        String key = mContext.getString(R.string.prefs_key_temp_username);
        mSharedPreferences.edit().putString(key, newUsername).apply();
    }

    public String getFirstName() {
        String key = mContext.getString(R.string.prefs_key_name) + "_" + getTempUsername();
        // A name that was never set comes back as "" rather than null.
        return mSharedPreferences.getString(key, "");
    }

    public void setFirstName(String name) {
        String key = mContext.getString(R.string.prefs_key_name) + "_" + getTempUsername();
        mSharedPreferences.edit().putString(key, name).apply();
    }

    public String getLastName() {
        String key = mContext.getString(R.string.prefs_key_family) + "_" + getTempUsername();
        return mSharedPreferences.getString(key, "");
    }

    public void setLastName(String family) {
        String key = mContext.getString(R.string.prefs_key_family) + "_" + getTempUsername();
        mSharedPreferences.edit().putString(key, family).apply();
    }

    /**
     * Returns -1 when no gender code was saved for the current username.
     */
    public int getGender() {
        String key = mContext.getString(R.string.prefs_key_gender) + "_" + getTempUsername();
        return mSharedPreferences.getInt(key, -1);
    }

    public void setGender(int genderCode) {
        String key = mContext.getString(R.string.prefs_key_gender) + "_" + getTempUsername();
        mSharedPreferences.edit().putInt(key, genderCode).apply();
    }

    /**
     * Returns 0 when no favourite team is stored, so an id of 0 reads the same as an unset team.
     */
    public int getFavTeam() {
        String key = mContext.getString(R.string.prefs_key_fav_team) + "_" + getTempUsername();
        Log.d("ALEX","getFavTeam : key: "+key);
        return mSharedPreferences.getInt(key, 0);
    }

    public void setFavTeam(int id) {
        String key = mContext.getString(R.string.prefs_key_fav_team) + "_" + getTempUsername();
        Log.d("ALEX","setFavTeam : key: "+key);
        mSharedPreferences.edit().putInt(key, id).apply();
    }

    public int getChampTeam() {
        String key = mContext.getString(R.string.prefs_key_champ_team)  + "_" + getTempUsername();
        Log.d("ALEX","getChampTeam : key: "+key);
        return mSharedPreferences.getInt(key, 0);
    }

    public void setChampTeam(int id) {
        String key = mContext.getString(R.string.prefs_key_champ_team)  + "_" + getTempUsername();
        Log.d("ALEX","setChampTeam : key: "+key);
        mSharedPreferences.edit().putInt(key, id).apply();
    }

    public int getChampion() {
        // This key has no username suffix, so one champion id is shared by every user on the
        // device; the champion point below works the same way.
        String key = mContext.getString(R.string.prefs_key_champion);
        return mSharedPreferences.getInt(key, 0);
    }

    public void setChampion(int id) {
        String key = mContext.getString(R.string.prefs_key_champion);
        mSharedPreferences.edit().putInt(key, id).apply();
    }

    /**
     * Per-user points for the chosen champion team, 0 until a value is saved.
     */
    public int getChampTeamPoint() {
        String key = mContext.getString(R.string.prefs_key_champ_team_point)  + "_" + getTempUsername();
        return mSharedPreferences.getInt(key, 0);
    }

    public void setChampTeamPoint(int point) {
        String key = mContext.getString(R.string.prefs_key_champ_team_point)  + "_" + getTempUsername();
        mSharedPreferences.edit().putInt(key, point).apply();
    }

    public int getChampionPoint() {
        String key = mContext.getString(R.string.prefs_key_champion_point);
        return mSharedPreferences.getInt(key, 0);
    }

    public void setChampionPoint(int point) {
        String key = mContext.getString(R.string.prefs_key_champion_point);
        mSharedPreferences.edit().putInt(key, point).apply();
    }

    /**
     * Defaults to -1 when no vote id is stored for the current username.
     */
    public int getLastVoteId() {
        String key = mContext.getString(R.string.prefs_key_last_vote_Id) + "_" + getTempUsername();
        return mSharedPreferences.getInt(key, -1);
    }

    public void setLastVoteId(int vote) {
        String key = mContext.getString(R.string.prefs_key_last_vote_Id) + "_" + getTempUsername();
        mSharedPreferences.edit().putInt(key, vote).apply();
    }

    /**
     * Per-user flag, false until setFromUpdate(true) is stored for this username.
     */
    public boolean getFromUpdate() {
        String key = mContext.getString(R.string.prefs_key_from_update) + "_" + getTempUsername();
        return mSharedPreferences.getBoolean(key, false);
    }

    public void setFromUpdate(boolean success) {
        String key = mContext.getString(R.string.prefs_key_from_update) + "_" + getTempUsername();
        mSharedPreferences.edit().putBoolean(key, success).apply();
    }

    public int getCurrentWeek() {
        // Uses a literal prefix instead of a string resource; the timestamp key below does the
        // same, and both still include the username suffix.
        String key = "curWeek_" + getTempUsername();
        int curWeek = mSharedPreferences.getInt(key, 0);
        Log.d(TAG,"getCurrentWeek: curWeek: "+curWeek);
        return mSharedPreferences.getInt(key, 0);
    }

    public void setCurrentWeek(int cw) {
        String key = "curWeek_" + getTempUsername();
        mSharedPreferences.edit().putInt(key, cw).apply();
    }

    public long getTimeStamp() {
        String key = "timestamp_" + getTempUsername();
        return mSharedPreferences.getLong(key, 0);
    }

    public void setTimeStamp(long ts) {
        String key = "timestamp_" + getTempUsername();
        mSharedPreferences.edit().putLong(key, ts).apply();
    }


    /**
     * Shared across usernames; returns "" when no state was saved.
     */
    public String getWizardState() {
        String key = mContext.getString(R.string.prefs_key_wizard_state);
        return mSharedPreferences.getString(key, "");
    }

    public void setWizardState(String state) {
        String key = mContext.getString(R.string.prefs_key_wizard_state);
        mSharedPreferences.edit().putString(key, state).apply();
    }

    /**
     * Flag, group, champion flag and champion name are all per-user and return "" or 0 until set.
     */
    public String getFavTeamFlag() {
        String key = mContext.getString(R.string.prefs_key_fav_team_flag) + "_" + getTempUsername();
        return mSharedPreferences.getString(key, "");
    }

    public void setFavTeamFlag(String flag) {
        String key = mContext.getString(R.string.prefs_key_fav_team_flag) + "_" + getTempUsername();
        mSharedPreferences.edit().putString(key, flag).apply();
    }

    public int getFavTeamGroup() {
        String key = mContext.getString(R.string.prefs_key_fav_team_group) + "_" + getTempUsername();
        return mSharedPreferences.getInt(key, 0);
    }

    public void setFavTeamGroup(int group) {
        String key = mContext.getString(R.string.prefs_key_fav_team_group) + "_" + getTempUsername();
        mSharedPreferences.edit().putInt(key, group).apply();
    }

    public String getChampTeamFlag() {
        String key = mContext.getString(R.string.prefs_key_champ_team_flag) + "_" + getTempUsername();
        return mSharedPreferences.getString(key, "");
    }

    public void setChampTeamFlag(String flag) {
        String key = mContext.getString(R.string.prefs_key_champ_team_flag) + "_" + getTempUsername();
        mSharedPreferences.edit().putString(key, flag).apply();
    }

    public String getChampTeamName() {
        String key = mContext.getString(R.string.prefs_key_champ_team_name) + "_" + getTempUsername();
        return mSharedPreferences.getString(key, "");
    }

    public void setChampTeamName(String name) {
        String key = mContext.getString(R.string.prefs_key_champ_team_name) + "_" + getTempUsername();
        mSharedPreferences.edit().putString(key, name).apply();
    }


    /**
     * A fixed key with no username suffix, so one home timestamp serves all users; it is 0 until
     * first set.
     */
    public long getHomeTS() {
        return mSharedPreferences.getLong("timestamp_home", 0);
    }

    public void setHomeTS(long ts) {
        mSharedPreferences.edit().putLong("timestamp_home", ts).apply();
    }

    public String getUserEmail() {
        String key = mContext.getString(R.string.prefs_key_email) + "_" + getTempUsername();
        return mSharedPreferences.getString(key, "");
    }

    public void setUserEmail(String email) {
        String key = mContext.getString(R.string.prefs_key_email) + "_" + getTempUsername();
        mSharedPreferences.edit().putString(key, email).apply();
    }

    public String getUserCountry() {
        String key = mContext.getString(R.string.prefs_key_country) + "_" + getTempUsername();
        return mSharedPreferences.getString(key, "");
    }

    public void setUserCountry(String country) {
        String key = mContext.getString(R.string.prefs_key_country) + "_" + getTempUsername();
        mSharedPreferences.edit().putString(key, country).apply();
    }

    /**
     * Returns 0 when unset, which is the same value as a stored index of 0.
     */
    public int getBirthIndex() {
        String key = mContext.getString(R.string.prefs_key_birthindex) + "_" + getTempUsername();
        return mSharedPreferences.getInt(key, 0);
    }

    public void setBirthIndex(int index) {
        String key = mContext.getString(R.string.prefs_key_birthindex) + "_" + getTempUsername();
        mSharedPreferences.edit().putInt(key, index).apply();
    }

    /**
     * Defaults to true, so league mode is on until false is stored; the key is shared by all
     * users.
     */
    public boolean isLeagueMode() {
        String key = mContext.getString(R.string.prefs_key_league_mode);
        return mSharedPreferences.getBoolean(key, true);
    }

    public void setLeagueMode(boolean mode) {
        String key = mContext.getString(R.string.prefs_key_league_mode);
        mSharedPreferences.edit().putBoolean(key, mode).apply();
    }

    /**
     * Defaults to true for any username that has never had this flag written.
     */
    public boolean isUpgrade() {
        String key = mContext.getString(R.string.prefs_key_upgrade)  + "_" + getTempUsername();
        Log.d("ALEX","isUpgrade : key: "+key);
        return mSharedPreferences.getBoolean(key, true);
    }

    public void setUpgrade(boolean mode) {
        String key = mContext.getString(R.string.prefs_key_upgrade)  + "_" + getTempUsername();
        Log.d("ALEX","setUpgrade : key: "+key);
        mSharedPreferences.edit().putBoolean(key, mode).apply();
    }

    /**
     * false until setEmotionSubscribed(true) is stored for the current username.
     */
    public boolean isEmotionSubscribed() {
        String key = mContext.getString(R.string.prefs_key_emotion_subscribed) + "_" + getTempUsername();
        return mSharedPreferences.getBoolean(key, false);
    }

    public void setEmotionSubscribed(boolean subscribe) {
        String key = mContext.getString(R.string.prefs_key_emotion_subscribed) + "_" + getTempUsername();
        mSharedPreferences.edit().putBoolean(key, subscribe).apply();
    }


    /**
     * Per-user flag that reads false until it has been set for this username.
     */
    public boolean getShowLostFavTeam() {
        String key = mContext.getString(R.string.prefs_key_lost_fav_team)  + "_" + getTempUsername();
        return mSharedPreferences.getBoolean(key, false);
    }

    public void setShowLostFavTeam(boolean show) {
        String key = mContext.getString(R.string.prefs_key_lost_fav_team)  + "_" + getTempUsername();
        mSharedPreferences.edit().putBoolean(key, show).apply();
    }

    /**
     * Per-user state value that defaults to 0.
     */
    public int getChampTeamState() {
        String key = mContext.getString(R.string.prefs_key_champ_team_state) + "_" + getTempUsername();
        return mSharedPreferences.getInt(key, 0);
    }

    public void setChampTeamState(int state) {
        String key = mContext.getString(R.string.prefs_key_champ_team_state) + "_" + getTempUsername();
        mSharedPreferences.edit().putInt(key, state).apply();
    }

    /**
     * Both color keys are shared by all users and return "" until a value is saved.
     */
    public String getMainColor() {
        String key = mContext.getString(R.string.prefs_key_main_color);
        return mSharedPreferences.getString(key, "");
    }

    public void setMainColor(String color) {
        String key = mContext.getString(R.string.prefs_key_main_color);
        mSharedPreferences.edit().putString(key, color).apply();
    }


    public String getSecondColor() {
        String key = mContext.getString(R.string.prefs_key_second_color);
        return mSharedPreferences.getString(key, "");
    }

    public void setSecondColor(String color) {
        String key = mContext.getString(R.string.prefs_key_second_color);
        mSharedPreferences.edit().putString(key, color).apply();
    }


}
