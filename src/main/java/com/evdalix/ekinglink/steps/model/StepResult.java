/*
 * Parsed step query reply, filled by StepQueryParser with the server's text values. Every field
 * stays a string, so StepSession parses pedometeNum itself, and a tag missing from the reply
 * leaves its field null. Only pedometeNum is readable here; the other values are stored without
 * getters.
 */
package com.evdalix.ekinglink.steps.model;

public class StepResult extends BaseResult {
    private String pedometeNum;

    private String kilometers;

    private String pedometeNumAvg;

    private String kilometersAvg;

    private String signedNum;

    public String getPedometeNum() {
        return pedometeNum;
    }

    public void setPedometeNum(String pedometeNum) {
        this.pedometeNum = pedometeNum;
    }

    public void setKilometers(String kilometers) {
        this.kilometers = kilometers;
    }

    public void setPedometeNumAvg(String pedometeNumAvg) {
        this.pedometeNumAvg = pedometeNumAvg;
    }

    public void setKilometersAvg(String kilometersAvg) {
        this.kilometersAvg = kilometersAvg;
    }

    public void setSignedNum(String signedNum) {
        this.signedNum = signedNum;
    }
}
