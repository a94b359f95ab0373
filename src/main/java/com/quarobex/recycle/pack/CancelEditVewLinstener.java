/*
 * Callback interface with a single no-argument method for implementers to supply.
 */
package com.quarobex.recycle.pack;

public interface  CancelEditVewLinstener {

    void uppdateCancel();
}
