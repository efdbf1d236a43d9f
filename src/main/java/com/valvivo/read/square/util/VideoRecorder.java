/*
 * Records camera video in segments to temporary MP4 files, and also reads the device video library
 * and asks a remote gateway for a video's cover image. startRecording stores the camera and
 * preview surface, prepareRecorder builds a MediaRecorder on them, and stopSegment adds the
 * finished file to a static list that discardAll clears. The gateway request sends a sorted,
 * URL-encoded query signed with an MD5 hash and hands the parsed cover URL to the listener.
 */
package com.valvivo.read.square.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;

import com.valvivo.read.common.AppConfig;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.net.AppServer;
import com.valvivo.read.net.StringResponseListener;
import com.valvivo.read.square.entity.Video;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录制器
 *
 */
public class VideoRecorder {

	private MediaRecorder recorder;

	private static VideoRecorder instance;

	/**
	 * 录制文件的类
	 */
	private File currentFile;

	/**
	 * 录像文件的文件夹
	 */
	private static File videoDir;

	/**
	 * 临时保存的视频文件列表
	 */
	private static List<String> tempFiles;

	private Camera camera;

	private SurfaceHolder surfaceHolder;

	public static VideoRecorder getInstance() {
		if (instance == null) {
			instance = new VideoRecorder();
			videoDir = new File(AppConfig.SQUARE_VIDEO);
			if (!videoDir.exists()) {
				videoDir.mkdirs();
			}
		}
		return instance;
	}

	private VideoRecorder() {

	}

	/**
	 * @return false when the temp file or the recorder could not be prepared; the camera is locked
	 * again and nothing records then
	 */
	public boolean startRecording(Camera camera, SurfaceHolder surfaceHolder) {
		// These must be stored before prepareRecorder, which reads both fields.
		this.camera = camera;
		this.surfaceHolder = surfaceHolder;
		// 准备录制器
		prepareRecorder();
		if (recorder == null) {
			return false;
		}
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			// prepareRecorder unlocked the camera for the recorder; locking it again hands it back
			// to the app on failure.
			camera.lock();
			return false;
		}
		return true;
	}

	/**
	 * 准备录像机
	 */
	public void prepareRecorder() {
		if (tempFiles == null) {
			tempFiles = new ArrayList<String>();
		}
		try {
			currentFile = File.createTempFile("textVideo", ".mp4", videoDir);
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);

			recorder.setPreviewDisplay(surfaceHolder.getSurface());
			// 1视频源为Camera(摄像头)
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// Both sources must be set before setProfile below, which then fixes the output format
			// and encoders.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

			// 使用手机的最高分辨率和比特率，这样画面效果应该会比较清晰
			recorder.setProfile(getProfile());

			// Set after setProfile, this replaces the profile's frame rate with 20 frames per
			// second.
			recorder.setVideoFrameRate(20);
			// 设置最大录制时长毫秒
			recorder.setMaxDuration(30 * 1000);
			// 保存录像的路径
			recorder.setOutputFile(currentFile.getAbsolutePath());
			// Stores a 90 degree rotation hint in the output file for players; the frames
			// themselves are not rotated.
			recorder.setOrientationHint(90);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private CamcorderProfile profile;

	public CamcorderProfile getProfile() {
		if (profile == null) {
			// Starts from the low-quality profile and copies only codecs and frame size from the
			// high one, so other fields such as audio rates come from the low profile; the result
			// is cached after the first call.
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);

			CamcorderProfile cpHigh = CamcorderProfile
					.get(CamcorderProfile.QUALITY_HIGH);

			profile.audioCodec = cpHigh.audioCodec;
			profile.videoCodec = cpHigh.videoCodec;
			// mp4
			profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
			profile.videoFrameWidth = cpHigh.videoFrameWidth;
			profile.videoFrameHeight = cpHigh.videoFrameHeight;
			// 60 * 128 * 1000 = 7,680,000 bits per second.
			profile.videoBitRate = 60 * 128 * 1000;
		}
		return profile;
	}

	/**
	 * 暂停当前视频段落
	 */
	public void stopSegment() {
		if (recorder != null) {
			tempFiles.add(currentFile.getAbsolutePath());
			recorder.stop();
			recorder.reset();
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 点击删除所有的视频片段
	 */
	public void discardAll() {
		// stopSegment first adds any running segment to the list, which is then cleared; the files
		// themselves stay in videoDir.
		stopSegment();
		if (tempFiles != null) {
			tempFiles.clear();
			tempFiles = null;
		}
	}

	public String getCurrentPath() {
		// Still returns the last segment's path after stopSegment, and null only before the first
		// recording.
		return currentFile == null ? null : currentFile.getAbsolutePath();
	}

	/**
	 * 获得可播放视频列表
	 */
	public List<Video> listVideos() {
		ContentResolver resolver = AppContext.getInstance()
				.getContentResolver();
		Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				null, null, null, null);
		// Stays null when the query returns no cursor, so callers must handle null as well as an
		// empty list.
		List<Video> result = null;
		if (cursor != null) {
			result = new ArrayList<Video>();
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				String path = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				int size = cursor.getInt(cursor
						.getColumnIndex(MediaStore.Video.Media.SIZE)) / 1024 / 1024;
				int duration = cursor.getInt(cursor
						.getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000;
				result.add(new Video(id, path, size, duration));
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * 获得该视频的缩略图
	 * 
	 * @param id 视频在媒体库中的id
	 */
	public Bitmap getThumbnail(int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return MediaStore.Video.Thumbnails.getThumbnail(AppContext
				.getInstance().getContentResolver(), id,
				MediaStore.Video.Thumbnails.MINI_KIND, options);
	}

	private static final String DEFAULT_USER_ID = "YOUR_USER_ID";
	private static final String DEFAULT_API_KEY = "YOUR_API_SALT";

	/**
	 * 
	 * @param videoId
	 *            视频在网关的videoId
	 */
	public void requestVideoInfo(final AppRequestListener listener,
			String videoId) {
		// A TreeMap sorts keys, so the query is always format, userid, videoid in that order,
		// which the hash depends on.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("userid", DEFAULT_USER_ID);
		map.put("videoid", videoId);
		map.put("format", "json");
		String paramString = buildQueryString(map);
		long time = new Date().getTime() / 1000;
		StringBuilder sb = new StringBuilder();
		sb.append("http://spark.bokecc.com/api/video?");
		sb.append(paramString).append("&time=").append(time).append("&hash=");
		// The hash covers the query, the same time value and the key, but the key itself is never
		// put into the URL.
		sb.append(md5(String.format("%s&time=%s&salt=%s", paramString, time,
				DEFAULT_API_KEY)));
		Log.e("time", "访问网关" + sb.toString());
		AppServer.getInstance().sendLiteHttpGetRequestString(sb.toString(),
				new StringResponseListener() {
					@Override
					public void onResponse(int errorCode, String errorString,
							String result) {
						String cover = null;
						// cover stays null on a request error or an unparsable reply, and the
						// listener still gets the error code.
						if (errorCode == 0) {
							cover = parseCoverUrl(result);
						}
						if (listener != null) {
							listener.onAppRequest(errorCode, errorString, cover);
						}
					}
				});
	}

	/**
	 * 封面解析
	 * 
	 * @param jsonStr 网关返回的json字符串
	 */
	private String parseCoverUrl(String jsonStr) {
		String result = null;
		try {
			JSONObject json = new JSONObject(jsonStr).getJSONObject("video");
			json.getString("image");
			// Only the first "0.jpg" is replaced, e.g. ".../a-0.jpg" becomes ".../a-1.jpg".
			result = json.getString("image").replaceFirst("0\\.jpg", "1.jpg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据 key-value 构造 url 后面追加的参数字符串。
	 * 
	 * @param map
	 *            请求参数。
	 * @return url后面的参数字符串。
	 */
	private String buildQueryString(Map<String, String> map) {
		String result = null;
		if (map == null) {
			return result;
		}
		try {
			final StringBuilder builder = new StringBuilder();

			for (Map.Entry<String, String> entry : map.entrySet()) {
				// Entries with null values are skipped; keys are trimmed, and values trimmed and
				// URL-encoded as UTF-8.
				if (entry.getValue() != null) {
					builder.append(String.format("%s=%s&", entry.getKey()
							.trim(), URLEncoder.encode(entry.getValue().trim(),
							"utf-8")));
				}
			}

			// Drops the trailing "&": "format=json&" becomes "format=json". With no entries the
			// builder is empty, substring(0, -1) throws, and null is returned.
			result = builder.substring(0, builder.length() - 1);
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 用指定的算法计算字符串的摘要，返回大写的16进制字符串
	 */
	private String hashString(String str, String algorithm) {

		String result = null;
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			// getBytes() uses the platform default charset, and result stays null if the algorithm
			// is not available.
			byte[] hash = digest.digest(str.getBytes());
			result = toHexString(hash);
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}

	/**
	 * bytes转换成十六进制字符串
	 */
	private String toHexString(byte[] bytes) {
		String result = null;
		if (bytes == null) {
			return result;
		}
		StringBuilder hexString = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff removes sign extension: byte -1 gives "ff" rather than "ffffffff";
			// byte 10 gives "a", padded to "0a", then upper-cased to "0A".
			String hex = Integer.toHexString(bytes[i] & 0xff);
			if (hex.length() == 1) {
				hexString.append("0").append(hex);
			} else {
				hexString.append(hex);
			}
		}
		result = hexString.toString();
		result = result.toUpperCase();
		return result;
	}

	/**
	 * MD5加密
	 */
	private String md5(String str) {
		return hashString(str, "MD5");
	}

}
