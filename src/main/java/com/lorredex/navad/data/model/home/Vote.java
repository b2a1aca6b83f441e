package com.lorredex.navad.data.model.home;

import java.io.Serializable;

/**
 * The open poll shown on the home tab; id is -1 when there is none.
 */
public class Vote implements Serializable {

    private int id;
    private String desc;
    private String pdate;

    public int getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    public String getPdate() {
        return pdate;
    }
}
