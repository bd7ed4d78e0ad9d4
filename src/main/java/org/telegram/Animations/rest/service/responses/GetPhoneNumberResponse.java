/*
 * Gson fills the phone number and numeric verification code from a JSON reply.
 */
package org.telegram.Animations.rest.service.responses;

import com.google.gson.annotations.SerializedName;

public class GetPhoneNumberResponse {
    @SerializedName("number")
    public String phoneNumber;

    @SerializedName("verification_code")
    public int verificationCode;
}
