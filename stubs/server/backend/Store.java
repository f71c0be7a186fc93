// Stands in for the app's backend server: its state (accounts, tokens, devices, addresses,
// favourites, orders, coupons, study logs, uploads) kept in memory, and the catalogue read from
// stubs/server/seed.json. Everything is public so that test code can look at it and, for billing,
// mark an order paid by setting Order.flag = 1 (the server itself never does).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
    /** Catalogue: teachers, classes, videos, grades, banners, offers, news, commodities, coupons. */
    public final JsonObject seed;
    /** Region data of the app (src/main/assets/province.json) when it can be found, else null. */
    public final JsonArray regions;
    public int deviceLimit = 3;
    public final List<User> users = new ArrayList<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    /** Last SMS code issued per phone number. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Text of each image captcha by its uuid. */
    public final Map<String, String> captchas = new HashMap<>();
    public final List<Device> devices = new ArrayList<>();
    public final List<Address> addresses = new ArrayList<>();
    public final List<Favorite> favorites = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<CouponHistory> coupons = new ArrayList<>();
    public final List<StudyLog> studyLogs = new ArrayList<>();
    /** The record of each open study session, by "userId/videoId". */
    public final Map<String, StudyLog> sessions = new HashMap<>();
    public final List<Feedback> feedback = new ArrayList<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** Requests served, by path (tests read it to see that a call was not made). */
    public final Map<String, Integer> calls = new HashMap<>();
    public int nextId = 1;

    public static class User {
        public int id, sex, gradeId;
        public String mobile, openId, nickName, trueName, image, areaCode;
        public boolean passwordSet;
    }

    public static class Device {
        public int id, userId;
        public String uuid, device, platform, createTime;
    }

    public static class Address {
        public int id, userId, isDefault;
        public String name, mobile, street, areaCode, code, provinceName, cityName, areaName, address;
    }

    public static class Favorite {
        public int id, userId, type;
        public String favoritesId, createTime;
    }

    /** flag: 0 unpaid, 1 paid, 2 cancelled, 3 refunded; payType: 1 Alipay, 2 WeChat. */
    public static class Order {
        public int id, userId, productId, flag, payType;
        public String orderNo, type, createTime, number;
        public double totalAmount, preAmount, amount;
        public Integer couponHistoryId;
        public Address userAddress;
        public boolean deleted;
        /** Refund record; its flag: 1 applying, 2 refunded. */
        public Drawback drawback;
    }

    public static class Drawback {
        public int id, orderId, flag, notSeenNum;
        public double amount;
        public String orderNo, reason, createTime;
    }

    /** A coupon a user holds; status 0 unused, 1 used. */
    public static class CouponHistory {
        public int id, userId, couponId, status;
        public Integer orderId;
        public String createTime, endTime;
    }

    public static class StudyLog {
        public int userId, classId, videoId, studyTime, lastPlayTime;
        public String day;
    }

    public static class Feedback {
        public int userId;
        public String type, description, image, createTime;
    }

    public Store() {
        JsonElement s = load("stubs/server/seed.json", "/seed.json");
        if (s == null) throw new IllegalStateException("stubs/server/seed.json not found from " + new File("").getAbsolutePath() + " nor on the classpath");
        seed = s.getAsJsonObject();
        JsonElement r = load("src/main/assets/province.json", "/assets/province.json");
        regions = r != null && r.isJsonArray() ? r.getAsJsonArray() : null;
    }

    private static JsonElement load(String file, String resource) {
        try {
            File f = new File(file);
            if (f.isFile()) return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            InputStream in = Store.class.getResourceAsStream(resource);
            if (in == null) in = Store.class.getResourceAsStream("/" + file);
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    public User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public User byMobile(String mobile) {
        for (User u : users) if (mobile != null && mobile.equals(u.mobile)) return u;
        return null;
    }

    public JsonObject find(String list, String key, String value) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && value != null && v.getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Study seconds of a user in one class (or one video when videoId > 0). */
    public int studied(int userId, int classId, int videoId) {
        int s = 0;
        for (StudyLog l : studyLogs)
            if (l.userId == userId && l.classId == classId && (videoId <= 0 || l.videoId == videoId)) s += l.studyTime;
        return s;
    }

    public boolean bought(int userId, String classId) {
        for (Order o : orders)
            if (o.userId == userId && o.flag == 1 && "1".equals(o.type) && String.valueOf(o.productId).equals(classId)) return true;
        return false;
    }
}
