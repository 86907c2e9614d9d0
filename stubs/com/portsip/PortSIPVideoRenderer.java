// Stand-in for the SIP engine SDK (com.portsip), which cannot be had here: a plain view the app
// only passes to the engine as a video window.
package com.portsip;

import android.content.Context;
import android.view.View;

public class PortSIPVideoRenderer extends View {
    public PortSIPVideoRenderer(Context context) {
        super(context);
    }
}
