// Stand-in for the SIP engine SDK (com.portsip), which cannot be had here. It has only the members
// the app calls. It keeps the settings and calls it is given and hands out session ids, and it
// reports through OnPortSIPEvent, on the main thread, only what an engine decides by itself: the
// register result from its settings, onInviteTrying for the calls it places, and its audio route
// and devices when its audio manager starts (initialize, enableAudioManager(true)) and when the
// route changes. It sends nothing anywhere: what the far end does (ringing, answer, hang-up, an
// incoming INVITE, refer results, presence) is delivered by calling the listener's methods directly.
// Hanging up or rejecting a call reports nothing; the app ends its own screen for those.
package com.portsip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class PortSipSdk {
    private static final int ERROR = -1;

    /** What the engine keeps about one call. */
    private static final class Call {
        String remote;
        boolean held;
        boolean muted;
        boolean sendingVideo;
        PortSIPVideoRenderer window;
        /** Digits sent in the call, and where it was referred to. */
        final StringBuilder dtmf = new StringBuilder();
        String referTo;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnPortSIPEvent listener;

    // Settings
    private boolean initialized;
    private int transport;
    private int srtpPolicy;
    private String userName;
    private String displayName;
    private String authName;
    private String password;
    private String userDomain;
    private String sipServer;
    private int sipServerPort;
    private String stunServer;
    private int stunServerPort;
    private int registerExpires;
    private boolean registered;

    // Calls, conference, presence
    private long lastId;
    private final Map<Long, Call> calls = new HashMap<>();
    private final Set<Long> conference = new HashSet<>();
    private boolean conferenceActive;
    private PortSIPVideoRenderer conferenceWindow;
    private final Map<Long, String> subscriptions = new HashMap<>();
    private final Set<Long> acceptedSubscribers = new HashSet<>();
    private String presenceStatus = "";

    // Audio
    private final Set<PortSipEnumDefine.AudioDevice> devices =
            EnumSet.of(PortSipEnumDefine.AudioDevice.EARPIECE, PortSipEnumDefine.AudioDevice.SPEAKER_PHONE);
    private PortSipEnumDefine.AudioDevice currentDevice = PortSipEnumDefine.AudioDevice.EARPIECE;
    private boolean audioManagerEnabled = true;

    public PortSipSdk(Context context) {
    }

    public void setOnPortSIPEvent(OnPortSIPEvent listener) {
        this.listener = listener;
    }

    /** Delivers an event to the listener set at delivery time, on the main thread. */
    private void report(Consumer<OnPortSIPEvent> event) {
        mainHandler.post(() -> {
            OnPortSIPEvent l = listener;
            if (l != null) event.accept(l);
        });
    }

    // ---- Setup and registration ----

    /** transport: 0 UDP, 1 TLS, 2 TCP; srtpPolicy: 0 none, 1 prefer, 2 force. */
    public synchronized void initialize(int transport, int srtpPolicy) {
        this.transport = transport;
        this.srtpPolicy = srtpPolicy;
        initialized = true;
        reportAudioRoute();
    }

    public synchronized void setUser(String userName, String displayName, String authName, String password,
                                     String userDomain, String sipServer, int sipServerPort,
                                     String stunServer, int stunServerPort) {
        this.userName = userName;
        this.displayName = displayName;
        this.authName = authName;
        this.password = password;
        this.userDomain = userDomain;
        this.sipServer = sipServer;
        this.sipServerPort = sipServerPort;
        this.stunServer = stunServer;
        this.stunServerPort = stunServerPort;
    }

    /** Registers with the settings given; the result arrives as onRegisterSuccess or onRegisterFailure. */
    public synchronized void registerServer(int expires) {
        registerExpires = expires;
        String error = settingsError();
        registered = error == null;
        if (error == null) {
            report(l -> l.onRegisterSuccess("OK", 200));
        } else {
            report(l -> l.onRegisterFailure(error, ERROR));
        }
    }

    /** Null when the settings are complete, otherwise what is wrong with them. */
    private String settingsError() {
        if (!initialized) return "Engine not initialized";
        if (isBlank(userName)) return "No user name";
        if (isBlank(password)) return "No password";
        if (isBlank(sipServer)) return "No SIP server";
        if (!isPort(sipServerPort)) return "Invalid SIP server port " + sipServerPort;
        if (transport < 0 || transport > 2) return "Unknown transport " + transport;
        if (srtpPolicy < 0 || srtpPolicy > 2) return "Unknown SRTP policy " + srtpPolicy;
        if (!isBlank(stunServer) && !isPort(stunServerPort)) return "Invalid STUN port " + stunServerPort;
        return null;
    }

    public synchronized void unRegisterServer() {
        registered = false;
    }

    /** Drops the settings, calls, conference and subscriptions. */
    public synchronized void unInitialize() {
        registered = false;
        initialized = false;
        calls.clear();
        conference.clear();
        conferenceActive = false;
        subscriptions.clear();
        acceptedSubscribers.clear();
    }

    // ---- Calls ----

    /** Places a call; returns its session id (> 0), or a negative error when the engine is not set up. */
    public synchronized long call(String callee, boolean sendSdp, boolean videoCall) {
        if (!initialized || isBlank(callee)) return ERROR;
        long sessionId = ++lastId;
        Call call = new Call();
        call.remote = callee;
        call.sendingVideo = videoCall;
        calls.put(sessionId, call);
        report(l -> l.onInviteTrying(sessionId));
        return sessionId;
    }

    /** The call for an id; incoming calls are first known here, as their INVITE is not seen by this stand-in. */
    private Call callOf(long sessionId) {
        Call call = calls.get(sessionId);
        if (call == null) {
            call = new Call();
            calls.put(sessionId, call);
        }
        return call;
    }

    public synchronized int answerCall(long sessionId, boolean videoCall) {
        if (sessionId <= 0) return ERROR;
        callOf(sessionId).sendingVideo = videoCall;
        return 0;
    }

    public synchronized int rejectCall(long sessionId, int code) {
        return endCall(sessionId);
    }

    public synchronized int hangUp(long sessionId) {
        return endCall(sessionId);
    }

    private int endCall(long sessionId) {
        if (sessionId <= 0) return ERROR;
        calls.remove(sessionId);
        conference.remove(sessionId);
        return 0;
    }

    public synchronized int hold(long sessionId) {
        if (sessionId <= 0) return ERROR;
        callOf(sessionId).held = true;
        return 0;
    }

    public synchronized int unHold(long sessionId) {
        if (sessionId <= 0) return ERROR;
        callOf(sessionId).held = false;
        return 0;
    }

    public synchronized int muteSession(long sessionId, boolean muteIncomingAudio, boolean muteOutgoingAudio,
                                        boolean muteIncomingVideo, boolean muteOutgoingVideo) {
        if (sessionId <= 0) return ERROR;
        callOf(sessionId).muted = muteOutgoingAudio;
        return 0;
    }

    public synchronized int sendVideo(long sessionId, boolean send) {
        if (sessionId <= 0) return ERROR;
        callOf(sessionId).sendingVideo = send;
        return 0;
    }

    /** code: 0-9 digits, 10 '*', 11 '#'. */
    public synchronized int sendDtmf(long sessionId, int dtmfMethod, int code, int duration, boolean playDtmfTone) {
        if (sessionId <= 0 || !calls.containsKey(sessionId) || code < 0 || code > 11) return ERROR;
        calls.get(sessionId).dtmf.append("0123456789*#".charAt(code));
        return 0;
    }

    /** Blind transfer; the outcome arrives as onReferAccepted or onReferRejected. */
    public synchronized int refer(long sessionId, String referTo) {
        if (sessionId <= 0 || !calls.containsKey(sessionId) || isBlank(referTo)) return ERROR;
        calls.get(sessionId).referTo = referTo;
        return 0;
    }

    /** Attended transfer; the outcome arrives as onACTVTransferSuccess or onACTVTransferFailure. */
    public synchronized int attendedRefer(long sessionId, long replaceSessionId, String referTo) {
        if (!calls.containsKey(sessionId) || !calls.containsKey(replaceSessionId)
                || sessionId == replaceSessionId || isBlank(referTo)) return ERROR;
        calls.get(sessionId).referTo = referTo;
        return 0;
    }

    // ---- Conference and video windows ----

    public synchronized int createAudioConference() {
        conferenceActive = true;
        return 0;
    }

    public synchronized int joinToConference(long sessionId) {
        if (!conferenceActive || !calls.containsKey(sessionId)) return ERROR;
        conference.add(sessionId);
        return 0;
    }

    public synchronized void destroyConference() {
        conferenceActive = false;
        conference.clear();
    }

    public synchronized void setRemoteVideoWindow(long sessionId, PortSIPVideoRenderer renderer) {
        Call call = calls.get(sessionId);
        if (call != null) call.window = renderer;
    }

    public synchronized void setConferenceVideoWindow(PortSIPVideoRenderer renderer) {
        conferenceWindow = renderer;
    }

    // ---- Audio devices ----

    /** The devices the engine can route to; empty while its audio manager is off. */
    public synchronized Set<PortSipEnumDefine.AudioDevice> getAudioDevices() {
        return audioManagerEnabled ? EnumSet.copyOf(devices) : EnumSet.noneOf(PortSipEnumDefine.AudioDevice.class);
    }

    public synchronized int enableAudioManager(boolean enable) {
        boolean starting = enable && !audioManagerEnabled;
        audioManagerEnabled = enable;
        if (starting) reportAudioRoute();
        return 0;
    }

    /** Routes audio to a device it has; a change is reported as onAudioDeviceChanged. */
    public synchronized int setAudioDevice(PortSipEnumDefine.AudioDevice device) {
        if (!audioManagerEnabled || !devices.contains(device)) return ERROR;
        if (device != currentDevice) {
            currentDevice = device;
            reportAudioRoute();
        }
        return 0;
    }

    /** Reports the current device and the devices there are as onAudioDeviceChanged. */
    private void reportAudioRoute() {
        PortSipEnumDefine.AudioDevice device = currentDevice;
        Set<PortSipEnumDefine.AudioDevice> now = EnumSet.copyOf(devices);
        report(l -> l.onAudioDeviceChanged(device, now));
    }

    // ---- Presence and messages ----

    /** Subscribes to a contact's presence; returns the subscription id (> 0). */
    public synchronized long presenceSubscribe(String to, String subject) {
        if (isBlank(to)) return ERROR;
        long subscribeId = ++lastId;
        subscriptions.put(subscribeId, to);
        return subscribeId;
    }

    public synchronized int presenceAcceptSubscribe(long subscribeId) {
        if (subscribeId <= 0) return ERROR;
        acceptedSubscribers.add(subscribeId);
        return 0;
    }

    public synchronized int presenceRejectSubscribe(long subscribeId) {
        if (subscribeId <= 0) return ERROR;
        acceptedSubscribers.remove(subscribeId);
        return 0;
    }

    /** subscribeId 0 publishes to every subscriber; otherwise it must be an accepted one. */
    public synchronized int setPresenceStatus(long subscribeId, String statusText) {
        if (subscribeId != 0 && !acceptedSubscribers.contains(subscribeId)) return ERROR;
        presenceStatus = statusText == null ? "" : statusText;
        return 0;
    }

    /** Sends a message outside any call; returns its message id (> 0). */
    public synchronized long sendOutOfDialogMessage(String to, String mimeType, String subMimeType, boolean isSMS,
                                                    byte[] message, int messageLength) {
        if (isBlank(to) || message == null || messageLength <= 0 || messageLength > message.length) return ERROR;
        return ++lastId;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean isPort(int port) {
        return port > 0 && port <= 65535;
    }
}
