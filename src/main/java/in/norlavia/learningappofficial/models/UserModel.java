/*
 * Holds one user's id, name, mobile number, email and device id as plain strings, with no checks
 * on any of them. It is Serializable but carries no table or Firestore annotations.
 */
package in.norlavia.learningappofficial.models;

import java.io.Serializable;

/**
 * Every field starts null; each getter returns null until its matching setter runs.
 */
public final class UserModel implements Serializable {

    private String deviceId;
    private String userId;
    private String userMobile;
    private String userName;
    private String userEmail;

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getUserEmail() {
        return this.userEmail;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final String getUserMobile() {
        return this.userMobile;
    }

    public final String getUserName() {
        return this.userName;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }
}
