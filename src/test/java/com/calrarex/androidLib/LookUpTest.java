/*
 * Checks the dictionary's longest-match lookup and both JsonParser readers against small
 * hand-written inputs.
 */
package com.calrarex.androidLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LookUpTest {
    @Test
    public void dictionaryFindsTheLongestPointInTheWords() {
        XueWeiDictionary dictionary = new XueWeiDictionary(RuntimeEnvironment.getApplication());
        // The space and 。 are stripped before matching, so the split words still find 百会穴.
        assertEquals("百会穴", dictionary.LookUp("百会 穴。"));
        assertEquals("足三里穴", dictionary.LookUp("请找一下足三里穴！"));
        // Text that is only the tail of 足三里穴 matches no name, so the lookup returns null.
        assertNull(dictionary.LookUp("三里穴"));
    }

    @Test
    public void parserJoinsEveryWordAndReadsTranslations() {
        String iat = "{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"按\"},{\"w\":\"暗\"}]},"
                + "{\"cw\":[{\"w\":\"合谷\"}]},{\"cw\":[{\"w\":\"穴\"}]}]}";
        assertEquals("按合谷穴", JsonParser.parseIatResult(iat));
        assertEquals("", JsonParser.parseIatResult("not json"));

        String trans = "{\"trans_result\":{\"src\":\"合谷\",\"dst\":\"Hegu\"}}";
        assertEquals("Hegu", JsonParser.parseTransResult(trans, "dst"));
        // The dictation JSON has no trans_result object, so the read fails and returns an empty
        // string.
        assertEquals("", JsonParser.parseTransResult(iat, "dst"));
    }
}
