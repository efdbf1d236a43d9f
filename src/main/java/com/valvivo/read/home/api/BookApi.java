/*
 * Wraps the book and push-message HTTP endpoints: each method builds a form-parameter map, hands
 * it to the AppServer singleton with a fixed URL, and converts the string body when the
 * asynchronous response arrives. On errno 0 the body is parsed with Gson into a typed list or
 * object; on any other errno the raw string goes to the listener unchanged, so receivers must
 * check errno before casting the result. Methods that send a userid read it from AppContext's
 * account info, which must be available before they are called.
 */
package com.valvivo.read.home.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.entity.GetuiMessage;
import com.valvivo.read.home.entity.Book;
import com.valvivo.read.home.entity.BookList;
import com.valvivo.read.home.entity.BookTag;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.net.AppServer;
import com.valvivo.read.net.ExtendedResponseListener;
import com.valvivo.read.net.ResultCallback;
import com.valvivo.read.net.StringResponseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookApi {
	public void getBookTags(AppRequestListener listener) {
		Map<String, String> params = new HashMap<>();
		params.put("userid",String.valueOf(AppContext.getInstance().getAccountInfo().getUserid()));
		params.put("key", "");
		
		AppServer.getInstance().sendVolleyRequestString(params, "http://api.service.example/book/getListTag", new StringResponseListener() {
			@Override
			public void onResponse(int errno, String msg, String response) {
				// The result starts as the raw body, so a failed request still passes the server's
				// text to the listener.
				Object result = response;
				if (errno==0) {
					// The anonymous TypeToken subclass keeps the generic List<BookTag> type at
					// runtime, which Gson needs to build BookTag elements instead of generic maps.
					result=new Gson().fromJson(response, new TypeToken<List<BookTag>>() {}.getType());
				}
				// With a null listener the request still runs, and its parsed result is dropped.
				if (listener!=null)
					listener.onAppRequest(errno, msg, result);
			}
		});
	}
    /**
     * Asks for recommendations with fetchnum 4 and nextid -1, through the AppServer call whose
     * listener also receives a nextid value.
     */
    public void getRecommendBooks(final ResultCallback callback){
    	Map<String, String> params = new HashMap<>();
		params.put("fetchnum", "4");
		params.put("nextid", "-1");
		params.put("key", "");
    	AppServer.getInstance().sendVolleyRequestStringFriend(params, "http://api.service.example/book/getBookRecommends",new ExtendedResponseListener() {
    		@Override
			public void onResponse(int errno, String msg, String response,
					int nextid) {
    			Object result = response;
				if (errno==0) {
					result=new Gson().fromJson(response, new TypeToken<List<Book>>() {}.getType());
				}
				if (callback!=null)
					callback.onResult(errno, msg, result, 0);
			}
		});
    }
    public void getBookListIntro(final AppRequestListener listener){
    	Map<String, String> params = new HashMap<>();
		params.put("userid", AppContext.getInstance().getAccountInfo().getUserid()+"");
		params.put("key", "");
    	AppServer.getInstance().sendVolleyRequestString(params, "http://api.service.example/book/getListIntro", new StringResponseListener() {
			@Override
			public void onResponse(int errno, String msg, String response) {
				Object result=response;
				if (errno==0) {
					// This endpoint returns one BookList object rather than a list, so the plain
					// Class overload of fromJson is enough.
					result=new Gson().fromJson(response, BookList.class);
				}
				if (listener!=null)
					listener.onAppRequest(errno, msg, result);
			}
		});
    }
    public void getPushMessages(final AppRequestListener listener){
    	Map<String,String> params=new HashMap<>();
    	params.put("userid", AppContext.getInstance().getAccountInfo().getUserid()+"");
    	params.put("key", "");
    	AppServer.getInstance().sendVolleyRequestString(params, "http://api.service.example/message/pushMessageGetList", new StringResponseListener() {
			@Override
			public void onResponse(int errno, String msg, String response) {
				Object result=response;
				if (errno==0) {
					result=new Gson().fromJson(response, new TypeToken<List<GetuiMessage>>() {}.getType());
				}
				if (listener!=null) {
					listener.onAppRequest(errno, msg, result);
				}
			}
		});
    }
    /**
     * Sends only the message id, with no userid, and the body is never parsed: the listener gets
     * errno and msg with a null result even on success.
     */
    public void updatePushMessageState(int pushMessageId,final AppRequestListener listener){
    	Map<String,String> params=new HashMap<>();
    	params.put("pmid", pushMessageId+"");
    	params.put("key", "");
    	AppServer.getInstance().sendVolleyRequestString(params, "http://api.service.example/message/pushMessageUpdatestate", new StringResponseListener() {
			@Override
			public void onResponse(int errno, String msg, String response) {
				if (listener!=null) {
					listener.onAppRequest(errno, msg, null);
				}
			}
		});
    }
    /**
     * Same parameters, parsing and callback behaviour as getPushMessages, but against the
     * pushMessageGetListEx endpoint.
     */
    public void getPushMessagesEx(final AppRequestListener listener){
    	Map<String,String> params=new HashMap<>();
    	params.put("userid", AppContext.getInstance().getAccountInfo().getUserid()+"");
    	params.put("key", "");
    	AppServer.getInstance().sendVolleyRequestString(params, "http://api.service.example/message/pushMessageGetListEx", new StringResponseListener() {
			@Override
			public void onResponse(int errno, String msg, String response) {
				Object result=response;
				if (errno==0) {
					result=new Gson().fromJson(response, new TypeToken<List<GetuiMessage>>() {}.getType());
				}
				if (listener!=null) {
					listener.onAppRequest(errno, msg, result);
				}
			}
		});
    }
}
