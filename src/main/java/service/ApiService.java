/*
 * Declares the HTTP endpoints the app calls, as a Retrofit interface. A Retrofit instance builds
 * an implementation of it, each method returns a Call that the caller runs with execute or
 * enqueue, and the reply body is turned into MessageForSimple, MessageForSimpleList or another
 * bean type by that instance's converter. Query values go into the URL even on POST, Field values
 * go into a form body, and Path values are substituted into the relative path. Apart from the
 * account calls, getVersion and test, every method sends a token in the X-Auth-Token header.
 */
package service;

import bean.MessageForRecord;
import bean.MessageForRepairer;
import bean.MessageForSimple;
import bean.MessageForSimpleList;
import bean.MessageForSos;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Each method is bound to one relative path with no leading slash, so it is resolved against the
 * base URL given when the Retrofit instance is built. A Call can run only once, so a repeated
 * request needs clone or a new call.
 */
public interface ApiService {
    //手机直接登录
    @FormUrlEncoded
    @POST("app/user/login")
    Call<MessageForSimple> login(@Query("account") String account,
                                     @Field("password") String password);
    //手机号验证
    @POST("app/user/checkTelephone")
    Call<MessageForSimple> checkTelephone(@Query("account") String account);

    //获取短信验证码
    @POST("app/user/generateSMSCode")
    Call<MessageForSimple> generateSMSCode(
            @Query("account") String account,
            @Query("module") String module);

    //手机注册
    @FormUrlEncoded
    @POST("app/user/logon")
    Call<MessageForSimple> logon(@Query("account") String account,
                                 @Query("smscode") String smscode,
                                 @Field("password") String password);



    //获取当前周期内的所有轨迹点
    @POST("app/map/getCurrentTrack")
    Call<MessageForSimple> getCurrentTrack(
            @Header("X-Auth-Token") String token,
            @Query("deviceid") String deviceid);

    /**
     * Takes nothing beyond the token, so nothing in the request narrows which devices come back in
     * the list.
     */
    @POST("axq/device/getDevices")
    Call<MessageForSimpleList> getDevices(@Header("X-Auth-Token") String token);

    //操控设备接口
    @POST("axq/device/setDefence")
    Call<MessageForSimple> setDefence(
            @Header("X-Auth-Token") String token,
            @Query("deviceid") String deviceid,
            @Query("value") String value);

    /**
     * Unlike setimei, which changes the IMEI of a known deviceid, this call carries no deviceid,
     * only the name, icon and IMEI.
     */
    @POST("axq/device/scanDevice")
    Call<MessageForSimple> scanDevice(
            @Header("X-Auth-Token") String token,
            @Query("devicename") String devicename,
            @Query("deviceicon") String deviceicon,
            @Query("imei") String imei);

    /**
     * PartMap is only allowed on a Multipart method; each map entry becomes one part named by its
     * key, with the RequestBody supplying its content type and bytes.
     */
    @POST("axq/device/saveImg")
    @Multipart
    Call<MessageForSimple> saveImg(
            @Header("X-Auth-Token") String token,
            @PartMap Map<String, RequestBody> params);

    /**
     * Fetches one device by deviceid into a single MessageForSimple, where getDevices returns a
     * list.
     */
    @POST("axq/device/getDevice")
    Call<MessageForSimple> getDevice(
            @Header("X-Auth-Token") String token,
            @Query("deviceid") String deviceid);

    /**
     * length is a String like every other value here, so the caller formats the number before the
     * call.
     */
    @POST("app/command/audio")
    Call<MessageForSimple> audio(
            @Header("X-Auth-Token") String token,
            @Query("deviceid") String deviceid,
            @Query("length") String length);

    /**
     * module and value are passed through unchanged as query strings; getsetting reads from the
     * same app/alarm path group for a deviceid.
     */
    @POST("app/alarm/setting")
    Call<MessageForSimple> setting(
            @Header("X-Auth-Token") String token,
            @Query("deviceid") String deviceid,
            @Query("module") String module,
            @Query("value") String value);

    /**
     * mode, interval and waketime travel as three separate query values, and Retrofit drops any
     * that is null from the URL.
     */
    @POST("axq/device/setMode")
    Call<MessageForSimple> setMode(
            @Header("X-Auth-Token") String token,
            @Query("deviceid") String deviceid,
            @Query("mode") String mode,
            @Query("interval") String interval,
            @Query("waketime") String waketime);

    /**
     * Takes only deviceid under axq/device/del; unbind takes the same argument but posts to a
     * different path.
     */
    @POST("axq/device/del")
    Call<MessageForSimple> deviceDel(
            @Header("X-Auth-Token") String token,
            @Query("deviceid") String deviceid);

    /**
     * Sends the same values as devicePut plus deviceid, all as query parameters, so all fourteen
     * values land in the URL.
     */
    @POST("axq/device/set")
    Call<MessageForSimple> deviceSet(
            @Header("X-Auth-Token") String token,
            @Query("deviceid") String deviceid,
            @Query("name") String name,
            @Query("platenumber") String platenumber,
            @Query("shopid") String shopid,
            @Query("brandid") String brandid,
            @Query("model") String model,
            @Query("color") String color,
            @Query("vinnumber") String vinnumber,
            @Query("motornumber") String motornumber,
            @Query("dis") String dis,
            @Query("sign") String sign,
            @Query("propertyid") String propertyid,
            @Query("policeid") String policeid,
            @Query("producerid") String producerid);

    /**
     * Carries the same thirteen values as deviceSet but without deviceid, so no existing device is
     * named in the request.
     */
    @POST("axq/device/put")
    Call<MessageForSimple> devicePut(
            @Header("X-Auth-Token") String token,
            @Query("name") String name,
            @Query("platenumber") String platenumber,
            @Query("shopid") String shopid,
            @Query("brandid") String brandid,
            @Query("model") String model,
            @Query("color") String color,
            @Query("vinnumber") String vinnumber,
            @Query("motornumber") String motornumber,
            @Query("dis") String dis,
            @Query("sign") String sign,
            @Query("propertyid") String propertyid,
            @Query("policeid") String policeid,
            @Query("producerid") String producerid);

    /**
     * The five lookups that follow (shops, properties, police, producers and brands) each take
     * only the token and each return a MessageForSimpleList.
     */
    @POST("axq/shop/list")
    Call<MessageForSimpleList> shopList(@Header("X-Auth-Token") String token);

    /**
     * Token-only list lookup under axq/property.
     */
    @POST("axq/property/list")
    Call<MessageForSimpleList> propertyList(@Header("X-Auth-Token") String token);

    /**
     * Token-only list lookup under axq/police.
     */
    @POST("axq/police/list")
    Call<MessageForSimpleList> policeList(@Header("X-Auth-Token") String token);

    /**
     * Token-only list lookup under axq/producer.
     */
    @POST("axq/producer/list")
    Call<MessageForSimpleList> producerList(@Header("X-Auth-Token") String token);

    /**
     * Token-only list lookup under axq/brand.
     */
    @POST("axq/brand/list")
    Call<MessageForSimpleList> brandList(@Header("X-Auth-Token") String token);


    //电子围栏接口
    @POST("app/map/saveSafeRegion")
    Call<MessageForSimple> saveSafeRegion(
            @Header("X-Auth-Token") String token,
            @Query("deviceid") String deviceid,
            @Query("regionid") String regionid,
            @Query("centerlng") String centerlng,
            @Query("centerlat") String centerlat,
            @Query("radius") String radius,
            @Query("name") String name,
            @Query("address") String address,
            @Query("inalarm") String inalarm,
            @Query("outalarm") String outalarm);

    /**
     * regionids is one string, sent as given, so joining several ids into it is up to the caller.
     */
    @POST("app/map/deleteSafeRegions")
    Call<MessageForSimple> deleteSafeRegions(
            @Header("X-Auth-Token") String token,
            @Query("deviceid") String deviceid,
            @Query("regionids") String regionids);

    /**
     * Reads the regions for the same deviceid that saveSafeRegion writes to.
     */
    @POST("app/map/getSafeRegions")
    Call<MessageForSimpleList> getSafeRegions(
            @Header("X-Auth-Token") String token,
            @Query("deviceid") String deviceid);


    /**
     * alarmids is a single query string, so the caller builds any list of ids into it.
     */
    @POST("app/alarm/deleteAlarms")
    Call<MessageForSimple> deleteAlarms(
            @Header("X-Auth-Token") String token,
            @Query("alarmids") String alarmids);



    /**
     * Paged list of alarms read into MessageForSos; pageindex and pagesize are strings formatted
     * by the caller.
     */
    @POST("app/alarm/getAllAlarms")
    Call<MessageForSos> getAllAlarms(
            @Header("X-Auth-Token") String token,
            @Query("pageindex") String pageindex,
            @Query("pagesize") String pagesize);

    /**
     * Same path as getAllAlarms with an added deviceid query value; two methods may share a path
     * because each builds its own request.
     */
    @POST("app/alarm/getAllAlarms")
    Call<MessageForSos> getAllAlarmsForDevice(
            @Header("X-Auth-Token") String token,
            @Query("deviceid") String deviceid,
            @Query("pageindex") String pageindex,
            @Query("pagesize") String pagesize);

    /**
     * Paged list of recorded audio for one device, read into MessageForRecord; del removes one
     * entry by id.
     */
    @POST("app/media/getAudioes")
    Call<MessageForRecord> getAudioes(
            @Header("X-Auth-Token") String token,
            @Query("deviceid") String deviceid,
            @Query("pageindex") String pageindex,
            @Query("pagesize") String pagesize);

    /**
     * Takes a single id under app/media/audio/del and returns a MessageForSimple.
     */
    @POST("app/media/audio/del")
    Call<MessageForSimple> del(
            @Header("X-Auth-Token") String token,
            @Query("id") String id);

    /**
     * starttime and endtime are plain strings with no conversion here, so their format is whatever
     * the caller builds; getCurrentTrack takes only deviceid instead.
     */
    @POST("app/map/getTracks")
    Call<MessageForSimpleList> getTracks(
            @Header("X-Auth-Token") String token,
            @Query("deviceid") String deviceid,
            @Query("starttime") String starttime,
            @Query("endtime") String endtime);

    /**
     * Token-only GET-style lookup under app/package whose reply is read as a list type.
     */
    @POST("app/package/get")
    Call<MessageForSimpleList> get(@Header("X-Auth-Token") String token);

    /**
     * Sends one deviceid, packageid and payment yet reads the reply into a MessageForSimpleList,
     * not a MessageForSimple.
     */
    @POST("app/device/recharge")
    Call<MessageForSimpleList> recharge(
            @Header("X-Auth-Token") String token,
            @Query("deviceid") String deviceid,
            @Query("packageid") String packageid,
            @Query("payment") String payment);

    /**
     * The Multipart and POST annotations may come in either order; as in saveImg, each map entry
     * becomes one part.
     */
    @Multipart
    @POST("app/user/saveHeadImg")
    Call<MessageForSimple> saveHeadImg(@Header("X-Auth-Token") String token,
                                       @PartMap Map<String, RequestBody> params);

    /**
     * Only username is sent, as a query value.
     */
    @POST("app/user/save")
    Call<MessageForSimple> save(
            @Header("X-Auth-Token") String token,
            @Query("username") String username);

    /**
     * FormUrlEncoded puts oldpassword and password in the request body rather than the URL, as
     * login, logon and forgotPassWord do for password.
     */
    @FormUrlEncoded
    @POST("app/user/setPassWord")
    Call<MessageForSimple> setPassWord(
            @Header("X-Auth-Token") String token,
            @Field("oldpassword") String oldpassword,
            @Field("password") String password);

    /**
     * Carries no token header, so the request does not depend on a session token being held.
     */
    @POST("app/system/getVersion")
    Call<MessageForSimple> getVersion(
            @Query("type") String type,
            @Query("platform") String platform);

    /**
     * Token-only request; the token alone names the user whose info is read.
     */
    @POST("app/user/getUserinfo")
    Call<MessageForSimple> getUserinfo(
            @Header("X-Auth-Token") String token);

    /**
     * Reads from app/alarm, while devicegetsetting reads from axq/device with the same two
     * parameters.
     */
    @POST("app/alarm/getsetting")
    Call<MessageForSimple> getsetting(
            @Header("X-Auth-Token") String token,
            @Query("deviceid") String deviceid);

    //设防状态
    @POST("axq/device/getsetting")
    Call<MessageForSimple> devicegetsetting(
            @Header("X-Auth-Token") String token,
            @Query("deviceid") String deviceid);

    /**
     * As in logon, account and smscode go in the URL and password goes in the form body, and no
     * token is sent.
     */
    @FormUrlEncoded
    @POST("app/user/forgotPassWord")
    Call<MessageForSimple> forgotPassWord(
            @Query("account") String account,
            @Query("smscode") String smscode,
            @Field("password") String password);

    /**
     * The mixed-case names AppVersion, DeviceModel and OSVersion are sent exactly as written in
     * the Query annotations.
     */
    @POST("axq/feedback/put")
    Call<MessageForSimple> put(
            @Header("X-Auth-Token") String token,
            @Query("question") String question,
            @Query("AppVersion") String AppVersion,
            @Query("DeviceModel") String DeviceModel,
            @Query("OSVersion") String OSVersion);


    /**
     * Unlike the rest, this GET sends its token under the Enngy-X-Auth header and passes data and
     * sign as query values.
     */
    @GET("client/api/1111/login.do")
    Call<MessageForSimple> test(
            @Header("Enngy-X-Auth") String token,
            @Query("data") String data,
            @Query("sign") String sign);


    /**
     * Replaces the imei of the device named by deviceid.
     */
    @POST("axq/device/setimei")
    Call<MessageForSimple> setimei(
            @Header("X-Auth-Token") String token,
            @Query("deviceid") String deviceid,
            @Query("imei") String imei);

    /**
     * Takes only deviceid under axq/device/unbind, a separate path from deviceDel.
     */
    @POST("axq/device/unbind")
    Call<MessageForSimple> unbind(
            @Header("X-Auth-Token") String token,
            @Query("deviceid") String deviceid);

    /**
     * value is passed as a string, the same shape as setDefence.
     */
    @POST("axq/device/setExitAlarm")
    Call<MessageForSimple> setExitAlarm(
            @Header("X-Auth-Token") String token,
            @Query("deviceid") String deviceid,
            @Query("value") String value);

    /**
     * A GET with only the token, read into a list.
     */
    @GET("axq/index/orders")
    Call<MessageForSimpleList> indexOrders(
            @Header("X-Auth-Token") String token);

    /*
    寻回团
     */
    @POST("axq/lost/list")
    Call<MessageForSimpleList> list(
            @Header("X-Auth-Token") String token,
            @Query("pageindex") String pageindex,
            @Query("pagesize") String pagesize);

    /**
     * Same paging parameters as list above but posted to axq/lost/listall.
     */
    @POST("axq/lost/listall")
    Call<MessageForSimpleList> listall(
            @Header("X-Auth-Token") String token,
            @Query("pageindex") String pageindex,
            @Query("pagesize") String pagesize);

    /**
     * All seven values are query strings; lat and lng keep whatever precision the caller formatted
     * them with.
     */
    @POST("axq/lost/report")
    Call<MessageForSimple> report(
            @Header("X-Auth-Token") String token,
            @Query("deviceid") String deviceid,
            @Query("lat") String lat,
            @Query("lng") String lng,
            @Query("address") String address,
            @Query("bounty") String bounty,
            @Query("pushround") String pushround,
            @Query("desc") String desc);

    /**
     * Path replaces {lostid} with the URL-encoded value; a null value makes Retrofit throw instead
     * of building the request.
     */
    @GET("axq/lost/get/{lostid}")
    Call<MessageForSimple> getlost(
            @Header("X-Auth-Token") String token,
            @Path("lostid") String lostid);

    //抛单人接单或拒绝
    @GET("axq/lost/deal/{orderid}")
    Call<MessageForSimple> deal(
            @Header("X-Auth-Token") String token,
            @Path("orderid") String orderid);
    /**
     * Same shape as deal, with orderid substituted into the refuse path.
     */
    @GET("axq/lost/refuse/{orderid}")
    Call<MessageForSimple> refuse(
            @Header("X-Auth-Token") String token,
            @Path("orderid") String orderid);

    //获取追单人
    @GET("axq/lost/lastorder/{lostid}")
    Call<MessageForSimple> lastorder(
            @Header("X-Auth-Token") String token,
            @Path("lostid") String lostid);
    //取消处理
    @GET("axq/lost/cancle/{lostid}")
    Call<MessageForSimple> cancle(
            @Header("X-Auth-Token") String token,
            @Path("lostid") String lostid);

    //支付
    @GET("axq/lost/pay_success/{orderId}")
    Call<MessageForSimple> pay_success(
            @Header("X-Auth-Token") String token,
            @Path("orderId") String orderId);
    /**
     * The placeholder is orderId with a capital I, matching the Path annotation; if the two names
     * differ, Retrofit rejects the method when it is first used.
     */
    @GET("axq/lost/pay_failure/{orderId}")
    Call<MessageForSimple> pay_failure(
            @Header("X-Auth-Token") String token,
            @Path("orderId") String orderId);
    /**
     * Path form of axq/lost/order; lostorder calls the same base path with lostid and orderid as
     * query values instead.
     */
    @GET("axq/lost/order/{orderId}")
    Call<MessageForSimple> order(
            @Header("X-Auth-Token") String token,
            @Path("orderId") String orderId);

    //关注
    @GET("axq/lost/follow/{lostid}")
    Call<MessageForSimple> follow(
            @Header("X-Auth-Token") String token,
            @Path("lostid") String lostid);
    /**
     * Mirror of follow, with lostid substituted into the unfollow path.
     */
    @GET("axq/lost/unfollow/{lostid}")
    Call<MessageForSimple> unfollow(
            @Header("X-Auth-Token") String token,
            @Path("lostid") String lostid);
    /**
     * A POST paged list at axq/lost/follows, separate from the GET follow and unfollow paths.
     */
    @POST("axq/lost/follows")
    Call<MessageForSimpleList> myfollows(
            @Header("X-Auth-Token") String token,
            @Query("pageindex") String pageindex,
            @Query("pagesize") String pagesize);
    //追单人
    @GET("axq/lost/apply/{orderid}")
    Call<MessageForSimple> apply(
            @Header("X-Auth-Token") String token,
            @Path("orderid") String orderid);
    /**
     * Both ids go in the query string here, unlike order, which puts orderId in the path.
     */
    @GET("axq/lost/order")
    Call<MessageForSimple> lostorder(
            @Header("X-Auth-Token") String token,
            @Query("lostid") String lostid,
            @Query("orderid") String orderid);
    //查看当前位置商家
    @GET("axq/appointment/shops")
    Call<MessageForSimpleList> appointmentshops(
            @Header("X-Auth-Token") String token);

    /**
     * Returns a single MessageForSimple for one shopid, whereas appointmentmybooks returns a list.
     */
    @GET("axq/appointment/orders")
    Call<MessageForSimple> appointmentorders(
            @Header("X-Auth-Token") String token,
            @Query("shopid") String shopid);
    /**
     * The only call read into MessageForRepairer; it takes a name filter, the lng then lat
     * position, and paging.
     */
    @POST("axq/repairer/list")
    Call<MessageForRepairer> repairerList(
            @Header("X-Auth-Token") String token,
            @Query("name") String name,
            @Query("lng") String lng,
            @Query("lat") String lat,
            @Query("pageindex") String pageindex,
            @Query("pagesize") String pagesize);

    //执行预约
    @POST("axq/appointment/book")
    Call<MessageForSimple> appointmentbook(
            @Header("X-Auth-Token") String token,
            @Query("shopid") String shopid,
            @Query("bookdate") String bookdate,
            @Query("booktime") String booktime);
    //获取预约记录
    @GET("axq/appointment/mybooks")
    Call<MessageForSimpleList> appointmentmybooks(
            @Header("X-Auth-Token") String token);
    //作预约取消
    @GET("axq/appointment/canclebook")
    Call<MessageForSimple> appointmentcanclebook(
            @Header("X-Auth-Token") String token,
            @Query("bookid") String bookid);
    //道路救援
    @POST("axq/rp/order")
    Call<MessageForSimple> rporder(
            @Header("X-Auth-Token") String token,
            @Query("faultId") String faultId,
            @Query("lon") String lon,
            @Query("lat") String lat,
            @Query("booktime") String booktime,
            @Query("address") String address);
    //查看当前位置商家
    @GET("axq/rp/shops")
    Call<MessageForSimpleList> rpshops(
            @Header("X-Auth-Token") String token);
    /**
     * Cancels by orderid, whereas vote and rpconfirm name the order by orderno.
     */
    @POST("axq/rp/order/cancel")
    Call<MessageForSimple> ordercancel(
            @Header("X-Auth-Token") String token,
            @Query("orderid") String orderid);
    /**
     * score is sent as a string together with orderno.
     */
    @POST("axq/rp/order/vote")
    Call<MessageForSimple> vote(
            @Header("X-Auth-Token") String token,
            @Query("orderno") String orderno,
            @Query("score") String score);
    /**
     * A GET that names the order by orderid.
     */
    @GET("axq/rp/order/status")
    Call<MessageForSimple> orderstatus(
            @Header("X-Auth-Token") String token,
            @Query("orderid")String orderid);
    /**
     * A GET that carries money in the query string along with orderno.
     */
    @GET("axq/rp/order/confirm")
    Call<MessageForSimple> rpconfirm(
            @Header("X-Auth-Token") String token,
            @Query("orderno")String orderno,
            @Query("money")String money);
    /**
     * Paged like the other lists, with booktime as an extra query value.
     */
    @GET("axq/rp/orders")
    Call<MessageForSimpleList> rporders(
            @Header("X-Auth-Token") String token,
            @Query("pageindex")String pageindex,
            @Query("pagesize")String pagesize,
            @Query("booktime")String booktime);
    //拖车救援
    @POST("axq/trailer/order")
    Call<MessageForSimple> trailerorder(
            @Header("X-Auth-Token") String token,
            @Query("shopid") String shopid,
            @Query("lon") String lon,
            @Query("lat") String lat,
            @Query("address") String address);
    //查看当前位置商家
    @GET("axq/trailer/shops")
    Call<MessageForSimpleList> trailershops(
            @Header("X-Auth-Token") String token,
            @Query("keyword") String keyword);
    /**
     * Mirrors ordercancel under the trailer path.
     */
    @POST("axq/trailer/order/cancel")
    Call<MessageForSimple> trailerordercancel(
            @Header("X-Auth-Token") String token,
            @Query("orderid") String orderid);
    /**
     * Mirrors orderstatus under the trailer path.
     */
    @GET("axq/trailer/order/status")
    Call<MessageForSimple> trailerorderstatus(
            @Header("X-Auth-Token") String token,
            @Query("orderid")String orderid);
    /**
     * Token only, with no paging, unlike rporders.
     */
    @GET("axq/trailer/orders")
    Call<MessageForSimpleList> trailerorders(
            @Header("X-Auth-Token") String token);

    /**
     * Token-only list under axq/rp/faults.
     */
    @GET("axq/rp/faults")
    Call<MessageForSimpleList> faults(
            @Header("X-Auth-Token") String token);

    /**
     * lat comes before lng here while repairerList takes lng first; the arguments are positional,
     * so the call site must match this order.
     */
    @GET("axq/rp/repairs")
    Call<MessageForSimpleList> repairs(
            @Header("X-Auth-Token") String token,
            @Query("lat") String lat,
            @Query("lng") String lng);




}
