package com.lorredex.navad.widget;

/**
 * Told of a custom event of a widget; CustomEditText fires it on the back key.
 */
public interface OnCustomEventListener
{
	void onEvent ();
}
