/*
 * Serializable draft of a listing being composed: text fields, contact details, coordinates,
 * chosen categories, chosen image paths and an audio path.
 */
package com.jalleto.earthnanny.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Order implements Serializable {
    public String keywords;//关键词
    public String title; //标题
    public int type; //类型
    public String content;  //内容
    public String price;   //报价
    public String shengshi; //发布地址
    public String ex;           //规格 种类
    public String gongyingshijian; //供应时间
    public String qidingliang;  //起订量
    public String count;    //数量
    public String guige;   //单位
    public String kucun;  //库存
    public String lat;  //纬度
    public String lon; //经度
    public String address; //商业联系地址
    public String contacts; //商业联系人
    public String mob; //联系电话
    /**
     * Serializing an Order also needs this list's own implementation to be Serializable; the
     * Category elements already are.
     */
    public List<Category> selectCategoryList;//选 中的类别
    public ArrayList<String> mSelectPath; //选中的图片集合
    public String mAudioPath; //音频路径
    public int imgindex = 0;//图片下标

}
