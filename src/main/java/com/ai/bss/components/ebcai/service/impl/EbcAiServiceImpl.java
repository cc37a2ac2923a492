/*
 * Every call follows the same path: build a parameter map, serialize it to JSON with fastjson,
 * send it as the request body to the URL read from EbcAiConfig, log the reply at debug level and
 * return it. The only state shared between calls is the injected config. No response is parsed or
 * checked, so whatever a service returns reaches callers as raw text.
 */
package com.ai.bss.components.ebcai.service.impl;

import com.ai.bss.components.ebcai.config.EbcAiConfig;
import com.ai.bss.components.ebcai.service.EbcAiService;
import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;
import com.mzlion.easyokhttp.HttpClient;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EbcAiServiceImpl implements EbcAiService {
    private static final Logger log = LoggerFactory.getLogger(EbcAiServiceImpl.class);


    /**
     * This is the source of every endpoint URL and of the face threshold, and each method reads
     * its getter on every call instead of caching it.
     */
    @Autowired
    private EbcAiConfig ebcAiConfig;

    @Override
    public String smokingDetect(String imgBase64) {
        Map<String, String> param = Maps.newHashMap();
        // Key names must match each remote service. Most calls use img_input, but the instrument
        // call uses IMG_BASE64.
        param.put("img_input", imgBase64);
        String inputParam = JSON.toJSONString(param);
        // This call blocks until the reply arrives. Every method uses the same 12000 connect
        // timeout and sends its JSON with the utf-8 charset.
        String responseData = HttpClient.textBody(ebcAiConfig.getSmokingdetUrl()).connectTimeout(12000).json(inputParam).charset("utf-8").asString();
        log.debug("smokingDetect invoke out param {}", responseData);
        return responseData;
    }

    @Override
    public String instrumentDetect(String imgBase64, String scoreThres, String meterMinval, String meterMaxval) {
        Map<String, String> param = Maps.newHashMap();
        param.put("IMG_BASE64", imgBase64);
        // Each optional setting is added only when it is non-null and non-empty. For example,
        // scoreThres "" leaves SCORE_THRES out entirely rather than sending an empty value.
        if (StringUtils.isNotEmpty(scoreThres)) {
            param.put("SCORE_THRES", scoreThres);
        }
        if (StringUtils.isNotEmpty(meterMinval)) {
            param.put("METER_MINVAL", meterMinval);
        }
        if (StringUtils.isNotEmpty(meterMaxval)) {
            param.put("METER_MAXVAL", meterMaxval);
        }
        String inputParam = JSON.toJSONString(param);
        String responseData = HttpClient.textBody(ebcAiConfig.getInstrumentDetUrl()).connectTimeout(12000).json(inputParam).charset("utf-8").asString();
        log.debug("instrumentDetect invoke out param {}", responseData);
        return responseData;
    }

    @Override
    public String helmetDetect(String imgBase64, String helmetThreshold, String helmetShort) {
        Map<String, String> param = Maps.newHashMap();
        param.put("img_input", imgBase64);
        // A null or empty threshold becomes "0.6". For example, "0.8" is sent unchanged, while ""
        // sends "0.6".
        param.put("helmet_conf_thres", StringUtils.defaultIfEmpty(helmetThreshold, "0.6"));
        // There is no emptiness check here. Fastjson's default serialization drops null map
        // values, so a null helmetShort omits the key, while "" is sent as an empty string.
        param.put("helmet_short", helmetShort);

        String inputParam = JSON.toJSONString(param);
        String responseData = HttpClient.textBody(ebcAiConfig.getHelmetDetUrl()).connectTimeout(12000).json(inputParam).charset("utf-8").asString();
        log.debug("helmetDetect invoke out param {}", responseData);
        return responseData;
    }

    @Override
    public String workClothesDetect(String imgInput, boolean obdetOn, boolean clothesOn, float obdetMinscore) {
        // The map holds Objects so that the booleans and the float serialize as JSON true/false
        // and numbers rather than strings; for example, 0.5f becomes 0.5.
        Map<String, Object> param = Maps.newHashMap();
        param.put("img_input", imgInput);
        param.put("obdet_on", obdetOn);
        param.put("clothes_on", clothesOn);
        param.put("obdet_minscore", obdetMinscore);
        String inputParam = JSON.toJSONString(param);
        String responseData = HttpClient.textBody(ebcAiConfig.getWorkClothesDetUrl()).connectTimeout(12000).json(inputParam).charset("utf-8").asString();
        log.debug("workClothesDetect invoke out param {}", responseData);
        return responseData;
    }

    @Override
    public String headDetect(String imgInput, boolean obdetOn, float obdetMinscore) {
        Map<String, Object> param = Maps.newHashMap();
        param.put("img_input", imgInput);
        param.put("obdet_on", obdetOn);
        // This always limits detector output to a one-element array, which serializes as
        // ["person"].
        param.put("obdet_output_classes", new String[]{"person"});
        // Here obdetMinscore is sent under obdet_conf_thres, whereas workClothesDetect sends it as
        // obdet_minscore.
        param.put("obdet_conf_thres", obdetMinscore);
        String inputParam = JSON.toJSONString(param);
        String responseData = HttpClient.textBody(ebcAiConfig.getHeadDetUrl()).connectTimeout(12000).json(inputParam).charset("utf-8").asString();
        log.debug("headDetect invoke out param {}", responseData);
        return responseData;
    }


    /**
     * 人脸算法调用
     */
    @Override
    public String faceAiRecog(String request) {
        Map<String, String> param = Maps.newHashMap();
        // The request string is passed through unchanged as the image input.
        param.put("img_input", request);
        // The threshold comes from configuration rather than the caller, so every recognition call
        // shares it. It is sent as a string.
        param.put("ins_mincosin", ebcAiConfig.getFaceRecogMincosinValue());
        // The type is a fixed literal, so this method only ever requests this one operation.
        param.put("ins_type", "RECOGINTION");
        String responseData = HttpClient.textBody(ebcAiConfig.getFaceRecogServiceUrl())
                .connectTimeout(12000)
                .json(JSON.toJSONString(param))
                .charset("utf-8").asString();
        log.debug("调用 AI 人脸识别接口返回 : {}", responseData);
        return responseData;
    }
}
