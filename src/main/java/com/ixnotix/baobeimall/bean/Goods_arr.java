/*
 * Goods item attached to a video, read from VideoListBean's goods_arr. The price is kept as the
 * server's text rather than as a number.
 */
package com.ixnotix.baobeimall.bean;

/**
 * 视频挂载的商品
 */
public class Goods_arr {
    private int goods_id;
    private String goods_name;
    private String goods_image;
    private String price;

    public int getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public String getPrice() {
        return price;
    }
}
