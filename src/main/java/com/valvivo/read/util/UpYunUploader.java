/*
 * Uploads one local file per call to an UpYun bucket by form POST with a policy and signature.
 * Progress, the stored URL and failures are reported as AppEvents on EventBus. postType selects
 * the remote folder and the events: 0 avatar, 2 image, 4 audio. One instance can serve a series of
 * image uploads, where uploadedCount and totalImageCount together give overall progress, so
 * initTotalImageCount must run before the first image upload.
 */
package com.valvivo.read.util;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvivo.read.common.AppConfig;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.entity.AppEvent;
import com.valvivo.read.upyun.UpYunException;
import com.valvivo.read.upyun.UpYunPolicyUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpYunUploader {

	private int postType;
	/**
	 * Number of images whose upload has succeeded so far; only postType 2 increments it, in
	 * postUploadedUrlEvent.
	 */
	private int uploadedCount;
	/**
	 * Snapshot of AppContext.imgPathList's size; it stays 0 until initTotalImageCount is called,
	 * and image progress divides by it.
	 */
	private int totalImageCount;
	
	public UpYunUploader(int postType) {
		this.postType = postType;
		this.uploadedCount = 0;
	}
	
	public int getUploadedCount() {
		return uploadedCount;
	}
	
	public void initTotalImageCount() {
		this.totalImageCount = AppContext.imgPathList.size();
	}
	
	public void upload(String path) {
		HttpUtils httpUtils = new HttpUtils();
		// Both the connection timeout and the socket timeout are 60 seconds.
		httpUtils.configTimeout(60000);
		httpUtils.configSoTimeout(60000);
		RequestParams params = buildUploadParams(path);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://v0.api.upyun.com/example-bucket/", params, new RequestCallBack<Object>() {

			@Override
			public void onStart() {
				UtilsLog.e("upload2UpYunUtil", "开始上传");
			}

			@Override
			public void onSuccess(ResponseInfo<Object> response) {
				UtilsLog.e("upload2UpYunUtil", "上传成功");
				
				// 成功上传完成后,获取响应中的服务端存储url
				String result = (String) response.result;
				try {
					JSONObject json = new JSONObject(result);
					String upyunUrl = json.getString("url");
					Log.e("upload2UpYunUtil", "upyunUrl = " + upyunUrl);
					
					postUploadedUrlEvent(upyunUrl);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (isUploading) { 
					UtilsLog.e("upload2UpYunUtil", "上传中 " + current + "/" + total);
					// Avatar uploads post no progress. Audio reports this file's percent, while
					// images report overall percent: with 3 images, 1 done and the current one at
					// 50, (50+100)/3 = 50.
					if (postType != 0) {
						Map<Object, Object> map = new HashMap<Object, Object>();
						if (postType == 4) {
							map.put("square_post_progress", (int)(current * 100 / total));
						} else if (postType == 2) {
							map.put("square_post_progress", (int)((current * 100 / total + uploadedCount * 100) / totalImageCount));
						}
						map.put("square_post_type", postType);
						EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_POST_PROGRESS, map));
					}
				} 
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				UtilsLog.e("upload2UpYunUtil", "上传失败：" + msg);
				// Every failure posts the same exception event whatever the postType; a
				// cancellation posts nothing.
				EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_SQUARE_UPLOAD_EXCEPTION));
			}

			@Override
			public void onCancelled() {
				UtilsLog.e("upload2UpYunUtil", "上传取消！！！ ");
			}
		});
	}
	
	private void postUploadedUrlEvent(String upyunUrl) {
		Map<Object, Object> map = new HashMap<Object, Object>();
		switch(postType) {
		case 0:
			// 用户头像
			map.put("square_avatar_upyun_url", "http://media.example" + upyunUrl);
			EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_UPLOAD_AVATAR_SUCCESS, map));
			break;
		case 4:
			// 录音
			map.put("square_audio_upyun_url", "http://media.example" + upyunUrl);
			EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_UPLOAD_AUDIO_SUCCESS, map));
			break;
		case 2:
			// 图片
			uploadedCount++;
			map.put("square_image_upyun_urls", "http://media.example" + upyunUrl);
			EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_UPLOAD_NEXT_IMAGE, map));
			break;
		}
	}
	
	private String buildRemotePath(String localPath, int type) {
		File file = new File(localPath);
		String remotePath = null;
		switch(type) {
		case 0:
			// 用户头像
			remotePath = "/me/avatar/" + AppContext.getInstance().getAccountInfo().getUserid() + file.getName();
			break;
		case 4:
			// 录音
			remotePath = "/square/audio/" + AppContext.getInstance().getAccountInfo().getUserid() + file.getName();
			break;
		case 2:
			// 图片
			remotePath = "/square/image/" + AppContext.getInstance().getAccountInfo().getUserid() + file.getName();
			break;
		}
		return remotePath;
	}
	
	public RequestParams buildUploadParams(String path) {
		RequestParams params = new RequestParams();
		File file = new File(path);

		String remotePath = buildRemotePath(path, postType);

		String policy = null;
		try {
			// The policy binds the upload to remotePath in the bucket with AppConfig.EXPIRATION;
			// if it cannot be made, the error is logged and policy stays null.
			policy = UpYunPolicyUtils.makePolicy(remotePath, AppConfig.EXPIRATION, "example-bucket");
		} catch (UpYunException e) {
			e.printStackTrace();
		}
		// UpYunPolicyUtils computes the signature over the policy joined with a fixed suffix, and
		// it is sent beside the policy.
		String signature = UpYunPolicyUtils.getSignature(policy + "&YOUR_UPYUN_FORM_API_SECRET");
		// 只存在一个上传文件时的参数
		params.addBodyParameter("policy", policy);
		params.addBodyParameter("signature", signature);
		params.addBodyParameter("file", file);
		
		return params;
	}

}
