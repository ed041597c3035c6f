/*
 * Lists sixteen cervical mucus observations in three prefix groups and maps each one to a string
 * resource label and a MucusFertility level. The fertility mapping agrees with the lists
 * MucusCategory.getValuesFor returns. For example, COLOR_WHITE is PROBABLY_FERTILE here and
 * appears in the COLOR list for that level there. A new constant therefore needs a case in both
 * switches and an entry in that list.
 */
package com.dorsanex.model2;

import com.dorsanex.R;

/**
 * FEELING_, COLOR_ and TYPE_ each match one MucusCategory; within a group the order runs from the
 * single INFERTILE value through PROBABLY_FERTILE to FERTILE ones.
 */
public enum CervicalMucus {
    FEELING_DRY,
    FEELING_WET,
    FEELING_DAMP,
    FEELING_DAMP_SLICK,
    FEELING_OILY,
    COLOR_NONE,
    COLOR_WHITE,
    COLOR_TURBID,
    COLOR_TURBID_PURE,
    COLOR_TRANSPARENT,
    TYPE_NONE,
    TYPE_THICK,
    TYPE_STICKY_CLOTTED,
    TYPE_STRETCHY,
    TYPE_SLICK_GLUTINOUS,
    TYPE_RAW_EGG_WHITE;

    /**
     * Every constant has a case, so the default 0, which is not a valid resource id, is reached
     * only by a constant added without one.
     */
    public int getLabelResId() {
        switch (this) {
            case FEELING_DRY:
                return R.string.dry;
            case FEELING_WET:
                return R.string.wet;
            case FEELING_DAMP:
                return R.string.damp;
            case FEELING_DAMP_SLICK:
                return R.string.damp_slick;
            case FEELING_OILY:
                return R.string.oily;
            case COLOR_NONE:
                return R.string.no_visible_cervical_mucus;
            case COLOR_WHITE:
                return R.string.white;
            case COLOR_TURBID:
                return R.string.turbid;
            case COLOR_TURBID_PURE:
                return R.string.turbid_pure;
            case COLOR_TRANSPARENT:
                return R.string.transparent;
            case TYPE_NONE:
                return R.string.no_type;
            case TYPE_THICK:
                return R.string.thick;
            case TYPE_STICKY_CLOTTED:
                return R.string.sticky_clotted;
            case TYPE_STRETCHY:
                return R.string.stretchy;
            case TYPE_SLICK_GLUTINOUS:
                return R.string.slick_glutinous;
            case TYPE_RAW_EGG_WHITE:
                return R.string.like_raw_egg_white;
            default:
                return 0;
        }
    }

    /**
     * Each group has exactly one INFERTILE value (FEELING_DRY, COLOR_NONE, TYPE_NONE); the default
     * null is likewise reached only by an uncovered constant.
     */
    public MucusFertility getFertility() {
        switch (this) {
            case FEELING_DRY:
                return MucusFertility.INFERTILE;
            case FEELING_WET:
                return MucusFertility.PROBABLY_FERTILE;
            case FEELING_DAMP:
                return MucusFertility.FERTILE;
            case FEELING_DAMP_SLICK:
                return MucusFertility.FERTILE;
            case FEELING_OILY:
                return MucusFertility.FERTILE;
            case COLOR_NONE:
                return MucusFertility.INFERTILE;
            case COLOR_WHITE:
                return MucusFertility.PROBABLY_FERTILE;
            case COLOR_TURBID:
                return MucusFertility.PROBABLY_FERTILE;
            case COLOR_TURBID_PURE:
                return MucusFertility.FERTILE;
            case COLOR_TRANSPARENT:
                return MucusFertility.FERTILE;
            case TYPE_NONE:
                return MucusFertility.INFERTILE;
            case TYPE_THICK:
                return MucusFertility.PROBABLY_FERTILE;
            case TYPE_STICKY_CLOTTED:
                return MucusFertility.PROBABLY_FERTILE;
            case TYPE_STRETCHY:
                return MucusFertility.PROBABLY_FERTILE;
            case TYPE_SLICK_GLUTINOUS:
                return MucusFertility.FERTILE;
            case TYPE_RAW_EGG_WHITE:
                return MucusFertility.FERTILE;
            default:
                return null;
        }
    }

}
