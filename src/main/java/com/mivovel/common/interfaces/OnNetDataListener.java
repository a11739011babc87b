/*
 * Callback that receives a result of type D, a NetType and a success flag.
 */
package com.mivovel.common.interfaces;

public interface OnNetDataListener<D> {

    enum NetType {
    }


    void onNetDataComplete(D result, NetType netType, boolean success);
}
