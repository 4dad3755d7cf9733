/*
 * One claimed reward: its type string, such as TOP_ROW or FULL_HOUSE, and the winner's name and
 * id. WinActivity builds it from database children through the no-argument constructor.
 */
package com.veltenex.tambola.model;

public class Reward {
    private String rewardType;
    private String username;
    private String userId;

    public Reward() {
    }

    public Reward(String rewardType, String username, String userId) {
        this.rewardType = rewardType;
        this.username = username;
        this.userId = userId;
    }

    public String getRewardType() {
        return rewardType;
    }

    public String getUsername() {
        return username;
    }
}
