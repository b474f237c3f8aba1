/*
 * Holds the fixed names under which customer code data travels over the data layer, and builds the
 * code link's scheme and authority from string resources. Instance methods give the path and
 * DataMap keys; static methods give the path and link parts. The link methods read resources
 * through WearApp.getComponent(), so the component must exist before they are called.
 */
package com.welvator.customer.wear;

import android.content.res.Resources;
import android.text.TextUtils;

import com.welvator.customer.R;

/**
 * Data-layer names shared with the phone (CustomerData.sendToWear) and the parts of the customer
 * code link, which match the phone's code link: web address + "/code/customer".
 */
public final class DataKeys {

    public static final DataKeys INSTANCE = new DataKeys();

    private static final String CODE_DATA_PATH = "/welvator/customer/data";

    private DataKeys() {
    }

    public String path() {
        return CODE_DATA_PATH;
    }

    public String dataMapKey() {
        return "code_data";
    }

    public String phoneNumberKey() {
        return "phone_number";
    }

    public String secureKeyKey() {
        return "secure_key";
    }

    public static String codeDataPath() {
        return CODE_DATA_PATH;
    }

    public static String codeLinkScheme() {
        return resources().getString(R.string.web_url_scheme);
    }

    public static String codeLinkAuthority() {
        String host = resources().getString(R.string.web_url_host);
        String port = resources().getString(R.string.web_url_port);
        // An empty port resource leaves the host alone; host h with port 8080 gives "h:8080".
        return TextUtils.isEmpty(port) ? host : host + ":" + port;
    }

    public static String codeLinkPath() {
        return "/code/customer";
    }

    private static Resources resources() {
        return WearApp.getComponent().resources();
    }
}
