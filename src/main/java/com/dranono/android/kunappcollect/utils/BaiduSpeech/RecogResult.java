/*
 * Parses the json carried by an SDK event into error codes, a result type and the recognized
 * texts. IRecogListener callbacks receive the parsed result alongside the texts.
 */
package com.dranono.android.kunappcollect.utils.BaiduSpeech;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 识别事件参数（json）的解析结果。
 */
public class RecogResult {
    private static final int ERROR_NONE = 0;

    private String origalJson;
    private String[] resultsRecognition;
    private String origalResult;
    private String resultType = "";
    private String desc;
    /**
     * Both codes stay -1 when the string cannot be parsed as json, so hasError is then true.
     */
    private int error = -1;
    private int subError = -1;

    public static RecogResult parseJson(String jsonStr) {
        RecogResult result = new RecogResult();
        result.origalJson = jsonStr;
        try {
            JSONObject json = new JSONObject(jsonStr);
            // A missing "error" key reads as 0, which counts as no error.
            result.error = json.optInt("error", ERROR_NONE);
            result.subError = json.optInt("sub_error", ERROR_NONE);
            result.desc = json.optString("desc");
            result.resultType = json.optString("result_type");
            // The texts are read only for a result without an error; otherwise resultsRecognition
            // stays null.
            if (result.error == ERROR_NONE) {
                result.origalResult = json.optString("origin_result");
                JSONArray arr = json.optJSONArray("results_recognition");
                if (arr != null) {
                    String[] recogs = new String[arr.length()];
                    for (int i = 0; i < arr.length(); i++) {
                        recogs[i] = arr.getString(i);
                    }
                    result.resultsRecognition = recogs;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean hasError() {
        return error != ERROR_NONE;
    }

    /**
     * resultType defaults to "", so when result_type is absent all three type checks return false.
     */
    public boolean isFinalResult() {
        return "final_result".equals(resultType);
    }

    public boolean isPartialResult() {
        return "partial_result".equals(resultType);
    }

    public boolean isNluResult() {
        return "nlu_result".equals(resultType);
    }

    public String getOrigalJson() {
        return origalJson;
    }

    public String[] getResultsRecognition() {
        return resultsRecognition;
    }

    public String getOrigalResult() {
        return origalResult;
    }

    public String getDesc() {
        return desc;
    }

    public int getError() {
        return error;
    }

    public int getSubError() {
        return subError;
    }
}
