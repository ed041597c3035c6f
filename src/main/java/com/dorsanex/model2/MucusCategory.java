/*
 * Names three mucus categories, each with a label resource and, for each fertility level, the
 * CervicalMucus values whose prefix matches the category and whose getFertility equals that level.
 */
package com.dorsanex.model2;

import com.dorsanex.R;

public enum MucusCategory {
    FEELINGS,
    COLOR,
    TYPE;

    /**
     * Each constant has a case; 0 is reached only if one is added without a case.
     */
    public int getLabelResId() {
        switch (this) {
            case FEELINGS:
                return R.string.feelings;
            case COLOR:
                return R.string.color;
            case TYPE:
                return R.string.type;
            default:
                return 0;
        }
    }

    /**
     * Returns a new array on each call, e.g. COLOR with PROBABLY_FERTILE gives COLOR_WHITE and
     * COLOR_TURBID. A null fertility falls through to an empty array rather than null.
     */
    public CervicalMucus[] getValuesFor(MucusFertility fertility) {
        if (this == FEELINGS) {
            if (fertility == MucusFertility.INFERTILE) {
                return new CervicalMucus[]{CervicalMucus.FEELING_DRY};
            } else if (fertility == MucusFertility.PROBABLY_FERTILE) {
                return new CervicalMucus[]{CervicalMucus.FEELING_WET};
            } else if (fertility == MucusFertility.FERTILE) {
                return new CervicalMucus[]{CervicalMucus.FEELING_DAMP, CervicalMucus.FEELING_DAMP_SLICK, CervicalMucus.FEELING_OILY};
            }
        } else if (this == COLOR) {
            if (fertility == MucusFertility.INFERTILE) {
                return new CervicalMucus[]{CervicalMucus.COLOR_NONE};
            } else if (fertility == MucusFertility.PROBABLY_FERTILE) {
                return new CervicalMucus[]{CervicalMucus.COLOR_WHITE, CervicalMucus.COLOR_TURBID};
            } else if (fertility == MucusFertility.FERTILE) {
                return new CervicalMucus[]{CervicalMucus.COLOR_TURBID_PURE, CervicalMucus.COLOR_TRANSPARENT};
            }
        } else if (this == TYPE) {
            if (fertility == MucusFertility.INFERTILE) {
                return new CervicalMucus[]{CervicalMucus.TYPE_NONE};
            } else if (fertility == MucusFertility.PROBABLY_FERTILE) {
                return new CervicalMucus[]{CervicalMucus.TYPE_THICK, CervicalMucus.TYPE_STICKY_CLOTTED, CervicalMucus.TYPE_STRETCHY};
            } else if (fertility == MucusFertility.FERTILE) {
                return new CervicalMucus[]{CervicalMucus.TYPE_SLICK_GLUTINOUS, CervicalMucus.TYPE_RAW_EGG_WHITE};
            }
        }
        return new CervicalMucus[]{};
    }

}
