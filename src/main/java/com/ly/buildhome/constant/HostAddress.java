/*
 * Builds each server endpoint URL by appending a path to a base host. The host is read from the
 * buildhome.host system property, with a built-in default used when that property is unset. Java
 * initializes these static fields top to bottom when the class is first used, so every URL
 * captures the HTTP_HOST value at that moment. The fields are public and not final, and
 * reassigning HTTP_HOST later changes none of the other strings. A host switch must therefore
 * happen before the class loads or rebuild every URL.
 */
package com.ly.buildhome.constant;

public class HostAddress {
    /**
     * Read once, at class initialization, and System.getProperty returns the second argument only
     * when no buildhome.host property is set. This field must stay above every URL field, because
     * their initializers read it by simple name and Java rejects such a read before the
     * declaration.
     */
    public static String HTTP_HOST = System.getProperty("buildhome.host", "https://house-api.example/");
    /**
     * The province, city and area endpoints exist twice in this class, because PROVINCE, CITY and
     * AREA below are built from the same paths as GET_PROVINCE, GET_CITY and GET_AREA.
     */
    public static String GET_PROVINCE = HTTP_HOST + "/api/index/province";
    public static String SEND_SMS = HTTP_HOST + "/api/index/sendSms";
    public static String GET_CITY = HTTP_HOST + "/api/index/city";
    public static String GET_AREA = HTTP_HOST + "/api/index/area";
    public static String PRICE_LIST = HTTP_HOST + "/api/index/priceList";
    public static String SEARCH_VILLAGE = HTTP_HOST + "/api/index/village";
    public static String GET_ORIENTATION = HTTP_HOST + "/api/index/orientationList";
    public static String UPLOAD_IMAGE = HTTP_HOST + "/api/index/android_uploadImage";
    public static String GET_METRO_LIST = HTTP_HOST + "/api/index/agentMetroList";
    public static String GET_PAGE_INFO = HTTP_HOST + "/api/index/signAgreement";

    /**
     * These are separate strings from their GET_ twins above, so editing one path leaves its twin
     * unchanged and the two can drift apart.
     */
    public static String PROVINCE = HTTP_HOST + "/api/index/province";
    public static String CITY = HTTP_HOST + "/api/index/city";
    public static String AREA = HTTP_HOST + "/api/index/area";
    public static String FURNITURE_LIST = HTTP_HOST + "/api/index/furnitureList";

    /**
     * Account endpoints here use /api/user/, except SHARE_REGISTER, which sits under /api/index/
     * despite its place in this group.
     */
    public static String USER_REGISTER = HTTP_HOST + "/api/user/register";
    public static String USER_LOGIN = HTTP_HOST + "/api/user/login";
    public static String WECHAT_LOGIN = HTTP_HOST + "/api/user/wxLogin";
    public static String BIND_PHONE = HTTP_HOST + "/api/user/mobileBind";
    public static String SHARE_REGISTER = HTTP_HOST + "/api/index/shareRegister";
    public static String EDIT_USER_DATA = HTTP_HOST + "/api/user/editUserData";
    public static String RESET_PASSWORD = HTTP_HOST + "/api/user/resetPassword";

    /**
     * Listing and search endpoints, all under /api/index/ except USER_RELEASE_HOUSE, which uses
     * /api/user/.
     */
    public static String HOME_DATA = HTTP_HOST + "/api/index/homeData";
    public static String GET_FIRST_HOUSE = HTTP_HOST + "/api/index/getFirstHouse";
    public static String FIND_HOME_DATA = HTTP_HOST + "/api/index/findHomeData";
    public static String GET_FIRST_NOTICE = HTTP_HOST + "/api/index/getFirstNotice";
    public static String RENT_HOUSE_SEARCH = HTTP_HOST + "/api/index/rentHouseSearch";
    public static String SALE_HOUSE_SEARCH = HTTP_HOST + "/api/index/sellHouseSearch";
    public static String SEARCH_HOUSE = HTTP_HOST + "/api/index/search";
    public static String GET_MAP_VILLAGE = HTTP_HOST + "/api/index/getMapVillage";
    public static String GET_VILLAGE_HOUSE = HTTP_HOST + "/api/index/getVillageHouse";
    public static String USER_RELEASE_HOUSE = HTTP_HOST + "/api/user/userReleaseHouse";
    public static String GET_BRAND_STORE = HTTP_HOST + "/api/index/getBrandStore";
    public static String GET_BRAND_LIST = HTTP_HOST + "/api/index/getBrandList";
    public static String GET_STORE_LIST = HTTP_HOST + "/api/index/getStoreList";
    public static String GET_ALL_STORE = HTTP_HOST + "/api/index/getBrandStoreList";
    public static String STORE_SEARCH = HTTP_HOST + "/api/index/getStoreSearch";
    public static String GET_FIRST_BRAND = HTTP_HOST + "/api/index/getFirstBrand";
    public static String GET_STORE_HOUSE = HTTP_HOST + "/api/index/getStoreHouse";
    public static String GET_STORE_RENT_HOUSE = HTTP_HOST + "/api/index/getStoreRentHouse";
    public static String GET_AGENT_LIST = HTTP_HOST + "/api/index/getAgentList";
    public static String GET_BRAND_AGENT_LIST = HTTP_HOST + "/api/index/getBrandAgentList";
    public static String GET_AGENT_HOUSE_LIST = HTTP_HOST + "/api/index/getAgentHouseList";
    public static String GET_BRAND_HOUSE_LIST = HTTP_HOST + "/api/index/getBrandHouseList";
    public static String GET_ALL_COLLECTION = HTTP_HOST + "/api/index/getUserCollectionHouse";
    public static String GET_ALL_FOOT = HTTP_HOST + "/api/index/getUserFootHouse";
    public static String COLLECT_HOUSE = HTTP_HOST + "/api/index/userCollectionHouse";
    public static String CANCEL_COLLECT = HTTP_HOST + "/api/index/userCancelCollection";


    /**
     * Endpoints under /api/user/, except GET_PACKET, which is under /api/index/.
     */
    public static String GET_USER_INFO = HTTP_HOST + "/api/user/getUserInfo";
    public static String GET_CONTRACT = HTTP_HOST + "/api/user/getContract";
    public static String DEL_CONTRACT = HTTP_HOST + "/api/user/delContract";
    public static String UPLOAD_CONTRACT = HTTP_HOST + "/api/user/uploadContracts";
    public static String GET_PACKET = HTTP_HOST + "/api/index/getRedPacket";
    public static String SUBMIT_QUESTION = HTTP_HOST + "/api/user/question";


    public static String HOUSE_CALCULATOR = HTTP_HOST + "/api/index/houseCalculator";

    /**
     * Every path from here to PAYMENT_MONEY shares the /api/ZsBank/ prefix. Each path is sent
     * exactly as written, including capitals such as ApplyLend, so a change must match the server
     * route character for character.
     */
    public static String BANK_LIST = HTTP_HOST + "/api/ZsBank/bankList";
    public static String BANK_PROVINCE_LIST = HTTP_HOST + "/api/ZsBank/bankProvinceList";
    public static String BANK_CODE_LIST = HTTP_HOST + "/api/ZsBank/bankCodeList";
    public static String AREA_PROVINCE_LIST = HTTP_HOST + "/api/ZsBank/areaProvinceList";
    public static String AREA_CITY_LIST = HTTP_HOST + "/api/ZsBank/areaCityList";
    public static String AREA_CODE_LIST = HTTP_HOST + "/api/ZsBank/areaCodeList";
    public static String CREATE_USER = HTTP_HOST + "/api/ZsBank/createUser";
    public static String APPLY_LEND = HTTP_HOST + "/api/ZsBank/ApplyLend";
    public static String USER_LOAN_LIST = HTTP_HOST + "/api/ZsBank/userLoanList";
    public static String TO_MONTH_BILL = HTTP_HOST + "/api/ZsBank/toMonthBill";
    public static String PAYMENT_HISTORY = HTTP_HOST + "/api/ZsBank/paymenHistory";
    public static String TO_YEAR_BILL = HTTP_HOST + "/api/ZsBank/toYearBill";
    public static String BAIDU_CREDIT_SCORE = HTTP_HOST + "/api/ZsBank/baiduCreditScore";
    public static String GET_CONTRACT_URL = HTTP_HOST + "/api/ZsBank/getContractUrl";
    public static String REPAYMENT_PLAN = HTTP_HOST + "/api/ZsBank/repaymentPlan";
    public static String PAYMENT_ALL_MONEY = HTTP_HOST + "/api/ZsBank/repaymentAllMoeny";
    public static String PAYMENT_MONEY = HTTP_HOST + "/api/ZsBank/repaymentMoeny";

    /**
     * This String field shares its name with the int field Constant.AGENT_REGISTER. Statically
     * importing both classes makes the simple name ambiguous at any use. Most paths in this group
     * use /api/agent/, but LOAN_LIST, SEE_LOAN_DATA and APPROVAL use /api/ZsBank/, and
     * AGENT_UPLOAD_CONTRACTS uses /api/user/.
     */
    public static String AGENT_REGISTER=HTTP_HOST+"/api/agent/register";//经纪人注册
    public static String AGENT_DATA=HTTP_HOST+"/api/agent/agentData";//获取经纪人注册信息
    public static String AGENT_CHANGE=HTTP_HOST+"/api/agent/agentChange";//切换租售
    public static String AGENT_LOGIN=HTTP_HOST+"/api/agent/login";//经纪人登陆
    public static String RESET_AGENT_PSW=HTTP_HOST+"/api/agent/resetPassword";//重置密码
    public static String AGENT_INFO=HTTP_HOST+"/api/agent/getAgentInfo";//获取经纪人信息
    public static String EDIT_AGENT_DATA=HTTP_HOST+"/api/agent/editAgentData";//编辑经纪人资料
    public static String GET_AGENT_HOUSE=HTTP_HOST+"/api/agent/isDealAgentHouse";//获取经纪人房源信息、状态
    public static String RELEASE_RENT_HOUSE=HTTP_HOST+"/api/agent/releaseRentHouse";//去发布租房
    public static String EELEASE_PAY_HOUSE=HTTP_HOST+"/api/agent/releasePayHouse";//去发布售房
    public static String DELETE_AGENT_HOUSE=HTTP_HOST+"/api/agent/deleteAgentHouse";//删除经纪人房源
    public static String SURE_IS_DEAL=HTTP_HOST+"/api/agent/sureIsDeal";//确认、取消成交
    public static String LOAN_LIST=HTTP_HOST+"/api/ZsBank/loanList";//获取贷款列表
    public static String SEE_LOAN_DATA=HTTP_HOST+"/api/ZsBank/seeLocaData";//见面资料提交
    public static String APPROVAL = HTTP_HOST + "/api/ZsBank/approval";//放款审批
    /**
     * Built from the same path as UPLOAD_CONTRACT, but it is a separate field, so editing one
     * leaves the other unchanged.
     */
    public static String AGENT_UPLOAD_CONTRACTS = HTTP_HOST + "/api/user/uploadContracts";//上传合同
    public static String GET_LOAN_OREDER = HTTP_HOST + "/api/agent/loanOrder";//信息查询


}
