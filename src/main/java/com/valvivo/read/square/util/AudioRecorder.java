/*
 * Records microphone audio in segments, one temporary file per segment, and joins them into one
 * file at the end. startRecording creates a file and a recorder, pauseRecording closes the
 * recorder and appends the file path to a static list, and mergeSegments concatenates the listed
 * files in order, keeping only the first file's header. The recorder, the current file and the
 * list are shared across these calls, so a segment must be paused before merging or it is left
 * out.
 */
package com.valvivo.read.square.util;

import android.media.MediaRecorder;

import com.valvivo.read.common.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音,底层用MediaRecorder实现,单例模式
 *
 */
public class AudioRecorder {
	private static AudioRecorder instance;
	/**
	 * 唯一录制器
	 */
	private MediaRecorder recorder;
	
	private File currentFile;
	
	/**
	 * 录制的采样率大小
	 */
	private static int sampleRate =  8000;

	/**
	 * 录音文件的文件夹
	 */
	private static File audioDir ;

	/**
	 * 录制文件的正在录制状态位
	 */
	private boolean recording;
	
	/**
	 * 临时保存的音频文件列表
	 */
	private static List<String> tempFiles;
	
	/**
	 * 获得该类的唯一实例
	 */
	public static AudioRecorder getInstance(){
		if(instance==null){
			instance = new AudioRecorder();
			audioDir = new File(AppConfig.SQUARE_AUDIO);
			if(!audioDir.exists()){
				audioDir.mkdirs();
			}
		}
		return instance;
	}
	
	/**
	 * 开始录制
	 * @return false when the temp file or the recorder could not be prepared; nothing records then
	 */
	public boolean startRecording(){
		// 准备录制器
		prepareRecorder();
		if(recorder==null){
			return false;
		}
		try {
			// prepare can fail after prepareRecorder succeeded; the recorder is released and
			// cleared so getAmplitude and pauseRecording treat it as not recording.
			recorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();;
			recorder.release();
			recorder = null;
			return false;
		}
		recorder.start();
		recording = true;
		return true;
	}
	
	/**
	 * 准备录音器
	 */
	private void prepareRecorder() {
		if(tempFiles==null){
			tempFiles = new ArrayList<String>();
		}
		try {
			// createTempFile adds a unique part to the name, so segments never overwrite each
			// other in audioDir.
			currentFile = File.createTempFile("textAudio", ".aac", audioDir);
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// AMR files start with a 6-byte header and hold plain frames after it, so segments can be
			// joined by mergeSegments.
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(currentFile.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获得当前的音频震幅,用于显示动画时使用
	 * @return 把震幅划分为十份就行了
	 */
	public int getAmplitude(){
		int result = 0;
		if(recorder!=null&&recording){
			result = recorder.getMaxAmplitude();
			if(result!=0){
				// getMaxAmplitude reports the peak since its previous call on a 0 to 32767 scale,
				// cut here into ten steps: 16384 gives 10*16384/32768 = 5, and 32767 gives 9.
				result = (int) (10*result/32768f);
			}
		}
		return result;
	}
	
	/**
	 * 停止录制,记录此时的音频片段地址,继续录制
	 */
	public void pauseRecording(){
		if(recorder!=null){
			// The path is listed before stopping, so the segment just finished becomes part of the
			// next merge.
			tempFiles.add(currentFile.getAbsolutePath());
			recorder.stop();
			recorder.release();	
			recorder = null;
			recording = false;
		}		
	}
	
	/**
	 * 点击删除所有的音频片段
	 */
	public void discardAll(){
		if(recorder!=null){
			recorder.stop();
			recorder.release();	
			recorder = null;
			recording = false;
		}
		if(tempFiles!=null){
			tempFiles.clear();
			tempFiles = null;
		}
	}
	
	/**
	 * 清除掉目录下的所有音频文件
	 */
	public void deleteAllFiles(){
		File file = null;
		for(String item:audioDir.list()){
			file = new File(audioDir + "/" + item);
			file.delete();
		}
	}
	
	/**
	 * 完成录制,把所有临时文件合并成大文件
	 * @return 合成后的路径
	 */
	public String mergeSegments(){
		File file = new File(audioDir,System.currentTimeMillis()+".aac");
		FileOutputStream fos = null;
		try {
			file.createNewFile();
			fos=new FileOutputStream(file);//建立一个合并音频文件的输出流
		    File temp = null;
		    FileInputStream fis = null;
		    for(int i=0;i<tempFiles.size();i++){
		        temp=new File(tempFiles.get(i));
		        fis=new FileInputStream(temp);
		        byte []buf=new byte[fis.available()];
		        if(i==0){
			        while(fis.read(buf) !=-1){
			            fos.write(buf,0,buf.length);//把每个音频片段中的数据写到一个输出流中
			        }
			    }else{
			    	// 后续片段跳过开头的6个字节
			    	while(fis.read(buf) != -1){
			    		// For a later segment of 1006 bytes, bytes 6 to 1005 are written, 1000 in
			    		// all, so no header appears mid-file.
			    		fos.write(buf, 6, buf.length-6);
			    	}
			    }
		        fos.flush();//清除缓冲区
		        fis.close();
		        // Each segment is deleted once copied, and the list is cleared after the loop, so
		        // a second merge without new segments writes an empty file.
		        temp.delete();
		    }			
		}catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					
				}
			}
		}
		tempFiles.clear();
		return file.getAbsolutePath();		
	}
}
