/*
 * Measurement kinds mapped to Android string resource ids; any kind without a case yields 0.
 */
package com.dorsanex.model2;

import com.dorsanex.R;

public enum MeasureKind {
    WEIGHT;

    public int getLabelId() {
        switch (this) {
            case WEIGHT: return R.string.weight;
            default: return 0;
        }
    }
}
