package com.lorredex.navad.data;

import com.lorredex.navad.utils.RestClient;

/**
 * The remote data source's own client; it issues the same blocking GET requests as RestClient.
 */
public class NewRestClient extends RestClient {

    public NewRestClient() {
    }
}
