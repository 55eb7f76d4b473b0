/*
 * Checks how checkContentType classifies a whole string as a mail address (1), a web address (2)
 * or neither (0), and that emptyIfBlank empties only text made of whitespace.
 */
package com.brinotro.chocolateime.util2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputCheckerTest {

    @Test
    public void phraseTypeFollowsWholeContent() {
        assertEquals(1, InputChecker.checkContentType("someone@example.com"));
        assertEquals(2, InputChecker.checkContentType("http://www.example.com/page?id=3"));
        assertEquals(2, InputChecker.checkContentType("www.example.com"));
        assertEquals(0, InputChecker.checkContentType("明天见"));
        // An address inside other words gives 0, because the whole content must be the address.
        assertEquals(0, InputChecker.checkContentType("mail someone@example.com today"));
    }

    @Test
    public void onlyBlankTextBecomesEmpty() {
        assertEquals("", InputChecker.emptyIfBlank(" \t\n"));
        // U+3000, the ideographic space, also counts as blank, while text with any other character
        // keeps its surrounding spaces.
        assertEquals("", InputChecker.emptyIfBlank("\u3000\u3000"));
        assertEquals(" 好 ", InputChecker.emptyIfBlank(" 好 "));
    }
}
