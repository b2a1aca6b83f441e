package com.lorredex.navad.data.model;

/**
 * The user's profile as the server stores it. gender: 1 male, 2 female; birth: the index picked in
 * the age list.
 */
public class BasicUser {

    private String name;
    private String family;
    private String mobile;
    private int gender;
    private int birth;
    private String email;

    public BasicUser(String name, String family, String mobile, int gender, int birth, String email) {
        this.name = name;
        this.family = family;
        this.mobile = mobile;
        this.gender = gender;
        this.birth = birth;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getFamily() {
        return family;
    }

    public String getMobile() {
        return mobile;
    }

    public int getGender() {
        return gender;
    }

    public int getBirth() {
        return birth;
    }

    public String getEmail() {
        return email;
    }
}
