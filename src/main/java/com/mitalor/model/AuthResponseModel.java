/*
 * Carries a reply parsed by Gson: a token, a type string, a user, a signup date string and four
 * flags. Several Java names differ from their JSON keys; for example, isProfilePresent is read
 * from profilePresent and isBasicProfilePresent from basicProfilePresent. Renaming a field
 * therefore keeps parsing working, but editing a SerializedName value breaks it. Flags absent from
 * the JSON stay false.
 */
package com.mitalor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthResponseModel {

    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("user")
    @Expose
    private UserModel user;

    @SerializedName("profilePresent")
    @Expose
    private boolean isProfilePresent;

    /**
     * Here the JSON key keeps its is prefix, unlike profilePresent above.
     */
    @SerializedName("isSignup")
    @Expose
    private boolean isSignup;

    @SerializedName("auth")
    @Expose
    private boolean auth;

    @SerializedName("basicProfilePresent")
    @Expose
    private boolean isBasicProfilePresent;

    @SerializedName("signupDate")
    @Expose
    private String signupDate;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * type has no setter, so within this class its value comes only from parsing.
     */
    public String getType() {
        return type;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public boolean isBasicProfilePresent() {
        return isBasicProfilePresent;
    }

    public boolean isProfilePresent() {
        return isProfilePresent;
    }

    public void setProfilePresent(boolean profilePresent) {
        isProfilePresent = profilePresent;
    }

    public boolean isSignup() {
        return isSignup;
    }

    public void setSignup(boolean signup) {
        isSignup = signup;
    }

    public void setBasicProfilePresent(boolean basicProfilePresent) {
        isBasicProfilePresent = basicProfilePresent;
    }

    public String getSignupDate() {
        return signupDate;
    }

    public void setSignupDate(String signupDate) {
        this.signupDate = signupDate;
    }
}
