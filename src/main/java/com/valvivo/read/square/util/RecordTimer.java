/*
 * Holds one recording time in static fields; callers add the elapsed milliseconds themselves, and
 * the time is read in whole seconds or hundredths.
 */
package com.valvivo.read.square.util;

/**
 * 录制计时器
 *
 */
public class RecordTimer {
	/** 已经经过的时间 */
	private static long elapsedMillis = 0;
	/** 是否正在计时 */
	private static boolean running = false;
	
	/**开始计时**/
	public static void start() {
		running = true;
	}
	
	/** 时间追加*/
	public static void addElapsed(long time){
		elapsedMillis+=time;
	}
	
	/** 暂停计时** */
	public static void pause() {
		running = false;
	}
	
	/** 重置为0 **/
	public static void reset(){
		// Only the time is cleared; the running flag keeps its value.
		elapsedMillis=0;
	}
	
	/** 是否正在录制**/
	public static boolean isRunning(){
		return running;
	}
	
	/**
	 * 秒数
	 */
	public static String formatSeconds(){
		int hundredths = getHundredths();		
		// Integer division: 2590 ms gives 259 hundredths, then 2 seconds.
		return hundredths / 100+"秒";
	}
	
	/**
	 * 获得经过的时间,单位为百分之一秒
	 */
	public static int getHundredths(){
		return (int)(elapsedMillis / 10);
	}
	
	/** 是否已达到最短录制时间**/
	public static boolean isMinimumReached(){
		//最少3秒钟
		return elapsedMillis >= 3000;
	}
}
