/*
 * The constructor fills m_points once from the asset. LookUp then checks every name against the
 * text, so its cost grows with list size times text length.
 */
package com.calrarex.androidLib;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The acupuncture points the game knows, one name a line in the asset xuewei.txt.
 */
public class XueWeiDictionary {
    List<String> m_points = new ArrayList<>();

    public XueWeiDictionary(Context context) {
        String contents = FucUtil.readFile(context, "xuewei.txt", "utf-8");
        // When the asset cannot be read, the list stays empty and every LookUp returns null.
        if (contents == null)
            return;
        for (String line : contents.split("\n")) {
            // trim also drops a trailing \r, so a file with CRLF line ends still gives clean
            // names.
            line = line.trim();
            if (!line.isEmpty())
                m_points.add(line);
        }
    }

    /**
     * The longest point name that the recognised text contains, punctuation and spaces aside, or
     * null when it names none.
     */
    public String LookUp(String text) {
        String plain = text.replaceAll("[\\p{P}\\s]", "");
        String found = null;
        for (String point : m_points) {
            if (plain.contains(point) && (found == null || point.length() > found.length()))
                found = point;
        }
        return found;
    }
}
