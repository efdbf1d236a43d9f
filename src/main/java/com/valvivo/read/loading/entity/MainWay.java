/*
 * Holds the main configuration record that MainWayRequest parses from JSON with Gson. It carries
 * image and link fields for the loading and list-intro displays, plus an integer video permission.
 * Gson matches fields to JSON keys by name, so renaming a field breaks parsing.
 */
package com.valvivo.read.loading.entity;

import com.valvivo.read.common.entity.BaseEntity;

public class MainWay extends BaseEntity{

	private String loading_img;
	private String list_intro_img;
	private String list_intro_url;
	private String list_intro_title;
	/**
	 * Stays 0 when the JSON omits this key.
	 */
	private int video_permission;
	public String getLoading_img() {
		return loading_img;
	}
	public void setLoading_img(String loading_img) {
		this.loading_img = loading_img;
	}
	public String getList_intro_img() {
		return list_intro_img;
	}
	public void setList_intro_img(String list_intro_img) {
		this.list_intro_img = list_intro_img;
	}
	public String getList_intro_url() {
		return list_intro_url;
	}
	public void setList_intro_url(String list_intro_url) {
		this.list_intro_url = list_intro_url;
	}
	public String getList_intro_title() {
		return list_intro_title;
	}
	public void setList_intro_title(String list_intro_title) {
		this.list_intro_title = list_intro_title;
	}
	public int getVideo_permission() {
		return video_permission;
	}
	public void setVideo_permission(int video_permission) {
		this.video_permission = video_permission;
	}
	
	
	
}
