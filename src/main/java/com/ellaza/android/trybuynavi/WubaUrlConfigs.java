/*
 * Constant page addresses with no logic. Each is HOST plus a path ending in "?", so the caller
 * adds its parameters straight after.
 */
package com.ellaza.android.trybuynavi;

/**
 * 生活分类信息网页地址 (家政, 房产, 招聘 and the massage page), opened in WubaWebKit. Each holds a
 * query part: WubaWebKit appends "&lat=...&lon=..." to it.
 */
public class WubaUrlConfigs {
	/**
	 * HOST ends with "/", so every path joins to it directly; changing HOST moves every page
	 * below.
	 */
	private static final String HOST = "http://m.classifieds.example/";

	// 家政
	public static final String banjiaUrl = HOST + "banjia/?";
	/**
	 * Field names and path segments do not always match (hourUrl uses zhongdiangong,
	 * xiezilouzushouUrl uses xiezilou), so search by path when changing one.
	 */
	public static final String shutongUrl = HOST + "shutong/?";
	public static final String shipinUrl = HOST + "shipin/?";
	public static final String baojieUrl = HOST + "baojie/?";
	public static final String zucheUrl = HOST + "zuche/?";
	public static final String baomuUrl = HOST + "baomu/?";
	public static final String hourUrl = HOST + "zhongdiangong/?";
	public static final String xiyiUrl = HOST + "xiyi/?";
	public static final String xianhuaUrl = HOST + "xianhua/?";
	public static final String dianNaoUrl = HOST + "diannaoweixiu/?";
	public static final String kaiSuoUrl = HOST + "kaisuo/?";
	public static final String kongtiaoweiXiuUrl = HOST + "kongtiaoweixiu/?";
	// 房产
	public static final String qiuzuUrl = HOST + "qiuzu/?";
	/**
	 * With the parameters appended, each address reads "path/?&lat=...&lon=...", since the query
	 * starts with "&".
	 */
	public static final String chuzuUrl = HOST + "chuzu/?";
	public static final String ershoufangUrl = HOST + "ershoufang/?";
	public static final String shangpuchuzuUrl = HOST + "shangpuchuzu/?";
	public static final String zhengzuUrl = HOST + "zhengzu/?";
	public static final String shangpuChushouUrl = HOST + "shangpuchushou/?";
	public static final String shengyizhuanrangUrl = HOST + "shengyizhuanrang/?";
	public static final String xiezilouzushouUrl = HOST + "xiezilou/?";
	public static final String chefangUrl = HOST + "chefang/?";
	public static final String duanzuUrl = HOST + "duanzu/?";
	public static final String tudiUrl = HOST + "tudi/?";
	// 招聘
	public static final String xiaoshouUrl = HOST + "zpxiaoshou/?";
	public static final String kefuURL = HOST + "zpkefu/?";
	public static final String canyinUrl = HOST + "zpcanyin/?";
	public static final String jiudianluyouUrl = HOST + "zpjiudian/?";
	public static final String meifaURL = HOST + "zpmeirong/?";
	public static final String yundongUrl = HOST + "zpyundong/?";
	public static final String renshiUrl = HOST + "zprenshi/?";
	public static final String chaoshiUrl = HOST + "zpchaoshi/?";
	public static final String shichangUrl = HOST + "zpshichang/?";
	public static final String jisuanjiUrl = HOST + "zpjisuanji/?";
	// 保健按摩
	public static final String baojiananmoUrl = HOST + "anmo/?";
}
