package com.lorredex.navad.data.model;

import java.io.Serializable;

/**
 * Common base of the beans that Parser returns.
 */
public class ResponseBean implements Serializable {
}
