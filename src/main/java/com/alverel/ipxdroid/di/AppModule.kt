/*
 * Hilt bindings for the application-wide objects: the App instance, the Room database with the two
 * DAOs taken from it, and the SIP SDK object. Each is created once for the singleton component and
 * shared by every injection site.
 */
package com.alverel.ipxdroid.di

import android.content.Context
import androidx.room.Room
import com.alverel.ipxdroid.App
import com.alverel.ipxdroid.data.local.AppDatabase
import com.alverel.ipxdroid.data.local.dao.CallDetailDao
import com.alverel.ipxdroid.data.local.dao.CallSummaryDao
import com.portsip.PortSipSdk
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    
    @Provides
    @Singleton
    fun provideApplication(@ApplicationContext app: Context): App {
        // The cast requires the application context to be an App; any other class throws
        // ClassCastException at injection time.
        return app as App
    }

    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase {
        // Both DAO providers below take this instance, so every DAO reads and writes the same
        // database.
        return Room.databaseBuilder(
            context,
            AppDatabase::class.java,
            "ipx_database"
        ).build()
    }

    @Provides
    @Singleton
    fun provideCallDetailDao(db: AppDatabase): CallDetailDao = db.callDetailDao()

    @Provides
    @Singleton
    fun provideCallSummaryDao(db: AppDatabase): CallSummaryDao = db.callSummaryDao()
    
    @Provides
    @Singleton
    fun providePortSipLib(@ApplicationContext context: Context): PortSipSdk {
        return PortSipSdk(context)
    }
}
