package com.ly.buildhome.model.house;

import com.ly.buildhome.model.BaseModel;

/**
 * Filter conditions for choosing houses on the map. Every value is kept as a String, including
 * numbers and coordinates.
 */
public class MapChoseLimitModel extends BaseModel{
    private String moneyType;//月供金额区间
    private String houseRoom;//多少室
    private String lng;//经度
    private String lat;//纬度

    /**
     * The min and max pairs are separate fields, while moneyType above holds the monthly payment
     * range as a whole.
     */
    private String min_money;//最低月供金额
    private String max_money;//最多月供金额
    private String min_floor;//楼层区间最小楼层
    private String max_floor;//楼层区间最大楼层
    private String city;//城市区域
    private String province;//省份
    private String payment_type;//还款方式（等额本息、等额本金）
    private String furniture;//是否提供家具 1 提供全部家具2提供部分家具  3不提供家具
    private String houseRoomType;//房屋格局（多室、大平层、别墅、类别墅、联排别墅、其它）
    private String floorType;//楼层类型（楼层序号二层，中层，顶层）（楼层特征地上、地下、底层、顶层、采光井、跃层）（朝向：朝向1东，东南，南，西南，西)
    private String house_orientation_id;//房屋朝向
    private String house_type;//房屋楼层（一层、中层、顶层）
    private String type;//房屋类型：住宅，别墅大平层
    private String scale;//城市范围：1，5公里
}
