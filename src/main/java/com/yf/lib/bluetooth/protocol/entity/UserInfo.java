/*
 * A mutable holder with no range or unit checks. Every setter stores its argument and returns the
 * same instance, so a caller can fill it in one chain, such as new
 * UserInfo().setAge(30).setGoal(8000).
 */
package com.yf.lib.bluetooth.protocol.entity;

/**
 * The wearer's body data and step goal, as the watch takes them.
 */
public class UserInfo {
    private int weight;
    private int height;
    private int age;
    private int goal;
    private byte mode;
    private byte sex;

    public int getWeight() {
        return weight;
    }

    public UserInfo setWeight(int weight) {
        this.weight = weight;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public UserInfo setHeight(int height) {
        this.height = height;
        return this;
    }

    public int getAge() {
        return age;
    }

    public UserInfo setAge(int age) {
        this.age = age;
        return this;
    }

    public int getGoal() {
        return goal;
    }

    public UserInfo setGoal(int goal) {
        this.goal = goal;
        return this;
    }

    public UserInfo setMode(byte mode) {
        this.mode = mode;
        return this;
    }

    public byte getSex() {
        return sex;
    }

    /**
     * sex and mode are single bytes kept exactly as passed; nothing here maps them to named
     * values.
     */
    public UserInfo setSex(byte sex) {
        this.sex = sex;
        return this;
    }
}
