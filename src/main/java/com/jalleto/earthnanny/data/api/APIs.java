/*
 * Holds the server endpoint URLs as static strings, each built by appending a path to HOST when
 * the class initializes. Entries with %s or %d placeholders are templates for String.format.
 * Entries ending in '/' or '=' expect a value concatenated directly. Some fields are final and
 * others are plain public static, so any caller can reassign the latter at run time.
 */
package com.jalleto.earthnanny.data.api;

public class APIs {

	/**
	 * Read from the system property earthnanny.host at class initialization, with the built-in
	 * default as fallback. It ends with '/', so paths below are joined without a leading slash.
	 * Changing the property after APIs is first used has no effect, because every other field has
	 * already been built from this value. It is not a compile-time constant, so it must stay
	 * declared above the fields that use it.
	 */
	public final static String HOST = System.getProperty("earthnanny.host", "http://203.0.113.10:9999/");

    public  static  String apiSigns = HOST+"api/Account/Sign";

    public final static String  apiCheckStatus = HOST+"api/Account/checkStatus";
    //登陆
    public final static String apiLogin = HOST+"api/Account/login";
    //获取用户信息
    public final static String apiUserDetails = HOST+"api/Account/Details";
    //添加主机
    public static String  apiAddHost = HOST+"api/Host/Post";
    //自动登录获取cookie
    public static  String apiWebViewLogin = HOST+"mall/account/login";
    public  static  String apiImageList = HOST+"api/Ads/ImgList";
    //获取最新版本
    public final static String  apiCheckVersion = HOST+"api/app/Checkversion/";
    public static String apiLoginOut = HOST+"api/Account/Logout";
    /**
     * Two integer slots, in the order pageSize then pageIndex; for example
     * String.format(apiGetHelp, 10, 0) gives HOST + "api/Help/Get?pageSize=10&pageIndex=0".
     * Passing a String for a %d slot makes String.format throw IllegalFormatConversionException.
     */
    public static String apiGetHelp = HOST+"api/Help/Get?pageSize=%d&pageIndex=%d";
    public static String apiGetPoints = HOST+"api/MyWalletApi/Get";
    public static String apiFindPassWord = HOST+"mall/account/Forgotpassword";
    public final static String apiRegister = HOST+"api/Account/Register";
    public static String apiSendSMS = HOST+"api/Account/SendSMS";
    public final static String apiUpdate = HOST+"api/Account/Update";
    /**
     * The %s slot takes the search text as is, because String.format does no URL encoding.
     */
    public static String apiSearch = HOST+"mall/goods/index?c=%s";
    public static String apiMyReferenceList = HOST+"api/Account/MyReferenceList?pageSize=%d&pageIndex=%d";
    /**
     * A single %s slot for the hostSN query value; the next three templates take the same one
     * argument.
     */
    public static String apiGetDataDay = HOST+"api/Host/GetDataDay?hostSN=%s";
    public static String apiGetDataMonty = HOST+"api/Host/GetDataMonty?hostSN=%s";
    public static String apiGetDataYear = HOST+"api/Host/GetDataYear?hostSN=%s";
    public static String apiGetSumData = HOST+"api/Host/GetSumData?hostSN=%s";
    /**
     * Three %s slots, filled in the order d1, d2, hostSN, so arguments must be passed in that
     * order.
     */
    public static String apiHostDataSearch = HOST+"api/Host/Search?d1=%s&d2=%s&hostSN=%s";
    public static String apiGetHostStat = HOST+"api/host/GetHostStat?hostSn=%s";
    public static String apiAddAir = HOST+"api/Air/Post";
    public static String apiAir = HOST+"api/Air/Get";
    //版块
    public static String apiGetCategory = HOST+"api/Category/Get?pageSize=99&pageIndex=0";
    public final static String apiMicMall = HOST+"mall";
    /**
     * Both slots are %d, so posCode and count must be passed as integers.
     */
    public static String apiGetAds = HOST+"api/Ads/AdsList?posCode=%d&count=%d";
    public static String apiMyFavoritePost = HOST+"api/MyFavorite/Post";
    public static String apiMyFavoriteGet = HOST+"api/MyFavorite/Get?pageSize=100&pageIndex=0";
    /**
     * Ends with '/', so the product id is concatenated after it rather than formatted in.
     */
    public static String apiProductsGet = HOST+"api/Products/Details/";
    public static String getApiMyFavoriteDelete = HOST+"api/MyFavorite/Delete/";
    //获取我的订单
    public static String getMyOrders = HOST+"api/Orders/MyOrders";
    /* **************************
     * 服务接口
     * ************************** 
     */
    //获取我发布的信息
    public static String getMyProducts = HOST + "api/Products/MyProducts";
    //获取农场信息
    public static String getRegion = HOST + "api/RegionInfo/Get/";
    //特产
    public static String  searchSpecialty = HOST + "api/RegionInfo/Search";
    //获取特产种植信息
    public static String  getSpecialty = HOST + "api/RegionInfo/Specialty/";
    //获取作物信息农场信息
    public static String  getCrops = HOST + "api/RegionInfo/Crops";
    //获取新闻资讯
    public static String  getNews = HOST + "api/News/Get";
    //获取我的钱包信息
    public static String  getMyWallet = HOST + "api/MyWallet/Get";
    //保存意见反馈
    public static String  postSuggest = HOST + "api/Suggest/Post";
    /*农技通接口*/
    //获取栏目
    public final static String yhqTypeListGet = HOST + "/api/iProducts/GetCategories/";
    //栏目种类
    public final static String yhqListGet = HOST + "api/iProducts/Get?CategoryId=";
    //根据栏目id获取详情
    public final static String yhqpriceGet = HOST + "api/iProducts/GetPriceInfo/";

    /*群众测土发布信息*/
    //发布信息
    public static String  postLFS = HOST + "api/leProduct/Post";
    //获取分类
    public static String  getLFSCategory = HOST + "api/leProduct/GetCategoryList";
    public final static String huinongGet = HOST + "/api/RegionInfo/Details/";
    public final static String ConfirmOrder = HOST + "api/Orders/ConfirmOrder";

    public final static String getNY120 = HOST+"api/LinqBBS/Get";

    /**
     * Ends with keyword=, so the search word is concatenated directly after it.
     */
    public final static String homeSearch = HOST+"/api/account/search?keyword=";

    public static final String ConfirmPay = HOST+"api/Orders/ConfirmPay";
    /* **************************
     * 圈子接口
     * ************************** 
     */
    public final static String apiGetShortUrl = HOST + "api/Share/GetShortUrl?url=%s";
    //贴子列表
    public final static String apiPostList = HOST + "api/LinqBBS/Get?pageSize=%d&pageIndex=%d";
    //意见反馈详情
    public final static String apiFeedbackDetail = HOST + "api/Suggest/Details/%s";
    //回复
    public final static String apiPost = HOST + "api/LinqBBS/Post";
    //回复列表
    public final static String apiReplyList = HOST + "api/LinqBBS/getReply?bbsId=%s&pageSize=%d&pageIndex=%d";
    //顶
    public final static String apiUp = HOST + "api/LinqBBS/Up/%s";
    
    /* **************************
     * 云网购物
     * ************************** 
     */
    //商品列表
    public final static String apiGoodsListByCategory = HOST + "api/Goods/ListByCategory?categoryId=%d&pageSize=%d&pageIndex=%d";
    
    /* **************************
     * 个人中心
     * ************************** 
     */
    //用户信息上传
    public final static String apiUpdateUserInfo = HOST + "api/Account/UpdateUserInfo";
    //用户头像上传
    public final static String apiUpdateUserPhoto = HOST + "api/Account/UpdateUserPhoto";
    //积分明细
    public final static String apiWallet = HOST + "Mall/MyWallet/";
    

    //发布测产交易
    public final static String apiRelease = HOST + "api/products/post";
    /**
     * One %s slot, filled as the last path segment.
     */
    public final static String apiMyShops = HOST + "mall/shops/index/%s";
    public final static String apiGetProducts = HOST+"api/products/GET";
    public final static String apiGetBbsMainInfo = HOST+"api/LinqBBS/GetBbsMainInfo";
    /**
     * Count=%d needs an integer argument.
     */
    public final static String apiGetTopUser = HOST+"api/LinqBBS/GetTopUser?Count=%d";
    public final static String apiHost = HOST+"api/Host/Get";
    public final static String apiNotice = HOST+"api/Notice/Get?pageSize=%d&pageIndex=%d";
    /* **************************
     * 拱销店
     * ************************** 
     */
    //购物车
    public final static String apiShopCart = HOST + "Mall/Cart/";
    

    /* **************************
     * 种植日志，农事提醒接口
     * ************************** 
     */
    //种植日志
    public final static String apiPanel = HOST + "api/Panel/Get?hostId=%s";
    public final static String apiPanelDetail = HOST + "api/Panel/Details/%s";
    /**
     * Uses the same pageSize, pageIndex integer order as the other paged templates.
     */
    public final static String apiFeedbackList = HOST + "api/Suggest/Get?pageSize=%d&pageIndex=%d";
    public final static String apiFeedbackNewMessage = HOST + "api/Suggest/NewMessage";
    public final static String apiCategory = HOST + "api/Category/Get";
    /**
     * Ends with '/', so the id to delete is appended.
     */
    public final static String deleteProducts = HOST + "api/Products/Delete/";
    
}
