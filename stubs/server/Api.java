// Stand-in for the app's backend (see ApiServer): its in-memory data and the endpoints of the API contract.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Api {
    static final class Part {
        final String name, type;
        final byte[] data;

        Part(String name, String type, byte[] data) {
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class Out {
        String msg = "操作成功";
        JsonElement data;
        final JsonObject top = new JsonObject();
    }

    interface H {
        Object run(Req r);
    }

    static final class Req {
        final Map<String, String> p;
        final List<Part> files;
        final String token;

        Req(Map<String, String> p, List<Part> files, String token) {
            this.p = p;
            this.files = files;
            this.token = token;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            try {
                return (int) Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int page() {
            return Math.max(1, i("page", 1));
        }
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] MARRIAGE = {"10", "未婚", "20", "已婚", "40", "离异", "50", "丧偶", "90", "其他"};
    private static final String[] EDUCATION = {"00", "硕士及以上", "10", "本科", "20", "大专", "30", "高中", "40", "初中及以下"};
    private static final String[] POSITION = {"10", "受薪人士", "20", "自雇人士", "30", "无业", "40", "学生", "50", "其他"};
    private static final String[] TAX = {"1", "境内", "2", "境外", "3", "同时境内境外"};
    private static final String[] SPOUSE_ID = {"20", "身份证", "22", "护照", "23", "军官证", "25", "港澳居民来往内地通行证",
            "26", "台湾居民来往大陆通行证", "2X", "其他证件", "30", "组织机构代码证", "31", "营业执照"};
    private static final String[] UNIT_KIND = {"A", "农、林、牧、渔业", "B", "采掘业", "C", "制造业", "D", "电力、燃气及水的生产和供应业",
            "E", "建筑业", "F", "交通运输、仓储和邮政业", "G", "信息传输、计算机服务和软件业", "H", "批发和零售业", "I", "住宿和餐饮业",
            "J", "金融业", "K", "房地产业", "L", "租赁和商务服务业", "M", "科学研究、技术服务业", "N", "水利、环境和公共设施管理业",
            "O", "居民服务和其他服务业", "P", "教育", "Q", "卫生、社会保障和社会福利业", "R", "文化、体育和娱乐业", "S", "公共管理和社会组织", "T", "国际组织"};

    final String base;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, H> routes = new HashMap<>();
    private final JsonObject seed;
    private final Map<String, JsonObject> regions, villages, brands, stores, users, agents, houses, loans, contracts, packets;
    private final List<JsonObject> collects = new ArrayList<>(), foots = new ArrayList<>(), questions = new ArrayList<>(),
            history = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Object[]> sms = new HashMap<>();
    private final Map<String, Object[]> files = new HashMap<>();
    private int seq = 1000;

    Api(String base, String seedText) {
        this.base = base;
        seed = JsonParser.parseString(seedText).getAsJsonObject();
        regions = index("regions");
        villages = index("villages");
        brands = index("brands");
        stores = index("stores");
        users = index("users");
        agents = index("agents");
        houses = index("houses");
        contracts = index("contracts");
        packets = index("red_packets");
        loans = new LinkedHashMap<>();
        for (JsonElement e : seed.getAsJsonArray("loans")) {
            JsonObject l = e.getAsJsonObject(), zs = seed.getAsJsonObject("zs_users").getAsJsonObject(s(l, "user_id"));
            JsonObject loan = newLoan(s(l, "id"), s(l, "user_id"), houses.get(s(l, "house_id")), zs, l);
            if (l.has("paid_days_ago")) {
                for (String k : new String[]{"agent_status", "bank_status", "loans_status", "contract_status", "credit_status"})
                    loan.addProperty(k, 1);
                payOut(loan, LocalDate.now().minusDays(n(l, "paid_days_ago")));
            }
        }
        routes();
    }

    private Map<String, JsonObject> index(String key) {
        Map<String, JsonObject> m = new LinkedHashMap<>();
        for (JsonElement e : seed.getAsJsonArray(key)) m.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        return m;
    }

    synchronized String call(String path, Map<String, String> params, List<Part> parts, String auth) {
        JsonObject env = new JsonObject();
        String token = auth == null ? "" : auth.trim();
        if (token.toLowerCase(Locale.ROOT).startsWith("bearer ")) token = token.substring(7).trim();
        try {
            H h = routes.get(path);
            if (h == null) throw new Fail(404, "接口不存在");
            Object res = h.run(new Req(params, parts, token));
            Out out = res instanceof Out ? (Out) res : ok((JsonElement) res);
            env.addProperty("code", 200);
            env.addProperty("msg", out.msg);
            env.add("data", out.data == null || out.data.isJsonNull() ? new JsonObject() : out.data);
            for (Map.Entry<String, JsonElement> e : out.top.entrySet()) env.add(e.getKey(), e.getValue());
        } catch (Fail f) {
            env = new JsonObject();
            env.addProperty("code", f.code);
            env.addProperty("msg", f.getMessage());
            env.add("data", new JsonObject());
        }
        return gson.toJson(env);
    }

    synchronized Object[] file(String name) {
        return files.get(name);
    }

    private void on(String path, H h) {
        routes.put(path, h);
    }

    private void routes() {
        // regions and lookup lists
        on("/api/index/province", r -> arr(children("0")));
        on("/api/index/city", r -> arr(r.s("province_id").isEmpty() ? allCities() : children(r.s("province_id"))));
        on("/api/index/area", r -> arr(children(r.s("city_id"))));
        on("/api/index/orientationList", r -> seed.get("orientations"));
        on("/api/index/furnitureList", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("furniture")) a.add(furniture(s(e.getAsJsonObject(), "id")));
            return a;
        });
        on("/api/index/agentMetroList", r -> seed.get("metros"));
        on("/api/index/priceList", r -> {
            JsonElement e = seed.getAsJsonObject("prices").get(r.s("type"));
            if (e == null) throw new Fail(400, "价格类型错误");
            return e;
        });
        on("/api/index/village", r -> {
            String prov = r.s("search[province]").isEmpty() ? "30" : r.s("search[province]");
            JsonArray a = new JsonArray();
            for (JsonObject v : villages.values())
                if (inRegion(v, prov) && s(v, "village_name").contains(r.s("village_name")))
                    a.add(obj("id", s(v, "id"), "village_name", s(v, "village_name")));
            return a;
        });
        on("/api/index/signAgreement", r -> {
            JsonElement c = seed.getAsJsonObject("pages").get(r.s("code"));
            if (c == null) throw new Fail(404, "页面不存在");
            return obj("content", c.getAsString());
        });
        on("/api/index/android_uploadImage", this::upload);
        // accounts
        on("/api/index/sendSms", this::sendSms);
        on("/api/user/register", this::userRegister);
        on("/api/agent/register", this::agentRegister);
        on("/api/agent/agentData", this::agentData);
        on("/api/agent/agentChange", r -> {
            JsonObject a = agents.get(me(r, "agent"));
            agentProfile(a, r);
            return msg("资料修改成功", new JsonObject());
        });
        on("/api/user/login", r -> login(r, users, "user"));
        on("/api/agent/login", r -> login(r, agents, "agent"));
        on("/api/user/wxLogin", this::wxLogin);
        on("/api/user/mobileBind", this::mobileBind);
        on("/api/user/resetPassword", r -> reset(r, users, "user"));
        on("/api/agent/resetPassword", r -> reset(r, agents, "agent"));
        on("/api/user/getUserInfo", r -> userView(users.get(me(r, "user"))));
        on("/api/agent/getAgentInfo", r -> agentView(agents.get(me(r, "agent"))));
        on("/api/user/editUserData", r -> {
            JsonObject u = users.get(me(r, "user"));
            if (!r.s("user_name").isEmpty()) {
                u.addProperty("nick_name", r.s("user_name"));
                u.addProperty("user_name", r.s("user_name"));
            }
            if (!r.s("icon").isEmpty()) u.addProperty("icon", r.s("icon"));
            return msg("编辑成功", new JsonObject());
        });
        on("/api/agent/editAgentData", r -> {
            JsonObject a = agents.get(me(r, "agent"));
            if (!r.s("user_name").isEmpty()) a.addProperty("nick_name", r.s("user_name"));
            if (!r.s("myfile").isEmpty()) a.addProperty("icon", r.s("myfile"));
            return msg("编辑成功", new JsonObject());
        });
        on("/api/index/shareRegister", r -> obj("invitation_code", s(users.get(me(r, "user")), "invitation_code")));
        on("/api/index/getRedPacket", this::redPackets);
        // home, search and house detail
        on("/api/index/homeData", this::homeData);
        on("/api/index/getFirstNotice", r -> {
            for (JsonElement e : seed.getAsJsonArray("notices"))
                if (s(e.getAsJsonObject(), "id").equals(r.s("nid"))) return arr(Collections.singletonList(e.getAsJsonObject()));
            throw new Fail(404, "公告不存在");
        });
        on("/api/index/rentHouseSearch", r -> houseSearch(r, 1));
        on("/api/index/sellHouseSearch", r -> houseSearch(r, 2));
        on("/api/index/search", r -> {
            String key = r.s("search");
            List<JsonObject> l = filter(houses.values(), h -> open(h) && n(h, "type") == r.i("type", 0) && matches(h, key));
            return paged(houseViews(newest(l), who(r)), r.page(), 20);
        });
        on("/api/index/getMapVillage", this::mapVillage);
        on("/api/index/getVillageHouse", r -> houseViews(newest(filter(houses.values(), h -> open(h)
                && s(h, "village_id").equals(r.s("village_id")) && n(h, "type") == r.i("house_type", 0))), who(r)));
        on("/api/index/getFirstHouse", this::firstHouse);
        on("/api/index/userCollectionHouse", r -> {
            String[] w = login(r);
            String id = house(r.s("houseId")).get("id").getAsString();
            if (find(collects, w, id) == null) collects.add(mark(w, id));
            return msg("收藏成功", new JsonObject());
        });
        on("/api/index/userCancelCollection", r -> {
            String[] w = login(r);
            collects.remove(find(collects, w, house(r.s("houseId")).get("id").getAsString()));
            return msg("已取消收藏", new JsonObject());
        });
        on("/api/index/findHomeData", r -> {
            String[] w = login(r);
            JsonObject o = new JsonObject();
            o.add("myCollect", marks(collects, w, 1, 3).getAsJsonArray("data"));
            o.add("myFootprint", marks(foots, w, 1, 3).getAsJsonArray("data"));
            return o;
        });
        on("/api/index/getUserCollectionHouse", r -> marks(collects, login(r), r.page(), 5));
        on("/api/index/getUserFootHouse", r -> marks(foots, login(r), r.page(), 5));
        // brands, stores, agents
        on("/api/index/getBrandList", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject b : brands.values()) a.add(obj("id", s(b, "id"), "brand_name", s(b, "brand_name"), "logo", s(b, "logo")));
            return a;
        });
        on("/api/index/getBrandStore", this::brandStore);
        on("/api/index/getBrandStoreList", this::brandStore);
        on("/api/index/getStoreList", this::storeList);
        on("/api/index/getStoreSearch", this::storeList);
        on("/api/index/getFirstBrand", r -> brandView(get(brands, r.s("id"), "品牌不存在")));
        on("/api/index/getAgentList", r -> {
            get(stores, r.s("id"), "门店不存在");
            return agentList(filter(agents.values(), a -> active(a) && s(a, "store_id").equals(r.s("id"))));
        });
        on("/api/index/getBrandAgentList", r -> {
            get(brands, r.s("id"), "品牌不存在");
            JsonArray a = agentList(filter(agents.values(), x -> active(x) && brandOf(s(x, "store_id")).equals(r.s("id"))));
            Out o = ok(obj("total", a.size(), "data", a));
            o.top.add("agentData", o.data);
            return o;
        });
        on("/api/index/getAgentHouseList", r -> paged(houseViews(newest(filter(houses.values(), h -> open(h)
                && s(h, "agent_id").equals(r.s("id")))), who(r)), r.page(), 10).get("data"));
        on("/api/index/getStoreHouse", r -> storeHouses(r, 2, h -> s(h, "store_id").equals(r.s("id"))));
        on("/api/index/getStoreRentHouse", r -> storeHouses(r, 1, h -> s(h, "store_id").equals(r.s("id"))));
        on("/api/index/getBrandHouseList", r -> storeHouses(r, r.i("type", 2), h -> brandOf(s(h, "store_id")).equals(r.s("id"))));
        // publishing and the agent's houses
        on("/api/user/userReleaseHouse", this::userRelease);
        on("/api/agent/releaseRentHouse", r -> release(r, 1));
        on("/api/agent/releasePayHouse", r -> release(r, 2));
        on("/api/agent/isDealAgentHouse", r -> {
            String me = me(r, "agent");
            String key = r.s("search");
            List<JsonObject> l = filter(houses.values(), h -> s(h, "agent_id").equals(me)
                    && (r.s("is_deal").isEmpty() || n(h, "is_deal") == r.i("is_deal", 0)) && matches(h, key));
            return paged(houseViews(newest(l), who(r)), r.page(), 10);
        });
        on("/api/agent/deleteAgentHouse", r -> {
            JsonObject h = myHouse(r);
            if (n(h, "is_deal") == 1) throw new Fail(400, "已成交的房源不能删除");
            houses.remove(s(h, "id"));
            collects.removeIf(c -> s(c, "house_id").equals(s(h, "id")));
            foots.removeIf(c -> s(c, "house_id").equals(s(h, "id")));
            return msg("删除成功", new JsonObject());
        });
        on("/api/agent/sureIsDeal", r -> {
            JsonObject h = myHouse(r);
            if (n(h, "is_deal") == 1) throw new Fail(400, "此房源已成交");
            h.addProperty("is_deal", 1);
            return msg("已成交！", new JsonObject());
        });
        // loans (the bank's part is played here)
        on("/api/ZsBank/bankList", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("banks"))
                if (e.getAsString().contains(r.s("search"))) a.add(obj("bank", e.getAsString()));
            return a;
        });
        on("/api/ZsBank/bankProvinceList", r -> {
            JsonArray a = new JsonArray();
            for (String c : distinct("branches", "city", null, null))
                if (c.contains(r.s("search"))) a.add(obj("city", c));
            return a;
        });
        on("/api/ZsBank/bankCodeList", r -> {
            List<JsonObject> l = filter(list("branches"), b -> s(b, "bank").equals(r.s("bank"))
                    && s(b, "city").contains(r.s("city")) && s(b, "bank_name").contains(r.s("search")));
            JsonArray a = new JsonArray();
            for (JsonObject b : l) a.add(obj("bank_name", s(b, "bank_name"), "bank_code", s(b, "bank_code")));
            return obj("total", a.size(), "data", a);
        });
        on("/api/ZsBank/areaProvinceList", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (String p : distinct("bank_areas", "province", null, null))
                if (p.contains(r.s("search"))) l.add(obj("province", p));
            return paged(arr(l), r.page(), 10);
        });
        on("/api/ZsBank/areaCityList", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (String c : distinct("bank_areas", "city", "province", r.s("province")))
                if (c.contains(r.s("search"))) l.add(obj("city", c));
            return paged(arr(l), r.page(), 10);
        });
        on("/api/ZsBank/areaCodeList", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject b : list("bank_areas"))
                if (!r.s("city").isEmpty() && s(b, "city").contains(r.s("city")))
                    a.add(obj("area_code", s(b, "area_code"), "city", s(b, "city")));
            return paged(a, r.page(), 10);
        });
        on("/api/ZsBank/createUser", this::createLoan);
        on("/api/ZsBank/userLoanList", r -> {
            String me = me(r, "user");
            return loanViews(filter(loans.values(), l -> s(l, "user_id").equals(me)));
        });
        on("/api/ZsBank/loanList", r -> {
            String me = me(r, "agent");
            List<JsonObject> l = filter(loans.values(), x -> s(x, "agent_id").equals(me)
                    && (r.s("agent_status").isEmpty() || n(x, "agent_status") == r.i("agent_status", 0)));
            return paged(loanViews(l), r.page(), 5);
        });
        on("/api/ZsBank/seeLocaData", r -> {
            String[] w = login(r);
            JsonObject l = loans.get(r.s("loca_id"));
            if (l == null && !r.s("house_id").isEmpty()) // no loan id: the caller's latest application on the house
                for (JsonObject x : loans.values()) if (s(x, "house_id").equals(r.s("house_id")) && s(x, "user_id").equals(w[1])) l = x;
            if (l == null) throw new Fail(404, "申请不存在");
            if (!s(l, w[0].equals("user") ? "user_id" : "agent_id").equals(w[1])) throw new Fail(401, "无权查看此申请");
            return loanView(l);
        });
        on("/api/ZsBank/approval", r -> {
            JsonObject l = get(loans, r.s("loca_id"), "申请不存在");
            if (!s(l, "agent_id").equals(me(r, "agent"))) throw new Fail(401, "无权审核此申请");
            int st = r.i("agent_status", 0);
            if (st != 1 && st != -1) throw new Fail(400, "审核状态错误");
            if (n(l, "agent_status") != 0) throw new Fail(400, "该申请已审核");
            l.addProperty("agent_status", st);
            if (st == 1) {
                l.addProperty("bank_status", 1);
                l.addProperty("loans_status", 1);
            }
            return msg(st == 1 ? "审核通过，银行已批准贷款" : "已拒绝该申请", new JsonObject());
        });
        on("/api/ZsBank/getContractUrl", r -> {
            JsonObject l = myLoan(r);
            if (n(l, "agent_status") != 1 || n(l, "bank_status") != 1 || n(l, "loans_status") != 1)
                throw new Fail(400, "贷款尚未审批通过");
            sign(l);
            Out o = msg("请签署合同", obj("url", base + "/sign/contract.html?loan_id=" + s(l, "id")));
            o.top.add("url", o.data.getAsJsonObject().get("url"));
            return o;
        });
        on("/api/ZsBank/ApplyLend", r -> {
            JsonObject l = myLoan(r);
            if (n(l, "contract_status") != 1 || n(l, "credit_status") != 1) throw new Fail(400, "请先签署合同");
            if (n(l, "pay_status") == 1) throw new Fail(400, "该贷款已放款");
            String[] docs = {"house_roperty_pdf", "landlord_pdf", "landlord_side_pdf", "contract_pdf", "entrust_contract_pdf"};
            for (String d : docs) if (r.s(d).isEmpty()) throw new Fail(400, "请上传完整的放款资料");
            for (String d : docs) l.addProperty(d, r.s(d));
            payOut(l, LocalDate.now());
            return msg("放款成功", new JsonObject());
        });
        on("/api/ZsBank/toMonthBill", r -> {
            String month = r.s("time").length() >= 7 ? r.s("time").substring(0, 7) : r.s("time");
            return rows(myLoan(r), month);
        });
        on("/api/ZsBank/toYearBill", r -> rows(myLoan(r), r.s("year") + "-"));
        on("/api/ZsBank/paymenHistory", r -> {
            String id = s(myLoan(r), "id");
            Map<String, JsonArray> years = new LinkedHashMap<>();
            for (int i = history.size() - 1; i >= 0; i--) {
                JsonObject h = history.get(i);
                if (!s(h, "zs_loan_id").equals(id)) continue;
                if (!years.containsKey(s(h, "year"))) years.put(s(h, "year"), new JsonArray());
                years.get(s(h, "year")).add(h);
            }
            JsonArray a = new JsonArray();
            for (Map.Entry<String, JsonArray> e : years.entrySet()) a.add(obj("year", e.getKey(), "data", e.getValue()));
            return a;
        });
        on("/api/ZsBank/repaymentMoeny", r -> {
            JsonObject l = myLoan(r);
            JsonObject row = null;
            for (JsonElement e : rows(l, "")) if (s(e.getAsJsonObject(), "TermNo").equals(r.s("term_no"))) row = e.getAsJsonObject();
            if (row == null) throw new Fail(404, "账单不存在");
            if (n(row, "Status") == 3) throw new Fail(400, "该期账单已还清");
            repay(l, row, "1");
            return msg("还款成功", new JsonObject());
        });
        on("/api/ZsBank/repaymentAllMoeny", r -> {
            JsonObject l = myLoan(r);
            double owed = outstanding(l);
            if (owed <= 0) throw new Fail(400, "账单已全部还清");
            double number;
            try {
                number = Double.parseDouble(r.s("number"));
            } catch (NumberFormatException e) {
                throw new Fail(400, "还款金额错误");
            }
            if (Math.abs(number - owed) > 0.01) throw new Fail(400, "还款金额与待还金额不符");
            for (JsonElement e : rows(l, "")) if (n(e.getAsJsonObject(), "Status") != 3) repay(l, e.getAsJsonObject(), "2");
            return msg("提前还款成功", new JsonObject());
        });
        on("/api/ZsBank/repaymentPlan", r -> {
            JsonObject l = myLoan(r);
            Out o = ok(rows(l, ""));
            o.top.addProperty("total", money(outstanding(l)));
            return o;
        });
        on("/api/ZsBank/baiduCreditScore", r -> {
            login(r);
            if (r.s("name").isEmpty() || r.s("phone").isEmpty() || r.s("cardNumber").isEmpty()) throw new Fail(400, "输入项不能为空！");
            JsonElement c = seed.getAsJsonObject("credit").get(r.s("cardNumber").toUpperCase(Locale.ROOT));
            return (c != null ? c : seed.get("default_credit")).deepCopy();
        });
        // contracts, orders, feedback
        on("/api/user/getContract", r -> {
            String[] w = login(r);
            String house = r.s("house_id");
            if (w[0].equals("agent") && !s(house(house), "agent_id").equals(w[1])) throw new Fail(401, "无权查看此房源的合同");
            String[] keys = {"rentalContract", "dividContract", "payHouseContract"};
            Out o = ok(new JsonObject());
            for (int t = 1; t <= 3; t++) {
                JsonArray a = new JsonArray();
                for (JsonObject c : contracts.values())
                    if (s(c, "house_id").equals(house) && n(c, "type") == t && (w[0].equals("agent") || s(c, "user_id").equals(w[1])))
                        a.add(obj("id", n(c, "id"), "path", s(c, "path")));
                o.top.add(keys[t - 1], a);
                o.data.getAsJsonObject().add(keys[t - 1], a);
            }
            return o;
        });
        on("/api/user/uploadContracts", r -> {
            String me = me(r, "agent");
            JsonObject h = house(r.s("house_id"));
            if (!s(h, "agent_id").equals(me)) throw new Fail(401, "无权操作此房源");
            int type = r.i("type", 0);
            if (type < 1 || type > 3) throw new Fail(400, "合同类型错误");
            JsonArray urls = urls(r.s("myfile"));
            if (urls.size() == 0) throw new Fail(400, "请选择合同图片");
            for (JsonElement u : urls) {
                int id = ++seq;
                contracts.put("" + id, obj("id", id, "house_id", s(h, "id"), "user_id", r.s("user_id"), "type", type, "path", u.getAsString()));
            }
            return msg("上传成功", new JsonObject());
        });
        on("/api/user/delContract", r -> {
            String me = me(r, "agent");
            JsonObject c = get(contracts, r.s("id"), "合同不存在");
            JsonObject h = houses.get(s(c, "house_id"));
            if (h == null || !s(h, "agent_id").equals(me)) throw new Fail(401, "无权删除此合同");
            contracts.remove(r.s("id"));
            return msg("删除成功", new JsonObject());
        });
        on("/api/agent/loanOrder", r -> {
            String me = me(r, "agent");
            return paged(loanViews(filter(loans.values(), l -> s(l, "agent_id").equals(me) && n(l, "pay_status") == 1)), r.page(), 5);
        });
        on("/api/user/question", r -> {
            if (r.s("question").isEmpty() && r.s("tel").isEmpty()) throw new Fail(400, "请输入要反馈的问题描述或手机号码！");
            String[] w = who(r);
            questions.add(obj("id", questions.size() + 1, "question", r.s("question"), "tel", r.s("tel"), "myfile", urls(r.s("myfile")),
                    "from", w == null ? "" : w[0] + "_" + w[1], "created_at", LocalDateTime.now().format(TIME)));
            return msg("问题反馈提交成功", new JsonObject());
        });
        on("/api/index/houseCalculator", this::calculator);
    }

    // ---------------------------------------------------------------- accounts

    private Out sendSms(Req r) {
        String phone = r.s("phone");
        int use = r.i("is_use", -1);
        if (!phone.matches("1\\d{10}")) throw new Fail(400, "请输入正确的手机号");
        if (use < 0 || use > 4) throw new Fail(400, "验证码用途错误");
        if (use == 1 && byPhone(users, phone) != null) throw new Fail(400, "该手机号已注册");
        if (use == 2 && byPhone(agents, phone) != null && active(byPhone(agents, phone))) throw new Fail(400, "该手机号已注册经纪人");
        if (use == 0 && byPhone(users, phone) == null && byPhone(agents, phone) == null) throw new Fail(400, "该手机号未注册");
        Object[] old = sms.get(phone + "#" + use);
        long now = System.currentTimeMillis();
        if (old != null && now - (Long) old[2] < 60_000) throw new Fail(400, "验证码发送太频繁，请60秒后再试");
        String code = String.format("%06d", random.nextInt(1_000_000));
        sms.put(phone + "#" + use, new Object[]{code, now + 10 * 60_000, now});
        System.out.println("[sms] " + phone + " is_use=" + use + " code=" + code);
        return msg("验证码已发送：" + code, obj("sms_code", code));
    }

    /** Checks the code for one of the purposes and uses it up. */
    private void checkSms(String phone, String code, int... uses) {
        for (int use : uses) {
            Object[] s = sms.get(phone + "#" + use);
            if (s != null && s[0].equals(code) && System.currentTimeMillis() < (Long) s[1]) {
                sms.remove(phone + "#" + use);
                return;
            }
        }
        throw new Fail(400, "验证码错误或已过期");
    }

    private Out userRegister(Req r) {
        String phone = r.s("phone");
        if (!phone.matches("1\\d{10}")) throw new Fail(400, "请输入正确的手机号");
        if (byPhone(users, phone) != null) throw new Fail(400, "该手机号已注册");
        if (r.s("password").isEmpty()) throw new Fail(400, "请输入密码");
        checkSms(phone, r.s("code"), 1);
        String id = "" + ++seq;
        JsonObject u = obj("id", id, "phone", phone, "password", r.s("password"), "nick_name", phone.substring(0, 3) + "****" + phone.substring(7),
                "user_name", "", "icon", "", "invitation_code", invitationCode());
        users.put(id, u);
        JsonObject inviter = null;
        for (JsonObject x : users.values())
            if (!r.s("invitation_code").isEmpty() && s(x, "invitation_code").equalsIgnoreCase(r.s("invitation_code"))) inviter = x;
        if (inviter != null && inviter != u) {
            packet(s(inviter, "id"), 10, "邀请好友红包");
            packet(id, 5, "注册红包");
        }
        return msg("注册成功", new JsonObject());
    }

    private Out agentRegister(Req r) {
        String phone = r.s("phone");
        if (!phone.matches("1\\d{10}")) throw new Fail(400, "请输入正确的手机号");
        JsonObject a = byPhone(agents, phone);
        if (a != null && active(a)) throw new Fail(400, "该手机号已注册经纪人");
        if (r.s("password").isEmpty()) throw new Fail(400, "请输入密码");
        checkSms(phone, r.s("code"), 2);
        if (a == null) {
            a = obj("id", "" + ++seq, "phone", phone);
            agents.put(s(a, "id"), a);
        }
        a.addProperty("password", r.s("password"));
        a.addProperty("status", "pending");
        return msg("注册成功，请完善经纪人资料", new JsonObject());
    }

    private Out agentData(Req r) {
        JsonObject a = byPhone(agents, r.s("phone"));
        if (a == null || !s(a, "password").equals(r.s("password"))) throw new Fail(400, "请先注册经纪人账号");
        if (active(a)) throw new Fail(400, "该经纪人资料已提交，请直接登录");
        agentProfile(a, r);
        a.addProperty("icon", r.s("icon"));
        a.addProperty("status", "active");
        return msg("资料提交成功，请登录", new JsonObject());
    }

    private void agentProfile(JsonObject a, Req r) {
        if (r.s("user_name").isEmpty() || r.s("card_number").isEmpty()) throw new Fail(400, "请填写姓名和身份证号");
        JsonObject store = stores.get(r.s("store_id"));
        if (store == null) throw new Fail(400, "请选择所属门店");
        for (String k : new String[]{"nick_name", "user_name", "sex", "age", "card_number", "province", "city", "area", "address"})
            a.addProperty(k, r.s(k));
        a.addProperty("store_id", s(store, "id"));
        a.addProperty("brand_id", s(store, "brand_id"));
        a.add("aptitude_img", urls(r.s("aptitude_img")));
    }

    private JsonObject login(Req r, Map<String, JsonObject> table, String role) {
        JsonObject a = byPhone(table, r.s("phone"));
        if (r.s("phone").isEmpty() || r.s("password").isEmpty()) throw new Fail(400, "请输入手机号和密码");
        if (a == null || !s(a, "password").equals(r.s("password"))) throw new Fail(400, "手机号或密码错误");
        if (role.equals("agent") && !active(a)) throw new Fail(400, "请先完善经纪人资料");
        return loginModel(role, a);
    }

    private JsonObject loginModel(String role, JsonObject a) {
        String token = hex(16);
        tokens.put(token, role + ":" + s(a, "id"));
        JsonObject info = obj("id", s(a, "id"), "nick_name", s(a, "nick_name"), "icon", s(a, "icon"), "phone", s(a, "phone"),
                "user_name", s(a, "user_name"), "ry_token", "im-" + role + "_" + s(a, "id"));
        return obj("access_token", token, "token_type", "Bearer", "expires_in", 2592000, "userInfo", info);
    }

    private JsonObject wxLogin(Req r) {
        String openid = !r.s("openid").isEmpty() ? r.s("openid") : r.s("code");
        if (openid.isEmpty()) throw new Fail(400, "微信授权失败");
        JsonObject u = null;
        for (JsonObject x : users.values()) if (s(x, "openid").equals(openid)) u = x;
        if (u == null) {
            String id = "" + ++seq;
            u = obj("id", id, "openid", openid, "phone", "", "password", "", "nick_name", r.s("nick_name").isEmpty() ? "微信用户" : r.s("nick_name"),
                    "user_name", "", "icon", r.s("icon"), "invitation_code", invitationCode());
            users.put(id, u);
        }
        return loginModel("user", u);
    }

    private Out mobileBind(Req r) {
        JsonObject u = users.get(me(r, "user"));
        String phone = r.s("phone");
        if (!phone.matches("1\\d{10}")) throw new Fail(400, "请输入正确的手机号");
        if (r.s("password").isEmpty()) throw new Fail(400, "请输入密码");
        checkSms(phone, r.s("code"), 3, 4);
        JsonObject other = byPhone(users, phone);
        if (other != null && other != u) {
            other.addProperty("openid", s(u, "openid"));
            other.addProperty("password", r.s("password"));
            if (s(u, "phone").isEmpty()) users.remove(s(u, "id"));
            tokens.put(r.token, "user:" + s(other, "id"));
        } else {
            u.addProperty("phone", phone);
            u.addProperty("password", r.s("password"));
        }
        return msg("绑定成功", new JsonObject());
    }

    private Out reset(Req r, Map<String, JsonObject> table, String role) {
        JsonObject a = byPhone(table, r.s("phone"));
        if (a == null) throw new Fail(404, role.equals("user") ? "该手机号未注册用户" : "该手机号未注册经纪人");
        if (r.s("password").isEmpty()) throw new Fail(400, "请输入新密码");
        checkSms(r.s("phone"), r.s("code"), 0);
        a.addProperty("password", r.s("password"));
        return msg("密码重置成功，请重新登录", new JsonObject());
    }

    private JsonObject userView(JsonObject u) {
        return obj("id", s(u, "id"), "nick_name", s(u, "nick_name"), "user_name", s(u, "user_name"), "phone", s(u, "phone"),
                "icon", s(u, "icon"), "invitation_code", s(u, "invitation_code"));
    }

    private JsonObject agentView(JsonObject a) {
        JsonObject o = a.deepCopy();
        o.remove("password");
        o.remove("status");
        for (String k : new String[]{"province", "city", "area"}) o.add(k, area(s(a, k)));
        JsonObject st = stores.get(s(a, "store_id")), b = brands.get(s(a, "brand_id"));
        o.add("store", obj("id", s(a, "store_id"), "store_name", st == null ? "" : s(st, "store_name")));
        o.add("brand", obj("id", s(a, "brand_id"), "brand_name", b == null ? "" : s(b, "brand_name")));
        if (!o.has("aptitude_img")) o.add("aptitude_img", new JsonArray());
        return o;
    }

    private JsonObject redPackets(Req r) {
        String me = me(r, "user");
        List<JsonObject> l = new ArrayList<>();
        double sum = 0;
        for (JsonObject p : packets.values())
            if (s(p, "user_id").equals(me)) {
                l.add(0, obj("id", n(p, "id"), "money", p.get("money"), "created_at", s(p, "created_at"), "red_packet", obj("red_name", s(p, "red_name"))));
                sum += p.get("money").getAsDouble();
            }
        JsonObject o = paged(arr(l), r.page(), 5);
        o.addProperty("red_count", money(sum));
        return o;
    }

    private void packet(String user, double money, String name) {
        int id = ++seq;
        packets.put("" + id, obj("id", id, "user_id", user, "money", money, "red_name", name, "created_at", LocalDateTime.now().format(TIME)));
    }

    // ---------------------------------------------------------------- houses

    private JsonObject homeData(Req r) {
        String city = r.s("city").isEmpty() ? "30" : r.s("city");
        String[] w = who(r);
        JsonObject o = new JsonObject();
        o.add("banner", seed.get("banners"));
        o.add("notice", seed.get("notices"));
        List<JsonObject> l = newest(filter(houses.values(), h -> open(h) && inRegion(village(h), city)));
        o.add("goodHouse", houseViews(filter(l, h -> n(h, "good") == 1), w));
        o.add("wantlike", houseViews(filter(l, h -> n(h, "good") != 1), w));
        return o;
    }

    private JsonObject houseSearch(Req r, int type) {
        String region = !r.s("area").isEmpty() ? r.s("area") : !r.s("city").isEmpty() ? r.s("city") : !r.s("province").isEmpty() ? r.s("province") : "30";
        List<JsonObject> l = newest(filter(houses.values(), h -> open(h) && n(h, "type") == type && inRegion(village(h), region)
                && filters(h, r) && matches(h, r.s("search"))));
        String order = r.s("order");
        if (order.equals("price") || order.equals("house_area")) {
            Comparator<JsonObject> c = Comparator.comparingDouble(h -> d(h, order));
            l.sort(r.s("sort").equals("desc") ? c.reversed() : c);
        }
        return paged(houseViews(l, who(r)), r.page(), 5);
    }

    /** The filters of the list and map screens (Constant.choseLimitModel). */
    private boolean filters(JsonObject h, Req r) {
        if (r.s("floorType").equals("0") && !between(d(h, "house_storey"), r.s("min_floor"), r.s("max_floor"))) return false;
        if (r.s("moneyType").equals("0") && !between(d(h, "price"), r.s("min_money"), r.s("max_money"))) return false;
        if (r.s("houseRoomType").equals("0") && !r.s("houseRoom").isEmpty()) {
            int want = r.i("houseRoom", 0), rooms = n(h, "house_room");
            if (want >= 4 ? rooms < 4 : rooms != want) return false;
        }
        for (String k : new String[]{"house_type", "payment_type", "house_orientation_id"})
            if (!r.s(k).isEmpty() && !s(h, k).equals(r.s(k))) return false;
        if (!r.s("furniture").isEmpty()) {
            Set<String> have = new LinkedHashSet<>();
            for (JsonElement e : h.getAsJsonArray("furniture")) have.add(e.getAsString());
            for (JsonElement e : ids(r.s("furniture"))) if (!have.contains(e.getAsString())) return false;
        }
        return true;
    }

    private static boolean between(double v, String min, String max) {
        try {
            return (min.isEmpty() || v >= Double.parseDouble(min)) && (max.isEmpty() || v <= Double.parseDouble(max));
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private boolean matches(JsonObject h, String key) {
        return key.isEmpty() || s(h, "house_name").contains(key) || s(village(h), "village_name").contains(key) || s(h, "address").contains(key);
    }

    private JsonArray mapVillage(Req r) {
        String prov = r.s("province").isEmpty() ? "30" : r.s("province");
        int type = r.i("type", 2);
        List<JsonObject> l = filter(houses.values(), h -> open(h) && n(h, "type") == type && inRegion(village(h), prov) && filters(h, r));
        Map<String, Integer> count = new LinkedHashMap<>();
        boolean villagesLevel = parse(r.s("scale")) > 13;
        for (JsonObject h : l) {
            String k = villagesLevel ? s(h, "village_id") : s(village(h), "area");
            count.put(k, count.containsKey(k) ? count.get(k) + 1 : 1);
        }
        JsonArray a = new JsonArray();
        double lat = parse(r.s("lat")), lng = parse(r.s("lng"));
        for (Map.Entry<String, Integer> e : count.entrySet()) {
            if (villagesLevel) {
                JsonObject v = villages.get(e.getKey());
                if (!r.s("lat").isEmpty() && distance(lat, lng, d(v, "latitude"), d(v, "longitude")) > 5000) continue;
                a.add(obj("id", s(v, "id"), "village_name", s(v, "village_name"), "house_count", e.getValue(),
                        "latitude", s(v, "latitude"), "longitude", s(v, "longitude")));
            } else {
                JsonObject ar = regions.get(e.getKey());
                if (ar == null) continue;
                a.add(obj("area_id", s(ar, "id"), "region_name", s(ar, "region_name"), "house_counts", e.getValue(),
                        "latitudes", s(ar, "lat"), "longitudes", s(ar, "lng")));
            }
        }
        return a;
    }

    private JsonObject firstHouse(Req r) {
        JsonObject h = house(r.s("houseId"));
        String[] w = who(r);
        if (w != null) {
            foots.remove(find(foots, w, s(h, "id")));
            foots.add(mark(w, s(h, "id")));
        }
        return houseView(h, w);
    }

    private JsonArray storeHouses(Req r, int type, Predicate<JsonObject> p) {
        return paged(houseViews(newest(filter(houses.values(), h -> open(h) && n(h, "type") == type && p.test(h))), who(r)), r.page(), 10)
                .getAsJsonArray("data");
    }

    private Out userRelease(Req r) {
        String me = me(r, "user");
        int type = r.i("type", 0);
        if (type != 1 && type != 2) throw new Fail(400, "请选择出租或出售");
        JsonObject store = stores.get(r.s("store_id")), v = villages.get(r.s("village"));
        if (store == null) throw new Fail(400, "请选择门店");
        if (v == null) throw new Fail(400, "请选择小区");
        if (parse(r.s("price")) <= 0 || parse(r.s("house_area")) <= 0) throw new Fail(400, "请输入面积和价格");
        if (!r.s("tel").matches("1\\d{10}")) throw new Fail(400, "请输入正确的联系电话");
        JsonArray pics = urls(r.s("myfile"));
        JsonObject h = obj("id", "" + ++seq, "type", type, "good", 0, "is_deal", 0, "user_id", me, "agent_id", "", "store_id", s(store, "id"),
                "house_name", s(v, "village_name") + "业主委托", "house_logo", pics.size() > 0 ? pics.get(0).getAsString() : "", "house_banner", pics,
                "house_type", r.i("house_type", 1), "rental_type", 1, "payment_type", 1, "price", num(r.s("price")), "price_type", 0,
                "lease_term", 0, "renovation_type", 0, "house_area", num(r.s("house_area")), "house_room", 0, "house_hall", 0,
                "house_toilet", 0, "house_kitchen", 0, "house_storey", r.i("house_storey", 0), "house_storey_max", r.i("house_storey_max", 0),
                "house_orientation_id", r.s("house_orientation_id"), "characteristic", new JsonArray(), "furniture", ids(r.s("furniture")),
                "village_id", s(v, "id"), "address", s(v, "address"), "describe", r.s("describe"), "tel", r.s("tel"));
        houses.put(s(h, "id"), h);
        return msg("发布成功", obj("id", s(h, "id")));
    }

    private Out release(Req r, int type) {
        String me = me(r, "agent");
        JsonObject h;
        if (!r.s("id").isEmpty()) {
            h = house(r.s("id"));
            if (!s(h, "agent_id").equals(me)) throw new Fail(401, "无权编辑此房源");
        } else {
            h = obj("id", "" + ++seq, "good", 0, "is_deal", 0, "agent_id", me, "store_id", s(agents.get(me), "store_id"), "payment_type", 1);
        }
        JsonObject v = villages.get(r.s("village_id"));
        if (v == null) throw new Fail(400, "请选择小区");
        if (r.s("house_name").isEmpty()) throw new Fail(400, "请输入房源标题");
        if (parse(r.s("price")) <= 0 || parse(r.s("house_area")) <= 0) throw new Fail(400, "请输入面积和价格");
        JsonArray banner = urls(r.s("house_banner"));
        h.addProperty("type", type);
        h.addProperty("house_name", r.s("house_name"));
        h.addProperty("house_logo", !r.s("house_logo").isEmpty() ? r.s("house_logo") : banner.size() > 0 ? banner.get(0).getAsString() : "");
        h.add("house_banner", banner);
        for (String k : new String[]{"house_type", "house_room", "house_hall", "house_toilet", "house_kitchen", "house_storey", "house_storey_max"})
            h.addProperty(k, r.i(k, 0));
        h.addProperty("renovation_type", Math.max(0, Math.min(3, r.i("renovation_type", 0))));
        h.add("house_area", num(r.s("house_area")));
        h.add("price", num(r.s("price")));
        h.addProperty("house_orientation_id", r.s("house_orientation_id"));
        h.add("characteristic", ids(r.s("characteristic_id")));
        h.add("furniture", ids(r.s("furniture")));
        h.addProperty("village_id", s(v, "id"));
        h.addProperty("address", s(v, "address"));
        if (type == 1) {
            h.addProperty("rental_type", r.i("rental_type", 1));
            h.addProperty("price_type", Math.max(0, Math.min(3, r.i("price_type", 0))));
            h.addProperty("lease_term", r.i("lease_term", 0));
        } else {
            h.addProperty("payment_type", r.i("payment_type", n(h, "payment_type")));
            for (String k : new String[]{"rental_type", "price_type", "lease_term"}) h.addProperty(k, 0);
        }
        boolean edit = houses.containsKey(s(h, "id"));
        houses.put(s(h, "id"), h);
        return msg(edit ? "修改成功" : "发布成功", obj("id", s(h, "id")));
    }

    private JsonObject myHouse(Req r) {
        String me = me(r, "agent");
        JsonObject h = house(r.s("house_id"));
        if (!s(h, "agent_id").equals(me)) throw new Fail(401, "无权操作此房源");
        return h;
    }

    private JsonObject house(String id) {
        return get(houses, id, "房源不存在");
    }

    private boolean open(JsonObject h) {
        return n(h, "is_deal") == 0;
    }

    private JsonObject village(JsonObject h) {
        JsonObject v = villages.get(s(h, "village_id"));
        return v == null ? new JsonObject() : v;
    }

    private static boolean inRegion(JsonObject v, String region) {
        return s(v, "province").equals(region) || s(v, "city").equals(region) || s(v, "area").equals(region);
    }

    private static List<JsonObject> newest(List<JsonObject> l) {
        l.sort(Comparator.comparingInt((JsonObject h) -> n(h, "id")).reversed());
        return l;
    }

    private JsonArray houseViews(List<JsonObject> l, String[] w) {
        JsonArray a = new JsonArray();
        for (JsonObject h : l) a.add(houseView(h, w));
        return a;
    }

    private JsonObject houseView(JsonObject h, String[] w) {
        JsonObject o = h.deepCopy();
        for (String k : new String[]{"characteristic", "furniture", "good", "user_id", "tel"}) o.remove(k);
        JsonObject orient = obj("id", "", "name", "");
        for (JsonElement e : seed.getAsJsonArray("orientations"))
            if (s(e.getAsJsonObject(), "id").equals(s(h, "house_orientation_id"))) orient = e.getAsJsonObject();
        o.add("house_orientation", orient);
        JsonArray lines = new JsonArray(), furn = new JsonArray();
        for (JsonElement id : h.getAsJsonArray("characteristic"))
            for (JsonElement m : seed.getAsJsonArray("metros"))
                if (s(m.getAsJsonObject(), "id").equals(id.getAsString())) lines.add(m);
        for (JsonElement id : h.getAsJsonArray("furniture")) {
            JsonObject f = furniture(id.getAsString());
            if (f != null) furn.add(f);
        }
        o.add("house_haracteristic", lines);
        o.add("house_furniture", furn);
        JsonObject v = village(h);
        o.add("village", obj("id", s(v, "id"), "village_name", s(v, "village_name"),
                "latitude", v.has("latitude") ? s(v, "latitude") : "0", "longitude", v.has("longitude") ? s(v, "longitude") : "0"));
        JsonObject a = agents.get(s(h, "agent_id"));
        o.add("agent", a == null ? JsonNull.INSTANCE : obj("id", s(a, "id"), "phone", s(a, "phone"), "user_name", s(a, "user_name"), "icon", s(a, "icon")));
        o.addProperty("collectStatus", w != null && find(collects, w, s(h, "id")) != null ? 1 : 0);
        return o;
    }

    private JsonObject furniture(String id) {
        for (JsonElement e : seed.getAsJsonArray("furniture")) {
            JsonObject f = e.getAsJsonObject();
            if (s(f, "id").equals(id)) return obj("id", id, "name", s(f, "name"), "img", base + "/icons/" + s(f, "icon") + ".png");
        }
        return null;
    }

    private JsonObject mark(String[] w, String house) {
        return obj("id", ++seq, "role", w[0], "uid", w[1], "house_id", house);
    }

    private JsonObject find(List<JsonObject> l, String[] w, String house) {
        for (JsonObject m : l) if (s(m, "role").equals(w[0]) && s(m, "uid").equals(w[1]) && s(m, "house_id").equals(house)) return m;
        return null;
    }

    private JsonObject marks(List<JsonObject> l, String[] w, int page, int size) {
        Map<String, JsonObject> owner = w[0].equals("user") ? users : agents;
        JsonArray a = new JsonArray();
        for (int i = l.size() - 1; i >= 0; i--) {
            JsonObject m = l.get(i);
            if (s(m, "role").equals(w[0]) && s(m, "uid").equals(w[1]) && houses.containsKey(s(m, "house_id")))
                a.add(obj("id", s(m, "id"), "user_name", s(owner.get(w[1]), "nick_name"), "house", houseView(houses.get(s(m, "house_id")), w)));
        }
        return paged(a, page, size);
    }

    // ---------------------------------------------------------------- brands and stores

    private JsonArray brandStore(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject b : brands.values()) {
            JsonArray st = new JsonArray();
            for (JsonObject s : stores.values())
                if (s(s, "brand_id").equals(s(b, "id")) && (r.s("province").isEmpty() || inRegion(s, r.s("province"))))
                    st.add(obj("id", s(s, "id"), "store_name", s(s, "store_name")));
            if (st.size() > 0) a.add(obj("id", s(b, "id"), "brand_name", s(b, "brand_name"), "store", st));
        }
        return a;
    }

    private JsonObject storeList(Req r) {
        String key = r.s("search");
        boolean here = !r.s("lat").isEmpty() && !r.s("lng").isEmpty();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject s : stores.values()) {
            if (!r.s("id").isEmpty() && !s(s, "brand_id").equals(r.s("id"))) continue;
            if (!s(s, "store_name").contains(key) && !s(s, "xs_address").contains(key)) continue;
            JsonObject o = s.deepCopy();
            o.addProperty("distance", here ? "" + Math.round(distance(parse(r.s("lat")), parse(r.s("lng")), d(s, "latitude"), d(s, "longitude"))) : "0");
            JsonArray ag = new JsonArray();
            for (JsonObject a : agents.values())
                if (active(a) && s(a, "store_id").equals(s(s, "id"))) ag.add(obj("id", s(a, "id"), "icon", s(a, "icon")));
            o.add("agent", ag);
            l.add(o);
        }
        if (r.s("order").equals("distance")) {
            Comparator<JsonObject> c = Comparator.comparingDouble(o -> d(o, "distance"));
            l.sort(r.s("sort").equals("desc") ? c.reversed() : c);
        }
        return paged(arr(l), r.page(), Math.max(1, r.i("limit", 10)));
    }

    private JsonObject brandView(JsonObject b) {
        JsonObject o = b.deepCopy();
        for (String k : new String[]{"province", "city", "area"}) o.add(k, area(s(b, k)));
        String id = s(b, "id");
        o.addProperty("storeCount", filter(stores.values(), s -> s(s, "brand_id").equals(id)).size());
        o.addProperty("agentCount", filter(agents.values(), a -> active(a) && brandOf(s(a, "store_id")).equals(id)).size());
        o.addProperty("houseCount", filter(houses.values(), h -> open(h) && brandOf(s(h, "store_id")).equals(id)).size());
        return o;
    }

    private JsonArray agentList(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject x : l) {
            JsonObject st = stores.get(s(x, "store_id"));
            a.add(obj("id", s(x, "id"), "user_name", s(x, "user_name"), "icon", s(x, "icon"), "phone", s(x, "phone"),
                    "house_count", filter(houses.values(), h -> open(h) && s(h, "agent_id").equals(s(x, "id"))).size(),
                    "store", obj("id", s(x, "store_id"), "store_name", st == null ? "" : s(st, "store_name")),
                    "province", area(s(x, "province")), "city", area(s(x, "city")), "area", area(s(x, "area"))));
        }
        return a;
    }

    private String brandOf(String store) {
        JsonObject s = stores.get(store);
        return s == null ? "" : s(s, "brand_id");
    }

    private static boolean active(JsonObject a) {
        return s(a, "status").equals("active");
    }

    // ---------------------------------------------------------------- loans and bills

    private Out createLoan(Req r) {
        String me = me(r, "user");
        JsonObject h = house(r.s("house_id"));
        String[] required = {"customerName", "姓名", "certNo", "身份证号码", "mobileNo", "手机号", "accNo", "银行卡号", "openBankNo", "开户银行", "liveCity", "住宅地址"};
        for (int i = 0; i < required.length; i += 2) if (r.s(required[i]).isEmpty()) throw new Fail(400, "请填写" + required[i + 1]);
        if (parse(r.s("LoanAmt")) <= 0) throw new Fail(400, "请输入贷款金额");
        int term = r.i("Term", 0);
        if (term != 3 && term != 6 && term != 12) throw new Fail(400, "请选择分期期数");
        int dayType = r.i("RefundDayType", 1), day = r.i("RefundDay", 0);
        if (dayType == 2 && (day < 1 || day > 28)) throw new Fail(400, "请选择1-28日的还款日");
        JsonObject zs = new JsonObject();
        for (String k : new String[]{"customerName", "certNo", "mobileNo", "issuedDate", "expirationDate", "accNo", "openBankName", "openBankNo",
                "bankFlag", "liveCity", "liveAddr", "companyName", "companyAddr", "serviceYear", "income", "marriageStatus", "educationType",
                "position", "unitKind", "taxType", "spouseName", "spouseIdType", "spouseIdNo", "spouseMobile", "card_positive", "card_side", "card_hand"})
            zs.addProperty(k, r.s(k));
        JsonObject l = obj("LoanAmt", r.s("LoanAmt"), "Term", term, "RefundDayType", dayType, "RefundDay", dayType == 2 ? "" + day : "",
                "EntrusteeAccNo", r.s("EntrusteeAccNo"));
        newLoan("" + ++seq, me, h, zs, l);
        return msg("申请提交成功，请等待审核", new JsonObject());
    }

    private JsonObject newLoan(String id, String user, JsonObject h, JsonObject zs, JsonObject p) {
        JsonObject l = obj("id", id, "house_id", s(h, "id"), "user_id", user, "agent_id", s(h, "agent_id"), "zs", zs.deepCopy(),
                "LoanApplyNo", "LA" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", Integer.parseInt(id)),
                "LoanAmt", s(p, "LoanAmt"), "Term", n(p, "Term"), "RefundDayType", n(p, "RefundDayType"), "RefundDay", s(p, "RefundDay"),
                "EntrusteeAccNo", s(p, "EntrusteeAccNo"), "EcardNo", "", "creat_time", LocalDateTime.now().format(TIME), "plan", new JsonArray());
        for (String k : new String[]{"agent_status", "bank_status", "loans_status", "contract_status", "credit_status", "pay_status"})
            l.addProperty(k, 0);
        loans.put(id, l);
        return l;
    }

    private JsonObject myLoan(Req r) {
        String me = me(r, "user");
        JsonObject l = get(loans, r.s("loan_id"), "贷款不存在");
        if (!s(l, "user_id").equals(me)) throw new Fail(401, "无权查看此贷款");
        return l;
    }

    private void sign(JsonObject l) {
        l.addProperty("contract_status", 1);
        l.addProperty("credit_status", 1);
    }

    /** The bank pays the loan out on that day: the e-card number and the monthly repayment plan. */
    private void payOut(JsonObject l, LocalDate day) {
        l.addProperty("pay_status", 1);
        l.addProperty("pay_date", day.format(DAY));
        l.addProperty("EcardNo", "623091" + String.format("%010d", n(l, "id") * 7919L));
        double amt = d(l, "LoanAmt");
        int term = n(l, "Term");
        double principal = Math.floor(amt / term * 100) / 100, interest = Math.round(amt * 0.5) / 100.0, fee = Math.round(amt * 0.1) / 100.0;
        JsonArray plan = new JsonArray();
        List<LocalDate> dates = new ArrayList<>();
        for (int k = 1; k <= term; k++) {
            LocalDate d = day.plusMonths(k);
            if (n(l, "RefundDayType") == 2) d = d.withDayOfMonth(Math.min(n(l, "RefundDay"), d.lengthOfMonth()));
            dates.add(d);
        }
        for (int k = 1; k <= term; k++) {
            double p = k < term ? principal : amt - principal * (term - 1);
            plan.add(obj("id", ++seq, "zs_loan_id", n(l, "id"), "TermNo", "" + k, "RefundDate", dates.get(k - 1).format(DAY),
                    "RefundBalance", money(p), "RefundInterest", money(interest), "OverdueFee", "0.00", "PlatMoney", money(fee), "Status", 1,
                    "LastRefundDate", dates.get(Math.min(k, term - 1)).format(DAY), "PreRefundBalance", "0.00", "PreRefundInterest", "0.00",
                    "OverDueBalance", "0.00", "OverDueInterest", "0.00", "OverdueCharge", "0.00", "TotalCount", term, "CurPageCount", term,
                    "creat_time", day.atTime(10, 0).format(TIME)));
        }
        l.add("plan", plan);
    }

    /** The plan rows whose refund date starts with the prefix; unpaid rows past their date turn overdue (4). */
    private JsonArray rows(JsonObject l, String prefix) {
        JsonArray a = new JsonArray();
        String today = LocalDate.now().format(DAY);
        for (JsonElement e : l.getAsJsonArray("plan")) {
            JsonObject row = e.getAsJsonObject();
            if (n(row, "Status") == 1 && s(row, "RefundDate").compareTo(today) < 0) row.addProperty("Status", 4);
            if (s(row, "RefundDate").startsWith(prefix)) a.add(row);
        }
        return a;
    }

    private double owed(JsonObject row) {
        return d(row, "RefundBalance") + d(row, "RefundInterest") + d(row, "PlatMoney") + d(row, "OverdueFee");
    }

    private double outstanding(JsonObject l) {
        double sum = 0;
        for (JsonElement e : rows(l, "")) if (n(e.getAsJsonObject(), "Status") != 3) sum += owed(e.getAsJsonObject());
        return Math.round(sum * 100) / 100.0;
    }

    private void repay(JsonObject l, JsonObject row, String type) {
        row.addProperty("Status", 3);
        LocalDateTime now = LocalDateTime.now();
        int id = ++seq;
        history.add(obj("id", id, "zs_loan_id", n(l, "id"), "zs_plan_id", n(row, "id"), "status", 1,
                "DeductNo", "D" + now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + id,
                "DeductAmt", money(d(row, "RefundBalance") + d(row, "RefundInterest")), "DeductType", type, "TermNo", s(row, "TermNo"),
                "FeeAmt", money(d(row, "PlatMoney") + d(row, "OverdueFee")), "ErrorInfo", "", "year", "" + now.getYear(),
                "created_at", now.format(TIME), "updated_at", now.format(TIME)));
    }

    private JsonArray loanViews(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (int i = l.size() - 1; i >= 0; i--) a.add(loanView(l.get(i)));
        return a;
    }

    private JsonObject loanView(JsonObject l) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "house_id", "user_id", "agent_id"}) o.addProperty(k, n(l, k));
        for (String k : new String[]{"LoanApplyNo", "LoanAmt", "Term", "RefundDayType", "RefundDay", "EntrusteeAccNo", "EcardNo"}) {
            o.add(k, l.get(k));
            o.add(Character.toLowerCase(k.charAt(0)) + k.substring(1), l.get(k));
        }
        JsonObject zs = l.getAsJsonObject("zs").deepCopy();
        o.addProperty("AccNo", s(zs, "accNo"));
        o.addProperty("accNo", s(zs, "accNo"));
        o.addProperty("creat_time", s(l, "creat_time"));
        o.addProperty("expire_time", l.has("pay_date") ? ChronoUnit.DAYS.between(LocalDate.parse(s(l, "pay_date")), LocalDate.now()) : 0);
        for (String k : new String[]{"agent_status", "bank_status", "loans_status", "contract_status", "credit_status", "pay_status"})
            o.addProperty(k, n(l, k));
        zs.addProperty("id", n(l, "user_id"));
        zs.addProperty("user_id", n(l, "user_id"));
        zs.addProperty("spouseid_type", label(SPOUSE_ID, s(zs, "spouseIdType")));
        zs.add("marriage", obj("marry", label(MARRIAGE, s(zs, "marriageStatus"))));
        zs.add("education_type", obj("education_value", label(EDUCATION, s(zs, "educationType"))));
        zs.add("positions", obj("position_value", label(POSITION, s(zs, "position"))));
        zs.add("unit_kind", obj("unit_kind_value", label(UNIT_KIND, s(zs, "unitKind"))));
        zs.add("tax_type", obj("tax_value", label(TAX, s(zs, "taxType"))));
        o.add("zs_user", zs);
        JsonObject h = houses.get(s(l, "house_id"));
        o.add("house", h == null ? JsonNull.INSTANCE : houseView(h, null));
        return o;
    }

    private static String label(String[] table, String code) {
        for (int i = 0; i < table.length; i += 2) if (table[i].equals(code)) return table[i + 1];
        return "";
    }

    /** The page that the signing screen opens (sign_url); opening it signs the contract. */
    synchronized String signPage(String loanId) {
        JsonObject l = loanId == null ? null : loans.get(loanId.trim());
        if (l == null) return "<html><body><p>合同不存在</p></body></html>";
        if (n(l, "loans_status") == 1) sign(l);
        JsonObject zs = l.getAsJsonObject("zs");
        JsonObject h = houses.get(s(l, "house_id"));
        return "<html><head><meta charset=\"utf-8\"><title>借款合同</title></head><body><h3>借款合同</h3>"
                + "<p>合同编号：" + s(l, "LoanApplyNo") + "</p><p>借款人：" + s(zs, "customerName") + "（" + s(zs, "certNo") + "）</p>"
                + "<p>房源：" + (h == null ? "" : s(h, "house_name")) + "</p><p>借款金额：" + s(l, "LoanAmt") + " 元，分 " + s(l, "Term") + " 期按月还款</p>"
                + "<p>收款账户：" + s(l, "EntrusteeAccNo") + "</p><p>签约状态：" + (n(l, "contract_status") == 1 ? "已签约" : "未签约") + "</p></body></html>";
    }

    // ---------------------------------------------------------------- upload and calculator

    private JsonArray upload(Req r) {
        if (r.files.isEmpty()) throw new Fail(400, "请选择要上传的文件");
        JsonArray a = new JsonArray();
        for (Part p : r.files) {
            String ext = p.name.lastIndexOf('.') >= 0 ? p.name.substring(p.name.lastIndexOf('.')).toLowerCase(Locale.ROOT)
                    : p.type.contains("pdf") ? ".pdf" : p.type.contains("png") ? ".png" : ".jpg";
            String name = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "_" + hex(6) + ext;
            String type = p.type.startsWith("application/octet") ? (ext.equals(".pdf") ? "application/pdf" : ext.equals(".png") ? "image/png" : "image/jpeg") : p.type;
            files.put(name, new Object[]{type, p.data});
            String url = base + "/uploads/" + name;
            a.add(obj("save_url", url, "show_url", url));
        }
        return a;
    }

    /** Mortgage: money (yuan), rate (yearly %, default 4.9), year (default 30), type 1 equal instalments or 2 equal principal. */
    private JsonObject calculator(Req r) {
        double money = parse(r.s("money")), rate = r.s("rate").isEmpty() ? 4.9 : parse(r.s("rate"));
        int months = Math.max(1, (r.s("year").isEmpty() ? 30 : r.i("year", 30)) * 12);
        if (money <= 0) throw new Fail(400, "请输入贷款金额");
        double m = rate / 1200, first, total;
        if (r.i("type", 1) == 2) {
            first = money / months + money * m;
            total = money + money * m * (months + 1) / 2;
        } else {
            first = m == 0 ? money / months : money * m * Math.pow(1 + m, months) / (Math.pow(1 + m, months) - 1);
            total = first * months;
        }
        return obj("months", months, "month_pay", money(first), "total_interest", money(total - money), "total_money", money(total));
    }

    // ---------------------------------------------------------------- helpers

    private String[] who(Req r) {
        String v = r.token.isEmpty() ? null : tokens.get(r.token);
        if (v == null) return null;
        String[] w = v.split(":");
        return (w[0].equals("user") ? users : agents).containsKey(w[1]) ? w : null;
    }

    private String[] login(Req r) {
        String[] w = who(r);
        if (w == null) throw new Fail(401, "请先登录");
        return w;
    }

    private String me(Req r, String role) {
        String[] w = login(r);
        if (!w[0].equals(role)) throw new Fail(401, role.equals("user") ? "请切换到用户登录！" : "请切换到经纪人登录！");
        return w[1];
    }

    private JsonObject byPhone(Map<String, JsonObject> table, String phone) {
        for (JsonObject a : table.values()) if (!phone.isEmpty() && s(a, "phone").equals(phone)) return a;
        return null;
    }

    private static JsonObject get(Map<String, JsonObject> m, String id, String missing) {
        JsonObject o = m.get(id);
        if (o == null) throw new Fail(404, missing);
        return o;
    }

    private List<JsonObject> children(String parent) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : regions.values()) if (s(a, "parent").equals(parent)) l.add(area(s(a, "id")));
        return l;
    }

    private List<JsonObject> allCities() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : children("0")) l.addAll(children(s(p, "id")));
        return l;
    }

    private JsonObject area(String id) {
        JsonObject a = regions.get(id);
        return a == null ? obj("id", id, "region_name", "") : obj("id", id, "region_name", s(a, "region_name"), "lat", s(a, "lat"), "lng", s(a, "lng"));
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private List<String> distinct(String key, String field, String whereField, String whereValue) {
        Set<String> s = new LinkedHashSet<>();
        for (JsonObject o : list(key)) if (whereField == null || s(o, whereField).contains(whereValue)) s.add(s(o, field));
        return new ArrayList<>(s);
    }

    private String invitationCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", c;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) b.append(chars.charAt(random.nextInt(chars.length())));
            c = b.toString();
        } while (byField(users, "invitation_code", c));
        return c;
    }

    private static boolean byField(Map<String, JsonObject> m, String k, String v) {
        for (JsonObject o : m.values()) if (s(o, k).equals(v)) return true;
        return false;
    }

    private String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) b.append(String.format("%02x", random.nextInt(256)));
        return b.toString();
    }

    /** A JSON array of URLs sent as a string; anything else gives an empty array. */
    private static JsonArray urls(String json) {
        JsonArray a = new JsonArray();
        try {
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray())
                if (e.isJsonPrimitive() && !e.getAsString().isEmpty()) a.add(e.getAsString());
        } catch (RuntimeException ignored) {
        }
        return a;
    }

    /** The ids of a JSON array string such as [{"id":"10"}]. */
    private static JsonArray ids(String json) {
        JsonArray a = new JsonArray();
        try {
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray())
                a.add(e.isJsonObject() ? s(e.getAsJsonObject(), "id") : e.getAsString());
        } catch (RuntimeException ignored) {
        }
        return a;
    }

    private static <T> List<T> filter(Iterable<T> in, Predicate<T> p) {
        List<T> l = new ArrayList<>();
        for (T t : in) if (p.test(t)) l.add(t);
        return l;
    }

    private static JsonArray arr(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    private static JsonObject paged(JsonArray all, int page, int size) {
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) a.add(all.get(i));
        return obj("total", all.size(), "data", a);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static Out ok(JsonElement data) {
        Out o = new Out();
        o.data = data;
        return o;
    }

    private static Out msg(String msg, JsonElement data) {
        Out o = ok(data);
        o.msg = msg;
        return o;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static int n(JsonObject o, String k) {
        return (int) parse(s(o, k));
    }

    static double d(JsonObject o, String k) {
        return parse(s(o, k));
    }

    private static double parse(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonPrimitive num(String v) {
        double d = parse(v);
        return d == Math.rint(d) ? new JsonPrimitive((long) d) : new JsonPrimitive(d);
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
