/*
 * Builds every shop server endpoint by appending a fixed path to one base address, read once from
 * the shop.server system property when the class is first initialised. Because the fields are
 * filled by static initialisers, changing the property after UrlString is first used leaves all of
 * them unchanged. The fields are public and not final, so one endpoint can be reassigned without
 * touching the rest.
 */
package com.galnovel.utils;

/**
 * 服务器接口地址. Each one is the shop server's base address plus its own path; the base is the
 * system property shop.server, by default the shop server on this machine.
 */
public class UrlString {
	/**
	 * Paths are joined by plain concatenation, so the base must end with "/"; a base without it
	 * would run host and path together, for example ending in "...:8765login".
	 */
	private static final String HOST = System.getProperty("shop.server", "http://127.0.0.1:8765/");

	/**
	 * Each field is the base followed by one path segment named after the server operation.
	 */
	public static String url_get_captcha = HOST + "get_captcha";
	public static String url_register = HOST + "register";
	public static String url_login = HOST + "login";
	public static String url_changePassword = HOST + "changePassword";
	public static String url_ChangeUserImgPath = HOST + "ChangeUserImgPath";
	public static String url_updateHead = HOST + "updateHead";
	public static String url_feedback = HOST + "feedback";
	public static String url_getAds = HOST + "getAds";
	public static String url_getShopList = HOST + "getShopList";
	public static String url_getCategroyList = HOST + "getCategroyList";
	public static String url_getProductList = HOST + "getProductList";
	public static String url_search = HOST + "search";
	public static String url_getProductInfo = HOST + "getProductInfo";
	public static String url_getProductComments = HOST + "getProductComments";
	public static String url_favoriteGet = HOST + "favoriteGet";
	public static String url_favoriteAdd = HOST + "favoriteAdd";
	public static String url_favoriteDel = HOST + "favoriteDel";
	public static String url_cartGet = HOST + "cartGet";
	public static String url_cartAdd = HOST + "cartAdd";
	public static String url_cartDel = HOST + "cartDel";
	public static String url_addressGet = HOST + "addressGet";
	public static String url_addressAdd = HOST + "addressAdd";
	public static String url_addressModify = HOST + "addressModify";
	public static String url_submitOrder = HOST + "submitOrder";
	public static String url_getOrderList = HOST + "getOrderList";
	public static String url_getOrderInfo = HOST + "getOrderInfo";
	public static String url_createPayment = HOST + "createPayment";
}
