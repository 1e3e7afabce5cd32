/*
 * Callback that order rows use to report a tapped coupon-package item.
 */
package com.mitador.haimacar.mycouponpackages.ui.util;

/**
 * 订单添加事件监听接口
 */
public interface MyCouponPackagesOrderListener {

    public void onClick(int position, String orderid, String couponName, String couponPrice);

}
