/*
 * Stands in for the Didomi consent SDK (not served): ids of the SDK's resources. The SDK's own
 * resources are not served either, so its strings live in the app's res/values/strings.xml.
 */
package io.didomi.sdk;

import com.sytanor.radio.hotmixradio.R;

/**
 * Resource ids the consent SDK's screens use
 */
public final class ResourceIds {

    public static final int didomi_iab_tag = R.string.didomi_iab_tag;

    private ResourceIds() {
    }
}
