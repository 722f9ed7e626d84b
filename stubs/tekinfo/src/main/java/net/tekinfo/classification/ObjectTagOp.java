package net.tekinfo.classification;

import java.util.LinkedHashSet;
import java.util.Set;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class ObjectTagOp: the tags of a record are one
 * text, names separated by ";" (also "," or "；"), kept trimmed and once each.
 */
public class ObjectTagOp {

    public static StringHash CheckTagInfo(ObjectOp op, String tagField, StringHash originInfo, StringHash checkInfo) {
        if (checkInfo == null || tagField == null) return checkInfo;
        String tags = checkInfo.get(tagField);
        if (tags == null) return checkInfo;
        Set<String> names = new LinkedHashSet<String>();
        for (String tag : tags.split("[;,；，]")) {
            if (!tag.trim().isEmpty()) names.add(tag.trim());
        }
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            if (text.length() > 0) text.append(';');
            text.append(name);
        }
        checkInfo.put(tagField, text.toString());
        return checkInfo;
    }
}
