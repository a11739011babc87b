/*
 * Holds app-wide static values: string keys, request and result codes for exchanges between
 * screens, a log switch, and label and image resource tables for house details that line up by
 * index. Every member is static and is reached through the class name, so no instance state
 * exists. The final int and String fields are compile-time constants. The arrays and
 * choseLimitModel are plain public statics that any code can reassign or edit in place, so all
 * callers share one copy.
 */
package com.ly.buildhome.constant;

import com.ly.buildhome.R;
import com.ly.buildhome.model.house.ChoseLimitModel;

public class Constant {
    public static final String TOKEN = "user_token";
    public static final String USER_FLAG = "user_flag";
    public static final String TAG = "gai_wo";
    public static final int DELAY_MILLIS = 1000;
    public static final int REQUEST_IMAGE_CODE = 1003;//选择添加广告图片的requestCode
    public static final int LOAN_PIC_IMAGE = 1016;//贷款管理上传订单创建图片
    public static final String USER_NAME = "gw_user_name";//登陆用户的name
    public static final String USER_PSW = "gw_user_psw";//登陆用户的psw
    public static final String REMEMBER_PSW = "remember_psw";
    /**
     * As a compile-time constant, this value is inlined into each class that reads it, so changing
     * it only takes effect once those classes are recompiled.
     */
    public static final boolean isPrint = true;//是否打印日志
    public static final int COUNTDOWN_TIME_CODE = 100001;
    public static final int LOGIN_START_REGISTER = 1000;//启动注册activity，携带账户密码跳转到覆盖安装界面
    public static final int STORE_REQUEST = 1001;
    public static final int STORE_REQUEST_BACK = 2002;//上传门店或上传租售住房 选择门店
    public static final int REGISTER_RESULT_LOGIN = 2000;//注册成功后返回登陆界面
    public static final int REGISTER_BACK_LOGIN = 2001;//注册成功后返回登陆界面
    public static final int PUBLISE_CHOSE_VILLAGE = 1004;
    public static final int PUBLISE_CHOSE_VILLAGE_BACK = 2004;
    public static final int PUBLIC_RENT_REQUEST = 1005;
    public static final int PUBLIC_USED_REQUEST = 1006;

    /**
     * 银信通
     * 请求码开始
     */
    public static final int BACK_BANK = 3013;
    /**
     * The codes from 3000 to 3030 in this block are all distinct, so a switch over them never
     * meets two equal labels. A new code should avoid the values already taken: 3000-3010,
     * 3012-3017 and 3030.
     */
    public static final int CHOSE_BANK = 3012;
    public static final int BACK_BANK_SHOW = 3014;
    public static final int BACK_LIVE_LOCATION = 3015;
    public static final int BACK_LIVE_LOCATION_SHOW = 3016;
    public static final int IMAGE_UPLOAD_BACK = 3017;
    public static final int BACK_LOCATION = 3030;//从定位返回

    public static final int SEARCH_RESET = 3004;//重置
    public static final int CHANGE_SCALE_OR_RENT = 3000;//进楼盘详情就切换租售
    public static final int CHANGE_USER_INFO = 3001;//进编辑用户信息页面切换用户信息
    public static final int CHOSE_AREA = 3002;//选择区域
    public static final int CHOSE_VILLAGE = 3003;//选了楼盘
    public static final int UNREAD_MESSAGE = 3008;//查看消息，刷新未读消息数量

    public static final int AGENT_REGISTER = 3005; //经纪人注册
    public static final int AGENT_UPDATE_HOUSE = 3006; //修改经纪人房源
    public static final int AGENT_UPDATE_HOUSE_DETAILS = 3007; //修改经纪人房源详情
    public static final int AGENT_CHOSE_ADDRESS = 3009; //选择房源区域
    public static final int AGENT_CHOSE_TITLE = 3010; //选择房源题头
    /**
     * 请求码结束*
     */
    public static final int MAX_COUNT = 60;

    public static final String LATITUDE = "latitude";//地址纬度
    public static final String LONGITUDE = "longitude";//地址经度

    //房源配置
    public static String[] houseInfoName = new String[]{"小区", "户型", "面积", "方向", "装修", "类型"};
    /**
     * Four renovation grades, so any index into this array must stay within 0 to 3.
     */
    public static String[] renovationType = new String[]{"毛坯", "简装", "中装", "精装"};
    /**
     * Four payment-term suffixes, each already wrapped in full-width parentheses, with valid
     * indices 0 to 3.
     */
    public static String[] priceType = new String[]{"（直接）", "（季付）", "（半年付）", "（年付）"};
    //房源信息逻辑
    public static ChoseLimitModel choseLimitModel;
    public static int[] houseInfoImg = new int[]{
            R.mipmap.img_house_details_info_xiaoq, R.mipmap.img_house_details_info_hux,
            R.mipmap.img_house_details_info_mianj, R.mipmap.img_house_details_info_fangx,
            R.mipmap.img_house_details_info_zhuangx, R.mipmap.img_house_details_info_leix
    };

    /**
     * The 24 configuration icons with the _0 suffix. Position i here pairs with position i in
     * houseConfigImg1.
     */
    public static int[] houseConfigImg0 = new int[]{
            R.mipmap.img_house_config_jingz_0, R.mipmap.img_house_config_maop_0,
            R.mipmap.img_house_config_weibl_0, R.mipmap.img_house_config_yig_0,
            R.mipmap.img_house_config_ranqz_0, R.mipmap.img_house_config_dianh_0,
            R.mipmap.img_house_config_canz_0, R.mipmap.img_house_config_diant_0,
            R.mipmap.img_house_config_chuang_0, R.mipmap.img_house_config_kongt_0,
            R.mipmap.img_house_config_dulwsj_0, R.mipmap.img_house_config_rsq_0,
            R.mipmap.img_house_config_yiz_0, R.mipmap.img_house_config_chuf_0,
            R.mipmap.img_house_config_bingx_0, R.mipmap.img_house_config_dians_0,
            R.mipmap.img_house_config_shug_0, R.mipmap.img_house_config_xiyj_0,
            R.mipmap.img_house_config_liangyj_0, R.mipmap.img_house_config_diansj_0,
            R.mipmap.img_house_config_dulgn_0, R.mipmap.img_house_config_jitgn_0,
            R.mipmap.img_house_config_xieg_0, R.mipmap.img_house_config_kuand_0
    };
    /**
     * The same 24 items in the same order with the _1 suffix, so index 9, the kongt icon in
     * houseConfigImg0, selects kongt_1 here. A new item must be added at the same position in both
     * arrays.
     */
    public static int[] houseConfigImg1 = new int[]{
            R.mipmap.img_house_config_jingz_1, R.mipmap.img_house_config_maop_1,
            R.mipmap.img_house_config_weibl_1, R.mipmap.img_house_config_yig_1,
            R.mipmap.img_house_config_ranqz_1, R.mipmap.img_house_config_dianh_1,
            R.mipmap.img_house_config_canz_1, R.mipmap.img_house_config_diant_1,
            R.mipmap.img_house_config_chuang_1, R.mipmap.img_house_config_kongt_1,
            R.mipmap.img_house_config_dulwsj_1, R.mipmap.img_house_config_rsq_1,
            R.mipmap.img_house_config_yiz_1, R.mipmap.img_house_config_chuf_1,
            R.mipmap.img_house_config_bingx_1, R.mipmap.img_house_config_dians_1,
            R.mipmap.img_house_config_shug_1, R.mipmap.img_house_config_xiyj_1,
            R.mipmap.img_house_config_liangyj_1, R.mipmap.img_house_config_diansj_1,
            R.mipmap.img_house_config_dulgn_1, R.mipmap.img_house_config_jitgn_1,
            R.mipmap.img_house_config_xieg_1, R.mipmap.img_house_config_kuand_1
    };
}
