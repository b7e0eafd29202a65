/*
 * Groups a list of RunnumInfo entries with a creation date, used time, distance and team name, all
 * strings, behind plain accessors.
 */
package com.fenberix.woyaopao.entity;

import java.util.List;

public class RunNum {
	/**
	 * Null until setRunnumInfos runs, and the getter returns the same list, so callers need a null
	 * check before iterating.
	 */
	private List<RunnumInfo> runnumInfos;

	private String creatdate;//创建时间
	private String usetime;//使用时间
	private String distance;//公里数
	private String teamname;//团队名称

	
	public String getTeamname() {
		return teamname;
	}

	public void setTeamname(String teamname) {
		this.teamname = teamname;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getUsetime() {
		return usetime;
	}

	public void setUsetime(String usetime) {
		this.usetime = usetime;
	}

	public String getCreatdate() {
		return creatdate;
	}

	public void setCreatdate(String creatdate) {
		this.creatdate = creatdate;
	}

	public List<RunnumInfo> getRunnumInfos() {
		return runnumInfos;
	}

	public void setRunnumInfos(List<RunnumInfo> runnumInfos) {
		this.runnumInfos = runnumInfos;
	}

}
