package com.fenberix.woyaopao.entity;

public class TourEntity {

	private String title;//赛事标题
	private int viewsnum;//赛事查看信息数
	private int iscollected;//赛事是否被收藏
	
}
