package com.jamdeo.tv;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TV's system manager. invokeTvMethod answers the middleware's JSON methods
 * ({"ret": 0, ...} on success, -1 for an unknown one) from state kept here.
 */
public class SystemManager extends TvServiceManager {
    private boolean screenOn = true;
    private int ledStandbyMode;
    private int hotelMode;
    private int boardId;
    private int cecMask;
    private final Map<String, Integer> pixelShift = new HashMap<>();
    private final long bootTime = System.currentTimeMillis();

    public String invokeTvMethod(String method, String json) {
        try {
            JSONObject in = json == null || json.isEmpty() ? new JSONObject() : new JSONObject(json);
            JSONObject out = new JSONObject().put("ret", 0);
            synchronized (this) {
                if (method.equals("hsTVgetBoardID")) {
                    out.put("data", boardId);
                } else if (method.equals("hsTVsetBoardID")) {
                    boardId = in.getInt("u32BoardID");
                } else if (method.equals("hsTVgetCecEnableInfo")) {
                    out.put("data", cecMask);
                } else if (method.equals("hsTVsetCecEnableInfo")) {
                    int bit = in.getInt("cecindex");
                    cecMask = in.getInt("cecinfo") != 0 ? cecMask | bit : cecMask & ~bit;
                } else if (method.startsWith("hsTVGetPixelShift")) {
                    Integer value = pixelShift.get(method.substring("hsTVGet".length()));
                    out.put("s32Data", value == null ? 0 : value);
                } else if (method.startsWith("hsTVSetPixelShift")) {
                    pixelShift.put(method.substring("hsTVSet".length()), Integer.parseInt(in.getString("s32Data")));
                } else if (method.equals("hsTVSelectProgramByInfo")) {
                    in.getJSONArray("psValues");
                } else {
                    out.put("ret", -1);
                }
            }
            return out.toString();
        } catch (JSONException | NumberFormatException e) {
            return "{\"ret\":-1}";
        }
    }

    public synchronized boolean setScreenShutdownState(boolean screenOn, boolean audioOn, int reason) {
        this.screenOn = screenOn;
        return true;
    }

    public synchronized boolean isScreenOn() {
        return screenOn;
    }

    public synchronized int getFrontPanelLedStandbyMode() {
        return ledStandbyMode;
    }

    public synchronized boolean setFrontPanelLedStandbyMode(int mode) {
        ledStandbyMode = mode;
        return true;
    }

    public synchronized int getHotelModeSwitchEnable() {
        return hotelMode;
    }

    public synchronized boolean setHotelModeSwitch(int enable) {
        hotelMode = enable;
        return true;
    }

    /** Hours the set has run. */
    public int getRunTimeFromFlash() {
        return (int) ((System.currentTimeMillis() - bootTime) / 3_600_000L);
    }
}
