/* Stand-in for the Smaato SOMA SDK (not the real library): only the members this project calls. */
package com.smaato.soma.internal.requests.settings;

/**
 * These values reach no request, unlike the real SDK's targeting settings.
 */
public class UserSettings {
    private int age;
    private double latitude;
    private double longitude;
    private Gender userGender;
    private String searchQuery;
    private String keywordList;

    public void setAge(int age) {
        this.age = age;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setUserGender(Gender userGender) {
        this.userGender = userGender;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public void setKeywordList(String keywordList) {
        this.keywordList = keywordList;
    }

    public enum Gender {
        MALE, FEMALE
    }
}
