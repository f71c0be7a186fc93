// Stands in for the app's backend server: the calls of network/ApiService.kt (plus the course
// search), each doing its real work on the Store. Sign-in is a plain stand-in where the real
// server checks with others: passwords come RSA-encrypted under the app's public key, whose
// private key can't be had, so any well-formed Base64 cipher text passes for a registered number
// that has set a password (reset);
// the carrier one-click token and the WeChat code are taken as they come. Payment is billing:
// orders stay unpaid until test code sets Order.flag = 1.
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.BackendServer.Resp;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request runs through call(), which resolves the caller from the token and then offers the
 * request to account, catalogue and shop in turn. All of them read and change the one Store passed
 * in, and that includes its shared nextId counter, which numbers users, devices, uploads, orders,
 * addresses, favorites, coupons and drawbacks alike.
 */
final class Api {
    /**
     * Page size used by page(): pageNum 1 covers items 0 to 9, pageNum 2 covers items 10 to 19,
     * and so on.
     */
    private static final int PAGE = 10;
    /**
     * Eleven digits, starting with 1 and then 3 to 9. Used with matches() as a full check and with
     * find() to pick a number out of a one-click token.
     */
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
    private final Store st;
    private final Gson gson = new Gson();
    /**
     * The source for captcha text, SMS codes and the captcha image passed to Media.captchaPng.
     */
    private final SecureRandom rnd = new SecureRandom();
    /**
     * Offer windows are measured from this instant. An offer with days 7 therefore ends 604800000
     * ms after the server object was built, whatever time the offer list is fetched.
     */
    private final long startMs = System.currentTimeMillis();

    Api(Store st) {
        this.st = st;
    }

    /**
     * Every success carries status 200, so handlers only build the data part.
     */
    private static Resp ok(Object data) {
        return new Resp(200, "操作成功", data);
    }

    /**
     * The generic failure code 1000. Specific failures construct Fail directly with their own
     * code.
     */
    private static Fail fail(String msg) {
        return new Fail(1000, msg);
    }

    private static Fail unregistered() {
        return new Fail(1108, "手机号不存在，请先注册");
    }

    /** A JSON object from key, value pairs. */
    private JsonObject obj(Object... kv) {
        // The arguments alternate key and value. A value that is already a JsonElement is added as
        // it is; any other value goes through Gson, so numbers, strings, beans and null all become
        // JSON. A repeated key keeps the last value.
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
        return o;
    }

    private static String now() {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // requests.
        return time(System.currentTimeMillis());
    }

    private static String time(long ms) {
        // The fixed-width pattern makes string order match time order. coupon() relies on this
        // when it compares these strings for expiry.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms));
    }

    private static String day(long ms) {
        // Day keys for study logs. Logs are grouped and streaks are counted by this string.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(ms));
    }

    /** Path tail after prefix, or null when the path doesn't start with it. */
    private static String at(Req r, String method, String prefix) {
        // A route with a trailing id. For prefix "public/edu/video/classes/find/" and path
        // ".../find/12" this returns "12". When the path equals the prefix, the empty tail gives
        // null, so the route is not chosen.
        return r.method.equals(method) && r.path.startsWith(prefix) && r.path.length() > prefix.length()
            ? r.path.substring(prefix.length()) : null;
    }

    private static boolean is(Req r, String method, String path) {
        return r.method.equals(method) && r.path.equals(path);
    }

    Resp call(Req r) {
        // An absent or unknown token leaves r.user null. Public routes handle that case
        // themselves.
        Integer uid = r.token == null ? null : st.tokens.get(r.token);
        r.user = uid == null ? null : st.user(uid);
        // A caller on any action/ path with no valid user stops here with code 401. That is why
        // the action/ branches below use r.user without checking it.
        if (r.path.startsWith("action/") && r.user == null) throw new Fail(401, "未经授权访问", true);
        // Order matters: the groups are tried in turn and the first non-null answer wins. If no
        // group matches, null is returned to the caller.
        Resp a = account(r);
        if (a == null) a = catalogue(r);
        if (a == null) a = shop(r);
        return a;
    }

    // ---------------------------------------------------------------- accounts

    private Resp account(Req r) {
        Store.User u = r.user;
        String mobile = r.s("mobile");
        // Any GET whose path ends with "/send" is treated as an SMS request, whatever comes before
        // it, so the checks below are told apart only by path suffix.
        if (r.method.equals("GET") && r.path.endsWith("/send")) {
            boolean known = st.byMobile(mobile) != null;
            // A password-recovery send needs a registered number. An old-number send needs the
            // signed-in user's own number. Both fail with 1108.
            if (r.path.equals("public/sms/password/find/send") && !known
                || r.path.endsWith("/oldModify/send") && !mobile.equals(u.mobile)) throw unregistered();
            // "/oldModify/send" does not end with "/modify/send" because of the capital M, so only
            // new-number sends reject a registered number, with 1107.
            if (r.path.endsWith("/modify/send") && known) throw new Fail(1107, "手机号已被注册");
            // The format check comes after the registration checks, so an unregistered malformed
            // number on the recovery path gets 1108 first.
            if (!MOBILE.matcher(mobile).matches()) throw fail("手机号格式错误");
            return ok(sms(mobile));
        }
        if (is(r, "GET", "public/member/code")) {
            // Four zero-padded digits; a draw of 7 gives "0007". The text is stored under a fresh
            // UUID that the client must send back with its answer.
            String text = String.format("%04d", rnd.nextInt(10000)), id = UUID.randomUUID().toString();
            st.captchas.put(id, text);
            return ok(obj("uuid", id, "img", Base64.getEncoder().encodeToString(Media.captchaPng(text, rnd))));
        }
        if (is(r, "POST", "public/member/mobile/captcha/login")) {
            // The SMS code is used up first, and then the number is found or registered, so SMS
            // sign-in also creates accounts.
            code(mobile, r.s("captcha"));
            return ok(login(r, orCreate(mobile)));
        }
        if (is(r, "POST", "public/member/login")) {
            // The captcha is removed before it is compared, so each uuid allows exactly one
            // attempt, right or wrong. The comparison ignores case.
            String text = st.captchas.remove(r.s("codeUuid"));
            if (text == null || !text.equalsIgnoreCase(r.s("code"))) throw new Fail(1106, "验证码错误，请重新输入");
            Store.User user = st.byMobile(r.s("username"));
            if (user == null) throw unregistered();
            // Checks run in this order: captcha, known number, well-formed cipher, password set. A
            // bad cipher and an unset password both give 1104.
            cipher(r.s("password"));
            if (!user.passwordSet) throw new Fail(1104, "用户名或密码错误");
            return ok(login(r, user));
        }
        if (is(r, "POST", "public/member/oneClickLogin")) {
            // Stand-in for the carrier's number lookup: a number inside the token is used,
            // otherwise a number made from the token.
            String token = r.s("accessToken");
            if (token.isEmpty()) throw fail("登录失败");
            Matcher m = MOBILE.matcher(token);
            // With no number in the token, the hash is masked to be non-negative, reduced modulo
            // 10^8 and padded to 8 digits. A hash of 123 gives "13900000123". String.hashCode is
            // fixed by the language, so a given token always maps to the same number.
            return ok(login(r, orCreate(m.find() ? m.group() : "139" + String.format("%08d", (token.hashCode() & 0x7fffffff) % 100000000))));
        }
        if (is(r, "POST", "public/member/wx/qrcode/login")) {
            // Stand-in for WeChat's code-to-account exchange: the code names the WeChat account.
            String code = r.s("code");
            if (code.isEmpty()) throw fail("登录失败");
            Store.User user = null;
            // The last user whose openId equals the code is taken. An unseen code creates a user
            // with no mobile, whose nickname then uses the id.
            for (Store.User x : st.users) if (code.equals(x.openId)) user = x;
            if (user == null) (user = newUser(null)).openId = code;
            return ok(login(r, user));
        }
        // The user JSON echoes back the token the request came with.
        if (is(r, "GET", "action/student/current/get")) return ok(user(u, r.token));
        if (is(r, "POST", "action/student/update")) {
            // Only fields present in the body are changed. A present but empty nickName is
            // rejected, while an empty image or trueName is stored.
            if (r.json.has("nickName")) {
                if (r.s("nickName").isEmpty()) throw fail("昵称不能为空");
                u.nickName = r.s("nickName");
            }
            if (r.json.has("trueName")) u.trueName = r.s("trueName");
            if (r.json.has("image")) u.image = r.s("image");
            // Accepts digits with an optional ".0" suffix, as in "310101.0" from a number sent as
            // a double. The suffix is stripped, and an empty value clears the stored code to null.
            if (!r.s("areaCode").matches("\\d*(\\.0)?")) throw fail("地区编码错误");
            if (r.json.has("areaCode")) u.areaCode = r.s("areaCode").isEmpty() ? null : r.s("areaCode").replaceFirst("\\.0$", "");
            // Parsing goes through Double, so "1.0" and "1" both give 1.
            if (!r.s("sex").isEmpty()) u.sex = (int) Double.parseDouble(r.s("sex"));
            // A gradeId that is empty or zero leaves the grade unchanged. Any other value must
            // exist among the seed grades.
            int grade = r.s("gradeId").isEmpty() ? 0 : (int) Double.parseDouble(r.s("gradeId"));
            if (grade != 0 && st.find("grades", "id", String.valueOf(grade)) == null) throw fail("年级不存在");
            if (grade != 0) u.gradeId = grade;
            return ok(user(u, r.token));
        }
        if (is(r, "POST", "public/image/upload")) {
            if (r.files.isEmpty()) throw fail("请选择图片");
            // The part named "files" is preferred; otherwise the first part in the map's order is
            // used.
            String part = r.files.containsKey("files") ? "files" : r.files.keySet().iterator().next();
            String fn = r.fileNames.get(part).toLowerCase(Locale.ROOT);
            // The name takes a number from the shared counter and is stored in memory. The
            // extension is ".png" only for a .png file name; anything else is stored as ".jpg".
            String name = "upload/" + (st.nextId++) + (fn.endsWith(".png") ? ".png" : ".jpg");
            st.uploads.put(name, r.files.get(part));
            return ok("/media/" + name);
        }
        if (is(r, "POST", "action/base/feedback/save")) {
            // Feedback needs at least a description or an image.
            if (r.s("description").isEmpty() && r.s("image").isEmpty()) throw fail("请填写反馈内容");
            Store.Feedback f = new Store.Feedback();
            f.userId = u.id;
            f.type = r.s("type");
            f.description = r.s("description");
            f.image = r.s("image");
            f.createTime = now();
            st.feedback.add(f);
            return ok(null);
        }
        if (is(r, "POST", "public/student/password/reset")) {
            Store.User user = st.byMobile(mobile);
            if (user == null) throw unregistered();
            // The cipher is checked before the SMS code. Because code() removes a code only when
            // it matches, a malformed password leaves the SMS code usable for another try.
            cipher(r.s("password"));
            code(mobile, r.s("captcha"));
            user.passwordSet = true;
            // Dropping every token of the user makes each device sign in again with the new
            // password.
            logout(user.id);
            return ok(null);
        }
        if (is(r, "GET", "action/mobile/check")) {
            // Only the caller's own number can be verified here, and a correct code is used up.
            if (!mobile.equals(u.mobile)) throw unregistered();
            code(mobile, r.s("captcha"));
            return ok(null);
        }
        if (is(r, "POST", "action/mobile/modify")) {
            // The new number must be unregistered, and its own SMS code is required. After the
            // change, every token of the user is dropped.
            if (!r.s("oldMobile").equals(u.mobile)) throw unregistered();
            if (st.byMobile(mobile) != null) throw new Fail(1120, "该手机号码已绑定其他用户");
            code(mobile, r.s("captcha"));
            u.mobile = mobile;
            logout(u.id);
            return ok(null);
        }
        if (is(r, "POST", "action/student/off")) {
            // The tokens, the user, and the user's devices, addresses and favorites are removed.
            // Orders, coupons, study logs and feedback are left in the Store.
            logout(u.id);
            st.users.remove(u);
            st.devices.removeIf(d -> d.userId == u.id);
            st.addresses.removeIf(a -> a.userId == u.id);
            st.favorites.removeIf(f -> f.userId == u.id);
            return ok(null);
        }
        if (is(r, "GET", "action/device/find")) {
            List<Store.Device> list = new ArrayList<>();
            for (Store.Device d : st.devices) if (d.userId == u.id) list.add(d);
            return ok(list);
        }
        if (is(r, "POST", "action/device/delete")) {
            List<String> ids = ids(r.s("ids"));
            // Ids are compared as strings against the caller's own devices only, so other users'
            // ids are ignored. The call fails only when nothing at all was removed.
            if (!st.devices.removeIf(d -> d.userId == u.id && ids.contains(String.valueOf(d.id)))) throw fail("设备不存在");
            return new Resp(203, "删除成功", null);
        }
        return null;
    }

    private String sms(String mobile) {
        // Six zero-padded digits. Putting the code under the number replaces any earlier code, so
        // only the latest code sent is accepted.
        String code = String.format("%06d", rnd.nextInt(1000000));
        st.smsCodes.put(mobile, code);
        // The code goes to standard output, which is the only place it can be read.
        System.out.println("[backend] SMS code for " + mobile + ": " + code);
        return "发送成功";
    }

    /** Checks and uses up the last SMS code sent to the number. */
    private void code(String mobile, String code) {
        // An empty code is always refused. A wrong code leaves the stored one in place, and only a
        // match removes it.
        if (code.isEmpty() || !code.equals(st.smsCodes.get(mobile))) throw new Fail(1106, "验证码错误，请重新输入");
        st.smsCodes.remove(mobile);
    }

    /** Plain sign-in stand-in: any well-formed Base64 cipher text passes (see the file top). */
    private static void cipher(String password) {
        try {
            // Only the decoded length is checked. A 24-character Base64 text decodes to 18 bytes
            // and passes; a 20-character text decodes to 15 and fails. Text that is not valid
            // Base64 makes the decoder throw IllegalArgumentException, which also maps to 1104.
            if (Base64.getDecoder().decode(password).length < 16) throw new IllegalArgumentException();
        } catch (IllegalArgumentException e) {
            throw new Fail(1104, "用户名或密码错误");
        }
    }

    private Store.User newUser(String mobile) {
        Store.User u = new Store.User();
        u.id = st.nextId++;
        u.mobile = mobile;
        // The suffix is the last four of the eleven digits, or the user id when there is no
        // number.
        u.nickName = "学员" + (mobile == null ? u.id : mobile.substring(7));
        st.users.add(u);
        return u;
    }

    private Store.User orCreate(String mobile) {
        Store.User u = st.byMobile(mobile);
        return u != null ? u : newUser(mobile);
    }

    /** Records the device (the uuid the app sends), up to the limit, and issues a token. */
    private JsonObject login(Req r, Store.User u) {
        String uuid = r.s("uuid");
        Store.Device dev = null;
        int count = 0;
        // The user's devices are counted, and a device whose uuid matches the one sent is reused.
        for (Store.Device d : st.devices)
            if (d.userId == u.id) {
                count++;
                if (d.uuid.equals(uuid)) dev = d;
            }
        if (dev == null) {
            // A known uuid signs in even when the limit is already reached. Only a new device is
            // refused with 1111, once the count reaches st.deviceLimit.
            if (count >= st.deviceLimit) throw new Fail(1111, "设备登录已满，请先删除其中一台再登录");
            dev = new Store.Device();
            dev.id = st.nextId++;
            dev.userId = u.id;
            dev.uuid = uuid;
            st.devices.add(dev);
        }
        // The device name falls back to the platform when empty. The time is refreshed on every
        // sign-in, not only on the first.
        dev.device = r.s("device").isEmpty() ? r.s("platform") : r.s("device");
        dev.platform = r.s("platform");
        dev.createTime = now();
        String token = UUID.randomUUID().toString().replace("-", "");
        // A new 32-hex-character token is added, and earlier tokens of the user stay valid.
        st.tokens.put(token, u.id);
        return user(u, token);
    }

    private void logout(int userId) {
        // Removing through the values view deletes the whole map entries, so every token of the
        // user stops working.
        st.tokens.values().removeIf(v -> v == userId);
    }

    private JsonObject user(Store.User u, String token) {
        // Gson serialises every field of User. passwordSet and openId are then removed so they
        // never reach the app.
        JsonObject o = gson.toJsonTree(u).getAsJsonObject();
        o.remove("passwordSet");
        o.remove("openId");
        o.addProperty("token", token);
        JsonObject g = st.find("grades", "id", String.valueOf(u.gradeId));
        // gradeName is added only when a seed grade has this id, so an unset grade leaves it out.
        if (g != null) o.addProperty("gradeName", g.get("name").getAsString());
        return o;
    }

    private static List<String> ids(String s) {
        List<String> l = new ArrayList<>();
        // " 3, ,5" gives ["3", "5"]: entries are trimmed and blank ones are dropped.
        for (String x : s.split(",")) if (!x.trim().isEmpty()) l.add(x.trim());
        return l;
    }

    // ---------------------------------------------------------------- catalogue and study

    private Resp catalogue(Req r) {
        // On public routes u may be null. course() and video() then leave out buyer and progress
        // fields.
        Store.User u = r.user;
        // t receives the tail from at() inside the conditions below. It stays null where a route
        // is matched by is() alone.
        String t = null;
        if (is(r, "GET", "public/base/carousel/find")) {
            JsonArray a = new JsonArray();
            for (JsonElement e : st.seed.getAsJsonArray("banners")) {
                // The banner is copied before classBean is added, so the seed array is never
                // changed.
                JsonObject b = e.getAsJsonObject().deepCopy();
                if (!b.get("type").getAsString().equals(r.s("type"))) continue;
                b.add("classBean", course(st.find("classes", "id", b.get("classId").getAsString()), u));
                a.add(b);
            }
            return ok(a);
        }
        if ((t = at(r, "GET", "public/sale/activity/find/")) != null) {
            JsonArray a = new JsonArray();
            for (JsonElement e : st.seed.getAsJsonArray("offers")) {
                JsonObject of = e.getAsJsonObject(), c = course(st.find("classes", "id", of.get("classId").getAsString()), u);
                // The activity amount is taken from the class price in the copy that course()
                // returned.
                c.add("activity", obj("id", of.get("id"), "activityAmount", of.get("activityAmount"),
                    "amount", c.getAsJsonObject("classes").get("price"), "startTime", time(startMs),
                    "endTime", time(startMs + of.get("days").getAsLong() * 86400000L)));
                a.add(c);
            }
            return ok(a);
        }
        // When the plain find route matches, the || skips at(), so t stays null and no teacher
        // filter is applied.
        if (is(r, "GET", "public/edu/classes/find") || (t = at(r, "GET", "public/edu/classes/teacher/find/")) != null) {
            List<JsonElement> list = new ArrayList<>();
            // Lower-casing both sides makes the name filter a case-insensitive substring match.
            String name = r.s("name").toLowerCase(Locale.ROOT);
            for (JsonElement e : st.seed.getAsJsonArray("classes")) {
                JsonObject c = e.getAsJsonObject();
                if (t != null && !c.get("teacherUuid").getAsString().equals(t)) continue;
                // Each filter applies only when its parameter is non-empty. Seed values are
                // compared as strings.
                if (!r.s("isRecommend").isEmpty() && !c.get("isRecommend").getAsString().equals(r.s("isRecommend"))) continue;
                if (!r.s("classifyId").isEmpty() && !c.get("classifyId").getAsString().equals(r.s("classifyId"))) continue;
                if (!name.isEmpty() && !c.get("name").getAsString().toLowerCase(Locale.ROOT).contains(name)) continue;
                list.add(course(c, u));
            }
            return ok(page(list, r));
        }
        if ((t = at(r, "GET", "public/base/grade/classifyId/")) != null) {
            JsonArray a = new JsonArray();
            for (JsonElement e : st.seed.getAsJsonArray("grades"))
                if (e.getAsJsonObject().get("classifyId").getAsString().equals(t)) a.add(e);
            return ok(a);
        }
        // The seed array itself is returned, not a copy.
        if (is(r, "GET", "public/base/grade/find")) return ok(st.seed.getAsJsonArray("grades"));
        if ((t = at(r, "GET", "public/edu/video/classes/find/")) != null) {
            // An unknown class fails here rather than returning an empty list.
            if (st.find("classes", "id", t) == null) throw fail("课程不存在");
            return ok(videos(t, u));
        }
        if ((t = at(r, "GET", "public/teacher/video/get/")) != null) {
            JsonObject te = st.find("teachers", "id", t);
            if (te == null) throw fail("教师不存在");
            return ok(te);
        }
        if (is(r, "GET", "public/base/richText/find")) {
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement e : st.seed.getAsJsonArray("news")) list.add(e);
            return ok(page(list, r));
        }
        if ((t = at(r, "GET", "public/edu/video/audition/")) != null) {
            for (JsonElement e : videos(t, u))
                if (e.getAsJsonObject().get("audition").getAsInt() == 1) return ok(e);
            return ok(null);
        }
        if (is(r, "GET", "public/base/goodsSku/find")) {
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement e : st.seed.getAsJsonArray("commodities")) list.add(commodity(e.getAsJsonObject()));
            return ok(page(list, r));
        }
        if ((t = at(r, "GET", "action/edu/video/getNotes/")) != null) {
            JsonObject v = st.find("videos", "id", t);
            if (v == null) throw fail("视频不存在");
            v = video(v, u);
            // video() adds videoUrl only for an audition lesson or a buyer, so its absence means
            // the caller may not see the notes.
            if (v.get("videoUrl") == null) throw fail("请先购买课程");
            return ok(v);
        }
        if (is(r, "POST", "action/log/study/start") || is(r, "POST", "action/log/study/end")) {
            JsonObject v = st.find("videos", "id", r.s("videoId"));
            // The video must belong to the class sent with it.
            if (v == null || !v.get("classId").getAsString().equals(r.s("classId"))) throw fail("视频不存在");
            int last = 0;
            for (Store.StudyLog l : st.studyLogs)
                if (l.userId == u.id && String.valueOf(l.videoId).equals(r.s("videoId"))) last = l.lastPlayTime;
            // One record per session: start opens it, each end replaces it (the app sends the time since start).
            String session = u.id + "/" + v.get("id");
            if (r.path.endsWith("start")) {
                // Clearing the session means the next end call adds a new log instead of replacing
                // one from an earlier session.
                st.sessions.remove(session);
                return ok(obj("classId", v.get("classId"), "videoId", v.get("id"), "remember", last));
            }
            Store.StudyLog l = new Store.StudyLog();
            try {
                // Both times must be whole-number strings: "1.5" or an empty value fails with a
                // parameter error.
                l.studyTime = Integer.parseInt(r.s("studyTime"));
                l.lastPlayTime = Integer.parseInt(r.s("lastPlayTime"));
            } catch (NumberFormatException e) {
                throw fail("参数错误");
            }
            if (l.studyTime < 0 || l.lastPlayTime < 0) throw fail("参数错误");
            l.userId = u.id;
            l.classId = v.get("classId").getAsInt();
            l.videoId = v.get("id").getAsInt();
            // A session is credited to the day of its end call, even if it started the day before.
            l.day = day(System.currentTimeMillis());
            // put returns the log stored by the previous end call of this session, which is then
            // removed. Start, end 60, end 120 leaves a single log of 120, not 180.
            st.studyLogs.remove(st.sessions.put(session, l));
            st.studyLogs.add(l);
            return ok("记录成功");
        }
        if (is(r, "GET", "action/student/study/get")) {
            java.util.Map<String, Integer> days = new java.util.HashMap<>();
            int total = 0;
            for (Store.StudyLog l : st.studyLogs)
                if (l.userId == u.id) {
                    days.merge(l.day, l.studyTime, Integer::sum);
                    total += l.studyTime;
                }
            long d = System.currentTimeMillis();
            // With nothing logged today, the streak is counted from yesterday, so an unfinished
            // day does not break it.
            if (!days.containsKey(day(d))) d -= 86400000L;
            int run = 0;
            // The loop counts back over days whose total is above zero. Logs yesterday and the day
            // before, but none today, give 2.
            for (; days.getOrDefault(day(d), 0) > 0; d -= 86400000L) run++;
            // Both figures use integer division: 5400 seconds give 1 cumulative hour, and 119
            // seconds today give 1 minute.
            return ok(obj("todayStudyMinutes", days.getOrDefault(day(System.currentTimeMillis()), 0) / 60,
                "continuousStudy", run, "cumulativeStudyHours", total / 3600));
        }
        if (is(r, "GET", "action/sale/orders/find")) {
            JsonArray a = new JsonArray();
            List<Integer> seen = new ArrayList<>();
            for (Store.Order o : st.orders) {
                // Only paid course orders are listed, and a course bought more than once appears
                // only once.
                if (o.userId != u.id || o.flag != 1 || !"1".equals(o.type) || seen.contains(o.productId)) continue;
                seen.add(o.productId);
                JsonObject c = course(st.find("classes", "id", String.valueOf(o.productId)), u);
                JsonArray l = new JsonArray();
                l.add(c);
                a.add(obj("isDrawback", "0", "classBeanList", l,
                    "progress", String.valueOf((int) c.getAsJsonObject("classes").get("progress").getAsDouble())));
            }
            return ok(a);
        }
        if ((t = at(r, "GET", "action/edu/classes/study/get/")) != null) {
            JsonObject c = st.find("classes", "id", t);
            if (c == null) throw fail("课程不存在");
            if (!st.bought(u.id, t)) throw fail("请先购买课程");
            JsonObject cls = course(c, u).getAsJsonObject("classes");
            JsonArray list = videos(t, u);
            int finished = 0;
            // Lesson progress is a string from video(), so only exactly "100" counts as finished.
            for (JsonElement e : list) if ("100".equals(e.getAsJsonObject().get("progress").getAsString())) finished++;
            return ok(obj("lecture", cls, "progress", cls.get("progress"), "finishNum", finished, "list", list));
        }
        if ((t = at(r, "GET", "action/sale/orders/isBuy/")) != null) return ok(st.bought(u.id, t));
        if (is(r, "POST", "action/student/favorites/add") || is(r, "GET", "action/student/favorites/cancel")
            || is(r, "GET", "action/student/favorites/isFavorites")) {
            String type = r.s("type"), id = r.s("favoritesId");
            Store.Favorite f = null;
            // Type and id are matched as strings. Each route works on the caller's own favourite
            // of that type and id.
            for (Store.Favorite x : st.favorites) if (x.userId == u.id && String.valueOf(x.type).equals(type) && x.favoritesId.equals(id)) f = x;
            if (r.path.endsWith("isFavorites")) return ok(f != null);
            if (r.path.endsWith("cancel")) {
                if (f == null) throw fail("未收藏");
                st.favorites.remove(f);
                return ok("取消收藏成功");
            }
            // Only type "1" (looked up in classes) and type "2" (looked up in news) are accepted,
            // and the target must exist.
            if (!"1".equals(type) && !"2".equals(type) || st.find("1".equals(type) ? "classes" : "news", "id", id) == null)
                throw fail("收藏对象不存在");
            // Adding a favourite that already exists creates nothing new and still reports
            // success. parseInt is safe here because the type is already "1" or "2".
            if (f == null) {
                f = new Store.Favorite();
                f.id = st.nextId++;
                f.userId = u.id;
                f.type = Integer.parseInt(type);
                f.favoritesId = id;
                f.createTime = now();
                st.favorites.add(f);
            }
            return ok("收藏成功");
        }
        if (is(r, "GET", "action/student/favorites/find")) {
            List<JsonElement> list = new ArrayList<>();
            for (Store.Favorite f : st.favorites) {
                if (f.userId != u.id || !String.valueOf(f.type).equals(r.s("type"))) continue;
                JsonObject o = gson.toJsonTree(f).getAsJsonObject();
                o.remove("userId");
                JsonObject target = st.find(f.type == 1 ? "classes" : "news", "id", f.favoritesId);
                o.add("obj", f.type == 1 ? course(target, u) : target);
                // Inserting at index 0 reverses store order, so the newest favourite comes first.
                list.add(0, o);
            }
            return ok(page(list, r));
        }
        return null;
    }

    /** BasePageBean {result, total, pageNum}: pages of 10 from pageNum 1, or all without pageNum. */
    private JsonObject page(List<JsonElement> list, Req r) {
        // An empty pageNum means "return everything". Values below 1 become 1, and a non-numeric
        // value throws NumberFormatException from parseInt.
        int n = r.s("pageNum").isEmpty() ? 0 : Math.max(1, Integer.parseInt(r.s("pageNum")));
        JsonArray a = new JsonArray();
        // With 25 items, pageNum 2 takes indices 10 to 19 and pageNum 3 takes 20 to 24. Without
        // pageNum all 25 are returned, and pageNum is reported as 1.
        for (int i = n == 0 ? 0 : (n - 1) * PAGE; i < list.size() && (n == 0 || i < n * PAGE); i++) a.add(list.get(i));
        return obj("result", a, "total", list.size(), "pageNum", Math.max(n, 1));
    }

    /** A course as CourseBean: {classes, teacher}, with the figures the app shows worked out. */
    private JsonObject course(JsonObject c, Store.User u) {
        // The teacher is matched by userUuid against the class's teacherUuid, unlike the teacher
        // route, which looks teachers up by id. With no match, "teacher" becomes JSON null.
        JsonObject cls = c.deepCopy(), teacher = st.find("teachers", "userUuid", c.get("teacherUuid").getAsString());
        int lectures = 0, seconds = 0;
        double progress = 0;
        for (JsonElement e : st.seed.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            if (!v.get("classId").getAsString().equals(c.get("id").getAsString())) continue;
            lectures++;
            seconds += v.get("second").getAsInt();
            // Each lesson adds a whole percentage from 0 to 100. The sum is averaged over the
            // lessons below.
            if (u != null) progress += progress(u, v);
        }
        cls.addProperty("teacherName", teacher == null ? "" : teacher.get("name").getAsString());
        cls.addProperty("lectures", lectures);
        cls.addProperty("second", seconds);
        cls.addProperty("isBuy", u != null && st.bought(u.id, c.get("id").getAsString()) ? 1 : 0);
        // Lessons at 100, 0 and 0 give 33.333, which is rounded to two places as 33.33. A class
        // with no lessons gets 0.
        cls.addProperty("progress", lectures == 0 ? 0 : Math.round(progress / lectures * 100) / 100.0);
        return obj("classes", cls, "teacher", teacher);
    }

    private int progress(Store.User u, JsonObject v) {
        int s = st.studied(u.id, v.get("classId").getAsInt(), v.get("id").getAsInt());
        // Integer percentage of the lesson watched, capped at 100. 90 of 120 seconds gives 75, 200
        // of 120 gives 100, and 1 of 120 gives 0. The max(1, …) keeps a zero-length lesson from
        // dividing by zero.
        return Math.min(100, s * 100 / Math.max(1, v.get("second").getAsInt()));
    }

    /** A lesson row; its video and PDF URLs only for audition lessons or a buyer. */
    private JsonObject video(JsonObject v, Store.User u) {
        JsonObject o = v.deepCopy();
        String id = v.get("id").getAsString(), classId = v.get("classId").getAsString();
        JsonObject c = st.find("classes", "id", classId);
        o.addProperty("classesName", c.get("name").getAsString());
        o.addProperty("teacherUuid", c.get("teacherUuid").getAsString());
        o.addProperty("videoId", v.get("id").getAsInt());
        // 125 seconds give "02:05". Minutes are not capped, so 6000 seconds give "100:00".
        o.addProperty("duration", String.format("%02d:%02d", v.get("second").getAsInt() / 60, v.get("second").getAsInt() % 60));
        o.addProperty("isFinished", c.get("isFinished").getAsInt());
        // With no user, only audition lessons get their video, notes and homework URLs.
        if (v.get("audition").getAsInt() == 1 || (u != null && st.bought(u.id, classId))) {
            o.addProperty("videoUrl", "/media/video/" + id + ".mp4");
            o.addProperty("lectureNotes", "/media/pdf/" + id + "-notes.pdf");
            o.addProperty("homework", "/media/pdf/" + id + "-homework.pdf");
        }
        if (u != null) {
            int s = st.studied(u.id, v.get("classId").getAsInt(), v.get("id").getAsInt());
            o.addProperty("studySeconds", s);
            o.addProperty("isSeen", s > 0 ? 1 : 0);
            // Progress is sent as a string. The study route compares it with "100".
            o.addProperty("progress", String.valueOf(progress(u, v)));
        }
        return o;
    }

    private JsonArray videos(String classId, Store.User u) {
        JsonArray a = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("videos"))
            if (e.getAsJsonObject().get("classId").getAsString().equals(classId)) a.add(video(e.getAsJsonObject(), u));
        return a;
    }

    /** CommodityBean: images is a JSON array written as a string, as the app parses it. */
    private static JsonObject commodity(JsonObject g) {
        // images is replaced by its text form, so ["a.jpg"] becomes the string "[\"a.jpg\"]" on a
        // copy, and the seed keeps its array.
        JsonObject o = g.deepCopy();
        JsonArray imgs = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("images")) imgs.add(e.getAsString());
        o.addProperty("images", imgs.toString());
        return o;
    }

    // ---------------------------------------------------------------- addresses, orders, coupons

    private Resp shop(Req r) {
        Store.User u = r.user;
        String t;
        if (is(r, "GET", "action/base/user/current/get")) {
            List<Store.Address> list = new ArrayList<>();
            // A default address is inserted at the front and any other is appended.
            for (Store.Address a : st.addresses) if (a.userId == u.id) list.add(a.isDefault == 1 ? 0 : list.size(), a);
            return ok(list);
        }
        if (is(r, "POST", "action/base/user/save")) {
            if (r.s("name").isEmpty() || r.s("street").isEmpty() || r.s("areaCode").isEmpty()) throw fail("请填写完整地址");
            if (!MOBILE.matcher(r.s("mobile")).matches()) throw fail("手机号格式错误");
            Store.Address a = null;
            int count = 0;
            for (Store.Address x : st.addresses)
                if (x.userId == u.id) {
                    count++;
                    // The id is matched only among the caller's own addresses, so another user's
                    // id counts as unknown.
                    if (String.valueOf(x.id).equals(r.s("id"))) a = x;
                }
            if (a == null) {
                // An unknown id, other than an empty one or the literal "null", fails. New
                // addresses are capped at five per user with 1114.
                if (!r.s("id").isEmpty() && !"null".equals(r.s("id"))) throw fail("地址不存在");
                if (count >= 5) throw new Fail(1114, "最多保存5个地址");
                a = new Store.Address();
                a.id = st.nextId++;
                a.userId = u.id;
                st.addresses.add(a);
            }
            a.name = r.s("name");
            a.mobile = r.s("mobile");
            a.street = r.s("street");
            // code is the field region() searches by, and areaCode keeps the same value for the
            // app.
            a.areaCode = a.code = r.s("areaCode");
            region(a);
            a.isDefault = "1".equals(r.s("isDefault")) ? 1 : 0;
            // Choosing a default clears the others. Otherwise fixDefault only promotes the first
            // address when no default is left.
            fixDefault(u.id, a.isDefault == 1 ? a : null);
            return ok(null);
        }
        if (is(r, "POST", "action/base/user/del")) {
            List<String> ids = ids(r.s("ids"));
            if (!st.addresses.removeIf(a -> a.userId == u.id && ids.contains(String.valueOf(a.id)))) throw fail("地址不存在");
            // If the removed address was the default, the first remaining one becomes the default.
            fixDefault(u.id, null);
            return ok(null);
        }
        if (is(r, "POST", "action/pay/wx/app/get") || is(r, "POST", "action/pay/ali/app/get")) {
            boolean wx = r.path.contains("/wx/");
            // WeChat orders get payType 2 and Alipay orders get payType 1, and pay() builds the
            // matching order string.
            return ok(pay(newOrder(r, wx ? 2 : 1), wx));
        }
        if (is(r, "GET", "action/sale/orders/sign/find")) {
            JsonArray a = new JsonArray();
            // Walking backwards lists the newest orders first. Deleted orders are hidden.
            for (int i = st.orders.size() - 1; i >= 0; i--) {
                Store.Order o = st.orders.get(i);
                if (o.userId == u.id && !o.deleted) a.add(order(o, u));
            }
            return ok(a);
        }
        if ((t = at(r, "POST", "action/sale/orders/get/")) != null) return ok(order(myOrder(u, t, null), u));
        if ((t = at(r, "POST", "action/sale/orders/delete/")) != null) {
            Store.Order o = myOrder(u, t, null);
            // An unpaid order (flag 0) must be cancelled before it can be deleted. Deleting only
            // hides the order from this list and from myOrder.
            if (o.flag == 0) throw fail("请先取消订单");
            o.deleted = true;
            return new Resp(203, "删除成功", null);
        }
        if (is(r, "GET", "action/pay/common/again")) {
            Store.Order o = myOrder(u, null, r.s("orderNo"));
            // Only an unpaid order can be paid again.
            if (o.flag != 0) throw fail("订单状态已变更");
            String pt = r.s("payType");
            if (!pt.equals("1") && !pt.equals("2") && !pt.equals("3")) throw fail("不支持的支付方式");
            // payType "1" keeps the Alipay form, while "2" and "3" both store 2 and get the WeChat
            // JSON.
            o.payType = pt.equals("1") ? 1 : 2;
            return ok(pay(o, o.payType == 2));
        }
        if ((t = at(r, "POST", "action/pay/common/cancel/")) != null) {
            // Cancel finds the order by the orderNo in the path, not by id.
            Store.Order o = myOrder(u, null, t);
            if (o.flag != 0) throw fail("订单无法取消");
            o.flag = 2;
            // The order's coupon returns to status 0 with no order, so it can be used again.
            for (Store.CouponHistory h : st.coupons)
                if (o.couponHistoryId != null && h.id == o.couponHistoryId) {
                    h.status = 0;
                    h.orderId = null;
                }
            return ok("取消成功");
        }
        if (is(r, "POST", "action/pay/wx/refund") || is(r, "POST", "action/base/drawback/request/refund")) {
            boolean courseRefund = r.path.endsWith("wx/refund");
            Store.Order o = myOrder(u, null, r.s("orderNo"));
            // The WeChat refund route is only for course orders (type "1"), and the drawback route
            // only for commodity orders. Both need a paid order with no earlier drawback.
            if (o.flag != 1 || o.drawback != null || courseRefund != "1".equals(o.type)) throw fail("订单无法退款");
            JsonObject ob = order(o, u);
            Store.Drawback d = new Store.Drawback();
            d.id = st.nextId++;
            d.orderId = o.id;
            d.orderNo = o.orderNo;
            d.reason = r.s("reason");
            d.createTime = now();
            // A course refund takes the unseen-lesson count and the prorated amount from order().
            // A commodity refund returns the full amount paid.
            d.notSeenNum = courseRefund ? Integer.parseInt(ob.get("notSeenNum").getAsString()) : 0;
            d.amount = courseRefund ? ob.get("refundAmount").getAsDouble() : o.amount;
            d.flag = courseRefund ? 2 : 1;
            o.drawback = d;
            // A course refund marks the order 3 at once, while a commodity refund leaves it at
            // flag 1 with drawback flag 1.
            if (courseRefund) o.flag = 3;
            return ok(null);
        }
        if ((t = at(r, "GET", "action/base/drawback/getDetails/")) != null) {
            Store.Order o = myOrder(u, t, null);
            // An order without a drawback answers with null data, not a failure.
            if (o.drawback == null) return ok(null);
            JsonObject w = new JsonObject();
            w.add("drawback", gson.toJsonTree(o.drawback));
            return ok(w);
        }
        if (is(r, "GET", "action/coupon/find") || is(r, "GET", "action/coupon/history/current/get")) {
            JsonArray a = new JsonArray();
            // The classId query value is passed on as it is. coupon() applies its class checks
            // only when that value is not null.
            for (Store.CouponHistory h : st.coupons) if (h.userId == u.id) a.add(coupon(h, r.q.get("classId")));
            return ok(a);
        }
        if ((t = at(r, "POST", "action/coupon/exchange/")) != null) {
            JsonObject c = null;
            for (JsonElement e : st.seed.getAsJsonArray("coupons"))
                if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(t.trim())) c = e.getAsJsonObject();
            if (c == null) throw fail("兑换码无效");
            for (Store.CouponHistory h : st.coupons)
                if (h.userId == u.id && h.couponId == c.get("id").getAsInt()) throw fail("该兑换码已兑换");
            Store.CouponHistory h = new Store.CouponHistory();
            h.id = st.nextId++;
            h.userId = u.id;
            h.couponId = c.get("id").getAsInt();
            h.createTime = now();
            // A coupon with validDays 30 expires 30 × 86400000 ms after the exchange.
            h.endTime = time(System.currentTimeMillis() + c.get("validDays").getAsLong() * 86400000L);
            st.coupons.add(h);
            return ok("兑换成功");
        }
        if (is(r, "POST", "action/coupon/history/select")) {
            JsonObject c = st.find("classes", "id", r.s("classId"));
            if (c == null) throw fail("课程不存在");
            // usable() fails unless the caller holds this coupon and it is usable for this class.
            Store.CouponHistory h = usable(u, r.s("couponHistoryId"), r.s("classId"));
            // Price 99 with a 120 discount gives couponAmount 99 and payAmount 0. Price 199.9 with
            // 50 off gives payAmount 149.9.
            double price = c.get("price").getAsDouble(), off = coupon(h, null).get("amount").getAsDouble();
            return ok(obj("couponHistoryId", h.id, "amount", price, "couponAmount", Math.min(off, price),
                "payAmount", money(Math.max(0, price - off))));
        }
        return null;
    }

    private static double money(double v) {
        // Rounds to cents, so a floating-point result such as 149.89999 becomes 149.9.
        return Math.round(v * 100) / 100.0;
    }

    /**
     * Addresses are visited in store order. With a chosen address, every other address of the user
     * is cleared. If no default remains, the first address found becomes the default.
     */
    private void fixDefault(int userId, Store.Address chosen) {
        Store.Address first = null, def = null;
        for (Store.Address a : st.addresses) {
            if (a.userId != userId) continue;
            if (chosen != null && a != chosen) a.isDefault = 0;
            if (first == null) first = a;
            if (a.isDefault == 1) def = a;
        }
        if (def == null && first != null) first.isDefault = 1;
    }

    /** Region names of an area code, from the app's own province.json when it is there. */
    private void region(Store.Address a) {
        // The names are reset first, so an unknown code or missing regions leave the address
        // empty.
        a.provinceName = a.cityName = a.areaName = "";
        if (st.regions != null)
            for (JsonElement p : st.regions)
                for (JsonElement c : list(p, "cityList"))
                    for (JsonElement ar : list(c, "areList"))
                        if (a.code.equals(str(ar, "code"))) {
                            a.provinceName = str(p, "name");
                            a.cityName = str(c, "name");
                            a.areaName = str(ar, "name");
                        }
        a.address = a.provinceName + a.cityName + a.areaName;
    }

    private static JsonArray list(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        // A missing or non-array key gives an empty array, so the nested loops simply skip it.
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        // A missing or JSON-null key reads as "".
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private Store.Order myOrder(Store.User u, String id, String orderNo) {
        for (Store.Order o : st.orders)
            if (o.userId == u.id && !o.deleted && (String.valueOf(o.id).equals(id) || o.orderNo.equals(orderNo))) return o;
        throw fail("订单不存在");
    }

    /** A new unpaid order from a ShopBean: type "1" course (with a coupon), "2" commodity. */
    private Store.Order newOrder(Req r, int payType) {
        Store.User u = r.user;
        Store.Order o = new Store.Order();
        o.type = r.s("type");
        String pid = r.s("productId");
        if ("1".equals(o.type)) {
            JsonObject c = st.find("classes", "id", pid);
            if (c == null) throw fail("课程不存在");
            // A course still marked isFinished 0 cannot be ordered, and neither can one the user
            // has already bought.
            if (c.get("isFinished").getAsInt() == 0) throw fail("课程开发中");
            if (st.bought(u.id, pid)) throw fail("已购买该课程");
            o.totalAmount = c.get("price").getAsDouble();
            String ch = r.s("couponHistoryId");
            // An empty couponHistoryId, or the literal "null", means no coupon is applied.
            if (!ch.isEmpty() && !"null".equals(ch)) {
                Store.CouponHistory h = usable(u, ch, pid);
                // The discount is capped at the course price. The coupon is marked used (status 1)
                // when the order is created, before payment, and only cancel releases it.
                o.preAmount = Math.min(o.totalAmount, coupon(h, null).get("amount").getAsDouble());
                o.couponHistoryId = h.id;
                h.status = 1;
            }
        } else if ("2".equals(o.type)) {
            JsonObject g = st.find("commodities", "id", pid);
            if (g == null) throw fail("商品不存在");
            for (Store.Address a : st.addresses)
                if (a.userId == u.id && String.valueOf(a.id).equals(r.s("addressId"))) o.userAddress = gson.fromJson(gson.toJson(a), Store.Address.class);
            if (o.userAddress == null) throw fail("请填写收货地址");
            o.totalAmount = g.get("price").getAsDouble();
        } else throw fail("订单类型错误");
        o.id = st.nextId++;
        o.userId = u.id;
        o.productId = Integer.parseInt(pid);
        o.payType = payType;
        // A 99.9 course with a 50 coupon gives amount 49.9 after rounding to cents.
        o.amount = money(o.totalAmount - o.preAmount);
        long ms = System.currentTimeMillis();
        o.createTime = time(ms);
        // Fourteen digits of creation time followed by the id padded to six, so order id 42 ends
        // in "000042".
        o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(ms)) + String.format("%06d", o.id);
        st.orders.add(o);
        // The coupon is linked to the order only after the order has its id. cancel uses this link
        // to release the coupon.
        for (Store.CouponHistory h : st.coupons) if (o.couponHistoryId != null && h.id == o.couponHistoryId) h.orderId = o.id;
        return o;
    }

    /** The payment order string the pay SDK takes (WeChat's as JSON of PayInfoBean). */
    private String pay(Store.Order o, boolean wx) {
        // The Alipay form is a query string of order number, amount and order id.
        if (!wx) return "out_trade_no=" + o.orderNo + "&total_amount=" + o.amount + "&subject=order" + o.id;
        // The WeChat form is JSON whose sign is the hex hashCode of orderNo plus amount. The same
        // order and amount always give the same sign.
        return obj("appid", "wx-stand-in", "partnerid", "stand-in", "prepayid", "prepay" + o.orderNo,
            "noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp", System.currentTimeMillis() / 1000,
            "package", "Sign=WXPay", "packageX", "Sign=WXPay", "sign", Integer.toHexString((o.orderNo + o.amount).hashCode()),
            "orderNo", o.orderNo).toString();
    }

    /** OrderBean: {order, lecture | goodsSku, userAddress, subjectName, teaherImage, notSeenNum, refundAmount}. */
    private JsonObject order(Store.Order o, Store.User u) {
        // The order fields are flattened into one object, and "order" appears on every kind of
        // order.
        JsonObject b = obj("order", obj("id", o.id, "orderNo", o.orderNo, "flag", o.flag, "type", o.type,
            "productId", o.productId, "payType", o.payType, "amount", o.amount, "totalAmount", o.totalAmount,
            "preAmount", o.preAmount, "createTime", o.createTime, "number", o.number));
        if ("1".equals(o.type)) {
            JsonObject c = course(st.find("classes", "id", String.valueOf(o.productId)), u);
            b.add("lecture", c.get("classes"));
            b.addProperty("subjectName", c.getAsJsonObject("classes").get("subjectName").getAsString());
            // The teacher image is added only when course() found a teacher, because a missing
            // teacher is JSON null.
            if (c.get("teacher").isJsonObject()) b.add("teaherImage", c.getAsJsonObject("teacher").get("image"));
            int all = 0, notSeen = 0;
            for (JsonElement e : videos(String.valueOf(o.productId), null)) {
                all++;
                // Lessons are listed without a user just to get their ids. A lesson counts as
                // unseen when the buyer's studied seconds for it are zero.
                if (st.studied(u.id, o.productId, e.getAsJsonObject().get("id").getAsInt()) == 0) notSeen++;
            }
            b.addProperty("notSeenNum", String.valueOf(notSeen));
            // The refund is paid in proportion to the unseen lessons: 99 paid with 3 of 10 lessons
            // unseen gives 29.7.
            b.addProperty("refundAmount", all == 0 ? 0 : money(o.amount * notSeen / all));
        } else {
            b.add("goodsSku", commodity(st.find("commodities", "id", String.valueOf(o.productId))));
            // Commodity orders show the address snapshot taken when the order was made.
            b.add("userAddress", gson.toJsonTree(o.userAddress));
        }
        return b;
    }

    /** CouponBean of a held coupon; isUsable for the class when one is given. */
    private JsonObject coupon(Store.CouponHistory h, String classId) {
        JsonObject c = st.find("coupons", "id", String.valueOf(h.couponId));
        JsonObject o = obj("id", h.id, "couponId", h.couponId, "name", c.get("name"), "amount", c.get("amount"),
            "fullAmount", c.get("fullAmount"), "startTime", h.createTime, "endTime", h.endTime, "status", h.status, "selected", false);
        // A coupon is usable only while its status is 0 and the current time string sorts before
        // endTime. A used or expired coupon is never usable.
        boolean ok = h.status == 0 && time(System.currentTimeMillis()).compareTo(h.endTime) < 0;
        if (ok && classId != null) {
            JsonObject cls = st.find("classes", "id", classId);
            // An empty classIds list makes the coupon valid for every class. Otherwise the class
            // must be listed in it.
            boolean listed = c.getAsJsonArray("classIds").size() == 0;
            for (JsonElement e : c.getAsJsonArray("classIds")) listed |= e.getAsString().equals(classId);
            // The class price must reach fullAmount: with fullAmount 100, a 99 class is refused.
            ok = cls != null && listed && cls.get("price").getAsDouble() >= c.get("fullAmount").getAsDouble();
        }
        o.addProperty("isUsable", ok ? 1 : 0);
        return o;
    }

    private Store.CouponHistory usable(Store.User u, String historyId, String classId) {
        // Only the caller's own coupon with this history id counts, and it must be usable for this
        // class. Otherwise the call fails.
        for (Store.CouponHistory h : st.coupons)
            if (h.userId == u.id && String.valueOf(h.id).equals(historyId)
                && coupon(h, classId).get("isUsable").getAsInt() == 1) return h;
        throw fail("优惠券不可用");
    }
}
