package com.valtaren.littledoctor.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The ID number rules NameApproveActivity relies on. */
public class IdcardValidatorTest {
    private final IdcardValidator v = new IdcardValidator();

    /** 18 digits: province, a real past date from 1900 on, and the MOD 11-2 check character. */
    @Test
    public void eighteenDigits() {
        for (String ok : new String[] {"11010519491231002X", "11010519491231002x", " 44030419900307123X ",
                "110105200002290013"}) {
            assertTrue(ok, v.isValidatedAllIdcard(ok));
        }
        for (String bad : new String[] {
                "110105194912310021", // wrong check character
                "110105194902300012", // 30 February
                "110105190002290017", // 1900 was no leap year
                "110105299901010014", // born in the future
                "110105189912310015", // before 1900
                "990105194912310023", // no such province
                "11010519491231002", "1101051949123100211", "11010519491231A02X", "", null}) {
            assertFalse(bad, v.isValidatedAllIdcard(bad));
        }
    }

    /** 15 digits: province and a real yyMMdd date of the 1900s; no check character. */
    @Test
    public void fifteenDigits() {
        assertTrue(v.isValidatedAllIdcard("110105491231002"));
        assertTrue(v.isValidatedAllIdcard("110105000228002"));
        for (String bad : new String[] {"110105000229002", "110105491301002", "110105490431002", "990105491231002",
                "11010549123100X"}) {
            assertFalse(bad, v.isValidatedAllIdcard(bad));
        }
    }
}
