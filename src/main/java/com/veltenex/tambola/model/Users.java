/*
 * A joined player's name and id; only the name has a getter, which UsersAdapter shows.
 */
package com.veltenex.tambola.model;

public class Users {
    private String name;
    private String userId;

    public Users() {
    }

    public Users(String name, String userId) {
        this.name = name;
        this.userId = userId;
    }

    public String getName() {
        return name;
    }
}
