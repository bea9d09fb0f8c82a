/*
 * Plain mutable data holder for a user account: each private field has a matching getter and
 * setter that store or return the value with no checks or conversion. Numeric fields read 0 until
 * set, while String and Object fields read null. Several fields are typed Object, so callers must
 * know and cast the runtime type they put in.
 */
package com.cynetor.easynotice.event;

public class Account {

    private int level;
    private String name;
    private String email;
    /**
     * Held as Object, so whatever value is set comes back with its runtime type unchanged; no cast
     * or validation happens here.
     */
    private Object avatar;
    private String phone;
    private String office;
    /**
     * jobTitle and sex are plain ints, and their setters enforce no range or set of allowed
     * values.
     */
    private int jobTitle;
    private int sex;
    /**
     * createTime and loginTime are primitive longs that read 0 when unset, whereas modifyTime is
     * an Object that reads null.
     */
    private long createTime;
    private Object modifyTime;
    private long loginTime;
    private Object qrCode;
    private int status;
    private Object remark;
    /**
     * The six extra fields are untyped slots; extra5 and extra6 are declared after category but
     * behave the same as extra1 to extra4.
     */
    private Object extra1;
    private Object extra2;
    private Object extra3;
    private Object extra4;
    private int category;
    private Object extra5;
    private Object extra6;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Object getAvatar() {
        return avatar;
    }

    public void setAvatar(Object avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public int getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(int jobTitle) {
        this.jobTitle = jobTitle;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public Object getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Object modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public Object getQrCode() {
        return qrCode;
    }

    public void setQrCode(Object qrCode) {
        this.qrCode = qrCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getRemark() {
        return remark;
    }

    public void setRemark(Object remark) {
        this.remark = remark;
    }

    public Object getExtra1() {
        return extra1;
    }

    public void setExtra1(Object extra1) {
        this.extra1 = extra1;
    }

    public Object getExtra2() {
        return extra2;
    }

    public void setExtra2(Object extra2) {
        this.extra2 = extra2;
    }

    public Object getExtra3() {
        return extra3;
    }

    public void setExtra3(Object extra3) {
        this.extra3 = extra3;
    }

    public Object getExtra4() {
        return extra4;
    }

    public void setExtra4(Object extra4) {
        this.extra4 = extra4;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public Object getExtra5() {
        return extra5;
    }

    public void setExtra5(Object extra5) {
        this.extra5 = extra5;
    }

    public Object getExtra6() {
        return extra6;
    }

    public void setExtra6(Object extra6) {
        this.extra6 = extra6;
    }

    /**
     * Package-visible instance field, not static, so every Account carries it. Its JSON keys do
     * not match the field names one to one: it has username and qr where the class has name and
     * qrCode, and id and uid have no field at all.
     */
    String defaultJson = "{\"id\":1,\"uid\":\"admin\",\"username\":\"系统管理员\",\"plainPassword\":null,\"phone\":\"13800138000\",\"email\":\"admin@mail.example\",\"status\":0,\"category\":-1,\"createTime\":1420081118000,\"modifyTime\":null,\"loginTime\":1481611312000,\"avatar\":null,\"jobTitle\":0,\"jobPosition\":null,\"phone1\":null,\"phone2\":null,\"officePhone\":null,\"remark\":null,\"sex\":0,\"qr\":null,\"qrExpirationTime\":null}";
}
