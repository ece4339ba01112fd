// Stand-in for the Baidu location SDK's BDAbstractLocationListener (device stand-in, see
// LocationClient). It implements BDLocationListener so LocationClient keeps one kind of listener.
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {

    @Override
    public abstract void onReceiveLocation(BDLocation location);
}
