/*
 * Gson maps a session-update reply: key becomes token and device_token becomes registrationId.
 */
package org.telegram.Animations.rest.service.responses;

import com.google.gson.annotations.SerializedName;

public class UpdateSessionResponse {
    @SerializedName("key")
    public String token;
    @SerializedName("platform")
    public String platform;
    @SerializedName("device_token")
    public String registrationId;
}
