/*
 * getCacheStatus reports these constants by name, so renaming one changes the cacheStatus values
 * sent in events.
 */
package com.lansania.jlog;

/**
 * Where an ad unit stands in its load and play cycle, as recorded by JDAdMasterManager.
 */
public enum JDAdStatus {
    AD_STATUS_LOAD_ING,
    AD_STATUS_LOAD_SUCCESS,
    AD_STATUS_LOAD_FAIL,
    AD_STATUS_SHOWING,
    AD_STATUS_READY_TO_CLICK_OR_CLOSE,
    AD_STATUS_CLOSE_ADD
}
