/*
 * Holds one page of stores with current page, total count and page count.
 */
package com.dalvatra.tzn.gctools.business.bean;

import com.dalvatra.tzn.gctools.bean.Business;

import java.util.ArrayList;

public class Result_BusinessList {
    public ArrayList<Business> store_list;
    public int curpage;
    public int totalnum;
    public int totalpage;
}
