/*
 * Relays each result sent to this ResultReceiver to one listener installed by setReceiver; results
 * that arrive while no listener is installed are discarded.
 */
package com.mitalor;

import android.os.Bundle;
import android.os.ResultReceiver;

public class AddressReceiver extends ResultReceiver {
    private Receiver mReceiver;

    public AddressReceiver() {
        // With no Handler, results are not posted to the main thread; they run on the sending or
        // binder thread.
        super(null);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if(mReceiver != null)
            mReceiver.onReceiverResult(resultCode, resultData);
    }

    public interface Receiver {
        public void onReceiverResult(int resultCode, Bundle resultData);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }
}
