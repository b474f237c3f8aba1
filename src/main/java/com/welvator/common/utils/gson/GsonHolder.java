/*
 * Holds one shared GsonBuilder that writes null fields, converts Joda DateTime values through a
 * dedicated adapter, and sends four model hierarchies through their own adapter factories.
 */
package com.welvator.common.utils.gson;

import com.google.gson.GsonBuilder;
import com.welvator.common.model.api.notification.NotificationAction;
import com.welvator.common.model.api.program.ProgramSettings;
import com.welvator.common.model.api.program.ProgramState;
import com.welvator.common.model.api.program.PurchaseState;
import com.welvator.common.utils.JodaTimeHelper;

import org.joda.time.DateTime;

public class GsonHolder {

    /**
     * It is a mutable builder rather than a finished Gson, so anything a caller registers on it is
     * also seen by every later caller that calls create() on it.
     */
    public static final GsonBuilder GSON_BUILDER = new GsonBuilder()
            .serializeNulls()
            .registerTypeAdapter(DateTime.class, new JodaTimeHelper.GsonAdapter())
            .registerTypeAdapterFactory(new PurchaseState.GsonAdapterFactory())
            .registerTypeAdapterFactory(new ProgramState.GsonAdapterFactory())
            .registerTypeAdapterFactory(new ProgramSettings.GsonAdapterFactory())
            .registerTypeAdapterFactory(new NotificationAction.GsonAdapterFactory());

}
