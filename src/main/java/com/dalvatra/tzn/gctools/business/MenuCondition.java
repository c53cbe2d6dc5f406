/*
 * Builds the three drop-down filter menus used for business lists: category, distance and sort.
 * Each is a Menus whose mMenu1 holds first-column Menu entries as (value, label) pairs. Only the
 * category menu fills mMenu2, which maps a first-column index to its second-column entries. The
 * distance menu depends on BaiduUtility.isOffsite() and on the code of AppContext.mCurrCity, so it
 * reflects state at call time.
 */
package com.dalvatra.tzn.gctools.business;

import com.dalvatra.tzn.gctools.AppContext;
import com.dalvatra.tzn.gctools.util.BaiduUtility;
import com.dalvatra.tzn.gctools.view.DropMenusView.Menu;
import com.dalvatra.tzn.gctools.view.DropMenusView.Menus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuCondition {

	/**
	 * Appends in the fixed order category, distance, sort, so a caller can index the list by that
	 * order; AppContext.mCurrCity must be set first because getDistanceMenu reads its code.
	 */
	public static void initMenu(List<Menus> menus) {
		menus.add(getCategoryMenu());
		menus.add(getDistanceMenu());
		menus.add(getSortMenu());
	}

	public static Menus getCategoryMenu() {
		Menus mMenus = new Menus();
		// 第一个Menu
		mMenus.mMenu1.add(new Menu("", "全部分类"));
		mMenus.mMenu1.add(new Menu("11", "美食"));
		mMenus.mMenu1.add(new Menu("1", "休闲娱乐"));
		mMenus.mMenu1.add(new Menu("2", "生活服务"));
		mMenus.mMenu1.add(new Menu("-1", "更多"));

		// Keys are positions in mMenu1: 0 "all", 1 food, 2 leisure, 3 services, 4 more. Adding or
		// reordering a first-column entry needs a matching key here.
		HashMap<Integer, List<Menu>> menuMap = new HashMap<Integer, List<Menu>>();
		ArrayList<Menu> Level0Menus = new ArrayList<Menu>();

		// -----第2列分类 START----------
		// 第一个请添加空元素来进行占位,请不要修改此处顺序.
		menuMap.put(0, Level0Menus);

		// 第二列分类
		ArrayList<Menu> Level1Menus = new ArrayList<Menu>();
		// The first sub-entry repeats the parent value "11", so choosing "全部" filters by the whole
		// parent category rather than a subcategory.
		Level1Menus.add(new Menu("11", "全部"));
		Level1Menus.add(new Menu("12", "地方菜"));
		Level1Menus.add(new Menu("13", "火锅"));
		Level1Menus.add(new Menu("14", "海鲜"));
		Level1Menus.add(new Menu("15", "小吃快餐"));
		Level1Menus.add(new Menu("16", "日餐"));
		Level1Menus.add(new Menu("17", "韩国料理"));
		Level1Menus.add(new Menu("18", "西餐"));
		Level1Menus.add(new Menu("19", "自助餐"));
		Level1Menus.add(new Menu("20", "面包甜点"));
		Level1Menus.add(new Menu("21", "其它中餐"));
		menuMap.put(1, Level1Menus);

		// 第3列分类,後台是第1个分类
		ArrayList<Menu> Level2Menus = new ArrayList<Menu>();
		// Value "1" equals the parent entry's value, as with "11" above.
		Level2Menus.add(new Menu("1", "全部"));
		Level2Menus.add(new Menu("22", "电影院"));
		Level2Menus.add(new Menu("23", "KTV"));
		Level2Menus.add(new Menu("24", "洗浴"));
		Level2Menus.add(new Menu("25", "足疗"));
		Level2Menus.add(new Menu("26", "美容美发"));
		Level2Menus.add(new Menu("27", "其它"));
		menuMap.put(2, Level2Menus);
		// 第4列分类,後台是第2个分类
		ArrayList<Menu> Level3Menus = new ArrayList<Menu>();
		Level3Menus.add(new Menu("2", "全部"));
		Level3Menus.add(new Menu("28", "酒店"));
		Level3Menus.add(new Menu("29", "摄影"));
		Level3Menus.add(new Menu("30", "课程培训"));
		Level3Menus.add(new Menu("31", "其它"));
		menuMap.put(3, Level3Menus);
		// 第5列分类更多分类
		ArrayList<Menu> Level4Menus = new ArrayList<Menu>();
		// Left empty, like key 0, so the "more" column shows no second-level choices.
		menuMap.put(4, Level4Menus);

		// Copies the entries into the Menus' own map instead of replacing it.
		mMenus.mMenu2.putAll(menuMap);

		return mMenus;
	}

	public static Menus getDistanceMenu() {
		Menus mMenus2 = new Menus();
		// The empty value stands for no distance limit; the metre options follow only when
		// isOffsite() returns true.
		mMenus2.mMenu1.add(new Menu("", "全部"));
		if (BaiduUtility.isOffsite()) {
			mMenus2.mMenu1.add(new Menu("500", "500米"));
			mMenus2.mMenu1.add(new Menu("1000", "1000米"));
			mMenus2.mMenu1.add(new Menu("2000", "2000米"));
			mMenus2.mMenu1.add(new Menu("5000", "5000米"));
		}

		// Area entries are added after any distance options; a city code other than these two
		// yields only the distance entries. Comparing from the literal avoids an exception when
		// code is null.
		if ("sz".equals(AppContext.mCurrCity.code)) {
			mMenus2.mMenu1.add(new Menu("1", "汴河路"));
			mMenus2.mMenu1.add(new Menu("2", "小隅口"));
			mMenus2.mMenu1.add(new Menu("3", "东昌路"));
			mMenus2.mMenu1.add(new Menu("4", "两淮"));
			mMenus2.mMenu1.add(new Menu("5", "火车站"));
			mMenus2.mMenu1.add(new Menu("6", "淮海路"));
			mMenus2.mMenu1.add(new Menu("7", "胜利路"));
			mMenus2.mMenu1.add(new Menu("8", "西昌南路"));
			mMenus2.mMenu1.add(new Menu("9", "汴河西路"));
			mMenus2.mMenu1.add(new Menu("10", "老槐树"));
			mMenus2.mMenu1.add(new Menu("11", "大学城"));

		} else if ("ts".equals(AppContext.mCurrCity.code)) {
			mMenus2.mMenu1.add(new Menu("50", "万达"));
			mMenus2.mMenu1.add(new Menu("51", "远洋城"));
			mMenus2.mMenu1.add(new Menu("52", "银泰百货"));
			mMenus2.mMenu1.add(new Menu("53", "龙泽路"));
			mMenus2.mMenu1.add(new Menu("54", "新街"));
			mMenus2.mMenu1.add(new Menu("55", "鹭港"));
			mMenus2.mMenu1.add(new Menu("56", "八方"));
			mMenus2.mMenu1.add(new Menu("57", "长宁道"));
			mMenus2.mMenu1.add(new Menu("58", "百货大楼"));
			mMenus2.mMenu1.add(new Menu("59", "丰润新区"));
			mMenus2.mMenu1.add(new Menu("60", "福乐园"));
			mMenus2.mMenu1.add(new Menu("61", "南湖美食广场"));
			mMenus2.mMenu1.add(new Menu("62", "唐人街"));
		}
		return mMenus2;
	}

	public static Menus getSortMenu() {
		Menus mMenus3 = new Menus();
		// Values run 1 to 4 in display order, with "1" as the default sort.
		mMenus3.mMenu1.add(new Menu("1", "默认排序"));
		mMenus3.mMenu1.add(new Menu("2", "人气"));
		mMenus3.mMenu1.add(new Menu("3", "距离最近"));
		mMenus3.mMenu1.add(new Menu("4", "评分"));
		return mMenus3;
	}
}
