/*
 * Holds shared integer codes numbered 100 to 114 and string tags used across the app.
 */
package com.mitador.haimacar.app;

public class MyConstant {
    /**
     * The integer codes run consecutively from 100 without repeats, so a new code taking 115 keeps
     * every code distinct.
     */
    public static final int CAR_NAME_SUCCESS = 100;
    public static final int CAR_LENGTH_SUCCESS = 101;
    public static final int CAR_TYPE_SUCCESS = 102;
    public static final int REGISTER_SUCCESS = 103;
    /**评价结束*/
    public static final int EVALUATE_FINISH = 104;
    /**车辆修改车型*/
    public static final int CAR_EDIT_TYPE_MESSAGE_SUCCESS = 105;
    /**车辆修改车长*/
    public static final int CAR_EDIT_LENGTH_MESSAGE_SUCCESS=106;
    /**车辆修改所在城市*/
    public static final int CAR_EDIT_CITY_MESSAGE_SUCCESS=107;
    public static final int ORDERSUCCRESS_FINISH=108;
    /**预约退出页面*/
    public static final int ORDER_FINISH=109;
    /**预约退出页面*/
    public static final int APPOINTSUCCRESS_FINISH=110;
    public static final int COUPON_ORDERSUCCRESS=111;
    /**优惠券预约退出页面*/
    public static final int COUPON_ORDERSUCCRESS_FINISH=112;
    /**预约退出页面*/
    public static final int INVITATION_ORDERSUCCRESS_FINISH=113;
    public static final int MYCARLIST_FINISH=114;
    /**
     * String tags, distinct from one another so each identifies one case.
     */
    public static final String CAREDIT_CARTYPE="car_edit";
    public static final String COUPON_CARTYPE="coupon";
    public static final String REPAIR_CARTYPE="repair";

    public static final String WIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";


}
