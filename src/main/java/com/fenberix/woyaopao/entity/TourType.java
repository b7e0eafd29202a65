/*
 * Holds one selectable option's counts, fee and flags as plain fields behind getters and setters;
 * no method checks or derives a value. It can be serialized, and because every field is a
 * primitive or a String, default serialization writes the whole object.
 */
package com.fenberix.woyaopao.entity;

import java.io.Serializable;

public class TourType implements Serializable {

    private int matchnumber;
    private int neralynum;
    private int teampersonnum;
    private String content;
    private String id;
    private String matchchargeid;
    /**
     * Its getter uses the boolean is-prefix form isIschecked, so bean-style tools see the property
     * as ischecked; it defaults to false.
     */
    private boolean ischecked;
    private int matchtype;
    /**
     * An int flag, not a boolean; no range is enforced and it defaults to 0.
     */
    private int  isneeddraw;
    private int teamnumofnow;
    /**
     * Kept as text; nothing here parses or validates it, so callers must convert it before doing
     * arithmetic and must handle null or non-numeric values.
     */
    private String fee;
    private int tramnum;

    public int getTramnum() {
        return tramnum;
    }

    public void setTramnum(int tramnum) {
        this.tramnum = tramnum;
    }

    public int getTeamnumofnow() {
        return teamnumofnow;
    }

    public void setTeamnumofnow(int teamnumofnow) {
        this.teamnumofnow = teamnumofnow;
    }

    public int getIsneeddraw() {
        return isneeddraw;
    }

    public void setIsneeddraw(int isneeddraw) {
        this.isneeddraw = isneeddraw;
    }

    public int getMatchnumber() {
        return matchnumber;
    }

    public void setMatchnumber(int matchnumber) {
        this.matchnumber = matchnumber;
    }

    public int getNeralynum() {
        return neralynum;
    }

    public void setNeralynum(int neralynum) {
        this.neralynum = neralynum;
    }

    public int getTeampersonnum() {
        return teampersonnum;
    }

    public void setTeampersonnum(int teampersonnum) {
        this.teampersonnum = teampersonnum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isIschecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }

    public int getMatchtype() {
        return matchtype;
    }

    public void setMatchtype(int matchtype) {
        this.matchtype = matchtype;
    }

    public String getMatchchargeid() {
        return matchchargeid;
    }

    public void setMatchchargeid(String matchchargeid) {
        this.matchchargeid = matchchargeid;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }
    /**
     * Declared after the other accessors but an ordinary field like the rest, serialized with them
     * and null until set.
     */
    private String projecttype;

    public String getProjecttype() {
        return projecttype;
    }

    public void setProjecttype(String projecttype) {
        this.projecttype = projecttype;
    }
}
