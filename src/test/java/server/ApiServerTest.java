package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ApiServerTest {
    private static ApiServer server;
    private static final OkHttpClient http = new OkHttpClient();

    @BeforeClass
    public static void start() {
        // Port 0 lets the system pick a free port. Requests are built from baseUrl().
        server = ApiServer.start(0);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** POSTs a form the way the app does: buildhome.host (the base URL) + "/api/...". */
    private static JsonObject post(String path, String token, String... kv) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // kv alternates name and value. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        return call(new Request.Builder().url(server.baseUrl() + path).header("authorization", token).post(form.build()).build());
    }

    private static JsonObject call(Request request) throws IOException {
        try (Response r = http.newCall(request).execute()) {
            // The HTTP status is always 200. Failures show up as the code field inside the JSON
            // envelope.
            assertEquals(200, r.code());
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }

    private static String login(String role, String phone) throws IOException {
        JsonObject d = post("/api/" + role + "/login", "", "phone", phone, "password", "abc12345").getAsJsonObject("data");
        // Joins token_type and access_token with a space. Callers strip the 7-character "Bearer "
        // prefix with substring(7).
        return d.get("token_type").getAsString() + " " + d.get("access_token").getAsString();
    }

    private static int code(JsonObject o) {
        return o.get("code").getAsInt();
    }

    @Test
    public void envelopeAndRoles() throws IOException {
        JsonObject provinces = post("/api/index/province", "");
        assertEquals(200, code(provinces));
        assertTrue(provinces.getAsJsonArray("data").size() >= 2);
        String user = login("user", "13900000003"), agent = login("agent", "13800000005");
        // A user's token on an agent endpoint gets 401, the same as no token at all.
        assertEquals(401, code(post("/api/agent/getAgentInfo", user)));
        assertEquals(401, code(post("/api/user/getUserInfo", "")));
        // The bare token without the "Bearer " prefix is accepted too.
        JsonObject info = post("/api/agent/getAgentInfo", agent.substring(7));
        assertEquals("13800000005", info.getAsJsonObject("data").get("phone").getAsString());
        assertEquals(200, code(post("/api/index/getBrandAgentList", "", "id", "2")));
        // agentData sits at the top level of the envelope, beside data.
        assertTrue(post("/api/index/getBrandAgentList", "", "id", "2").has("agentData"));
    }

    @Test
    public void registerWithSmsCodeThenLogin() throws IOException {
        String phone = "13700000077";
        JsonObject sms = post("/api/index/sendSms", "", "phone", phone, "is_use", "1");
        String smsCode = sms.getAsJsonObject("data").get("sms_code").getAsString();
        assertTrue(sms.get("msg").getAsString().contains(smsCode));
        // The wrong code is chosen so that it can never equal the one that was sent.
        assertEquals(400, code(post("/api/user/register", "", "phone", phone, "code", "000000".equals(smsCode) ? "111111" : "000000", "password", "pass1234")));
        assertEquals(200, code(post("/api/user/register", "", "phone", phone, "code", smsCode, "password", "pass1234")));
        assertEquals(400, code(post("/api/user/login", "", "phone", phone, "password", "wrong999")));
        JsonObject data = post("/api/user/login", "", "phone", phone, "password", "pass1234").getAsJsonObject("data");
        JsonObject me = post("/api/user/getUserInfo", "Bearer " + data.get("access_token").getAsString()).getAsJsonObject("data");
        assertEquals(phone, me.get("phone").getAsString());
    }

    @Test
    public void filterSortAndPaging() throws IOException {
        JsonObject rent = post("/api/index/rentHouseSearch", "", "page", "1", "province", "30", "floorType", "1", "houseRoomType", "1",
                "moneyType", "0", "min_money", "2000", "max_money", "4000", "order", "price", "sort", "asc").getAsJsonObject("data");
        JsonArray list = rent.getAsJsonArray("data");
        // The filters leave two houses between 2000 and 4000, sorted by ascending price.
        assertEquals(2, rent.get("total").getAsInt());
        assertEquals(2500, list.get(0).getAsJsonObject().get("price").getAsInt());
        assertEquals(3500, list.get(1).getAsJsonObject().get("price").getAsInt());
        JsonObject stores = post("/api/index/getStoreList", "", "page", "2", "limit", "3", "order", "distance", "sort", "asc",
                "lat", "29.52", "lng", "106.56", "id", "", "search", "").getAsJsonObject("data");
        // 4 stores with limit 3 leave 4 − 3 = 1 store on page 2.
        assertEquals(4, stores.get("total").getAsInt());
        assertEquals(1, stores.getAsJsonArray("data").size());
    }

    @Test
    public void collectThenListCollected() throws IOException {
        String user = login("user", "13900000004");
        assertEquals(200, code(post("/api/index/userCollectionHouse", user, "houseId", "3")));
        assertEquals(1, post("/api/index/getFirstHouse", user, "houseId", "3").getAsJsonObject("data").get("collectStatus").getAsInt());
        JsonArray collected = post("/api/index/getUserCollectionHouse", user, "page ", "1").getAsJsonObject("data").getAsJsonArray("data");
        assertEquals("3", collected.get(0).getAsJsonObject().getAsJsonObject("house").get("id").getAsString());
        // The reply is not checked. The total of 0 afterwards is what confirms the cancel.
        post("/api/index/userCancelCollection", user, "houseId", "3");
        assertEquals(0, post("/api/index/getUserCollectionHouse", user, "page", "1").getAsJsonObject("data").get("total").getAsInt());
    }

    @Test
    public void uploadAndPublishThenFind() throws IOException {
        byte[] png = ApiServer.png("test");
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "a.png", RequestBody.create(MediaType.parse("image/png"), png)).build();
        // The upload is sent without an authorization header.
        JsonElement saved = call(new Request.Builder().url(server.baseUrl() + "/api/index/android_uploadImage").post(body).build())
                .getAsJsonArray("data").get(0).getAsJsonObject().get("save_url");
        try (Response r = http.newCall(new Request.Builder().url(saved.getAsString()).build()).execute()) {
            // The saved URL must serve back exactly the uploaded bytes.
            assertArrayEquals(png, r.body().bytes());
        }
        String agent = login("agent", "13800000005");
        JsonObject pub = post("/api/agent/releaseRentHouse", agent, "house_name", "测试发布江景房", "house_logo", saved.getAsString(),
                "house_banner", "[\"" + saved.getAsString() + "\"]", "house_type", "1", "rental_type", "1", "house_area", "66",
                "house_room", "2", "house_hall", "1", "house_toilet", "1", "house_kitchen", "1", "house_storey", "3", "house_storey_max", "9",
                "village_id", "8", "house_orientation_id", "3", "characteristic_id", "[{\"id\":\"2\"}]", "furniture", "[{\"id\":\"10\"}]",
                "price", "6600", "price_type", "1", "lease_term", "3", "renovation_type", "3");
        assertEquals(200, code(pub));
        JsonObject found = post("/api/index/search", "", "search", "测试发布", "type", "1", "page", "1").getAsJsonObject("data");
        assertEquals(1, found.get("total").getAsInt());
        JsonObject house = found.getAsJsonArray("data").get(0).getAsJsonObject();
        // village_id 8 and characteristic id 2 resolve to these names in the server's data.
        assertEquals("融创白象街", house.getAsJsonObject("village").get("village_name").getAsString());
        assertEquals("2号线", house.getAsJsonArray("house_haracteristic").get(0).getAsJsonObject().get("name").getAsString());
    }
}
