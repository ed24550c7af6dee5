/*
 * Turns Retrofit responses wrapped in ApiResponse into Result values, and maps exceptions thrown
 * by calls into Result.Error. On a 2xx status it dismisses the app's snackbar, then returns
 * Success when the body holds data, SuccessWithMessage when only code and message are present, and
 * Error when there is no body. On other statuses it reads the server's own code and message from
 * the error body, falling back to the HTTP status.
 */
package com.selsatec.ikenTeacher.data.remote

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.selsatec.ikenTeacher.base.BaseApplication
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.extensions.dismissSnackBar
import com.selsatec.ikenTeacher.extra.Constants
import java.net.UnknownHostException
import retrofit2.Response

class ApiResponseHandle {

    fun <T : Any> responseHttp(response: Response<ApiResponse<T>>): Result<T> {

        if (response.isSuccessful) {
            BaseApplication.SINGLETON_INSTANCE.dismissSnackBar(true)
            return if (response.body()?.data != null) {
                Result.Success(response.body()!!.data!!, response.body()!!.message)
            }else if (response.body() != null ) {
                Result.SuccessWithMessage(response.body()!!.code, response.body()!!.message)
            }else {
                // Retrofit gives a null body for 204 or 205, so those statuses land here as an
                // Error carrying that code.
                Result.Error(IllegalStateException(response.message()), response.message(), response.code())
            }
        } else {
            return if (response.errorBody() != null) {
                // string() consumes the body, so it can be read only once.
                val body = response.errorBody()!!.string()

                val gson = Gson()
                val apiResponse = try { gson.fromJson(body, ApiResponse::class.java) } catch (e: JsonParseException) { null }

                // An empty or non-JSON body (a gateway's error page), or a JSON body without a code
                // field, which parses to 0, gives the HTTP status and message instead.
                if (apiResponse == null || apiResponse.code == 0) {
                    Result.Error(IllegalStateException(response.message()), response.message(), response.code())
                } else {
                    Result.Error(IllegalStateException(apiResponse.message), apiResponse.message, apiResponse.code)
                }
            } else {
                // Without an error body, the code keeps Error's default of 500 whatever the HTTP
                // status was.
                Result.Error(IllegalStateException(response.message()))
            }
        }
    }

    fun <T : Any> internetServerError(e: Exception): Result<T>{
        // A failed host lookup is reported as Constants.NO_INTERNET with an empty message, so
        // callers can branch on the code; any other exception keeps code 500.
        return if (e is UnknownHostException) {
            Result.Error(IllegalStateException(""), "", Constants.NO_INTERNET)
        } else {
            Result.Error(e)
        }
    }
}
