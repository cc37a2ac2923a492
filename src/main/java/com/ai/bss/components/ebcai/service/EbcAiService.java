/*
 * Declares calls that each send one image, with optional tuning values, to a remote detection or
 * face-recognition service and return the response body as an unparsed string.
 */
package com.ai.bss.components.ebcai.service;

public interface EbcAiService {

    String smokingDetect(String imgBase64);

    String instrumentDetect(String imgBase64, String scoreThres, String meterMinval, String meterMaxval);

    String helmetDetect(String imgBase64, String helmetThreshold, String helmetShort);

    String workClothesDetect(String imgInput, boolean obdetOn, boolean clothesOn, float obdetMinscore);

    String headDetect(String imgInput, boolean obdetOn, float obdetMinscore);

    /**
     * 人脸算法调用
     */
    String faceAiRecog(String request);
}
