/*
 * Stand-in for EasyProtector's command runner: runs the command and returns what it printed, or
 * null when it cannot run or exits with an error.
 */
package com.lahm.library;

public class CommandUtil {

    private static final CommandUtil sInstance = new CommandUtil();

    public static CommandUtil getSingleInstance() {
        return sInstance;
    }

    public String exec(String command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            String output = new String(process.getInputStream().readAllBytes());
            return process.waitFor() == 0 ? output : null;
        } catch (Exception e) {
            return null;
        }
    }
}
