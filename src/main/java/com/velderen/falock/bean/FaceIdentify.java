/*
 * Data holder for a face check reply, read through getters. Both the match result and the
 * similarity are kept as strings.
 */
package com.velderen.falock.bean;

/**
 * 人脸识别结果: validate_result is "1" when the face matches.
 */
public class FaceIdentify {

    private String validate_result;
    private String similarity;

    public String getValidate_result() {
        return validate_result;
    }

    public String getSimilarity() {
        return similarity;
    }

    @Override
    public String toString() {
        return "FaceIdentify{" +
                "validate_result='" + validate_result + '\'' +
                ", similarity='" + similarity + '\'' +
                '}';
    }
}
