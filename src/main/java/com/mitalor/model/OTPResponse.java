/*
 * Holds the message and type strings of a reply in two public fields.
 */
package com.mitalor.model;

public class OTPResponse {

    public String message;

    public String type;
}
