/*
 * Holds two int state codes and a text description; the ints start at 0 and the text at null until
 * set, and no setter checks its value.
 */
package com.ly.buildhome.model;

public class LoanStatus extends BaseModel {
    private int currentStates;
    private int failStates;
    private String stateDesc;

    public int getCurrentStates() {
        return currentStates;
    }

    public void setCurrentStates(int currentStates) {
        this.currentStates = currentStates;
    }

    public int getFailStates() {
        return failStates;
    }

    public void setFailStates(int failStates) {
        this.failStates = failStates;
    }

    public String getStateDesc() {
        return stateDesc;
    }

    public void setStateDesc(String stateDesc) {
        this.stateDesc = stateDesc;
    }
}
