/*
 * Part of the plain in-memory stand-in for the app's backend (see Backend): the real backend,
 * which also commands the trackers, cannot be had.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in's answers to the app's ApiService calls, one method per call. Success is "10008",
 * except login "10005", logon "10006" and lostorder "20013" (the user has no order on that loss
 * report). Every failure is "10001" with a Chinese msg that the app shows.
 */
final class Endpoints {
    static final String OK = "10008";
    static final String FAIL = "10001";
    private static final String NO_CAR = "车辆不存在";
    private static final String NO_ORDER = "订单不存在";
    private static final String NO_LOST = "报失信息不存在";

    private final Backend b;
    private final Backend.Request r;
    private String me; // phone of the signed-in account

    Endpoints(Backend b, Backend.Request r) {
        this.b = b;
        this.r = r;
    }

    Backend.Reply answer() {
        String path = r.path;
        switch (path) {
            case "app/user/login": return login();
            case "app/user/checkTelephone": return checkTelephone();
            case "app/user/generateSMSCode": return generateSMSCode();
            case "app/user/logon": return logon();
            case "app/user/forgotPassWord": return forgotPassWord();
            case "app/system/getVersion": return getVersion();
            default: break;
        }
        if (r.token == null || r.token.isEmpty()) {
            return fail("请先登录");
        }
        me = b.tokens.get(r.token);
        if (me == null || !b.accounts.containsKey(me)) {
            return fail("登录已失效，请重新登录");
        }
        switch (path) {
            case "app/user/getUserinfo": return getUserinfo();
            case "app/user/save": return save();
            case "app/user/setPassWord": return setPassWord();
            case "app/user/saveHeadImg": return saveHeadImg();
            case "axq/feedback/put": return feedback();

            case "axq/device/getDevices": return getDevices();
            case "axq/device/getDevice": return getDevice();
            case "axq/device/put": return devicePut();
            case "axq/device/set": return deviceSet();
            case "axq/device/del": return deviceDel();
            case "axq/device/saveImg": return saveImg();
            case "axq/device/scanDevice": return scanDevice();
            case "axq/device/setimei": return setimei();
            case "axq/device/unbind": return unbind();
            case "axq/device/setDefence": return setDefence();
            case "axq/device/getsetting": return deviceGetSetting();
            case "axq/device/setMode": return setMode();
            case "axq/device/setExitAlarm": return setExitAlarm();
            case "app/command/audio": return audio();
            case "app/media/getAudioes": return getAudioes();
            case "app/media/audio/del": return ok("删除成功", null);
            case "app/package/get": return ok(rows("packages"));
            case "app/device/recharge": return recharge();

            case "axq/shop/list": return ok(rows("shops"));
            case "axq/brand/list": return ok(rows("brands"));
            case "axq/property/list": return ok(rows("properties"));
            case "axq/police/list": return ok(rows("polices"));
            case "axq/producer/list": return ok(rows("producers"));

            case "app/alarm/getsetting": return alarmGetSetting();
            case "app/alarm/setting": return alarmSetting();
            case "app/alarm/getAllAlarms": return getAllAlarms();
            case "app/alarm/deleteAlarms": return deleteAlarms();
            case "app/map/saveSafeRegion": return saveSafeRegion();
            case "app/map/getSafeRegions": return getSafeRegions();
            case "app/map/deleteSafeRegions": return deleteSafeRegions();
            case "app/map/getTracks": return getTracks();
            case "app/map/getCurrentTrack": return getCurrentTrack();

            case "axq/index/orders": return indexOrders();
            case "axq/rp/faults": return ok(rows("faults"));
            case "axq/rp/repairs": return repairs();
            case "axq/rp/shops": return ok(rows("rpshops"));
            case "axq/repairer/list": return repairerList();
            case "axq/rp/order": return rporder();
            case "axq/rp/order/status": return orderstatus();
            case "axq/rp/order/cancel": return ordercancel();
            case "axq/rp/order/vote": return vote();
            case "axq/rp/order/confirm": return rpconfirm();
            case "axq/rp/orders": return rporders();
            case "axq/trailer/shops": return trailershops();
            case "axq/trailer/order": return trailerorder();
            case "axq/trailer/order/status": return trailerorderstatus();
            case "axq/trailer/order/cancel": return trailerordercancel();
            case "axq/trailer/orders": return trailerorders();

            case "axq/appointment/shops": return appointmentshops();
            case "axq/appointment/orders": return appointmentorders();
            case "axq/appointment/book": return appointmentbook();
            case "axq/appointment/mybooks": return appointmentmybooks();
            case "axq/appointment/canclebook": return appointmentcanclebook();
            default: break;
        }
        if (path.startsWith("axq/lost/")) {
            return lost(path.substring("axq/lost/".length()));
        }
        Backend.Reply reply = fail("接口不存在");
        reply.status = 404;
        return reply;
    }

    // ---------------------------------------------------------------------------- user

    private Backend.Reply login() {
        Map<String, Object> a = b.accounts.get(r.p("account"));
        if (a == null) {
            return fail("账号不存在");
        }
        if (!r.p("password").equals(a.get("_password"))) {
            return fail("密码错误");
        }
        Backend.Reply reply = reply("10005", "登录成功", Backend.view(a));
        reply.token = b.newToken(r.p("account"));
        return reply;
    }

    private Backend.Reply checkTelephone() {
        if (r.p("account").isEmpty()) {
            return fail("请输入手机号");
        }
        if (b.accounts.containsKey(r.p("account"))) {
            return fail("该手机号已注册");
        }
        return ok("该手机号可以注册", null);
    }

    private Backend.Reply generateSMSCode() {
        String phone = r.p("account");
        if (phone.isEmpty()) {
            return fail("请输入手机号");
        }
        boolean known = b.accounts.containsKey(phone);
        if ("reg".equals(r.p("module")) && known) {
            return fail("该手机号已注册");
        }
        if ("resetpassword".equals(r.p("module")) && !known) {
            return fail("该手机号未注册");
        }
        b.newSmsCode(phone);
        return ok("验证码已发送", null);
    }

    private boolean smsMatches(String phone) {
        String code = b.smsCodes.get(phone);
        return code != null && code.equals(r.p("smscode"));
    }

    private Backend.Reply logon() {
        String phone = r.p("account");
        if (phone.isEmpty()) {
            return fail("请输入手机号");
        }
        if (b.accounts.containsKey(phone)) {
            return fail("该手机号已注册");
        }
        if (!smsMatches(phone)) {
            return fail("验证码错误");
        }
        if (r.p("password").isEmpty()) {
            return fail("请输入密码");
        }
        b.smsCodes.remove(phone);
        Map<String, Object> a = b.newAccount(phone, r.p("password"));
        b.accounts.put(phone, a);
        Backend.Reply reply = reply("10006", "注册成功", Backend.view(a));
        reply.token = b.newToken(phone);
        return reply;
    }

    private Backend.Reply forgotPassWord() {
        String phone = r.p("account");
        Map<String, Object> a = b.accounts.get(phone);
        if (a == null) {
            return fail("该手机号未注册");
        }
        if (!smsMatches(phone)) {
            return fail("验证码错误");
        }
        if (r.p("password").isEmpty()) {
            return fail("请输入密码");
        }
        b.smsCodes.remove(phone);
        a.put("_password", r.p("password"));
        Backend.Reply reply = reply(OK, "密码重置成功", Backend.view(a));
        reply.token = b.newToken(phone);
        return reply;
    }

    private Backend.Reply getUserinfo() {
        return ok(Backend.view(b.accounts.get(me)));
    }

    private Backend.Reply save() {
        if (r.p("username").trim().isEmpty()) {
            return fail("昵称不能为空");
        }
        Map<String, Object> a = b.accounts.get(me);
        a.put("username", r.p("username"));
        a.put("nickname", r.p("username"));
        return ok("保存成功", Backend.view(a));
    }

    private Backend.Reply setPassWord() {
        Map<String, Object> a = b.accounts.get(me);
        if (!r.p("oldpassword").equals(a.get("_password"))) {
            return fail("原密码错误");
        }
        if (r.p("password").isEmpty()) {
            return fail("请输入新密码");
        }
        a.put("_password", r.p("password"));
        return ok("密码修改成功", null);
    }

    private Backend.Reply saveHeadImg() {
        if (r.file == null) {
            return fail("请选择图片");
        }
        String url = storeUpload();
        b.accounts.get(me).put("headimg", url);
        return ok("头像上传成功", Backend.record("headimg", url, "picurl", url));
    }

    private Backend.Reply feedback() {
        if (r.p("question").trim().isEmpty()) {
            return fail("请输入反馈内容");
        }
        b.feedbacks.add(Backend.record("account", me, "question", r.p("question"),
                "AppVersion", r.p("AppVersion"), "DeviceModel", r.p("DeviceModel"),
                "OSVersion", r.p("OSVersion"), "time", Backend.stamp(new Date())));
        return ok("感谢您的反馈", null);
    }

    private Backend.Reply getVersion() {
        if (b.version == null) {
            return fail("当前已是最新版本");
        }
        String url = r.base() + "/files/" + b.version.get("_file");
        return ok(Backend.record("version", b.version.get("version"), "nativeurl", url, "weburl", url,
                "forceinstall", b.version.get("forceinstall")));
    }

    // ---------------------------------------------------------------------------- cars

    /** The signed-in user's car named by the deviceid parameter, or null. */
    private Map<String, Object> myCar() {
        Map<String, Object> car = b.cars.get(r.p("deviceid"));
        return car != null && me.equals(car.get("_owner")) ? car : null;
    }

    private Map<String, Object> newCar() {
        String id = b.nextId();
        Map<String, Object> car = Backend.record("deviceid", id, "devicename", "", "platenumber", "",
                "shopid", "", "shopname", "", "brandid", "", "brandname", "", "model", "", "color", "",
                "vinnumber", "", "motornumber", "", "dis", "", "propertyid", "", "propertyname", "",
                "policeid", "", "policename", "", "producerid", "", "producername", "");
        for (int i = 1; i <= 9; i++) {
            car.put("img" + i, "");
        }
        car.putAll(Backend.record("imei", "", "status", "1", "endtime", "", "lat", "0", "lng", "0",
                "speed", "0", "power", "", "online", false, "gsmtime", "", "reporttime", "", "icon", "1",
                "defence", false, "mode", "", "interval", "", "waketime", "", "exitalarm", ""));
        for (String s : Backend.switchNames()) {
            car.put(s, true);
        }
        car.put("_owner", me);
        b.cars.put(id, car);
        return car;
    }

    /** Copies the devicePut/deviceSet parameters; with onlyGiven, parameters not sent are kept. */
    private void setCarFields(Map<String, Object> car, boolean onlyGiven) {
        String[][] fields = {{"devicename", "name"}, {"platenumber", "platenumber"}, {"shopid", "shopid"},
                {"brandid", "brandid"}, {"model", "model"}, {"color", "color"}, {"vinnumber", "vinnumber"},
                {"motornumber", "motornumber"}, {"dis", "dis"}, {"propertyid", "propertyid"},
                {"policeid", "policeid"}, {"producerid", "producerid"}};
        for (String[] f : fields) {
            if (!onlyGiven || r.has(f[1])) {
                car.put(f[0], r.p(f[1]));
            }
        }
        car.put("shopname", b.refName("shops", (String) car.get("shopid")));
        car.put("brandname", b.refName("brands", (String) car.get("brandid")));
        car.put("propertyname", b.refName("properties", (String) car.get("propertyid")));
        car.put("policename", b.refName("polices", (String) car.get("policeid")));
        car.put("producername", b.refName("producers", (String) car.get("producerid")));
        if (!onlyGiven || r.has("sign")) {
            // nine photo URLs joined by commas; the app writes an empty slot as "" or "null"
            String[] urls = r.p("sign").split(",", -1);
            for (int i = 0; i < 9; i++) {
                String url = i < urls.length ? urls[i].trim() : "";
                car.put("img" + (i + 1), "null".equals(url) ? "" : url);
            }
        }
    }

    private Backend.Reply getDevices() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> car : b.cars.values()) {
            if (me.equals(car.get("_owner"))) {
                list.add(Backend.view(car));
            }
        }
        return ok(list);
    }

    private Backend.Reply getDevice() {
        Map<String, Object> car = myCar();
        return car == null ? fail(NO_CAR) : ok(Backend.view(car));
    }

    private Backend.Reply devicePut() {
        Map<String, Object> car = newCar();
        setCarFields(car, false);
        return ok("车辆添加成功", Backend.record("deviceid", car.get("deviceid")));
    }

    private Backend.Reply deviceSet() {
        Map<String, Object> car = myCar();
        if (car == null) {
            return fail(NO_CAR);
        }
        setCarFields(car, true);
        return ok("车辆信息保存成功", Backend.view(car));
    }

    private Backend.Reply deviceDel() {
        Map<String, Object> car = myCar();
        if (car == null) {
            return fail(NO_CAR);
        }
        String id = (String) car.get("deviceid");
        b.cars.remove(id);
        List<String> gone = new ArrayList<>();
        for (Map<String, Object> f : b.fences.values()) {
            if (id.equals(f.get("deviceid"))) {
                gone.add((String) f.get("regionid"));
            }
        }
        for (String regionid : gone) {
            b.fences.remove(regionid);
        }
        return ok("车辆已删除", null);
    }

    private Backend.Reply saveImg() {
        if (r.file == null) {
            return fail("请选择图片");
        }
        return ok("上传成功", Backend.record("picurl", storeUpload()));
    }

    /** Keeps the uploaded file and returns the URL it is served at. */
    private String storeUpload() {
        String ext = ".jpg";
        String name = r.fileName == null ? "" : r.fileName;
        int dot = name.lastIndexOf('.');
        if (dot >= 0 && name.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
            ext = name.substring(dot).toLowerCase();
        }
        String file = "img" + b.nextId() + ext;
        b.files.put(file, r.file);
        return r.base() + "/files/" + file;
    }

    private Backend.Reply scanDevice() {
        String imei = r.p("imei").trim();
        if (imei.isEmpty()) {
            return fail("请输入IMEI号");
        }
        if (b.carByImei(imei) != null) {
            return fail("该设备已被绑定");
        }
        Map<String, Object> car = newCar();
        car.put("devicename", r.p("devicename"));
        car.put("icon", r.has("deviceicon") ? r.p("deviceicon") : "1");
        car.put("imei", imei);
        car.put("endtime", Backend.monthsAfter("", 12));
        return ok("添加成功", Backend.record("deviceid", car.get("deviceid")));
    }

    private Backend.Reply setimei() {
        Map<String, Object> car = myCar();
        if (car == null) {
            return fail(NO_CAR);
        }
        String imei = r.p("imei").trim();
        if (imei.isEmpty()) {
            return fail("请输入IMEI号");
        }
        Map<String, Object> other = b.carByImei(imei);
        if (other != null && other != car) {
            return fail("该设备已被绑定");
        }
        car.put("imei", imei);
        if ("".equals(car.get("endtime"))) {
            car.put("endtime", Backend.monthsAfter("", 12));
        }
        return ok("绑定成功", null);
    }

    private Backend.Reply unbind() {
        Map<String, Object> car = myCar();
        if (car == null) {
            return fail(NO_CAR);
        }
        car.put("imei", "");
        car.put("online", false);
        car.put("defence", false);
        return ok("解绑成功", null);
    }

    /** The user's car with a tracker, for the calls that command the tracker. */
    private Map<String, Object> myTracker() {
        Map<String, Object> car = myCar();
        return car == null || "".equals(car.get("imei")) ? null : car;
    }

    private Backend.Reply setDefence() {
        Map<String, Object> car = myCar();
        if (car == null) {
            return fail(NO_CAR);
        }
        if (myTracker() == null) {
            return fail("该车辆未绑定定位器");
        }
        boolean on = "true".equals(r.p("value"));
        car.put("defence", on);
        return ok(on ? "设防成功" : "撤防成功", Backend.record("defence", on));
    }

    private Backend.Reply deviceGetSetting() {
        Map<String, Object> car = myCar();
        return car == null ? fail(NO_CAR)
                : ok(Backend.record("deviceid", car.get("deviceid"), "defence", car.get("defence")));
    }

    private Backend.Reply setMode() {
        Map<String, Object> car = myTracker();
        if (car == null) {
            return fail(myCar() == null ? NO_CAR : "该车辆未绑定定位器");
        }
        car.put("mode", r.p("mode"));
        car.put("interval", r.p("interval"));
        car.put("waketime", r.p("waketime"));
        return ok("设置成功", null);
    }

    private Backend.Reply setExitAlarm() {
        Map<String, Object> car = myCar();
        if (car == null) {
            return fail(NO_CAR);
        }
        car.put("exitalarm", r.p("value"));
        return ok("设置成功", null);
    }

    private Backend.Reply audio() {
        Map<String, Object> car = myTracker();
        if (car == null) {
            return fail(myCar() == null ? NO_CAR : "该车辆未绑定定位器");
        }
        // The recording command is only added to audioCommands; no tracker receives it, unlike the
        // real backend, which commands the trackers.
        b.audioCommands.add(Backend.record("deviceid", car.get("deviceid"), "length", r.p("length"),
                "time", Backend.stamp(new Date())));
        return ok("录音指令已下发", null);
    }

    private Backend.Reply getAudioes() {
        // the stand-in's trackers record nothing
        return myCar() == null ? fail(NO_CAR) : ok(new ArrayList<Object>());
    }

    private Backend.Reply recharge() {
        Map<String, Object> car = myCar();
        if (car == null) {
            return fail(NO_CAR);
        }
        Map<String, Object> pack = b.ref("packages", r.p("packageid"));
        if (pack == null) {
            return fail("套餐不存在");
        }
        String endtime = Backend.monthsAfter((String) car.get("endtime"), Integer.parseInt((String) pack.get("months")));
        car.put("endtime", endtime);
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(Backend.record("deviceid", car.get("deviceid"), "endtime", endtime, "packageid", pack.get("id"),
                "payment", r.p("payment"), "totalMoney", pack.get("totalMoney")));
        return ok("续费成功", list);
    }

    // ---------------------------------------------------------------------------- alarms, fences, tracks

    private Backend.Reply alarmGetSetting() {
        Map<String, Object> car = myCar();
        if (car == null) {
            return fail(NO_CAR);
        }
        Map<String, Object> data = Backend.record("deviceid", car.get("deviceid"));
        for (String s : Backend.switchNames()) {
            data.put(s, car.get(s));
        }
        return ok(data);
    }

    private Backend.Reply alarmSetting() {
        Map<String, Object> car = myCar();
        if (car == null) {
            return fail(NO_CAR);
        }
        String name = Backend.switchName(r.p("module"));
        if (name == null) {
            return fail("报警类型错误");
        }
        car.put(name, "true".equals(r.p("value")));
        return ok("设置成功", null);
    }

    /** Both getAllAlarms (all cars) and getAllAlarmsForDevice (deviceid; "" = all cars), newest first. */
    private Backend.Reply getAllAlarms() {
        String deviceid = r.p("deviceid");
        if (!deviceid.isEmpty() && myCar() == null) {
            return fail(NO_CAR);
        }
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> a : b.alarms) {
            if (me.equals(a.get("_owner")) && (deviceid.isEmpty() || deviceid.equals(a.get("deviceid")))) {
                mine.add(0, a);
            }
        }
        Collections.sort(mine, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> x, Map<String, Object> y) {
                return ((String) y.get("_time")).compareTo((String) x.get("_time"));
            }
        });
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : page(mine)) {
            rows.add(Backend.view(a));
        }
        return ok(Backend.record("alarms", rows));
    }

    private Backend.Reply deleteAlarms() {
        Set<String> ids = new HashSet<>();
        for (String id : r.p("alarmids").split(",")) {
            ids.add(id.trim());
        }
        List<Map<String, Object>> gone = new ArrayList<>();
        for (Map<String, Object> a : b.alarms) {
            if (me.equals(a.get("_owner")) && ids.contains(a.get("id"))) {
                gone.add(a);
            }
        }
        b.alarms.removeAll(gone);
        return ok("删除成功", null);
    }

    private Backend.Reply saveSafeRegion() {
        Map<String, Object> car = myCar();
        if (car == null) {
            return fail(NO_CAR);
        }
        Map<String, Object> fence;
        if (r.p("regionid").isEmpty()) {
            String id = b.nextId();
            fence = Backend.record("regionid", id, "deviceid", car.get("deviceid"));
            b.fences.put(id, fence);
        } else {
            fence = b.fences.get(r.p("regionid"));
            if (fence == null || !car.get("deviceid").equals(fence.get("deviceid"))) {
                return fail("围栏不存在");
            }
        }
        fence.put("centerlng", r.p("centerlng"));
        fence.put("centerlat", r.p("centerlat"));
        fence.put("radius", r.p("radius"));
        fence.put("name", r.p("name"));
        fence.put("address", r.p("address"));
        fence.put("inalarm", "true".equals(r.p("inalarm")));
        fence.put("outalarm", "true".equals(r.p("outalarm")));
        return ok("围栏保存成功", Backend.record("regionid", fence.get("regionid")));
    }

    private Backend.Reply getSafeRegions() {
        Map<String, Object> car = myCar();
        if (car == null) {
            return fail(NO_CAR);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> f : b.fences.values()) {
            if (car.get("deviceid").equals(f.get("deviceid"))) {
                list.add(Backend.view(f));
            }
        }
        return ok(list);
    }

    private Backend.Reply deleteSafeRegions() {
        Map<String, Object> car = myCar();
        if (car == null) {
            return fail(NO_CAR);
        }
        for (String id : r.p("regionids").split(",")) {
            Map<String, Object> f = b.fences.get(id.trim());
            if (f != null && car.get("deviceid").equals(f.get("deviceid"))) {
                b.fences.remove(id.trim());
            }
        }
        return ok("删除成功", null);
    }

    /** Track points between starttime and endtime (yyyyMMddHHmmss, inclusive), oldest first. */
    private Backend.Reply getTracks() {
        Map<String, Object> car = myCar();
        if (car == null) {
            return fail(NO_CAR);
        }
        String from = r.p("starttime");
        String to = r.p("endtime");
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> points = b.tracks.get(car.get("deviceid"));
        if (points != null) {
            for (Map<String, Object> p : points) {
                String t = (String) p.get("_time");
                if ((from.isEmpty() || t.compareTo(from) >= 0) && (to.isEmpty() || t.compareTo(to) <= 0)) {
                    list.add(Backend.view(p));
                }
            }
        }
        return ok(list);
    }

    private Backend.Reply getCurrentTrack() {
        Map<String, Object> car = myCar();
        if (car == null) {
            return fail(NO_CAR);
        }
        return ok(Backend.record("deviceid", car.get("deviceid"), "lat", car.get("lat"), "lng", car.get("lng"),
                "speed", car.get("speed"), "power", car.get("power"), "online", car.get("online"),
                "gsmtime", car.get("gsmtime"), "reporttime", car.get("reporttime")));
    }

    // ---------------------------------------------------------------------------- reference lists

    /** Copies of the rows of a reference list; a photo's file name becomes the URL it is served at. */
    private List<Map<String, Object>> rows(String list) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> rows = b.data.get(list);
        if (rows != null) {
            for (Map<String, Object> row : rows) {
                Map<String, Object> copy = new LinkedHashMap<>(row);
                for (int i = 1; i <= 3; i++) {
                    if (!"".equals(row.getOrDefault("img" + i, ""))) {
                        copy.put("img" + i, r.base() + "/files/" + row.get("img" + i));
                    }
                }
                out.add(copy);
            }
        }
        return out;
    }

    /** Repair points within 50 km of lat/lng, nearest first (all of them when lat/lng is not given). */
    private List<Map<String, Object>> nearRepairs() {
        final double lat;
        final double lng;
        try {
            lat = Double.parseDouble(r.p("lat"));
            lng = Double.parseDouble(r.p("lng"));
        } catch (NumberFormatException e) {
            return rows("repairs");
        }
        List<Map<String, Object>> near = new ArrayList<>();
        for (Map<String, Object> row : rows("repairs")) {
            if (km(lat, lng, row) <= 50) {
                near.add(row);
            }
        }
        Collections.sort(near, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> x, Map<String, Object> y) {
                return Double.compare(km(lat, lng, x), km(lat, lng, y));
            }
        });
        return near;
    }

    private static double km(double lat, double lng, Map<String, Object> row) {
        double lat2 = Double.parseDouble((String) row.get("lat"));
        double lng2 = Double.parseDouble((String) row.get("lng"));
        double x = Math.toRadians(lng2 - lng) * Math.cos(Math.toRadians((lat + lat2) / 2));
        double y = Math.toRadians(lat2 - lat);
        return Math.sqrt(x * x + y * y) * 6371;
    }

    private Backend.Reply repairs() {
        return ok(nearRepairs());
    }

    private Backend.Reply repairerList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : nearRepairs()) {
            if (((String) row.get("name")).contains(r.p("name"))) {
                list.add(row);
            }
        }
        return ok(page(list));
    }

    private Backend.Reply trailershops() {
        String keyword = r.p("keyword").trim();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : rows("trailershops")) {
            if (((String) row.get("name")).contains(keyword) || ((String) row.get("address")).contains(keyword)) {
                list.add(row);
            }
        }
        return ok(list);
    }

    // ---------------------------------------------------------------------------- repair orders

    private Map<String, Object> bikeOwner(String lat, String lon, String address) {
        Map<String, Object> a = b.accounts.get(me);
        return Backend.record("nickname", a.get("username"), "mobile", me, "address", address,
                "point", Backend.record("lat", lat, "lon", lon));
    }

    private Backend.Reply rporder() {
        String faultId = r.p("faultId");
        Map<String, Object> fault = b.ref("faults", faultId);
        if (!faultId.isEmpty() && fault == null) {
            return fail("报修项目不存在");
        }
        if (r.p("lat").isEmpty() || r.p("lon").isEmpty()) {
            return fail("未获取到报修位置");
        }
        String id = b.nextId();
        Map<String, Object> o = Backend.record("orderId", id, "orderNo", "RP" + id,
                "faultId", faultId, "faultName", fault == null ? "" : fault.get("name"),
                "suggestPrice", fault == null ? "" : fault.get("suggestPrice"),
                "booktime", r.p("booktime"), "address", r.p("address"),
                "createTime", String.valueOf(System.currentTimeMillis() / 1000),
                "repairState", "0", "arrivedState", "0", "payState", "0", "timeTip", "",
                "totalMoney", "", "itemInfos", new ArrayList<Object>(),
                "bikeOwner", bikeOwner(r.p("lat"), r.p("lon"), r.p("address")), "_owner", me);
        b.repairOrders.put(id, o);
        return ok("报修已提交", Backend.record("orderId", id, "orderNo", o.get("orderNo")));
    }

    private static String repairMsg(Map<String, Object> o) {
        String state = (String) o.get("repairState");
        if ("0".equals(state)) {
            return "等待维修人员接单";
        } else if ("1".equals(state)) {
            return "1".equals(o.get("arrivedState")) ? "维修人员已到达" : "维修人员正在赶来";
        } else if ("6".equals(state)) {
            return "1".equals(o.get("payState")) ? "已完成" : "维修完成，待支付";
        }
        return "已取消";
    }

    private static String towMsg(Map<String, Object> o) {
        String state = (String) o.get("repairState");
        if ("0".equals(state)) {
            return "等待门店确认";
        } else if ("1".equals(state)) {
            return "1".equals(o.get("arrivedState")) ? "正在送往维修门店" : "拖车正在赶来";
        } else if ("6".equals(state)) {
            return "拖车完成";
        }
        return "已取消";
    }

    /** An order as its screens read it: all fields, plus state (= repairState) and stateMsg. */
    private static Map<String, Object> orderView(Map<String, Object> o, String stateMsg) {
        Map<String, Object> v = Backend.view(o);
        v.put("state", o.get("repairState"));
        v.put("stateMsg", stateMsg);
        return v;
    }

    private Map<String, Object> mine(Map<String, Map<String, Object>> store, String id) {
        Map<String, Object> o = store.get(id);
        return o != null && me.equals(o.get("_owner")) ? o : null;
    }

    private Map<String, Object> myRepairByNo(String orderNo) {
        for (Map<String, Object> o : b.repairOrders.values()) {
            if (orderNo.equals(o.get("orderNo")) && me.equals(o.get("_owner"))) {
                return o;
            }
        }
        return null;
    }

    private Backend.Reply orderstatus() {
        Map<String, Object> o = mine(b.repairOrders, r.p("orderid"));
        return o == null ? fail(NO_ORDER) : ok(orderView(o, repairMsg(o)));
    }

    private Backend.Reply ordercancel() {
        return cancelOrder(mine(b.repairOrders, r.p("orderid")));
    }

    private Backend.Reply cancelOrder(Map<String, Object> o) {
        if (o == null) {
            return fail(NO_ORDER);
        }
        if (!"0".equals(o.get("repairState")) && !"1".equals(o.get("repairState"))) {
            return fail("该订单无法取消");
        }
        o.put("repairState", "4");
        return ok("订单已取消", null);
    }

    private Backend.Reply vote() {
        Map<String, Object> o = myRepairByNo(r.p("orderno"));
        if (o == null) {
            return fail(NO_ORDER);
        }
        if (!"6".equals(o.get("repairState"))) {
            return fail("订单未完成，不能评价");
        }
        o.put("vote", r.p("score"));
        return ok("评价成功", null);
    }

    private Backend.Reply rpconfirm() {
        Map<String, Object> o = myRepairByNo(r.p("orderno"));
        if (o == null) {
            return fail(NO_ORDER);
        }
        if (!"6".equals(o.get("repairState"))) {
            return fail("订单未完成");
        }
        o.put("payState", "1");
        o.put("payMoney", r.p("money"));
        return ok("支付成功", null);
    }

    /** booktime "NOW": the instant repairs; otherwise the booked home visits. Newest first, paged. */
    private Backend.Reply rporders() {
        boolean now = "NOW".equals(r.p("booktime"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : b.repairOrders.values()) {
            if (me.equals(o.get("_owner")) && now == "".equals(o.get("booktime"))) {
                list.add(0, orderView(o, repairMsg(o)));
            }
        }
        return ok(page(list));
    }

    // ---------------------------------------------------------------------------- tow orders

    private Backend.Reply trailerorder() {
        Map<String, Object> shop = b.ref("trailershops", r.p("shopid"));
        if (shop == null) {
            return fail("拖车门店不存在");
        }
        if (r.p("lat").isEmpty() || r.p("lon").isEmpty()) {
            return fail("未获取到当前位置");
        }
        String id = b.nextId();
        Map<String, Object> o = Backend.record("orderId", id, "orderNo", "TC" + id, "shopid", shop.get("id"),
                "address", r.p("address"), "createTime", String.valueOf(System.currentTimeMillis() / 1000),
                "repairState", "0", "arrivedState", "0", "payState", "0", "totalMoney", "",
                "itemInfos", new ArrayList<Object>(), "userShop", Backend.partyOf(shop),
                "bikeOwner", bikeOwner(r.p("lat"), r.p("lon"), r.p("address")), "_owner", me);
        b.towOrders.put(id, o);
        return ok("拖车订单已提交", Backend.record("orderId", id, "orderNo", o.get("orderNo")));
    }

    private Backend.Reply trailerorderstatus() {
        Map<String, Object> o = mine(b.towOrders, r.p("orderid"));
        return o == null ? fail(NO_ORDER) : ok(orderView(o, towMsg(o)));
    }

    private Backend.Reply trailerordercancel() {
        return cancelOrder(mine(b.towOrders, r.p("orderid")));
    }

    private Backend.Reply trailerorders() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : b.towOrders.values()) {
            if (me.equals(o.get("_owner"))) {
                list.add(0, orderView(o, towMsg(o)));
            }
        }
        return ok(list);
    }

    // ---------------------------------------------------------------------------- ongoing orders

    private Backend.Reply indexOrders() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : b.repairOrders.values()) {
            String state = (String) o.get("repairState");
            boolean ongoing = "0".equals(state) || "1".equals(state) || ("6".equals(state) && !"1".equals(o.get("payState")));
            if (me.equals(o.get("_owner")) && ongoing) {
                list.add(Backend.record("type", "".equals(o.get("booktime")) ? "REPAIRNOW" : "REPAIRBOOK",
                        "orderId", o.get("orderId"), "stateMsg", repairMsg(o)));
            }
        }
        for (Map<String, Object> o : b.towOrders.values()) {
            String state = (String) o.get("repairState");
            if (me.equals(o.get("_owner")) && ("0".equals(state) || "1".equals(state))) {
                list.add(Backend.record("type", "TRAILLER", "orderId", o.get("orderId"), "stateMsg", towMsg(o)));
            }
        }
        for (Map<String, Object> book : b.bookings.values()) {
            if (me.equals(book.get("_owner")) && "已预约".equals(book.get("state"))
                    && ((String) book.get("bookdate")).compareTo(Backend.today()) >= 0) {
                list.add(Backend.record("type", "APPOINTMENT", "orderId", book.get("bookId"),
                        "stateMsg", "已预约 " + book.get("name") + " " + book.get("booktime")));
            }
        }
        return ok(list);
    }

    // ---------------------------------------------------------------------------- appointments

    private Backend.Reply appointmentshops() {
        List<Map<String, Object>> list = rows("appointmentshops");
        for (Map<String, Object> shop : list) {
            shop.remove("capacity");
            shop.remove("am");
            shop.remove("pm");
        }
        return ok(list);
    }

    /** Places left in a slot of a shop on a day (yyyyMMdd). */
    private int placesLeft(Map<String, Object> shop, String date, String slot) {
        int left = Integer.parseInt((String) shop.get("capacity"));
        for (Map<String, Object> book : b.bookings.values()) {
            if (shop.get("id").equals(book.get("shopid")) && date.equals(book.get("bookdate"))
                    && slot.equals(book.get("booktime")) && "已预约".equals(book.get("state"))) {
                left--;
            }
        }
        return Math.max(left, 0);
    }

    @SuppressWarnings("unchecked")
    private List<String> slots(Map<String, Object> shop, String half) {
        Object list = shop.get(half);
        return list == null ? new ArrayList<String>() : (List<String>) list;
    }

    /** Today's slots of a shop: data.orders is the JSON text {"am":[{"08:00-09:00":"2"}],"pm":[...]} ("0" = full). */
    private Backend.Reply appointmentorders() {
        Map<String, Object> shop = b.ref("appointmentshops", r.p("shopid"));
        if (shop == null) {
            return fail("门店不存在");
        }
        Map<String, Object> orders = new LinkedHashMap<>();
        for (String half : new String[]{"am", "pm"}) {
            List<Map<String, String>> cells = new ArrayList<>();
            for (String slot : slots(shop, half)) {
                Map<String, String> cell = new LinkedHashMap<>();
                cell.put(slot, String.valueOf(placesLeft(shop, Backend.today(), slot)));
                cells.add(cell);
            }
            orders.put(half, cells);
        }
        return ok(Backend.record("id", shop.get("id"), "name", shop.get("name"),
                "orders", Backend.GSON.toJson(orders)));
    }

    private Backend.Reply appointmentbook() {
        Map<String, Object> shop = b.ref("appointmentshops", r.p("shopid"));
        if (shop == null) {
            return fail("门店不存在");
        }
        String date = r.p("bookdate");
        String slot = r.p("booktime");
        if (!slots(shop, "am").contains(slot) && !slots(shop, "pm").contains(slot)) {
            return fail("请选择预约时段");
        }
        for (Map<String, Object> book : b.bookings.values()) {
            if (me.equals(book.get("_owner")) && shop.get("id").equals(book.get("shopid"))
                    && date.equals(book.get("bookdate")) && slot.equals(book.get("booktime"))
                    && "已预约".equals(book.get("state"))) {
                return fail("您已预约该时段");
            }
        }
        if (placesLeft(shop, date, slot) <= 0) {
            return fail("该时段已约满");
        }
        String id = b.nextId();
        String shown = date.length() == 8 ? date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6) : date;
        b.bookings.put(id, Backend.record("bookId", id, "shopid", shop.get("id"), "name", shop.get("name"),
                "address", shop.get("address"), "telephone", shop.get("telephone"), "bookdate", date,
                "booktime", slot, "content", shown + " " + slot, "state", "已预约",
                "createTime", String.valueOf(System.currentTimeMillis() / 1000), "_owner", me));
        return ok("预约成功", Backend.record("bookId", id));
    }

    private Backend.Reply appointmentmybooks() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> book : b.bookings.values()) {
            if (me.equals(book.get("_owner"))) {
                list.add(0, Backend.view(book));
            }
        }
        return ok(list);
    }

    private Backend.Reply appointmentcanclebook() {
        Map<String, Object> book = mine(b.bookings, r.p("bookid"));
        if (book == null) {
            return fail("预约不存在");
        }
        if (!"已预约".equals(book.get("state"))) {
            return fail("该预约已取消");
        }
        book.put("state", "已取消");
        return ok("预约已取消", null);
    }

    // ---------------------------------------------------------------------------- loss reports

    /*
     * A loss report's status: "0" waiting for the bounty payment, "1" searching, "2" a finder says
     * the car is found, "3" returned (the owner confirmed), "4" cancelled. A finder's order state:
     * "0" searching, "1" found (applied), "2" done, "3" left.
     */
    private Backend.Reply lost(String rest) {
        int slash = rest.indexOf('/');
        String action = slash < 0 ? rest : rest.substring(0, slash);
        String id = slash < 0 ? null : rest.substring(slash + 1);
        if (id == null) {
            switch (action) {
                case "list": return lostList();
                case "listall": return lostListAll();
                case "follows": return lostFollows();
                case "report": return lostReport();
                case "order": return lostorder();
                default: break;
            }
        } else {
            switch (action) {
                case "get": return lostGet(id);
                case "follow": return lostFollow(id);
                case "unfollow": return lostUnfollow(id);
                case "apply": return lostApply(id);
                case "lastorder": return lastorder(id);
                case "deal": return lostDeal(id);
                case "refuse": return lostRefuse(id);
                case "cancle": return lostCancel(id);
                case "pay_success": return paySuccess(id);
                case "pay_failure": return payFailure(id);
                case "order": return payOrder(id);
                default: break;
            }
        }
        Backend.Reply reply = fail("接口不存在");
        reply.status = 404;
        return reply;
    }

    private static String lostMsg(Map<String, Object> lost) {
        switch ((String) lost.get("status")) {
            case "0": return "待支付";
            case "1": return "寻找中";
            case "2": return "已找到，待确认";
            case "3": return "已寻回";
            default: return "已取消";
        }
    }

    /** The signed-in user's order on a report that has not been left, or null. */
    private Map<String, Object> myLostOrder(String lostid) {
        Map<String, Object> found = null;
        for (Map<String, Object> o : b.lostOrders.values()) {
            if (lostid.equals(o.get("lostid")) && me.equals(o.get("_finder")) && !"3".equals(o.get("state"))) {
                found = o;
            }
        }
        return found;
    }

    /** The latest order on a report whose finder says the car is found, or null. */
    private Map<String, Object> appliedOrder(String lostid) {
        Map<String, Object> found = null;
        for (Map<String, Object> o : b.lostOrders.values()) {
            if (lostid.equals(o.get("lostid")) && "1".equals(o.get("state"))) {
                found = o;
            }
        }
        return found;
    }

    /**
     * A report as the lists and details read it. id is the reported car's deviceid while the
     * report stands (ReportLoss_C refuses to report that car again), "" once it is over. orderid
     * is, for the owner, the order of the finder waiting for confirmation and, for anyone else,
     * their own order on it; "0" when there is none.
     */
    private Map<String, Object> lostRow(Map<String, Object> lost) {
        Map<String, Object> v = Backend.view(lost);
        String lostid = (String) lost.get("lostid");
        v.put("id", Backend.isOpen(lost) ? lost.get("deviceid") : "");
        v.put("name", lost.get("devicename"));
        v.put("totalMoney", lost.get("bounty"));
        v.put("stateMsg", lostMsg(lost));
        Map<String, Object> o = me.equals(lost.get("_owner")) ? appliedOrder(lostid) : myLostOrder(lostid);
        v.put("orderid", o == null ? "0" : o.get("orderid"));
        return v;
    }

    private Backend.Reply lostList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> lost : b.losts.values()) {
            if (me.equals(lost.get("_owner")) && !"0".equals(lost.get("status"))) {
                list.add(0, lostRow(lost));
            }
        }
        return ok(page(list));
    }

    private Backend.Reply lostListAll() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> lost : b.losts.values()) {
            if (Backend.isOpen(lost)) {
                list.add(0, lostRow(lost));
            }
        }
        return ok(page(list));
    }

    private Backend.Reply lostFollows() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> lost : b.losts.values()) {
            Map<String, Object> o = myLostOrder((String) lost.get("lostid"));
            if (o != null && ("0".equals(o.get("state")) || "1".equals(o.get("state")))) {
                list.add(0, lostRow(lost));
            }
        }
        return ok(page(list));
    }

    /** Creates a report waiting for its bounty payment; pay_success(requestno) publishes it. */
    private Backend.Reply lostReport() {
        Map<String, Object> car = myCar();
        if (car == null) {
            return fail(NO_CAR);
        }
        List<String> unpaid = new ArrayList<>();
        for (Map<String, Object> lost : b.losts.values()) {
            if (car.get("deviceid").equals(lost.get("deviceid"))) {
                if (Backend.isOpen(lost)) {
                    return fail("该电动车已报失");
                }
                if ("0".equals(lost.get("status"))) {
                    unpaid.add((String) lost.get("lostid"));
                }
            }
        }
        for (String lostid : unpaid) {
            b.losts.remove(lostid);
        }
        String id = b.nextId();
        Map<String, Object> lost = Backend.record("lostid", id, "deviceid", car.get("deviceid"),
                "devicename", car.get("devicename"), "platenumber", car.get("platenumber"),
                "brandname", car.get("brandname"), "shopname", car.get("shopname"), "model", car.get("model"),
                "color", car.get("color"), "vinnumber", car.get("vinnumber"), "motornumber", car.get("motornumber"),
                "img1", car.get("img1"), "img2", car.get("img2"), "img3", car.get("img3"),
                "lat", r.p("lat"), "lng", r.p("lng"), "address", r.p("address"), "bounty", r.p("bounty"),
                "pushround", r.p("pushround"), "desc", r.p("desc"),
                "lostTime", String.valueOf(System.currentTimeMillis()), "requestno", "BS" + id,
                "status", "0", "payState", "0", "_owner", me);
        b.losts.put(id, lost);
        return ok("报失已提交", Backend.record("lostid", id, "requestno", lost.get("requestno")));
    }

    private Backend.Reply lostGet(String lostid) {
        Map<String, Object> lost = b.losts.get(lostid);
        return lost == null ? fail(NO_LOST) : ok(lostRow(lost));
    }

    /** Code 10008 with the user's order (peopletel = the owner's phone), or 20013 when there is none; follow answers the same row. */
    private Backend.Reply lostorder() {
        Map<String, Object> lost = b.losts.get(r.p("lostid"));
        if (lost == null) {
            return fail(NO_LOST);
        }
        Map<String, Object> o = myLostOrder((String) lost.get("lostid"));
        if (o == null) {
            return reply("20013", "您还未参与寻车", null);
        }
        return ok(lostOrderRow(lost, o));
    }

    private Map<String, Object> lostOrderRow(Map<String, Object> lost, Map<String, Object> o) {
        Map<String, Object> owner = b.accounts.get(lost.get("_owner"));
        return Backend.record("id", o.get("orderid"), "orderid", o.get("orderid"), "lostid", lost.get("lostid"),
                "state", o.get("state"), "peoplename", owner == null ? "" : owner.get("username"),
                "peopletel", lost.get("_owner"));
    }

    private Backend.Reply lostFollow(String lostid) {
        Map<String, Object> lost = b.losts.get(lostid);
        if (lost == null) {
            return fail(NO_LOST);
        }
        if (!Backend.isOpen(lost)) {
            return fail("该报失已结束");
        }
        Map<String, Object> o = myLostOrder(lostid);
        if (o == null) {
            o = b.newLostOrder(lostid, me, (String) b.accounts.get(me).get("username"));
        }
        return ok("已加入寻车", lostOrderRow(lost, o));
    }

    private Backend.Reply lostUnfollow(String lostid) {
        Map<String, Object> o = myLostOrder(lostid);
        if (o != null && ("0".equals(o.get("state")) || "1".equals(o.get("state")))) {
            o.put("state", "3");
            Map<String, Object> lost = b.losts.get(lostid);
            if (lost != null && "2".equals(lost.get("status")) && appliedOrder(lostid) == null) {
                lost.put("status", "1");
            }
        }
        return ok("已退出寻车", null);
    }

    private Backend.Reply lostApply(String orderid) {
        Map<String, Object> o = b.lostOrders.get(orderid);
        if (o == null || !me.equals(o.get("_finder")) || "3".equals(o.get("state"))) {
            return fail("寻车订单不存在");
        }
        Map<String, Object> lost = b.losts.get(o.get("lostid"));
        if (lost == null || !Backend.isOpen(lost)) {
            return fail("该报失已结束");
        }
        o.put("state", "1");
        lost.put("status", "2");
        return ok("已通知车主确认收车", null);
    }

    /** The owner's view of the finder waiting for confirmation; without one, a failure with empty data. */
    private Backend.Reply lastorder(String lostid) {
        Map<String, Object> lost = mine(b.losts, lostid);
        if (lost == null) {
            return fail(NO_LOST);
        }
        Map<String, Object> o = appliedOrder(lostid);
        if (o == null) {
            return reply(FAIL, "暂无人找到您的车辆", new LinkedHashMap<String, Object>());
        }
        return ok(Backend.record("orderid", o.get("orderid"), "id", o.get("orderid"), "lostid", lostid,
                "state", o.get("state"), "peoplename", o.get("peoplename"), "peopletel", o.get("peopletel")));
    }

    /** An order on one of the signed-in user's reports, or null. */
    private Map<String, Object> orderOnMyReport(String orderid) {
        Map<String, Object> o = b.lostOrders.get(orderid);
        return o == null || mine(b.losts, (String) o.get("lostid")) == null ? null : o;
    }

    private Backend.Reply lostDeal(String orderid) {
        Map<String, Object> o = orderOnMyReport(orderid);
        if (o == null) {
            return fail(NO_ORDER);
        }
        if (!"1".equals(o.get("state"))) {
            return fail("寻车人尚未确认找到车辆");
        }
        o.put("state", "2");
        for (Map<String, Object> other : b.lostOrders.values()) {
            if (other != o && o.get("lostid").equals(other.get("lostid")) && !"2".equals(other.get("state"))) {
                other.put("state", "3");
            }
        }
        b.losts.get(o.get("lostid")).put("status", "3");
        return ok("已确认收车，悬赏金将支付给寻车人", null);
    }

    private Backend.Reply lostRefuse(String orderid) {
        Map<String, Object> o = orderOnMyReport(orderid);
        if (o == null) {
            return fail(NO_ORDER);
        }
        if (!"1".equals(o.get("state"))) {
            return fail("寻车人尚未确认找到车辆");
        }
        o.put("state", "0");
        String lostid = (String) o.get("lostid");
        b.losts.get(lostid).put("status", appliedOrder(lostid) == null ? "1" : "2");
        return ok("已告知寻车人未收到车辆", null);
    }

    private Backend.Reply lostCancel(String lostid) {
        Map<String, Object> lost = mine(b.losts, lostid);
        if (lost == null) {
            return fail(NO_LOST);
        }
        if (!Backend.isOpen(lost) && !"0".equals(lost.get("status"))) {
            return fail("该报失已结束");
        }
        lost.put("status", "4");
        for (Map<String, Object> o : b.lostOrders.values()) {
            if (lostid.equals(o.get("lostid")) && !"2".equals(o.get("state"))) {
                o.put("state", "3");
            }
        }
        return ok("报失已取消", null);
    }

    private Map<String, Object> myLostByRequest(String requestno) {
        for (Map<String, Object> lost : b.losts.values()) {
            if (requestno.equals(lost.get("requestno")) && me.equals(lost.get("_owner"))) {
                return lost;
            }
        }
        return null;
    }

    private Backend.Reply paySuccess(String requestno) {
        Map<String, Object> lost = myLostByRequest(requestno);
        if (lost == null) {
            return fail("支付单不存在");
        }
        if ("0".equals(lost.get("status"))) {
            lost.put("status", "1");
            lost.put("payState", "1");
        }
        return ok("支付成功", null);
    }

    private Backend.Reply payFailure(String requestno) {
        Map<String, Object> lost = myLostByRequest(requestno);
        if (lost == null) {
            return fail("支付单不存在");
        }
        if ("0".equals(lost.get("status"))) {
            b.losts.remove(lost.get("lostid"));
        }
        return ok("支付未完成，报失未发布", null);
    }

    private Backend.Reply payOrder(String requestno) {
        Map<String, Object> lost = myLostByRequest(requestno);
        if (lost == null) {
            return fail("支付单不存在");
        }
        return ok(Backend.record("requestno", requestno, "lostid", lost.get("lostid"),
                "totalMoney", lost.get("bounty"), "payState", lost.get("payState")));
    }

    // ---------------------------------------------------------------------------- replies

    /** The page asked for by pageindex (from 1) and pagesize (default 20). */
    private List<Map<String, Object>> page(List<Map<String, Object>> rows) {
        int index = number(r.p("pageindex"), 1);
        int size = number(r.p("pagesize"), 20);
        int from = (Math.max(index, 1) - 1) * size;
        if (from >= rows.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static int number(String s, int otherwise) {
        try {
            int n = Integer.parseInt(s.trim());
            return n > 0 ? n : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Backend.Reply reply(String code, String msg, Object data) {
        Backend.Reply reply = new Backend.Reply();
        reply.code = code;
        reply.msg = msg;
        reply.data = data;
        return reply;
    }

    private static Backend.Reply ok(String msg, Object data) {
        return reply(OK, msg, data);
    }

    private static Backend.Reply ok(Object data) {
        return reply(OK, "操作成功", data);
    }

    private static Backend.Reply fail(String msg) {
        return reply(FAIL, msg, null);
    }
}
