package com.dorsanex.model;

/**
 * Thrown by CalendarModel when a pregnancy period being added or changed would overlap another.
 */
public class PregnancyPeriodsIntersectException extends Exception {
}
