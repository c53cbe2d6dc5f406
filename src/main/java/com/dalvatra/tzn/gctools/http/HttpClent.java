/*
 * Sends requests through the parent client and turns JSON replies into beans for an HttpCallBack.
 * Every constructor goes through init, which creates fresh params, stores the callback and bean
 * class, and sets the URL to the server base plus an optional path. When a reply arrives, success
 * checks the success flag and then does one of three things: returns the message node as is, maps
 * the reply to genericClass, or maps each node registered with addNode, in the order they were
 * added. A reply carrying the expired-login message clears AppContext.user.
 */
package com.dalvatra.tzn.gctools.http;

import android.content.Context;
import android.util.Log;

import com.leju.library.LibJsonParse;
import com.leju.library.http.AjaxParams;
import com.leju.library.reflect.ReflectUtils;
import com.leju.library.util.Logger;
import com.dalvatra.tzn.gctools.AppContext;
import com.dalvatra.tzn.gctools.bean.User;
import com.dalvatra.tzn.gctools.http.impl.HttpClientImp;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClent<M> extends HttpClientImp<M>{
	public static final int MODE_HAS_DATANODE = 1;
	public static final int MODE_NO_DATANODE = 0;
	Class<?>genericClass ;
	private int mode = MODE_HAS_DATANODE;
	/**
	 * Maps node name to bean class; the LinkedHashMap keeps addNode order, and the first entry
	 * becomes the main result passed to onSuccess.
	 */
	LinkedHashMap<String,Class<?>>classMap = null;
	public String successNode = "success";
	public String messageNode = "message";
	public String dataNode = "data";
	/**
	 * Compared case-insensitively against optString of successNode, so a numeric 1 in the reply
	 * also matches.
	 */
	public String successCode = "1";
	protected Context mContext = null;
	Class<?>[] classes = null;
	/**
	 * @param context
	 */
	public HttpClent(Context context){
		init(context,null, genericClass,null);
	}
	public HttpClent(Context context,HttpCallBack<M> callBack,Class<?>genericClass){
		init(context,callBack, genericClass,null);
	}
	/**
	 * @param context
	 * @param callBack
	 * @param genericClass
	 * @param urlPath	为空时，只使用默认的服务端调用地址
	 */
	public HttpClent(Context context,HttpCallBack<M> callBack,Class<?>genericClass,String urlPath){
		init(context,callBack, genericClass,urlPath);
	}
	/**
	 * @param context
	 * @param genericClass
	 */
	public HttpClent(Context context,Class<?>genericClass){
		init(context,null, genericClass,null);
	}
	/**
	 * setUrlServer must run before setUrlPath, because setUrlPath appends to the urlServer already
	 * set.
	 */
	private void init(Context context,HttpCallBack<M> callBack,Class<?>genericClass,String urlPath) {
		mContext = context;
		creatParams();
		this.callBack = callBack;
		setGenericClass(genericClass);
		setUrlServer(AppContext.serverUrl("http://203.0.113.10/index.php?route="));
		setUrlPath(urlPath);
	}
	/**
	 * 添加多节点解析
	 * @param node	节点名称
	 * @param class1 	当前节点对应的Bean
	 */
	public void addNode(String node,Class<?>class1){
		if(classMap==null){
			classMap = new LinkedHashMap<String, Class<?>>();
		}
		// Adding a node name again replaces its class but keeps its first position.
		classMap.put(node, class1);
	}
	/**
	 * 字符串解析成Json
	 */
	@Override
	public void success(String content) {
		// onFinish fires before any parsing, so it comes before every onSuccess or onFailure from
		// this reply.
		callBack.onFinish();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);
			if (jsonObject != null && jsonObject.has(successNode)) {
				if (jsonObject.optString(successNode).equalsIgnoreCase(
						successCode)) {
					if (mode == MODE_NO_DATANODE) {
						callBack.onSuccess((M)jsonObject.opt(messageNode));
					}else {
						try {
							parseCoreJson(jsonObject);
						} catch (Exception e) {
							Logger.d("parseCoreJson:"+e.toString());
							callBack.onFailure(null, "数据解析错误");
						}
					}
				 }else {
					 if("当前用户已失效，请重新登陆".equalsIgnoreCase(jsonObject.optString(messageNode))){
						 // preUser is filled only when empty, so the first user who was logged out
						 // is kept if more such replies follow.
						 if(AppContext.preUser==null && AppContext.user!=null){
							 AppContext.preUser = new User();
							 AppContext.preUser.FillData(AppContext.user);
						 }
						 AppContext.user = null;
						 callBack.onFailure(null, jsonObject.optString(messageNode));
						}else {
							callBack.onFailure(null, jsonObject.optString(messageNode));
						}
				}
			} else {
				callBack.onFailure(null, "数据格式错误");
			}

		} catch (JSONException e) {
			// Unparsable text is logged in full under the tag "http".
			callBack.onFailure(null, "数据解析错误");
			Log.e("http", content);
		}

	}
	/**
	 * JSONObject解析成JavaBean
	 * */
	public void parseCoreJson(Object obj) throws Exception {
		if (obj != null) {
			if (classMap != null && classMap.size() > 0) {
				ArrayList<Object> oList = new ArrayList<Object>();
				Iterator<String> iterator = classMap.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					Class<?> clz = classMap.get(key);
					boolean isPrimitive = ReflectUtils.isPrimitive(clz);
					boolean hasNode = ((JSONObject) obj).has(key);
					if (isPrimitive) {
						if (hasNode) {
							oList.add(((JSONObject) obj).opt(key));
						}else {
							// 节点缺失时用 "1" 构造默认值
							Constructor<?>constructor = clz.getConstructor(String.class);
							// For Integer.class this yields 1; it relies on clz having a public
							// String constructor.
							oList.add(constructor.newInstance("1"));
						}
					}else {
						if (hasNode) {
							oList.add(parseJson(((JSONObject) obj).opt(key),classMap.get(key)));
						}else {
							// A missing bean node yields an empty instance from the no-argument
							// constructor.
							oList.add(clz.newInstance());
						}
					}
				}
				// With nodes a, b, c, onSuccess gets a's value as the main result and [b, c] as
				// extras; with one node the extras array is empty.
				if (oList.size()>1) {
					callBack.onSuccess((M)oList.get(0), oList.subList(1, oList.size()).toArray());
				}else {
					callBack.onSuccess((M)oList.get(0), oList.subList(0, oList.size()-1).toArray());
				}
			}else {
				// With no nodes registered, the whole reply object, including the success and
				// message fields, is mapped to genericClass.
				callBack.onSuccess((M)parseJson(obj, genericClass));
			}
		}
	}

	/** 解析JSON数据 **/
	protected Object parseJson(Object obj,Class<?>class1) {
		// An object gives one bean and an array gives the list from getBeans; a string, number or
		// null gives null.
		if (obj instanceof JSONObject) {
			return LibJsonParse.getBean(class1, (JSONObject)obj);
		} else if (obj instanceof JSONArray) {
			return LibJsonParse.getBeans(class1, (JSONArray)obj);
		}
		return null;
	}

	/**
	 * 设置泛型类
	 * @param class1
	 */
	public void setGenericClass(Class<?>class1){
		// A null argument keeps the current class.
		if (class1 != null) {
			genericClass = class1;
		}
	}
	/** 获取泛型类型的class **/
	public Class<?> getGenericClass() {
		// For a subclass declared as extends HttpClent<Foo> this returns Foo; the result is not
		// stored in genericClass.
		Type type = getClass().getGenericSuperclass();
		if (type instanceof ParameterizedType) {
			Type[] params = ((ParameterizedType) type).getActualTypeArguments();
			return (Class<?>) params[0];
		}
		return null;
	}
	public String getRootNode() {
		return successNode;
	}
	public void setRootNode(String rootNode){
		this.successNode = rootNode;
	}
	@Override
	public void creatParams() {
		mParams = new AjaxParams();
	}
	public int getMode() {
		return mode;
	}
	/**
	 * 设置解析Json的模式
	 * @param mode	0：无节点的数据
	 * 				1：含有节点的数据
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
}
