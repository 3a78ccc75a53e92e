/*
 * Adds an RSA signature to a JSON request body so the gateway can check that the body is
 * unchanged. buildSign parses the body and has signContent build the canonical text. It signs that
 * text's UTF-8 bytes with the embedded PKCS#8 key and writes the Base64 result back as "sign". Any
 * failure returns the input unchanged, so callers get an unsigned body rather than an exception.
 */
package com.star.union.network.utils;

import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs gateway requests: SHA256withRSA over the request's fields, sorted by name, as
 * "name=value" joined by "&" (null values left out), added to the JSON as "sign".
 */
public class RSAUtil {
    /**
     * Base64 text of a PKCS#8-encoded RSA private key, decoded with NO_WRAP on each call.
     */
    private static final String PRIVATE_KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQDavTgAUlaZEzuGrQlis1DMwfXShKxp4OMnFfFM7oiuLLOSUb4R5/RgbS4s9KHz6MOyLH1vQ88oGmm3P2ATK46Cxe2DdPp7lR1bycL/ihIw7LO/bj1rFEgXu+VPvPK4JF+WkI3Cvvxtl0KQbZylNEeSaBgaYBgRG8toAcUP6dX3XG/xNQYENRZl1U0iqFdJjQqdvU6qm/EVlZARbNCsksluswvX34xCAwlcrBUdIRbE67pNui1GRbT+cJ1FheX1wN7SlLQHGNeVW/4P3jnfqMefYyuiK6LtbIEVaZBR+JyJyFBAzFhKxAQK75VWfiDak1ffxzOxoY5lBcsw07+dfl0ZGcQIQJMShlYRBMQk4CiScOsPfpmZnMc796B70VLzRyl+aZJz1NArVZgRMTOH3ycxUXnLImF7NAEoSNzdL5eotSznx+BVG6Isq43isdq5+/zF00Ps2tx6gQXJhdyQW0UgIOWGpVedONg+utt5tPOMk9Rg4WUP5rM7ww8FQPvAne0E+7GYISC0dzsFzH8Lhn00QGT1QCEsIemiE6yjowoeSQSSCTnquZS3IENLFF+6CcTIoG7Oj0naQdT5xaqopbtHHTHlhy65ZJeFwXYCHGycl67AhN7Pa8VrD8HDIcTn89Bx9tCEemKIgBNVI/quz6m4y1pWLNcOdvWoZu2n5OANrFVvXUNm4BqP1CSXwAT9UTM0zoS9nsRPX7ELJS8+fR1mRCqBUC4JkjtOmClCVT4GmTart9242CDp+ajF3YXDTjWVgJPPpp4EKjV8mgNS1EUl2cY7pfilYBfHWCx75Sr1NaV+nRCRB43pN45+DctFDW0Kz0l82EoLakxyE1uWHyeuWfj+TN8IonmCdkBwWHNLbTLcTvhItFJYJtNxSBb8udNJh0haz1Pf1zafHqNM0OcCUYtbNSqAqaITidcje6rFgz2W676hTuB0R0Wo15W5P9eRWGZkppold8ft3C80Fni9nAZA5inb660PA3ckOPnp8L0xvUUD1ecR0FPRSJrrWenD3HLdy/E3tsA1VAZmfgeAsVXNhZZrSyGgPy+cUQdTzpL1G5iCXsNwxHokxccK1DClzxxIamN5b8vOf5RpRrcplhA2sPnr0ZCqQSnNuDjnM89iI6LRcMMZlwFUo4moBUpYyJNl7h8iayMYMV9Nx2OfCm9Ok6MBlphHPvN/2UISNdDzPFfG8PTLExrbp/2b9avk/YHYGIOEfKHlkarzzP4L2LqpSoT80+Y9FtZtA206LOb5vn+ptYfxCyT4JYNJ5cu1r+mxIY11q42DFLx0oXc7yVWi/kyS/bJUiSknfhcf2rLYHrGMG9fyYly3L23H8zsqU879altMFgAPQ5HArdGirof/kgRlUEv48Wk6Akf/x4WdfxvalLAYKBCMuPAV6A/S+Y0XJ9qOS58Yi1M7CfUttshsYh6dFt45bj10dxR1Fl7ft0q7IBW9P6fhobpogsR2NAVgKvebSQxsnuSBo99ZeiFHZmS6s8HsvJ+P1YZm4opxBU9r22HSSAzzH3mYmn8cknP6oNpM9yahIEDQ+dAR+lS+4+Q4TTE9GSm3";

    /**
     * @return the JSON with its "sign" added, or the JSON as it was if signing fails
     */
    public static String buildSign(String json) {
        try {
            // The input must be a JSON object; an array or malformed text throws into the catch
            // and comes back unsigned.
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            Signature signature = Signature.getInstance("SHA256withRSA");
            // The key and the Signature are rebuilt on every call, so calls share no signing
            // state.
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.NO_WRAP)));
            signature.initSign(key);
            signature.update(signContent(obj).getBytes(StandardCharsets.UTF_8));
            // A "sign" field already in the body is part of the signed text and is then replaced
            // here.
            obj.addProperty("sign", Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
            return obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return json;
        }
    }

    private static String signContent(JsonObject obj) {
        // TreeMap orders names by String natural order, that is by UTF-16 code unit, so "Zone"
        // sorts before "amount".
        Map<String, JsonElement> sorted = new TreeMap<>(obj.asMap());
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, JsonElement> entry : sorted.entrySet()) {
            // A null field is left out entirely and adds no empty "&".
            if (entry.getValue().isJsonNull()) {
                continue;
            }
            if (content.length() > 0) {
                content.append('&');
            }
            JsonElement value = entry.getValue();
            content.append(entry.getKey()).append('=').append(value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return content.toString();
    }
}
