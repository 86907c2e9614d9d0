/*
 * Builds the HTTP stack in dependency order. An OkHttp client is created first, then a Retrofit
 * instance that uses it, and last the IpxApi implementation that Retrofit generates. Each of the
 * three is a singleton.
 */
package com.alverel.ipxdroid.di

import com.alverel.ipxdroid.data.remote.IpxApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Singleton
    @Provides
    fun provideOkHttpClient(): OkHttpClient {
        val logging = HttpLoggingInterceptor()
        // BODY level logs the full headers and bodies of every request and response.
        logging.level = HttpLoggingInterceptor.Level.BODY
        return OkHttpClient.Builder()
            .addInterceptor(logging)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    @Singleton
    @Provides
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit {
        // An absolute @Url in IpxApi replaces this base URL, and a relative one is resolved
        // against it.
        return Retrofit.Builder()
            .baseUrl("http://api.example/")
            .client(okHttpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @Singleton
    @Provides
    fun provideIpxApi(retrofit: Retrofit): IpxApi {
        return retrofit.create(IpxApi::class.java)
    }
}
