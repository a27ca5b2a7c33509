/*
 * Describes the trading back end's HTTP endpoints as a Retrofit service interface; Retrofit
 * generates an implementation whose methods each return an unexecuted Call, which the caller runs
 * with execute or enqueue. Paths are relative and resolve against the Retrofit instance's base
 * URL. @Header arguments become request headers, @Query arguments URL parameters, @Path arguments
 * fill the braces in the path, and @Body objects are serialized by the instance's converter. Most
 * methods send a Content-Type header and the session token in X-Authorization-Token and receive a
 * Jackson JsonNode. The login, two-factor, password-reset, unblock and upgrade-check calls send no
 * token.
 */
package in.bririlix.ray.ray_mobile.api;

import com.fasterxml.jackson.databind.JsonNode;

import in.bririlix.ray.ray_mobile.model.AddAlertParam;
import in.bririlix.ray.ray_mobile.model.ChangeFrequencyParam;
import in.bririlix.ray.ray_mobile.model.ChangeMarketWatchNameParam;
import in.bririlix.ray.ray_mobile.model.ChangePasswordParam;
import in.bririlix.ray.ray_mobile.model.CheckUpgrade;
import in.bririlix.ray.ray_mobile.model.ConvertPositonParam;
import in.bririlix.ray.ray_mobile.model.DeviceRegisterationItem;
import in.bririlix.ray.ray_mobile.model.InsertInstrumentItem;
import in.bririlix.ray.ray_mobile.model.LoginAuthParam;
import in.bririlix.ray.ray_mobile.model.LoginItem;
import in.bririlix.ray.ray_mobile.model.LoginKtParam;
import in.bririlix.ray.ray_mobile.model.ModifyBoParam;
import in.bririlix.ray.ray_mobile.model.ModifyCoParam;
import in.bririlix.ray.ray_mobile.model.NotificationSeenParam;
import in.bririlix.ray.ray_mobile.model.OrderBoParam;
import in.bririlix.ray.ray_mobile.model.OrderParam;
import in.bririlix.ray.ray_mobile.model.PlayPauseAlertParam;
import in.bririlix.ray.ray_mobile.model.ResetPasswordParam;
import in.bririlix.ray.ray_mobile.model.Set2FADataItem;
import in.bririlix.ray.ray_mobile.model.TransactionPasswordParam;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Each returned Call can be executed only once; clone it to send the same request again.
 */
public interface ApiInterface {


    /**
     * No path or query argument names the watch list, so the body and token carry everything the
     * server uses. For calls with a body, Retrofit takes the passed Content-Type as the body's
     * media type.
     */
    @PUT("v2/marketwatchname")
    Call<JsonNode> changeMarketWatchName(@Header("Content-Type") String contentType,
                                         @Header("X-Authorization-Token") String authToken,
                                         @Body ChangeMarketWatchNameParam changeMarketWatchNameParam);


    @GET("v2/holdings")
    Call<JsonNode> getHoldingDetails(@Header("Content-Type") String contentType,
                                     @Header("X-Authorization-Token") String authToken
    );

    /**
     * Same GET as getHoldingDetails plus a product_code query. Retrofit omits a query whose value
     * is null, so passing null sends exactly the getHoldingDetails request.
     */
    @GET("v2/holdings")
    Call<JsonNode> getHoldingDetailsForMasterTrust(@Header("Content-Type") String contentType,
                                                   @Header("X-Authorization-Token") String authToken,
                                                   @Query("product_code") String product_code
    );


    @GET("v2/getindices")
    Call<JsonNode> getIndices(@Header("Content-Type") String contentType,
                              @Header("X-Authorization-Token") String authToken);

    @GET("v2/profile")
    Call<JsonNode> getProfileData(@Header("Content-Type") String contentType,
                                  @Header("X-Authorization-Token") String authToken);


    @GET("v1/market/gainerslosers")
    Call<JsonNode> getGainersLosers(@Header("Content-Type") String contentType,
                                    @Header("X-Authorization-Token") String authToken);


    @GET("v1/mostactivestocks")
    Call<JsonNode> getActiveStocks(@Header("Content-Type") String contentType,
                                   @Header("X-Authorization-Token") String authToken);


    @GET("v1/searchnews")
    Call<JsonNode> getNews(@Header("Content-Type") String contentType,
                           @Header("X-Authorization-Token") String authToken,
                           @Query("exchange") String exchange,
                           @Query("token") String token);


    /**
     * The type string is URL-encoded into a single path segment, so a "/" in it becomes %2F rather
     * than a new segment. A null type makes Retrofit throw IllegalArgumentException when the
     * request is built.
     */
    @GET("v1/screeners/{type}")
    Call<JsonNode> getScreenersForNSE(@Header("Content-Type") String contentType,
                                      @Header("X-Authorization-Token") String authToken,
                                      @Path("type") String type
    );

    /**
     * Overload of the method above that adds a days query; a null days gives the same URL as the
     * shorter overload.
     */
    @GET("v1/screeners/{type}")
    Call<JsonNode> getScreenersForNSE(@Header("Content-Type") String contentType,
                                      @Header("X-Authorization-Token") String authToken,
                                      @Path("type") String type,
                                      @Query("days") String days
    );


    /**
     * Fixed path; getScreenersForNSE with type "indices" builds the same URL and can also add
     * days.
     */
    @GET("v1/screeners/indices")
    Call<JsonNode> getIndex(@Header("Content-Type") String contentType,
                            @Header("X-Authorization-Token") String authToken);


    /**
     * Like getScreenersForNSE but adds an index query; with index null the query is dropped and
     * the request matches the NSE variant.
     */
    @GET("v1/screeners/{type}")
    Call<JsonNode> getScreeners(@Header("Content-Type") String contentType,
                                @Header("X-Authorization-Token") String authToken,
                                @Path("type") String type,
                                @Query("index") String index);

    /**
     * Adds days on top of index; either query is left out when its value is null.
     */
    @GET("v1/screeners/{type}")
    Call<JsonNode> getScreeners(@Header("Content-Type") String contentType,
                                @Header("X-Authorization-Token") String authToken,
                                @Path("type") String type,
                                @Query("index") String index,
                                @Query("days") String days);


    @GET("v1/notifications")
    Call<JsonNode> getNotifications(@Header("Content-Type") String contentType,
                                    @Header("X-Authorization-Token") String authToken);


    @GET("v1/alerts")
    Call<JsonNode> getAlertDetails(@Header("Content-Type") String contentType,
                                   @Header("X-Authorization-Token") String authToken);

    /**
     * POST creates from the body alone. addAlertPUT sends the same body type to the alert's own
     * path, the PUT endpoint that playPauseAlert and changeFrequencyAlert also use.
     */
    @POST("v1/alerts")
    Call<JsonNode> addAlertPOST(@Header("Content-Type") String contentType,
                                @Header("X-Authorization-Token") String authToken,
                                @Body AddAlertParam addAlertParam);

    @PUT("v1/alerts/{alertid}")
    Call<JsonNode> addAlertPUT(@Header("Content-Type") String contentType,
                               @Header("X-Authorization-Token") String authToken,
                               @Path("alertid") String alertid,
                               @Body AddAlertParam addAlertParam);

    /**
     * Sends no body; the alert is chosen only by the id in the path.
     */
    @DELETE("v1/alerts/{alertid}")
    Call<JsonNode> deleteAlert(@Header("Content-Type") String contentType,
                               @Header("X-Authorization-Token") String authToken,
                               @Path("alertid") String alertid
    );

    /**
     * Posts the device registration object as the body together with the session token.
     */
    @POST("v1/device")
    Call<JsonNode> fcmRequest(@Header("Content-Type") String contentType,
                              @Header("X-Authorization-Token") String authToken,
                              @Body DeviceRegisterationItem deviceRegisterationItem);


    /**
     * Shares PUT v1/alerts/{alertid} with addAlertPUT and changeFrequencyAlert; the request
     * differs only in which body class is serialized.
     */
    @PUT("v1/alerts/{alertid}")
    Call<JsonNode> playPauseAlert(@Header("Content-Type") String contentType,
                                  @Header("X-Authorization-Token") String authToken,
                                  @Path("alertid") String alertid,
                                  @Body PlayPauseAlertParam playPauseAlertParam);

    @PUT("v1/alerts/{alertid}")
    Call<JsonNode> changeFrequencyAlert(@Header("Content-Type") String contentType,
                                        @Header("X-Authorization-Token") String authToken,
                                        @Path("alertid") String alertid,
                                        @Body ChangeFrequencyParam changeFrequencyParam);


    /**
     * No id in the path or query; the notifications concerned are described only by the body.
     */
    @PUT("v1/notifications")
    Call<JsonNode> seenNotifications(@Header("Content-Type") String contentType,
                                     @Header("X-Authorization-Token") String authToken,
                                     @Body NotificationSeenParam notificationSeenParam);


    /**
     * Carries no id, query or body, so nothing beyond the token narrows the request.
     */
    @DELETE("v1/notifications")
    Call<JsonNode> deleteNotifications(@Header("Content-Type") String contentType,
                                       @Header("X-Authorization-Token") String authToken);


    @GET("v2/order")
    Call<JsonNode> getOrderDetails(@Header("Content-Type") String contentType,
                                   @Header("X-Authorization-Token") String authToken
    );


    @GET("v2/trade")
    Call<JsonNode> getTradeDetails(@Header("Content-Type") String contentType,
                                   @Header("X-Authorization-Token") String authToken
    );


    @GET("v2/cashposition")
    Call<JsonNode> getCashDetails(@Header("Content-Type") String contentType,
                                  @Header("X-Authorization-Token") String authToken
    );


    /**
     * The query is declared before the headers; parameter order does not change the request
     * Retrofit builds.
     */
    @GET("v2/positions")
    Call<JsonNode> getPositionDetails(@Query("type") String type,
                                      @Header("Content-Type") String contentType,
                                      @Header("X-Authorization-Token") String authToken
    );


    @GET("v2/rmslimits")
    Call<JsonNode> getFundsDetails(@Header("Content-Type") String contentType,
                                   @Header("X-Authorization-Token") String authToken,
                                   @Query("segment") String segment
    );


    @GET("v2/scripinfo")
    Call<JsonNode> getScriptInfo(@Header("Content-Type") String contentType,
                                 @Header("X-Authorization-Token") String authToken,
                                 @Query("exchange") String exchange,
                                 @Query("instrument_token") String instrument_token
    );

    /**
     * Adding uses PUT on v2/marketwatch, while removal below is a POST to a separate path with the
     * same InsertInstrumentItem body type.
     */
    @PUT("v2/marketwatch")
    Call<JsonNode> insertInstrument(@Header("Content-Type") String contentType,
                                    @Header("X-Authorization-Token") String xAuth,
                                    @Body InsertInstrumentItem insertInstrumentItem);

    @POST("v2/deleteinstrumentmw")
    Call<JsonNode> deleteInstrument(@Header("Content-Type") String contentType,
                                    @Header("X-Authorization-Token") String xAuth,
                                    @Body InsertInstrumentItem insertInstrumentItem);


    /**
     * The v2/order and v2/amo cancellations take identical queries and differ only in path, so the
     * caller picks the path that matches the order.
     */
    @DELETE("v2/order")
    Call<JsonNode> cancelOrder(@Header("Content-Type") String contentType,
                               @Header("X-Authorization-Token") String xAuthVersion,
                               @Query("oms_order_id") String orderId,
                               @Query("order_status") String order_status
    );


    @DELETE("v2/amo")
    Call<JsonNode> cancelOrderAMO(@Header("Content-Type") String contentType,
                                  @Header("X-Authorization-Token") String xAuthVersion,
                                  @Query("oms_order_id") String orderId,
                                  @Query("order_status") String order_status
    );

    /**
     * The v2/coverorder exit sends oms_order_id and leg_order_indicator; the v2/bracketorder exit
     * below also sends order_status.
     */
    @DELETE("v2/coverorder")
    Call<JsonNode> exitCoOrder(@Header("Content-Type") String contentType,
                               @Header("X-Authorization-Token") String xAuthVersion,
                               @Query("oms_order_id") String orderId,
                               @Query("leg_order_indicator") String leg_order_indicator
    );

    @DELETE("v2/bracketorder")
    Call<JsonNode> exitBoOrder(@Header("Content-Type") String contentType,
                               @Header("X-Authorization-Token") String xAuthVersion,
                               @Query("oms_order_id") String orderId,
                               @Query("leg_order_indicator") String leg_order_indicator,
                               @Query("order_status") String order_status
    );

    /**
     * A null type is dropped from the URL like any other null query value.
     */
    @GET("v2/marketdata")
    Call<JsonNode> getMarketData(@Header("Content-Type") String contentType,
                                 @Header("X-Authorization-Token") String xAuthVersion,
                                 @Query("exchange") String exchange,
                                 @Query("instrument_token") String instrument_token,
                                 @Query("type") String type);


    /**
     * Parsed by the converter into CheckUpgrade instead of a JsonNode, and sends no headers at
     * all, so it needs no token.
     */
    @GET("v2/checkupgrade")
    Call<CheckUpgrade> checkUpgradeRequired(@Query("version") String version);

    /**
     * Sends only the token header, with no Content-Type, and reuses the CheckUpgrade response
     * type.
     */
    @GET("v2/verifytoken")
    Call<CheckUpgrade> verifyToken(@Header("X-Authorization-Token") String xAuthVersion);

    /**
     * Both bracket-order writes use v2/bracketorder: POST takes OrderBoParam, the PUT below takes
     * ModifyBoParam.
     */
    @POST("v2/bracketorder")
    Call<JsonNode> modifyTransactionBoPOST(@Header("Content-Type") String contentType,
                                           @Header("X-Authorization-Token") String xAuthVersion,
                                           @Body OrderBoParam orderBoParam);

    @PUT("v2/bracketorder")
    Call<JsonNode> modifyTransactionBoPUT(@Header("Content-Type") String contentType,
                                          @Header("X-Authorization-Token") String xAuthVersion,
                                          @Body ModifyBoParam modifyBoParam);

    /**
     * The body is a raw JsonNode that the caller assembles, and mw fills the last path segment.
     */
    @PUT("v2/marketwatch/order/{mw}")
    Call<JsonNode> saveMarketWatchSort(@Header("Content-Type") String contentType,
                                       @Header("X-Authorization-Token") String xAuthVersion,
                                       @Path("mw") String mw,
                                       @Body JsonNode node);


    @GET("v2/payin")
    Call<JsonNode> getPayIn(@Header("Content-Type") String contentType,
                            @Header("X-Authorization-Token") String xAuthVersion
    );

    @GET("v2/payout")
    Call<JsonNode> getPayout(@Header("Content-Type") String contentType,
                             @Header("X-Authorization-Token") String xAuthVersion
    );

    /**
     * PUT to the same v2/positions path that getPositionDetails reads with GET.
     */
    @PUT("v2/positions")
    Call<JsonNode> convertPosition(@Header("Content-Type") String contentType,
                                   @Header("X-Authorization-Token") String xAuthVersion,
                                   @Body ConvertPositonParam convertPositonParam);


    /**
     * POST here and PUT below both send OrderParam to v2/order; the HTTP method is the only
     * difference in the request.
     */
    @POST("v2/order")
    Call<JsonNode> transactionOrderPOST(@Header("Content-Type") String contentType,
                                        @Header("X-Authorization-Token") String xAuthVersion,
                                        @Body OrderParam orderParam);

    @PUT("v2/order")
    Call<JsonNode> transactionOrderPUT(@Header("Content-Type") String contentType,
                                       @Header("X-Authorization-Token") String xAuthVersion,
                                       @Body OrderParam orderParam);


    /**
     * v2/amo pairs PUT here with POST further down, both with OrderParam, mirroring the v2/order
     * pair.
     */
    @PUT("v2/amo")
    Call<JsonNode> transactionAMOPUT(@Header("Content-Type") String contentType,
                                     @Header("X-Authorization-Token") String xAuthVersion,
                                     @Body OrderParam orderParam);

    /**
     * Everything after v2/ comes from type, so this one method reaches whichever endpoint the
     * caller names; type is encoded as one segment and must not be null.
     */
    @POST("v2/{type}")
    Call<JsonNode> changePassword(@Header("Content-Type") String contentType,
                                  @Header("X-Authorization-Token") String xAuthVersion,
                                  @Path("type") String type,
                                  @Body ChangePasswordParam changePasswordParam);


    @POST("v2/amo")
    Call<JsonNode> transactionAMOPOST(@Header("Content-Type") String contentType,
                                      @Header("X-Authorization-Token") String xAuthVersion,
                                      @Body OrderParam orderParam);


    /**
     * Query names are snake_case even where the Java parameter is camelCase, so transactionType is
     * sent as transaction_type.
     */
    @GET("v2/cotriggerrange")
    Call<JsonNode> triggerRange(@Header("Content-Type") String contentType, @Header("X-Authorization-Token") String xAuthVersion,
                                @Query("exchange") String exchange,
                                @Query("token") String token,
                                @Query("transaction_type") String transactionType
    );


    /**
     * Both v2/coverorder writes take ModifyCoParam, unlike the bracket-order pair, whose POST uses
     * a different body type.
     */
    @PUT("v2/coverorder")
    Call<JsonNode> modifyTransactionCoPUT(@Header("Content-Type") String contentType,
                                          @Header("X-Authorization-Token") String xAuthVersion,
                                          @Body ModifyCoParam modifyCoParam);

    @POST("v2/coverorder")
    Call<JsonNode> modifyTransactionCoPOST(@Header("Content-Type") String contentType,
                                           @Header("X-Authorization-Token") String xAuthVersion,
                                           @Body ModifyCoParam modifyCoParam);


    /**
     * Parsed into a typed LoginItem rather than JsonNode, and takes no token header.
     */
    @POST("v2/login")
    Call<LoginItem> getLogin(@Header("Content-Type") String contentType,
                             @Body LoginKtParam loginKtParam);

    @DELETE("v2/logout")
    Call<JsonNode> logout(@Header("Content-Type") String contentType,
                          @Header("X-Authorization-Token") String authToken);

    /**
     * Token-free POST; the body alone carries the login details for this step.
     */
    @POST("v2/checktwofa")
    Call<JsonNode> getLoginAuth(@Header("Content-Type") String contentType,
                                @Body LoginAuthParam loginAuthParam);


    /**
     * Unlike the other credential calls, this one sends the session token alongside its body.
     */
    @POST("v2/verifytranspassword")
    Call<JsonNode> transactionPassword(@Header("Content-Type") String contentType,
                                       @Header("X-Authorization-Token") String xAuthVersion,
                                       @Body TransactionPasswordParam transactionPasswordParam);


    /**
     * This and the next two token-free POSTs all take ResetPasswordParam and differ only in path.
     */
    @POST("v2/reset2fa")
    Call<JsonNode> forgot2Fa(@Header("Content-Type") String contentType,
                             @Body ResetPasswordParam resetPasswordParam);

    @POST("v2/unblockuser")
    Call<JsonNode> unBlockUser(@Header("Content-Type") String contentType,
                               @Body ResetPasswordParam resetPasswordParam);

    @POST("v2/forgotpassword")
    Call<JsonNode> forgotPassword(@Header("Content-Type") String contentType,
                                  @Body ResetPasswordParam resetPasswordParam);


    /**
     * Token-free like the login calls; the body type is Set2FADataItem.
     */
    @POST("v2/set2fa")
    Call<JsonNode> set2Fa(@Header("Content-Type") String contentType,
                          @Body Set2FADataItem set2FADataItem);


}
