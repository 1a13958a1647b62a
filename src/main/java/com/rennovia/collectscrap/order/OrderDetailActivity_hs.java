package com.rennovia.collectscrap.order;

/**
 * 回收员的订单详情：与用户的订单详情同一页面
 */
public class OrderDetailActivity_hs extends OrderDetailActivity {
}
