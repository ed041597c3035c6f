/*
 * Lists event kinds and gives each a string label and a 1-based position. getMainTypes picks
 * twelve of them in display order, and exactly those twelve have labels; every other type gets 0
 * from getLabelResId.
 */
package com.dorsanex.model2;

import com.dorsanex.R;

public enum EventType {
    CONTRACEPTIVE_PILL,
    MENSTRUATION,
    MULTIVITAMIN_PILL,
    BREAST_SELF_EXAM,
    NUVARING,
    NOTE_REMAINDER,
    OVULATION,
    APP_USE_REMINDER,
    CONTRACEPTIVE_PILL_BEFORE,
    WEIGHT,
    BMT,
    CONTRACEPTIVE_PATCH,
    DEPO_INJECTION,
    EMPTY_HEADER,
    BIRTH_CONTROL_HEADER,
    IUD,
    INBOX_MESSAGE,
    NEW_ARTICLE;

    /**
     * @return the main event types, in order
     */
    public static EventType[] getMainTypes() {
        // BIRTH_CONTROL_HEADER sits directly before CONTRACEPTIVE_PILL, NUVARING,
        // CONTRACEPTIVE_PATCH, DEPO_INJECTION and IUD; a new array is returned on each call.
        return new EventType[]{
                MENSTRUATION,
                OVULATION,
                WEIGHT,
                BMT,
                MULTIVITAMIN_PILL,
                BREAST_SELF_EXAM,
                BIRTH_CONTROL_HEADER,
                CONTRACEPTIVE_PILL,
                NUVARING,
                CONTRACEPTIVE_PATCH,
                DEPO_INJECTION,
                IUD,
        };
    }

    public int getLabelResId() {
        switch (this) {
            case CONTRACEPTIVE_PILL:
                return R.string.contraceptive_pill;
            case MENSTRUATION:
                return R.string.menstruation;
            case MULTIVITAMIN_PILL:
                return R.string.multivitamin_pill;
            case BREAST_SELF_EXAM:
                return R.string.breast_self_exam;
            case NUVARING:
                return R.string.nuvaring;
            case OVULATION:
                return R.string.ovulation;
            case WEIGHT:
                return R.string.weight;
            case BMT:
                return R.string.bmt;
            case CONTRACEPTIVE_PATCH:
                return R.string.contraceptive_patch;
            case DEPO_INJECTION:
                return R.string.depo_provera_injection;
            case BIRTH_CONTROL_HEADER:
                return R.string.birth_control;
            case IUD:
                return R.string.iud;
            default:
                return 0;
        }
    }

    /**
     * @return the 1-based position of this type among all values
     */
    public int getPosition() {
        // Equivalent to ordinal() + 1, e.g. MENSTRUATION gives 2; inserting or reordering
        // constants shifts every later position. values() copies the array on each call.
        for (int i = 0; i < EventType.values().length; i++) {
            if (this == EventType.values()[i])
                return i + 1;
        }
        return 0;
    }
}
