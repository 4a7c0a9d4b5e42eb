/*
 * Gson-mapped purpose metadata whose icon and purpose id getters replace a missing value with an
 * empty string and store it, so they never return null.
 */
package io.didomi.sdk.purposes;

import com.google.gson.annotations.SerializedName;

public class PurposeInfo {
    @SerializedName("type")
    private String type;
    @SerializedName("icon")
    private String icon;
    @SerializedName("purposeId")
    private String purposeId;

    public String getIcon() {
        if (this.icon == null) {
            this.icon = "";
        }

        return icon;
    }

    public String getPurposeId() {
        if (this.purposeId == null) {
            this.purposeId = "";
        }
        return purposeId;
    }
}
