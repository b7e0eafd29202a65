/*
 * Holds one team record as plain fields, each read and written through its own getter and setter.
 * Nothing checks, derives or persists any value, so each getter returns exactly what was last set.
 */
package com.fenberix.woyaopao.entity;

public class TourTeam {
    private String matchchargeid;
    private String matchinfoid;
    private String teamname;
    private String traminfoid;
    /**
     * The int counts and flags default to 0 when never set, so a stored 0 cannot be told apart
     * from a missing value; the String fields default to null instead.
     */
    private int neralynum;
    private int overnum;
    private String remark;
    /**
     * Kept as an int rather than a boolean, and no range is enforced, so any int the caller passes
     * is stored.
     */
    private int isneeddraw;
    private int teamstatus;
    private String creator;
    /**
     * The underscore carries into the accessor names getFile_path and setFile_path, which any code
     * mapping fields by name must match.
     */
    private String file_path;

    public int getTeamstatus() {
        return teamstatus;
    }

    public void setTeamstatus(int teamstatus) {
        this.teamstatus = teamstatus;
    }

    public int getIsneeddraw() {
        return isneeddraw;
    }

    public void setIsneeddraw(int isneeddraw) {
        this.isneeddraw = isneeddraw;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getMatchchargeid() {
        return matchchargeid;
    }

    public void setMatchchargeid(String matchchargeid) {
        this.matchchargeid = matchchargeid;
    }

    public String getMatchinfoid() {
        return matchinfoid;
    }

    public void setMatchinfoid(String matchinfoid) {
        this.matchinfoid = matchinfoid;
    }

    public String getTeamname() {
        return teamname;
    }

    public void setTeamname(String teamname) {
        this.teamname = teamname;
    }

    public String getTraminfoid() {
        return traminfoid;
    }

    public void setTraminfoid(String traminfoid) {
        this.traminfoid = traminfoid;
    }

    public int getNeralynum() {
        return neralynum;
    }

    public void setNeralynum(int neralynum) {
        this.neralynum = neralynum;
    }

    public int getOvernum() {
        return overnum;
    }

    public void setOvernum(int overnum) {
        this.overnum = overnum;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
