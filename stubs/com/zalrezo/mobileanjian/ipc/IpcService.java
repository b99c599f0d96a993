/* Stand-in for the script engine's IPC service, which is not part of this app: a plain Service. */
package com.zalrezo.mobileanjian.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class IpcService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
