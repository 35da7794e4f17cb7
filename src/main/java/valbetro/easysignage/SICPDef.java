/*
 * Builds the byte frames that ask a display for its power state or turn its screen on or off,
 * filling in the size and checksum.
 */
package valbetro.easysignage;

/**
 * Frames of the SICP display-control protocol: [size, monitor id, group, command, data...,
 * checksum], the size counting every byte and the checksum the XOR of the bytes before it.
 */
public class SICPDef {
    public enum SICPCommand {
        SICP_COMMAND_GET_POWERSTATE,
        SICP_COMMAND_SET_POWERSTATE_SCREEN_ON,
        SICP_COMMAND_SET_POWERSTATE_SCREEN_OFF
    }

    private static final byte MONITOR_ID = 0x01;
    private static final byte GROUP_ID = 0x00;
    private static final byte POWER_STATE_SET = 0x18;
    private static final byte POWER_STATE_GET = 0x19;
    private static final byte POWER_OFF = 0x01;
    private static final byte POWER_ON = 0x02;

    public static byte[] getSICPCommand(SICPCommand command) {
        switch (command) {
            case SICP_COMMAND_SET_POWERSTATE_SCREEN_ON:
                return frame(POWER_STATE_SET, POWER_ON);
            case SICP_COMMAND_SET_POWERSTATE_SCREEN_OFF:
                return frame(POWER_STATE_SET, POWER_OFF);
            // Any other command, GET_POWERSTATE included, sends the power-state query.
            default:
                return frame(POWER_STATE_GET);
        }
    }

    private static byte[] frame(byte... commandAndData) {
        // Four bytes besides the command and data: size, monitor id, group id and checksum.
        byte[] frame = new byte[commandAndData.length + 4];
        frame[0] = (byte) frame.length;
        frame[1] = MONITOR_ID;
        frame[2] = GROUP_ID;
        System.arraycopy(commandAndData, 0, frame, 3, commandAndData.length);
        byte checksum = 0;
        // For the query, frame(0x19) gives 05 01 00 19 and a checksum of 05^01^00^19 = 0x1D.
        for (int i = 0; i < frame.length - 1; i++) {
            checksum ^= frame[i];
        }
        frame[frame.length - 1] = checksum;
        return frame;
    }
}
