/*
 * Mutable holder for GMS connection and user settings, whose fields mirror the PreferenceType
 * keys. The class itself reads and writes no preferences. Most setters return this so calls can be
 * chained, but setDesiredTime and setFcmToken return void. Unset fields keep Java defaults: null
 * strings, port 0 and false booleans. CallbackApi.getScenarioParams reads only the first name,
 * last name and phone number from an instance; every other value it sends comes from preferences.
 */
package com.daldario.gms.mobile.utils;

/**
 * Settings for GMS services.
 */

public class Settings {

    private String hostname;
    /**
     * Held as an int with no range check; it is 0 until set.
     */
    private int port;
    private String apiKey;
    private String app;
    private String serviceName;
    private String serviceNameV2;
    private String phoneNumber;
    private String gcmSenderId;
    private String simpleServiceParam;
    private String firstName;
    private String lastName;
    private String userName;
    private String displayName;
    private String email;
    private String subject;
    private boolean secureProtocol;
    private boolean requestCode;
    private boolean pushNotification;
    private String fcmToken;
    /**
     * The scheduled scenario in CallbackApi reads the DESIRED_TIME preference, not this field.
     */
    private String desiredTime;

    public String getDesiredTime() {
        return desiredTime;
    }

    /**
     * Returns void, so it cannot sit inside a chain such as new
     * Settings().setHostname("h").setPort(8080); it has to be a separate statement.
     */
    public void setDesiredTime(String desiredTime) {
        this.desiredTime = desiredTime;
    }

    public String getHostname() {
        return hostname;
    }

    /**
     * Returning this allows chaining, e.g. new
     * Settings().setHostname("h").setPort(8080).setApp("x").
     */
    public Settings setHostname(String hostname) {
        this.hostname = hostname;
        return this;
    }

    public int getPort() {
        return port;
    }

    public Settings setPort(int port) {
        this.port = port;
        return this;
    }

    public String getApiKey() {
        return apiKey;
    }

    public Settings setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public String getApp() {
        return app;
    }

    public Settings setApp(String app) {
        this.app = app;
        return this;
    }

    public String getServiceName() {
        return serviceName;
    }

    public Settings setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    public String getServiceNameV2() {
        return serviceNameV2;
    }

    public Settings setServiceNameV2(String serviceNameV2) {
        this.serviceNameV2 = serviceNameV2;
        return this;
    }

    /**
     * getScenarioParams sends this value under the _customer_number key.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Settings setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public Settings setGcmSenderId(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
        return this;
    }

    public String getSimpleServiceParam() {
        return simpleServiceParam;
    }

    /**
     * GmsRequestInterceptor parses its query pairs from the SIMPLE_SERVICE_PARAM preference, not
     * from this field.
     */
    public Settings setSimpleServiceParam(String simpleServiceParam) {
        this.simpleServiceParam = simpleServiceParam;
        return this;
    }

    /**
     * Sent as first_name by getScenarioParams; a null value is still put into the map.
     */
    public String getFirstName() {
        return firstName;
    }

    public Settings setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    /**
     * Sent as last_name by getScenarioParams.
     */
    public String getLastName() {
        return lastName;
    }

    public Settings setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public Settings setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Settings setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public Settings setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public Settings setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    /**
     * getRetrofit takes the https choice from the SECURE_PROTOCOL preference, not from this field.
     */
    public boolean isSecureProtocol() {
        return secureProtocol;
    }

    public Settings setSecureProtocol(boolean secureProtocol) {
        this.secureProtocol = secureProtocol;
        return this;
    }

    public boolean isRequestCode() {
        return requestCode;
    }

    public Settings setRequestCode(boolean requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * getScenarioParams checks the PUSH_NOTIFICATION preference, so changing this field alone does
     * not add the device fields.
     */
    public boolean isPushNotification() {
        return pushNotification;
    }

    public Settings setPushNotification(boolean pushNotification) {
        this.pushNotification = pushNotification;
        return this;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    /**
     * Returns void like setDesiredTime, so it ends any chain; getScenarioParams reads the token
     * from preferences instead.
     */
    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }
}
