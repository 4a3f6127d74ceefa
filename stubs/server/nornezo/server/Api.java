// Stand-in for the insurer's backend: the API endpoints the app calls, each doing its work on an in-memory
// store seeded from seed.json. Replies take the shapes the app parses: the old one {result, message, ...}
// (ResponseData, UserInfo, BankData and the other data/ classes), ApiModel {err_code, err_msg, result}
// and ApiNewModel {code, msg, result, page}.
package nornezo.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import nornezo.server.StandInServer.Req;

import javax.crypto.Cipher;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

final class Api {

    /** Envelope values as the app's ApiModel, ApiNewModel and HttpCode read them. */
    static final int OK = 0, FAIL = 1;
    private static final Gson GSON = new Gson();
    private static final long DAY = 24L * 3600 * 1000;

    final JsonObject db;
    final Map<String, String> sms = new HashMap<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    String picture;
    private final String base;
    private final PrivateKey key;
    private final Random rnd = new SecureRandom();
    private long nextId = 5000;

    Api(String seed, File pem, String base) throws java.io.IOException {
        this.base = base;
        db = JsonParser.parseString(seed).getAsJsonObject();
        JsonObject defaults = db.getAsJsonObject("defaults");
        for (String table : defaults.keySet()) {
            JsonElement d = defaults.get(table);
            if (d.isJsonPrimitive()) d = defaults.get(d.getAsString());
            for (JsonObject row : rows(table, x -> true)) fill(row, d.getAsJsonObject());
        }
        for (String table : db.keySet()) {
            if (!db.get(table).isJsonArray()) continue;
            for (JsonObject row : rows(table, x -> true)) { flatten(row, "assistant"); flatten(row, "insure"); }
        }
        for (JsonObject u : rows("users", x -> true)) u.addProperty("password", hash(u.remove("pass").getAsString()));
        for (JsonObject o : rows("orders", x -> true)) {
            JsonObject full = order(s(o, "user_id"), find("products", "id", s(o, "insurance_id")), s(o, "free_id"));
            for (String k : o.keySet()) full.add(k, o.get(k));
            if (!s(full, "policy_code").isEmpty()) full.addProperty("policy_pdfurl", pdfUrl(s(full, "policy_code")));
            for (String k : full.keySet()) o.add(k, full.get(k));
        }
        key = pem.exists() ? readKey(pem) : null;
    }

    JsonElement call(String k, Req r) {
        return switch (k) {
            case "logic/user/login" -> login(r);
            case "logic/user/register" -> register(r);
            case "logic/user/forget_password" -> forget(r);
            case "logic/user/send_message_user" -> sendSms(r);
            case "logic/user/messageCheck" -> smsOk(r.p("mobile"), r.p("code")) ? model("验证成功") : modelFail("验证码错误");
            case "logic/sys/home_prompt_v1" -> model(obj("prompt", s(cfg(), "prompt")));
            case "logic/user/user_view" -> userView(r);
            case "logic/user/user_website_update" -> websiteUpdate(r);
            case "logic/user/user_real_update" -> realUpdate(r);
            case "logic/user/password_update" -> passwordUpdate(r);
            case "logic/user/userCenter" -> userCenter(r);
            case "logic/user/user_point_view" -> pointView(r);
            case "logic/user/insuer_list" -> user(r.p("user_id")) == null ? fail("用户不存在") : ok("insuerlist", arr(rows("insurers", x -> s(x, "user_id").equals(r.p("user_id")))));
            case "logic/user/insuer_insert" -> insertInsurer(r);
            case "logic/user/insuer_remove" -> removeInsurer(r);
            case "logic/user/card_list" -> user(r.p("user_id")) == null ? fail("用户不存在") : ok("cardlist", arr(cards(r.p("user_id"))));
            case "logic/user/card_insert" -> insertCard(r);
            case "logic/user/card_remove" -> remove("cards", r.p("id")) ? ok() : fail("银行卡不存在");
            case "logic/user/branch_view" -> branches(r);
            case "logic/user/coin_list" -> coinList(r);
            case "logic/user/coin_insert" -> withdraw(r);
            case "logic/user/mail_list" -> user(r.p("user_id")) == null ? fail("用户不存在")
                    : ok("rs", page(newest(rows("mails", x -> s(x, "user_id").equals(r.p("user_id")))), num(r.p("page")), i(cfg(), "pageSize")));
            case "logic/user/mail_view" -> mailView(r);
            case "logic/user/suggestion_insert" -> suggestion(r);
            case "logic/user/priority_use" -> coupon(r);
            case "logic/user/getFishOrderPage" -> fish(r);
            case "logic/sys/last_version" -> version(r);
            case "logic/sys/advertisement_list" -> ok("advertisementlist", arr(rows("ads", x -> s(x, "type").equals(r.p("type")))));
            case "logic/sys/upload" -> upload(r);
            case "logic/home/startupPage" -> splash(r);
            case "logic/home" -> home();
            case "logic/home/claimPage" -> fresh(t("claims"), null);
            case "logic/freeinsurance/list" -> freeList(r);
            case "logic/freeinsurance/free_list" -> ok("freeviewlist", arr(rows("frees", x -> s(x, "isnext").equals(r.p("isnext") == null ? "0" : r.p("isnext")))));
            case "logic/freeinsurance/detail" -> detail(r, false);
            case "logic/safeguard/detail" -> detail(r, true);
            case "logic/freeinsurance/free_order_point_insert_v1" -> freeOrder(r);
            case "logic/safeguard/qualify/check" -> qualify(r);
            case "logic/freeinsurance/discussion_list" -> discussions(r);
            case "logic/freeinsurance/discussion_insert" -> discuss(r);
            case "logic/freeinsurance/reply_insert" -> reply(r);
            case "logic/policy/confirm_v1" -> confirm(r);
            case "logic/policy/insure_v1" -> insure(r);
            case "logic/policy/claimView" -> claimView(r);
            case "logic/policy/claim_v1" -> claim(r, false);
            case "logic/safeguard/claim" -> claim(r, true);
            case "logic/policy/download_pdf" -> pdf(r.p("code"), r.p("order_id"), r.p("insurance_id"), false);
            case "logic/safeguard/download_pdf" -> pdf(r.p("policyNo"), r.p("orderId"), r.p("insuranceId"), true);
            default -> null;
        };
    }

    // ---- accounts, codes ----

    private JsonObject login(Req r) {
        JsonObject u = find("users", "mobile", r.p("mobile"));
        if (u == null) return fail("该手机号未注册");
        if (r.p("code") != null) {
            if (!smsOk(s(u, "mobile"), r.p("code"))) return fail("验证码错误");
            sms.remove(s(u, "mobile"));
        } else if (!hash(r.p("password")).equals(s(u, "password"))) return fail("密码错误");
        u.addProperty("logintime", now());
        return ok("mail_num", unread(u), "user", u);
    }

    private JsonObject register(Req r) {
        String mobile = r.p("mobile");
        if (find("users", "mobile", mobile) != null) return fail("该手机号已注册");
        if (!smsOk(mobile, r.p("code"))) return fail("验证码错误");
        if (blank(r.p("password"))) return fail("密码不能为空");
        JsonObject u = obj("id", id(), "mobile", mobile, "password", hash(r.p("password")), "nickname", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)),
                "createtime", ms(), "logintime", now());
        fill(u, db.getAsJsonObject("defaults").getAsJsonObject("users"));
        t("users").add(u);
        sms.remove(mobile);
        return ok("mail_num", 0, "user", u);
    }

    private JsonObject forget(Req r) {
        JsonObject u = find("users", "mobile", r.p("mobile"));
        if (u == null) return fail("该手机号未注册");
        if (!smsOk(s(u, "mobile"), r.p("code"))) return fail("验证码错误");
        if (blank(r.p("password"))) return fail("密码不能为空");
        u.addProperty("password", hash(r.p("password")));
        sms.remove(s(u, "mobile"));
        return ok();
    }

    /** Sends (prints and keeps) a new SMS code once the picture code matches; module 1 registers a new mobile. */
    private JsonObject sendSms(Req r) {
        String mobile = r.p("mobile");
        if (picture == null || !picture.equalsIgnoreCase(String.valueOf(r.p("strCode")))) return fail("图片验证码错误");
        if (mobile == null || !mobile.matches("1\\d{10}")) return fail("手机号码格式不正确");
        boolean known = find("users", "mobile", mobile) != null;
        if ("1".equals(r.p("module")) && known) return fail("该手机号已注册");
        if (!"1".equals(r.p("module")) && !known) return fail("该手机号未注册");
        picture = null;
        String code = digits(6);
        sms.put(mobile, code);
        System.out.println("[stand-in] SMS code for " + mobile + ": " + code);
        return ok();
    }

    String newPictureCode() {
        picture = digits(4);
        System.out.println("[stand-in] picture code: " + picture);
        return picture;
    }

    private boolean smsOk(String mobile, String code) { return code != null && code.equals(sms.get(mobile)); }

    private JsonObject userView(Req r) {
        JsonObject u = user(r.p("id"));
        if (u == null || !signed(r, u, "id", s(u, "id"))) return fail("用户校验失败");
        return ok("mail_num", unread(u), "user", u);
    }

    private JsonObject websiteUpdate(Req r) {
        JsonObject u = user(r.p("id"));
        if (u == null) return fail("用户不存在");
        int n = 0;
        for (String f : new String[]{"nickname", "address", "image"}) {
            if (r.p(f) == null) continue;
            if (blank(r.p(f))) return fail("内容不能为空");
            u.addProperty(f, r.p(f));
            n++;
        }
        return n == 0 ? fail("没有要修改的内容") : ok();
    }

    /** Real-name data; the key must carry this id, code and psw. The person also becomes the user's own insured person. */
    private JsonObject realUpdate(Req r) {
        JsonObject u = user(r.p("id"));
        if (u == null || !signed(r, u, "id", s(u, "id"), "code", r.p("code"))) return fail("用户校验失败");
        if (blank(r.p("name")) || blank(r.p("code"))) return fail("姓名和证件号码不能为空");
        String[] f = {"name", "type", "birthday", "sex", "code"};
        for (String k : f) u.addProperty(k, String.valueOf(r.p(k)));
        JsonObject self = rows("insurers", x -> s(x, "user_id").equals(s(u, "id")) && "1".equals(s(x, "isself"))).stream().findFirst().orElse(null);
        if (self == null) t("insurers").add(self = obj("id", id(), "user_id", s(u, "id"), "isself", "1", "createtime", ms()));
        for (String k : f) self.addProperty(k, String.valueOf(r.p(k)));
        return ok();
    }

    private JsonObject passwordUpdate(Req r) {
        JsonObject u = user(r.p("id"));
        if (u == null || !signed(r, u, "id", s(u, "id"), "password", r.p("password"), "newpassword", r.p("newpassword"))) return fail("用户校验失败");
        if (!hash(r.p("password")).equals(s(u, "password"))) return fail("原密码错误");
        if (blank(r.p("newpassword"))) return fail("新密码不能为空");
        u.addProperty("password", hash(r.p("newpassword")));
        return ok("psw", s(u, "password"));
    }

    private JsonObject userCenter(Req r) {
        JsonObject u = user(r.p("id"));
        JsonObject res = obj("cardList", arr(u == null ? List.of() : cards(s(u, "id"))), "signPoint", i(cfg(), "signPoint"),
                "signStatus", u == null ? "0" : s(u, "signStatus"));
        if (u == null) return freshFail("用户不存在", blank(r.p("id")) ? res : null);
        res.add("user", u);
        return fresh(res, null);
    }

    private JsonObject pointView(Req r) {
        JsonObject u = user(r.p("id"));
        return u == null ? modelFail("用户不存在") : model(obj("point", i(u, "point")));
    }

    // ---- insured persons, cards, coins, mail ----

    private JsonObject insertInsurer(Req r) {
        String uid = r.p("user_id");
        if (user(uid) == null) return fail("用户不存在");
        if (blank(r.p("name")) || blank(r.p("code"))) return fail("姓名和证件号码不能为空");
        if (!rows("insurers", x -> s(x, "user_id").equals(uid) && s(x, "code").equalsIgnoreCase(r.p("code"))).isEmpty()) return fail("该被保人已存在");
        t("insurers").add(obj("id", id(), "user_id", uid, "name", r.p("name"), "type", r.p("type"), "birthday", r.p("birthday"),
                "sex", r.p("sex"), "code", r.p("code"), "isself", "0", "createtime", ms()));
        return ok();
    }

    private JsonObject removeInsurer(Req r) {
        JsonObject p = find("insurers", "id", r.p("id"));
        if (p == null) return fail("被保人不存在");
        if ("1".equals(s(p, "isself"))) return fail("不能删除本人");
        remove("insurers", r.p("id"));
        return ok();
    }

    private List<JsonObject> cards(String uid) { return rows("cards", x -> s(x, "user_id").equals(uid)); }

    private JsonObject insertCard(Req r) {
        String uid = r.p("user_id"), code = r.p("code");
        if (user(uid) == null) return fail("用户不存在");
        if (code == null || code.length() < 6) return fail("银行卡号不正确");
        if (blank(r.p("bank"))) return fail("请选择银行");
        if (cards(uid).stream().anyMatch(c -> s(c, "code").equals(code))) return fail("该银行卡已绑定");
        long now = ms();
        t("cards").add(obj("id", id(), "state", 1, "createtime", now, "updatetime", now, "code", code, "bank", r.p("bank"),
                "province", r.p("province"), "city", r.p("city"), "name", r.p("name"), "user_id", uid));
        return ok();
    }

    /** Branch names of the bank in the province and city (names match when one starts with the other), filtered by name. */
    private JsonObject branches(Req r) {
        JsonArray names = new JsonArray();
        for (JsonObject b : rows("branches", x -> s(x, "bank").equals(r.p("bank")) && like(s(x, "province"), r.p("province"))
                && like(s(x, "city"), r.p("city")) && (blank(r.p("name")) || s(x, "name").contains(r.p("name"))))) names.add(s(b, "name"));
        return ok("branchlist", names);
    }

    private JsonObject coinList(Req r) {
        JsonObject u = user(r.p("user_id"));
        if (u == null) return fail("用户不存在");
        return ok("user", u, "rs", page(newest(rows("coins", x -> s(x, "user_id").equals(s(u, "id")))), num(r.p("page")), i(cfg(), "pageSize")));
    }

    /** A withdrawal to one of the user's cards: key and SMS code checked, the balance lowered, a ledger row added. */
    private JsonObject withdraw(Req r) {
        JsonObject u = user(r.p("user_id"));
        if (u == null) return fail("用户不存在");
        if (!signed(r, u, "money", r.p("money"), "user_id", s(u, "id"), "verification", r.p("verification"))) return fail("用户校验失败");
        if (!smsOk(s(u, "mobile"), r.p("verification"))) return fail("验证码错误");
        double money;
        try { money = Double.parseDouble(r.p("money")); } catch (RuntimeException e) { money = 0; }
        if (money <= 0) return fail("请输入正确的金额");
        if (money > u.get("money").getAsDouble() + 1e-9) return fail("可提现金额不足");
        if (cards(s(u, "id")).stream().noneMatch(c -> s(c, "code").equals(r.p("code")))) return fail("银行卡不存在");
        u.addProperty("money", Math.round((u.get("money").getAsDouble() - money) * 100) / 100.0);
        t("coins").add(obj("id", id(), "user_id", s(u, "id"), "createtime", ms(), "sign", "-", "money", r.p("money"),
                "status", name("coinStatus", r.p("status")), "module", name("coinModule", r.p("module")), "code", r.p("code"),
                "bank", r.p("bank"), "branch", r.p("branch"), "policy_name", "", "remark", ""));
        sms.remove(s(u, "mobile"));
        return ok();
    }

    private JsonObject mailView(Req r) {
        JsonObject m = find("mails", "r_id", r.p("r_id"));
        if (m == null) return fail("消息不存在");
        m.addProperty("r_isread", "1");
        return ok("mail", m);
    }

    private JsonObject suggestion(Req r) {
        if (user(r.p("user_id")) == null) return fail("用户不存在");
        if (blank(r.p("content"))) return fail("反馈内容不能为空");
        t("suggestions").add(obj("id", id(), "user_id", r.p("user_id"), "content", r.p("content"), "createtime", ms()));
        return ok();
    }

    /** A coupon code (any case) is used once; it gives the user an order for its product. */
    private JsonObject coupon(Req r) {
        JsonObject u = user(r.p("user_id"));
        if (u == null) return fail("用户不存在");
        JsonObject c = rows("coupons", x -> s(x, "code").equalsIgnoreCase(String.valueOf(r.p("code")))).stream().findFirst().orElse(null);
        if (c == null) return fail("优惠码无效");
        if (!s(c, "used_by").isEmpty()) return fail("优惠码已被使用");
        JsonObject p = find("products", "id", s(c, "insurance_id"));
        c.addProperty("used_by", s(u, "id"));
        t("orders").add(order(s(u, "id"), p, ""));
        return ok("insurance", p);
    }

    private JsonObject fish(Req r) {
        JsonObject f = find("fishMembers", "mobile", r.p("mobile"));
        return f == null ? freshFail("用户信息未找到", null) : fresh(f, null);
    }

    private JsonObject version(Req r) {
        List<JsonObject> v = rows("versions", x -> s(x, "type").equalsIgnoreCase(String.valueOf(r.p("type"))));
        return v.isEmpty() ? fail("暂无版本信息") : ok("version", v.get(v.size() - 1));
    }

    private JsonObject upload(Req r) {
        if (r.files.isEmpty()) return modelFail("没有上传文件");
        JsonArray urls = new JsonArray();
        for (int j = 0; j < r.files.size(); j++) {
            String name = id() + "-" + r.fileNames.get(j).replaceAll("[^A-Za-z0-9._-]", "_");
            uploads.put(name, r.files.get(j));
            urls.add(base + "/uploads/" + name);
        }
        return model(urls);
    }

    // ---- home, products, comments ----

    /** The splash with the asked sort number or the next one after it, else the first again. */
    private JsonObject splash(Req r) {
        List<JsonObject> all = rows("splashes", x -> true);
        if (all.isEmpty()) return freshFail("暂无启动页", null);
        all.sort((a, b) -> i(a, "sort") - i(b, "sort"));
        int no = num(r.p("sortNo"));
        return fresh(all.stream().filter(x -> i(x, "sort") >= no).findFirst().orElse(all.get(0)), null);
    }

    private JsonObject home() {
        JsonObject h = db.getAsJsonObject("home");
        return fresh(obj("freeIns", obj("title", s(h, "freeTitle"), "subTitle", s(h, "freeSubTitle"), "list", arr(rows("frees", x -> "0".equals(s(x, "isnext"))))),
                "superIns", obj("title", s(h, "insureTitle"), "subTitle", s(h, "insureSubTitle"), "list", t("insureItems")),
                "safeOfficer", db.get("safeOfficer"), "homeBanners", t("banners")), null);
    }

    private JsonObject freeList(Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject f : rows("frees", x -> "0".equals(s(x, "isnext")))) {
            JsonObject p = find("products", "id", s(f, "insurance_id"));
            items.add(obj("id", s(f, "id"), "name", s(f, "name"), "image", s(f, "image"), "insurance_id", s(f, "insurance_id"), "url", s(p, "url"),
                    "point", s(p, "point"), "title", s(p, "title"), "sub_title", s(p, "voice")));
        }
        int no = num(r.p("pageNo")), size = Math.max(1, num(r.p("pageSize")));
        int from = Math.min(items.size(), (no - 1) * size);
        return fresh(arr(items.subList(from, Math.min(items.size(), from + size))),
                obj("pageNo", no, "pageSize", size, "total", items.size(), "totalPage", (items.size() + size - 1) / size));
    }

    /** Product detail with the user's pick state: 0 can get it, 1 sold out, 2 already got (safeguard: within 30 days). */
    private JsonObject detail(Req r, boolean safeguard) {
        JsonObject p = find("products", "id", r.p("insurance_id"));
        if (p == null || safeguard != p.get("safeguard").getAsBoolean()) return modelFail("产品不存在");
        String uid = String.valueOf(r.p("user_id")), pid = s(p, "id");
        JsonObject free = safeguard ? null : find("frees", "insurance_id", pid);
        String pick = "";
        if (safeguard) pick = recent(uid, pid) ? "2" : "0";
        else if (free != null) pick = !rows("orders", o -> s(o, "user_id").equals(uid) && s(o, "free_id").equals(s(free, "id"))).isEmpty() ? "2"
                : i(free, "left") <= 0 ? "1" : "0";
        return model(obj("insurance", p, "favorites", 0, "evaluate", 0, "free", free,
                "evaluatenum", rows("discussions", x -> s(x, "insurance_id").equals(pid)).size(), "pickStatus", pick));
    }

    /** Getting a free product costs its points: one per user while stock lasts. */
    private JsonObject freeOrder(Req r) {
        JsonObject u = user(r.p("user_id")), f = find("frees", "id", r.p("free_id"));
        if (u == null) return modelFail("用户不存在");
        if (f == null) return modelFail("产品不存在");
        JsonObject p = find("products", "id", s(f, "insurance_id"));
        if (!rows("orders", o -> s(o, "user_id").equals(s(u, "id")) && s(o, "free_id").equals(s(f, "id"))).isEmpty()) return modelFail("您已领取过此零险");
        if (i(f, "left") <= 0) return modelFail("已售罄");
        if (i(u, "point") < i(p, "point")) return modelFail(i(cfg(), "outOfPointCode"), "积分不足");
        u.addProperty("point", i(u, "point") - i(p, "point"));
        f.addProperty("left", i(f, "left") - 1);
        JsonObject o = order(s(u, "id"), p, s(f, "id"));
        t("orders").add(o);
        return model(obj("order_id", s(o, "order_id"), "insurance", p));
    }

    private JsonObject qualify(Req r) {
        JsonObject u = user(r.p("user_id"));
        if (u == null) return freshFail("用户不存在", null);
        if (s(u, "code").isEmpty()) return freshFail("请先完善实名信息", null);
        JsonObject p = rows("products", x -> x.get("safeguard").getAsBoolean()).get(0);
        return recent(s(u, "id"), s(p, "id")) ? freshFail("您的保障已生效，一个月内不可再购买", null) : fresh("可以购买", null);
    }

    private boolean recent(String uid, String pid) {
        long since = ms() - 30 * DAY;
        return !rows("orders", o -> s(o, "user_id").equals(uid) && s(o, "insurance_id").equals(pid) && o.get("order_createtime").getAsLong() > since).isEmpty();
    }

    private JsonObject discussions(Req r) {
        JsonObject p = find("products", "id", r.p("insurance_id"));
        if (p == null) return fail("产品不存在");
        return ok("insurance", p, "rs", page(newest(rows("discussions", x -> s(x, "insurance_id").equals(s(p, "id")))), num(r.p("page")), i(cfg(), "commentPageSize")));
    }

    private JsonObject discuss(Req r) {
        JsonObject u = user(r.p("user_id")), p = find("products", "id", r.p("insurance_id"));
        if (u == null) return fail("请先登录");
        if (p == null) return fail("产品不存在");
        if (blank(r.p("content"))) return fail("评论内容不能为空");
        t("discussions").add(obj("id", id(), "insurance_id", s(p, "id"), "user_id", s(u, "id"), "name", s(u, "nickname"), "image", s(u, "image"),
                "content", r.p("content"), "updatetime", now(), "replyviewlist", new JsonArray()));
        return ok();
    }

    /** A reply to a comment (no reply_id) or to one of its replies. */
    private JsonObject reply(Req r) {
        JsonObject u = user(r.p("user_id")), d = find("discussions", "id", r.p("discussion_id"));
        if (u == null) return fail("请先登录");
        if (d == null || !s(d, "insurance_id").equals(r.p("insurance_id"))) return fail("评论不存在");
        if (blank(r.p("content"))) return fail("回复内容不能为空");
        JsonObject to = d;
        String toId = s(d, "user_id"), toName = s(d, "name");
        if (!blank(r.p("reply_id"))) {
            to = null;
            for (JsonElement e : d.getAsJsonArray("replyviewlist")) if (s(e.getAsJsonObject(), "id").equals(r.p("reply_id"))) to = e.getAsJsonObject();
            if (to == null) return fail("回复不存在");
            toId = s(to, "from_id");
            toName = s(to, "from_name");
        }
        d.getAsJsonArray("replyviewlist").add(obj("id", id(), "discussion_id", s(d, "id"), "from_id", s(u, "id"), "from_name", s(u, "nickname"),
                "to_id", toId, "to_name", toName, "content", r.p("content"), "createtime", now()));
        return ok();
    }

    // ---- orders and claims ----

    /** An unused order (status 0) answers its product and the cover dates it would get. */
    private JsonObject confirm(Req r) {
        JsonObject o = find("orders", "order_id", r.p("order_id"));
        if (o == null || !"0".equals(s(o, "order_status"))) return modelFail(o == null ? "订单不存在" : "该订单已使用");
        JsonObject p = find("products", "id", s(o, "insurance_id"));
        long start = ms() + DAY;
        return model(obj("name", s(p, "name"), "insurance_id", s(p, "id"), "starttime", date(start), "endtime", date(start + term(p) * DAY)));
    }

    private JsonObject insure(Req r) {
        JsonObject o = find("orders", "order_id", r.p("order_id"));
        if (o == null || !"0".equals(s(o, "order_status"))) return modelFail(o == null ? "订单不存在" : "该订单已使用");
        if (!s(o, "insurance_id").equals(r.p("insuer_id"))) return modelFail("产品不符");
        if (o.get("isCarNum").getAsBoolean() && blank(r.p("parameter"))) return modelFail("请输入车牌号");
        long start, end;
        try {
            start = new SimpleDateFormat("yyyy-MM-dd").parse(r.p("starttime")).getTime();
            end = new SimpleDateFormat("yyyy-MM-dd").parse(r.p("endtime")).getTime();
        } catch (Exception e) {
            return modelFail("保障日期不正确");
        }
        String code = "PC" + s(o, "order_id") + digits(4);
        o.addProperty("order_status", "1");
        o.addProperty("policy_status", "1");
        o.addProperty("policy_id", id());
        o.addProperty("policy_code", code);
        o.addProperty("policy_starttime", start);
        o.addProperty("policy_endtime", end);
        o.addProperty("policy_insuretime", ms());
        o.addProperty("policy_pdfurl", pdfUrl(code));
        o.addProperty("plate", String.valueOf(r.p("parameter")));
        o.addProperty("plate_type", String.valueOf(r.p("realname")));
        return model("投保成功");
    }

    private JsonObject claimView(Req r) {
        String pid = r.p("insuranceId");
        if (find("products", "id", pid) == null) return modelFail("产品不存在");
        List<JsonObject> slots = rows("claimSlots", x -> s(x, "insurance_id").equals(pid));
        if (slots.isEmpty()) slots = rows("claimSlots", x -> "*".equals(s(x, "insurance_id")));
        JsonArray list = new JsonArray();
        for (JsonObject s : slots) { JsonObject c = s.deepCopy(); c.addProperty("insurance_id", pid); list.add(c); }
        return model(obj("affiliateList", list));
    }

    /** A claim on an insured policy (status 1), with photos uploaded here; the order moves to claimed (2). */
    private JsonObject claim(Req r, boolean safeguard) {
        JsonObject o = find("orders", "policy_id", r.p("policy_id"));
        if (o == null || !s(o, "policy_code").equals(r.p("code"))) return modelFail("保单不存在");
        if (safeguard != find("products", "id", s(o, "insurance_id")).get("safeguard").getAsBoolean()) return modelFail("保单不存在");
        if (!"1".equals(s(o, "order_status"))) return modelFail("该保单当前不可理赔");
        JsonArray photos = new JsonArray();
        for (String a : r.all("attachments")) {
            if (blank(a)) continue;
            if (!a.contains("/uploads/") || !uploads.containsKey(a.substring(a.lastIndexOf('/') + 1))) return modelFail("理赔资料无效");
            photos.add(a);
        }
        if (photos.isEmpty()) return modelFail("请上传理赔资料");
        o.addProperty("order_status", "2");
        o.addProperty("policy_status", "2");
        o.addProperty("policy_claimtime", now());
        o.add("attachments", photos);
        return model("提交成功");
    }

    private JsonObject pdf(String code, String orderId, String insuranceId, boolean wrapped) {
        JsonObject o = find("orders", "order_id", orderId);
        boolean found = o != null && !s(o, "policy_code").isEmpty() && s(o, "policy_code").equals(code) && s(o, "insurance_id").equals(insuranceId);
        if (wrapped) return found ? model(obj("pdfurl", s(o, "policy_pdfurl"))) : modelFail("保单不存在");
        return found ? obj("pdfurl", s(o, "policy_pdfurl")) : obj("message", "保单不存在");
    }

    /** A new unused order, in the shape the order list page hands to the app. */
    private JsonObject order(String uid, JsonObject p, String freeId) {
        long now = ms();
        JsonObject o = obj("order_id", id(), "user_id", uid, "free_id", freeId, "order_title", s(p, "name"), "order_money", i(p, "money"),
                "order_endtime", now + 30 * DAY, "order_createtime", now, "order_type", s(p, "type"), "order_description", s(p, "title"),
                "policy_money", s(p, "money"), "insurance_id", s(p, "id"), "insurance_insure", s(p, "insure"), "insurance_claims", s(p, "claims"),
                "insurance_image", s(p, "image"), "insurance_assistant", s(p, "assistant"), "insurance_type", s(p, "type"), "isCarNum", p.get("isCarNum"));
        fill(o, db.getAsJsonObject("defaults").getAsJsonObject("orders"));
        return o;
    }

    private String pdfUrl(String code) { return base + "/policy/" + code + ".pdf"; }

    String pageTitle(String name) { JsonObject p = db.getAsJsonObject("pages"); return p.has(name) ? p.get(name).getAsString() : null; }

    // ---- envelopes ----

    static JsonObject ok(Object... kv) { JsonObject o = obj("result", "success", "message", "操作成功"); put(o, kv); return o; }

    static JsonObject fail(String msg) { return obj("result", "fail", "message", msg); }

    static JsonObject model(Object result) { return obj("err_code", OK, "err_msg", "", "result", result); }

    static JsonObject modelFail(String msg) { return modelFail(FAIL, msg); }

    static JsonObject modelFail(int code, String msg) { return obj("err_code", code, "err_msg", msg); }

    static JsonObject fresh(Object result, JsonObject page) { JsonObject o = obj("code", OK, "msg", "success", "result", result); put(o, "page", page); return o; }

    static JsonObject freshFail(String msg, Object result) { JsonObject o = obj("code", FAIL, "msg", msg); put(o, "result", result); return o; }

    // ---- store helpers ----

    JsonArray t(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    List<JsonObject> rows(String table, Predicate<JsonObject> f) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : t(table)) if (f.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject find(String table, String field, String value) {
        return value == null ? null : rows(table, x -> value.equals(s(x, field))).stream().findFirst().orElse(null);
    }

    private boolean remove(String table, String id) {
        JsonObject row = find(table, "id", id);
        return row != null && t(table).remove(row);
    }

    private JsonObject user(String id) { return find("users", "id", id); }

    private JsonObject cfg() { return db.getAsJsonObject("config"); }

    private int unread(JsonObject u) { return rows("mails", m -> s(m, "user_id").equals(s(u, "id")) && "0".equals(s(m, "r_isread"))).size(); }

    private String name(String map, String code) { JsonObject m = cfg().getAsJsonObject(map); return m.has(String.valueOf(code)) ? s(m, code) : String.valueOf(code); }

    private static List<JsonObject> newest(List<JsonObject> rows) { Collections.reverse(rows); return rows; }

    private static JsonObject page(List<JsonObject> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        return obj("isLastPage", to >= all.size(), "items", arr(all.subList(from, to)));
    }

    /** True when the RSA key field decrypts to name=value pairs holding the given ones and the user's psw. */
    private boolean signed(Req r, JsonObject u, String... expected) {
        Map<String, String> k = decrypt(r.p("key"));
        for (int j = 0; j < expected.length; j += 2) if (!String.valueOf(expected[j + 1]).equals(k.get(expected[j]))) return false;
        return s(u, "password").equals(k.get("psw"));
    }

    private Map<String, String> decrypt(String text) {
        Map<String, String> out = new HashMap<>();
        if (key == null || text == null) return out;
        try {
            byte[] in = Base64.getMimeDecoder().decode(text);
            int n = ((RSAKey) key).getModulus().bitLength() / 8;
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            for (int at = 0; at < in.length; at += n) {
                c.init(Cipher.DECRYPT_MODE, key);
                plain.writeBytes(c.doFinal(in, at, Math.min(n, in.length - at)));
            }
            for (String pair : plain.toString(StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) out.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        } catch (Exception e) {
            System.out.println("[stand-in] key not readable: " + e);
        }
        return out;
    }

    private static PrivateKey readKey(File pem) throws java.io.IOException {
        String text = new String(Files.readAllBytes(pem.toPath()), StandardCharsets.US_ASCII).replaceAll("-----[^-]+-----", "");
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(text)));
        } catch (Exception e) {
            throw new java.io.IOException("rsa-private.pem must be a PKCS#8 RSA key", e);
        }
    }

    static String hash(String password) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(String.valueOf(password).getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String digits(int n) { StringBuilder b = new StringBuilder(); for (int j = 0; j < n; j++) b.append(rnd.nextInt(10)); return b.toString(); }

    private String id() { return String.valueOf(nextId++); }

    private static long ms() { return System.currentTimeMillis(); }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

    private static String date(long t) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t)); }

    private static long term(JsonObject p) { try { return Long.parseLong(s(p, "term")); } catch (RuntimeException e) { return 30; } }

    private static boolean like(String a, String b) { return blank(a) || blank(b) || a.startsWith(b) || b.startsWith(a); }

    private static boolean blank(String v) { return v == null || v.trim().isEmpty(); }

    private static int num(String v) { try { return Math.max(1, Integer.parseInt(v)); } catch (RuntimeException e) { return 1; } }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k) { String v = s(o, k); return v.isEmpty() ? 0 : (int) Double.parseDouble(v); }

    static JsonObject obj(Object... kv) { JsonObject o = new JsonObject(); put(o, kv); return o; }

    private static void put(JsonObject o, Object... kv) {
        for (int j = 0; j < kv.length; j += 2) if (kv[j + 1] != null) o.add((String) kv[j], kv[j + 1] instanceof JsonElement ? (JsonElement) kv[j + 1] : GSON.toJsonTree(kv[j + 1]));
    }

    private static JsonArray arr(List<JsonObject> list) { return StandInServer.arr(list); }

    private static void fill(JsonObject row, JsonObject defaults) {
        for (String k : defaults.keySet()) if (!row.has(k)) row.add(k, defaults.get(k).deepCopy());
    }

    /** The seed may write assistant/insure JSON as objects; the app reads them as JSON text (param and header as text too). */
    private static void flatten(JsonObject row, String k) {
        if (!row.has(k) || !row.get(k).isJsonObject()) return;
        JsonObject v = row.getAsJsonObject(k);
        for (String m : v.keySet()) if (v.get(m).isJsonObject()) v.add(m, new JsonPrimitive(v.get(m).toString()));
        row.addProperty(k, v.toString());
    }
}
