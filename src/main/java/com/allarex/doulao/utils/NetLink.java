/*
 * Base class for server calls over the Volley queue held by DoulaoApplication. Subclasses supply
 * parameters through setParams. The constructor builds a StringRequest aimed at SERVER_ADDS plus
 * the given path, and execute enqueues it. For GET, the parameters, a comma-joined code of their
 * values and a newhash from JNICode go into the URL; for POST the same data goes into the form
 * body. Responses and errors reach the subclass through the Volley listener methods it implements.
 */
package com.allarex.doulao.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.allarex.doulao.DoulaoApplication;
import com.allarex.doulao.view.CustomProgressDialog;
import com.pelridex.hotpot.code.JNICode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class NetLink implements Response.Listener,Response.ErrorListener {

	private int requestMethod=Request.Method.GET;
	private Context Context;
	private RequestQueue mQueue;
	private String turl="";
	private CustomProgressDialog customProgressDialog;
	private StringRequest stringRequest;
	/**
	 * Server base URL, read from the doulao.server system property with a fallback; each request
	 * path is appended to it.
	 */
	public static final String SERVER_ADDS=System.getProperty("doulao.server", "http://api.example:8080");
	/**
	 * 设置网络请求代理
	 * @param context 上下文
	 * @param RequestMethod 请求方法
	 * @param url	请求地址
	 */
	public NetLink(Context context,int RequestMethod,String url) {

		this.Context=Context;
		mQueue = ((DoulaoApplication) context.getApplicationContext()).getRequestQueue();
		requestMethod=RequestMethod;
		turl=SERVER_ADDS+url;
		// setParams is called from this constructor before any subclass constructor body runs, so
		// it must not depend on fields that body sets.
		Map<String, String> map=setParams();
		if(map!=null){
			String code="";
			String hash="";
			// Method 0 is Request.Method.GET, and only then are the parameters placed in the query
			// string.
			if(requestMethod==0){
				Iterator iter = map.entrySet().iterator(); 
				int iterIndex=0;
				while (iter.hasNext()) { 
					if(iterIndex==0){
						turl+="?";
					}else{
						turl+="&";
					}
					iterIndex+=1;
					Map.Entry entry = (Map.Entry) iter.next(); 
					String key = entry.getKey().toString().trim(); 
					String val = entry.getValue().toString().trim(); 
					turl+=VolleyRequest.encode(key)+"="+VolleyRequest.encode(val);
					// Example: values "a" and "b" give code "a,b," and hash "ab", in the map's
					// iteration order.
					code+=val+",";//用于计算签名的参数
					hash+=val;//用于计算签名的参数
				}
				// code is URL-encoded, while the newhash from JNICode is appended as returned.
				turl+="&code="+VolleyRequest.encode(code);
				turl+="&newhash="+JNICode.getJniCode().getNewCode(hash);
				System.out.println(turl);
			}
		}
		stringRequest=new StringRequest(requestMethod,turl, this, this){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls getParams when it builds the body, so setParams is called a second
				// time here.
				Map<String, String> map=setParams();
				if(map==null){
					map = new HashMap<String, String>();
				}else{
					if(requestMethod==0){//GET方式
						// GET sends an empty body because the parameters are already in turl.
						map = new HashMap<String, String>();
					}else{
						int iterIndexs=0;
						String surl=turl;
						// Method 1 is POST: the map itself becomes the body, with code and newhash
						// added as in the GET branch; surl is built only for the log line.
						if(requestMethod==1){
							Iterator iter = map.entrySet().iterator(); 
							String code="";//用于计算签名的参数
							String hash="";//用于计算签名的参数
							while (iter.hasNext()) { 				        	
								Map.Entry entry = (Map.Entry) iter.next(); 
								String key = entry.getKey().toString().trim(); 
								String val = entry.getValue().toString().trim(); 
								code+=val+",";//用于计算签名的参数
								hash+=val;//用于计算签名的参数
								if(iterIndexs==0){
									surl+="?";
								}else{
									surl+="&";
								}
								iterIndexs+=1;
								surl+=key+"="+val;
							}
							map.put("code", code);
							map.put("newhash", JNICode.getJniCode().getNewCode(hash));
							surl+="&code="+code;
							surl+="&newhash="+JNICode.getJniCode().getNewCode(hash);
							System.out.println("posturl:"+surl);
						}else{
							// Any other method sends an empty body.
							map = new HashMap<String, String>();
						}
					}
				}
				return map;
			}
		};
		// Initial timeout of 500000 ms, one retry, and a backoff multiplier of 1.0, so the retry
		// keeps the same timeout.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(
				500000, 1,1.0f);//重新设置超时时间和请求次数
				stringRequest.setRetryPolicy(retryPolicy);
	}
	
	
	public abstract HashMap<String, String> setParams();

	/***
	 * 启动请求 
	 */
	public void execute(){
		mQueue.add(stringRequest);
	}

	/**
	 * 显示进度条
	 */
	private void startProgressDialog() {
		// The dialog is created lazily and dropped on stop, so each start after a stop builds a
		// new one.
		if (customProgressDialog == null) {
			customProgressDialog = CustomProgressDialog.createDialog(Context);
		}
		customProgressDialog.show();
	}

	/**
	 * 关闭进度条
	 */
	private void stopProgressDialog() {
		if (customProgressDialog != null) {
			customProgressDialog.dismiss();
			customProgressDialog = null;
		}
	}
}
