package com.lorredex.navad.data;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.data.source.Local;
import com.lorredex.navad.data.source.Remote;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * This is a Dagger module. It supplies the remote and local data sources to DataRepository.
 */
@Module
public class DataRepositoryModule {

    @Singleton
    @Provides
    @Remote
    DataSource provideRemoteDataSource() {
        return new DataSourceImpl(NavadApplication.getContext());
    }

    @Singleton
    @Provides
    @Local
    DataSource provideLocalDataSource() {
        return new LocalDataSource();
    }
}
