/*
 * Holds one application configuration record, made up of page count, ratio, store, days, template
 * id, owning user id and device id, on top of the base object structure. setInfo parses these
 * values from a string hash keyed by the FIELD_ constants, and getInfo writes them back under the
 * same keys. Two static methods fetch records through a Host: one by record id, and one by owning
 * user. Access rights go only to the owning user, and anonymous callers get none.
 */
package com.cybefen.system;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Credentials;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class AppConfig extends ObjectStructure  {

    /**
     * OBJECT names the host object type used for lookups and searches. Each FIELD_ constant is a
     * column key that both setInfo and getInfo use, so changing one changes both directions.
     */
    public static final String OBJECT       = "AppConfig";
    public static final String FIELD_ID     = "appconfig_id";
    public static final String FIELD_CODE   = "appconfig_code";
    public static final String FIELD_NAME   = "appconfig_name";

    public static final String FIELD_PAGECOUNT   = "appconfig_pagecount";
    public static final String FIELD_RATIO       = "appconfig_ratio";
    public static final String FIELD_STORE       = "appconfig_store";
    public static final String FIELD_DAYS        = "appconfig_days";
    public static final String FIELD_TEMPLATE    = "appconfig_template";
    public static final String FIELD_USER        = "appconfig_user";
    public static final String FIELD_DEVICE      = "appconfig_device";
    
    /**
     * These values stay zero until a setter or setInfo assigns them.
     */
    private int     pagecount;
    private int     ratio;
    private int     store;
    private int     days;
    private long    templateid;
    long            userid;
    long            deviceid;
    

    public AppConfig(StringHash info) {
        super(info);
    }

    /**
     * The base class applies its shared fields first, then each config column is converted from
     * its string form. A null hash leaves the current values untouched.
     */
    public void setInfo(StringHash info) {
        super.setInfo(info);
        if (info != null) { 
            setPagecount  (DataUtility.StringToInt(info.get(FIELD_PAGECOUNT)));
            setStore  (DataUtility.StringToInt(info.get(FIELD_STORE)));
            setDays  (DataUtility.StringToInt(info.get(FIELD_DAYS)));
            setRatio    (DataUtility.StringToInt(info.get(FIELD_RATIO)));
            setTemplateid(DataUtility.StringToLong(info.get(FIELD_TEMPLATE)));
            setUserid(DataUtility.StringToLong(info.get(FIELD_USER)));
            setDeviceid(DataUtility.StringToLong(info.get(FIELD_DEVICE)));
        }
    }

    /**
     * Adds the seven config values to the base hash under the keys setInfo reads, so a getInfo
     * then setInfo round trip keeps them. If the base returns null, null is returned and nothing
     * is added.
     */
    public StringHash getInfo() {
        StringHash info = super.getInfo();
        if (info != null) {
            info.put(FIELD_PAGECOUNT,  getPagecount());
            info.put(FIELD_STORE,  getStore());
            info.put(FIELD_DAYS,  getDays());
            info.put(FIELD_RATIO,    getRatio());
            info.put(FIELD_TEMPLATE, getTemplateid());
            info.put(FIELD_USER, getUserid());
            info.put(FIELD_DEVICE, getDeviceid());
        }
        return info;
    }


    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public int getStore() {
        return store;
    }

    public void setStore(int store) {
        this.store = store;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public long getTemplateid() {
        return templateid;
    }

    public void setTemplateid(long templateid) {
        this.templateid = templateid;
    }
    
    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public long getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(long deviceid) {
        this.deviceid = deviceid;
    }
    
    /**
     * Host is ignored here. A null user, or any user whose id differs from the stored owner id,
     * gets 0.
     */
    protected int _getRight(Host host, User user) {
        int right = 0;
        // The owning user gets access rights on the configuration
        if (user != null && getUserid() == user.getId()) {
            right |= 0x1a; 
        }
        return right;
    }
    
    /**
     * Callers without a user never get any right on a configuration.
     */
    public int getAnonymousRight(Host host, Credentials credentials) {
        return 0;
    }
    
    /**
     * Returns null without querying when host is null or id is 0, and also returns null when the
     * host finds no record for that id.
     */
    public static AppConfig GetAppConfig( Host host, long id) {
        AppConfig appConfig = null;
        if (host != null && id != 0) {
            StringHash info = host.getInfo(host.getObject(OBJECT),id);
            if (info != null) {
                appConfig = new AppConfig(info);
            }
        }
        return appConfig;
    }
    
    /**
     * A userid of 0 means the host's current user. If there is no such user, the id stays 0 and
     * the method returns null without searching.
     */
    public static AppConfig[] GetAppConfigs( Host host, long userid) {
        AppConfig[] appConfigs = null;
        if (host != null) {
            if (userid == 0) {
                User user = host.getUser();
                if (user != null) {
                    userid = user.getId();
                }
            }
            if (userid != 0) {
                TObject tobject = host.getObject(OBJECT);
                if (tobject != null) {
                    Condition condition = new Condition();
                    condition.add(FIELD_USER,userid);
                    // Each result is cast to StringHash below, so the search must return info
                    // hashes. Null entries leave null slots in the returned array, so callers must
                    // check each element.
                    Object[] obs = host.search(tobject,condition);
                    // A null or empty search result gives null rather than an empty array.
                    if (obs != null && obs.length > 0) {
                        appConfigs = new AppConfig[obs.length];
                        for (int i=0; i < obs.length;i++) {
                            if(obs[i] != null) {
                                StringHash info = (StringHash)obs[i];
                                if (info != null) {
                                    appConfigs[i] = new AppConfig(info);
                                }
                            }
                        }
                    }
                }
            }
        }
        return appConfigs;
    } 
    
    public String getObjectName() { return OBJECT; }
}
