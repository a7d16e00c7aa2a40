/*
 * Serializable message record that the list screen can pass to MessageDetailActivity as an intent
 * extra, built from a server JSON object by parse.
 */
package com.valdavex.module.mine;

import java.io.Serializable;

import org.json.JSONObject;

public class MessageModel implements Serializable {
    private static final long serialVersionUID = -6890001349827482551L;

    public int message_id;
    public long createTime;// 消息创建时间

    public int type;
    public String contentText;// 正文
    public boolean read;

    public MessageModel(){
        // Defaults to now, but parse overwrites it, and a missing "create_time" gives 0.
        this.createTime = System.currentTimeMillis();
    }

    public static MessageModel parse(JSONObject jData){
        MessageModel model=new MessageModel();
        model.message_id=jData.optInt("id");
        model.type=jData.optInt("type");
        model.contentText=jData.optString("content");
        // The server sends seconds, for example 1500 becomes 1500000 ms.
        model.createTime=jData.optLong("create_time")*1000;
        // Only the value 1 counts as read; a missing key gives false.
        model.read = jData.optInt("read") == 1;
        return model;

    }
}
