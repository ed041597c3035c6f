/*
 * Holds a fixed list of skin resource names and hands out copies of it as a List.
 */
package com.dorsanex.inapp;

import java.util.ArrayList;
import java.util.List;

public class SkinResources {

    public static final String[] SKIN_NAMES = {
        "cylevia_skin_04",
        "cylevia_skin_05",
        "cylevia_skin_06",
        "cylevia_skin_07",
        "cylevia_skin_08",
        "cylevia_skin_09",
        "cylevia_skin_10",
        "cylevia_skin_11",
        "cylevia_skin_13",
        "cylevia_skin_14",
        "cylevia_skin_16"
    };

    /**
     * Builds a new ArrayList in array order on each call, so changes to the returned list do not
     * reach SKIN_NAMES.
     */
    public static List<String> getSkinNames() {
        List<String> skinNames = new ArrayList<String>();
        for (String skinName : SKIN_NAMES) {
            skinNames.add(skinName);
        }
        return skinNames;
    }
}
