/*
 * Declares the app's HTTP endpoints as a Retrofit interface, which ApiRetrofit turns into a proxy
 * over its cached OkHttp client. Almost every call is a form-encoded POST. Its @Field names become
 * the body keys, and most calls end with a sign value supplied by the caller. The GETs take no
 * parameters. Each method returns an RxJava 1 Observable that maps the reply to an entity through
 * Gson, or to the raw body for the String results. Several endpoints are declared more than once
 * with different field sets, so the method chosen decides which keys the server receives.
 */
package com.tx.saleapp.api;

import com.tx.saleapp.entity.Articlebannerentity;
import com.tx.saleapp.entity.Articleentity;
import com.tx.saleapp.entity.Articlefkentity;
import com.tx.saleapp.entity.Articlelistentity;
import com.tx.saleapp.entity.Billentity;
import com.tx.saleapp.entity.Cardvisitorsentity;
import com.tx.saleapp.entity.Classification;
import com.tx.saleapp.entity.Codeentity;
import com.tx.saleapp.entity.Invitation;
import com.tx.saleapp.entity.Linkentity;
import com.tx.saleapp.entity.Loginentity;
import com.tx.saleapp.entity.MyInvitationentity;
import com.tx.saleapp.entity.Myrelease;
import com.tx.saleapp.entity.Personalentity;
import com.tx.saleapp.entity.Posterentity;
import com.tx.saleapp.entity.Postretypeentity;
import com.tx.saleapp.entity.ReleasePosterentity;
import com.tx.saleapp.entity.Versionentity;
import com.tx.saleapp.entity.Videolinkentity;
import com.tx.saleapp.entity.VisitInfo;
import com.tx.saleapp.entity.Visitentity;
import com.tx.saleapp.entity.VisitorsAnalysisentity;
import com.tx.saleapp.entity.Voideentity;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiService {
    //登录
    @FormUrlEncoded
    @POST("/Api3/Login/register")
    Observable<Loginentity> login(
            @Field("phone") String phone, @Field("verifyCode") String verifyCode,
            @Field("source") String source,
            @Field("DPI") String DPI,
            @Field("deviceType") String deviceType,
            @Field("appStore") String appStore,
            @Field("equipmentModel") String equipmentModel,
            @Field("networkingWay") String networkingWay,@Field("sign") String sign);

    //修改手机号
    @FormUrlEncoded
    @POST("/Api/User/editInfo")
    Observable<Codeentity> setuser(@Field("userID") String userID,
                                   @Field("phone") String phone,
                                   @Field("verifyCode") String verifyCode,
                                   @Field("sign") String sign);

    //注销
    @FormUrlEncoded
    @POST("Api3/Login/unbindWeChart")
    Observable<Codeentity> unbindWeChart(@Field("userID") String userID,
                                         @Field("unionID") String unionID,
                                         @Field("sign") String sign);

    //添加反馈
    @FormUrlEncoded
    @POST("/Api/User/addSuggestions")
    Observable<Codeentity> addSuggestions(@Field("content") String content,
                                          @Field("contact") String contact,
                                          @Field("resourceUrl") String resourceUrl,
                                          @Field("sign") String sign);

    //获取验证码接口
    @FormUrlEncoded
    @POST("/Api/Login/sendVerifyMsg")
    Observable<Codeentity> getcode(@Field("phone") String phone, @Field("sign") String sign);

    //获取版本号
    @FormUrlEncoded
    @POST("/Api/Software/updateVersion")
    Observable<String> setversion(@Field("version") String version, @Field("sign") String sign);

    //从微信信息构建用户接口
    @FormUrlEncoded
    @POST("/Api/Login/buildWeChart")
    Observable<Codeentity> bunodWeChat(@Field("userID") String userID,
                                       @Field("openID") String openID,
                                       @Field("unionID") String unionID,
                                       @Field("nickName") String nickName,
                                       @Field("sex") String sex,
                                       @Field("language") String language,
                                       @Field("city") String city,
                                       @Field("province") String province,
                                       @Field("country") String country,
                                       @Field("headImgUrl") String headImgUrl,
                                       @Field("privilege") String privilege,
                                       @Field("sign") String sign
    );

    //微信支会接口
    @POST
    Observable<String> getprepayid(@Url String url, @Body RequestBody info);

    //微信支会接口-
    @FormUrlEncoded
    @POST("/home/wxnative/addPreTradingRecord")
    Observable<Codeentity> addPreTradingRecord(@Field("user_id") String user_id,
                                               @Field("out_trade_no") String out_trade_no,
                                               @Field("cash_fee") String cash_fee,
                                               @Field("total_fee") String total_fee,
                                               @Field("payment_channel") String payment_channel,
                                               @Field("trade_type") String trade_type

    );

    //文章分类
    @GET("/Api/Article/getClassification")
    Observable<Classification> getClassification(
    );

    //文章详情
    @FormUrlEncoded
    @POST("/Api/Article/getArticleDetail")
    Observable<Articleentity> getArticleDetail(@Field("libraryID") String libraryID,
                                               @Field("sign") String sign
    );

    //卡片发布
    @FormUrlEncoded
    @POST("/Api/Visitor/myReleasePoster")
    Observable<ReleasePosterentity> ReleasePoster(@Field("userID") String userID,
                                                  @Field("sign") String sign
    );

    //发布列表接口
    @FormUrlEncoded
    @POST("/Api3/Visitor/myRelease")
    Observable<Myrelease> myRelease(@Field("userID") String userID, @Field("type") String type, @Field("sign") String sign);

    //发布列表接口
    @FormUrlEncoded
    @POST("/Api3/Visitor/myReleaseVideo")
    Observable<Myrelease> ReleaseVideo(@Field("userID") String userID, @Field("sign") String sign);

    //访客列表接口
    @FormUrlEncoded
    @POST("/Api3/Visitor/getVideo")
    Observable<Articlefkentity> getVideoVisitor(@Field("userID") String userID, @Field("videoID") String videoID, @Field("sign") String sign);

    //查看访问用户接口
    @FormUrlEncoded
    @POST("/Api3/Visitor/getVisit")
    Observable<Visitentity> getVisit(@Field("userID") String userID,
                                     @Field("unionID") String unionID,
                                     @Field("type") String type,
                                     @Field("sign") String sign
    );

    //访客列表接口
    @FormUrlEncoded
    @POST("/Api3/Visitor/visitorsAnalysis")
    Observable<VisitorsAnalysisentity> visitorsAnalysis(@Field("userID") String userID, @Field("type") String type, @Field("sign") String sign);

    //访客人数接口
    @FormUrlEncoded
    @POST("/Api3/Visitor/getVisitInfo")
    Observable<VisitInfo> getVisitInfo(@Field("userID") String userID, @Field("sign") String sign);

    //名片访客列表接口
    @FormUrlEncoded
    @POST("/Api3/Visitor/getDeliver")
    Observable<Cardvisitorsentity> getvisitorsCard(@Field("userID") String userID, @Field("sign") String sign);

    //邀请好友提成列表接口
    @FormUrlEncoded
    @POST("/Api/User/getInvitationInfo")
    Observable<Invitation> getInvitationInfo(@Field("userID") String userID, @Field("sign") String sign);

    //文章列表接口
    @FormUrlEncoded
    @POST("/Api/Article/getAllArticle")
    Observable<Articlelistentity> getArticlelisst(@Field("dataType") String dataType, @Field("pageIndex") String pageIndex, @Field("pageSize") String pageSize,
                                                  @Field("cID") String cID,
                                                  @Field("sign") String sign);

    //文章访客列表接口
    @FormUrlEncoded
    @POST("/Api3/Visitor/getArticle")
    Observable<Articlefkentity> getArticleVisitor(@Field("userID") String userID,
                                                  @Field("articleID") String articleID,
                                                  @Field("sign") String sign);

    //名片列表接口
    @FormUrlEncoded
    @POST("/Api/Poster/getPoster")
    Observable<Posterentity> getposterlist(@Field("dataType") String dataType, @Field("pageIndex") String pageIndex, @Field("pageSize") String pageSize,
                                           @Field("cID") String cID,
                                           @Field("sign") String sign);

    //今日海报
    @POST("Api3/Poster/getToday")
    Observable<Posterentity> getToday();

    /**
     * OkHttp's cache stores only GET responses, so this call and the other GETs
     * (getClassification, getvoidetype and getversion) are the only ones the offline rule in
     * ApiRetrofit can serve from disk. POST replies are never stored and can't be served from it.
     * No parameters and no sign are sent.
     */
    @GET("/Api/Poster/getClassify")
    Observable<Postretypeentity> getpostertype();

    /**
     * Returns the same Postretypeentity shape as getpostertype, but from the video classify path.
     * A non-2xx status reaches the subscriber's onError as an HttpException rather than arriving
     * as an entity.
     */
    @GET("/Api/Video/getClassify")
    Observable<Postretypeentity> getvoidetype();

    /**
     * Reads version data by GET, whereas setversion posts the local version with a sign and gets
     * back an unparsed String, because the scalars converter claims String before Gson. When
     * offline, a copy stored earlier may be returned from the disk cache, so the result can lag
     * behind the server.
     */
    @GET("/Api/Software/getSoftware")
    Observable<Versionentity> getversion();

    //视屏列表接口
    @FormUrlEncoded
    @POST("/Api/Video/getVideo")
    Observable<Voideentity> getvoidelist(@Field("dataType") String dataType, @Field("pageIndex") String pageIndex, @Field("pageSize") String pageSize,
                                         @Field("cID") String cID,

                                         @Field("sign") String sign);

    //个人信息接口
    @FormUrlEncoded
    @POST("/Api3/User/getSelfInfo")
    Observable<Personalentity> getPersonalinformation(@Field("userID") String userID, @Field("sign") String sign);



    //个人信息修改接口
    @FormUrlEncoded
    @POST("/Api3/User/updateSelfInfo")
    Observable<Codeentity> postPersonalinformation1(@Field("userID") String userID,
                                                    @Field("updateType") String updateType,
                                                    @Field("name") String name,
                                                    @Field("email") String email,
                                                    @Field("wechart") String wechart,
                                                    @Field("address") String address,
                                                    @Field("jobTitle") String jobTitle,
                                                    @Field("headImgUrl") String headImgUrl,
                                                    @Field("firmName") String firmName,
                                                    @Field("telephone") String telephone,
                                                    @Field("QrCode") String QrCode,
                                                    @Field("sign") String sign
    );

    //个人信息修改接口
    @FormUrlEncoded
    @POST("/Api/User/updateSelfInfo")
    Observable<Codeentity> postPersonalinformation2(@Field("userID") String userID,
                                                    @Field("updateType") String updateType,
                                                    @Field("hometown") String hometown,
                                                    @Field("school") String school,
                                                    @Field("major") String major,
                                                    @Field("education") String education,
                                                    @Field("hobby") String hobby,
                                                    @Field("resume") String resume,
                                                    @Field("resumeSource") String resumeSource,
                                                    @Field("sign") String sign
    );

    //个人信息修改接口
    @FormUrlEncoded
    @POST("/Api/User/updateSelfInfo")
    Observable<Codeentity> postPersonalinformation3(@Field("userID") String userID,
                                                    @Field("updateType") String updateType,
                                                    @Field("companyName") String companyName,
                                                    @Field("companyMobile") String companyMobile,
                                                    @Field("companyIntroduction") String companyIntroduction,
                                                    @Field("companyUrl") String companyUrl,
                                                    @Field("companyAddress") String companyAddress,
                                                    @Field("companySource") String companySource,
                                                    @Field("sign") String sign
    );

    //个人信息修改接口
    @FormUrlEncoded
    @POST("/Api/User/updateSelfInfo")
    Observable<Codeentity> postPersonalinformation4(@Field("userID") String userID,
                                                    @Field("updateType") String updateType,
                                                    @Field("productsMall") String productsMall,
                                                    @Field("sign") String sign
    );

    //编写产品记录
    @FormUrlEncoded
    @POST("/Api/User/addProductInfo")
    Observable<Codeentity> addProductInfo(@Field("userID") String userID,
                                          @Field("img") String img,
                                          @Field("describe") String describe,
                                          @Field("sign") String sign);

    //文章置顶
    @FormUrlEncoded
    @POST("/Api/Article/editShareStatus")
    Observable<Codeentity> editShareStatus(@Field("articleID") String articleID,
                                           @Field("sign") String sign);

    //名片卡片置顶
    @FormUrlEncoded
    @POST("Api/Poster/shareMaterial")
    Observable<Codeentity> editShareStatusPoster(@Field("userID") String userID,
                                                 @Field("posterID") String posterID,
                                                 @Field("sign") String sign);

    //视屏卡片置顶
    @FormUrlEncoded
    @POST("/Api/Video/editShareStatus")
    Observable<Codeentity> editShareStatusvodie(@Field("videoID") String videoID,
                                                @Field("sign") String sign);

    //文章链接
    @FormUrlEncoded
    @POST("/Api3/Article/addLinkShare")
    Observable<Linkentity> addLinkShare(@Field("userID") String userID,
                                        @Field("externalLinks") String externalLinks,
                                        @Field("linkedThumbnail") String linkedThumbnail,
                                        @Field("linkedTitle") String linkedTitle,
                                        @Field("linkedDescribe") String linkedDescribe,
                                        @Field("ADInsertionForm") String ADInsertionForm,
                                        @Field("showStatus") String showStatus);

    //上传文章
    @FormUrlEncoded
    @POST("/Api3/Article/addImageTextShare")
    Observable<Linkentity> addImageTextShare(@Field("userID") String userID,
                                             @Field("content") String content,
                                             @Field("title") String title,
                                             @Field("excerpt") String excerpt,
                                             @Field("linkedThumbnail") String linkedThumbnail,
                                             @Field("linkedTitle") String linkedTitle,
                                             @Field("linkedDescribe") String linkedDescribe,
                                             @Field("ADInsertionForm") String ADInsertionForm,
                                             @Field("showStatus") String showStatus);

    //上传文章
    @FormUrlEncoded
    @POST("/Api3/Article/addImageTextShare")
    Observable<Linkentity> addImageTextShares(@Field("userID") String userID,
                                              @Field("content") String content,
                                              @Field("title") String title,
                                              @Field("excerpt") String excerpt,
                                              @Field("linkedThumbnail") String linkedThumbnail,
                                              @Field("linkedTitle") String linkedTitle,
                                              @Field("linkedDescribe") String linkedDescribe,
                                              @Field("ADInsertionForm") String ADInsertionForm,
                                              @Field("libraryID") String libraryID,
                                              @Field("articleID") String articleID,
                                              @Field("showStatus") String showStatus);

    //关联文章的
    @FormUrlEncoded
    @POST("/Api3/Article/shareMaterial")
    Observable<Linkentity> shareMaterial(@Field("userID") String userID,
                                         @Field("libraryID") String libraryID,
                                         @Field("linkedThumbnail") String linkedThumbnail,
                                         @Field("linkedTitle") String linkedTitle,
                                         @Field("linkedDescribe") String linkedDescribe,
                                         @Field("ADInsertionForm") String ADInsertionForm,
                                         @Field("showStatus") String showStatus,
                                         @Field("sign") String sign);

    /**
     * ShareVideo and ShareVideos post to the same path and differ only in the second key:
     * videoMateID here, type in ShareVideos. Neither sends a sign, and neither do addLinkShare,
     * addImageTextShare and addImageTextShares. externalLinks and ADInsertionForm are sent as
     * given, and any null among them is dropped from the body.
     */
    @FormUrlEncoded
    @POST("/Api3/Video/shareMaterial")
    Observable<Videolinkentity> ShareVideo(@Field("userID") String userID,
                                           @Field("videoMateID") String videoMateID,
                                           @Field("linkedThumbnail") String linkedThumbnail,
                                           @Field("linkedTitle") String linkedTitle,
                                           @Field("linkedDescribe") String linkedDescribe,
                                           @Field("externalLinks") String externalLinks,
                                           @Field("ADInsertionForm") String ADInsertionForm
    );

    /**
     * Sends type where ShareVideo sends videoMateID, and all other fields are identical. The same
     * split occurs elsewhere: addImageTextShares adds libraryID and articleID to addImageTextShare
     * on one path. postPersonalinformation1 to 4 share the updateSelfInfo name, but 1 goes under
     * /Api3 and 2 to 4 under /Api, each with its own field group beside updateType. The
     * /home/wxnative calls also send no sign and use user_id (userId in addWxapiLog) instead of
     * userID.
     */
    @FormUrlEncoded
    @POST("/Api3/Video/shareMaterial")
    Observable<Videolinkentity> ShareVideos(@Field("userID") String userID,
                                            @Field("type") String type,
                                            @Field("linkedThumbnail") String linkedThumbnail,
                                            @Field("linkedTitle") String linkedTitle,
                                            @Field("linkedDescribe") String linkedDescribe,
                                            @Field("externalLinks") String externalLinks,
                                            @Field("ADInsertionForm") String ADInsertionForm
    );

    //文章删除
    @FormUrlEncoded
    @POST("Api3/Article/delUserArticle")
    Observable<Codeentity> delUserArticle(@Field("userID") String userID,
                                          @Field("articleID") String articleID,
                                          @Field("sign") String sign);

    //我的邀请
    @FormUrlEncoded
    @POST("/Api/User/myFriend")
    Observable<MyInvitationentity> myFriend(@Field("userID") String userID,
                                            @Field("sign") String sign);

    //顶部轮播
    @POST("Api3/Article/getArticleBanner")
    Observable<Articlebannerentity> getheardbanner();

    //充值账单
    @FormUrlEncoded
    @POST("/Api/User/chargeBill")
    Observable<Billentity> chargeBill(@Field("userID") String userID,
                                      @Field("sign") String sign);

    //会员充值
    @FormUrlEncoded
    @POST("/Api3/User/memberCharge")
    Observable<Codeentity> memberCharge(@Field("userID") String userID,
                                        @Field("sign") String sign);

    //查询状态
    @FormUrlEncoded
    @POST("/home/wxnative/dealOrder")
    Observable<Codeentity> dealOrder(@Field("user_id") String user_id,
                                     @Field("out_trade_no") String out_trade_no);

    //精准客户定义
    @FormUrlEncoded
    @POST("/Api/User/preciseCustomerDefinition")
    Observable<Codeentity> preciseCustomerDefinition(@Field("userID") String userID,
                                                     @Field("click") int click,
                                                     @Field("visits") int visits,
                                                     @Field("residenceTime") int residenceTime,
                                                     @Field("sign") String sign);

    //添加微信请求信息
    @FormUrlEncoded
    @POST("/home/wxnative/addWxapiLog")
    Observable<Codeentity> addWxapiLog(@Field("userId") String userId,
                                     @Field("paramQuest") String paramQuest,
                                     @Field("paramWx") String paramWx);
}
