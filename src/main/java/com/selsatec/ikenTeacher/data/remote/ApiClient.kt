/*
 * Builds Retrofit instances for a given base URL, using lenient Gson parsing and an OkHttp client
 * that stamps app and OS headers on each request. The httpClient getter creates a new client on
 * every read, so each getInstance call gets its own client and connection pool.
 */
package com.selsatec.ikenTeacher.data.remote

import android.os.Build
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {
    companion object {
        /**
         * Both values are applied with TimeUnit.MINUTES, so they mean ten minutes, not seconds.
         */
        private val NETWORK_CONNECT_TIME_OUT: Long = 10
        private val NETWORK_READ_TIME_OUT: Long = 10

        fun getInstance(baseUrl: String): Retrofit {
            return Retrofit.Builder().baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient()
                            .create()))
                    .client(httpClient)
                    .build()
        }
        private val httpClient: OkHttpClient
            get() {
                val builder = OkHttpClient.Builder()
                builder.readTimeout(NETWORK_READ_TIME_OUT, TimeUnit.MINUTES)
                builder.connectTimeout(NETWORK_CONNECT_TIME_OUT, TimeUnit.MINUTES)
                // OkHttp's addHeader appends, so a request that already carries one of these
                // headers ends up sending it twice.
                builder.addInterceptor(object : Interceptor{
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val request = chain.request().newBuilder()
                                .addHeader("app-version", "1.0.5")
                                .addHeader("os-type", "android")
                                .addHeader("os-version",  Build.VERSION.RELEASE )
                                .build()
                        return chain.proceed(request)
                    }
                })
                return builder.build()
            }
    }
}
