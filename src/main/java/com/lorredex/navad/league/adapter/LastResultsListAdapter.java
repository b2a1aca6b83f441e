/*
 * ArrayAdapter over Result items that adds nothing, passing context, row layout resource and list
 * straight to the base constructor.
 */
package com.lorredex.navad.league.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lorredex.navad.data.model.Result;

import java.util.List;

public class LastResultsListAdapter extends ArrayAdapter<Result> {

    public LastResultsListAdapter(Context context, int resource, List<Result> objects) {
        super(context, resource, objects);
    }
}
