/* Stand-in for the myTarget SDK (not the real library): only the members this project calls. */
package com.my.target.common;

public class CustomParams {
    private int age;
    private int gender;

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
