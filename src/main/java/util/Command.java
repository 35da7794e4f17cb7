/*
 * Maps a portal command to an Android input keyevent line for Shell. Any other name gives "", and
 * a null command throws in the switch.
 */
package util;

/** The shell command line for a display command the portal names. */
public class Command {
    public static String getCommandLine(String command) {
        switch (command) {
            case "power_on":
                return "input keyevent KEYCODE_WAKEUP";
            case "power_off":
                return "input keyevent KEYCODE_SLEEP";
            default:
                return "";
        }
    }
}
