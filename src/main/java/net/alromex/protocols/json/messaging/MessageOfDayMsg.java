/*
 * Holds a message text, a maximum show time, an action string and optional extra key-value data
 * for that action. The ACTION_ constants name action values, but nothing in this class checks that
 * action is one of them.
 */
package net.alromex.protocols.json.messaging;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import net.alromex.util.NoObfuscation;

@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Setter
public class MessageOfDayMsg implements NoObfuscation {
public static final String ACTION_PURCHASES = "purchases";
public static final String ACTION_TSUMEGOS = "tsumegos";
public static final String ACTION_TSUMEGO_DOWNLOAD = "tsumego_download";
    public static final String ACTION_HACTAR_UPDATE = "hactar_update";
    public static final String ACTION_OPEN_URL = "open_url";
    public static final String ACTION_FEEDBACK_RESPONSE = "feedback_response";
    private String msg;
    /**
     * Lombok's all-args constructor takes msg, showTimeMax, action, actionExtra in this field
     * order, which differs from the three-argument constructor.
     */
    private long showTimeMax;
    private String action;
    private Map<String,String> actionExtra;

    /**
     * Leaves actionExtra null, so getActionExtra returns null for messages built this way.
     */
    public MessageOfDayMsg(String action, String msg, long showTimeMax) {
        this.action = action;
        this.msg = msg;
        this.showTimeMax = showTimeMax;
    }

    public String getMsg() {
        return msg;
    }

    public long getShowTimeMax() {
        return showTimeMax;
    }

    public String getAction() {
        return action;
    }

    public Map<String, String> getActionExtra() {
        return actionExtra;
    }
}
