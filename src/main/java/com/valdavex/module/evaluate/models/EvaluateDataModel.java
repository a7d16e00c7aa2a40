/*
 * Holds one evaluation entry, made of a voice URL, text and a time, built from a JSON object by
 * parse.
 */
package com.valdavex.module.evaluate.models;

import android.text.TextUtils;

import com.valdavex.utils.Utils;

import java.io.Serializable;

import org.json.JSONObject;

public class EvaluateDataModel implements Serializable
{
    private static final long serialVersionUID = -7765545103259508706L;

    public String audio_url;

    public String evaluate_text;

    public long create_time;

    public static EvaluateDataModel parse(JSONObject jData)
    {
        EvaluateDataModel model = new EvaluateDataModel();
        model.audio_url = jData.optString("voice_url");
        model.evaluate_text = jData.optString("text");
        String str_time = jData.optString("add_time");
        // create_time stays 0 when add_time is missing or empty; otherwise Utils.strToCompleteTime
        // converts the string.
        if (!TextUtils.isEmpty(str_time))
        {
        	model.create_time = Utils.strToCompleteTime(str_time);
        }

        return model;
    }
}
