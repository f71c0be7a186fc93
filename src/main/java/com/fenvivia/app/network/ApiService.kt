/*
 * Declares the Retrofit endpoints the app calls. Each one is a suspend function whose reply is
 * parsed into a BaseResponse that wraps the bean named in its type argument. Retrofit builds the
 * implementation from the annotations. Paths are relative and resolve against the base URL of the
 * Retrofit instance. @Query and @Path values go into the URL. A request body comes from a
 * caller-built RequestBody, from @Field form pairs or from a multipart part. Several functions
 * share one path and differ only by query values, so editing one path string changes every
 * function that uses it.
 */
package com.fenvivia.app.network

import com.seldato.common.network.BaseResponse
import com.fenvivia.app.bean.base.BasePageBean
import com.fenvivia.app.bean.course.ChapterBean
import com.fenvivia.app.bean.course.CourseBannerBean
import com.fenvivia.app.bean.course.CourseBean
import com.fenvivia.app.bean.course.GradeBean
import com.fenvivia.app.bean.course.LimitedTimeOfferBean
import com.fenvivia.app.bean.course.TeacherBean
import com.fenvivia.app.bean.course.VideoBean
import com.fenvivia.app.bean.home.NewsBean
import com.fenvivia.app.bean.login.UserBean
import com.fenvivia.app.bean.login.VerificationCodeBean
import com.fenvivia.app.bean.personal.DeviceBean
import com.fenvivia.app.bean.personal.FavoriteCourseBean
import com.fenvivia.app.bean.personal.FavoriteNewsBean
import com.fenvivia.app.bean.personal.OrderBean
import com.fenvivia.app.bean.personal.OrderDetailBean
import com.fenvivia.app.bean.personal.StudyGradeBean
import com.fenvivia.app.bean.shop.AddressBean
import com.fenvivia.app.bean.shop.CommodityBean
import com.fenvivia.app.bean.shop.CouponBean
import com.fenvivia.app.bean.shop.RefundDetailBean
import com.fenvivia.app.bean.shop.SelectCouponBean
import com.fenvivia.app.bean.study.HandoutBean
import com.fenvivia.app.bean.study.PurchasedCourseBean
import com.fenvivia.app.bean.study.StudyDetailBean
import com.fenvivia.app.bean.study.StudyTimeBean
import com.fenvivia.app.bean.study.VideoWatchTimeBean

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * These must be called from a coroutine. Because each return type is a body type, Retrofit throws
 * on transport failures and on non-2xx HTTP codes (HttpException) instead of returning. Any status
 * carried inside BaseResponse is therefore only seen on 2xx replies.
 */
interface ApiService {

    /**
     * This uses the same path and query as sendRetrievePasswordCode, so both send the same
     * request. Only the declared payload type differs: Any here, String there.
     */
    @GET("public/sms/password/find/send")
    suspend fun getChangePasswordCode(@Query("mobile") mobile: String): BaseResponse<Any>

    @GET("public/member/code")
    suspend fun getPasswordVerificationCode(): BaseResponse<VerificationCodeBean>

    /**
     * The caller that builds the RequestBody chooses both the body content and its media type.
     */
    @POST("public/student/password/reset")
    suspend fun changePassword(@Body body: RequestBody): BaseResponse<Any>

    @GET("public/base/carousel/find")
    suspend fun getCourseBanner(@Query("type") type:String): BaseResponse<List<CourseBannerBean>>

    /**
     * The id segment and type=1 are fixed inside the relative URL. Retrofit keeps a literal query
     * string like this, and this function adds none of its own.
     */
    @GET("public/sale/activity/find/111?type=1")
    suspend fun getLimitedTimeOffer():BaseResponse<List<LimitedTimeOfferBean>>

    /**
     * Same endpoint as search and getSubjectList. Each filters by one query (isRecommend, name or
     * classifyId), and search sends no pageNum.
     */
    @GET("public/edu/classes/find")
    suspend fun getRecommendList(@Query("isRecommend") isRecommend:Int,@Query("pageNum") pageNum: Int):BaseResponse<BasePageBean<CourseBean>>

    @GET("public/edu/classes/find")
    suspend fun search(@Query("name") name: String): BaseResponse<BasePageBean<CourseBean>>

    @GET("public/edu/classes/find")
    suspend fun getSubjectList(@Query("classifyId") classifyId:String,@Query("pageNum") pageNum: Int):BaseResponse<BasePageBean<CourseBean>>

    @GET("public/base/grade/classifyId/{type}")
    suspend fun getSubjectNameList(@Path("type") classifyId:String):BaseResponse<List<GradeBean>>

    @GET("public/base/grade/find")
    suspend fun getGrade():BaseResponse<List<StudyGradeBean>>

    @GET("public/edu/video/classes/find/{id}")
    suspend fun getChapter(@Path("id") id:String):BaseResponse<List<ChapterBean>>

    @GET("public/edu/classes/teacher/find/{uuid}")
    suspend fun getTeacherCourse(@Path("uuid")uuid:String,@Query("pageNum") pageNum:Int):BaseResponse<BasePageBean<CourseBean>>

    @GET("public/teacher/video/get/{id}")
    suspend fun getTeacherPreVideo(@Path("id") id:String):BaseResponse<TeacherBean>

    @GET("public/base/richText/find")
    suspend fun getNews(): BaseResponse<NewsBean>

    @GET("public/edu/video/audition/{id}")
    suspend fun getPreVideo(@Path("id") id:String):BaseResponse<VideoBean>

    /**
     * The reply is one page wrapper, but no paging query is sent, so only the page the server
     * returns by default can be fetched here.
     */
    @GET("public/base/goodsSku/find")
    suspend fun getCommodityList(): BaseResponse<BasePageBean<CommodityBean>>

    @GET("public/sms/login/send")
    suspend fun sendVerificationCode(@Query("mobile") phoneNumber: String): BaseResponse<String>

    @GET("public/sms/password/find/send")
    suspend fun sendRetrievePasswordCode(@Query("mobile") phoneNumber: String): BaseResponse<String>

    /**
     * loginByCode, loginByWeChat, loginByPassword and oneClickLogin each post a caller-built body
     * and parse the reply as UserBean.
     */
    @POST("public/member/mobile/captcha/login")
    suspend fun loginByCode(@Body body:RequestBody): BaseResponse<UserBean>

    @POST("public/member/wx/qrcode/login")
    suspend fun loginByWeChat(@Body body: RequestBody): BaseResponse<UserBean>

    @POST("public/member/login")
    suspend fun loginByPassword(@Body body:RequestBody): BaseResponse<UserBean>

    @GET("action/student/current/get")
    suspend fun getUserInfo(): BaseResponse<UserBean>

    @POST("action/student/update")
    suspend fun updateUserInfo(@Body body: RequestBody):BaseResponse<UserBean>

    /**
     * getFavoritesCourse and getFavoritesNews share one path. They differ only in the fixed type
     * query, 1 or 2, which also picks the bean the page is parsed into.
     */
    @GET("action/student/favorites/find?type=1")
    suspend fun getFavoritesCourse(): BaseResponse<BasePageBean<FavoriteCourseBean>>

    @GET("action/student/favorites/find?type=2")
    suspend fun getFavoritesNews(): BaseResponse<BasePageBean<FavoriteNewsBean>>

    @POST("action/student/off")
    suspend fun cancellationAccount(): BaseResponse<Any>

    @Multipart
    @POST("public/image/upload")
    suspend fun uploadImage(@Part image: MultipartBody.Part): BaseResponse<String>

    @GET("action/student/study/get")
    suspend fun getStudyTime(): BaseResponse<StudyTimeBean>

    /**
     * flag=1 is fixed in the path, and the reply is a plain list, not a page wrapper.
     */
    @GET("action/sale/orders/find?flag=1")
    suspend fun getPurchasedCourses(): BaseResponse<List<PurchasedCourseBean>>

    @FormUrlEncoded
    @POST("action/device/delete")
    suspend fun deleteDevice(@Field("ids") ids: String):BaseResponse<Any>

    @GET("action/device/find")
    suspend fun getDeviceList(): BaseResponse<List<DeviceBean>>

    /**
     * Every parameter is a non-null String, so all six fields are always sent, with isDefault sent
     * as text rather than as a boolean.
     */
    @FormUrlEncoded
    @POST("action/base/user/save")
    suspend fun saveAddress(@Field("name") name: String,@Field("id") id: String,
                                   @Field("mobile") mobile: String,@Field("street") street:String,
                                   @Field("areaCode") areaCode: String,@Field("isDefault") isDefault:String):BaseResponse<Any>

    @FormUrlEncoded
    @POST("action/base/user/del")
    suspend fun deleteAddress(@Field("ids") ids: String):BaseResponse<Any>

    @GET("action/base/user/current/get")
    suspend fun getAddressList(): BaseResponse<List<AddressBean>>

    /**
     * wechatPay and aliPay both take a caller-built body and return the payment payload as a raw
     * String, which the caller has to interpret.
     */
    @POST("action/pay/wx/app/get")
    suspend fun wechatPay(@Body body:RequestBody): BaseResponse<String>

    @POST("action/pay/ali/app/get")
    suspend fun aliPay(@Body body:RequestBody): BaseResponse<String>

    /**
     * This is a POST with no body. orderId goes only into the path segment, which Retrofit
     * URL-encodes.
     */
    @POST("action/sale/orders/get/{orderId}")
    suspend fun getOrderDetail(@Path("orderId") orderId:String): BaseResponse<OrderDetailBean>

    @GET("action/sale/orders/sign/find")
    suspend fun getOrderList(): BaseResponse<List<OrderBean>>

    @POST("action/sale/orders/delete/{orderId}")
    suspend fun deleteOrder(@Path("orderId") orderId: String): BaseResponse<Any>

    /**
     * Unlike wechatPay and aliPay, this sends orderNo and payType as URL queries. It returns the
     * same kind of raw String payload.
     */
    @GET("action/pay/common/again")
    suspend fun continuePay(@Query("orderNo") orderNo: String,@Query("payType") payType :Int): BaseResponse<String>

    /**
     * orderNo fills the path segment here, not a query as in continuePay.
     */
    @POST("action/pay/common/cancel/{orderNo}")
    suspend fun cancelOrder(@Path("orderNo") orderNo: String): BaseResponse<String>

    /**
     * getVideoWatchTime and pushVideoWatchTime post the same classId and videoId form fields to
     * the study start and end paths. Only the start call parses a VideoWatchTimeBean.
     */
    @FormUrlEncoded
    @POST("action/log/study/start")
    suspend fun getVideoWatchTime(
        @Field("classId") classId: String,
        @Field("videoId") videoId: String
    ):BaseResponse<VideoWatchTimeBean>

    /**
     * studyTime and lastPlayTime are sent as Int form values, converted to their decimal text.
     */
    @FormUrlEncoded
    @POST("action/log/study/end")
    suspend fun pushVideoWatchTime(
        @Field("classId") classId: String,
        @Field("videoId") videoId: String,
        @Field("studyTime") studyTime: Int,
        @Field("lastPlayTime") lastPlayTime: Int
    ):BaseResponse<String>

    @GET("action/edu/classes/study/get/{id}")
    suspend fun getMyCourseDetail(@Path("id")id:String):BaseResponse<StudyDetailBean>

    /**
     * addFavorites posts type and favoritesId as form fields. cancelFavorites and getIsFavorites
     * send the same two names as GET queries, so renaming either one means changing all three
     * functions.
     */
    @FormUrlEncoded
    @POST("action/student/favorites/add")
    suspend fun addFavorites(
        @Field("type") type: Int,
        @Field("favoritesId") favoritesId: String
    ):BaseResponse<String>

    @GET("action/student/favorites/cancel")
    suspend fun cancelFavorites(
        @Query("type") type: Int,
        @Query("favoritesId") favoritesId: String
    ):BaseResponse<String>

    @GET("action/student/favorites/isFavorites")
    suspend fun getIsFavorites(
        @Query("type") type: Int,
        @Query("favoritesId") favoritesId: String
    ):BaseResponse<Boolean>

    @POST("public/member/oneClickLogin")
    suspend fun oneClickLogin(@Body body: RequestBody):BaseResponse<UserBean>

    @GET("action/coupon/find")
    suspend fun getCouponList():BaseResponse<List<CouponBean>>

    /**
     * getOldPhoneCode and getNewPhoneCode take the same mobile query and differ only in path.
     */
    @GET("action/sms/mobile/oldModify/send")
    suspend fun getOldPhoneCode(@Query("mobile") mobile:String):BaseResponse<Any>

    @GET("action/sms/mobile/modify/send")
    suspend fun getNewPhoneCode(@Query("mobile") mobile:String):BaseResponse<Any>

    /**
     * captcha travels as a URL query here, but as a form field in changePhone alongside both the
     * old and new numbers.
     */
    @GET("action/mobile/check")
    suspend fun checkPhone(@Query("mobile") mobile:String,@Query("captcha") captcha:String):BaseResponse<Any>

    @FormUrlEncoded
    @POST("action/mobile/modify")
    suspend fun changePhone(@Field("oldMobile") oldMobile:String,@Field("mobile") mobile:String,
                                    @Field("captcha") captcha:String):BaseResponse<Any>

    @FormUrlEncoded
    @POST("action/base/feedback/save")
    suspend fun commitFeedback(@Field("type") type:String,@Field("description") description:String,@Field("image") image:String):BaseResponse<Any>

    @GET("action/edu/video/getNotes/{videoId}")
    suspend fun getCoursePdf(@Path("videoId") videoId:String):BaseResponse<HandoutBean>

    @GET("action/coupon/history/current/get")
    suspend fun getProductCouponList(@Query("classId") classId: String):BaseResponse<List<CouponBean>>

    /**
     * The Boolean payload is read directly from the BaseResponse, with no bean around it.
     */
    @GET("action/sale/orders/isBuy/{classId}")
    suspend fun getIsBuyCourse(@Path("classId") classId: String):BaseResponse<Boolean>

    /**
     * The coupon code is placed in the path, so Retrofit URL-encodes any reserved characters in
     * it.
     */
    @POST("action/coupon/exchange/{code}")
    suspend fun exchangeCoupon(@Path("code") code:String): BaseResponse<String>

    /**
     * The classId and couponHistoryId pair is posted as form fields, and the result is parsed as a
     * SelectCouponBean.
     */
    @FormUrlEncoded
    @POST("action/coupon/history/select")
    suspend fun selectCoupon(@Field("classId") classId: String,@Field("couponHistoryId") couponHistoryId:String):BaseResponse<SelectCouponBean>

    /**
     * commodityRefund and courseRefund both post a caller-built body, but to different paths.
     */
    @POST("action/base/drawback/request/refund")
    suspend fun commodityRefund(@Body body:RequestBody):BaseResponse<Any>

    @POST("action/pay/wx/refund")
    suspend fun courseRefund(@Body body:RequestBody):BaseResponse<Any>

    /**
     * The parameter is named id but fills the {orderId} segment.
     */
    @GET("action/base/drawback/getDetails/{orderId}")
    suspend fun getRefundDetail(@Path("orderId") id:String):BaseResponse<RefundDetailBean>


}
