/*
 * The class declares no constructor of its own, so it is built through the implicit no-argument
 * one. Any key a reply lacks keeps its field default: null for objects and false for booleans.
 * Every getter can therefore return null, or false, for a given reply. Being Serializable, an
 * instance can be put whole, nested entities included, into an Intent extra or a Bundle. Only five
 * fields have setters; the rest are read-only once parsed.
 */
package bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The object every reply carries in its data: a car, an alarm, a fence, an order, a shop, a user ...
 * Gson fills it by field name; nested objects (repairer, userShop, bikeOwner, point, itemInfos) are of
 * the same class. orderId/orderid and lng/lon are different fields of different replies.
 */
public class EntityForSimple implements Serializable {
    /**
     * Numeric values such as lat, power, radius, speed and dis are kept as strings, and each
     * reader parses them itself.
     */
    private String address;
    private String alarmTime;
    private String alarmType;
    private String arrivedState;
    /**
     * getBikeOwner() is null when the reply has no bikeOwner key, so reading a field through it
     * needs a null check first.
     */
    private EntityForSimple bikeOwner;
    private String bookId;
    private String brandid;
    private String brandname;
    private String centerlat;
    private String centerlng;
    private String color;
    /**
     * colores and models are lists of plain strings, null when absent rather than empty.
     */
    private List<String> colores;
    private String content;
    private String createTime;
    private String desc;
    private String deviceid;
    private String devicename;
    private String dis;
    private String endtime;
    private String gsmtime;
    private String headimg;
    /**
     * DemoApplication.getmarker maps icon "2" to the phone marker and any other value, null
     * included, to the device marker.
     */
    private String icon;
    private String id;
    private String imei;
    /**
     * img1 to img9 are nine separate fields, not a list; a picture the reply lacks is simply a
     * null field.
     */
    private String img1;
    private String img2;
    private String img3;
    private String img4;
    private String img5;
    private String img6;
    private String img7;
    private String img8;
    private String img9;
    /**
     * itemInfos holds child entries of this same class, nested as deep as the reply nests them.
     */
    private ArrayList<EntityForSimple> itemInfos;
    private String lat;
    /**
     * lng and lon are separate keys: a reply that sends lon leaves lng null, and FindCarNotice_A
     * reads only getLng.
     */
    private String lng;
    private String lon;
    private String lostid;
    private String lostTime;
    private String mobile;
    private String model;
    private List<String> models;
    private String motornumber;
    private String name;
    private String nativeurl;
    private String nickname;
    private String orderId;
    /**
     * Gson matches keys to field names case-sensitively by default, so orderId and orderid are
     * each filled only by their own spelling; FindCarNotice_A passes getOrderid on.
     */
    private String orderid;
    private String orderNo;
    private String orders;
    private String payState;
    private String peoplename;
    private String peopletel;
    private String picurl;
    private String platenumber;
    /**
     * point, repairer and userShop, like bikeOwner, are whole nested entities with their own full
     * set of fields.
     */
    private EntityForSimple point;
    private String policeid;
    private String policename;
    /**
     * DemoApplication.getPower parses this value. For example, "45" gives the half-battery icon,
     * "80" the full icon, and null or "abc" fall back to 0 and give the low icon.
     */
    private String power;
    private String producerid;
    private String producername;
    private String propertyid;
    private String propertyname;
    private String radius;
    private String regionid;
    private EntityForSimple repairer;
    private String repairState;
    private String reporttime;
    private String requestno;
    private String score;
    private String shopid;
    private String shopname;
    private String speed;
    private String state;
    private String stateMsg;
    private String status;
    private String suggestPrice;
    private String telephone;
    private String timeTip;
    private String totalMoney;
    private String type;
    private String username;
    private EntityForSimple userShop;
    private String userTitle;
    private String version;
    private String vinnumber;
    private String weburl;
    /**
     * A boolean key that is absent reads as false, so false can also mean the reply did not send
     * the key.
     */
    private boolean defence;
    private boolean eight;
    private boolean five;
    private boolean forceinstall;
    private boolean four;
    private boolean inalarm;
    private boolean nine;
    /**
     * one to nine are nine separate boolean keys, each false unless the reply sends true.
     */
    private boolean one;
    private boolean online;
    private boolean outalarm;
    private boolean seven;
    private boolean six;
    private boolean three;
    private boolean two;
    /**
     * ischecked, like the other booleans, starts false, and setIschecked lets the app change it
     * after parsing.
     */
    private boolean ischecked;

    public String getAddress() {
        return address;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public String getArrivedState() {
        return arrivedState;
    }

    public EntityForSimple getBikeOwner() {
        return bikeOwner;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBrandid() {
        return brandid;
    }

    public String getBrandname() {
        return brandname;
    }

    public String getCenterlat() {
        return centerlat;
    }

    public String getCenterlng() {
        return centerlng;
    }

    public String getColor() {
        return color;
    }

    /**
     * Returns the list held in the field itself, so changes made through it are seen by every
     * holder of this entity.
     */
    public List<String> getColores() {
        return colores;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDesc() {
        return desc;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getDevicename() {
        return devicename;
    }

    public String getDis() {
        return dis;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getGsmtime() {
        return gsmtime;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getImei() {
        return imei;
    }

    public String getImg1() {
        return img1;
    }

    public String getImg2() {
        return img2;
    }

    public String getImg3() {
        return img3;
    }

    public String getImg4() {
        return img4;
    }

    public String getImg5() {
        return img5;
    }

    public String getImg6() {
        return img6;
    }

    public String getImg7() {
        return img7;
    }

    public String getImg8() {
        return img8;
    }

    public String getImg9() {
        return img9;
    }

    public ArrayList<EntityForSimple> getItemInfos() {
        return itemInfos;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getLon() {
        return lon;
    }

    public String getLostid() {
        return lostid;
    }

    public String getLostTime() {
        return lostTime;
    }

    public String getMobile() {
        return mobile;
    }

    public String getModel() {
        return model;
    }

    public List<String> getModels() {
        return models;
    }

    public String getMotornumber() {
        return motornumber;
    }

    public String getName() {
        return name;
    }

    public String getNativeurl() {
        return nativeurl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrders() {
        return orders;
    }

    public String getPayState() {
        return payState;
    }

    public String getPeoplename() {
        return peoplename;
    }

    public String getPeopletel() {
        return peopletel;
    }

    public String getPicurl() {
        return picurl;
    }

    public String getPlatenumber() {
        return platenumber;
    }

    public EntityForSimple getPoint() {
        return point;
    }

    public String getPoliceid() {
        return policeid;
    }

    public String getPolicename() {
        return policename;
    }

    public String getPower() {
        return power;
    }

    public String getProducerid() {
        return producerid;
    }

    public String getProducername() {
        return producername;
    }

    public String getPropertyid() {
        return propertyid;
    }

    public String getPropertyname() {
        return propertyname;
    }

    public String getRadius() {
        return radius;
    }

    public String getRegionid() {
        return regionid;
    }

    public EntityForSimple getRepairer() {
        return repairer;
    }

    public String getRepairState() {
        return repairState;
    }

    public String getReporttime() {
        return reporttime;
    }

    public String getRequestno() {
        return requestno;
    }

    public String getScore() {
        return score;
    }

    public String getShopid() {
        return shopid;
    }

    public String getShopname() {
        return shopname;
    }

    public String getSpeed() {
        return speed;
    }

    public String getState() {
        return state;
    }

    public String getStateMsg() {
        return stateMsg;
    }

    public String getStatus() {
        return status;
    }

    public String getSuggestPrice() {
        return suggestPrice;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getTimeTip() {
        return timeTip;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public EntityForSimple getUserShop() {
        return userShop;
    }

    public String getUserTitle() {
        return userTitle;
    }

    public String getVersion() {
        return version;
    }

    public String getVinnumber() {
        return vinnumber;
    }

    public String getWeburl() {
        return weburl;
    }

    public boolean isDefence() {
        return defence;
    }

    public boolean isEight() {
        return eight;
    }

    public boolean isFive() {
        return five;
    }

    public boolean isForceinstall() {
        return forceinstall;
    }

    public boolean isFour() {
        return four;
    }

    public boolean isInalarm() {
        return inalarm;
    }

    public boolean isNine() {
        return nine;
    }

    public boolean isOne() {
        return one;
    }

    /**
     * The getter of online is spelt isonline, with a lower-case o, and callers must use that name.
     */
    public boolean isonline() {
        return online;
    }

    public boolean isOutalarm() {
        return outalarm;
    }

    public boolean isSeven() {
        return seven;
    }

    public boolean isSix() {
        return six;
    }

    public boolean isThree() {
        return three;
    }

    public boolean isTwo() {
        return two;
    }

    public boolean isIschecked() {
        return ischecked;
    }

    /**
     * These five setters are the only way to change a parsed instance; each replaces one field and
     * touches nothing else.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
