/*
 * Carries an app version-check reply as eight string properties, each read and written through a
 * plain getter and setter pair, with toString listing them all for logging. Nothing is validated
 * or converted, so every value leaves exactly as it was set, null included.
 */
package com.cn.melnorix.entity;

public class AndroidVersionEntity {

    private String Msg;
    /**
     * Kept as text like the size below, so ordering versions means parsing first: as strings "9"
     * sorts after "10", since '9' outranks '1'.
     */
    private String VersionCode;
    private String UpdateStatus;
    private String ApkSize;
    private String ModifyContent;
    private String VersionName;
    private String Code;
    private String DownloadUrl;

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public String getVersionCode() {
        return VersionCode;
    }

    public void setVersionCode(String VersionCode) {
        this.VersionCode = VersionCode;
    }

    public String getUpdateStatus() {
        return UpdateStatus;
    }

    public void setUpdateStatus(String UpdateStatus) {
        this.UpdateStatus = UpdateStatus;
    }

    public String getApkSize() {
        return ApkSize;
    }

    public void setApkSize(String ApkSize) {
        this.ApkSize = ApkSize;
    }

    public String getModifyContent() {
        return ModifyContent;
    }

    public void setModifyContent(String ModifyContent) {
        this.ModifyContent = ModifyContent;
    }

    public String getVersionName() {
        return VersionName;
    }

    public void setVersionName(String VersionName) {
        this.VersionName = VersionName;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    public String getDownloadUrl() {
        return DownloadUrl;
    }

    public void setDownloadUrl(String DownloadUrl) {
        this.DownloadUrl = DownloadUrl;
    }

    /**
     * Prints every field in declaration order, each wrapped in single quotes, with a null field
     * showing as 'null'.
     */
    @Override
    public String toString() {
        return "AndroidVersionEntity{" +
                "Msg='" + Msg + '\'' +
                ", VersionCode='" + VersionCode + '\'' +
                ", UpdateStatus='" + UpdateStatus + '\'' +
                ", ApkSize='" + ApkSize + '\'' +
                ", ModifyContent='" + ModifyContent + '\'' +
                ", VersionName='" + VersionName + '\'' +
                ", Code='" + Code + '\'' +
                ", DownloadUrl='" + DownloadUrl + '\'' +
                '}';
    }
}
