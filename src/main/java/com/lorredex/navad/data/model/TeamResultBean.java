package com.lorredex.navad.data.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A team of the tournament, stored in TB_TEAMS. Teams seeded from tournament.csv (the teams a user
 * can pick before the first sync) carry only id, name, flag and ename, so status defaults to 1
 * (active); a placeholder team (status -1, known from the server's changes) has an ename like "B3"
 * (third of group B) or "W49" (winner of match 49).
 */
@DatabaseTable(tableName = "TB_TEAMS")
public class TeamResultBean implements Serializable {

    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    /**
     * Full image URL.
     */
    @DatabaseField
    private String flag;
    @DatabaseField
    private String ename;
    @DatabaseField(defaultValue = "1")
    private int status = 1;
    @DatabaseField(defaultValue = "0")
    private int grp;
    /**
     * Not stored: TeamListAdapter sets it to 5 on the team the user picked and to 0 otherwise.
     */
    private long ts;

    TeamResultBean() {
    }

    public TeamResultBean(int id, String name, String ename, int status, String flag, int group) {
        this.id = id;
        this.name = name;
        this.ename = ename;
        this.status = status;
        this.flag = flag;
        this.grp = group;
    }

    public TeamResultBean(int id, String name, String flag, int status) {
        this.id = id;
        this.name = name;
        this.flag = flag;
        this.status = status;
    }

    public TeamResultBean(int id, String name, String flag) {
        this.id = id;
        this.name = name;
        this.flag = flag;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFlag() {
        return flag;
    }

    public String getEname() {
        return ename;
    }

    public int getStatus() {
        return status;
    }

    public int getGrp() {
        return grp;
    }

    public void setGrp(int grp) {
        this.grp = grp;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
