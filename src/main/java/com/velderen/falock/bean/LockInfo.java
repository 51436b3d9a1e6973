/*
 * Holds a lock's record as plain fields: identity, name, location, servers, versions, flags,
 * timestamps, state and alarm, with a getter and setter for each field and a toString. It carries
 * the owner twice, as a Master object and as an int master_id, and stores the two independently,
 * so setting one never updates the other. Unlike InitLockInfo, it has no key fields. No field is
 * validated, and equals and hashCode are inherited from Object, so instances are compared by
 * identity.
 */
package com.velderen.falock.bean;

public class LockInfo {

    /**
     * Defaults to 0 until set, so 0 is also what an unfilled record reports.
     */
    private int lock_id;
    private String mac;
    /**
     * Null until setMaster is called, so calling a method on getMaster() of a fresh instance
     * throws NullPointerException; SimpleLockInfo, by contrast, starts with a Master already
     * built.
     */
    private Master master;
    private String name;
    private String descr;
    private int corp_id;
    /**
     * These five fields keep a capital first letter, and toString labels them with the same
     * spelling.
     */
    private int Type;
    private boolean CatEye;
    private String Province;
    private String City;
    private String Area;
    /**
     * server1 to server3 are independent Strings; no ordering or fallback is applied here.
     */
    private String server1;
    private String server2;
    private String server3;
    private String device_ver;
    private String firmware_ver;
    /**
     * The flags default to false and are not tied to init_at or bind_at, so setting one leaves the
     * other as it was.
     */
    private boolean is_init;
    private boolean is_bind;
    private String init_at;
    private String bind_at;
    private String updated_at;
    private String final_time;
    /**
     * state and alarm are stored as given, with no meaning or range enforced in this class.
     */
    private int state;
    private int alarm;
    private boolean is_del;
    /**
     * It is read and written independently of master, so any agreement between it and master is
     * the caller's to keep.
     */
    private int master_id;

    public int getMaster_id() {
        return master_id;
    }

    public void setMaster_id(int master_id) {
        this.master_id = master_id;
    }

    public int getLock_id() {
        return lock_id;
    }

    public void setLock_id(int lock_id) {
        this.lock_id = lock_id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Returns the stored reference itself, so changes made through it show up in this LockInfo.
     */
    public Master getMaster() {
        return master;
    }

    public void setMaster(Master master) {
        this.master = master;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public int getCorp_id() {
        return corp_id;
    }

    public void setCorp_id(int corp_id) {
        this.corp_id = corp_id;
    }

    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public boolean isCatEye() {
        return CatEye;
    }

    public void setCatEye(boolean CatEye) {
        this.CatEye = CatEye;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String Province) {
        this.Province = Province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public String getArea() {
        return Area;
    }

    public void setArea(String Area) {
        this.Area = Area;
    }

    public String getServer1() {
        return server1;
    }

    public void setServer1(String server1) {
        this.server1 = server1;
    }

    public String getServer2() {
        return server2;
    }

    public void setServer2(String server2) {
        this.server2 = server2;
    }

    public String getServer3() {
        return server3;
    }

    public void setServer3(String server3) {
        this.server3 = server3;
    }

    public String getDevice_ver() {
        return device_ver;
    }

    public void setDevice_ver(String device_ver) {
        this.device_ver = device_ver;
    }

    public String getFirmware_ver() {
        return firmware_ver;
    }

    public void setFirmware_ver(String firmware_ver) {
        this.firmware_ver = firmware_ver;
    }

    public boolean is_init() {
        return is_init;
    }

    public void setIs_init(boolean is_init) {
        this.is_init = is_init;
    }

    /**
     * The boolean getters use the field name directly, as is_init(), is_bind() and is_del(), while
     * the setters use setIs_.
     */
    public boolean is_bind() {
        return is_bind;
    }

    public void setIs_bind(boolean is_bind) {
        this.is_bind = is_bind;
    }

    public String getInit_at() {
        return init_at;
    }

    public void setInit_at(String init_at) {
        this.init_at = init_at;
    }

    public String getBind_at() {
        return bind_at;
    }

    public void setBind_at(String bind_at) {
        this.bind_at = bind_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getFinal_time() {
        return final_time;
    }

    public void setFinal_time(String final_time) {
        this.final_time = final_time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getAlarm() {
        return alarm;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }

    public boolean is_del() {
        return is_del;
    }

    public void setIs_del(boolean is_del) {
        this.is_del = is_del;
    }

    @Override
    public String toString() {
        // The master entry is written with Master's own toString, or as master=null when unset.
        // String fields appear in single quotes, for example name='Front door'.
        return "LockInfo{" +
                "lock_id='" + lock_id + '\'' +
                ", mac='" + mac + '\'' +
                ", master=" + master +
                ", name='" + name + '\'' +
                ", descr='" + descr + '\'' +
                ", corp_id=" + corp_id +
                ", Type=" + Type +
                ", CatEye=" + CatEye +
                ", Province='" + Province + '\'' +
                ", City='" + City + '\'' +
                ", Area='" + Area + '\'' +
                ", server1='" + server1 + '\'' +
                ", server2='" + server2 + '\'' +
                ", server3='" + server3 + '\'' +
                ", device_ver='" + device_ver + '\'' +
                ", firmware_ver='" + firmware_ver + '\'' +
                ", is_init=" + is_init +
                ", is_bind=" + is_bind +
                ", init_at='" + init_at + '\'' +
                ", bind_at='" + bind_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", final_time='" + final_time + '\'' +
                ", state=" + state +
                ", alarm=" + alarm +
                ", is_del=" + is_del +
                '}';
    }
}
