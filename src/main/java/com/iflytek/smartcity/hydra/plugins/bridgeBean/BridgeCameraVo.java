/*
 * Holds one network-config string that can be read and set, is printed as a JSON-like string and
 * is compared by value.
 */
package com.iflytek.smartcity.hydra.plugins.bridgeBean;

public class BridgeCameraVo {
    String networkconfig;

    public String getNetworkconfig() {
        return networkconfig;
    }

    public void setNetworkconfig(String networkconfig) {
        this.networkconfig = networkconfig;
    }

    @Override public String toString() {
        return "{"
                + "\"networkconfig\":\"" + networkconfig + "\""
                + "}";
    }

    /**
     * Equal only for an object of exactly this class whose networkconfig string is equal, with two
     * nulls counting as equal.
     */
    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BridgeCameraVo that = (BridgeCameraVo) o;
        return networkconfig != null ? networkconfig.equals(that.networkconfig)
                : that.networkconfig == null;
    }

    /**
     * Matches equals: a null networkconfig hashes to 0, otherwise to the string's own hash.
     */
    @Override public int hashCode() {
        return networkconfig != null ? networkconfig.hashCode() : 0;
    }
}
