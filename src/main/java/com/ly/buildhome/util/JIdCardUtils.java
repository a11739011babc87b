package com.ly.buildhome.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Checks a mainland resident ID number (GB 11643): 18 characters (or the old 15-digit form), a
 * known province code, a real birth date not in the future and, for 18, the check character.
 */
public class JIdCardUtils {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static final List<String> PROVINCES = Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64",
            "65", "71", "81", "82", "83");

    public static boolean validate(String idNo) {
        if (idNo == null) {
            return false;
        }
        // A lower-case x is accepted as the check character.
        String id = idNo.trim().toUpperCase();
        if (id.length() == 15) {
            // The 15-digit form has a two-digit year, always read as 19xx, and no check character.
            return id.matches("\\d{15}") && PROVINCES.contains(id.substring(0, 2))
                    && isBirthday("19" + id.substring(6, 12));
        }
        if (id.length() != 18 || !id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        if (!PROVINCES.contains(id.substring(0, 2)) || !isBirthday(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Weighted sum of the first 17 digits. The remainder mod 11 picks the check character,
            // e.g. remainder 2 gives 'X'.
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return id.charAt(17) == CHECK_CODES[sum % 11];
    }

    private static boolean isBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // A strict parse rejects dates like 19990230 instead of rolling them over into March.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            // Years before 1900 are rejected. Today's date counts as valid because it parses to
            // midnight.
            return Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900 && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
