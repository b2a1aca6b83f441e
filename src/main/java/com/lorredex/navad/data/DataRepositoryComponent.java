package com.lorredex.navad.data;

import javax.inject.Singleton;

import dagger.Component;

/**
 * Built once by NavadApplication; every screen component depends on it, so all screens share one
 * DataRepository and its cache.
 */
@Singleton
@Component(modules = DataRepositoryModule.class)
public interface DataRepositoryComponent {

    DataRepository getDataRepository();
}
