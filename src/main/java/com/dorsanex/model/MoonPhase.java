/*
 * Estimates the Moon's phase for the date and time in the held Calendar. updateIllumination
 * converts the calendar to a Julian day, then computeIllumination derives the Sun's and Moon's
 * longitudes from days since a fixed epoch, solving Kepler's equation and using a series arctan,
 * and returns the illuminated percentage, negative while waning. getPhaseFraction maps that signed
 * value onto 0..1 around the cycle and getPhaseIndex rounds it to one of eight steps. Each getter
 * recomputes from the calendar.
 */
package com.dorsanex.model;

import java.util.Calendar;

public class MoonPhase {
    private Calendar calendar;
    /**
     * Results of the latest updateIllumination call; illumination is a signed percent.
     */
    private double julianDay;
    private double illumination;

    /**
     * @param calendar Datum für das die Mondphase berechnet werden soll
     */
    public MoonPhase(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     * Sicherstellen, dass Grad im Bereich 0 bis 360 liegt.
     */
    public static double normalizeDegrees(double degree) {
        // Uses floor so negatives wrap too: -30 gives 330, 725 gives 5.
        return degree - Math.floor(degree / 360) * 360;
    }

    /**
     * Reads fields in the calendar's own time zone; the whole-day part ends in .5 because days
     * start at midnight, and 18:00 adds 0.75.
     */
    public static double toJulianDay(Calendar calendar) {
        long year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        int a;

        month++;    /* Calendar Monate fangen bei 0 an, gebraucht wird aber 1 - 12 */

        /* Januar und Februar zählen als Monate 13 und 14 des Vorjahres */
        if (month <= 2) {
            year--;
            month += 12;
        }

        /* Vor Oktober 1582 keine gregorianische Korrektur, sonst A = jahr / 100; B = 2 - A + int(A / 4). */
        if ((year < 1582) ||
                (year == 1582 && ((month < 10) ||
                        (month == 10 && day < 5)))) {
            a = 0;
        } else {
            // For year 2024, A is 20 and the correction 2 - 20 + 5 = -13.
            a = (int) (year / 100);
            a = 2 - a + (a / 4);
        }

        /* Umstellung auf Astronomische Julianisches Datum */
        double d = day + ((long) (365.25 * (year + 4716)) +
                (int) (30.6001 * (month + 1)) + a - 1524.5);

        /* Uhrzeit HHMMSS in Sekunden umrechnen */
        double s = second + 60 * (minute + 60L * hour);

        /* Sekunden in Tage umrechnen. */
        d = d + s / (double) (24 * 60 * 60);

        return (d);
    }

    /**
     * Newton iteration on Kepler's equation E - e sin E = M with a fixed eccentricity; takes M in
     * degrees, returns E in radians, and stops once the residual is at most 1e-6, so M = 0 returns
     * 0 after one pass.
     */
    public static double solveKepler(double m) {
        double EPSILON = 1e-6;
        final double ECCENTRICITY = 0.016718d;
        m = toRadians(m);
        double e = m, delta;
        do {
            delta = e - ECCENTRICITY * Math.sin(e) - m;
            e -= delta / (1 - ECCENTRICITY * Math.cos(e));
        } while (Math.abs(delta) - EPSILON > 0);
        return e;
    }

    public static double computeIllumination(double jd) {
        /* Sonne */
        final double EPOCH = 2444238.5d;
        final double ELONGE = 278.833540d;
        final double ELONGP = 282.596403d;

        /* Mond */
        final double MEANLUM = 64.975464d;
        final double PERIGEE = 349.383063d;

        double meanAnomalyOfSun;
        double meanAnomalyOfSun2 = jd - EPOCH;    /* Tage seit der Epoche */
        double sunEclipticLongitude;    /* Solar ecliptic longitude */
        double M;
        double mmlong;                /* Moon's mean longitude */
        double mmlongp;            /* Moon's mean anomaly */
        double mlnode;            /* Twice the distance of the moon's mean longitude from the sun's longitude */
        double Ev;                /* Evection */
        double sinM;                /* Sine of the sun's mean anomaly */
        double Ae;                /* Annual equation */
        double A3;                /* Third correction */
        double MmP;               /* Corrected anomaly */
        double mEc;                /* Equation of centre */
        double A4;                /* Fourth correction */
        double lP;                /* Corrected longitude */
        double V;                 /* Variation */
        double lPP;               /* True longitude */
        double moonAge;
        double moonPhase;
        double moonPhaseTemp;
        meanAnomalyOfSun = normalizeDegrees(normalizeDegrees(0.9856473320990837 * meanAnomalyOfSun2) + ELONGE - ELONGP);
        // M is reused: first the eccentric anomaly in radians, then its half-angle tangent, then
        // the true anomaly in degrees via arctan.
        M = solveKepler(meanAnomalyOfSun);
        double sqrtEcc = Math.sqrt(1.0340044870138985);
        M = Math.tan(M / 2);
        M = 2 * toDegrees(arctan(sqrtEcc * M));
        sunEclipticLongitude = normalizeDegrees(M + ELONGP);

        mmlong = normalizeDegrees((13.1763966 * meanAnomalyOfSun2) + MEANLUM);

        mmlongp = normalizeDegrees(mmlong - (0.1114041 * meanAnomalyOfSun2) - PERIGEE);

        mlnode = 2 * (mmlong - sunEclipticLongitude);

        Ev = 1.2739 * Math.sin(toRadians(mlnode - mmlongp));
        sinM = Math.sin(toRadians(meanAnomalyOfSun));
        Ae = 0.1858 * sinM;
        A3 = 0.37 * sinM;
        MmP = mmlongp + Ev - Ae - A3;

        mEc = 6.2886 * Math.sin(toRadians(MmP));
        A4 = 0.214 * Math.sin(toRadians(2 * MmP));

        lP = mmlong + Ev + mEc - Ae + A4;
        V = 0.6583 * Math.sin(toRadians(2 * (lP - sunEclipticLongitude)));

        lPP = lP + V;

        // Age is the Moon's true longitude minus the Sun's, not wrapped; the cosine below does not
        // need wrapping.
        moonAge = lPP - sunEclipticLongitude;

        /* beleuchteter Anteil in Prozent, negativ bei abnehmendem Mond */
        moonPhase = (1 - Math.cos(toRadians(moonAge))) / 2.0 * 100;

        // A wrapped age above 180 marks the waning half: age 90 gives +50, age 270 gives -50.
        if (0 < normalizeDegrees(moonAge) - 180) {
            moonPhaseTemp = -moonPhase;
        } else {
            moonPhaseTemp = moonPhase;
        }

        normalizeDegrees(moonAge);
        return moonPhaseTemp;
    }

    public double updateIllumination() {
        julianDay = toJulianDay(calendar);
        illumination = computeIllumination(julianDay);
        return illumination;
    }

    public double getPhaseFraction() {
        double illSigned = updateIllumination();
        // Waxing 0..100 maps to 0..0.5 and waning -100..0 to 0.5..1, so +50 gives 0.25 and -50
        // gives 0.75.
        if (illSigned >= 0)
            return illSigned / 2 / 100d;
        else
            return 0.5d + ((illSigned + 100) / 2) / 100d;
    }

    public int getPhaseIndex() {
        // Rounds to the nearest eighth; fraction 0.97 gives 8.26, truncated to 8, which wraps to
        // 0.
        int phaseIndex = (int) (getPhaseFraction() * 8 + 0.5d);
        if (phaseIndex > 7)
            phaseIndex = 0;
        return phaseIndex;
    }

    public static double toDegrees(double d) {
        return d * (180 / Math.PI);
    }

    public static double toRadians(double d) {
        return d * (Math.PI / 180);
    }

    /**
     * Works on the magnitude, folds values above 1 to their reciprocal, and subtracts π/6 per loop
     * step by the tangent difference formula; for 1, two steps reach about -0.268, the series
     * gives about -0.2618, and adding 2·π/6 yields about 0.7854.
     */
    public static double arctan(double tan) {
        double a = 0;
        double b = 0;
        int sixths = 0;

        // Approximation der Arctan Funktion.
        boolean flag1 = false;
        boolean flag2 = false;

        if (tan < 0.0e0) {
            flag1 = true;
            tan = -tan;
        }

        if (tan > 1.0e0) {
            flag2 = true;
            tan = 1.0e0 / tan;
        } 

        while (tan > Math.PI / 12) {
            sixths++;
            tan = (tan * 1.7320508075688772e0 - 1.0e0) * (1.0e0 / (tan + 1.7320508075688772e0));
        }

        b = tan * tan; // Quadrat
        a = (0.55913709e0 / (1.4087812e0 + b) + 0.60310579e0 - b * 0.05160454e0) * tan;

        for (; sixths > 0; sixths--) {
            a += Math.PI / 6;
        }

        if (flag2)
            a = Math.PI / 2 - a;
        if (flag1)
            a = -a;
        return a;
    }
}
