/*
 * One static flag with no locking; a change is seen by every later read in the process and stays
 * until set again.
 */
package com.lansania.common;

/**
 * The app's consent to the collection of personal information. No consent until the app gives it.
 */
public class LansaNia {

    private static boolean canCollectPersonalInformation = false;

    public static boolean canCollectPersonalInformation() {
        return canCollectPersonalInformation;
    }

    public static void setCanCollectPersonalInformation(boolean canCollect) {
        canCollectPersonalInformation = canCollect;
    }
}
