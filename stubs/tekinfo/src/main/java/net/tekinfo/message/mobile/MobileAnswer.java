package net.tekinfo.message.mobile;

import net.tekinfo.system.Host;

/**
 * Stand-in for the TekInfo platform class MobileAnswer: a key that starts incoming
 * SMS and the MessageAnswer class that answers them, from the setting
 * tekinfo.mobile.answer ("KEY:class,KEY:class").
 */
public class MobileAnswer {

    private String answerKey;
    private String answerClass;

    public MobileAnswer(String answerKey, String answerClass) {
        this.answerKey = answerKey;
        this.answerClass = answerClass;
    }

    public String getAnswerKey() {
        return answerKey == null ? "" : answerKey;
    }

    public String getAnswerClass() {
        return answerClass;
    }

    /**
     * The answer whose key starts the text (ignoring case), or null.
     * @param host
     * @param text
     * @return
     */
    public static MobileAnswer GetMobileAnswer(Host host, String text) {
        String setting = host == null || text == null ? null : host.getTekInfoProperties().get("tekinfo.mobile.answer");
        if (setting == null) return null;
        String upper = text.trim().toUpperCase();
        for (String pair : setting.split(",")) {
            String[] parts = pair.trim().split(":");
            if (parts.length == 2 && !parts[0].isEmpty() && upper.startsWith(parts[0].toUpperCase()))
                return new MobileAnswer(parts[0], parts[1]);
        }
        return null;
    }
}
