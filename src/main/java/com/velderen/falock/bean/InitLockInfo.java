/*
 * Holds one lock's full record as plain fields, with a getter and setter for each and a toString
 * that writes every field in declaration order. Unlike LockInfo, it keeps the owner only as the
 * int master_id, and it also carries the key fields and key_seq. Nothing is validated or derived:
 * each setter stores its argument as given, so unset ints read 0, booleans read false and Strings
 * read null. Equality is not overridden, so two instances holding the same values are still
 * different objects in sets and maps.
 */
package com.velderen.falock.bean;

public class InitLockInfo {

    /**
     * Numeric ids default to 0 when never set, so a 0 here cannot be told apart from an unset
     * value.
     */
    private int lock_id;
    /**
     * Stored exactly as passed; no format or case normalisation happens anywhere in this class.
     */
    private String mac;
    /**
     * Only the owner's id is kept here; LockInfo and SimpleLockInfo hold a Master object instead.
     */
    private int master_id;
    private String name;
    private String descr;
    private int corp_id;
    /**
     * Type, CatEye, Province, City and Area keep a capital first letter, and toString labels them
     * with that same spelling, for example Type=2.
     */
    private int Type;
    private boolean CatEye;
    private String Province;
    private String City;
    private String Area;
    /**
     * The four key values and key_seq are plain ints with no range check; negative values are
     * stored unchanged.
     */
    private int private_key;
    private int secret_key;
    private int temp_key;
    private int active_key;
    private int key_seq;
    /**
     * These are three independent server strings; nothing here orders them or falls back from one
     * to another.
     */
    private String server1;
    private String server2;
    private String server3;
    private String device_ver;
    private String firmware_ver;
    /**
     * Both flags start false, and setting one touches neither the other flag nor the timestamps,
     * so any link between a flag and its time is up to the caller.
     */
    private boolean is_init;
    private boolean is_bind;
    /**
     * Timestamps are kept as raw Strings and never parsed, so any format is accepted and any
     * comparison is left to the caller.
     */
    private String init_at;
    private String bind_at;
    private String updated_at;
    private String final_time;
    /**
     * state and alarm are bare ints; this class gives them no meaning and no allowed range.
     */
    private int state;
    private int alarm;
    private boolean is_del;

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

    public int getKey_seq() {
        return key_seq;
    }

    public void setKey_seq(int key_seq) {
        this.key_seq = key_seq;
    }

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

    public int getPrivate_key() {
        return private_key;
    }

    public void setPrivate_key(int private_key) {
        this.private_key = private_key;
    }

    public int getSecret_key() {
        return secret_key;
    }

    public void setSecret_key(int secret_key) {
        this.secret_key = secret_key;
    }

    public int getTemp_key() {
        return temp_key;
    }

    public void setTemp_key(int temp_key) {
        this.temp_key = temp_key;
    }

    public int getActive_key() {
        return active_key;
    }

    public void setActive_key(int active_key) {
        this.active_key = active_key;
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

    /**
     * The boolean getters are named is_init(), is_bind() and is_del() after their fields, while
     * their setters use the setIs_ prefix.
     */
    public boolean is_init() {
        return is_init;
    }

    public void setIs_init(boolean is_init) {
        this.is_init = is_init;
    }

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
        // Strings are wrapped in single quotes, and ints and booleans are printed bare. An unset
        // mac prints as mac='null', so a fresh instance starts InitLockInfo{lock_id=0, mac='null',
        // master_id=0, ...}.
        return "InitLockInfo{" +
                "lock_id=" + lock_id +
                ", mac='" + mac + '\'' +
                ", master_id=" + master_id +
                ", name='" + name + '\'' +
                ", descr='" + descr + '\'' +
                ", corp_id=" + corp_id +
                ", Type=" + Type +
                ", CatEye=" + CatEye +
                ", Province='" + Province + '\'' +
                ", City='" + City + '\'' +
                ", Area='" + Area + '\'' +
                ", private_key=" + private_key +
                ", secret_key=" + secret_key +
                ", temp_key=" + temp_key +
                ", active_key=" + active_key +
                ", key_seq=" + key_seq +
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
