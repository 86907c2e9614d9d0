// Stand-in for the SIP engine SDK (com.portsip), which cannot be had here: the events the engine
// reports to its listener. PortSipEnumDefine, PortSipSdk and PortSIPVideoRenderer are the rest.
// The stand-in engine itself reports only the register result, onInviteTrying for its own calls
// and onAudioDeviceChanged; the other events are what the far end does, and a test or the start
// script delivers them by calling the listener (PortSipService) directly.
package com.portsip;

import java.util.Set;

public interface OnPortSIPEvent {
    void onRegisterSuccess(String reason, int code);

    void onRegisterFailure(String reason, int code);

    /** caller is the caller's address, e.g. "sip:1001@pbx.example" or "1001". */
    void onInviteIncoming(long sessionId, String callerDisplayName, String caller);

    void onInviteTrying(long sessionId);

    void onInviteRinging(long sessionId, String reason, int code);

    void onInviteAnswered(long sessionId);

    void onInviteConnected(long sessionId);

    void onInviteFailure(long sessionId, String reason, int code);

    void onInviteClosed(long sessionId);

    void onRemoteHold(long sessionId);

    void onRemoteUnHold(long sessionId);

    void onReferAccepted(long sessionId);

    void onReferRejected(long sessionId, String reason, int code);

    void onTransferTrying(long sessionId);

    void onTransferRinging(long sessionId);

    void onACTVTransferSuccess(long sessionId);

    void onACTVTransferFailure(long sessionId, String reason, int code);

    void onPresenceRecvSubscribe(long subscribeId, String fromDisplayName, String from, String subject);

    void onPresenceOnline(String fromDisplayName, String from, String stateText);

    void onPresenceOffline(String fromDisplayName, String from);

    void onAudioDeviceChanged(PortSipEnumDefine.AudioDevice currentDevice, Set<PortSipEnumDefine.AudioDevice> devices);
}
