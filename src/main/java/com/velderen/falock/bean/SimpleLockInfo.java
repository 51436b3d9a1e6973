/*
 * Holds a reduced view of a lock (id, mac, owner, name, description, location and two flags) set
 * up so that every field starts non-null. This lets the value-based equals compare fresh instances
 * without extra checks. The constructor fills the embedded Master and the strings with empty
 * values, and the setters replace them exactly as given.
 */
package com.velderen.falock.bean;

public class SimpleLockInfo {

    /**
     * lock_id and mac get their defaults here at declaration, and the remaining strings are set in
     * the constructor, so both paths leave no field null.
     */
    private int lock_id = 0;
    private String mac = "";

    /**
     * Built once per instance at field initialisation and then filled by the constructor;
     * setMaster swaps in a different object, which equals then reads.
     */
    private Master master = new Master();
    private String name ;
    private String descr ;
    private String province;
    private String city ;
    private String area ;
    private boolean is_init ;
    private boolean is_bind ;

    public SimpleLockInfo() {
        // Giving the Master an empty name and tel and a uid of 0 keeps equals from reaching a null
        // on either side.
        master.setName("");
        master.setUid(0);
        master.setTel("");

        name = "";
        descr = "";
        province = "";
        city = "";
        area = "";

        is_init =false;
        is_bind = false;
    }

    public Master getMaster() {
        return master;
    }

    public void setMaster(Master master) {
        this.master = master;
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

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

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

    @Override
    public String toString() {
        return "SimpleLockInfo{" +
                "lock_id=" + lock_id +
                ", mac='" + mac + '\'' +
                ", master=" + master +
                ", name='" + name + '\'' +
                ", descr='" + descr + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", area='" + area + '\'' +
                ", is_init=" + is_init +
                ", is_bind=" + is_bind +
                '}';
    }

    /**
     * Compares lock_id, mac, the flags, the text fields and master's uid, name and tel. Both
     * objects must have non-null master and strings. hashCode follows lock_id, so equal infos
     * hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj != null && obj instanceof SimpleLockInfo) {
            SimpleLockInfo info = (SimpleLockInfo) obj;
            // Two freshly built instances compare equal: lock_id 0, uid 0, every string empty and
            // both flags false, and both hash to 0. Changing only name on one makes them unequal
            // while both hashes stay 0.
            equal = (this.lock_id == info.lock_id)
                    && (this.master.getUid() == info.getMaster().getUid())
                    && (this.master.getName().equals(info.getMaster().getName()))
                    && (this.master.getTel().equals(info.getMaster().getTel()))
                    && (this.mac.equals(info.mac))
                    && (this.name.equals(info.name))
                    && (this.descr.equals(info.descr))
                    && (this.province.equals(info.province))
                    && (this.city.equals(info.city))
                    && (this.area.equals(info.area))
                    && (this.is_init == info.is_init)
                    && (this.is_bind == info.is_bind)
                    ;
        } else {
            // Reached for null or any other type; Object.equals then compares identity, which
            // cannot match, so the result is false.
            equal = super.equals(obj);
        }
        return equal;
    }

    @Override
    public int hashCode() {
        return lock_id;
    }
}
