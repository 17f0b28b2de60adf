/*
 * Each code carries a message. toString gives that message instead of the constant's name, so
 * string concatenation prints the message.
 */
package com.lansania.mobileads;

public enum LansaNiaErrorCode {
    UNSPECIFIED("Unspecified error."),
    VIDEO_PLAYBACK_ERROR("Error playing a video."),
    ADAPTER_CONFIGURATION_ERROR("Adapter configuration error."),
    INTERNAL_ERROR("Unable to serve ad due to invalid internal state.");

    private String message;

    LansaNiaErrorCode(String message) {
        this.message = message;
    }

    /**
     * Replaces the message of this code; the adapters put the network's own reason here.
     */
    public void modifyMessage(String message) {
        // Enum constants are single shared instances, so the new message is seen by every later
        // use of this code in the process until it is changed again.
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
