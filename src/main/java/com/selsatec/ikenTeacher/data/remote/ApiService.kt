/*
 * Declares the Retrofit contract for the app's backend. Each suspend method maps one HTTP verb and
 * relative path onto an ApiResponse wrapper inside a retrofit2 Response, typed with a model class
 * or with Any. Every request carries an Accept header that defaults to JSON. Most also carry an
 * Authorization header whose default is rebuilt on each call from the access_token string in
 * DataManager.instance.preference, so that stored token is the state the authenticated calls
 * share. Bodies are raw Gson JsonObjects or OkHttp multipart parts, so key names and part names
 * are left entirely to callers.
 */
package com.selsatec.ikenTeacher.data.remote

import com.google.gson.JsonObject
import com.selsatec.ikenTeacher.data.datamanager.DataManager
import com.selsatec.ikenTeacher.model.AddFeedTextData
import com.selsatec.ikenTeacher.model.AddHomeworkModel
import com.selsatec.ikenTeacher.model.AttendanceOverviewDetails
import com.selsatec.ikenTeacher.model.AttendanceTimeTableModel
import com.selsatec.ikenTeacher.model.CanLoginBean
import com.selsatec.ikenTeacher.model.ChatContactsModel
import com.selsatec.ikenTeacher.model.ChatConversationsModel
import com.selsatec.ikenTeacher.model.ChatRequestModel
import com.selsatec.ikenTeacher.model.HomeworkDetailModel
import com.selsatec.ikenTeacher.model.HomeworkDetailsResponseModel
import com.selsatec.ikenTeacher.model.HomeworkListModel
import com.selsatec.ikenTeacher.model.LearnOverviewModel
import com.selsatec.ikenTeacher.model.LearnResourceModel
import com.selsatec.ikenTeacher.model.LiveClassResponseModel
import com.selsatec.ikenTeacher.model.LiveClassStartCredentialsResponseModel
import com.selsatec.ikenTeacher.model.LoginResponse
import com.selsatec.ikenTeacher.model.MessageListResponse
import com.selsatec.ikenTeacher.model.NotificationListResponse
import com.selsatec.ikenTeacher.model.NotificationStatusResponse
import com.selsatec.ikenTeacher.model.ProfileImageUpdate
import com.selsatec.ikenTeacher.model.ReferenceSearchModel
import com.selsatec.ikenTeacher.model.SendMessageModel
import com.selsatec.ikenTeacher.model.SubjectsModel
import com.selsatec.ikenTeacher.model.TeacherFeedDetailModel
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Retrofit builds the implementation at runtime from these annotations, and each relative path is
 * resolved against the base URL of the Retrofit instance that creates it. Because the methods
 * return Response rather than the bare body, a non-2xx status does not throw; callers must check
 * isSuccessful and read body() or errorBody() themselves. Network failures still surface as
 * exceptions thrown from the suspend call, which must run inside a coroutine. The header
 * parameters with defaults come before the required ones, so callers must pass the required
 * arguments by name, for example jsonObject = body, or else spell out every header.
 */
interface ApiService {
    /**
     * login sends no Authorization header, so it can be called while no token is stored. The
     * credentials travel only in the JsonObject body, whose keys are not checked here. The result
     * is typed as LoginResponse, the same type getProfileData returns. A token it yields reaches
     * the other methods only after it has been written under the access_token key, because their
     * header defaults read that key on every call instead of capturing it once.
     */
    @POST("auth/login")
    suspend fun login(
        @Header("Accept") langAccept: String = "application/json",
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<LoginResponse>>

    /**
     * The default Authorization expression runs each time the argument is omitted; a stored token
     * abc123, for instance, produces the header value "Bearer abc123". Passing an explicit value
     * replaces the whole header, prefix included. accountLogout sends no body. Its payload type is
     * Any, so Gson's default handling of Object turns the data into maps, lists, strings, doubles
     * or booleans rather than a model class.
     */
    @POST("auth/logout")
    suspend fun accountLogout(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}"
    ): Response<ApiResponse<Any>>

    /**
     * canLogin, like login and sendOtp, has no Authorization parameter at all, so nothing ties it
     * to a stored session. The JsonObject body alone carries the request data, and the answer is
     * typed as CanLoginBean. As on every method here, the parameter named langAccept only fills
     * the Accept header. A caller that passes some other string therefore replaces the JSON media
     * type sent with the request.
     */
    @POST("auth/can_login")
    suspend fun canLogin(
        @Header("Accept") langAccept: String = "application/json",
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<CanLoginBean>>

    /**
     * sendOtp returns ApiResponse<Any>, so callers learn the outcome only from the HTTP status and
     * the wrapper's own fields, not from a typed payload. Since no token is attached, it stays
     * usable when preferences hold no access_token.
     */
    @POST("auth/send_otp")
    suspend fun sendOtp(
        @Header("Accept") langAccept: String = "application/json",
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<Any>>

    /**
     * resetWithOTP and forgotPassword share the path auth/password/reset_with_otp and differ only
     * in verb. This GET sends the mobile number as a URL-encoded query parameter; mobile =
     * "5550100", for instance, appends ?mobile=5550100 to the path. Unlike login, canLogin and
     * sendOtp, it attaches the stored bearer token by default. When no token is stored, the header
     * holds "Bearer " followed by whatever getString returns for the missing key.
     */
    @GET("auth/password/reset_with_otp")
    suspend fun resetWithOTP(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Query("mobile") mobile: String
    ): Response<ApiResponse<Any>>

    /**
     * forgotPassword is the POST on the same path, and it carries its data in a JSON body instead
     * of the query string. The verb is the only thing that separates the two requests at the
     * shared path, so each must keep the verb it is declared with. Like the GET, it sends the
     * stored bearer token unless a header value is passed in.
     */
    @POST("auth/password/reset_with_otp")
    suspend fun forgotPassword(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<Any>>

    /**
     * registerDevice is the only method here whose Authorization parameter has no default. Every
     * caller must therefore supply the whole header value, including the "Bearer " prefix that the
     * other methods add themselves, for example "Bearer abc123". This lets a caller send a token
     * it holds in memory rather than the one stored under access_token. The request goes out as a
     * PATCH with the JsonObject body, and the payload comes back untyped as Any.
     */
    @PATCH("auth/register_device")
    suspend fun registerDevice(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String,
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<Any>>

    /**
     * setPassword and changePassword share the path auth/password and are told apart only by POST
     * versus PATCH. Both take the new values as a free-form JsonObject and return an untyped
     * payload. Unless a header is passed, both act with whatever token the preferences hold at the
     * moment of the call.
     */
    @POST("auth/password")
    suspend fun setPassword(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<Any>>

    /**
     * changePassword is the PATCH on auth/password. The JsonObject goes through the Retrofit
     * converter exactly as the caller built it, so key names and value formats must match what the
     * server expects, with no checks here. Failures come back through the Response status and
     * errorBody rather than as exceptions.
     */
    @PATCH("auth/password")
    suspend fun changePassword(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<Any>>


    //ChatRequestModel
    @GET("v1/chats/requests")
    suspend fun getChatRequestList(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Query("class_id") classId: Int
    ): Response<ApiResponse<ChatRequestModel>>

    //ChatContactsModel
    @GET("v1/chats/users")
    suspend fun getChatContactsList(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Query("class_id") classId: Int
    ): Response<ApiResponse<ChatContactsModel>>

    //ChatConversationsModel
    @GET("v1/chats/conversations")
    suspend fun getChatConversationsList(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Query("class_id") classId: Int
    ): Response<ApiResponse<ChatConversationsModel>>

    //Get Messages in chat
    @GET("v1/chats")
    suspend fun getChatMessageInitial(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Query("me") senderId: Long,
        @Query("other_user") receiverId: Long,
    ): Response<ApiResponse<MessageListResponse>>

    // send message
    @POST("v1/chats")
    suspend fun sendMessage(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<SendMessageModel>>

    // seen_at
    @POST("v1/chats/seen")
    suspend fun seenAt(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<Any>>

    // accept reject chat
    @POST("v1/chats/requests/{chatRequestId}")
    suspend fun chatRequestAcceptReject(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Path("chatRequestId") chatRequestId: Int,
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<Any>>


    //NotificationListResponse
    @GET("v1/notifications")
    suspend fun getNotifications(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}"
    ): Response<ApiResponse<NotificationListResponse>>

    //LoginResponse
    @GET("v1/auth/profile")
    suspend fun getProfileData(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}"
    ): Response<ApiResponse<LoginResponse>>

    //Any Api
    @POST("v1/auth/profile")
    suspend fun setProfileData(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<Any>>

    //ProfileImageUpdate
    @Multipart
    @POST("v1/auth/profile/picture")
    suspend fun uploadProfileImage(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Part file: MultipartBody.Part
    ): Response<ApiResponse<ProfileImageUpdate>>

    //ProfileImageUpdate
    @POST("v1/auth/profile/picture")
    suspend fun removeProfileImage(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}"
    ): Response<ApiResponse<ProfileImageUpdate>>

    //TeacherFeedDetailModel
    @GET("v1/broadcasts/teacher")
    suspend fun getTeacherFeedData(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Query("class_id") classId: Int,
        @Query("last_synced_at") lastSyncedAt: Long? = null
    ): Response<ApiResponse<TeacherFeedDetailModel>>

    //TeacherFeedDetailModel
    @GET("v1/broadcasts/school")
    suspend fun getSchoolFeedData(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Query("class_id") classId: Int,
        @Query("last_synced_at") lastSyncedAt: Long? = null
    ): Response<ApiResponse<TeacherFeedDetailModel>>

    //AddFeedTextData
    @POST("v1/broadcasts")
    suspend fun addTextFeedData(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<AddFeedTextData>>

    //AddFeedTextData
    @Multipart
    @POST("v1/files/broadcasts")
    suspend fun addFileFeedData(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Part file: MultipartBody.Part,
        @Part feedId: MultipartBody.Part,
        @Part uniqueIdentifier: MultipartBody.Part,
        @Part classId: MultipartBody.Part
    ): Response<ApiResponse<AddFeedTextData>>

    /**
     * addFileFeedMultiData posts to the same endpoint as addFileFeedData, but it takes every part,
     * form fields and files alike, in one list that Retrofit writes in list order. The caller must
     * therefore build each part, including its form name, because the list carries none of the
     * structure that addFileFeedData's four separate parameters give. An empty list leaves the
     * multipart body with no parts at all. OkHttp's MultipartBody.Builder rejects that with an
     * IllegalStateException while the request is being built.
     */
    @Multipart
    @POST("v1/files/broadcasts")
    suspend fun addFileFeedMultiData(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Part file: List<MultipartBody.Part>
    ): Response<ApiResponse<AddFeedTextData>>

    //LiveClassResponseModel
    @GET("v1/live_classes")
    suspend fun getLiveClasses(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Query("class_id") classId: Int,
        @Query("app-version") appVersion: String = "1.0.5"
    ): Response<ApiResponse<LiveClassResponseModel>>

    //Any
    @POST("v1/live_classes")
    suspend fun postLiveClassesSchedule(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<Any>>

    // start_live_classes
    @POST("v1/live_classes/start")
    suspend fun startLiveClasses(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<LiveClassStartCredentialsResponseModel>>

    // end_live_classes
    @POST("v1/live_classes/end")
    suspend fun endLiveClasses(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<Any>>

    //NotificationStatusResponse
    @GET("v1/extras/notification_preferences")
    suspend fun getNotificationStatus(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}"
    ): Response<ApiResponse<NotificationStatusResponse>>

    //LearnOverviewModel
    @POST("for_sa/v1/parent_modules")
    suspend fun learnOverviewData(
        @Header("Accept") langAccept: String = "application/json",
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<LearnOverviewModel>>

    //LearnResourceModel
    @POST("for_sa/v1/module_resources/{module_id}")
    suspend fun learnResourceData(
        @Header("Accept") langAccept: String = "application/json",
        @Path("module_id") moduleId: Int
    ): Response<ApiResponse<LearnResourceModel>>

    //HomeworkListModel
    @GET("v1/homeworks")
    suspend fun getHomeWorkData(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Query("class_id") classId: Int
    ): Response<ApiResponse<HomeworkListModel>>

    //ReferenceSearchModel
    @GET("v1/searches")
    suspend fun referenceSearches(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Query("subject_name") subjectName: String,
        @Query("subject_id") subjectId: Int,
        @Query("search") search: String,
        @Query("cms_class_id") cmsClassId: Int
    ): Response<ApiResponse<ReferenceSearchModel>>

    //AddHomeworkModel
    @POST("v1/homeworks")
    suspend fun addHomeWork(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<AddHomeworkModel>>

    //Any
    @POST("v1/homeworks/files")
    @Multipart
    suspend fun addHomeworkFile(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Part file: List<MultipartBody.Part>
    ): Response<ApiResponse<Any>>

    //Any
    @POST("v1/homeworks/references")
    suspend fun addHomeworkReferences(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<Any>>

    //Any
    @POST("logs")
    suspend fun sendFeedFileLog (
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<Any>>

    //HomeworkDetailsResponseModel
    @GET("v1/homeworks/{homeworkId}")
    suspend fun getHomeworkDetails(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Path("homeworkId") homeworkId: Int
    ): Response<ApiResponse<HomeworkDetailsResponseModel>>

    //NotificationStatusResponse
    @PATCH("v1/extras/notification_preferences")
    suspend fun setNotification(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<NotificationStatusResponse>>

    //AttendanceTimeTableModel
    @GET("v1/schedules")
    suspend fun getTimetable(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Query("class_id") classId: Int,
        @Query("dated") dated: String
    ): Response<ApiResponse<AttendanceTimeTableModel>>

    //AttendanceOverviewDetails
    @GET("v1/attendance")
    suspend fun getStudentAttendanceList(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Query("class_id") classId: Int,
        @Query("dated") dated: String
    ): Response<ApiResponse<AttendanceOverviewDetails>>

    //AttendanceOverviewDetails
    @POST("v1/attendance")
    suspend fun sendAttendance(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<AttendanceOverviewDetails>>

    //Any
    @POST("v1/students/homework/submission/accept/{submission_id}")
    suspend fun setAcceptHomeWork(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Path("submission_id") submissionId: Int
    ): Response<ApiResponse<Any>>

    //Any
    @POST("v1/students/homework/submission/ask_redo/{submission_id}")
    suspend fun setRedoHomeWork(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Path("submission_id") submissionId: Int,
        @Body jsonObject: JsonObject
    ): Response<ApiResponse<Any>>

    ////HomeworkDetailModel
    @GET("v1/students/homework")
    suspend fun getStudentHomeworkDetails(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Query("homework_id") homeworkId: Int,
        @Query("student_id") studentId: Int
    ): Response<ApiResponse<HomeworkDetailModel>>

    //Any
    @Multipart
    @POST("v1/extras/user_issue")
    suspend fun reportProblem(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Part userId: MultipartBody.Part,
        @Part description: MultipartBody.Part
    ): Response<ApiResponse<Any>>

    //Any
    @Multipart
    @POST("v1/extras/user_issue")
    suspend fun reportProblem(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Part file: MultipartBody.Part,
        @Part userId: MultipartBody.Part,
        @Part description: MultipartBody.Part
    ): Response<ApiResponse<Any>>


    ////SubjectsModel
    @GET("v1/extras/subjects")
    suspend fun getSubjects(
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}",
        @Query("class_id") classId: Int
    ): Response<ApiResponse<SubjectsModel>>

    //Any
    @GET
    suspend fun testApi(
        @Url url: String = "https://school-app.example/api/v1/extras/echo",
        @Header("Accept") langAccept: String = "application/json",
        @Header("Authorization") authorization: String = "Bearer ${DataManager.instance.preference.getString("access_token")}"
    ): Response<ApiResponse<Any>>

}
