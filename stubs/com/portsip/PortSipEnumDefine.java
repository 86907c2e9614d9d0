// Stand-in for the SIP engine SDK (com.portsip), which cannot be had here: only the enum the app uses.
package com.portsip;

public final class PortSipEnumDefine {
    private PortSipEnumDefine() {
    }

    /** Audio routes the engine knows; NONE means no route chosen yet. */
    public enum AudioDevice {
        NONE,
        EARPIECE,
        SPEAKER_PHONE,
        BLUETOOTH,
        WIRED_HEADSET
    }
}
