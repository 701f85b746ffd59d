/*
 * Supplies CarbonApp with a Glide request manager per context and a production flag read from
 * resources.
 */
package com.zalviren.socio.core;

import android.content.Context;

import com.zalviren.carbon.core.CarbonApp;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.drarerex.frame.provider.helper.ResourceHelper;

import events.socio.app1402.R;

public class SocioApp extends CarbonApp {

    @Override
    protected RequestManager getRequestManager(Context context) {
        return Glide.with(context);
    }

    @Override
    public boolean isProduction() {
        // A true is_developing resource flag makes this return false.
        return !ResourceHelper.getBooleanById(R.bool.is_developing);
    }
}
