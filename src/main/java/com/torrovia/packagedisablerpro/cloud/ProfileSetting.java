package com.torrovia.packagedisablerpro.cloud;

/**
 * One device profile setting from PDP Cloud: {"key": "...", "value": "..."}.
 */
public class ProfileSetting {
    public String key;
    public String value;
}
