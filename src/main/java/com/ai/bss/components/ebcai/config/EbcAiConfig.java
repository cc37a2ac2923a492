/*
 * Holds the endpoint URLs of the smoking, helmet, head, work-clothes, instrument and
 * face-recognition services, plus a face-recognition threshold; Spring fills these from properties
 * under ebc.ai.
 */
package com.ai.bss.components.ebcai.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Lombok supplies the setters that Spring binding needs, and relaxed binding maps keys such as
 * ebc.ai.helmet-det-url onto the fields.
 */
@Component
@ConfigurationProperties(prefix = "ebc.ai")
@Data
public class EbcAiConfig {


    /**
     * 吸烟检测
     */
    private String smokingdetUrl;


    /**
     * 安全帽检测
     */
    private String helmetDetUrl;

    /**
     * 头部检测
     */
    private String headDetUrl;


    /**
     * 工服检测
     */
    private String workClothesDetUrl;


    /**
     * 仪表检测
     */
    private String instrumentDetUrl;

    /**
     * 人脸识别 URL
     */
    private String faceRecogServiceUrl;

    /**
     * 人脸识别计算正确的阀值
     */
    private String faceRecogMincosinValue;
}
