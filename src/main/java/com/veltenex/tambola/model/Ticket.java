package com.veltenex.tambola.model;

/**
 * One cell of a ticket or of the board. A num of 0 is a blank cell; check is true once marked.
 */
public class Ticket {
    private int num;
    private boolean check;

    public Ticket() {
    }

    public Ticket(int num, boolean check) {
        this.num = num;
        this.check = check;
    }

    public int getNum() {
        return num;
    }

    public boolean isCheck() {
        return check;
    }
}
