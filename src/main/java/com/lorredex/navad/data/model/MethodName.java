package com.lorredex.navad.data.model;

/**
 * Selects the reply format in Parser.parse.
 */
public enum MethodName {
    VOTE, GET_CONFIG, PUSH_RECEIVED, GET_MATCHES, GET_MATCH_STATS, GET_LEAGUE_TABLE
}
