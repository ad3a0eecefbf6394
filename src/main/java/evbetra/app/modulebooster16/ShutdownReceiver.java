package evbetra.app.modulebooster16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShutdownReceiver extends BroadcastReceiver {

    MyShared myShared;

    @Override
    public void onReceive(Context context, Intent intent) {
        myShared = new MyShared(context);
        myShared.setIsOn(false); // when the system shutdowns, set the value of the is_on button to false
    }
}
