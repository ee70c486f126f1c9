/*
 * Serializable key and value pair of strings used as a system parameter, whose toString prints
 * both parts.
 */
package jp.dormelix.ssbp.core.model;

import java.io.Serializable;

/***
 * SysParam is a model which defines information using for SDK
 */
public class SSBPSysParam implements Serializable {
    private static final long serialVersionUID = 6799074555802315369L;

    public SSBPSysParam() {
    }

    private String sysKey;

    private String sysValue;

    public String getSysKey() {
        return sysKey;
    }

    public void setSysKey(String sysKey) {
        this.sysKey = sysKey;
    }

    public String getSysValue() {
        return sysValue;
    }

    public void setSysValue(String sysValue) {
        this.sysValue = sysValue;
    }
    @Override
    public String toString() {
        return "sysKey:" + sysKey + " sysValue:" + sysValue;
    }
}
